/*
 * Runs when an episode row is tapped on either series detail screen. It takes its data from
 * whichever screen built it and lets that screen's static hook run first. It then collects the
 * season's episode titles, picks a player class from the stored preference, builds the play
 * address and extras, and starts the player for a result.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalvaria.meplayerib4k.ExoMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.IjkMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.TvSeriesM3uDetailActivity;
import com.dalvaria.meplayerib4k.TvSeriesMobileDetailActivity;
import com.dalvaria.meplayerib4k.VlcMoviesMobileActivity;

import java.util.ArrayList;
import java.util.Vector;

import app.core.model.EpisodeItem;

/**
 * An episode chosen in a series detail screen: the series goes into History and the episode
 * opens in the player of playerPreferences/appplayer ("vodijkplayer" Ijk, "vodexoplayer" or unset
 * Exo, anything else VLC) at serverUrl/series/user/pass/id.ext. The player gets the series
 * extras it reads: orgName (the series' name, the key of its season and episode reached), name
 * (series name, season and episode number: the resume key), seasonNameNumberIs (the season's key
 * in ChannelRepository.seasonMap), epPos and the episode titles (series).
 */
public class EpisodeItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Exactly one of these two fields is non-null, set by the constructor used; onItemClick tests
     * mobileActivity first and otherwise reads detailActivity.
     */
    public final TvSeriesMobileDetailActivity mobileActivity;
    public final TvSeriesM3uDetailActivity detailActivity;

    public EpisodeItemClickListener(TvSeriesMobileDetailActivity activity) {
        mobileActivity = activity;
        detailActivity = null;
    }

    public EpisodeItemClickListener(TvSeriesM3uDetailActivity activity) {
        mobileActivity = null;
        detailActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Activity activity;
        Vector<EpisodeItem> episodes;
        int season;
        String seriesName, seriesImage, year, seriesStreamId;
        if (mobileActivity != null) {
            // This runs before anything is read from the screen, so its hook has already acted by
            // the time the player starts.
            TvSeriesMobileDetailActivity.refreshWatchlist(mobileActivity);
            activity = mobileActivity;
            episodes = mobileActivity.episodes;
            // The two screens store the chosen season under different field names;
            // SeasonItemClickListener writes both.
            season = mobileActivity.selectedSeasonId;
            seriesName = mobileActivity.seriesName;
            seriesImage = mobileActivity.seriesImage;
            year = mobileActivity.releaseDate;
            seriesStreamId = mobileActivity.seriesStreamId;
        } else {
            TvSeriesM3uDetailActivity.saveSeriesOf(detailActivity);
            activity = detailActivity;
            episodes = detailActivity.episodes;
            season = detailActivity.selectedSeason;
            seriesName = detailActivity.seriesName;
            seriesImage = detailActivity.seriesImage;
            year = detailActivity.releaseDate;
            seriesStreamId = detailActivity.seriesStreamId;
        }
        // position indexes the same Vector the screen's adapter shows, which
        // SeasonItemClickListener refills in place for each season.
        EpisodeItem episode = episodes.get(position);
        // The titles keep list order, so epPos (the same position) indexes the "series" extra.
        ArrayList<String> titles = new ArrayList<>();
        for (EpisodeItem item : episodes) {
            titles.add(item.title);
        }
        // With no saved choice the default "vodexoplayer" applies, so Exo is used; any value other
        // than the two known names falls through to VLC.
        String player = activity.getSharedPreferences("playerPreferences", Activity.MODE_PRIVATE)
                .getString("appplayer", "vodexoplayer");
        Intent intent = new Intent(activity, player.equals("vodijkplayer") ? IjkMoviesMobilePlayerActivity.class
                : player.equals("vodexoplayer") ? ExoMoviesMobilePlayerActivity.class : VlcMoviesMobileActivity.class);
        // With user u, password p, id 12 and extension mkv, this is serverUrl +
        // "/series/u/p/12.mkv".
        intent.putExtra("url", AppConstants.serverUrl + "/series/" + AppConstants.username + "/" + AppConstants.password
                + "/" + episode.id + "." + episode.extension);
        // The three parts are joined with no separator: series "Show", season 2 and episode number
        // 5 give "Show25".
        intent.putExtra("name", seriesName + season + episode.episodeNo);
        intent.putExtra("orgName", seriesName);
        intent.putExtra("description", "");
        intent.putExtra("logo", seriesImage);
        intent.putExtra("vodOrSeries", "series");
        intent.putExtra("isM3uSeries", true);
        intent.putExtra("seasonNo", season);
        // The same season int is sent under both seasonNo and seasonNameNumberIs.
        intent.putExtra("seasonNameNumberIs", season);
        intent.putExtra("epPos", position);
        intent.putExtra("series", titles);
        intent.putExtra("sFocus", "natural");
        intent.putExtra("mGenre", "");
        intent.putExtra("mYear", year);
        intent.putExtra("series_stream_id", seriesStreamId);
        // Request code 99 marks the answer that comes back to the screen's onActivityResult.
        activity.startActivityForResult(intent, 99);
    }
}
