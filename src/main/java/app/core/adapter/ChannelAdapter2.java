package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.ChannelItem;

/**
 * The channel list of the account live screens: per row "number. name" (chan_name) and
 * the programme on now, which the screens write into ChannelItem.currentProgram
 * (channel_row_program).
 */
public class ChannelAdapter2 extends ArrayAdapter<ChannelItem> {
    private final int resource;

    public ChannelAdapter2(Context context, int resource, Vector<ChannelItem> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ChannelItem channel = getItem(position);
        ((TextView) row.findViewById(R.id.chan_name)).setText(channel.number + ". " + channel.name);
        ((TextView) row.findViewById(R.id.channel_row_program)).setText(channel.currentProgram);
        return row;
    }
}
