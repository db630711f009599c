/*
 * Switches the live TV type between "ltt_set_normal" and "ltt_set_modern", kept under "ltt_key" in
 * the private preferences file "ltt_pref_file". onCreateView chooses a layout by TV, then tablet,
 * then mobile. It checks box for the normal type or secondBox for the modern type, then wires key
 * and click listeners on both boxes. Each click shows a restart toast, saves the type with
 * commit() and leaves only the tapped box checked. The fragment casts its host to SettingActivity
 * to return focus there, so it must be attached to that activity.
 */
package app.settings.fragments;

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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class LiveTvTypeFragment extends Fragment {
    public boolean isTablet;
    /**
     * Filled from the default display in onCreateView; only densityDpi is read from it.
     */
    public DisplayMetrics displayMetrics;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any state
     * must come from arguments or preferences rather than constructor parameters.
     */
    public LiveTvTypeFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // The TV check runs first in the chain below, so it takes precedence over isTablet.
        boolean is_tv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        // Inflate the layout for this fragment
        View view = null;
        if (is_tv) {
            view =
                    inflater.inflate(R.layout.fragment_live_tv_type_tv, container, false);
        } else if (isTablet) {
            view =
                    inflater.inflate(R.layout.fragment_live_tv_type, container, false);
        } else {
            view =  inflater.inflate(R.layout.fragment_live_tv_typ_mobile, container, false);

        }
        // Only the view lookups and wiring below are guarded; a failure is printed and the view is
        // returned as far as it got.
        try {

            final CheckBox box = (CheckBox) view.findViewById(R.id.p1_checkbox);

            final CheckBox secondBox = (CheckBox) view.findViewById(R.id.p2_checkbox);

            // check already set pref in p1 or p2
            SharedPreferences settings = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
            // Defaults to "ltt_set_normal", so box starts checked on a fresh install; an unknown
            // stored value checks neither box.
            String liveTvType = settings.getString("ltt_key", "ltt_set_normal");

            if (liveTvType.equals("ltt_set_normal")) {
                box.setChecked(true);
            }
            if (liveTvType.equals("ltt_set_modern")) {
                secondBox.setChecked(true);
            }




            // DPAD left moves focus back to the settings list
            box.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        // Only ACTION_DOWN acts, so one press calls focusSettingsList once;
                        // returning false keeps the default handling of the key.
                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });

            // DPAD left moves focus back to the settings list
            secondBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Same one-call-per-press rule as for box.
                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });

            // what to do on click: p1
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast shows on every tap, including a tap on the already-selected box
                    // where the stored value does not change.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences settings = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ltt_key", "ltt_set_normal");
                    // commit() returns only once the value is written, so a restart right after
                    // the toast already sees the new type.
                    editor.commit();
                    // The tap toggled the box before this listener ran; re-checking stops a
                    // selected type from being turned off.
                    box.setChecked(true);
                    if (secondBox.isChecked()) {
                        secondBox.setChecked(false);
                    }

                }
            });

            // what to do on click: p2
            secondBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_SHORT).show();
                    SharedPreferences settings = getActivity().getSharedPreferences("ltt_pref_file", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ltt_key", "ltt_set_modern");
                    editor.commit();
                    // Re-checking here and clearing box below keep exactly one type checked.
                    secondBox.setChecked(true);
                    if (box.isChecked()) {
                        box.setChecked(false);
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            String mParam1 = this.getArguments().getString("param1");
            String mParam2 = this.getArguments().getString("param2");
        }
    }
}
