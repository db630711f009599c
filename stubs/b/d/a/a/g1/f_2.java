/*
 * Stand-in for ExoPlayer's MappingTrackSelector (b.d.a.a.g1.f_2); it decodes nothing. c is the
 * current MappedTrackInfo, set by the player stand-in once the server has answered.
 */
package b.d.a.a.g1;

import b.d.a.a.e1.d0;

public abstract class f_2 {
    public a c;

    /** MappingTrackSelector.MappedTrackInfo. */
    public static final class a {
        /** renderer count */
        public final int a;
        /** the track groups of each renderer */
        public final d0[] c;

        public a(d0[] rendererTrackGroups) {
            this.a = rendererTrackGroups.length;
            this.c = rendererTrackGroups;
        }
    }
}
