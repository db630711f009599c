/*
 * Builds a settings page whose single button opens the device's system settings screen.
 * onCreateView first reads the isTablet resource and the default display's metrics. It then picks
 * a TV, tablet or mobile layout. It wires a click listener that launches the settings intent and a
 * key listener that hands focus back to the host activity's settings list. The left-key path only
 * works when the host activity is a SettingActivity.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class AllSettingsFragment extends Fragment {
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup rootViewGroup, Bundle bundle) {
        // isTablet and displayMetrics are filled here before the layout choice below reads them;
        // densityDpi is what HomeActivity.isTvDevice receives along with the UI mode service.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        
        View rootView;
        // The TV layout takes priority; only when isTvDevice returns false does isTablet choose
        // between the tablet and mobile layouts.
        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            rootView = layoutInflater.inflate(R.layout.fragment_all_settings_tv, rootViewGroup, false);
        } else {
            rootView = this.isTablet ? layoutInflater.inflate(R.layout.fragment_all_settings, rootViewGroup, false) : layoutInflater.inflate(R.layout.fragment_all_settings_mobile, rootViewGroup, false);
        }

        // All three layouts must contain open_all_settings_btn, since the result is dereferenced
        // right away with no null check.
        Button allSettingsBtn = rootView.findViewById(R.id.open_all_settings_btn);
        allSettingsBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Abre los ajustes del sistema
                 startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
             }
        });

        // Con la tecla izquierda el foco vuelve a la lista de ajustes
        allSettingsBtn.setOnKeyListener(new View.OnKeyListener() {
             @Override
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                 // Returning false leaves the key unconsumed, so default D-pad handling still runs
                 // after focus moves to the settings list. The result of getActivity() must be a
                 // SettingActivity, or the cast throws ClassCastException.
                 if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                     ((SettingActivity) getActivity()).focusSettingsList();
                     return false;
                 }
                 return false;
             }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
