/*
 * Keeps the hidden categories in one SQLite file, with one table for each section: live, film and
 * series. Each row's key is the playlist name plus the category name, so the same category can be
 * hidden in one playlist and still shown in another. Callers turn a section into its table with
 * tableOf and pass that table to every read and write. Each method opens the database and closes
 * it again before returning.
 */
package app.core.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The hidden categories: one table per section (catptable live, movieptable films, seriesptable
 * series), each row a key of playlist name + category name.
 */
public class BlockedCategoryStore extends SQLiteOpenHelper {

    public BlockedCategoryStore(Context context) {
        super(context, "blockedcategories.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{"catptable", "movieptable", "seriesptable"}) {
            // The primary key lets each key appear at most once in a table.
            db.execSQL("CREATE TABLE " + table + " (name TEXT PRIMARY KEY)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The table of a section: "live", "vod" or "series". */
    public static String tableOf(String section) {
        // Any string other than "live" or "vod" maps to seriesptable, not only "series".
        return section.equals("live") ? "catptable" : section.equals("vod") ? "movieptable" : "seriesptable";
    }

    public Vector<String> getBlocked(String table) {
        Vector<String> keys = new Vector<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(table, new String[]{"name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    /** Whether the key (playlist name + category name) is hidden in the table. */
    public boolean isBlocked(String key, String table) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(table, new String[]{"name"}, "name = ?", new String[]{key}, null, null, null)) {
            // True when a row matched; the primary key allows at most one.
            return cursor.moveToFirst();
        }
    }

    public void addBlocked(String key, String table) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        try (SQLiteDatabase db = getWritableDatabase()) {
            // Hiding a key that is already hidden leaves its row as it is, because the conflict is
            // ignored.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void removeBlocked(String key, String table) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(table, "name = ?", new String[]{key});
        }
    }

    public void clearBlocked(String table) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(table, null, null);
        }
    }
}
