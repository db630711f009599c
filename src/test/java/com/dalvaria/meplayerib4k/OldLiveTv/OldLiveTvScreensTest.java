/*
 * Drives the three live TV player screens (OIjkTvPlayerActivity, ONIjkTvPlayerActivity,
 * OVlcTvPlayerActivity) under Robolectric with the device reported as a TV, against a provider
 * server started once for the whole class from the stub data folder. Before each test the parental
 * PIN is written to the "portalpass" preference and loaded into AppConstants, and the demo account
 * catalogue is loaded, blocking until it is done, so every screen built afterwards sees the same
 * categories and channels. Small helpers read text views, list the shown channel names, click list
 * rows, send key-down events and fill the latest dialog. After each test the PIN held in
 * AppConstants is put back, because it is static state shared by every test in the run.
 */
package com.dalvaria.meplayerib4k.OldLiveTv;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static com.dalvaria.meplayerib4k.Waiting.awaitAdvancing;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zara.play1.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.model.ChannelItem;
import server.ProviderServer;

/** The account playlist's live TV screens on a TV, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldLiveTvScreensTest {

    /**
     * Static so a single server serves all tests; startProvider starts it and stopProvider stops
     * it.
     */
    private static ProviderServer provider;
    /**
     * AppConstants.parentalPin as it was before loadParentalPin changed it, kept so restorePin can
     * undo that change.
     */
    private String defaultPin;

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = ProviderServer.start(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    @Before
    public void loadAccountOnATv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The UI mode must be set before any screen is built so the screens see a television
        // device.
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        defaultPin = AppConstants.parentalPin;
        // commit writes synchronously, so the value is in place when loadParentalPin reads it on
        // the next line; the tests unlock the adult category with this "4321".
        context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("portalpass", "4321").commit();
        AppConstants.loadParentalPin(context);
        // awaitLoaded returns only once loadAccount has called back the listener, so each test
        // starts with the catalogue fully loaded.
        awaitLoaded(listener -> CatalogueLoader.loadAccount(context, "Demo", provider.url(), "demo", "demo123", listener));
    }

    @After
    public void restorePin() {
        // Without this, later tests in the same run would inherit the PIN "4321".
        AppConstants.parentalPin = defaultPin;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * Lists what chan_list shows right now, casting each adapter item to ChannelItem; an empty
     * category gives an empty list.
     */
    private static List<String> channels(Activity screen) {
        Adapter adapter = list(screen, R.id.chan_list).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ChannelItem) adapter.getItem(i)).name);
        }
        return names;
    }

    private static void click(Activity screen, int listId, int position) {
        // A null view and the position used as the row id are enough for listeners that only read
        // the position.
        list(screen, listId).performItemClick(null, position, position);
    }

    private static void press(Activity screen, int keyCode) {
        // onKeyDown is called directly, so only the activity's own key handling runs, not view
        // focus dispatch.
        screen.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Types into the field of the dialog on show and presses its OK button. */
    private static void answer(int field, int ok, String text) {
        // The latest dialog is the last one shown, so answer relies on the step before it having
        // opened the dialog it should fill.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
    }

    @Test
    public void classicScreenListsPlaysZapsAndShowsNowAndNext() throws Exception {
        // setup() takes the activity through create, start and resume, so its lists are already
        // filled.
        OIjkTvPlayerActivity screen = Robolectric.buildActivity(OIjkTvPlayerActivity.class).setup().get();
        ListView categories = list(screen, R.id.cat_list);
        // Five categories: index 2 is News, 3 Sport, 4 the PIN-locked adult one; later tests use 0
        // as favourites and 1 as recently played.
        assertEquals(5, categories.getCount());
        assertEquals("News", categories.getItemAtPosition(2));
        // The News channels show before any click, so the screen opens on category 2, and its
        // first channel starts at 1920 x 1080.
        assertEquals(Arrays.asList("News One", "News Two"), channels(screen));
        awaitAdvancing(() -> text(screen, R.id.channel_resolution).equals("1920 x 1080"));

        click(screen, R.id.cat_list, 3);
        assertEquals(Arrays.asList("Sport One", "Sport Two"), channels(screen));
        // The first click on a channel fills its now-and-next programmes; the two titles are
        // compared as a set so either order passes.
        click(screen, R.id.chan_list, 0);
        awaitAdvancing(() -> text(screen, R.id.channel_full_program).length() > 0);
        assertEquals(new HashSet<>(Arrays.asList("Football Live", "Highlights")),
                new HashSet<>(Arrays.asList(text(screen, R.id.channel_full_program), text(screen, R.id.channel_next_full_program))));
        // The time range must look like two clock times joined by " - ", for example "20:00 -
        // 21:00".
        assertTrue(text(screen, R.id.current_program_date_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        // A second click on the same channel switches the screen to fullscreen.
        click(screen, R.id.chan_list, 0);
        assertTrue(screen.isFullscreen);
        // In fullscreen, DPAD_UP zaps to Sport Two, seen at 720 x 576, and DPAD_DOWN zaps back to
        // Sport One at 1920 x 1080.
        press(screen, KeyEvent.KEYCODE_DPAD_UP);
        awaitAdvancing(() -> text(screen, R.id.channel_resolution).equals("720 x 576"));
        assertTrue(text(screen, R.id.channel_full_name).endsWith("Sport Two"));
        press(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitAdvancing(() -> text(screen, R.id.channel_resolution).equals("1920 x 1080"));
    }

    @Test
    public void lateShortEpgReplyOnlyLabelsTheRowOfTheChannelLeft() throws Exception {
        OIjkTvPlayerActivity screen = Robolectric.buildActivity(OIjkTvPlayerActivity.class).setup().get();
        click(screen, R.id.cat_list, 3);
        // After the Sport click, currentChannel is Sport One; it is kept as the channel about to
        // be left.
        ChannelItem left = screen.currentChannel;
        // Starts a short EPG request for Sport One by hand, built the way the screen builds it
        // (credentials, get_short_epg, stream id, limit 50).
        screen.fetchShortEpg(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password="
                + AppConstants.password + "&action=get_short_epg&stream_id=" + left.streamId + "&limit=50", left);
        // The screen moves to Sport Two before the reply lands; once that reply fills
        // left.currentProgram, the shown programme must still not be Sport One's.
        click(screen, R.id.chan_list, 1);
        await(() -> !left.currentProgram.isEmpty());
        assertFalse(text(screen, R.id.channel_full_program).equals(left.currentProgram));
    }

    @Test
    public void normalScreenKeepsFavouritesRecentsAndTheLastChannelAcrossARestart() throws Exception {
        ActivityController<ONIjkTvPlayerActivity> first = Robolectric.buildActivity(ONIjkTvPlayerActivity.class).setup();
        ONIjkTvPlayerActivity screen = first.get();
        // A long click on News row 1 opens a dialog whose okay button makes News Two a favourite,
        // which category 0 later lists.
        list(screen, R.id.chan_list).getOnItemLongClickListener().onItemLongClick(list(screen, R.id.chan_list), null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
        click(screen, R.id.cat_list, 3);
        click(screen, R.id.chan_list, 0);
        // Destroying the first instance means the second must read favourites, recents and the
        // last channel back from storage.
        first.pause().stop().destroy();

        ONIjkTvPlayerActivity again = Robolectric.buildActivity(ONIjkTvPlayerActivity.class).setup().get();
        // The restart resumes in fullscreen on the channel played last, Sport One.
        assertTrue(again.fullscreen);
        assertEquals("Sport One", again.currentChannel.name);
        press(again, KeyEvent.KEYCODE_BACK);
        press(again, KeyEvent.KEYCODE_BACK);
        click(again, R.id.cat_list, 0);
        assertEquals(Arrays.asList("News Two"), channels(again));
        click(again, R.id.cat_list, 1);
        // Recents list the newest first: Sport One, clicked in this test, ahead of News One, which
        // played when the screen first opened.
        assertEquals(Arrays.asList("Sport One", "News One"), channels(again));
    }

    @Test
    public void vlcScreenFindsByNameAndLocksTheAdultCategory() throws Exception {
        OVlcTvPlayerActivity screen = Robolectric.buildActivity(OVlcTvPlayerActivity.class).setup().get();
        // Waits for the first channel to play before using search.
        awaitAdvancing(() -> text(screen, R.id.channel_resolution).equals("1920 x 1080"));

        screen.findViewById(R.id.search_button).performClick();
        // An empty query only shows the no_text_found_to_search toast; the next answer fills the
        // latest dialog again.
        answer(R.id.search_et, R.id.search_ok_button, "");
        assertEquals(screen.getString(R.string.no_text_found_to_search), ShadowToast.getTextOfLatestToast());
        // "SPORT" matches "Sport One" and "Sport Two", so the match ignores case.
        answer(R.id.search_et, R.id.search_ok_button, "SPORT");
        assertEquals(Arrays.asList("Sport One", "Sport Two"), channels(screen));

        click(screen, R.id.cat_list, 4);
        // Category 4 asks for a PIN: a wrong one shows incorrect_pin and leaves the list empty,
        // the one set in loadAccountOnATv shows the two adult channels.
        answer(R.id.lock_et, R.id.lock_ok_button, "0000");
        assertEquals(screen.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(0, channels(screen).size());
        answer(R.id.lock_et, R.id.lock_ok_button, "4321");
        assertEquals(Arrays.asList("Late Night", "Night Club"), channels(screen));
    }

    @Test
    public void adultChannelIsNeitherKeptInHistoryNorResumed() throws Exception {
        // One scenario for each of the three screens; recentchannel.db is deleted first so recents
        // from the previous pass do not carry over.
        for (Class<? extends Activity> kind : Arrays.asList(OIjkTvPlayerActivity.class, ONIjkTvPlayerActivity.class, OVlcTvPlayerActivity.class)) {
            RuntimeEnvironment.getApplication().deleteDatabase("recentchannel.db");
            ActivityController<? extends Activity> first = Robolectric.buildActivity(kind).setup();
            click(first.get(), R.id.cat_list, 4);
            answer(R.id.lock_et, R.id.lock_ok_button, "4321");
            click(first.get(), R.id.chan_list, 0);
            assertTrue(text(first.get(), R.id.channel_full_name).endsWith("Late Night"));
            // Category 1 is recently played, which must not hold the adult channel just played;
            // the screen's simple name is the failure message, to tell the passes apart.
            click(first.get(), R.id.cat_list, 1);
            assertFalse(kind.getSimpleName(), channels(first.get()).contains("Late Night"));
            first.pause().stop().destroy();

            Activity again = Robolectric.buildActivity(kind).setup().get();
            // A fresh instance must not resume on the adult channel either.
            assertFalse(kind.getSimpleName(), text(again, R.id.channel_full_name).endsWith("Late Night"));
            // Finishes the second instance before the next screen class is tried.
            again.finish();
        }
    }
}
