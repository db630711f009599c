/*
 * Lets the user choose between two live-screen modes, stored as "Livescreenclassic" or
 * "Livescreennormal" under "Livemainscreen" in the private preferences file
 * "LiveScreenPreferences". onCreateView picks a TV, tablet or mobile layout and attaches DPAD
 * handlers that return focus to the host SettingActivity's list. It then uses the stored mode to
 * set which box starts checked, and installs click listeners that save a mode and uncheck the
 * other box. The default mode is "Livescreennormal", so generalCB starts checked when nothing is
 * saved.
 */
package app.settings.fragments;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class ChangeLiveScreenFragment extends Fragment {
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any state
     * must come from arguments or preferences rather than constructor parameters.
     */
    public ChangeLiveScreenFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Stays null if anything before inflation throws, and that null is what onCreateView then
        // returns.
        View view = null;
        try {

            isTablet = this.getResources().getBoolean(R.bool.isTablet);
            displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            // TV wins over tablet because it is tested first in the chain below.
            boolean is_tv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
            // Inflate the layout for this fragment
            if (is_tv) {
                view = inflater.inflate(R.layout.fragment_change_live_screen_tv, container, false);
            } else if (isTablet) {
                view = inflater.inflate(R.layout.fragment_change_live_screen, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_change_live_screen_mobile, container, false);

            }


            // xtreamcodeCB is looked up by lite_checkbox and stands for the "Livescreenclassic"
            // mode, while generalCB stands for "Livescreennormal".
            final CheckBox xtreamcodeCB = (CheckBox) view.findViewById(R.id.lite_checkbox);

            final CheckBox generalCB = (CheckBox) view.findViewById(R.id.general_checkbox);


            // This box leaves the panel on both DPAD left and DPAD up.
            xtreamcodeCB.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    // A key code matches at most one of these two checks, so each ACTION_DOWN
                    // calls focusSettingsList at most once.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });


            // Only DPAD up is handled here; DPAD left on generalCB goes to the default focus
            // search because false is returned.
            generalCB.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        if (event.getAction() == event.ACTION_DOWN) {
                            ((SettingActivity) getActivity()).focusSettingsList();
                        }
                    }
                    return false;
                }
            });


            SharedPreferences settings = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
            // A stored value that matches neither string leaves both boxes unchecked.
            String liveScreen = settings.getString("Livemainscreen", "Livescreennormal");
            Log.d("FragmentChangeLiveScree", "onCreateView: " + liveScreen);

            // setChecked here does not fire the click listeners, so setting the starting state
            // writes nothing back to preferences.
            if (liveScreen.equals("Livescreenclassic")) {
                xtreamcodeCB.setChecked(true);
            }
            if (liveScreen.equals("Livescreennormal")) {
                generalCB.setChecked(true);
            }


            // The tap has already toggled the box, and setChecked(true) re-checks it if the tap
            // turned it off. A selected mode therefore stays selected, and the same value is saved
            // again.
            xtreamcodeCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Livemainscreen", "Livescreenclassic");
                    // commit() writes synchronously.
                    editor.commit();
                    xtreamcodeCB.setChecked(true);
                    // Unchecking the other box keeps exactly one mode checked after any click.
                    if (generalCB.isChecked()) {
                        generalCB.setChecked(false);
                    }

                }
            });

            // Mirror of the listener above, for "Livescreennormal".
            generalCB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getActivity().getSharedPreferences("LiveScreenPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Livemainscreen", "Livescreennormal");
                    editor.commit();
                    generalCB.setChecked(true);
                    if (xtreamcodeCB.isChecked()) {
                        xtreamcodeCB.setChecked(false);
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
