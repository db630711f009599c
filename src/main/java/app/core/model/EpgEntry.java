package app.core.model;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

/** A programme of a channel's short EPG: one element of the player API's epg_listings. */
public class EpgEntry {

    public String title;
    public String description;
    /** Start and end on the device's clock, in the caller's time format ("HH:mm"). */
    public String start;
    public String end;

    /**
     * Reads "start" and "end" ("yyyy-MM-dd HH:mm:ss" on the server's clock, serverZone) and gives
     * them on localZone with timeFormat; title and description are base64. Returns null when the
     * listing cannot be read. The listing carries its own date, so now, today and dateFormat,
     * which the callers also pass, are not needed.
     */
    public static EpgEntry fromJson(JSONObject listing, ZoneId serverZone, ZoneId localZone, Calendar now,
                                    DateTimeFormatter timeFormat, String today, DateTimeFormatter dateFormat) {
        try {
            DateTimeFormatter serverTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            EpgEntry entry = texts(listing);
            entry.start = LocalDateTime.parse(listing.getString("start"), serverTime).atZone(serverZone)
                    .withZoneSameInstant(localZone).format(timeFormat);
            entry.end = LocalDateTime.parse(listing.getString("end"), serverTime).atZone(serverZone)
                    .withZoneSameInstant(localZone).format(timeFormat);
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For devices without java.time: reads "start_timestamp" and "stop_timestamp" (seconds since
     * 1970) and formats them with timeFormat, on its time zone. Returns null when the listing cannot
     * be read.
     */
    public static EpgEntry fromJsonLegacy(JSONObject listing, SimpleDateFormat timeFormat) {
        try {
            EpgEntry entry = texts(listing);
            entry.start = timeFormat.format(new Date(Long.parseLong(listing.getString("start_timestamp")) * 1000L));
            entry.end = timeFormat.format(new Date(Long.parseLong(listing.getString("stop_timestamp")) * 1000L));
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    /** How the EPG lists show the programme: "start - end  title". */
    @Override
    public String toString() {
        return start + " - " + end + "  " + title;
    }

    private static EpgEntry texts(JSONObject listing) throws JSONException {
        EpgEntry entry = new EpgEntry();
        entry.title = new String(Base64.decode(listing.getString("title"), Base64.DEFAULT), StandardCharsets.UTF_8);
        entry.description = new String(Base64.decode(listing.optString("description"), Base64.DEFAULT),
                StandardCharsets.UTF_8);
        return entry;
    }
}
