/*
 * Stand-in helper shared by the player stand-ins (ExoPlayer, ijkplayer, libVLC): it is not a
 * decoder. It opens the URL a player is given over HTTP with the player's headers and reads what
 * the provider stand-in declares for that stream in its answer headers (X-Video-Width,
 * X-Video-Height, X-Duration in ms with 0 for live, X-Audio-Tracks and X-Subtitle-Tracks as
 * comma-separated languages). The result is handed to the main looper. Its clock gives the
 * position of a playing stream from SystemClock, so it advances while playing.
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class StreamProbe {

    public interface Callback {
        void onOpened(StreamProbe probe);
    }

    /** HTTP status, or -1 when the server could not be reached. */
    public int code = -1;
    public int width;
    public int height;
    public long durationMs;
    public List<String> audioTracks = new ArrayList<>();
    public List<String> subtitleTracks = new ArrayList<>();

    private boolean playing;
    private long basePosition;
    private long startedAt;

    public boolean ok() {
        return code >= 200 && code < 300;
    }

    /** Opens url on a worker thread and calls back on the main looper. */
    public static void open(final String url, final Map<String, String> headers, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final StreamProbe probe = new StreamProbe();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                probe.code = c.getResponseCode();
                probe.width = c.getHeaderFieldInt("X-Video-Width", 0);
                probe.height = c.getHeaderFieldInt("X-Video-Height", 0);
                probe.durationMs = c.getHeaderFieldLong("X-Duration", 0);
                probe.audioTracks = split(c.getHeaderField("X-Audio-Tracks"));
                probe.subtitleTracks = split(c.getHeaderField("X-Subtitle-Tracks"));
                c.disconnect();
            } catch (Exception e) {
                probe.code = -1;
            }
            main.post(() -> callback.onOpened(probe));
        }, "StreamProbe").start();
    }

    private static List<String> split(String value) {
        List<String> list = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    public void play() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        basePosition = position();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long ms) {
        basePosition = Math.max(0, durationMs > 0 ? Math.min(ms, durationMs) : ms);
        startedAt = SystemClock.uptimeMillis();
    }

    /** The position in ms: it advances while playing and stops at the duration. */
    public long position() {
        long p = basePosition + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }
}
