package app.core.model;

import java.util.HashMap;
import java.util.Map;

/** A film of an account playlist. */
public class VodItem {

    public static Map<String, VodItem> byStreamId = new HashMap<>();

    public String streamId;
    public String name;
    public String streamIcon = "";
    public String rating;
    /** "MM-dd-yyyy HH:mm:ss", as the screens sort it. */
    public String added;
}
