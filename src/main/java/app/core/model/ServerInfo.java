package app.core.model;

/**
 * A playlist of the device, as the licence server lists it: "account" (the provider's url with
 * username and password), "m3u" (the playlist's url) or "portal".
 */
public class ServerInfo {

    public String name;
    public String url;
    public String kind;
    public String username;
    public String password;
}
