package app.util;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Small text, log and time helpers shared by the screens (b.b.a.a.a in the shortened code).
 */
public class StringHelper {

    /** Fills metrics from the display and returns a StringBuilder holding prefix. */
    public static StringBuilder displayMetricsBuilder(Display display, DisplayMetrics metrics, String prefix) {
        display.getMetrics(metrics);
        return new StringBuilder(prefix);
    }

    /** A StringBuilder holding text. */
    public static StringBuilder messageBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Logs the builder's text followed by the error's message, as an error under tag. */
    public static void logError(VolleyError error, StringBuilder builder, String tag) {
        Log.e(tag, builder.append(error.getMessage()).toString());
    }

    /** A HashMap holding the one entry key=value. */
    public static Map<String, String> singletonMap(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Whether the field's text equals text exactly (also the PIN check). */
    public static boolean textEquals(EditText field, String text) {
        return field.getText().toString().equals(text);
    }

    /** Whether the field's text is empty once trimmed. */
    public static boolean isBlank(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }

    /** Logs first + a + second + b under tag. */
    public static void logIntPair(String first, int a, String second, int b, String tag) {
        Log.d(tag, first + a + second + b);
    }

    /** Logs the builder's text followed by value under tag. */
    public static void logWithValue(StringBuilder builder, int value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    /** Appends name to the builder and shows the result in view. */
    public static void appendAndSetText(StringBuilder builder, String name, TextView view) {
        view.setText(builder.append(name).toString());
    }

    /** Whether items holds prefix + id. */
    public static boolean containsAppended(StringBuilder prefix, String id, Collection<String> items) {
        return items.contains(prefix.append(id).toString());
    }

    /**
     * day - (hours + minutes + seconds), all in seconds: the time since a start before midnight,
     * when the parts come from start - now.
     */
    public static long secondsWithinDay(long hours, long minutes, long seconds, long day) {
        return day - (hours + minutes + seconds);
    }

    /** (hours + minutes + seconds + day) * scale, the parts and day in seconds. */
    public static long secondsWithinDayScaled(long hours, long minutes, long seconds, long day, long scale) {
        return (hours + minutes + seconds + day) * scale;
    }

    /** (hours + minutes + seconds) * scale, the parts in seconds. */
    public static long totalMillis(long hours, long minutes, long seconds, long scale) {
        return (hours + minutes + seconds) * scale;
    }

    /** An "added" date ("MM-dd-yyyy hh:mm:ss") in ms; a missing or unreadable one sorts last. */
    public static long addedTime(String added) {
        try {
            return new SimpleDateFormat("MM-dd-yyyy hh:mm:ss").parse(added).getTime();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /** A rating as a number; a missing or non-numeric one sorts last. */
    public static float ratingValue(String rating) {
        try {
            return Float.parseFloat(rating.trim());
        } catch (Exception e) {
            return Float.NEGATIVE_INFINITY;
        }
    }
}
