package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.InstructionsActivity;

import org.json.JSONObject;

/**
 * Shows the device key that the licence server's answer carries: its "data" decrypted with
 * AppConstants.cryptoKey holds "device_key".
 */
public class DeviceKeyListener implements Response.Listener<JSONObject> {
    public final InstructionsActivity activity;

    public DeviceKeyListener(InstructionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject answer = new JSONObject(CryptoHelper.decrypt(AppConstants.cryptoKey, response.getString("data")));
            activity.deviceKeyView.setText(answer.getString("device_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
