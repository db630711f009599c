package app.core;

import org.json.JSONObject;

/**
 * A film of a portal: what its get_ordered_list gives (the keys fromJson reads, which toJson
 * writes back).
 */
public class MediaItem extends BaseMediaItem {

    /** What create_link turns into a play address, e.g. "/media/201.mpg". */
    public String cmd = "";
    public String description = "";
    public String logo = "";
    public String name = "";
    public String year = "";
    public String genre = "";
    /** The id that "/media/<mediaId>.mpg" names. */
    public String mediaId = "";
    /** The series (episode) number create_link gets; "" for a film. */
    public String linkParam = "";

    /** A portal item plays from the link create_link gives for it; any other from its cmd. */
    public boolean needsLink() {
        return !mediaId.isEmpty();
    }

    public static MediaItem fromJson(JSONObject o) {
        MediaItem item = new MediaItem();
        item.id = o.optString("id");
        item.mediaId = item.id;
        item.name = o.optString("name");
        item.cmd = o.optString("cmd");
        item.description = o.optString("description");
        item.logo = o.optString("screenshot_uri");
        item.year = o.optString("year");
        item.genre = o.optString("genres_str");
        return item;
    }

    public JSONObject toJson() throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("cmd", cmd).put("description", description)
                .put("screenshot_uri", logo).put("year", year).put("genres_str", genre);
    }
}
