package app.core;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls of the app.
 */
public class HttpHelper {

    /** Registers the device's MAC (already percent-encoded) with the licence server, in the background. */
    public static void sendMacAddress(final String mac) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(getlins.getlin() + "?mac=" + mac).openConnection();
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /** The quality name of a video width: 4K, FHD, HD or SD. */
    public static String resolutionLabel(int width) {
        return width >= 3840 ? "4K" : width >= 1920 ? "FHD" : width >= 1280 ? "HD" : "SD";
    }

    /** Tells the portal that contentId started playing from url; call it off the UI thread. */
    public static void reportPlaybackStart(String portalUrl, String proxy, String token, String contentId, String url) {
        portalLog(portalUrl, token, "play&content_id=" + encode(contentId) + "&param=" + encode(url));
    }

    /** Tells the portal that playback stopped; call it off the UI thread. */
    public static void reportPlaybackStop(String portalUrl, String proxy, String token) {
        portalLog(portalUrl, token, "stop");
    }

    private static void portalLog(String portalUrl, String token, String realAction) {
        if (portalUrl == null) {
            return;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(portalUrl + "?type=stb&action=log&real_action=" + realAction).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
