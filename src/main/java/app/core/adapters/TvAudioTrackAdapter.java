package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.AudioTrackItem;

/** The rows of a libVLC player's audio track dialog on a TV. */
public class TvAudioTrackAdapter extends ArrayAdapter<AudioTrackItem> {

    public TvAudioTrackAdapter(Vector<AudioTrackItem> tracks, Context context) {
        super(context, R.layout.track_list_item_tv, tracks);
    }
}
