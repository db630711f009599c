package app.core;

import b.d.a.a.e1.d0;

/**
 * A track that an ExoPlayer track dialog lists: group trackIndex of trackGroups, the renderer's
 * track groups, on renderer rendererIndex. The "off" entry has (-1, null, -1).
 */
public class TrackInfo {

    public int trackIndex;
    public d0 trackGroups;
    public int rendererIndex;
    /** What the list shows: the language, or a video track's bitrate. */
    public String label;
    /** The list position while this track is the chosen one, else -1. */
    public int selectedPosition = -1;

    public TrackInfo(int trackIndex, d0 trackGroups, int rendererIndex, String label) {
        this.trackIndex = trackIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
