/*
 * Stand-in for ExoPlayer's HlsMediaSource; it decodes nothing and parses no playlist: the player
 * stand-in only opens its URL. Its Factory keeps the member names the code calls (a = the
 * shortened setExtractorFactory, beside the real-named createMediaSource).
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import b.d.a.a.e1.i0.f_2;
import b.d.a.a.e1.l;
import b.d.a.a.i1.r;

public final class HlsMediaSource extends l {

    private HlsMediaSource(Uri uri, r dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final r dataSourceFactory;

        public Factory(r dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** setExtractorFactory(factory): there is nothing to extract. */
        public Factory a(f_2 extractorFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
