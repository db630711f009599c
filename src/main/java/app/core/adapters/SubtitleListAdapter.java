package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.SubtitleTrackItem;

/** The rows of a libVLC player's subtitle dialog on a phone or tablet. */
public class SubtitleListAdapter extends ArrayAdapter<SubtitleTrackItem> {

    public SubtitleListAdapter(Vector<SubtitleTrackItem> tracks, Context context) {
        super(context, R.layout.track_list_item, tracks);
    }
}
