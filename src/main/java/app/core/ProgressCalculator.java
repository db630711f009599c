package app.core;

import java.util.Locale;

/**
 * The arithmetic of the players' seek bars and the EPG progress bars: a position as a percentage
 * of a length, a percentage back to a position, and a length as text. Times are in ms.
 */
public class ProgressCalculator {

    /** The position as a whole percentage of total; 0 when total is not positive. */
    public int calculate(long position, long total) {
        return total > 0 ? (int) (position * 100 / total) : 0;
    }

    /** The position at progress percent of total. */
    public int progressToTimer(int progress, long total) {
        return (int) (total * progress / 100);
    }

    /** "h:mm:ss", or "m:ss" under an hour; a negative time shows as "0:00". */
    public String formatTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
