package app.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The series history: for each series (by the name the caller keys it with), the season and the
 * episode last reached, as text.
 */
public class TimingStore extends SQLiteOpenHelper {

    public TimingStore(Context context) {
        super(context, "timing.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE timing (name TEXT PRIMARY KEY, season TEXT, episode TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean hasSeries(String name) {
        return read(name, "name") != null;
    }

    /** Saves the series' season and episode, replacing what was saved for it. */
    public void addSeries(String name, String season, String episode) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("season", season);
        values.put("episode", episode);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insertWithOnConflict("timing", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Changes the season and episode of a series already saved. */
    public void updateSeries(String name, String season, String episode) {
        ContentValues values = new ContentValues();
        values.put("season", season);
        values.put("episode", episode);
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.update("timing", values, "name = ?", new String[]{name});
        }
    }

    /** The season reached, or null for a series not saved. */
    public String getSeason(String name) {
        return read(name, "season");
    }

    /** The episode reached, or null for a series not saved. */
    public String getEpisode(String name) {
        return read(name, "episode");
    }

    private String read(String name, String column) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("timing", new String[]{column}, "name = ?", new String[]{name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
