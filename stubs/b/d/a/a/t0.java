/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (b.d.a.a.t0): a plain stand-in for a renderer that
 * decodes nothing. Preparing opens the source's URL over HTTP with its headers (StreamProbe).
 * When the server answers, the player reports its tracks, READY, the video size and the first
 * frame, all taken from what the server declares for the stream; when it does not, it reports an
 * error and IDLE. The position advances while ready and playing, and a stream with a duration
 * ends (ENDED) when the position reaches it. Listener callbacks run on the main looper.
 */
package b.d.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import b.d.a.a.e1.d0;
import b.d.a.a.e1.l;
import b.d.a.a.g1.d_2;
import b.d.a.a.g1.f_2;
import b.d.a.a.g1.k;

import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.StreamProbe;

public class t0 {
    /** C.TIME_UNSET: the duration of a live stream or of a stream not prepared. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** SimpleExoPlayer.VideoListener. */
    public interface c_2 {
        /** onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio). */
        default void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

        /** onRenderedFirstFrame(). */
        default void b() {}
    }

    /** The part of ExoPlayerImpl that the code reaches into: h is its listener list. */
    public static final class Impl {
        public final CopyOnWriteArrayList<n.a> h = new CopyOnWriteArrayList<>();
    }

    /** ExoPlayerImpl. */
    public final Impl c = new Impl();
    /** The video listeners. */
    public final CopyOnWriteArraySet<c_2> f = new CopyOnWriteArraySet<>();
    /** The video format, null until a stream with video is ready. */
    public c0 o;

    private final u renderersFactory;
    private final d_2 trackSelector;
    private final Looper looper = Looper.getMainLooper();
    private final Handler handler = new Handler(looper);
    private final Runnable endCheck = this::checkEnded;
    private StreamProbe probe;
    private long pendingPosition;
    private int generation;
    private int state = 1;
    private boolean playWhenReady;

    public t0(Context context, u renderersFactory, d_2 trackSelector, s loadControl) {
        this.renderersFactory = renderersFactory;
        this.trackSelector = trackSelector;
        trackSelector.init(this::reportTracks);
    }

