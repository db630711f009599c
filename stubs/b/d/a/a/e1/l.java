/*
 * Stand-in for ExoPlayer's MediaSource (b.d.a.a.e1.l); it decodes nothing. It holds the stream's
 * URI and the data source factory whose headers the player stand-in sends when it opens the URI.
 */
package b.d.a.a.e1;

import android.net.Uri;

import b.d.a.a.i1.r;

import java.util.Map;

public abstract class l {
    public final Uri uri;
    private final r dataSourceFactory;

    protected l(Uri uri, r dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Map<String, String> headers() {
        return dataSourceFactory.headers();
    }
}
