package app.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * Where each film or episode was left, to resume it: one row per name (the player's key for the
 * title) with the position and the duration in ms, as text.
 */
public class PlaybackStore extends SQLiteOpenHelper {

    public PlaybackStore(Context context) {
        super(context, "playback.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playback (name TEXT PRIMARY KEY, position TEXT, duration TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Vector<String> getNames() {
        Vector<String> names = new Vector<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("playback", new String[]{"name"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** The saved position, or null for a name not saved. */
    public String getPosition(String name) {
        return read(name, "position");
    }

    /** The saved duration, or null for a name not saved or saved without one. */
    public String getDuration(String name) {
        return read(name, "duration");
    }

    /** Saves the name's position and duration, replacing what was saved for it. */
    public void addTime(String name, String position, String duration) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("position", position);
        values.put("duration", duration);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insertWithOnConflict("playback", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** As above, for a player that does not save the duration. */
    public void addTime(String name, String position) {
        addTime(name, position, null);
    }

    /** Changes the position of a saved name; its duration stays. */
    public void updatePosition(String name, String position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update("playback", values, "name = ?", new String[]{name});
        }
    }

    public void remove(String name) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete("playback", "name = ?", new String[]{name});
        }
    }

    private String read(String name, String column) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("playback", new String[]{column}, "name = ?", new String[]{name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
