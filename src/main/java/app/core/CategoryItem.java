package app.core;

import java.util.Vector;

/** A film category of a portal, with its films as far as they are loaded. */
public class CategoryItem {

    public String id = "";
    public String name = "";
    /** 1 when the portal marks the category censored, else 0. */
    public int lockStatus;
    public int type;
    public int favouritesDisabled;
    /** The category's number of films and the portal's page size (get_ordered_list). */
    public int totalCount;
    public int pageSize;
    public Vector<MediaItem> items = new Vector<>();
}
