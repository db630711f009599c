/*
 * Volley error callback for the category request: it logs the error message under the "mylog" tag
 * and, only when built for HideCatActivity, hides that screen's loading indicator.
 */
package app.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

/**
 * Logs a failed category request; HideCatActivity's loading indicator is hidden.
 */
public class VodCategoriesErrorListener implements Response.ErrorListener {
    public final HideCatActivity hideCatActivity;

    public VodCategoriesErrorListener(HideCatActivity activity) {
        hideCatActivity = activity;
    }

    public VodCategoriesErrorListener(HideMobileCatActivity activity) {
        // The HideMobileCatActivity variant keeps no reference, so its errors are only logged.
        hideCatActivity = null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("mylog", "Volley error : " + error.getMessage());
        if (hideCatActivity != null) {
            hideCatActivity.hideLoading();
        }
    }
}
