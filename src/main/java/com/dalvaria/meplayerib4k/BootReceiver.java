package com.dalvaria.meplayerib4k;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts HomeActivity when the device has booted, if the settings say so
 * (setautobootoption/currentbootornot = "setyes", written by AutoBootFragment).
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && "setyes".equals(context.getSharedPreferences("setautobootoption", Context.MODE_PRIVATE).getString("currentbootornot", ""))) {
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
