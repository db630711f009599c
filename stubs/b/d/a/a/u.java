/*
 * Stand-in for ExoPlayer's DefaultRenderersFactory (b.d.a.a.u); it decodes nothing. Its renderers
 * are a video, an audio and a text renderer, in that order (renderer types 2, 1, 3).
 */
package b.d.a.a;

import android.content.Context;

public class u {
    final int[] rendererTypes = {2, 1, 3};

    public u(Context context, int extensionRendererMode) {
    }
}
