package app.core.model;

import java.util.HashMap;
import java.util.Map;

/** A live channel of an account playlist. */
public class ChannelItem {

    /** Channels by name: the favourite and history keys end with the name. */
    public static Map<String, ChannelItem> byName = new HashMap<>();

    public String streamId;
    public String name;
    public String number;
    public String logoUrl = "";
    /** The title on now, written by the screens from the EPG. */
    public String currentProgram = "";
    public int progress;
}
