package app.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The favourites of every section, one row per key (the section's prefix followed by a name or
 * an id), kept in the order they were added.
 */
public class FavouritesStore extends SQLiteOpenHelper {
    private final String table;

    public FavouritesStore(Context context) {
        this(context, "favourites");
    }

    /** A store of the same kind in its own table and file. */
    protected FavouritesStore(Context context, String table) {
        super(context, table + ".db", null, 1);
        this.table = table;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + table + " (name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The keys, the first added first. */
    public Vector<String> getAll() {
        Vector<String> keys = new Vector<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(table, new String[]{"name"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    /** Adds the key at the end; a key already there keeps its place. */
    public void add(String key) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    public void remove(String key) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(table, "name = ?", new String[]{key});
        }
    }
}
