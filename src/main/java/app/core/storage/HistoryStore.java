package app.core.storage;

import android.content.Context;

/**
 * What was watched in every section, one row per key (the section's prefix followed by a name or
 * an id), kept in the order they were added; screens walk it from the end, latest first.
 */
public class HistoryStore extends FavouritesStore {

    public HistoryStore(Context context) {
        super(context, "history");
    }
}
