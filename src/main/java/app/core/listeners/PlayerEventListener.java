package app.core.listeners;

import android.os.Handler;
import android.os.Looper;

import b.d.a.a.m0;
import b.d.a.a.v;

/**
 * The ExoPlayer events of an M3U live TV screen: after an error, or the end of a live stream,
 * the playing channel is played again 4 s later (one replay pending at a time).
 */
public class PlayerEventListener implements m0.b_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable replay;

    public PlayerEventListener(M3uLiveTvScreen screen) {
        replay = () -> screen.playChannel(screen.playingChannel());
    }

    @Override
    public void a(v error) {
        replayLater();
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playbackState == 4) {
            replayLater();
        }
    }

    private void replayLater() {
        handler.removeCallbacks(replay);
        handler.postDelayed(replay, 4000);
    }
}
