/*
 * Shows setup instructions with this device's MAC address and a device key fetched from a remote
 * service, plus a button that restarts the app at HomeActivity. onCreate picks a TV, tablet or
 * mobile layout and reports the first MAC address through HttpHelper. It then posts {"data":
 * encrypted JSON of mac_address and app_type} to the address from getlins.getlin() plus
 * pathSuffix, using a DeviceKeyRequest. If building that request throws, fetchServerUrl asks
 * serverUrl for a base url, and sendDeviceKeyRequest repeats the same post there and writes the
 * decrypted device_key into deviceKeyView. macAddress must be set before either request is built,
 * since both read it.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import app.util.StringHelper;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.core.AppConstants;
import app.core.CryptoHelper;
import app.core.DeviceKeyErrorListener;
import app.core.DeviceKeyListener;
import app.core.DeviceKeyRequest;
import app.core.HttpHelper;
import app.core.MacAddressHelper;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
import com.zara.play1.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import net.http.request.queue.RequestQueueHolder;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstructionsActivity extends AppCompatActivity {

    public RelativeLayout topLayout;
    public TextView deviceIdView;
    public TextView deviceKeyView;
    public Button okButton;
    /**
     * Set in onCreate from the first address MacAddressHelper returns. It keeps its initial value
     * if that call throws or returns no addresses, and that value is then both displayed and sent.
     */
    public String macAddress = "";

    public boolean isTablet = false;
    public DisplayMetrics displayMetrics;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        Log.d("InstructionsActivity",StringHelper.displayMetricsBuilder(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate: ")+""+isTablet+" "+displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // A TV device, judged from the UI mode service and screen density, gets the TV layout even
        // when isTablet is also true.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
            setContentView(R.layout.activity_instructions_tv);
        else if (isTablet) setContentView(R.layout.activity_instructions);
        else setContentView(R.layout.activity_instructions_mobile);

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Load the background image without memory caching, falling back to the settings colour
            RequestBuilder r2 = Glide.with(this).load(Integer.valueOf(R.drawable.settings_back11));
            r2 = (RequestBuilder) r2.skipMemoryCache(true);
            // Disk caching stays fully on, so the image is read back from disk instead of being
            // held in memory.
            r2 = (RequestBuilder) r2.diskCacheStrategy(DiskCacheStrategy.ALL);

            r2.into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object o, Transition transition) {
                        Drawable drawable = (Drawable) o;
                        topLayout.setBackground(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadStarted(Drawable errorDrawable) {
                        topLayout.setBackgroundColor(ContextCompat.getColor(InstructionsActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // Tablets also set system UI visibility to 8, hide the platform action bar when one exists
        // and call HomeActivity.hideSystemUi; phones get only full screen and keep-screen-on.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(InstructionsActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        TextView settingsTextView = (TextView) findViewById(R.id.settings_text);
        // The font file comes from the assets folder; a missing file throws here, outside any try,
        // and onCreate fails.
        Typeface face = Typeface.createFromAsset(this.getAssets(), "santor.otf");
        settingsTextView.setTypeface(face);

        try {
            // Both branches use the first address and differ only in call order. Colons are
            // percent-encoded for sendMacAddress, so "AA:BB" is sent as "AA%3ABB". An empty array
            // throws on index 0, and the catch leaves macAddress unchanged.
            String[] macAddresses = MacAddressHelper.getMacAddresses(InstructionsActivity.this);
            if (macAddresses.length > 1) {
                HttpHelper.sendMacAddress(macAddresses[0].replace(":","%3A"));
                macAddress = macAddresses[0];
            } else {
                macAddress = macAddresses[0];
                HttpHelper.sendMacAddress(macAddresses[0].replace(":","%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        deviceIdView = (TextView) findViewById(R.id.device_id);
        deviceKeyView = (TextView) findViewById(R.id.device_key);
        okButton = (Button) findViewById(R.id.ok_button);

        deviceIdView.setText(macAddress);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent openApp = new Intent(InstructionsActivity.this, HomeActivity.class);
                    openApp.putExtra("playlist", "yes");
                    // NEW_TASK with CLEAR_TASK finishes every activity in the current task and
                    // starts HomeActivity as its new root, so Back cannot return here; the intent
                    // carries the extra playlist=yes.
                    openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(openApp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // pathSuffix is appended to the base from getlins.getlin() with no separator added.
        String tempBaseUrl1 = getlins.getlin();
        String deviceKeyUrl = tempBaseUrl1 + AppConstants.pathSuffix;
        try {
            // Post the encrypted mac address to request the device key
            JSONObject macAddressJsonObject = new JSONObject();
            macAddressJsonObject.put("mac_address", macAddress);
            macAddressJsonObject.put("app_type", AppConstants.appType);

            String encryptedMacAdd = CryptoHelper.encrypt(AppConstants.cryptoKey, macAddressJsonObject.toString());
            JSONObject innerJsonObject = new JSONObject();
            innerJsonObject.put("data", encryptedMacAdd);

            RequestQueue queue = RequestQueueHolder.getInstance(InstructionsActivity.this).getRequestQueue();
            // Method 1 is Volley's POST. The catch below is reached only if building, encrypting
            // or queueing throws; a network failure goes to DeviceKeyErrorListener instead.
            DeviceKeyRequest deviceKeyRequest = new DeviceKeyRequest(InstructionsActivity.this, 1, deviceKeyUrl,
                    innerJsonObject, new DeviceKeyListener(InstructionsActivity.this), new DeviceKeyErrorListener(InstructionsActivity.this));
            // 9 s timeout, one retry, multiplier 1.0: the retry waits 18000 ms, so the request
            // fails after about 27 s.
            deviceKeyRequest.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            deviceKeyRequest.setShouldCache(false);
            queue.add(deviceKeyRequest);

        } catch (Exception e) {
            // Fall back to fetching the current server url
            fetchServerUrl();
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET (method 0) to serverUrl with Volley's default retry policy and expects a JSON
     * object whose "url" field is the new base. That base plus pathSuffix goes to
     * sendDeviceKeyRequest. A reply that is not JSON or lacks "url" throws inside the listener and
     * is printed, and no key request follows; network errors are only printed.
     */
    public final void fetchServerUrl()
    {
        try
        {
            RequestQueue queue = RequestQueueHolder.getInstance(InstructionsActivity.this).getRequestQueue();
            StringRequest serverUrlStringRequest = new StringRequest(0, AppConstants.serverUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object result)
                        {
                            String response = (String) result;
                            String baseUrlLatest = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                baseUrlLatest = jsonObject.getString("url");
                                sendDeviceKeyRequest(baseUrlLatest + AppConstants.pathSuffix);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            serverUrlStringRequest.setShouldCache(false);
            queue.add(serverUrlStringRequest);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same encrypted body as onCreate from macAddress and appType and posts it as JSON.
     * The reply's "data" field must decrypt with the same cryptoKey to a JSON object carrying
     * device_key. Volley delivers the reply on the main thread, so deviceKeyView is set directly.
     * A decrypt or parse failure is printed, and the view keeps its previous text.
     */
    public final void sendDeviceKeyRequest(String deviceKeyUrl)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac_address", macAddress);
            jsonObject.put("app_type", AppConstants.appType);

            String encryptedMacAdd = CryptoHelper.encrypt(AppConstants.cryptoKey, jsonObject.toString());
            JSONObject innerJsonObject = new JSONObject();
            innerJsonObject.put("data", encryptedMacAdd);

            RequestQueue queue = RequestQueueHolder.getInstance(InstructionsActivity.this).getRequestQueue();
            JsonObjectRequest jsonUserObjReq = new JsonObjectRequest(1, deviceKeyUrl,
                    innerJsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    JSONObject response = (JSONObject) result;
                    String decryptedResponse = "";
                    try {
                        decryptedResponse = CryptoHelper.decrypt(AppConstants.cryptoKey, response.getString("data"));
                        JSONObject decryptedJsonResponse = new JSONObject(decryptedResponse);
                        String deviceKey = decryptedJsonResponse.getString("device_key");
                        deviceKeyView.setText(deviceKey);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            jsonUserObjReq.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            jsonUserObjReq.setShouldCache(false);
            queue.add(jsonUserObjReq);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Static entry points that only forward to the instance methods, so code holding the activity
     * can trigger the fallback steps.
     */
    public static void requestServerUrl(InstructionsActivity activity) {
        activity.fetchServerUrl();
    }

    public static void requestDeviceKey(InstructionsActivity activity, String deviceKeyUrl) {
        activity.sendDeviceKeyRequest(deviceKeyUrl);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
