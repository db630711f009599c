/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc). It decodes nothing: play() opens the
 * media's URL over HTTP with the LibVLC user agent (standin.StreamProbe) and reports Opening, then
 * Playing when the server answers or EncounteredError when it does not. The video size, length and
 * audio and subtitle tracks are what the server declares for the stream; the position advances
 * while playing, and EndReached comes when it reaches a declared length. Events arrive on the
 * main looper.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StreamProbe;

public class MediaPlayer {

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event extends VLCEvent {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;

        Event(int type) {
            super(type);
        }
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final LibVLC libVlc;
    private final IVLCVout vout = new IVLCVout();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable endCheck = this::checkEnd;
    private EventListener listener;
    private Media media;
    private StreamProbe probe;
    /** Changes on every setMedia, stop and release, so an answer for an older open is dropped. */
    private int session;
    private boolean opening;
    private boolean released;
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        stopStream();
        this.media = media;
    }

    public void play() {
        if (released || media == null || opening) return;
        if (probe == null) {
            opening = true;
            final int openSession = session;
            Map<String, String> headers = new HashMap<>();
            if (libVlc.userAgent != null) headers.put("User-Agent", libVlc.userAgent);
            fire(Event.Opening);
            StreamProbe.open(media.uri.toString(), headers, p -> opened(p, openSession));
        } else if (!probe.isPlaying()) {
            probe.play();
            scheduleEnd();
            fire(Event.Playing);
        }
    }

    private void opened(final StreamProbe p, int openSession) {
        if (openSession != session) return;
        opening = false;
        if (!p.ok()) {
            fire(Event.EncounteredError);
            return;
        }
        probe = p;
        audioTrack = p.audioTracks.isEmpty() ? -1 : 1;
        spuTrack = -1;
        p.play();
        scheduleEnd();
        fire(Event.Playing);
        if (p.width * p.height != 0) main.post(() -> vout.layout(p.width, p.height));
    }

    public void pause() {
        if (probe == null || !probe.isPlaying()) return;
        probe.pause();
        main.removeCallbacks(endCheck);
        fire(Event.Paused);
    }

    public void stop() {
        stopStream();
        fire(Event.Stopped);
    }

    public void release() {
        stopStream();
        released = true;
    }

    private void stopStream() {
        session++;
        opening = false;
        probe = null;
        main.removeCallbacks(endCheck);
    }

    public boolean isPlaying() {
        return probe != null && probe.isPlaying();
    }

    /** Length in ms, 0 for a live stream or before the stream is open. */
    public long getLength() {
        return probe == null ? 0 : probe.durationMs;
    }

    /** Position as a fraction of the length. */
    public float getPosition() {
        return getLength() == 0 ? 0f : (float) probe.position() / probe.durationMs;
    }

    public void setPosition(float position) {
        if (getLength() == 0 || Float.isNaN(position)) return;
        probe.seekTo((long) (position * probe.durationMs));
        scheduleEnd();
    }

    private void scheduleEnd() {
        main.removeCallbacks(endCheck);
        if (isPlaying() && probe.durationMs > 0) main.postDelayed(endCheck, probe.durationMs - probe.position());
    }

    private void checkEnd() {
        if (probe == null || probe.position() < probe.durationMs) {
            scheduleEnd();
            return;
        }
        probe.pause();
        fire(Event.EndReached);
    }

    private void fire(final int type) {
        main.post(() -> {
            if (!released && listener != null) listener.onEvent(new Event(type));
        });
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return probe == null || probe.width * probe.height == 0 ? null : new Media.VideoTrack(probe.width, probe.height);
    }

    /** Nothing is drawn, so scale and aspect ratio change nothing. */
    public void setScale(float scale) {
    }

    public void setAspectRatio(String aspect) {
    }

    public TrackDescription[] getAudioTracks() {
        return tracks(probe == null ? null : probe.audioTracks);
    }

    public int getAudioTracksCount() {
        TrackDescription[] tracks = getAudioTracks();
        return tracks == null ? 0 : tracks.length;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        if (!has(getAudioTracks(), id)) return false;
        audioTrack = id;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return tracks(probe == null ? null : probe.subtitleTracks);
    }

    public int getSpuTracksCount() {
        TrackDescription[] tracks = getSpuTracks();
        return tracks == null ? 0 : tracks.length;
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        if (!has(getSpuTracks(), id)) return false;
        spuTrack = id;
        return true;
    }

    /** The declared languages as tracks 1..n after "Disable" (-1); null when none is declared. */
    private static TrackDescription[] tracks(List<String> names) {
        if (names == null || names.isEmpty()) return null;
        TrackDescription[] tracks = new TrackDescription[names.size() + 1];
        tracks[0] = new TrackDescription(-1, "Disable");
        for (int i = 0; i < names.size(); i++) tracks[i + 1] = new TrackDescription(i + 1, names.get(i));
        return tracks;
    }

    private static boolean has(TrackDescription[] tracks, int id) {
        if (tracks != null) for (TrackDescription t : tracks) if (t.id == id) return true;
        return false;
    }
}
