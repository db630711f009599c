/*
 * Stand-in for libVLC's Media (org.videolan.libvlc): the location a MediaPlayer opens, and the
 * VideoTrack that the player reports. It decodes nothing.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public static class VideoTrack {
        public static class Orientation {
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }

        public final int width;
        public final int height;
        /** 0: upright; the stand-in never reports a rotated track. */
        public final int orientation = 0;
        public final int sarNum = 1;
        public final int sarDen = 1;

        VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    final Uri uri;

    public Media(LibVLC libVlc, Uri uri) {
        this.uri = uri;
    }

    /** The player keeps what it needs from the media, so there is nothing to free here. */
    public void release() {
    }
}
