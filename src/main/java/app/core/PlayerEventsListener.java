package app.core;

import android.widget.TextView;

import b.d.a.a.t0;

/** The ExoPlayer video listener of the live screens: shows the video size, "W x H". */
public class PlayerEventsListener implements t0.c_2 {
    private final TextView resolutionView;

    public PlayerEventsListener(TextView resolutionView) {
        this.resolutionView = resolutionView;
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        resolutionView.setText(width + " x " + height);
    }
}
