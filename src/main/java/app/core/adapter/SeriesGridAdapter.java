package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Vector;

import app.core.ChannelRepository;
import app.core.model.SeriesItem;

/**
 * The account series grids: each series' cover and name in the row layout the screen gives (the
 * ids of VodItemAdapter's rows); the favourite mark shows for the series in
 * ChannelRepository.favouriteIds.
 */
public class SeriesGridAdapter extends ArrayAdapter<SeriesItem> {
    private final int layout;

    public SeriesGridAdapter(Context context, int layout, Vector<SeriesItem> series) {
        super(context, layout, series);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        SeriesItem series = getItem(position);
        VodItemAdapter.showCell(row, series.name, series.cover, ChannelRepository.favouriteIds.contains(series.streamId));
        return row;
    }
}
