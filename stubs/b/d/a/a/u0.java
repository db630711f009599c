/* Stand-in for ExoPlayer's Timeline (b.d.a.a.u0), named by a listener callback; it decodes nothing. */
package b.d.a.a;

public class u0 {
}
