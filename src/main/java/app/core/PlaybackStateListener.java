package app.core;

import android.os.Handler;

import b.d.a.a.m0;
import b.d.a.a.v;

/**
 * The ExoPlayer event listener of the phone live screens: replays the channel (replay, run on
 * handler) 4 s after a player error and 200 ms after the stream ends, and drops a replay still
 * pending once the player is ready.
 */
public class PlaybackStateListener implements m0.b_2 {
    private final Handler handler;
    private final Runnable replay;

    public PlaybackStateListener(Handler handler, Runnable replay) {
        this.handler = handler;
        this.replay = replay;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playbackState == 3) {
            handler.removeCallbacks(replay);
        } else if (playbackState == 4) {
            handler.postDelayed(replay, 200);
        }
    }

    @Override
    public void a(v error) {
        handler.removeCallbacks(replay);
        handler.postDelayed(replay, 4000);
    }
}
