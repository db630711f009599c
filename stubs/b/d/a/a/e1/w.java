/* Stand-in for ExoPlayer's ExtractorMediaSource, the progressive source (b.d.a.a.e1.w); it decodes nothing. */
package b.d.a.a.e1;

import android.net.Uri;

import b.d.a.a.a1.e_2;
import b.d.a.a.i1.r;
import b.d.a.a.i1.s;

public class w extends l {
    public w(Uri uri, r dataSourceFactory, e_2 extractorsFactory, s loadErrorHandlingPolicy,
             String customCacheKey, int continueLoadingCheckIntervalBytes, Object tag) {
        super(uri, dataSourceFactory);
    }
}
