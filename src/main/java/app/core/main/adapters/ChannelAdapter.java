package app.core.main.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.ChannelRepository;
import app.core.model.ChannelItem;

/**
 * The channel rows of the account live TV screens (row layout text_item_androidtv, text_item7):
 * chan_name shows the name, and chan_fav the star of a channel in ChannelRepository.favouriteNames.
 * It shows the screen's own vector, so the screen's changes show after notifyDataSetChanged.
 */
public class ChannelAdapter extends ArrayAdapter<ChannelItem> {

    public ChannelAdapter(Context context, int resource, Vector<ChannelItem> channels) {
        super(context, resource, R.id.chan_name, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        String name = getItem(position).name;
        ((TextView) row.findViewById(R.id.chan_name)).setText(name);
        row.findViewById(R.id.chan_fav).setVisibility(ChannelRepository.favouriteNames.contains(name) ? View.VISIBLE : View.GONE);
        return row;
    }
}
