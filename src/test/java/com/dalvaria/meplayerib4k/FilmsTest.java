/*
 * Drives the film screens that HomeActivity.route picks for each playlist kind and device type,
 * after loading the catalogue from a local provider server. The tests check listing, sorting,
 * searching, the details screens, the player intents, the parental PIN and favourites. Each test
 * starts its own server. The helpers set the UI mode before a screen is built, enter the PIN into
 * the latest dialog, and click or long-press rows by position.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.zara.play1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.ChannelRepository;
import app.core.model.Channel;
import app.core.model.VodItem;
import app.core.storage.PlaybackStore;
import server.ProviderServer;

/**
 * The film screens against the provider stand-in: browse a category, sort, search, open the
 * details, play, find the film in History, open an adult category with the PIN, and see a
 * favourite added on the TV on the phone. Each screen is the one HomeActivity's Movies entry opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {

    private ProviderServer server;
    private Context context;

    @Before
    public void startProvider() throws Exception {
        server = ProviderServer.start(new File("stubs/server/data"));
        context = RuntimeEnvironment.getApplication();
        // These favourite stores are static, so they outlive a test; clearing them keeps one
        // test's favourites out of the next.
        MoviesMobileActivity.fav = null;
        M3uMoviesMobileActivity.favourites = null;
        MoviesOneActivity.favouritesStore = null;
        M3uMoviesActivity.favouriteStore = null;
    }

    @After
    public void stopProvider() {
        server.stop();
    }

    /** The Movies entry's screen for the playlist kind, on a TV or a phone. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(String kind, boolean tv) {
        // The mode is set together with the tv flag passed to route, so the screen that is built
        // sees the same device type that chose it.
        UiModeManager modes = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(modes).setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        // route returns the film screen class for the VOD section; setup takes it through create,
        // start and resume.
        return Robolectric.buildActivity((Class<T>) HomeActivity.route(CatalogueLoader.VOD, kind, tv, context)).setup().get();
    }

    private void pin() {
        // An adult category opens a lock dialog before listing its films; this types
        // AppConstants.parentalPin into the newest dialog and confirms it.
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_et)).setText(AppConstants.parentalPin);
        lock.findViewById(R.id.lock_ok_button).performClick();
    }

    private static String names(List<?> films) {
        // Account screens list VodItem objects and M3U screens list Channel objects, so the name
        // is read from whichever type the item is; the result prints like [A, B].
        return films.stream().map(f -> f instanceof VodItem ? ((VodItem) f).name : ((Channel) f).name)
                .collect(Collectors.toList()).toString();
    }

    private static void click(AdapterView<?> list, int position) {
        // No row view is passed, so the screens' item handlers must work from the position alone.
        list.performItemClick(null, position, position);
    }

    private static void longPressAndConfirm(AdapterView<?> grid, int position) {
        // Calls the long-click listener directly, then confirms the dialog it opens with its okay
        // button.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
    }

    /** Checks one of the sort dialog's boxes. */
    private static void sort(int box) {
        ShadowDialog.getLatestDialog().findViewById(box).performClick();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void anAccountFilmOnAPhone() throws Exception {
        awaitLoaded(l -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", l));
        MoviesMobileActivity screen = open(HomeActivity.ACCOUNT, false);
        // The first account film category holds these three films in provider order, and the
        // counter reads 1 / 3 for the three of them.
        assertEquals("[Fast Road, Night Watch, Iron Bay]", names(screen.vodList));
        assertEquals("1 / 3", text(screen.channelsCount));

        screen.sort_btn.performClick();
        // The third sort box sorts by rating: Iron Bay moves to the front, and the choice is saved
        // as stb_sort_rating.
        sort(R.id.p3_checkbox);
        assertEquals("[Iron Bay, Fast Road, Night Watch]", names(screen.vodList));
        assertEquals("stb_sort_rating", context.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", ""));

        // A blank query is refused with a toast. A real query matches regardless of case, so watch
        // finds Night Watch.
        screen.searchField.setText(" ");
        screen.searchButton.performClick();
        assertEquals("No text found to search", ShadowToast.getTextOfLatestToast());
        screen.searchField.setText("watch");
        screen.searchButton.performClick();
        assertEquals("[Night Watch]", names(screen.vodList));

        ShadowActivity shadow = shadowOf(screen);
        click(screen.vodChanList, 0);
        // The details screen is opened with startActivityForResult, possibly after background
        // work, so the test waits until that start is recorded.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent details = shadow.getNextStartedActivityForResult().intent;
        // Robolectric does not start the recorded activity on its own, so the details screen is
        // built here from the captured intent.
        MoviesM3uDetailActivity detail = Robolectric.buildActivity(MoviesM3uDetailActivity.class, details).setup().get();
        assertEquals("Night Watch", text(detail.movieNameView));
        assertEquals("Action, Thriller", text(detail.genreView));
        assertEquals("A guard finds a secret.", text(detail.descriptionView));
        assertEquals("Mia Stone", text(detail.actorsView));
        assertEquals("Lou Park", text(detail.directorView));
        assertEquals("6.1", text(detail.ratingView));
        assertEquals("2021-11-12", text(detail.yearView));

        detail.playButton.performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The URL joins the server, the user name, the password and stream id 202 with the film's
        // file extension.
        assertEquals(server.url() + "/movie/demo/demo123/202.mkv", player.getStringExtra("url"));

        // Position 2 is History, after All and Favourites, and it holds the film just played.
        click(screen.catList, 2);
        assertEquals("[Night Watch]", names(screen.vodList));

        // Position 4 is Adult Movies, which asks for the PIN before it lists its two films.
        click(screen.catList, 4);
        pin();
        assertEquals("[Velvet Hours, Red Room]", names(screen.vodList));
        assertEquals("1 / 2", text(screen.channelsCount));
    }

    @Test
    public void filmsSortByRatingAsNumbers() throws Exception {
        awaitLoaded(l -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", l));
        // The rating sort is saved before the screen opens, so the screen's first fill is already
        // sorted.
        context.getSharedPreferences("stb_sort_Pref", 0).edit().putString("stb_sort_Pref_name", "stb_sort_rating").commit();
        List<VodItem> films = ChannelRepository.vodCategories.get(0).movies;
        String[] ratings = {films.get(0).rating, films.get(1).rating, films.get(2).rating};
        // The ratings are changed in place on the shared repository objects, and finally restores
        // them so that later tests see the loaded values.
        try {
            // Fast Road gets 9, Night Watch gets an empty rating and Iron Bay gets 10. Compared as
            // numbers this gives Iron Bay, Fast Road, Night Watch with the empty rating last;
            // compared as text, 9 would come before 10.
            films.get(0).rating = "9";
            films.get(1).rating = "";
            films.get(2).rating = "10";
            MoviesMobileActivity screen = open(HomeActivity.ACCOUNT, false);
            assertEquals("[Iron Bay, Fast Road, Night Watch]", names(screen.vodList));
        } finally {
            for (int i = 0; i < 3; i++)
                films.get(i).rating = ratings[i];
        }
    }

    @Test
    public void aFilmLoadFinishingAfterFavouritesAreChosenIsDropped() throws Exception {
        awaitLoaded(l -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", l));
        MoviesMobileActivity screen = open(HomeActivity.ACCOUNT, false);
        // Favourite keys are the server URL followed by the stream id, so this marks 202, Night
        // Watch.
        MoviesMobileActivity.fav.add(AppConstants.serverUrl + "202");
        // Choosing All and then Favourites starts a load for All that may finish after Favourites
        // is already showing.
        click(screen.catList, 0);
        click(screen.catList, 1);
        AtomicBoolean ran = new AtomicBoolean();
        // The test relies on the All load being queued on AsyncTask's serial executor. A task
        // queued after it runs only once that load is done, and idling the main looper then
        // delivers the load's result, which must not replace the favourites list.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
        await(ran::get);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Night Watch]", names(screen.vodList));
    }

    @Test
    public void anM3uFilmOnAPhone() throws Exception {
        awaitLoaded(l -> CatalogueLoader.loadM3u(context, "Demo",
                server.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", l));
        M3uMoviesMobileActivity screen = open(HomeActivity.M3U, false);
        assertEquals("1 / 3", text(screen.channelCountView));

        // The M3U film list reads Favourite, History, Action, so position 2 is Action; the wait
        // lets its load finish before the list is sorted.
        click(screen.categoryList, 2);
        await(() -> text(screen.channelCountView).equals("1 / 3"));
        screen.sortButton.performClick();
        sort(R.id.p5_checkbox);
        assertEquals("[Night Watch, Iron Bay, Fast Road]", names(screen.displayedItems));

        screen.searchEditText.setText("road");
        screen.searchButton.performClick();
        assertEquals("[Fast Road]", names(screen.displayedItems));

        // On the M3U phone screen a grid click starts the player directly, with no details screen,
        // and the URL names stream 201 followed by its extension.
        click(screen.channelGrid, 0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("url").startsWith(server.url() + "/movie/demo/demo123/201."));

        // Position 1 is History, which now holds the film just played.
        click(screen.categoryList, 1);
        assertEquals("[Fast Road]", names(screen.displayedItems));
    }

    @Test
    public void anAccountFilmOnATvAndItsFavouriteOnThePhone() throws Exception {
        awaitLoaded(l -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", l));
        // The playback store is keyed by the film name; this saves a resume point at 3150000 of
        // 6300000, which is halfway through.
        new PlaybackStore(context).addTime("Night Watch", "3150000", "6300000");
        MoviesOneActivity screen = open(HomeActivity.ACCOUNT, true);
        assertEquals("1 / 3", text(screen.countText));

        screen.sortButton.performClick();
        sort(R.id.p2_checkbox);
        assertEquals("[Iron Bay, Night Watch, Fast Road]", names(MoviesOneActivity.movieList));

        // On a TV the search opens a dialog, and pressing OK with an empty field gives the same
        // toast as on the phone.
        screen.searchButton.performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        search.findViewById(R.id.search_ok_button).performClick();
        assertEquals("No text found to search", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_et)).setText("night");
        search.findViewById(R.id.search_ok_button).performClick();
        assertEquals("[Night Watch]", names(MoviesOneActivity.movieList));

        // Selecting a grid item fills the side panel with that film's details. Idling the looper
        // for a second lets the delayed work run before the test waits for the genre text.
        screen.movieGrid.getOnItemSelectedListener().onItemSelected(screen.movieGrid, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> text(screen.genreText).equals("Action, Thriller"));
        assertEquals("Lou Park", text(screen.directorText));
        // The 6.1 rating shows halved on the bar, as 3.05.
        assertEquals(3.05f, screen.ratingBar.getRating(), 0.1f);

        ShadowActivity shadow = shadowOf(screen);
        click(screen.movieGrid, 0);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        MoviesOneSingleActivity detail = Robolectric.buildActivity(MoviesOneSingleActivity.class,
                shadow.getNextStartedActivityForResult().intent).setup().get();
        assertEquals("A guard finds a secret.", text(detail.descriptionView));
        // Half of the film is stored as watched, so the progress bar reads 50.
        assertEquals(50, detail.progressBar.getProgress());
        detail.playButton.performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        // Feeds the player a cancelled result back to the details screen; pressing play again must
        // still start stream 202.
        shadowOf(detail).receiveResult(player, Activity.RESULT_CANCELED, null);
        detail.playButton.performClick();
        player = shadowOf(detail).getNextStartedActivity();
        assertEquals(server.url() + "/movie/demo/demo123/202.mkv", player.getStringExtra("url"));

        // Position 2 is History on the TV list, and it holds the film just played.
        click(screen.categoryList, 2);
        assertEquals("[Night Watch]", names(MoviesOneActivity.movieList));
        // The favourite key marks the listed film as favourite. The phone screen built next shows
        // it at position 1, Favourites, so a favourite set on the TV reaches the phone screen.
        screen.onKeyDown(AppConstants.favouriteKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, AppConstants.favouriteKeyCode));
        MoviesMobileActivity phone = open(HomeActivity.ACCOUNT, false);
        click(phone.catList, 1);
        assertEquals("[Night Watch]", names(phone.vodList));
    }

    @Test
    public void anM3uFilmOnATvAndItsFavouriteOnThePhone() throws Exception {
        awaitLoaded(l -> CatalogueLoader.loadM3u(context, "Demo",
                server.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", l));
        // With vodijkplayer as the chosen player, the TV M3U screen starts IjkBoxPlayerActivity
        // and passes abnormal as the portal extra.
        context.getSharedPreferences("playerPreferences", 0).edit().putString("appplayer", "vodijkplayer").commit();
        M3uMoviesActivity screen = open(HomeActivity.M3U, true);

        // Position 3 is the adult film category on the M3U TV list, which is behind the PIN.
        click(screen.categoryList, 3);
        pin();
        assertEquals("[Velvet Hours, Red Room]", names(M3uMoviesActivity.movieList));
        assertEquals("1 / 2", text(screen.countText));

        click(screen.movieGrid, 1);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(IjkBoxPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("abnormal", player.getStringExtra("portal"));
        assertTrue(player.getStringExtra("url").startsWith(server.url() + "/movie/demo/demo123/205."));

        // Red Room was just played and is now long-pressed into favourites. It is expected alone
        // at position 1 of the TV list and at position 0, Favourite, of the phone list.
        longPressAndConfirm(screen.movieGrid, 1);
        click(screen.categoryList, 1);
        assertEquals("[Red Room]", names(M3uMoviesActivity.movieList));
        M3uMoviesMobileActivity phone = open(HomeActivity.M3U, false);
        click(phone.categoryList, 0);
        assertEquals("[Red Room]", names(phone.displayedItems));
    }
}
