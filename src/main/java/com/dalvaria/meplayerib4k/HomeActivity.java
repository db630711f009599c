package com.dalvaria.meplayerib4k;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen.
 */
public class HomeActivity extends AppCompatActivity {

    /** A TV: the system's TV mode, or a screen of TV density. */
    public static boolean isTvDevice(UiModeManager uiModeManager, int densityDpi) {
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || densityDpi == DisplayMetrics.DENSITY_TV;
    }

    /** Full screen with the navigation hidden. */
    public static void hideSystemUi(Activity activity) {
        SubscriptionActivity.hideSystemUi(activity);
    }
}
