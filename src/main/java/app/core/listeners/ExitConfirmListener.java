/*
 * Handles the confirm button of either libVLC player's exit dialog. The player's position is saved
 * first, while the player still holds it. Then the dialog is closed and the player activity is
 * finished.
 */
package app.core.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalvaria.meplayerib4k.VlcMoviesMobileActivity;
import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;

/** The OK button of a libVLC player's exit dialog: saves where the title was left and leaves. */
public class ExitConfirmListener implements View.OnClickListener {

    private final Activity activity;
    private final Dialog dialog;

    public ExitConfirmListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The activity must be the movie player or the series player; any other activity type
        // reaches the cast below and fails there.
        if (activity instanceof VlcMoviesMobileActivity) {
            ((VlcMoviesMobileActivity) activity).saveProgress();
        } else {
            VlcMobileTvSeriesPlayerActivity.saveProgressStatic((VlcMobileTvSeriesPlayerActivity) activity);
        }
        dialog.dismiss();
        activity.finish();
    }
}
