/*
 * Shows a category-management button on a TV, tablet or mobile layout and keeps its password field
 * hidden. onCreateView picks the layout, hides parent_pass_et, relabels req_send_button and
 * attaches click and key listeners built around this fragment. requestContentFocus then decides
 * whether the field or the button receives focus.
 */
package app.core;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

public class HideCategoriesFragment extends Fragment {
    /**
     * Both views come from the inflated layout in onCreateView and stay null if that lookup fails;
     * requestContentFocus reads them afterwards.
     */
    public EditText passEditText;
    public Button manageButton;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView;

        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        android.app.UiModeManager uiModeManager = (android.app.UiModeManager) getActivity().getSystemService(android.content.Context.UI_MODE_SERVICE);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

        // Selección de layout según dispositivo
        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            inflatedView = inflater.inflate(R.layout.fragment_hide_cat_tv, container, false);
        } else {
            if (!this.isTablet) {
                inflatedView = inflater.inflate(R.layout.fragment_hide_cat_mobile, container, false);
            } else {
                inflatedView = inflater.inflate(R.layout.fragment_hide_cat, container, false);
            }
        }

        try {
            this.passEditText = inflatedView.findViewById(R.id.parent_pass_et);
            // GONE removes the field from layout as well as from view, so requestContentFocus
            // sends focus to the button while this state holds.
            this.passEditText.setVisibility(View.GONE);
            this.manageButton = inflatedView.findViewById(R.id.req_send_button);
            this.manageButton.setText("Manage Categories");
            this.manageButton.setOnClickListener(new ManageButtonClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is a separate try, so a failure in the first block does not skip this one outright.
        // If passEditText is still null, however, the NullPointerException here is caught and the
        // button gets no key listener either.
        try {
            this.passEditText.setOnKeyListener(new ParentPassKeyListener(this));
            
            // Listener del botón
            this.manageButton.setOnKeyListener(new ManageButtonKeyListener(this));
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inflatedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The button gets focus when the field is not visible or holds exactly four characters.
     * Otherwise, including an empty visible field, the field itself gets focus. Nothing happens while passEditText is
     * null.
     */
    public void requestContentFocus() {
        try {
            if (this.passEditText != null) {
                String currentText = this.passEditText.getText().toString();
                // For a visible field, the text decides: "123" keeps focus on the field, while
                // "1234" passes focus to the button.
                if (this.passEditText.getVisibility() != View.VISIBLE
                        || (!currentText.isEmpty() && this.passEditText.getText().length() == 4)) {
                    // manageButton is not null-checked; a null button throws, the catch logs it,
                    // and no view receives focus.
                    this.manageButton.requestFocus();
                } else {
                    this.passEditText.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
