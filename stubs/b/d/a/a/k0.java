/* Stand-in for ExoPlayer's PlaybackParameters (b.d.a.a.k0), named by a listener callback; it decodes nothing. */
package b.d.a.a;

public class k0 {
}
