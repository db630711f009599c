/*
 * Stand-in for ExoPlayer's DashMediaSource; it decodes nothing and parses no manifest: the player
 * stand-in only opens its URL.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import b.d.a.a.e1.l;
import b.d.a.a.i1.r;

public final class DashMediaSource extends l {

    private DashMediaSource(Uri uri, r dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final r dataSourceFactory;

        public Factory(r dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, dataSourceFactory);
        }
    }
}
