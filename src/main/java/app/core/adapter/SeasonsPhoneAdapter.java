/*
 * ArrayAdapter for season rows that inflates the given layout and formats each label from the
 * season_row string resource, with the season id and the episode count as its two arguments. The
 * package-private constructor takes the layout so SeasonsTvAdapter can share getView.
 */
package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.ChannelItem2;

/** The season list of the series detail screens: "Season n (k episodes)" per row. */
public class SeasonsPhoneAdapter extends ArrayAdapter<ChannelItem2> {
    private final int layout;

    public SeasonsPhoneAdapter(Vector<ChannelItem2> seasons, Context context) {
        this(seasons, context, R.layout.series_season_item);
    }

    SeasonsPhoneAdapter(Vector<ChannelItem2> seasons, Context context, int layout) {
        super(context, layout, seasons);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // The argument order, seasonId then episodeCount, must match the placeholders in
        // season_row.
        ChannelItem2 season = getItem(position);
        ((TextView) row.findViewById(R.id.label)).setText(
                getContext().getString(R.string.season_row, season.seasonId, season.episodeCount));
        return row;
    }
}
