package app.core.listeners;

import android.app.Activity;

import com.zara.play1.R;

import app.core.PlayerEventsListener;

/** The ExoPlayer video size of a live TV screen, shown in its channel_resolution. */
public class PlayerRenderListener extends PlayerEventsListener {

    public PlayerRenderListener(Activity screen) {
        super(screen.findViewById(R.id.channel_resolution));
    }
}
