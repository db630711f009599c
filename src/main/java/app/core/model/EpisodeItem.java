package app.core.model;

import org.json.JSONObject;

/** An episode of a series, as get_series_info lists it under its season. */
public class EpisodeItem {

    public String id;
    public String title;
    /** The stream's file extension (container_extension). */
    public String extension;
    /** The episode's number in its season (episode_num). */
    public String episodeNo;

    public static EpisodeItem fromJson(JSONObject json) {
        EpisodeItem item = new EpisodeItem();
        item.id = json.optString("id");
        item.title = json.optString("title");
        item.extension = json.optString("container_extension");
        item.episodeNo = json.optString("episode_num");
        return item;
    }
}
