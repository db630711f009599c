package app.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Vector;

import app.core.ChannelRepository;
import app.core.adapter.VodItemAdapter;
import app.core.model.Channel;

/**
 * The M3U film grids: each entry's logo and name in the row layout the screen gives (the ids of
 * VodItemAdapter's rows); the favourite mark shows for the names in
 * ChannelRepository.favouriteNames.
 */
public class MovieAdapter extends ArrayAdapter<Channel> {
    private final int layout;

    public MovieAdapter(Context context, int layout, Vector<Channel> films) {
        super(context, layout, films);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Channel film = getItem(position);
        VodItemAdapter.showCell(row, film.name, film.logo, ChannelRepository.favouriteNames.contains(film.name));
        return row;
    }
}
