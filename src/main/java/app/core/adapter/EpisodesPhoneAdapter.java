/*
 * ArrayAdapter for episode rows that inflates its own layout, writes "episodeNo. title" into label
 * and loads the single series image into each row's vod_poster through VodItemAdapter.showPoster.
 * The package-private constructor takes the row layout so EpisodesTvAdapter can reuse getView.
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

import app.core.model.EpisodeItem;

/** The episode list of the series detail screens: the series' cover, then "n. title" per row. */
public class EpisodesPhoneAdapter extends ArrayAdapter<EpisodeItem> {
    private final int layout;
    private final String seriesImage;

    public EpisodesPhoneAdapter(String seriesImage, Vector<EpisodeItem> episodes, Context context) {
        this(seriesImage, episodes, context, R.layout.series_episode_item);
    }

    EpisodesPhoneAdapter(String seriesImage, Vector<EpisodeItem> episodes, Context context, int layout) {
        super(context, layout, episodes);
        this.layout = layout;
        this.seriesImage = seriesImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, but the label and poster are written on each call, so
        // nothing from the previous episode remains.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        EpisodeItem episode = getItem(position);
        ((TextView) row.findViewById(R.id.label)).setText(episode.episodeNo + ". " + episode.title);
        // A null or empty seriesImage shows the placeholder.
        VodItemAdapter.showPoster(getContext(), seriesImage, row.findViewById(R.id.vod_poster));
        return row;
    }
}
