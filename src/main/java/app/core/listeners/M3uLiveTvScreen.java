package app.core.listeners;

import app.core.model.Channel;

/** An M3U live TV screen as the shared favourite and player listeners reach it. */
public interface M3uLiveTvScreen extends LiveTvScreen {

    /** The channel playing (or last asked for), null before the first. */
    Channel playingChannel();

    void playChannel(Channel channel);

    /** Rebuilds ChannelRepository.favouriteNames from the favourites; "yes" redraws the channels. */
    void refreshFavourites(String redraw);
}
