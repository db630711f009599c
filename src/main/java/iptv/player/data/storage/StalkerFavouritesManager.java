package iptv.player.data.storage;

import android.content.Context;

/** The portal films played recently, per portal, the oldest first: kept like the favourites. */
public class StalkerFavouritesManager extends FavouritesManager {

    public StalkerFavouritesManager(Context context) {
        super(context, "portal_recent.db");
    }
}
