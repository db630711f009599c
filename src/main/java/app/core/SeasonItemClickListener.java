/*
 * A season chosen on either series screen swaps that screen's episode list for the season's
 * episodes. The season id is stored on the screen first. The screen's Vector is then cleared and
 * refilled in place from ChannelRepository.seasonMap, and the adapter bound to it is notified, so
 * no new adapter is needed.
 */
package app.core;

import android.app.UiModeManager;
import android.view.View;
import android.widget.AdapterView;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.TvSeriesM3uDetailActivity;
import com.dalvaria.meplayerib4k.TvSeriesMobileDetailActivity;

import java.util.Vector;

import app.core.model.EpisodeItem;

/**
 * A season chosen in a series detail screen: the screen's episode list shows that season's
 * episodes (from ChannelRepository.seasonMap) and the season becomes the selected one.
 */
public class SeasonItemClickListener implements AdapterView.OnItemClickListener {
    public final TvSeriesMobileDetailActivity mobileActivity;
    public final TvSeriesM3uDetailActivity detailActivity;
    /**
     * Only the m3u screen's constructor sets this; for the mobile screen it stays null and is
     * never read.
     */
    public final UiModeManager uiModeManager;

    public SeasonItemClickListener(TvSeriesMobileDetailActivity activity) {
        mobileActivity = activity;
        detailActivity = null;
        uiModeManager = null;
    }

    public SeasonItemClickListener(TvSeriesM3uDetailActivity activity, UiModeManager uiModeManager) {
        mobileActivity = null;
        detailActivity = activity;
        this.uiModeManager = uiModeManager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mobileActivity != null) {
            // The id is saved before show() runs, because show() and the later episode tap both
            // read it.
            mobileActivity.selectedSeasonId = mobileActivity.seasons.get(position).seasonId;
            show(mobileActivity.episodes, mobileActivity.selectedSeasonId);
            mobileActivity.episodesAdapter.notifyDataSetChanged();
        } else {
            detailActivity.selectedSeason = detailActivity.seasons.get(position).seasonId;
            show(detailActivity.episodes, detailActivity.selectedSeason);
            // The m3u screen keeps separate TV and phone adapters, and only the one in use is
            // notified.
            if (HomeActivity.isTvDevice(uiModeManager, detailActivity.displayMetrics.densityDpi)) {
                detailActivity.episodesAdapterTv.notifyDataSetChanged();
            } else {
                detailActivity.episodesAdapterPhone.notifyDataSetChanged();
            }
        }
    }

    /**
     * Every season id in the screen's seasons must be a key of seasonMap. For a missing key get
     * returns null and the refill throws after the list has already been cleared.
     */
    private static void show(Vector<EpisodeItem> episodes, int season) {
        episodes.clear();
        episodes.addAll(ChannelRepository.seasonMap.get(season).episodes);
    }
}
