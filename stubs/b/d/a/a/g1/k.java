/*
 * Stand-in for ExoPlayer's TrackSelectionArray (b.d.a.a.g1.k); it decodes nothing. It holds the
 * track group selected for each renderer (null for none).
 */
package b.d.a.a.g1;

import b.d.a.a.e1.c0;

public final class k {
    public final c0[] selected;

    public k(c0[] selected) {
        this.selected = selected;
    }
}
