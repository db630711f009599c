package app.core;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * The settings screen whose top layout a SettingBackgroundTarget paints.
 */
public class SettingBackgroundHolder {
    public final SettingActivity activity;

    public SettingBackgroundHolder(SettingActivity activity) {
        this.activity = activity;
    }
}
