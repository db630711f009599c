/*
 * Reuses EpisodesPhoneAdapter's row filling unchanged and passes series_episode_item_tv as the
 * layout through the package-private constructor.
 */
package app.core.adapter;

import android.content.Context;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.EpisodeItem;

/** EpisodesPhoneAdapter's rows in the larger TV row. */
public class EpisodesTvAdapter extends EpisodesPhoneAdapter {

    public EpisodesTvAdapter(String seriesImage, Vector<EpisodeItem> episodes, Context context) {
        super(seriesImage, episodes, context, R.layout.series_episode_item_tv);
    }
}
