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
}
