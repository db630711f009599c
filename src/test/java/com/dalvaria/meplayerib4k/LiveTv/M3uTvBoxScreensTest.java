/*
 * Tests six TV box live screens for an M3U playlist. One test checks that the home menu routes
 * each pair of live player and screen style settings to its activity and that each screen opens
 * with the same groups and channels; every other test tries a single behaviour on a single screen.
 * One ProviderServer serves the whole class, started before the first test and stopped after the
 * last, while each test switches the UI mode to television and reloads the playlist. Helpers treat
 * the resolution label as the sign that a channel plays, and idle the main looper after clicks so
 * posted work finishes before asserting.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.CatalogueLoader;
import app.core.ChannelRepository;
import app.core.model.Channel;
import server.ProviderServer;

/**
 * The TV box live screens of an M3U playlist from the provider stand-in: each is routed, opens,
 * lists the groups and channels and plays; then each job once, on one of the screens that have it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class M3uTvBoxScreensTest {

    /**
     * Static so a single server serves every test of the class; the tests that edit a channel's
     * fields put the old value back, so later tests still see the same data.
     */
    private static ProviderServer provider;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = ProviderServer.start(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    @Before
    public void loadThePlaylistOnATv() throws Exception {
        // The mode is set before loading and before any screen opens;
        // eachScreenIsRoutedOpensListsAndPlays switches it to normal near its end, so every test
        // sets it again here.
        tv(true);
        // The URL carries the demo account and asks for the m3u_plus type and ts output as query
        // parameters.
        awaitLoaded(listener -> CatalogueLoader.loadM3u(context, "Demo M3U", provider.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", listener));
    }

    private void tv(boolean tv) {
        // Robolectric's shadow of UiModeManager sets the current mode type that the app reads from
        // the system service.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
    }

    /** The screen once its first channel, News One (1920 x 1080), plays. */
    private static <T extends Activity> T open(ActivityController<T> controller) throws InterruptedException {
        // setup drives the lifecycle up to resume; the wait then makes sure the first channel
        // already plays before the test acts on the screen.
        T screen = controller.setup().get();
        playing(screen, "1920 x 1080");
        return screen;
    }

    private static void playing(Activity screen, String resolution) throws InterruptedException {
        // Polls until the resolution label equals the text exactly, unlike the phone tests, which
        // match only its start.
        await(() -> resolution.equals(((TextView) screen.findViewById(R.id.channel_resolution)).getText().toString()));
    }

    /** The rows of a list: channel names, or category names. */
    private static List<String> rows(Activity screen, int listId) {
        // getItemAtPosition is used: Channel rows give their name and every other row is cast to
        // String, so a row of another type would throw ClassCastException.
        ListView list = screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            rows.add(item instanceof Channel ? ((Channel) item).name : (String) item);
        }
        return rows;
    }

    private static List<String> channels(Activity screen) {
        return rows(screen, R.id.chan_list);
    }

    private static void click(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // A real row view is built from the adapter and passed along for listeners that read the
        // clicked view; idling the main looper then runs whatever the click posted before the test
        // continues.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the latest dialog's field and presses its OK button. */
    private static void answer(int fieldId, int okId, String text) {
        // Takes the latest dialog, so it must come straight after the action that shows the wanted
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        dialog.findViewById(okId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachScreenIsRoutedOpensListsAndPlays() throws Exception {
        // Each row: the live player setting, the screen style setting, and the activity the route
        // must return for both.
        Object[][] routes = {
                {"liveexoplayer1", "Livescreennormal", M3uTvBoxExoNormalTvPlayerActivity.class},
                {"liveexoplayer1", "Livescreenclassic", M3uTvBoxExoTvPlayerActivity.class},
                {"liveandroidplayer1", "Livescreennormal", M3uTvBoxIjkNormalTvPlayerActivity.class},
                {"liveandroidplayer1", "Livescreenclassic", M3uTvBoxIjkTvPlayerActivity.class},
                {"livevlcplayer1", "Livescreennormal", M3uTvBoxVlcNormalTvPlayerActivity.class},
                {"livevlcplayer1", "Livescreenclassic", M3uTvBoxVlcTvPlayerActivity.class}};
        for (Object[] route : routes) {
            // Both settings are committed synchronously, so the route call two lines down reads
            // them.
            context.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", (String) route[0]).commit();
            context.getSharedPreferences("LiveScreenPreferences", 0).edit().putString("Livemainscreen", (String) route[1]).commit();
            // true selects the TV box screens, where the phone tests pass false.
            Class<? extends Activity> type = (Class<? extends Activity>) HomeActivity.route(CatalogueLoader.LIVE, HomeActivity.M3U, true, context);
            assertEquals(route[2], type);

            Activity screen = open(Robolectric.buildActivity(type));
            assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Adult"), rows(screen, R.id.cat_list));
            assertEquals(Arrays.asList("News One", "News Two"), channels(screen));
        }
        // With the mode back to normal, the Exo normal screen still opens and lists the News
        // channels.
        tv(false);
        assertEquals(Arrays.asList("News One", "News Two"), channels(open(Robolectric.buildActivity(M3uTvBoxExoNormalTvPlayerActivity.class))));
    }

    @Test
    public void zapsUpAndDownInFullscreenThroughARelativeRedirect() throws Exception {
        // Clicking the first channel, already playing, turns on full screen; there DPAD_UP leads
        // to 2. News Two at 1280 x 720 and DPAD_DOWN back to News One at 1920 x 1080.
        M3uTvBoxExoTvPlayerActivity screen = open(Robolectric.buildActivity(M3uTvBoxExoTvPlayerActivity.class));
        click(screen, R.id.chan_list, 0);
        assertTrue(screen.fullscreen);
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        playing(screen, "1280 x 720");
        assertEquals("2. News Two", ((TextView) screen.findViewById(R.id.channel_full_name)).getText().toString());
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        playing(screen, "1920 x 1080");
    }

    @Test
    public void favouritesAndHistoryOutliveTheScreen() throws Exception {
        M3uTvBoxIjkNormalTvPlayerActivity.favourites = null; // opened on an earlier test's application
        ActivityController<M3uTvBoxIjkNormalTvPlayerActivity> first = Robolectric.buildActivity(M3uTvBoxIjkNormalTvPlayerActivity.class);
        M3uTvBoxIjkNormalTvPlayerActivity screen = open(first);
        // Position 1 is News Two; the favourite button's text changing to the remove string shows
        // it was added.
        click(screen, R.id.chan_list, 1);
        playing(screen, "1280 x 720");
        screen.findViewById(R.id.favourite_button).performClick();
        assertEquals(screen.getString(R.string.remove_from_favourites), ((TextView) screen.findViewById(R.id.favourite_button)).getText().toString());
        first.pause().stop().destroy();

        screen = open(Robolectric.buildActivity(M3uTvBoxIjkNormalTvPlayerActivity.class));
        // On the reopened screen position 0 is Favourite and position 1 is History; History lists
        // the last played first, News Two, then News One, which played on the first opening.
        click(screen, R.id.cat_list, 0);
        assertEquals(Arrays.asList("News Two"), channels(screen));
        click(screen, R.id.cat_list, 1);
        assertEquals(Arrays.asList("News Two", "News One"), channels(screen));
    }

    @Test
    public void searchRefusesAnEmptyQueryAndFindsAChannel() throws Exception {
        Activity screen = open(Robolectric.buildActivity(M3uTvBoxVlcTvPlayerActivity.class));
        screen.findViewById(R.id.search_button).performClick();
        // A single space counts as empty: the toast shows and the dialog stays up, so the next
        // answer reaches the same dialog.
        answer(R.id.search_et, R.id.search_ok_button, " ");
        assertEquals(screen.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Lower-case "two" still finds News Two, so the search ignores case.
        answer(R.id.search_et, R.id.search_ok_button, "two");
        assertEquals(Arrays.asList("News Two"), channels(screen));
    }

    @Test
    public void anAdultGroupOpensOnlyWithThePin() throws Exception {
        M3uTvBoxVlcNormalTvPlayerActivity screen = open(Robolectric.buildActivity(M3uTvBoxVlcNormalTvPlayerActivity.class));
        // Position 4 is Adult, after Favourite, History, News and Sports; choosing it brings up
        // the PIN dialog answered below.
        click(screen, R.id.cat_list, 4);
        answer(R.id.lock_et, R.id.lock_ok_button, "1234");
        assertEquals(screen.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(channels(screen).isEmpty());
        // The second answer is accepted, and channelCount must then equal the two channels shown.
        answer(R.id.lock_et, R.id.lock_ok_button, "0000");
        assertEquals(Arrays.asList("Late Night", "Night Club"), channels(screen));
        assertEquals(2, screen.channelCount);
    }

    @Test
    public void theCategoryPanelSlidesAwayAndBack() throws Exception {
        Activity screen = open(Robolectric.buildActivity(M3uTvBoxIjkTvPlayerActivity.class));
        // With the channel list focused, the first DPAD_LEFT hides the category panel and a second
        // one shows it again.
        View channelList = screen.findViewById(R.id.chan_list);
        channelList.requestFocus();
        channelList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.GONE, screen.findViewById(R.id.cat_list_layout).getVisibility());
        channelList.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cat_list_layout).getVisibility());
    }

    @Test
    public void aStreamThatFailsIsPlayedAgain() throws Exception {
        M3uTvBoxExoNormalTvPlayerActivity screen = open(Robolectric.buildActivity(M3uTvBoxExoNormalTvPlayerActivity.class));
        // The repository's first category, whose second channel the click plays as News Two;
        // editing its url changes what that click opens.
        Channel newsTwo = ChannelRepository.categories.get(0).channels.get(1);
        String url = newsTwo.url;
        newsTwo.url = provider.url() + "/demo/demo123/999.ts";
        click(screen, R.id.chan_list, 1);
        // Waits until player.k() returns 1, then the real url goes back before the looper moves on
        // 4 seconds, so anything the screen runs in that time opens the real 1280 x 720 stream.
        await(() -> screen.player.k() == 1);
        newsTwo.url = url;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        playing(screen, "1280 x 720");
    }

    @Test
    public void theVlcPanelScreenPlaysAgainAfterAPause() throws Exception {
        ActivityController<M3uTvBoxVlcNormalTvPlayerActivity> controller = Robolectric.buildActivity(M3uTvBoxVlcNormalTvPlayerActivity.class);
        M3uTvBoxVlcNormalTvPlayerActivity screen = open(controller);
        // After pause then resume, mediaPlayer has to report playing again.
        controller.pause().resume();
        await(() -> screen.mediaPlayer.isPlaying());
    }

    @Test
    public void aChannelWhoseNameIsPartOfThePlayingOnesCanBeChosen() throws Exception {
        Activity screen = open(Robolectric.buildActivity(M3uTvBoxIjkNormalTvPlayerActivity.class));
        Channel newsTwo = ChannelRepository.categories.get(0).channels.get(1);
        String name = newsTwo.name;
        // News becomes a prefix of News One, the playing channel; the name is restored in finally
        // so later tests see the real one even when the wait fails.
        newsTwo.name = "News";
        try {
            click(screen, R.id.chan_list, 1);
            playing(screen, "1280 x 720");
        } finally {
            newsTwo.name = name;
        }
    }
}
