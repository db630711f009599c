/*
 * Builds the update settings page from fragment_update. The label gets the installed versionName
 * from the package manager. The button hands the check to the hosting SettingActivity, whose
 * Volley listeners then handle the answer.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.SettingActivity;
import com.zara.play1.R;

/**
 * Settings page that shows the installed version and checks for an update again.
 */
public class UpdateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update, container, false);
        try {
            TextView version = view.findViewById(R.id.update_version);
            // Any failure reading the package info is only printed, so the page still opens with
            // the label as the layout gave it.
            version.setText(getResources().getString(R.string.current_application_version)
                    + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button checkButton = view.findViewById(R.id.check_update_btn);
        checkButton.setOnClickListener(new View.OnClickListener() {
            // The cast needs the host to be a SettingActivity; under any other activity a click
            // throws.
            @Override
            public void onClick(View v) {
                ((SettingActivity) getActivity()).checkForUpdate();
            }
        });
        checkButton.setOnKeyListener(new ParentPassKeyListener(this));
        return view;
    }
}
