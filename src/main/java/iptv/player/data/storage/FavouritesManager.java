/*
 * Keeps favourite portal films in SQLite, one row per portal and film id, with the film stored as
 * MediaItem JSON. add skips a film already saved, so a repeat neither moves nor changes its row.
 * getItems reads a portal's rows by rowid and rebuilds each MediaItem, so films come back in the
 * order they were added. Each call opens the database and closes it when it is done.
 */
package iptv.player.data.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.Vector;

import app.core.MediaItem;

/** The portal films marked as favourites, per portal (AppConstants.portalId), in the order added. */
public class FavouritesManager extends SQLiteOpenHelper {

    public FavouritesManager(Context context) {
        this(context, "portal_favourites.db");
    }

    /**
     * Lets a subclass keep the same table in another database file.
     */
    protected FavouritesManager(Context context, String file) {
        super(context, file, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE items (portal TEXT, id TEXT, item TEXT, PRIMARY KEY (portal, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the film at the end; one already there keeps its place. */
    public void add(MediaItem item, String portalId) {
        ContentValues values = new ContentValues();
        values.put("portal", portalId);
        values.put("id", item.id);
        try (SQLiteDatabase db = getWritableDatabase()) {
            values.put("item", item.toJson().toString());
            // CONFLICT_IGNORE leaves an existing (portal, id) row and its rowid untouched, so the
            // film keeps its place; any failure, such as in toJson, is printed and nothing is
            // saved.
            db.insertWithOnConflict("items", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(MediaItem item, String portalId) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete("items", "portal = ? AND id = ?", new String[]{portalId, item.id});
        }
    }

    public boolean contains(String id, String portalId) {
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("items", new String[]{"id"}, "portal = ? AND id = ?", new String[]{portalId, id}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** The portal's films, the first added first. */
    public Vector<MediaItem> getItems(String portalId) {
        Vector<MediaItem> items = new Vector<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("items", new String[]{"item"}, "portal = ?", new String[]{portalId}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                items.add(MediaItem.fromJson(new JSONObject(cursor.getString(0))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
