package app.core.player;

import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;

import b.d.a.a.t0;

/** The video size of the M3U phone Exo screen's stream, shown as its resolution ("1920 x 1080"). */
public class ChannelVideoListener implements t0.c_2 {
    private final M3uClassicExoMobileActivity activity;

    public ChannelVideoListener(M3uClassicExoMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        activity.channelResolution.setText(width + " x " + height);
    }
}
