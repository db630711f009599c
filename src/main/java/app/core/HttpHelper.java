package app.core;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;

import java.net.HttpURLConnection;
import java.net.URL;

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
}
