/*
 * Error listener for InstructionsActivity's device-key request: it logs the Volley error with a
 * "Device key: " prefix under the activity's tag, then hands control to the activity's
 * requestServerUrl.
 */
package app.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.InstructionsActivity;

import app.util.StringHelper;

/**
 * The device-key request failed: ask AppConstants.serverUrl for the current server and try there.
 */
public class DeviceKeyErrorListener implements Response.ErrorListener {
    public final InstructionsActivity activity;

    public DeviceKeyErrorListener(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StringHelper.logError(error, StringHelper.messageBuilder("Device key: "), "InstructionsActivity");
        InstructionsActivity.requestServerUrl(activity);
    }
}
