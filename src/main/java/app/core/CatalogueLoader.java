/*
 * Turns a playlist into the in-memory catalogue: loadAccount and loadSection talk to the player
 * API, and loadM3u downloads and parses an M3U text. Each entry point hands a Fetch to run, which
 * does the network and parsing work on a new thread and returns a Runnable. That Runnable is
 * posted to the main thread, where it writes ChannelRepository, the models' static maps and
 * AppConstants, and the Listener is told afterwards. setPlaylist empties all of that shared state,
 * so a whole-playlist load must run it before any section fill.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.main.db.BlockedCategoryStore;
import app.core.model.Channel;
import app.core.model.ChannelCategory;
import app.core.model.ChannelCategory2;
import app.core.model.ChannelItem;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;
import app.core.model.VodCategory;
import app.core.model.VodItem;

/**
 * Loads the chosen playlist into ChannelRepository and the models' lookup maps, and sets the
 * playlist's AppConstants. It fetches and parses on a worker thread, then fills and calls the
 * listener on the main thread. Categories hidden with BlockedCategoryStore are left out.
 */
public class CatalogueLoader {

    /**
     * Section names are spliced into the API actions, so VOD gives get_vod_categories, and
     * fetchSection maps it to get_vod_streams; they also pick the hidden-category table.
     */
    public static final String LIVE = "live";
    public static final String VOD = "vod";
    public static final String SERIES = "series";

    /**
     * Called on the main thread: onLoaded after the fill has run, onFailed with the exception's
     * message when fetching or parsing throws.
     */
    public interface Listener {
        void onLoaded();

        void onFailed(String reason);
    }

    /**
     * Matches key="value" pairs in an #EXTINF header; keys are word characters and hyphens, and a
     * value cannot hold a double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    /**
     * Fills and listener calls are posted here, so the shared lists are written from the main
     * thread rather than from the worker.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * An account playlist: checks the username and password with the player API, then loads live
     * TV, films and series, or none of them when sortContentPreferences/contenttype is
     * "loadonruntime" (each screen's section is then loaded with loadSection when it opens).
     */
    public static void loadAccount(Context context, String name, String serverUrl, String username,
                                   String password, Listener listener) {
        // Only the application context is captured by the worker and the fills, not the calling
        // screen's context.
        Context app = context.getApplicationContext();
        // Any value other than loadonruntime, including an unset key (which reads as
        // loadallinone), fetches all three sections now.
        boolean allInOne = !"loadonruntime".equals(app.getSharedPreferences("sortContentPreferences",
                Context.MODE_PRIVATE).getString("contenttype", "loadallinone"));
        String api = api(serverUrl, username, password);
        run(listener, () -> {
            JSONObject answer = new JSONObject(get(api));
            JSONObject user = answer.optJSONObject("user_info");
            // A missing user_info or any auth other than 1 fails the load through onFailed with
            // this message, and nothing in the repository is touched.
            if (user == null || user.optInt("auth") != 1) {
                throw new IOException("The provider refused the username or password");
            }
            JSONObject server = answer.optJSONObject("server_info");
            // The server's timezone, or UTC when server_info or its timezone field is absent.
            String zone = server == null ? "UTC" : server.optString("timezone", "UTC");
            // The three sections are fetched here on the worker, one after another; any failure
            // aborts the whole load before anything has been cleared.
            Runnable[] fills = allInOne ? new Runnable[]{fetchSection(app, LIVE, api, name),
                    fetchSection(app, VOD, api, name), fetchSection(app, SERIES, api, name)} : new Runnable[0];
            // setPlaylist must come first: it empties every list and map, and the fills then put
            // the fetched sections back. In the other order the clear would wipe what the fills
            // had just added.
            return () -> {
                setPlaylist(app, name, serverUrl, username, password);
                AppConstants.serverTimeZone = zone;
                for (Runnable fill : fills) {
                    fill.run();
                }
            };
        });
    }

    /** One section (LIVE, VOD or SERIES) of the account playlist already loaded. */
    public static void loadSection(Context context, String section, Listener listener) {
        // Uses the credentials and playlist name that the last setPlaylist stored, so it expects
        // an account to be loaded already; its fill replaces only this section and leaves the
        // others as they are.
        Context app = context.getApplicationContext();
        String api = api(AppConstants.serverUrl, AppConstants.username, AppConstants.password);
        String name = AppConstants.playlistName;
        run(listener, () -> fetchSection(app, section, api, name));
    }

