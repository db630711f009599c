/*
 * Shows two checkboxes that act as a yes-or-no pair, saved as "setyes" or "setno" under
 * "currentbootornot" in the private preferences file "setautobootoption". onCreateView chooses a
 * TV, tablet or mobile layout and uses the stored value to set which box starts checked. It then
 * wires click listeners that save a choice with commit() and clear the other box. Key listeners on
 * both boxes return focus to the host's settings list on DPAD left by casting getActivity() to
 * SettingActivity, so this fragment has to be hosted by that activity.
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

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class AutoBootFragment extends Fragment {

    /**
     * Filled from the default display in onCreateView; only its densityDpi is used, as input to
     * the TV check.
     */
    public DisplayMetrics displayMetrics;
    /**
     * Comes from the R.bool.isTablet resource and only matters when the TV check fails.
     */
    public boolean isTablet;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any state
     * must come from arguments or preferences rather than constructor parameters.
     */
    public AutoBootFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // TV is tested before tablet below, so a device that is both gets the TV layout.
        boolean is_tv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        // Inflate the layout for this fragment
        View view = null;
        // Each of the three layouts must contain p1_checkbox and p2_checkbox, because the lookups
        // below run against whichever one is inflated.
        if (is_tv) {
            view =
                    inflater.inflate(R.layout.fragment_auto_boot_up_tv, container, false);
        } else if (isTablet) {
            view =
                    inflater.inflate(R.layout.fragment_auto_boot_up, container, false);
        } else {
            view =  inflater.inflate(R.layout.fragment_auto_boot_up_mobile, container, false);

        }
        // Inflation sits outside this try, so an inflation error escapes onCreateView. A failure
        // in the lookups or wiring is only printed, and the view is returned as far as it got.
        try {
            final CheckBox box = (CheckBox) view.findViewById(R.id.p1_checkbox);
            final CheckBox secondBox = (CheckBox) view.findViewById(R.id.p2_checkbox);

            SharedPreferences settings = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
            // With no stored value neither box starts checked; only the exact strings "setyes" and
            // "setno" check one.
            String bootChoice = settings.getString("currentbootornot", "");

            if (bootChoice.equals("setyes")) {
                box.setChecked(true);
            }
            if (bootChoice.equals("setno")) {
                secondBox.setChecked(true);
            }




            // Returning false leaves the key unconsumed, so the normal DPAD left handling still
            // runs after focus is sent to the settings list.
            box.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        // Reacting only to ACTION_DOWN gives one focusSettingsList call per press;
                        // the matching ACTION_UP is ignored.
                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });

            secondBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });

            // A CheckBox toggles itself before its click listener runs, so setChecked(true) below
            // undoes a tap that would uncheck an already-checked box. In that case "setyes" is
            // simply written again.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("currentbootornot", "setyes");
                    box.setChecked(true);
                    // commit() writes synchronously.
                    editor.commit();
                    // Clearing the other box keeps the pair radio-like: after any click exactly
                    // one box is checked.
                    if (secondBox.isChecked()) {
                        secondBox.setChecked(false);
                    }

                }
            });

            // Mirror of the first listener, saving "setno" and re-checking this box if the tap
            // turned it off.
            secondBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getActivity().getSharedPreferences("setautobootoption", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("currentbootornot", "setno");
                    editor.commit();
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
