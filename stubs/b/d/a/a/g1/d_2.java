/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (b.d.a.a.g1.d_2); it decodes nothing. Its
 * parameters say which track group each renderer plays: an override, none when the renderer is
 * disabled, else the first group. Setting them tells the player stand-in that the tracks changed.
 */
package b.d.a.a.g1;

import b.d.a.a.e1.d0;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class d_2 extends b.d.a.a.g1.f_2 {
    private e_2 parameters = new e_2();
    private Runnable invalidationListener;

    public d_2(b_2.d_2 trackSelectionFactory) {
    }

    /** TrackSelector.init: the player's callback for changed parameters. */
    public void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    /** buildUponParameters(). */
    public e_2 a() {
        return new e_2(parameters);
    }

    /** setParameters(builder). */
    public void a(e_2 builder) {
        parameters = new e_2(builder);
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /** The index of the track group that the renderer plays, or -1 for none. */
    public int selectedGroup(int rendererIndex) {
        if (c == null || parameters.disabled.contains(rendererIndex)) {
            return -1;
        }
        d0 groups = c.c[rendererIndex];
        f_2 override = parameters.overrides.get(rendererIndex);
        if (override != null && parameters.overrideGroups.get(rendererIndex) == groups) {
            return override.groupIndex;
        }
        return groups.c > 0 ? 0 : -1;
    }

    /** DefaultTrackSelector.ParametersBuilder. */
    public static class e_2 {
        final Set<Integer> disabled = new HashSet<>();
        final Map<Integer, f_2> overrides = new HashMap<>();
        final Map<Integer, d0> overrideGroups = new HashMap<>();

        e_2() {
        }

        e_2(e_2 other) {
            disabled.addAll(other.disabled);
            overrides.putAll(other.overrides);
            overrideGroups.putAll(other.overrideGroups);
        }

        /** setRendererDisabled(rendererIndex, disabled). */
        public e_2 a(int rendererIndex, boolean disabled) {
            if (disabled) {
                this.disabled.add(rendererIndex);
            } else {
                this.disabled.remove(rendererIndex);
            }
            return this;
        }

        /** setSelectionOverride(rendererIndex, groups, override). */
        public e_2 a(int rendererIndex, d0 groups, f_2 override) {
            overrides.put(rendererIndex, override);
            overrideGroups.put(rendererIndex, groups);
            return this;
        }
    }

    /** DefaultTrackSelector.SelectionOverride. */
    public static class f_2 {
        public final int groupIndex;
        public final int[] tracks;

        public f_2(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