    /** verifyApplicationThread(). */
    public void x() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Player is accessed on the wrong thread");
        }
    }

    /** setVideoScalingMode(mode): there are no frames to scale. */
    public void c(int videoScalingMode) {
    }

    /** setVideoSurfaceView(view): nothing is drawn on it. */
    public void a(SurfaceView surfaceView) {
    }

    /** addTextOutput(output): no cues are decoded, so it never gets any. */
    public void a(SubtitleView textOutput) {
    }

    /** prepare(mediaSource): opens its URL and reports what the server answers. */
    public void a(l mediaSource) {
        final int token = ++generation;
        probe = null;
        pendingPosition = 0;
        o = null;
        trackSelector.c = null;
        report(playWhenReady, 2);
        StreamProbe.open(mediaSource.uri.toString(), mediaSource.headers(), answer -> {
            if (token == generation) {
                opened(answer);
            }
        });
    }

    private void opened(StreamProbe answer) {
        if (!answer.ok()) {
            v error = new v(answer.code < 0 ? "Server not reachable" : "HTTP " + answer.code);
            for (n.a holder : c.h) {
                holder.listener.a(error);
            }
            report(playWhenReady, 1);
            return;
        }
        probe = answer;
        probe.seekTo(pendingPosition);
        if (answer.width > 0 && answer.height > 0) {
            o = new c0("0", null, c0.NO_VALUE, answer.width, answer.height, null);
        }
        trackSelector.c = new f_2.a(new d0[] {
                o == null ? new d0() : new d0(new b.d.a.a.e1.c0(o)),
                groups(answer.audioTracks, null),
                groups(answer.subtitleTracks, "text/vtt")});
        reportTracks();
        report(playWhenReady, 3);
        for (c_2 listener : f) {
            if (o != null) {
                listener.a(o.p, o.q, 0, 1f);
            }
            listener.b();
        }
    }

    /** One track group of one format per declared language. */
    private static d0 groups(List<String> languages, String sampleMimeType) {
        b.d.a.a.e1.c0[] groups = new b.d.a.a.e1.c0[languages.size()];
        for (int i = 0; i < groups.length; i++) {
            String language = languages.get(i).trim();
            groups[i] = new b.d.a.a.e1.c0(new c0(String.valueOf(i), sampleMimeType, c0.NO_VALUE,
                    c0.NO_VALUE, c0.NO_VALUE, language));
        }
        return new d0(groups);
    }

    /** Tells the listeners which track group each renderer plays now. */
    private void reportTracks() {
        f_2.a info = trackSelector.c;
        if (info == null) {
            return;
        }
        List<b.d.a.a.e1.c0> all = new ArrayList<>();
        b.d.a.a.e1.c0[] selected = new b.d.a.a.e1.c0[info.a];
        for (int i = 0; i < info.a; i++) {
            for (b.d.a.a.e1.c0 group : info.c[i].d) {
                all.add(group);
            }
            int chosen = trackSelector.selectedGroup(i);
            selected[i] = chosen >= 0 && chosen < info.c[i].c ? info.c[i].d[chosen] : null;
        }
        d0 groups = new d0(all.toArray(new b.d.a.a.e1.c0[0]));
        for (n.a holder : c.h) {
            holder.listener.a(groups, new k(selected));
        }
    }

    /** setPlayWhenReady(playWhenReady). */
    public void a(boolean playWhenReady) {
        report(playWhenReady, state);
    }

    /** getPlayWhenReady(). */
    public boolean h() {
        return playWhenReady;
    }

    /** getPlaybackState(): 1 idle, 2 buffering, 3 ready, 4 ended. */
    public int k() {
        return state;
    }

    /** getRendererType(index): 2 video, 1 audio, 3 text. */
    public int b(int rendererIndex) {
        return renderersFactory.rendererTypes[rendererIndex];
    }

    /** seekTo(positionMs). */
    public void a(long positionMs) {
        if (probe == null) {
            pendingPosition = Math.max(0, positionMs);
        } else {
            probe.seekTo(positionMs);
        }
        report(playWhenReady, state == 4 ? 3 : state);
        for (n.a holder : c.h) {
            holder.listener.a();
        }
    }

    public long getCurrentPosition() {
        return probe == null ? pendingPosition : probe.position();
    }

    public long getDuration() {
        return probe == null || probe.durationMs <= 0 ? TIME_UNSET : probe.durationMs;
    }

    /** stop(reset): drops an answer still on its way; the position is kept unless reset. */
    public void c(boolean reset) {
        generation++;
        if (reset) {
            probe = null;
            pendingPosition = 0;
        }
        report(playWhenReady, 1);
    }

    /** release(). */
    public void v() {
        generation++;
        handler.removeCallbacks(endCheck);
        if (probe != null) {
            probe.pause();
        }
        c.h.clear();
        f.clear();
        state = 1;
    }

    private boolean isPlaying() {
        return state == 3 && playWhenReady;
    }

    /** Sets the state, runs the clock while playing and tells the listeners what changed. */
    private void report(boolean newPlayWhenReady, int newState) {
        boolean changed = newPlayWhenReady != playWhenReady || newState != state;
        boolean wasPlaying = isPlaying();
        playWhenReady = newPlayWhenReady;
        state = newState;
        handler.removeCallbacks(endCheck);
        if (probe != null && isPlaying()) {
            probe.play();
            if (probe.durationMs > 0) {
                handler.postDelayed(endCheck, probe.durationMs - probe.position());
            }
        } else if (probe != null) {
            probe.pause();
        }
        boolean playing = isPlaying();
        for (n.a holder : c.h) {
            if (changed) {
                holder.listener.a(newPlayWhenReady, newState);
            }
            if (wasPlaying != playing) {
                holder.listener.c(playing);
            }
        }
    }

    private void checkEnded() {
        if (isPlaying() && probe.position() >= probe.durationMs) {
            report(playWhenReady, 4);
        } else if (isPlaying()) {
            handler.postDelayed(endCheck, probe.durationMs - probe.position());
        }
    }
}
