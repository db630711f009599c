/* Stand-in for ExoPlayer's DefaultLoadErrorHandlingPolicy (b.d.a.a.i1.s); it decodes nothing. */
package b.d.a.a.i1;

public class s {
}
