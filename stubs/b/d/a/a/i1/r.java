/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (b.d.a.a.i1.r); it decodes nothing. It passes
 * on the request headers of the HTTP data source factory it wraps.
 */
package b.d.a.a.i1;

import android.content.Context;

import b.d.a.a.z0.b.b_2;

import java.util.Map;

public class r {
    private final b_2 baseDataSourceFactory;

    public r(Context context, p listener, b_2 baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    public Map<String, String> headers() {
        return baseDataSourceFactory.headers();
    }
}
