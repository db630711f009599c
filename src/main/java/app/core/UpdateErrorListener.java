/*
 * Volley's error callback for the update check: it writes the error to the log with an "Update
 * check: " prefix under the SettingActivity tag, then shows a short toast, and it does nothing to
 * the update button.
 */
package app.core;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

import app.util.StringHelper;

/**
 * The update check failed: the update button stays hidden and the user is told.
 */
public class UpdateErrorListener implements Response.ErrorListener {
    public final SettingActivity activity;

    public UpdateErrorListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StringHelper.logError(error, StringHelper.messageBuilder("Update check: "), "SettingActivity");
        Toast.makeText(activity, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
    }
}
