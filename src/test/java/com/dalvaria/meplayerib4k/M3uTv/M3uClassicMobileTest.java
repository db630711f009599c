/*
 * Runs every behaviour on each of three M3U live screens for phones and tablets, looping over
 * SCREENS inside each test instead of parameterizing. Before each test a new ProviderServer is
 * started, the screens' static favourites fields are set to null and the M3U playlist is loaded;
 * after each test the server is stopped. Screens are built with setup and are only destroyed where
 * a test reopens one. Helpers find list rows by their names and answer the latest dialog.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.model.Channel;
import app.core.storage.FavouritesStore;
import server.ProviderServer;

/**
 * The M3U live screens for phones and tablets (Exo, Ijk, VLC) on the provider stand-in's M3U
 * playlist, each job on the three screens, which the home menu routes to by the live player setting.
 */
@RunWith(RobolectricTestRunner.class)
public class M3uClassicMobileTest {

    /**
     * Its order matches the players array in the tablet test, where index i pairs each setting
     * with SCREENS.get(i).
     */
    private static final List<Class<? extends Activity>> SCREENS = List.of(M3uClassicExoMobileActivity.class,
            M3uClassicIjkMobileActivity.class, M3uClassicVlcMobileActivity.class);
    private ProviderServer server;

    @Before
    public void loadPlaylist() throws Exception {
        server = ProviderServer.start(new File("stubs/server/data"));
        // These static fields outlive a test, so they are reset before any screen opens.
        M3uClassicExoMobileActivity.favourites = null;
        M3uClassicIjkMobileActivity.favourites = null;
        M3uClassicVlcMobileActivity.favouritesStore = null;
        awaitLoaded(listener -> CatalogueLoader.loadM3u(RuntimeEnvironment.getApplication(), "Demo", server.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", listener));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows of a list: category names, or channel names. */
    private static List<String> rows(Activity activity, int id) {
        // String.valueOf turns a null row into "null" instead of throwing.
        ListAdapter adapter = ((ListView) activity.findViewById(id)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof Channel ? ((Channel) item).name : String.valueOf(item));
        }
        return rows;
    }

    private static void tap(Activity activity, int list, String row) {
        ListView view = activity.findViewById(list);
        // A row not found gives -1, passed on unchecked; the view argument is null, so the
        // listener gets only position and id.
        int position = rows(activity, list).indexOf(row);
        view.performItemClick(null, position, position);
    }

    /** Waits for the screen to play the channel: its number and name, and the size the stream declares (Ijk adds its quality). */
    private static void awaitPlaying(Activity activity, String channel, String size) throws InterruptedException {
        // The full name must match exactly and the resolution only by its start, both at the same
        // moment.
        await(() -> text(activity, R.id.channel_full_name).equals(channel) && text(activity, R.id.channel_resolution).startsWith(size));
    }

    /** Types into the latest dialog's field and presses its button. */
    private static Dialog answer(int field, String text, int button) {
        // The dialog is returned so a caller can check whether it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void aTabletListsThePlaylistsGroupsAndChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] players = {"liveexoplayer1", "liveandroidplayer1", "livevlcplayer1"};
        for (int i = 0; i < players.length; i++) {
            context.getSharedPreferences("liveplayerPreferences1", 0).edit().putString("liveappplayer1", players[i]).commit();
            // false asks for the phone and tablet screens; the route must give the screen at the
            // same index as the player setting.
            Class<?> screen = HomeActivity.route(CatalogueLoader.LIVE, HomeActivity.M3U, false, context);
            assertEquals(SCREENS.get(i), screen);
            Activity activity = Robolectric.buildActivity(SCREENS.get(i)).setup().get();
            assertEquals(List.of("Favourite", "History", "News", "Sports", "Adult"), rows(activity, R.id.cat_list));
            assertEquals(List.of("News One", "News Two"), rows(activity, R.id.chan_list));
            ListView channels = activity.findViewById(R.id.chan_list);
            // Row 1 is built directly to check that its label carries the playlist number, 2. News
            // Two.
            View row = channels.getAdapter().getView(1, null, channels);
            assertEquals("2. News Two", ((TextView) row.findViewById(R.id.chan_name)).getText().toString());
            tap(activity, R.id.cat_list, "Sports");
            assertEquals(List.of("Sport One", "Sport Two"), rows(activity, R.id.chan_list));
        }
    }

    @Test
    public void theChosenChannelPlaysFromThePlaylistsUrl() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            awaitPlaying(activity, "1. News One", "1920 x 1080");
            // News Two's URL answers with a redirect to the stream.
            tap(activity, R.id.chan_list, "News Two");
            awaitPlaying(activity, "2. News Two", "1280 x 720");
        }
    }

