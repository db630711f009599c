/* Stand-in for ExoPlayer's DefaultExtractorsFactory (b.d.a.a.a1.e_2); it extracts and decodes nothing. */
package b.d.a.a.a1;

public class e_2 {

    /** setTsExtractorFlags(flags): there is no TS extractor to give them to. */
    public e_2 a(int flags) {
        return this;
    }
}
