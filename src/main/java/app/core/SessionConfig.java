package app.core;

/**
 * The portal session that the players report playback to: the portal's address (the URL of its
 * script, to which the query is added) and the token its handshake gave.
 */
public class SessionConfig {

    public static String portalUrl;
    public static String token;
}
