/*
 * Stores each playlist's live category names in one SQLite table, with each name's list position
 * kept as sortorder. saveLiveCategories replaces all of a playlist's rows at once.
 * getLiveCategories reads them back sorted by that position. clearAll empties the table for every
 * playlist.
 */
package app.core.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Vector;

import app.core.main.model.CategoryItem;

/**
 * The live categories saved per playlist, in their order; cleared from the settings.
 */
public class CategoryDb extends SQLiteOpenHelper {

    public CategoryDb(Context context) {
        super(context, "categories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE livecategories (playlist TEXT, name TEXT, sortorder INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the playlist's saved live categories with these names, in this order. */
    public void saveLiveCategories(String playlist, List<String> names) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first keeps rows from an earlier save from mixing with the new list; an empty
        // list leaves the playlist with no rows.
        db.delete("livecategories", "playlist = ?", new String[]{playlist});
        for (int i = 0; i < names.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("playlist", playlist);
            values.put("name", names.get(i));
            // The list index becomes the position, so names ["News", "Sport"] are stored with
            // sortorder 0 and 1.
            values.put("sortorder", i);
            db.insert("livecategories", null, values);
        }
    }

    public Vector<CategoryItem> getLiveCategories(String playlist) {
        Vector<CategoryItem> items = new Vector<>();
        try (Cursor cursor = getReadableDatabase().query("livecategories", new String[]{"name", "sortorder"},
                "playlist = ?", new String[]{playlist}, null, null, "sortorder")) {
            while (cursor.moveToNext()) {
                items.add(new CategoryItem(cursor.getString(0), cursor.getInt(1)));
            }
        }
        return items;
    }

    public void clearAll() {
        // Removes the categories of every playlist, not just the current one.
        getWritableDatabase().delete("livecategories", null, null);
    }
}
