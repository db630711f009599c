/*
 * Volley request that InstructionsActivity uses for the device key; the JSON body and both
 * listeners pass straight to JsonObjectRequest, and the activity is kept in a public field.
 */
package app.core;

import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvaria.meplayerib4k.InstructionsActivity;

import app.util.StringHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * InstructionsActivity's device-key request: a JSON body posted with the JSON content type.
 */
public class DeviceKeyRequest extends JsonObjectRequest {
    public final InstructionsActivity activity;

    public DeviceKeyRequest(InstructionsActivity activity, int method, String url, JSONObject body,
                            DeviceKeyListener listener, DeviceKeyErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.activity = activity;
    }

    /**
     * The headers are exactly the map that StringHelper.singletonMap builds, holding the JSON
     * content type.
     */
    @Override
    public Map<String, String> getHeaders() {
        return StringHelper.singletonMap("Content-Type", "application/json; charset=utf-8");
    }
}
