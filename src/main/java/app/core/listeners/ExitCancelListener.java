package app.core.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/** The Cancel button of a player's exit dialog: closes the dialog and stays in the player. */
public class ExitCancelListener implements View.OnClickListener {

    private final Dialog dialog;

    public ExitCancelListener(Activity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
