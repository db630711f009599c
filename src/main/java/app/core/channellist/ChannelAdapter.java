package app.core.channellist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.ChannelRepository;
import app.core.model.Channel;

/**
 * The channel rows of the M3U live screens: chan_name shows the channel's place in the list and
 * its name ("1. News One"), as the screens number the playing channel; the TV rows' chan_fav
 * shows the star of a channel in ChannelRepository.favouriteNames. It shows the screen's own
 * vector, so the screen's changes show after notifyDataSetChanged.
 */
public class ChannelAdapter extends ArrayAdapter<Channel> {

    public ChannelAdapter(Context context, int resource, Vector<Channel> channels) {
        super(context, resource, R.id.chan_name, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        String name = getItem(position).name;
        ((TextView) row.findViewById(R.id.chan_name)).setText((position + 1) + ". " + name);
        View star = row.findViewById(R.id.chan_fav);
        if (star != null) {
            star.setVisibility(ChannelRepository.favouriteNames.contains(name) ? View.VISIBLE : View.GONE);
        }
        return row;
    }
}
