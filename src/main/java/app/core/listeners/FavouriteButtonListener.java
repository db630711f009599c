package app.core.listeners;

import android.view.View;
import android.widget.Button;

import com.zara.play1.R;

import app.core.AppConstants;
import app.core.model.Channel;
import app.core.storage.FavouritesStore;

/**
 * The favourite button of an M3U live TV screen: adds the playing channel to the favourites
 * (AppConstants.channelPrefix + name), or removes it when it is there, relabels the button and
 * has the screen rebuild its favourite names.
 */
public class FavouriteButtonListener implements View.OnClickListener {
    private final M3uLiveTvScreen screen;

    public FavouriteButtonListener(M3uLiveTvScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        Channel channel = screen.playingChannel();
        if (channel == null) {
            return;
        }
        FavouritesStore favourites = new FavouritesStore(view.getContext());
        String key = AppConstants.channelPrefix + channel.name;
        boolean remove = favourites.getAll().contains(key);
        if (remove) {
            favourites.remove(key);
        } else {
            favourites.add(key);
        }
        ((Button) view).setText(remove ? R.string.add_to_favourite : R.string.remove_from_favourites);
        screen.refreshFavourites("yes");
    }
}
