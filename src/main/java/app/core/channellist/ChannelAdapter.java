package app.core.channellist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.Channel;

/**
 * The channel rows of the M3U live screens: channel_row_name shows the channel's place in the list
 * and its name ("1. News One"), as the screens number the playing channel.
 */
public class ChannelAdapter extends ArrayAdapter<Channel> {
    private final int resource;

    public ChannelAdapter(Context context, int resource, Vector<Channel> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.channel_row_name)).setText((position + 1) + ". " + getItem(position).name);
        return row;
    }
}
