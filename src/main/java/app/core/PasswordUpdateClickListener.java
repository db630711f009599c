/*
 * Click handler for the parental-control fragment that replaces the parental PIN. It reads the
 * current and new PIN fields from the fragment and checks that both are non-empty and non-blank.
 * It then compares the current entry with the in-memory AppConstants.parentalPin, and on a match
 * saves the new PIN under "portalpass" in "Preferences" and updates AppConstants.parentalPin.
 * Every outcome ends in exactly one toast.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import app.util.StringHelper;

import com.zara.play1.R;

public class PasswordUpdateClickListener implements View.OnClickListener {
    public final ParentalControlFragment fragment;

    public PasswordUpdateClickListener(final ParentalControlFragment fragment){
        this.fragment=fragment;
    }
    @Override
    public void onClick(View v) {
        int toastLength=Toast.LENGTH_SHORT;
        String msgText="";
        // The current-PIN field is checked first, so if both fields are empty the message is the
        // same empty-field text.
        if (!StringHelper.textEquals(fragment.parentPassField, "")&& !StringHelper.isBlank(fragment.parentPassField)) {
            if (!StringHelper.textEquals(fragment.newPassField, "")&& !StringHelper.isBlank(fragment.newPassField)) {

                // The current entry is compared untrimmed, while the new PIN is saved trimmed. For
                // example, a new entry of " 1234 " is stored and later matched as "1234", but
                // typing " 1234 " as the current PIN would fail.
                if(fragment.parentPassField.getText().toString().equals(AppConstants.parentalPin)) {
                    SharedPreferences pref = fragment.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("portalpass", fragment.newPassField.getText().toString().trim());
                    editor.commit();
                    // The in-memory copy is updated as well, so the next check in this session
                    // uses the new PIN without rereading preferences.
                    AppConstants.parentalPin = fragment.newPassField.getText().toString().trim();
                    msgText = fragment.getResources().getString(R.string.password_updated_successfully);
                }else {
                    // A wrong current PIN gets a long toast; the success and empty-field messages
                    // stay short.
                    toastLength=Toast.LENGTH_LONG;
                    msgText=fragment.getResources().getString(R.string.enter_correct_parent_password);
                }
            } else {
                msgText= fragment.getResources().getString(R.string.field_cannot_empty);
            }
        }else {
            msgText= fragment.getResources().getString(R.string.field_cannot_empty);
        }
        Toast.makeText(fragment.getActivity(), msgText, toastLength).show();
    }
}
