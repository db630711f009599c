/* Stand-in for ExoPlayer's DefaultHlsExtractorFactory (b.d.a.a.e1.i0.f_2); it extracts and decodes nothing. */
package b.d.a.a.e1.i0;

public class f_2 {
}
