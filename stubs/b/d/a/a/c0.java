/*
 * Stand-in for ExoPlayer's Format (b.d.a.a.c0); it decodes nothing. The player stand-in fills it
 * from what the server declares for the stream. Fields by the shortened names the code reads.
 */
package b.d.a.a;

public final class c0 {
    /** Format.NO_VALUE. */
    public static final int NO_VALUE = -1;

    /** id */
    public final String c;
    /** bitrate */
    public final int g;
    /** sampleMimeType */
    public final String k;
    /** width */
    public final int p;
    /** height */
    public final int q;
    /** language */
    public final String C;

    public c0(String id, String sampleMimeType, int bitrate, int width, int height, String language) {
        this.c = id;
        this.k = sampleMimeType;
        this.g = bitrate;
        this.p = width;
        this.q = height;
        this.C = language;
    }
}
