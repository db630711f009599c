package app.core.model;

import java.util.Vector;

/** A season of a series: its episodes in the server's order. */
public class ProgramSchedule {

    public Vector<EpisodeItem> episodes = new Vector<>();
    public int episodeCount;
}
