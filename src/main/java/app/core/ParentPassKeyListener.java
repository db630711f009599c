/*
 * Used by any settings fragment hosted in SettingActivity: a left press on a watched view moves
 * focus back to the settings list.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.SettingActivity;

/**
 * DPAD_LEFT on a settings page returns to the settings list.
 */
public class ParentPassKeyListener implements View.OnKeyListener {
    public final Fragment fragment;

    public ParentPassKeyListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half acts, so one press calls focusSettingsList once rather than again
        // on release.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((SettingActivity) fragment.getActivity()).focusSettingsList();
        }
        // Returning false leaves the event unconsumed, so the view still handles the key itself.
        return false;
    }
}
