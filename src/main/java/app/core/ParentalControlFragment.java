/*
 * Inflates the page and wires the update button to PasswordUpdateClickListener and the
 * current-password field to ParentPassKeyListener. Both listeners get this fragment and read its
 * fields.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zara.play1.R;

/**
 * Settings page that changes the parent password: the current one, the new one and a button.
 */
public class ParentalControlFragment extends Fragment {
    /**
     * Set only in onCreateView; null before the view exists.
     */
    public EditText parentPassField;
    public EditText newPassField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parental_control, container, false);
        parentPassField = view.findViewById(R.id.parent_pass_et);
        newPassField = view.findViewById(R.id.new_pass_et);
        Button updateButton = view.findViewById(R.id.update_pass_btn);
        // The listener is given the fragment, so it can read parentPassField and newPassField when
        // clicked.
        updateButton.setOnClickListener(new PasswordUpdateClickListener(this));
        // Only the first field gets the left-key listener, so a left press there returns to the
        // settings list.
        parentPassField.setOnKeyListener(new ParentPassKeyListener(this));
        return view;
    }

    public void requestContentFocus() {
        // The check allows a call before onCreateView has run, when there is no field to focus
        // yet.
        if (parentPassField != null) {
            parentPassField.requestFocus();
        }
    }
}
