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

    /** An M3U playlist's episode: its id and extension from the last part of its URL ("3102.mkv"). */
    public static EpisodeItem fromUrl(String name, String url) {
        EpisodeItem item = new EpisodeItem();
        String file = url.substring(url.lastIndexOf('/') + 1);
        item.id = file.substring(0, file.lastIndexOf('.'));
        item.extension = file.substring(file.lastIndexOf('.') + 1);
        item.title = name;
        item.episodeNo = name;
        return item;
    }
}
