package app.core.main.db;

import android.content.Context;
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
}
