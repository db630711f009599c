/* Stand-in for ExoPlayer's DefaultBandwidthMeter (b.d.a.a.i1.p); it decodes and measures nothing. */
package b.d.a.a.i1;

public class p {
}
