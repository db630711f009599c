package app.core;

import android.view.KeyEvent;
import android.view.View;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * DPAD_LEFT on the clear-cache button returns to the settings list.
 */
public class ClearCacheKeyListener implements View.OnKeyListener {
    public final ClearCacheFragment fragment;

    public ClearCacheKeyListener(ClearCacheFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) fragment.getActivity()).focusSettingsList();
        }
        return false;
    }
}
