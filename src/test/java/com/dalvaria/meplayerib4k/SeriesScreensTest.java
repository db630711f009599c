/*
 * Exercises the series screens for an account playlist on a phone and a TV and an M3U playlist on
 * a phone, against a provider server started for each test from the stub data. load sets the UI
 * mode and loads the chosen catalogue through CatalogueLoader, blocking until it is done, so it
 * must run before any screen is built. player stores the player name in "playerPreferences", and
 * that choice decides which player class an episode click starts; next takes the started intent
 * and checks its class. Screens are built one after another with Robolectric, each fed the intent
 * the previous one started, instead of real navigation.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.zara.play1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.model.Channel;
import app.core.model.EpisodeItem;
import app.core.model.SeriesItem;
import app.core.storage.TimingStore;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity;
import server.ProviderServer;

/**
 * The series screens against the provider stand-in: an account playlist on a phone and on a TV,
 * an M3U playlist on a phone; find a series, open it, its seasons and episodes, play an episode
 * in each player, the next one following in Exo, and the series in History.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesScreensTest {

    /**
     * A new server per test, started in startProvider and stopped in stopProvider.
     */
    private ProviderServer server;
    private Context context;

    @Before
    public void startProvider() throws Exception {
        server = ProviderServer.start(new File("stubs/server/data"));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopProvider() {
        server.stop();
    }

    private void load(boolean m3u, boolean tv) throws InterruptedException {
        // Both modes are set explicitly, so each test runs in the mode it asks for.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(
                tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        awaitLoaded(listener -> {
            if (m3u) {
                // The M3U link asks the server for type m3u_plus with ts output, using the demo
                // credentials.
                CatalogueLoader.loadM3u(context, "Demo M3U", server.url()
                        + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", listener);
            } else {
                CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", listener);
            }
        });
    }

    private static void player(String name) {
        // commit writes synchronously, so the next episode click already sees the chosen player.
        RuntimeEnvironment.getApplication().getSharedPreferences("playerPreferences", 0).edit()
                .putString("appplayer", name).commit();
    }

    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Screens hold SeriesItem, Channel or EpisodeItem rows; any other item is cast to
            // EpisodeItem and throws ClassCastException.
            names.add(item instanceof SeriesItem ? ((SeriesItem) item).name : item instanceof Channel
                    ? ((Channel) item).name : ((EpisodeItem) item).title);
        }
        return names;
    }

    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(null, position, position);
        // Idling the main looper runs what the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // getNextStartedActivity also takes the intent off Robolectric's queue, so each started
        // activity is checked once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void onAPhoneAnAccountSeriesIsFoundOpenedPlayedAndKeptInHistory() throws Exception {
        load(false, false);
        TvSeriesMobileActivity list = Robolectric.buildActivity(TvSeriesMobileActivity.class).setup().get();
        // Two series show before any filter.
        assertEquals("[Harbour Lights, City Desk]", names(list.seriesAdapter).toString());
        // Category 4 holds a single series, so the counter reads "1 / 1".
        click(list.categoryList, 4);
        await(() -> list.seriesList.size() == 1);
        assertEquals("1 / 1", list.channelsCountText.getText().toString());
        // An empty search only shows the no_text_found_to_search toast; "harbour" then finds
        // Harbour Lights, so case is ignored.
        list.searchButton.performClick();
        assertEquals(list.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        list.searchEditText.setText("harbour");
        list.searchButton.performClick();
        assertEquals("[Harbour Lights]", names(list.seriesAdapter).toString());

        click(list.seriesGrid, 0);
        Intent open = next(list, TvSeriesMobileDetailActivity.class);
        TvSeriesMobileDetailActivity detail = Robolectric.buildActivity(TvSeriesMobileDetailActivity.class, open).setup().get();
        await(() -> detail.seasonsListView.getAdapter() != null);
        // Each season label carries its episode count; season 1 lists Arrival and Storm, and
        // clicking season row 1 switches to Return and Lights Out.
        assertEquals("Season 1 (2 episodes)", ((TextView) detail.seasonsListView.getAdapter()
                .getView(0, null, detail.seasonsListView).findViewById(R.id.label)).getText().toString());
        assertEquals(2, detail.seasonsListView.getAdapter().getCount());
        assertEquals("[Arrival, Storm]", names(detail.episodesAdapter).toString());
        click(detail.seasonsListView, 1);
        assertEquals("[Return, Lights Out]", names(detail.episodesAdapter).toString());

        // With vodijkplayer chosen, row 1 of the second season opens IjkMoviesMobilePlayerActivity
        // on series stream 3104.mkv.
        player("vodijkplayer");
        click(detail.episodesListView, 1);
        Intent play = next(detail, IjkMoviesMobilePlayerActivity.class);
        assertEquals(server.url() + "/series/demo/demo123/3104.mkv", play.getStringExtra("url"));
        IjkMoviesMobilePlayerActivity ijk = Robolectric.buildActivity(IjkMoviesMobilePlayerActivity.class, play).setup().get();
        await(() -> ijk.videoView.isPlaying());

        // Back on the list screen, category 2 is History and now holds the series just played.
        click(list.categoryList, 2);
        assertEquals("[Harbour Lights]", names(list.seriesAdapter).toString());
    }

    @Test
    public void onATvAnAccountSeriesShowsItsInfoPlaysTheNextEpisodeAndTheEpisodeReached() throws Exception {
        load(false, true);
        TvSeriesOneActivity list = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();
        // Selecting grid row 1 and letting a second of main looper time pass fills the info panel
        // for City Desk: director and a 3.5 rating.
        list.seriesGrid.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> list.movieNameView.getText().toString().equals("City Desk"));
        assertEquals("Ada Cole", list.directorView.getText().toString());
        assertEquals(3.5f, list.ratingBar.getRating(), 0.01f);

        // On a TV the series opens TvSeriesM3uDetailActivity, which shows two seasons.
        click(list.seriesGrid, 0);
        Intent open = next(list, TvSeriesM3uDetailActivity.class);
        TvSeriesM3uDetailActivity detail = Robolectric.buildActivity(TvSeriesM3uDetailActivity.class, open).setup().get();
        await(() -> detail.episodesAdapterTv != null);
        assertEquals(2, detail.seasonsAdapterTv.getCount());
        player("vodexoplayer");
        click(detail.episodesList, 0);
        Intent play = next(detail, ExoMoviesMobilePlayerActivity.class);
        ExoMoviesMobilePlayerActivity exo = Robolectric.buildActivity(ExoMoviesMobilePlayerActivity.class, play).setup().get();
        // Waits until k() returns 3, then calls a() with the duration minus 500 and runs two
        // seconds of main looper time; Exo then starts itself on the next episode, 3102.mkv.
        await(() -> exo.player.k() == 3);
        exo.player.a(exo.player.getDuration() - 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent following = next(exo, ExoMoviesMobilePlayerActivity.class);
        assertEquals(server.url() + "/series/demo/demo123/3102.mkv", following.getStringExtra("url"));

        // TimingStore has season "1" recorded for Harbour Lights.
        TimingStore timing = new TimingStore(context);
        assertEquals("1", timing.getSeason("Harbour Lights"));
        // A cancelled result for the detail intent, delivered back to the list screen, makes it
        // show lastEpisodeLayout.
        shadowOf(list).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, list.lastEpisodeLayout.getVisibility());
        click(list.categoryList, 2);
        assertEquals("[Harbour Lights]", names(list.seriesAdapter).toString());
    }

    @Test
    public void onATvSortingByRatingPutsTheHighestFirstAndAMissingRatingLast() throws Exception {
        load(false, true);
        context.getSharedPreferences("stb_series_sort_Pref", 0).edit()
                .putString("stb_series_sort_Pref_name", "stb_series_sort_rating").commit();
        // SeriesItem.byId is static and shared, so the three ratings are saved here and restored
        // in finally for later tests.
        SeriesItem harbour = SeriesItem.byId.get("301"), city = SeriesItem.byId.get("302"), boats = SeriesItem.byId.get("303");
        String[] ratings = {harbour.rating, city.rating, boats.rating};
        try {
            // Ratings 10, empty and 9 must sort as Harbour Lights, Paper Boats, City Desk: highest
            // first, the empty rating last.
            harbour.rating = "10";
            city.rating = "";
            boats.rating = "9";
            TvSeriesOneActivity list = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();
            click(list.categoryList, 0);
            await(() -> list.displayedSeries.size() == 3);
            assertEquals("[Harbour Lights, Paper Boats, City Desk]", names(list.seriesAdapter).toString());
        } finally {
            harbour.rating = ratings[0];
            city.rating = ratings[1];
            boats.rating = ratings[2];
        }
    }

    @Test
    public void onATvFavouritesChosenWhileAllSeriesLoadStayShown() throws Exception {
        load(false, true);
        // Cleared so the screen creates a fresh store in setup; City Desk's id, 302, joined to the
        // server URL, is then added as a favourite.
        TvSeriesOneActivity.favouriteStore = null;
        TvSeriesOneActivity list = Robolectric.buildActivity(TvSeriesOneActivity.class).setup().get();
        TvSeriesOneActivity.favouriteStore.add(AppConstants.serverUrl + "302");
        // The All click is not idled, so its load is still pending when favourites (category 1) is
        // chosen; once the loading indicator hides, only City Desk must show.
        list.categoryList.performItemClick(null, 0, 0);
        click(list.categoryList, 1);
        await(() -> list.findViewById(R.id.small_connecting_indicator_player).getVisibility() == View.GONE);
        assertEquals("[City Desk]", names(list.seriesAdapter).toString());
    }

    @Test
    public void onAPhoneAnM3uEpisodeIsPlayedTheNextFollowsAndItIsKeptInHistory() throws Exception {
        load(true, false);
        M3uTvSeriesMobileActivity list = Robolectric.buildActivity(M3uTvSeriesMobileActivity.class).setup().get();
        // M3U category 3 holds four episode entries, with "1 / 4" shown and E01 first.
        click(list.categoryList, 3);
        await(() -> list.displayedItems.size() == 4);
        assertEquals("1 / 4", list.channelsCountView.getText().toString());
        assertEquals("Paper Boats S01 E01", list.displayedItems.get(0).name);

        player("vodexoplayer");
        // Grid row 1 is E02, passed as orgName; after playback ends Exo starts the next entry,
        // 3303.mp4.
        click(list.contentGrid, 1);
        Intent play = next(list, ExoMoviesMobilePlayerActivity.class);
        assertEquals("Paper Boats S01 E02", play.getStringExtra("orgName"));
        ExoMoviesMobilePlayerActivity exo = Robolectric.buildActivity(ExoMoviesMobilePlayerActivity.class, play).setup().get();
        await(() -> exo.player.k() == 3);
        exo.player.a(exo.player.getDuration() - 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(server.url() + "/series/demo/demo123/3303.mp4", next(exo, ExoMoviesMobilePlayerActivity.class).getStringExtra("url"));

        // Category 1 is History and holds only the episode played.
        click(list.categoryList, 1);
        assertEquals("[Paper Boats S01 E02]", names(list.gridAdapter).toString());
    }
}
