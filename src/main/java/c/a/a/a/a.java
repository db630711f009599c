package c.a.a.a;

import android.content.Context;

import b.d.a.a.g1.d_2;
import b.d.a.a.s;
import b.d.a.a.t0;
import b.d.a.a.u;

/** The app's static helpers for the player screens. */
public class a {

    /** Builds the ExoPlayer instance of a player screen. */
    public static t0 a(Context context, u renderersFactory, d_2 trackSelector, s loadControl) {
        return new t0(context, renderersFactory, trackSelector, loadControl);
    }
}
