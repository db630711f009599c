package app.core.model;

/** A row of a season list: the season's number and how many episodes it has. */
public class ChannelItem2 {

    public int seasonId;
    public int episodeCount;

    public ChannelItem2(int seasonId, int episodeCount) {
        this.seasonId = seasonId;
        this.episodeCount = episodeCount;
    }
}
