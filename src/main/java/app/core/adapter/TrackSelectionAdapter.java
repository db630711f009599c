/*
 * ArrayAdapter over TrackInfo: the base class inflates track_list_item, then each row's text is
 * replaced with the track's label and its activated state is set.
 */
package app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.ArrayList;

import app.core.TrackInfo;
import b.d.a.a.g1.d_2;

/** The rows of the ExoPlayer audio and subtitle dialogs: each track's label, the chosen one marked. */
public class TrackSelectionAdapter extends ArrayAdapter<TrackInfo> {

    public TrackSelectionAdapter(Context context, d_2 trackSelector, ArrayList<TrackInfo> tracks) {
        super(context, R.layout.track_list_item, tracks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).label);
        // A row is activated when its selectedPosition equals its own index: a track holding 2
        // marks the third row.
        row.setActivated(getItem(position).selectedPosition == position);
        return row;
    }
}
