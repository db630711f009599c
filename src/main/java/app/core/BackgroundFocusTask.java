/*
 * Runs through ChangeBackgroundFragment's twelve wallpaper thumbnail fields and turns focus and
 * clicks back on for each one that exists.
 */
package app.core;

import android.widget.ImageView;

/**
 * Makes the wallpaper thumbnails focusable and clickable again after disableImages() took them
 * out of the focus order.
 */
public class BackgroundFocusTask implements Runnable {
    public final ChangeBackgroundFragment fragment;

    public BackgroundFocusTask(ChangeBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The fields are read when the task runs, not when it is built, so views bound after
        // construction are covered.
        ImageView[] images = {fragment.backgroundImage1, fragment.backgroundImage2, fragment.backgroundImage3,
                fragment.backgroundImage4, fragment.backgroundImage5, fragment.backgroundImage6,
                fragment.backgroundImage7, fragment.backgroundImage8, fragment.backgroundImage9,
                fragment.backgroundImage10, fragment.backgroundImage11, fragment.backgroundImage12};
        for (ImageView image : images) {
            // A thumbnail that was never bound is null and is skipped rather than throwing.
            if (image != null) {
                image.setFocusable(true);
                image.setClickable(true);
            }
        }
    }
}
