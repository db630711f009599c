package app.core.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The live screens' last watched channel: table recentChannel, one row (pk_id 1) with the
 * category id and name and the channel name.
 */
public class RecentChannelDb extends SQLiteOpenHelper {
    public SQLiteDatabase database;
    private final Context context;

    public RecentChannelDb(Context context) {
        super(context, "recentchannel.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE recentChannel (pk_id INTEGER PRIMARY KEY, category_id TEXT, category_name TEXT, channel_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Whether the database file exists, that is whether a live screen has saved a channel yet. */
    public boolean checkDatabase() {
        return context.getDatabasePath(getDatabaseName()).exists();
    }

    public SQLiteDatabase openDatabase() {
        database = getWritableDatabase();
        return database;
    }

    public String getCategoryId() {
        return read("category_id");
    }

    public String getCategoryName() {
        return read("category_name");
    }

    public String getChannelName() {
        return read("channel_name");
    }

    /** Keeps the channel as the one to reopen on (the single row pk_id 1). */
    public void save(String categoryId, String categoryName, String channelName) {
        ContentValues values = new ContentValues();
        values.put("pk_id", 1);
        values.put("category_id", categoryId);
        values.put("category_name", categoryName);
        values.put("channel_name", channelName);
        openDatabase().insertWithOnConflict("recentChannel", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The column of the saved row, or null when none is saved. */
    private String read(String column) {
        try (Cursor cursor = openDatabase().query("recentChannel", new String[]{column}, "pk_id = 1", null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
