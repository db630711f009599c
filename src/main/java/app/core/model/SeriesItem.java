package app.core.model;

import java.util.HashMap;
import java.util.Map;

/** A series of an account playlist. */
public class SeriesItem {

    /** Series by stream id. */
    public static Map<String, SeriesItem> byId = new HashMap<>();

    public String streamId;
    public String name;
    public String cover = "";
    public String releaseDate;
    public String rating;
    public String youtube;
    /** "MM-dd-yyyy HH:mm:ss", as the screens sort it. */
    public String addedDate;
}
