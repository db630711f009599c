/*
 * Stand-in for ExoPlayer's OkHttpDataSourceFactory (b.d.a.a.z0.b.b_2, extension-okhttp); it
 * decodes nothing. It takes the real okhttp3 call factory (unused: the player stand-in opens the
 * stream itself) and gives the User-Agent header that the player stand-in sends.
 */
package b.d.a.a.z0.b;

import java.util.Collections;
import java.util.Map;

import okhttp3.Call;

public class b_2 {
    private final String userAgent;

    public b_2(Call.Factory callFactory, String userAgent) {
        this.userAgent = userAgent;
    }

    public Map<String, String> headers() {
        return Collections.singletonMap("User-Agent", userAgent);
    }
}
