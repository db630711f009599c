package app.core.model;

import java.util.HashMap;
import java.util.Map;

/** An entry of an M3U playlist: a live channel, a film or an episode. */
public class Channel {

    /** Entries by name: the favourite and history keys end with the name. */
    public static Map<String, Channel> channelMap = new HashMap<>();

    public String name;
    public String logo = "";
    public String url;
}
