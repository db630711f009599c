package app.core;

import android.content.Context;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Plain HTTP calls of the app.
 */
public class HttpHelper {

    /**
     * The outcome of the last portal call: 0 when the portal answered and accepted it, else the
     * HTTP status (-1 without an answer); a profile the portal does not accept counts as 403.
     */
    public static int statusCode;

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
        if (portalUrl != null) {
            portalCall(portalUrl, token, "type=stb&action=log&real_action=" + realAction);
        }
    }

    /** Opens a portal session for this device's MAC: the token, or null. */
    public static String handshake(String portalUrl, String proxy) {
        JSONObject answer = portalCall(portalUrl, null, "type=stb&action=handshake");
        return answer == null ? null : answer.optJSONObject("js").optString("token", null);
    }

    /** The device's profile status: 0 active, 1 unknown MAC, 2 blocked; -1 without an answer. */
    public static int authenticate(String portalUrl, String proxy, String token, Context context) {
        JSONObject answer = portalCall(portalUrl, token, "type=stb&action=get_profile");
        int status = answer == null ? -1 : answer.optJSONObject("js").optInt("status", -1);
        if (status != 0 && statusCode == 0) {
            statusCode = 403;
        }
        return status;
    }

    /** The portal's film categories; a censored one has lockStatus 1. */
    public static Vector<CategoryItem> getCategories(String portalUrl, String proxy, String token) {
        Vector<CategoryItem> categories = new Vector<>();
        JSONObject answer = portalCall(portalUrl, token, "type=vod&action=get_categories");
        JSONArray list = answer == null ? null : answer.optJSONArray("js");
        for (int i = 0; list != null && i < list.length(); i++) {
            CategoryItem category = new CategoryItem();
            category.id = list.optJSONObject(i).optString("id");
            category.name = list.optJSONObject(i).optString("title");
            category.lockStatus = list.optJSONObject(i).optInt("censored");
            categories.add(category);
        }
        return categories;
    }

    /**
     * The films of the category's pages pageStart (counted from 0) to pageEnd (excluded); sets its
     * totalCount and pageSize, and each film's lock mark in LockedCategories.locks.
     */
    public static Vector<MediaItem> getOrderedList(String portalUrl, String proxy, String token, CategoryItem category, int pageStart, int pageEnd) {
        Vector<MediaItem> items = new Vector<>();
        for (int page = pageStart; page < pageEnd; page++) {
            JSONObject answer = portalCall(portalUrl, token, "type=vod&action=get_ordered_list&category=" + encode(category.id) + "&p=" + (page + 1));
            if (answer == null) {
                break;
            }
            JSONObject js = answer.optJSONObject("js");
            category.totalCount = js.optInt("total_items");
            category.pageSize = js.optInt("max_page_items");
            JSONArray data = js.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                MediaItem item = MediaItem.fromJson(data.optJSONObject(i));
                LockedCategories.locks.put(item.name, data.optJSONObject(i).optInt("censored"));
                items.add(item);
            }
        }
        return items;
    }

    /** The play address the portal gives for cmd (its "ffmpeg " dropped), "" when none. */
    public static String createLink(String portalUrl, String proxy, String token, String cmd, String series, String storage) {
        JSONObject answer = portalCall(portalUrl, token, "type=vod&action=create_link&cmd=" + encode(cmd)
                + "&series=" + encode(series) + "&forced_storage=" + encode(storage));
        return answer == null ? "" : answer.optJSONObject("js").optString("cmd").replaceFirst("^ffmpeg\\s+", "");
    }

    /**
     * GETs portalUrl?query with the device's MAC as the cookie (MacAddressHelper, which needs no
     * context) and the token, and sets statusCode; the answer, or null.
     */
    private static JSONObject portalCall(String portalUrl, String token, String query) {
        int code = -1;
        JSONObject answer = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(portalUrl + "?" + query).openConnection();
            connection.setRequestProperty("Cookie", "mac=" + encode(MacAddressHelper.getMacAddresses(null)[0]));
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                answer = new JSONObject(read(connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusCode = answer != null ? 0 : code;
        return answer;
    }

    /** The value percent-encoded as UTF-8, for a URL's query. */
    static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection's answer as UTF-8 text. */
    static String read(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
