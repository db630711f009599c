/*
 * Stand-in for ijkplayer's sample widget tv.danmaku.ijk.media.widget.IjkVideoView, under the
 * names the app calls (partly shortened: d() stops playback, a(Uri, Map) sets the URI with its
 * request headers). A plain FrameLayout that decodes nothing and draws no picture: it drives an
 * IjkMediaPlayer stand-in and hands that player to the listeners. An unhandled error only goes on
 * to completion; the sample's own error dialog is left out.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private IjkMediaPlayer player;
    private boolean prepared;
    private boolean startWanted;
    private int seekWanted;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnCompletionListener onCompletion;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    /** Sets the URI with its request headers and opens it; start() may come before it is prepared. */
    public void a(Uri uri, Map<String, String> headers) {
        d();
        final IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (onPrepared != null) {
                onPrepared.onPrepared(p);
            }
            if (player == mp && seekWanted != 0) {
                mp.seekTo(seekWanted);
                seekWanted = 0;
            }
            if (player == mp && startWanted) {
                mp.start();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            startWanted = false;
            return onError != null && onError.onError(p, what, extra);
        });
        mp.setOnCompletionListener(p -> {
            startWanted = false;
            if (onCompletion != null) {
                onCompletion.onCompletion(p);
            }
        });
        mp.setDataSource(uri.toString(), headers);
        mp.prepareAsync();
    }

    /** Stops playback and releases the player. */
    public void d() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWanted = false;
        seekWanted = 0;
    }

    public void start() {
        if (prepared) {
            player.start();
        }
        startWanted = true;
    }

    public void pause() {
        if (prepared) {
            player.pause();
        }
        startWanted = false;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            seekWanted = ms;
        }
    }

    public int getCurrentPosition() {
        return prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** The duration in ms, 0 for a live stream, -1 before the stream is prepared. */
    public int getDuration() {
        return prepared ? (int) player.getDuration() : -1;
    }

    /** Nothing to fit: the stand-in shows no picture. */
    public void setAspectRatio(int aspectRatio) {
    }

    /** The code passes only null (no controller), so there is nothing to attach. */
    public void setMediaController(MediaController controller) {
    }
}
