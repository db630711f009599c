/* Stand-in for ExoPlayer's TrackGroup (b.d.a.a.e1.c0); it decodes nothing. */
package b.d.a.a.e1;

public final class c0 {
    /** length */
    public final int c;
    /** the formats */
    public final b.d.a.a.c0[] d;

    public c0(b.d.a.a.c0... formats) {
        this.c = formats.length;
        this.d = formats;
    }
}
