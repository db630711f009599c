package app.core.player;

import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;

import b.d.a.a.m0;
import b.d.a.a.v;

/**
 * The player events of the M3U phone Exo screen: once the stream is ready the track lists are
 * built and a pending replay is dropped; an error replays the channel after 4 s and an end of the
 * stream after 200 ms, as the Ijk screen reconnects.
 */
public class ChannelPlayerListener implements m0.b_2 {
    private final M3uClassicExoMobileActivity activity;

    public ChannelPlayerListener(M3uClassicExoMobileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playbackState == 3) {
            activity.handler.removeCallbacks(activity.replayTask);
            activity.buildTrackLists(activity.trackSelector.c);
        } else if (playbackState == 4) {
            activity.handler.postDelayed(activity.replayTask, 200);
        }
    }

    @Override
    public void a(v error) {
        activity.handler.postDelayed(activity.replayTask, 4000);
    }
}
