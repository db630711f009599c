/*
 * Runs each of three live TV screens through the same phone and tablet scenarios, one screen per
 * live player setting. Each parameter row pairs a setting value with the activity class the home
 * menu must route to and the id of that screen's video view. Before each test the static
 * favourites stores of all three screens are cleared, a ProviderServer is started on the stub data
 * directory and an account playlist is loaded from it. After each test the open activity is torn
 * down and the server stopped. Every test calls open first, because controller and activity are
 * only set there.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.Waiting.awaitAdvancing;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileLivePlayerActivity;
import com.zara.play1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.model.ChannelItem;
import server.ProviderServer;

/**
 * The account playlist's live TV screens of a phone, each opened as the home menu routes it for
 * its live player setting, on a playlist loaded from the provider stand-in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LiveMobileTest {

    /**
     * Each row holds the value written to the live player preference, the activity the route must
     * return for it, and the view whose width shows full screen; the name pattern labels each run
     * by the setting value.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"liveexoplayer1", ExoMobileChannelsActivity.class, R.id.surfaceView},
                {"liveandroidplayer1", IjkMobileTvSectionActivity.class, R.id.video_window},
                {"livevlcplayer1", VlcMobileLivePlayerActivity.class, R.id.surface}});
    }

    /**
     * Filled from one parameter row; JUnit builds a new instance for each test, so these never
     * change within a test.
     */
    private final String player;
    private final Class<?> screen;
    private final int videoId;
    /**
     * The Robolectric application, used for the preference write, the routing call and the loader.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ProviderServer server;
    /**
     * Set by open and torn down in stop, so a test that reopens a screen has to destroy the
     * earlier controller itself first.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public LiveMobileTest(String player, Class<?> screen, int videoId) {
        this.player = player;
        this.screen = screen;
        this.videoId = videoId;
    }

    @Before
    public void loadPlaylist() throws Exception {
        // These stores are static fields and so live on from one test to the next; they are reset
        // to null before any screen opens.
        ExoMobileChannelsActivity.favouritesStore = null;
        IjkMobileTvSectionActivity.favourites = null;
        VlcMobileLivePlayerActivity.favouritesStore = null;
        server = ProviderServer.start(new File("stubs/server/data"));
        // The account is loaded with fixed demo credentials through awaitLoaded, which hands the
        // loader the listener it calls back.
        awaitLoaded(listener -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", listener));
    }

    @After
    public void stop() {
        // Destroys whichever screen open built last, then stops this test's server; the next test
        // starts its own.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Opens the screen that the home menu's Live TV entry routes to on a phone. */
    @SuppressWarnings("unchecked")
    private void open() {
        // The player setting is what the route call reads to pick a screen; commit writes
        // synchronously, so the call below already sees the new value.
        context.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", player).commit();
        // false here, as in the M3U phone test, while the TV box test passes true.
        Class<?> routed = HomeActivity.route(CatalogueLoader.LIVE, HomeActivity.ACCOUNT, false, context);
        assertEquals(screen, routed);
        // setup drives the activity through create, start and resume; the cast holds because the
        // assertion above made routed equal to screen, one of the three activity classes.
        controller = Robolectric.buildActivity((Class<? extends Activity>) routed).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Rows come from the adapter as strings: ChannelItem rows by their name field, any other row,
     * such as a category, by toString.
     */
    private List<String> names(int listId) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof ChannelItem ? ((ChannelItem) item).name : item.toString());
        }
        return names;
    }

    private void tap(int listId, String name) {
        // A name not in the list gives -1, which is passed on unchecked; the view argument is
        // null, so the listener gets only the position and id, both the row index.
        int position = names(listId).indexOf(name);
        ((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
    }

    /** Long-presses a channel and answers its dialog with OK. */
    private void longPressAndConfirm(String name) {
        ListView channels = activity.findViewById(R.id.chan_list);
        int position = names(R.id.chan_list).indexOf(name);
        // The long-click listener is called directly instead of dispatching a touch, and the OK
        // press goes to the latest dialog, which has to be the one this long press opened.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
    }

    /** On a tablet. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void listsPlaysTheChosenChannelAndZapsInFullScreen() throws Exception {
        open();
        // The qualifiers give a landscape 1280 by 800 dp screen, for which the isTablet resource
        // must resolve true.
        assertTrue(activity.getResources().getBoolean(R.bool.isTablet));
        // The Favourite and History entries come before the playlist's own groups.
        assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Adult"), names(R.id.cat_list));
        assertEquals(Arrays.asList("News One", "News Two"), names(R.id.chan_list));
        // The size shown is what the provider declares for the stream URL the player opened.
        awaitAdvancing(() -> text(R.id.channel_resolution).startsWith("1920 x 1080"));

        // Sport Two's full name carries 4, its number across the whole playlist (News One 1, News
        // Two 2, Sport One 3), not its place within Sports.
        tap(R.id.cat_list, "Sports");
        tap(R.id.chan_list, "Sport Two");
        awaitAdvancing(() -> text(R.id.channel_resolution).startsWith("720 x 576"));
        assertEquals("4. Sport Two", text(R.id.channel_full_name));

        // A second tap on the channel already playing widens the video view to MATCH_PARENT, the
        // full-screen layout.
        tap(R.id.chan_list, "Sport Two");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.findViewById(videoId).getLayoutParams().width);
        // In full screen DPAD_DOWN leads from 4. Sport Two to 3. Sport One, whose stream declares
        // 1920 x 1080.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        awaitAdvancing(() -> text(R.id.channel_resolution).startsWith("1920 x 1080"));
        assertEquals("3. Sport One", text(R.id.channel_full_name));
    }

    @Test
    public void zapsFromThePlayingChannelAfterAnotherCategoryIsShown() throws Exception {
        open();
        tap(R.id.chan_list, "News Two");
        tap(R.id.cat_list, "Sports");
        activity.findViewById(videoId).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // The full name must still name News Two, chosen in the News group, although the list now
        // shows Sports; the check runs at once after the key, with no wait.
        assertEquals("2. News Two", text(R.id.channel_full_name));
    }

    @Test
    public void keepsFavouritesAndRecentsAcrossARestart() throws Exception {
        open();
        // News One plays on opening and News Two is tapped next, which is why History later lists
        // News Two ahead of News One.
        tap(R.id.chan_list, "News Two");
        longPressAndConfirm("News Two");
        assertEquals(activity.getString(R.string.added_to_favourites), ShadowToast.getTextOfLatestToast());
        // The first screen is destroyed before open builds the second; stop later destroys only
        // the second.
        controller.pause().stop().destroy();

        open();
        tap(R.id.cat_list, "Favourite");
        assertEquals(Arrays.asList("News Two"), names(R.id.chan_list));
        tap(R.id.cat_list, "History");
        assertEquals(Arrays.asList("News Two", "News One"), names(R.id.chan_list));

        tap(R.id.cat_list, "Favourite");
        // A second long press on the same channel, now in Favourite, removes it and leaves the
        // list empty.
        longPressAndConfirm("News Two");
        assertTrue(names(R.id.chan_list).isEmpty());
    }

    @Test
    public void findsAChannelAndLocksTheAdultCategoryBehindThePin() throws Exception {
        open();
        activity.findViewById(R.id.live_search_button).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        // OK with the field still empty is refused with a toast; then lower-case "sport" finds
        // Sport One and Sport Two, so the match ignores case.
        search.findViewById(R.id.search_ok_button).performClick();
        assertEquals(activity.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_et)).setText("sport");
        search.findViewById(R.id.search_ok_button).performClick();
        assertEquals(Arrays.asList("Sport One", "Sport Two"), names(R.id.chan_list));

        // Adult lists nothing until its PIN dialog is answered; appending a digit to the
        // configured PIN makes a wrong answer, and the same dialog is then answered with the right
        // one.
        tap(R.id.cat_list, "Adult");
        assertTrue(names(R.id.chan_list).isEmpty());
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.lock_et)).setText(AppConstants.parentalPin + "1");
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(activity.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        ((EditText) pin.findViewById(R.id.lock_et)).setText(AppConstants.parentalPin);
        pin.findViewById(R.id.lock_ok_button).performClick();
        assertEquals(Arrays.asList("Late Night", "Night Club"), names(R.id.chan_list));
    }

    @Test
    public void showsTheProgrammeOnNowAndNextOfThePlayingChannel() throws Exception {
        open();
        // Waits for a programme title, then checks it is one of the three stub titles and that the
        // next title follows it, wrapping round: World Report at index 2 gives (2 + 1) % 3 = 0,
        // Morning Headlines.
        awaitAdvancing(() -> !text(R.id.channel_full_program).isEmpty());
        List<String> titles = Arrays.asList("Morning Headlines", "Weather", "World Report");
        int now = titles.indexOf(text(R.id.channel_full_program));
        assertTrue(now >= 0);
        assertEquals(titles.get((now + 1) % titles.size()), text(R.id.channel_next_full_program));
        // ChannelItem.byName is a static map; the playing channel's currentProgram must match the
        // title the screen shows.
        assertEquals(titles.get(now), ChannelItem.byName.get("News One").currentProgram);

        // Half-hour programmes: the bar shows the minutes since the start, within a minute.
        String[] times = text(R.id.current_program_date_time).split(" - ");
        // floorMod by 1440 keeps elapsed minutes within 0 to 1439 when a programme starts before
        // midnight: start 23:50, now 00:05 gives -1425, then 15.
        int elapsed = (int) Math.floorMod(Duration.between(LocalTime.parse(times[0]), LocalTime.now()).toMinutes(), 1440);
        // Progress is a truncated percentage of 30 minutes: 12 minutes gives 12 * 100 / 30 = 40;
        // one minute is about 3.3 points, so a delta of 4 allows a minute of drift.
        assertEquals(elapsed * 100 / 30, ((SeekBar) activity.findViewById(R.id.progressBar2)).getProgress(), 4);
    }
}
