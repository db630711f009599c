package app.core.model;

import java.util.Vector;

/** A group-title of an M3U playlist with its entries. */
public class ChannelCategory2 {

    public String name;
    public Vector<Channel> channels = new Vector<>();

    @Override
    public String toString() {
        return name;
    }
}
