/*
 * Follows a portal playlist from HomeActivity through its film categories to the film players,
 * against a provider server started for each test from a copy of the stub data in a temporary
 * folder. The copy lets portalStatus rewrite portal.json, binding the first account to this
 * device's first MAC and switching it between active (0) and refused (1), even while the server
 * runs. portalMovies, pick and step chain together: home screen to the Movies dialog's list,
 * category 0 to the intent of a film's player, and a running player to the intent its next or
 * previous button starts. The tests then check category locks, the phone and TV players,
 * favourites, paging through films, start and stop reports, and what a refused device keeps.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zara.play1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.core.AppConstants;
import app.core.CategoryAdapter;
import app.core.HttpHelper;
import app.core.LockedTextAdapter;
import app.core.MacAddressHelper;
import app.core.SessionConfig;
import iptv.player.data.storage.FavouritesManager;
import server.ProviderServer;

/** A portal playlist: its film categories and films, the players of a TV and a phone, steps, favourites, reports, a refused device. */
@RunWith(RobolectricTestRunner.class)
public class PortalRouteTest {

    /**
     * Each test gets its own data directory, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private ProviderServer provider;

    @Before
    public void startServers() throws Exception {
        data = folder.newFolder("data");
        // Every stub file is copied, so rewriting portal.json never alters the shared stub folder.
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        // The account is made active before the server starts, so its first reply already accepts
        // this device.
        portalStatus(0);
        provider = ProviderServer.start(data);
    }

    @After
    public void stopServers() {
        provider.stop();
    }

    /** The data's first portal account, given this device's MAC and the status (0 active, 1 refused). */
    private void portalStatus(int status) throws Exception {
        // Reads the untouched stub file rather than the copy, so each call starts from the
        // original data and changes only mac and status.
        JSONObject portal = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data/portal.json").toPath())));
        portal.getJSONArray("accounts").getJSONObject(0)
                .put("mac", MacAddressHelper.getMacAddresses(RuntimeEnvironment.getApplication())[0]).put("status", status);
        Files.write(new File(data, "portal.json").toPath(), portal.toString().getBytes());
    }

