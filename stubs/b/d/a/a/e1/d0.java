/* Stand-in for ExoPlayer's TrackGroupArray (b.d.a.a.e1.d0); it decodes nothing. */
package b.d.a.a.e1;

public final class d0 {
    /** length */
    public final int c;
    /** the track groups */
    public final c0[] d;

    public d0(c0... trackGroups) {
        this.c = trackGroups.length;
        this.d = trackGroups;
    }
}
