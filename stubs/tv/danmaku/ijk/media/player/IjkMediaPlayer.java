/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer, a plain stand-in for a
 * renderer: it decodes nothing. prepareAsync() opens the data source over HTTP with its headers
 * (standin.StreamProbe) and reports prepared when the server answers, an error when it does not
 * (unhandled errors are followed by completion). Once started it reports the first frame
 * (MEDIA_INFO_VIDEO_RENDERING_START), its position advances while playing and completion comes at
 * the declared duration. Size, duration and tracks are what the provider stand-in declares.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StreamProbe;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Hands a StreamProbe answer to prepared, error and completion callbacks on the main looper,
 * builds its track list from the declared languages, selects the first video and audio track, and
 * ends playback with a main-looper timer set to the time left before the declared duration.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = this::checkEnd;
    private String url;
    private Map<String, String> headers;
    private StreamProbe probe;
    private boolean released;
    private boolean rendered;
    private IjkTrackInfo[] tracks = new IjkTrackInfo[0];
    private final Map<Integer, Integer> selected = new HashMap<>();
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnCompletionListener onCompletion;
    private OnInfoListener onInfo;

    public void setDataSource(String path, Map<String, String> headers) {
        this.url = path;
        this.headers = headers;
    }

    public void prepareAsync() {
        StreamProbe.open(url, headers, p -> {
            if (released) {
                return;
            }
            if (!p.ok()) {
                if (onError == null || !onError.onError(this, MEDIA_ERROR_UNKNOWN, p.code)) {
                    if (onCompletion != null) {
                        onCompletion.onCompletion(this);
                    }
                }
                return;
            }
            probe = p;
            List<IjkTrackInfo> list = new ArrayList<>();
            if (p.width > 0) {
                list.add(new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"));
            }
            for (String language : p.audioTracks) {
                list.add(new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO, language));
            }
            for (String language : p.subtitleTracks) {
                list.add(new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, language));
            }
            tracks = list.toArray(new IjkTrackInfo[0]);
            // The first video and the first audio track play; no subtitle is shown.
            for (int i = tracks.length - 1; i >= 0; i--) {
                if (tracks[i].getTrackType() != IjkTrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    selected.put(tracks[i].getTrackType(), i);
                }
            }
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
        });
    }

    public void start() {
        if (probe == null || released) {
            return;
        }
        probe.play();
        scheduleEnd();
        if (!rendered) {
            rendered = true;
            handler.post(() -> {
                if (!released && onInfo != null) {
                    onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    public void pause() {
        if (probe != null) {
            probe.pause();
            scheduleEnd();
        }
    }

    public void seekTo(long ms) {
        if (probe != null) {
            probe.seekTo(ms);
            scheduleEnd();
        }
    }

    public boolean isPlaying() {
        return probe != null && probe.isPlaying();
    }

    public long getCurrentPosition() {
        return probe == null ? 0 : probe.position();
    }

    /** The declared duration in ms, 0 for a live stream. */
    public long getDuration() {
        return probe == null ? 0 : probe.durationMs;
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        if (probe != null) {
            probe.pause();
        }
    }

    @Override
    public int getVideoWidth() {
        return probe == null ? 0 : probe.width;
    }

    @Override
    public int getVideoHeight() {
        return probe == null ? 0 : probe.height;
    }

    public IjkTrackInfo[] getTrackInfo() {
        return tracks;
    }

    /** The index in getTrackInfo() of the selected track of that type, or -1. */
    public int getSelectedTrack(int trackType) {
        Integer index = selected.get(trackType);
        return index == null ? -1 : index;
    }

    /**
     * Selecting or deselecting a track only changes the index that getSelectedTrack reports, since
     * nothing is decoded here, unlike ijkplayer, which switches the stream it plays.
     */
    public void selectTrack(int track) {
        if (track >= 0 && track < tracks.length) {
            selected.put(tracks[track].getTrackType(), track);
        }
    }

    public void deselectTrack(int track) {
        if (track >= 0 && track < tracks.length) {
            selected.remove(tracks[track].getTrackType(), track);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(end);
        if (probe.isPlaying() && probe.durationMs > 0) {
            handler.postDelayed(end, probe.durationMs - probe.position());
        }
    }

    private void checkEnd() {
        if (probe.position() < probe.durationMs) {
            scheduleEnd();
            return;
        }
        probe.pause();
        if (onCompletion != null) {
            onCompletion.onCompletion(this);
        }
    }
}
