package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zara.play1.R;

import java.util.Vector;

import app.core.ChannelRepository;
import app.core.model.VodItem;

/**
 * The account film grids: each film's poster (stream icon) and name in the row layout the screen
 * gives (ids vod_poster, vod_name, vod_favourite); the favourite mark shows for the films in
 * ChannelRepository.favouriteIds.
 */
public class VodItemAdapter extends ArrayAdapter<VodItem> {
    private final int layout;

    public VodItemAdapter(Context context, int layout, Vector<VodItem> films) {
        super(context, layout, films);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        VodItem film = getItem(position);
        showCell(row, film.name, film.streamIcon, ChannelRepository.favouriteIds.contains(film.streamId));
        return row;
    }

    /** A grid cell: the name, the poster and the favourite mark. */
    public static void showCell(View row, String name, String url, boolean favourite) {
        ((TextView) row.findViewById(R.id.vod_name)).setText(name);
        showPoster(row.getContext(), url, row.findViewById(R.id.vod_poster));
        row.findViewById(R.id.vod_favourite).setVisibility(favourite ? View.VISIBLE : View.GONE);
    }

    /** The poster at the URL, or the placeholder when there is none. */
    public static void showPoster(Context context, String url, ImageView poster) {
        if (url != null && !url.isEmpty()) {
            Glide.with(context).load(url).placeholder(R.drawable.placeholderblue1).error(R.drawable.placeholderblue1).into(poster);
        } else {
            Glide.with(context).load(R.drawable.placeholderblue1).into(poster);
        }
    }
}
