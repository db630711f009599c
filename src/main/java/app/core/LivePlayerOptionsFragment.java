/*
 * Settings page for choosing the live TV player: android, exo or vlc. The choice is stored as one
 * string under "liveappplayer1" in "liveplayerPreferences1". onCreateView picks a TV, tablet or
 * phone layout and ticks the box that matches the stored value. It then wires three click handlers
 * that save their own value and untick the other two, so exactly one stays checked. Only the
 * android box has a key listener, which hands focus back to SettingActivity's list.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class LivePlayerOptionsFragment extends Fragment {
    /**
     * Read from a resource qualifier and used only for the tablet-versus-phone layout choice.
     */
    public boolean isTablet;
    /**
     * Supplies densityDpi for the TV check in onCreateView.
     */
    public DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both argument strings are read and thrown away.
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        isTablet= LivePlayerOptionsFragment.this.getResources().getBoolean(R.bool.isTablet);
        metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // Pick the layout for TV, tablet or phone
       if(HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi))
           view = inflater.inflate(R.layout.fragment_live_player_options_tv, container, false);
        else if(isTablet)
            view = inflater.inflate(R.layout.fragment_live_player_options, container, false);
        else
            view = inflater.inflate(R.layout.fragment_live_player_options_mobile, container, false);
        // Inflation above sits outside this try, so a failed inflate throws to the caller. Only
        // lookups and wiring failures are caught here.
        try
        {
            final CheckBox androidcheckbox = (CheckBox) view.findViewById(R.id.android_player_checkbox);
            final CheckBox exocheckbox = (CheckBox) view.findViewById(R.id.exo_player_checkbox);
            final CheckBox vlccheckbox = (CheckBox) view.findViewById(R.id.vlc_player_checkbox);
            SharedPreferences applyPref = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
            // With nothing saved, exo is assumed, so a fresh install shows the exo box ticked.
            String playerIdentifier = applyPref.getString("liveappplayer1", "liveexoplayer1");
            if (playerIdentifier.equals("liveandroidplayer1"))
            {
                androidcheckbox.setChecked(true);

            }
            if (playerIdentifier.equals("liveexoplayer1"))
            {
                exocheckbox.setChecked(true);

            }
            // A stored value that matches none of the three strings leaves all boxes unticked
            // until the user picks one.
            if (playerIdentifier.equals("livevlcplayer1"))
            {
                vlccheckbox.setChecked(true);
            }
            // Only the android box sends DPAD_LEFT to the settings list. Returning false still
            // lets default focus handling run. The cast requires getActivity() to yield a SettingActivity.
            androidcheckbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) LivePlayerOptionsFragment.this.getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });

            // Clicking a ticked CheckBox flips it off before onClick runs. Each handler therefore
            // calls setChecked(true) on its own box after saving, then unticks the other two.
            androidcheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences livePlayerPref = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor livePlayerPref_editor = livePlayerPref.edit();
                    livePlayerPref_editor.putString("liveappplayer1", "liveandroidplayer1");
                    // commit writes synchronously, so a player started right after this click
                    // reads the new value.
                    livePlayerPref_editor.commit();
                    androidcheckbox.setChecked(true);
                    if (exocheckbox.isChecked()) {
                        exocheckbox.setChecked(false);
                    }
                    if (vlccheckbox.isChecked()) {
                        vlccheckbox.setChecked(false);
                    }
                }
            });
            exocheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences livePlayerPref = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor livePlayerPref_editor = livePlayerPref.edit();
                    livePlayerPref_editor.putString("liveappplayer1", "liveexoplayer1");
                    livePlayerPref_editor.commit();
                    exocheckbox.setChecked(true);
                    if (vlccheckbox.isChecked()) {
                        vlccheckbox.setChecked(false);
                    }
                    if (androidcheckbox.isChecked()) {
                        androidcheckbox.setChecked(false);
                    }
                }
            });
            vlccheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences livePlayerPref = getActivity().getSharedPreferences("liveplayerPreferences1", Context.MODE_PRIVATE);
                    SharedPreferences.Editor livePlayerPref_editor = livePlayerPref.edit();
                    livePlayerPref_editor.putString("liveappplayer1", "livevlcplayer1");
                    livePlayerPref_editor.commit();
                    vlccheckbox.setChecked(true);
                    if (androidcheckbox.isChecked()) {
                        androidcheckbox.setChecked(false);
                    }
                    if (exocheckbox.isChecked()) {
                        exocheckbox.setChecked(false);
                    }
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        return view;
    }

}
