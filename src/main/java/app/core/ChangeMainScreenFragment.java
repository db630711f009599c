/*
 * Settings page that lets the user choose the grid or the italic main screen, stored as one string
 * under "stbmainscreen" in the "MainScreenPreferences" file. onCreateView picks a TV, tablet or
 * phone layout, marks the checkbox that matches the stored value and wires both boxes. The click
 * handlers write the new value and keep the two boxes mutually exclusive. D-pad keys that leave
 * the boxes hand focus back to the hosting SettingActivity's list. The new choice only shows after
 * the app restarts, and the toast tells the user so.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

public class ChangeMainScreenFragment extends Fragment
{
    /**
     * Read from a resource qualifier in onCreateView and used only to choose between the tablet
     * and phone layouts.
     */
    public boolean isTablet;
    /**
     * Filled from the default display so that densityDpi can be passed to HomeActivity.isTvDevice.
     */
    public DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two argument strings are read but never stored, so the arguments have no effect on
        // this page.
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=null;
        try{
            isTablet = ChangeMainScreenFragment.this.getResources().getBoolean(R.bool.isTablet);
            metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            // Pick the layout for TV, tablet or phone
            if (HomeActivity.isTvDevice(uiModeManager,metrics.densityDpi)) {
                view = inflater.inflate(R.layout.fragment_change_main_screen_tv, container, false);
            }else if(isTablet) {
                view = inflater.inflate(R.layout.fragment_change_main_screen, container, false);
            }else {
                view = inflater.inflate(R.layout.fragment_change_main_screen_mobile, container, false);
            }
            // Both boxes must exist in all three layouts, or the calls below throw and the catch
            // returns a partly wired view.
            final CheckBox gridCheckbox= view.findViewById(R.id.grid_checkbox);
            final CheckBox italicCheckbox= view.findViewById(R.id.italic_checkbox);

            // Returning false still lets default key handling run, so focus also moves as usual.
            // The cast requires getActivity() to yield a SettingActivity. Otherwise it throws when the key
            // arrives, outside this try.
            gridCheckbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // On the grid box, both LEFT and UP send focus to the settings list. Each
                    // check tests ACTION_DOWN only, so a single press fires once and not again on
                    // key release.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) ChangeMainScreenFragment.this.getActivity()).focusSettingsList();
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) ChangeMainScreenFragment.this.getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            italicCheckbox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((SettingActivity) ChangeMainScreenFragment.this.getActivity()).focusSettingsList();
                    }
                    return false;
                }
            });
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE);
            // With nothing stored yet, the grid value is assumed, so a fresh install shows the
            // grid box checked.
            String mainScreen = sharedPreferences.getString("stbmainscreen", "stbmainscreengrid");
            if (mainScreen.equals("stbmainscreengrid"))
            {
                gridCheckbox.setChecked(true);
            }
            // A stored value that matches neither string leaves both boxes unchecked.
            if (mainScreen.equals("stbmainscreenitalic"))
            {
                italicCheckbox.setChecked(true);
            }
            // A CheckBox click flips its state before onClick runs, so tapping an already checked
            // box would clear it. Calling setChecked(true) puts the tick back, and the other box
            // is then cleared to keep exactly one selected.
            gridCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = ChangeMainScreenFragment.this.getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("stbmainscreen", "stbmainscreengrid");
                    // commit writes synchronously, so the new value is on disk before the restart
                    // toast appears.
                    editor.commit();
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_LONG).show();
                    gridCheckbox.setChecked(true);
                    if(italicCheckbox.isChecked())
                    {
                        italicCheckbox.setChecked(false);
                    }
                }
            });
            italicCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    SharedPreferences.Editor editor = ChangeMainScreenFragment.this.getActivity().getSharedPreferences("MainScreenPreferences", Context.MODE_PRIVATE).edit();
                    editor.putString("stbmainscreen", "stbmainscreenitalic");
                    editor.commit();
                    Toast.makeText(ChangeMainScreenFragment.this.getActivity(), getResources().getString(R.string.please_restart_your_app_to_apply_changes), Toast.LENGTH_LONG).show();
                    italicCheckbox.setChecked(true);
                    if(gridCheckbox.isChecked())
                    {
                        gridCheckbox.setChecked(false);
                    }
                }
            });
        }catch(Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