    @Test
    public void theArrowsZapUpAndDown() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // next leads from 1. News One to 2. News Two, and prev leads back.
            activity.findViewById(R.id.next).performClick();
            awaitPlaying(activity, "2. News Two", "1280 x 720");
            activity.findViewById(R.id.prev).performClick();
            awaitPlaying(activity, "1. News One", "1920 x 1080");
        }
    }

    @Test
    public void theArrowsZapFromThePlayingChannelAfterAnotherGroupIsShown() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            tap(activity, R.id.chan_list, "News Two");
            // History then lists News Two before News One, so next, taken from the playing News
            // Two, must play History's second row, shown as 2. News One.
            tap(activity, R.id.cat_list, "History");
            activity.findViewById(R.id.next).performClick();
            awaitPlaying(activity, "2. News One", "1920 x 1080");
        }
    }

    @Test
    public void favouritesAndHistoryOutliveTheScreen() throws Exception {
        // A key is stored through FavouritesStore before any screen opens; the Favourite list
        // below must still hold only News Two.
        new FavouritesStore(RuntimeEnvironment.getApplication()).add("a film's key");
        for (Class<? extends Activity> screen : SCREENS) {
            ActivityController<? extends Activity> first = Robolectric.buildActivity(screen).setup();
            ListView channels = first.get().findViewById(R.id.chan_list);
            tap(first.get(), R.id.chan_list, "News Two");
            // Row 1 is News Two in the News list; the long press and OK add it to favourites.
            channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
            first.pause().stop().destroy();

            Activity again = Robolectric.buildActivity(screen).setup().get();
            tap(again, R.id.cat_list, "History");
            assertEquals(List.of("News Two", "News One"), rows(again, R.id.chan_list));
            tap(again, R.id.cat_list, "Favourite");
            assertEquals(List.of("News Two"), rows(again, R.id.chan_list));
            channels = again.findViewById(R.id.chan_list);
            // Row 0 is News Two in Favourite; confirming again removes it and leaves the list
            // empty.
            channels.getOnItemLongClickListener().onItemLongClick(channels, null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_okay).performClick();
            assertEquals(List.of(), rows(again, R.id.chan_list));
        }
    }

    @Test
    public void searchFindsAChannelAndRefusesAnEmptyQuery() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.live_search_button).performClick();
            // An empty query leaves the dialog showing; capital "TWO" still finds News Two.
            assertTrue(answer(R.id.search_et, "", R.id.search_ok_button).isShowing());
            answer(R.id.search_et, "TWO", R.id.search_ok_button);
            assertEquals(List.of("News Two"), rows(activity, R.id.chan_list));
        }
    }

    @Test
    public void theAdultGroupOpensWithThePinOnly() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            tap(activity, R.id.cat_list, "Adult");
            assertEquals(List.of(), rows(activity, R.id.chan_list));
            // A wrong PIN leaves Adult empty; only AppConstants.parentalPin shows its two
            // channels.
            answer(R.id.lock_et, "1234", R.id.lock_ok_button);
            assertEquals(List.of(), rows(activity, R.id.chan_list));
            answer(R.id.lock_et, AppConstants.parentalPin, R.id.lock_ok_button);
            assertEquals(List.of("Late Night", "Night Club"), rows(activity, R.id.chan_list));
        }
    }
}
