/*
 * Stand-in for libVLC's IVLCVout (org.videolan.libvlc), a player's video output. Nothing is drawn:
 * it tells its callbacks when views are attached and detached, and tells the layout listener the
 * video size that the server declared for the stream.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class IVLCVout {

    public interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    public interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private SurfaceView videoView;
    private OnNewVideoLayoutListener layoutListener;

    IVLCVout() {
    }

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    /** Nothing is drawn, so the window size changes nothing. */
    public void setWindowSize(int width, int height) {
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void attachViews(OnNewVideoLayoutListener listener) {
        layoutListener = listener;
        if (videoView == null) return;
        for (Callback c : callbacks) c.onSurfacesCreated(this);
    }

    public void detachViews() {
        layoutListener = null;
        for (Callback c : callbacks) c.onSurfacesDestroyed(this);
    }

    void layout(int width, int height) {
        if (layoutListener != null) layoutListener.onNewVideoLayout(this, width, height, width, height, 1, 1);
    }
}
