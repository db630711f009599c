package app.core;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The portal category open in the film list and its player: the category, its films as far as
 * they are loaded, the film playing, and the lock marks of the names listed.
 */
public class LockedCategories {

    public static CategoryItem currentSeries;
    public static List<MediaItem> items = new Vector<>();
    public static MediaItem current;
    /** By film name: the portal's censored mark (0 none). */
    public static Map<String, Integer> locks = new ConcurrentHashMap<>();

    public static void appendItems(List<MediaItem> more) {
        items.addAll(more);
    }
}
