/*
 * Shows a blocking dialog with the device key from the launching intent and this device's MAC
 * address, after reporting that address through HttpHelper. onCreate does the work in order. It
 * sets window flags by form factor, reads the addresses from MacAddressHelper and reads the "key"
 * extra. It then builds the dialog, whose layout depends on whether HomeActivity classifies the
 * device as TV, tablet or phone. The dialog is kept in a field so onDestroy can dismiss it, and on
 * tablets a visibility listener hides the system bars again two seconds after they reappear.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.LocaleHelper;
import app.core.MacAddressHelper;
import app.core.HttpHelper;

import com.zara.play1.R;

/**
 * Shows a non-cancelable dialog with the device key and the MAC address of this device.
 */
public class SubscriptionActivity extends AppCompatActivity {

    public boolean isTablet;
    public DisplayMetrics displayMetrics;

    public UiModeManager uiModeManager;
    /**
     * Stays empty if reading the addresses throws, so the MAC label then shows no value.
     */
    public String macAddress = "";

    /** Device key passed in the intent extras */
    public String deviceKey = "";

    private Dialog subscriptionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d("SubscriptionAct", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Read the MAC ID and pass its URL-encoded form on
        try {
            // Only the first address is used: "AA:BB" is sent as "AA%3ABB", with colons
            // percent-encoded, while the raw form is shown. An empty array throws at index 0, and
            // the catch leaves macAddress empty.
            String[] deviceIds = MacAddressHelper.getMacAddresses(this);
            // In this branch the address is sent before it is stored, so an exception from
            // sendMacAddress leaves macAddress empty; the else branch stores it first.
            if (deviceIds.length > 1) {
                HttpHelper.sendMacAddress(deviceIds[0].replace(":", "%3A"));
                macAddress = deviceIds[0];
            } else {
                macAddress = deviceIds[0];
                HttpHelper.sendMacAddress(deviceIds[0].replace(":", "%3A"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside any try, so the intent must carry extras; a missing "key" gives an empty
        // string.
        deviceKey = getIntent().getExtras().getString("key", "");

        // Show the subscription dialog
        try {
            final Dialog dialog = new Dialog(this);
            subscriptionDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The TV check comes first, so a TV that is also flagged as tablet still gets the TV
            // layout.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.dialog_block_layout_tv);
            } else if (isTablet) {
                dialog.setContentView(R.layout.dialog_block_layout);
            } else {
                dialog.setContentView(R.layout.dialog_block_layout_mobile);
            }

            // Each of the three layouts needs device_key and mac_idis views; a missing one throws,
            // and the outer catch skips showing the dialog.
            TextView deviceKeyText = dialog.findViewById(R.id.device_key);
            deviceKeyText.setText(getResources().getString(R.string.device_key) + deviceKey);

            TextView macIdText = dialog.findViewById(R.id.mac_idis);
            macIdText.setText(getResources().getString(R.string.mac_id) + macAddress);

            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Back presses cannot close the dialog, so it stays until onDestroy dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fires when the navigation or fullscreen flag is cleared, e.g. when a swipe reveals the
        // bars; 2000 ms later they are hidden again, on tablets only.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isTablet) {
                                        hideSystemUi(SubscriptionActivity.this);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Hides the framework action bar when one exists and sets the hide-navigation and fullscreen
     * flags on the decor view; it works with any activity passed in.
     */
    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving the activity;
        // the null check covers a dialog that was never created.
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            subscriptionDialog.dismiss();
        }
        subscriptionDialog = null;
        super.onDestroy();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Resources in this activity, including the dialog labels, are looked up through the
        // context that LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
}
