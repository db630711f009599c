/*
 * Stand-in for ExoPlayer's AdaptiveTrackSelection (b.d.a.a.g1.b_2), named only for its Factory;
 * it decodes nothing and adapts nothing.
 */
package b.d.a.a.g1;

public class b_2 {

    /** AdaptiveTrackSelection.Factory. */
    public static class d_2 {
    }
}
