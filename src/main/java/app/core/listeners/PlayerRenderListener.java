package app.core.listeners;

import android.app.Activity;
import android.widget.TextView;

import com.zara.play1.R;

import b.d.a.a.t0;

/** The ExoPlayer video size of a live TV screen, shown as "width x height" in channel_resolution. */
public class PlayerRenderListener implements t0.c_2 {
    private final Activity screen;

    public PlayerRenderListener(Activity screen) {
        this.screen = screen;
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        ((TextView) screen.findViewById(R.id.channel_resolution)).setText(width + " x " + height);
    }
}
