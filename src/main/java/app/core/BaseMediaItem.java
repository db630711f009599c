package app.core;

/** What every portal item has: the portal's id for it. */
public class BaseMediaItem {

    public String id = "";
}