    /**
     * An M3U playlist: its #EXTINF entries grouped by group-title, films (URLs with /movie/) and
     * series (URLs with /series/) apart from live channels. One download holds every section.
     */
    public static void loadM3u(Context context, String name, String url, Listener listener) {
        Context app = context.getApplicationContext();
        run(listener, () -> {
            String text = get(url);
            // The text must begin with #EXTM3U exactly; it is not trimmed, so leading whitespace
            // fails this check.
            if (!text.startsWith("#EXTM3U")) {
                throw new IOException("Not an M3U playlist");
            }
            // Hidden lists are read once per load; entries are checked against the playlist name
            // plus the group title, e.g. playlist Home and group News give HomeNews.
            BlockedCategoryStore store = new BlockedCategoryStore(app);
            Vector<String> liveBlocked = store.getBlocked("catptable");
            Vector<String> vodBlocked = store.getBlocked("movieptable");
            Vector<String> seriesBlocked = store.getBlocked("seriesptable");
            // LinkedHashMap keeps the groups in the order in which their first entry appears in
            // the file.
            Map<String, ChannelCategory2> live = new LinkedHashMap<>();
            Map<String, ChannelCategory2> vod = new LinkedHashMap<>();
            Map<String, ChannelCategory2> series = new LinkedHashMap<>();
            Vector<Channel> entries = new Vector<>();
            // entry is the #EXTINF header still waiting for its URL line, and group is that
            // header's group-title.
            Channel entry = null;
            String group = "";
            // Both LF and CRLF line endings are split, and each line is trimmed before it is
            // matched.
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF")) {
                    // Example: #EXTINF:-1 tvg-logo="a.png" group-title="News, UK",BBC One. The
                    // comma inside quotes is skipped, so the title is BBC One, the logo a.png and
                    // the group News, UK.
                    int comma = attributesEnd(line);
                    entry = new Channel();
                    entry.name = line.substring(comma + 1).trim();
                    // The group is reset for each header, so an entry without group-title lands in
                    // a category whose name is the empty string.
                    group = "";
                    // Only the text before the title comma is scanned, so key="value" text inside
                    // a title is never read as an attribute.
                    Matcher attribute = ATTRIBUTE.matcher(line.substring(0, comma));
                    while (attribute.find()) {
                        if (attribute.group(1).equals("tvg-logo")) {
                            entry.logo = attribute.group(2);
                        } else if (attribute.group(1).equals("group-title")) {
                            group = attribute.group(2);
                        }
                    }
                } else if (entry != null && !line.isEmpty() && !line.startsWith("#")) {
                    entry.url = line;
                    // A URL containing /movie/ counts as a film even when it also contains
                    // /series/.
                    boolean isVod = line.contains("/movie/");
                    boolean isSeries = line.contains("/series/");
                    Vector<String> blocked = isVod ? vodBlocked : isSeries ? seriesBlocked : liveBlocked;
                    // Hidden entries are left out of both their category and the name map.
                    if (!blocked.contains(name + group)) {
                        Map<String, ChannelCategory2> section = isVod ? vod : isSeries ? series : live;
                        ChannelCategory2 category = section.get(group);
                        if (category == null) {
                            category = new ChannelCategory2();
                            category.name = group;
                            section.put(group, category);
                        }
                        category.channels.add(entry);
                        entries.add(entry);
                    }
                    // Cleared so that a second URL line after the same header is not taken as
                    // another entry.
                    entry = null;
                }
            }
            return () -> {
                // The series players build an episode's URL from the server and the credentials
                // that the playlist's URL carries.
                Uri playlist = Uri.parse(url);
                String username = playlist.getQueryParameter("username");
                String password = playlist.getQueryParameter("password");
                // A username or password missing from the query becomes an empty string.
                setPlaylist(app, name, url, username == null ? "" : username, password == null ? "" : password);
                AppConstants.serverUrl = playlist.getScheme() + "://" + playlist.getEncodedAuthority();
                AppConstants.serverTimeZone = "UTC";
                ChannelRepository.categories.addAll(live.values());
                ChannelRepository.m3uVodCategories.addAll(vod.values());
                ChannelRepository.m3uSeriesCategories.addAll(series.values());
                // channelMap is keyed by title, so when two entries share a title the later one
                // wins.
                for (Channel channel : entries) {
                    Channel.channelMap.put(channel.name, channel);
                }
            };
        });
    }

    /** The player API's address for the account. */
    private static String api(String serverUrl, String username, String password) {
        // The credentials pass through HttpHelper.encode before they go into the query; each
        // section call appends &action=... to this base.
        return serverUrl + AppConstants.apiPath + "?username=" + HttpHelper.encode(username) + "&password=" + HttpHelper.encode(password);
    }

    /**
     * Does the blocking work and returns the main-thread fill; anything it throws is reported by
     * run as a failure.
     */
    private interface Fetch {
        Runnable fetch() throws Exception;
    }

    /** Fetches on a worker thread; the fill it returns runs on the main thread, then the listener. */
    private static void run(Listener listener, Fetch fetch) {
        // A new thread is started for each load; when two loads run at once, the fill that is
        // posted last decides what the repository holds.
        new Thread(() -> {
            try {
                Runnable fill = fetch.fetch();
                // The fill and onLoaded run in one posted task, so a listener always sees the
                // repository already filled.
                MAIN.post(() -> {
                    fill.run();
                    listener.onLoaded();
                });
            } catch (Exception e) {
                // An exception without a message is reported as the string "null".
                MAIN.post(() -> listener.onFailed(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /** A new playlist: its AppConstants, the parent password, and an empty repository. */
    private static void setPlaylist(Context context, String name, String url, String username, String password) {
        // serverUrl is the given URL here; loadM3u replaces it afterwards with scheme and
        // authority.
        AppConstants.playlistName = name;
        AppConstants.serverUrl = url;
        AppConstants.username = username;
        AppConstants.password = password;
        // Favourite and history keys are namespaced by URL plus section, e.g. url|live|, so
        // different playlists keep separate entries.
        AppConstants.channelPrefix = url + "|live|";
        AppConstants.keyPrefix = url + "|vod|";
        // The parent password is read again on each playlist switch, so a changed password takes
        // effect.
        AppConstants.loadParentalPin(context);
        // Every section of both playlist kinds and every lookup map is emptied, so no item from
        // the previous playlist stays behind.
        ChannelRepository.liveCategories.clear();
        ChannelRepository.allChannels.clear();
        ChannelRepository.vodCategories.clear();
        ChannelRepository.allMovies.clear();
        ChannelRepository.seriesCategories.clear();
        ChannelRepository.allSeries.clear();
        ChannelRepository.categories.clear();
        ChannelRepository.m3uVodCategories.clear();
        ChannelRepository.m3uSeriesCategories.clear();
        ChannelItem.byName.clear();
        VodItem.byStreamId.clear();
        SeriesItem.byId.clear();
        Channel.channelMap.clear();
    }

    /** Reads one section's categories and items; the fill replaces that section in the repository. */
    private static Runnable fetchSection(Context context, String section, String api, String playlist) throws Exception {
        // Each section takes two requests, categories and then items; if either fails, the load
        // fails.
        JSONArray categories = new JSONArray(get(api + "&action=get_" + section + "_categories"));
        JSONArray items = new JSONArray(get(api + "&action="
                + (section.equals(LIVE) ? "get_live_streams" : section.equals(VOD) ? "get_vod_streams" : "get_series")));
        Vector<String> blocked = new BlockedCategoryStore(context).getBlocked(BlockedCategoryStore.tableOf(section));
        // Keyed by category_id in server order; a repeated id keeps its first position but holds
        // the later object.
        Map<String, JSONObject> shown = new LinkedHashMap<>();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            // Hidden categories are matched by playlist name plus category name, the same scheme
            // loadM3u uses with group titles.
            if (!blocked.contains(playlist + category.optString("category_name"))) {
                shown.put(category.optString("category_id"), category);
            }
        }
        if (section.equals(LIVE)) {
            Map<String, ChannelCategory> live = new LinkedHashMap<>();
            for (Map.Entry<String, JSONObject> category : shown.entrySet()) {
                ChannelCategory c = new ChannelCategory();
                c.id = category.getKey();
                c.name = category.getValue().optString("category_name");
                live.put(c.id, c);
            }
            Vector<ChannelItem> all = new Vector<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                // Items whose category_id matches no shown category, because it is hidden, unknown
                // or absent, are skipped.
                ChannelCategory c = live.get(o.optString("category_id"));
                if (c != null) {
                    ChannelItem item = new ChannelItem();
                    item.streamId = o.optString("stream_id");
                    item.name = o.optString("name");
                    item.number = o.optString("num");
                    item.logoUrl = o.optString("stream_icon");
                    c.channels.add(item);
                    all.add(item);
                }
            }
            // The fill clears and replaces only the live lists and byName, so the other sections
            // survive a loadSection call.
            return () -> {
                ChannelRepository.liveCategories.clear();
                ChannelRepository.liveCategories.addAll(live.values());
                ChannelRepository.allChannels.clear();
                ChannelRepository.allChannels.addAll(all);
                ChannelItem.byName.clear();
                for (ChannelItem item : all) {
                    // Keyed by name, so when channels share a name only the last one stays in the
                    // map.
                    ChannelItem.byName.put(item.name, item);
                }
            };
        } else if (section.equals(VOD)) {
            Map<String, VodCategory> vod = new LinkedHashMap<>();
            for (Map.Entry<String, JSONObject> category : shown.entrySet()) {
                VodCategory c = new VodCategory();
                c.name = category.getValue().optString("category_name");
                vod.put(category.getKey(), c);
            }
            Vector<VodItem> all = new Vector<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                VodCategory c = vod.get(o.optString("category_id"));
                if (c != null) {
                    VodItem item = new VodItem();
                    item.streamId = o.optString("stream_id");
                    item.name = o.optString("name");
                    item.streamIcon = o.optString("stream_icon");
                    item.rating = o.optString("rating");
                    // added is in Unix seconds; a missing or zero value gives a null date.
                    item.added = date(o.optLong("added"));
                    c.movies.add(item);
                    all.add(item);
                }
            }
            return () -> {
                ChannelRepository.vodCategories.clear();
                ChannelRepository.vodCategories.addAll(vod.values());
                ChannelRepository.allMovies.clear();
                ChannelRepository.allMovies.addAll(all);
                VodItem.byStreamId.clear();
                for (VodItem item : all) {
                    // Keyed by stream_id; when an id repeats, the map keeps the last item.
                    VodItem.byStreamId.put(item.streamId, item);
                }
            };
        } else {
            Map<String, SeriesCategory> series = new LinkedHashMap<>();
            for (Map.Entry<String, JSONObject> category : shown.entrySet()) {
                SeriesCategory c = new SeriesCategory();
                c.name = category.getValue().optString("category_name");
                series.put(category.getKey(), c);
            }
            Vector<SeriesItem> all = new Vector<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                SeriesCategory c = series.get(o.optString("category_id"));
                if (c != null) {
                    SeriesItem item = new SeriesItem();
                    // A series keeps its series_id in streamId, which is also its key in
                    // SeriesItem.byId.
                    item.streamId = o.optString("series_id");
                    item.name = o.optString("name");
                    item.cover = o.optString("cover");
                    item.releaseDate = o.optString("releaseDate");
                    item.rating = o.optString("rating");
                    item.youtube = o.optString("youtube_trailer");
                    // For series the date comes from last_modified, since there is no added field.
                    item.addedDate = date(o.optLong("last_modified"));
                    c.series.add(item);
                    all.add(item);
                }
            }
            return () -> {
                ChannelRepository.seriesCategories.clear();
                ChannelRepository.seriesCategories.addAll(series.values());
                ChannelRepository.allSeries.clear();
                ChannelRepository.allSeries.addAll(all);
                SeriesItem.byId.clear();
                for (SeriesItem item : all) {
                    SeriesItem.byId.put(item.streamId, item);
                }
            };
        }
    }

    /** The first comma outside quotes: the attributes end there and the title begins. */
    private static int attributesEnd(String extinf) {
        // The flag toggles at every double quote, so the first comma seen after an even number of
        // quotes ends the attributes.
        boolean quoted = false;
        for (int i = 0; i < extinf.length(); i++) {
            char c = extinf.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                return i;
            }
        }
        // With no comma outside quotes, the last index is returned: the title becomes empty and
        // the attribute text loses its final character.
        return extinf.length() - 1;
    }

    /** A Unix time as the screens sort it; null when there is none. */
    private static String date(long seconds) {
        // Seconds are turned into milliseconds for Date and formatted in the device's default time
        // zone; zero or negative gives null.
        return seconds <= 0 ? null : new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US).format(new Date(seconds * 1000));
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 s and reading up to 30 s; a timeout throws and fails the
        // load.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            // Any status other than 200, other 2xx codes included, fails with the code and the
            // host.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL().getHost());
            }
            return HttpHelper.read(connection);
        } finally {
            // The connection is disconnected on success and on failure alike.
            connection.disconnect();
        }
    }
}
