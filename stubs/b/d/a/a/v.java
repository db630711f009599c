/* Stand-in for ExoPlayer's ExoPlaybackException (b.d.a.a.v); it decodes nothing. */
package b.d.a.a;

public class v extends Exception {
    public v(String message) {
        super(message);
    }
}
