/*
 * Offers two content-loading strategies, "loadonruntime" and "loadallinone", saved under
 * "contenttype" in the private preferences file "sortContentPreferences". onCreateView inflates a
 * layout chosen by TV, then tablet, then mobile, and uses the stored value to set which box starts
 * checked. Its click listeners save the choice, show a long restart toast and uncheck the other
 * box. DPAD left on either box returns focus to the hosting SettingActivity's list, so the
 * fragment must be attached to that activity. The default "loadallinone" means secondBox starts
 * checked when nothing has been saved.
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

public class ContentStrategyFragment extends Fragment {
    /**
     * Filled from the default display in onCreateView; its densityDpi is passed to the TV check.
     */
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    public ContentStrategyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        isTablet = this.getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        // is_tv is tested before isTablet, so a TV that the resources also class as a tablet gets
        // the androidtv layout.
        boolean is_tv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        View view = null;
        if (is_tv) {
            view =
                    inflater.inflate(R.layout.fragment_content_strategy_androidtv, container, false);
        } else if (isTablet) {
            view =
                    inflater.inflate(R.layout.fragment_content_strategy, container, false);
        } else {
            view =  inflater.inflate(R.layout.fragment_content_strategy_mobile, container, false);

        }
        // Inflation ran before this try, so an inflation error escapes onCreateView; only failures
        // in the lookups and wiring are caught and printed.
        try {
            final CheckBox box = (CheckBox) view.findViewById(R.id.p1_checkbox);

            final CheckBox secondBox = (CheckBox) view.findViewById(R.id.p2_checkbox);

            SharedPreferences settings = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
            // The default "loadallinone" checks secondBox when nothing is saved; any other stored
            // string checks neither box.
            String contentType = settings.getString("contenttype", "loadallinone");


            // box maps to "loadonruntime" and secondBox to "loadallinone".
            if (contentType.equals("loadonruntime")) {
                box.setChecked(true);
            }
            if (contentType.equals("loadallinone")) {
                secondBox.setChecked(true);
            }

            // DPAD left on either box returns focus to SettingActivity's list; returning false
            // keeps the default key handling.
            box.setOnKeyListener(new View.OnKeyListener() {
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


            // Save, then toast, then fix the checked state. The box has already toggled on the
            // tap, so setChecked(true) turns a tap on a checked box back into a re-selection.
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("contenttype", "loadonruntime");
                    editor.commit();
                    // The toast is the only signal that the new strategy takes effect after a
                    // restart; nothing in this fragment reloads content.
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_LONG).show();
                    box.setChecked(true);
                    // Unchecking the other box keeps the two strategies mutually exclusive.
                    if (secondBox.isChecked()) {
                        secondBox.setChecked(false);
                    }

                }
            });

            // Same sequence, for "loadallinone".
            secondBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = getActivity().getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("contenttype", "loadallinone");
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes_recommended), Toast.LENGTH_LONG).show();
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