    /** Behind the licence check (refused: no key here), the portal playlist loaded and its Movies entry open: the dialog's list. */
    private ListView portalMovies(HomeActivity home) throws Exception {
        // Waits for the activity HomeActivity starts once set up, then clears it, so later checks
        // of started activities see only a player.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(home).clearNextStartedActivities();
        // A playlists reply built by hand: one portal playlist whose URL points at the provider's
        // portal.php, handed straight to showPlaylists.
        home.showPlaylists(new JSONObject().put("status", true).put("playlists", new JSONArray()
                .put(new JSONObject().put("name", "Demo portal").put("kind", HomeActivity.PORTAL).put("url", provider.url() + "/portal.php"))));
        home.playlistList.performItemClick(null, 0, 0);
        // The menu shows only once the portal playlist has loaded, so Movies is not clicked too
        // early.
        await(() -> home.menuLayout.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.movies_button).performClick();
        // The Movies dialog's list is the first child of its content view.
        return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void tv() {
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /** Category 0 (Action) opened and its film at index picked: the player's intent. */
    private Intent pick(int index) throws Exception {
        // A new HomeActivity on each call, so pick always walks the route from the start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = portalMovies(home);
        list.performItemClick(null, 0, 0);
        // The same ListView swaps its CategoryAdapter for a LockedTextAdapter once the category's
        // films arrive, so this wait means the films are loaded.
        await(() -> list.getAdapter() instanceof LockedTextAdapter);
        list.performItemClick(null, index, index);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The player started with the intent once its stream plays; the intent it starts after the click on view. */
    private Intent step(Intent intent, int view) throws Exception {
        IjkBoxPlayerActivity player = Robolectric.buildActivity(IjkBoxPlayerActivity.class, intent).setup().get();
        // The button is clicked only once the stream plays, and stepping must both start a new
        // player and finish this one.
        await(() -> player.videoView.isPlaying());
        player.findViewById(view).performClick();
        await(() -> shadowOf(player).peekNextStartedActivity() != null);
        assertTrue(player.isFinishing());
        return shadowOf(player).getNextStartedActivity();
    }

    private String film(int id, String ext) {
        // For example film(202, "mkv") gives the server URL followed by
        // "/movie/demo/demo123/202.mkv".
        return provider.url() + "/movie/demo/demo123/" + id + "." + ext;
    }

    @Test
    public void theCategoriesShowTheirLocksAndOnAPhoneAFilmPlaysInTheVideoPlayer() throws Exception {
        ListView categories = portalMovies(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertTrue(categories.getAdapter() instanceof CategoryAdapter);
        // Two categories: Action at 0 with its lock hidden, Adult Movies at 1 with movie_lock
        // visible.
        assertEquals(2, categories.getCount());
        View adult = categories.getAdapter().getView(1, null, categories);
        assertEquals("Adult Movies", ((TextView) adult.findViewById(R.id.label)).getText().toString());
        assertEquals(View.VISIBLE, adult.findViewById(R.id.movie_lock).getVisibility());
        assertEquals(View.GONE, categories.getAdapter().getView(0, null, categories).findViewById(R.id.movie_lock).getVisibility());

        Intent intent = pick(0);
        // Without tv() the device stays in normal mode, so the first film, 201, goes to
        // IjkVideoPlayerActivity.
        assertEquals(IjkVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(film(201, "mp4"), intent.getStringExtra("url"));
        IjkVideoPlayerActivity player = Robolectric.buildActivity(IjkVideoPlayerActivity.class, intent).setup().get();
        await(() -> player.videoView.isPlaying());
        assertEquals("Fast Road", player.vodNameLabel.getText().toString());
    }

    @Test
    public void onATvAFilmBecomesAFavouriteNextLoadsTheCategorysNextPageAndPreviousStepsBack() throws Exception {
        tv();
        Intent intent = pick(0);
        // On a TV the same film goes to IjkBoxPlayerActivity, marked with the portal extra
        // "stalkerplay".
        assertEquals(IjkBoxPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("stalkerplay", intent.getStringExtra("portal"));
        IjkBoxPlayerActivity player = Robolectric.buildActivity(IjkBoxPlayerActivity.class, intent).setup().get();
        await(() -> player.videoView.isPlaying());
        assertEquals("Fast Road", player.vodNameLabel.getText().toString());
        player.findViewById(R.id.movie_favourite).performClick();
        // The favourite is stored under the film id "201" and AppConstants.portalId, and the
        // button text turns to remove_fav.
        assertTrue(new FavouritesManager(player).contains("201", AppConstants.portalId));
        assertEquals(player.getString(R.string.remove_fav), player.favouriteText);

        // Next from film 201 gives 202 at index 1, next again gives 203, "Iron Bay"; previous from
        // 203 gives 202 back with sFocus "previousmovie".
        Intent second = step(intent, R.id.next_icon);
        assertEquals(film(202, "mkv"), second.getStringExtra("url"));
        assertEquals(1, second.getIntExtra("mIndex", -1));
        Intent third = step(second, R.id.next_icon);
        assertEquals(film(203, "mp4"), third.getStringExtra("url"));
        assertEquals("Iron Bay", third.getStringExtra("name"));
        Intent back = step(third, R.id.prev_icon);
        assertEquals(film(202, "mkv"), back.getStringExtra("url"));
        assertEquals("previousmovie", back.getStringExtra("sFocus"));
    }

    @Test
    public void aPlayerThatReportsTellsThePortalOfTheStartAndTheStop() throws Exception {
        // A separately built Exo player plays the URL pick returned; the provider must record
        // "play 201 " plus that URL on setup and "stop" after pause.
        String url = pick(0).getStringExtra("url");
        ActivityController<ExoMoviesMobilePlayerActivity> exo = Robolectric.buildActivity(ExoMoviesMobilePlayerActivity.class,
                new Intent().putExtra("url", url).putExtra("vId", 201).putExtra("name", "Fast Road").putExtra("orgName", "Fast Road")).setup();
        await(() -> provider.reports().contains("play 201 " + url));
        exo.pause();
        await(() -> provider.reports().contains("stop"));
    }

    @Test
    public void aDeviceThePortalNoLongerAcceptsKeepsItsFilmWhenSteppingOn() throws Exception {
        tv();
        // The second film is picked so previous has a film to step to.
        IjkBoxPlayerActivity player = Robolectric.buildActivity(IjkBoxPlayerActivity.class, pick(1)).setup().get();
        await(() -> player.videoView.isPlaying());
        // The current token is kept; after the account is refused, the next request must leave a
        // different token and a 403 status.
        String token = SessionConfig.token;
        portalStatus(1);
        player.findViewById(R.id.prev_icon).performClick();
        await(() -> !token.equals(SessionConfig.token) && HttpHelper.statusCode == 403);
        // The short sleep and main looper idle let any reply handling the player has queued run
        // before checking that nothing started.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // A refused device starts no new activity, stays on screen and keeps playing.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertFalse(player.isFinishing());
        assertTrue(player.videoView.isPlaying());
    }
}
