/* Stand-in for ExoPlayer's DefaultLoadControl (b.d.a.a.s); it decodes and buffers nothing. */
package b.d.a.a;

public class s {
}
