/*
 * Runs the film and episode player activities against a local ProviderServer loaded from
 * stubs/server/data. Before each test the server starts, the Demo account is loaded through
 * CatalogueLoader and its first film is kept; after each test the server stops and the portal
 * address is cleared. The tests build the intent the detail screen would send, start a player,
 * drive it with clicks, keys and touches, move the main looper clock with run, and read back the
 * time labels, toasts, dialogs, the next started intent or the reports the server has logged.
 * Waiting.await bridges the server's own threads and the looper.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zara.play1.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.ChannelRepository;
import app.core.SessionConfig;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;
import app.core.model.VodItem;
import app.core.storage.PlaybackStore;
import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;
import server.ProviderServer;

/** The film and episode players against the provider stand-in, with a film as the detail screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayersTest {

    /**
     * IjkVideoPlayerActivity is handled apart in the tests: it gets no resume step, a TV-mode pass
     * and an error flag instead of a toast. IjkBoxPlayerActivity is left out here and appears only
     * in the last test.
     */
    private static final Class<?>[] PLAYERS = {IjkMoviesMobilePlayerActivity.class, ExoMoviesMobilePlayerActivity.class,
            VlcMoviesMobileActivity.class, VlcMobileTvSeriesPlayerActivity.class, IjkVideoPlayerActivity.class};
    private final Context context = RuntimeEnvironment.getApplication();
    private ProviderServer provider;
    /**
     * The first film of the loaded catalogue; its name, icon and stream id go into every film
     * intent.
     */
    private VodItem film;

    @Before
    public void loadAccount() throws Exception {
        // The data folder path is relative to the directory the tests run in.
        provider = ProviderServer.start(new File("stubs/server/data"));
        // This static is cleared before each test so that a value from an earlier test cannot
        // carry over.
        IjkMoviesMobilePlayerActivity.watchHistory = null;
        // awaitLoaded fails the test if the loader reports a failure.
        awaitLoaded(listener -> CatalogueLoader.loadAccount(context, "Demo", provider.url(), "demo", "demo123", listener));
        film = ChannelRepository.allMovies.get(0);
    }

    @After
    public void stop() {
        provider.stop();
        // Two tests set this static for portal reporting, and clearing it keeps the other tests
        // from starting with it set.
        SessionConfig.portalUrl = null;
    }

    /** Lets the players' clocks run: the streams' positions follow the main looper's clock. */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The intent MoviesM3uDetailActivity builds for a film of the account. */
    private Intent filmIntent(Class<?> player, String streamId) {
        // The URL has the form server/movie/user/password/id.mp4, so a stream id the server lacks,
        // such as "999", gives a URL with no stream behind it.
        return new Intent(context, player)
                .putExtra("url", AppConstants.serverUrl + "/movie/" + AppConstants.username + "/" + AppConstants.password + "/" + streamId + ".mp4")
                .putExtra("name", film.name).putExtra("description", "").putExtra("orgName", film.name)
                .putExtra("logo", film.streamIcon).putExtra("vodOrSeries", "vod").putExtra("mIndex", 0)
                .putExtra("catIndex", 0).putExtra("sFocus", "natural").putExtra("streamId", streamId)
                .putExtra("mGenre", "").putExtra("mYear", "");
    }

    private static Activity start(Class<?> player, Intent intent) {
        // setup() runs create, start and resume, so the player begins loading its stream before
        // this returns.
        return (Activity) Robolectric.buildActivity(player.asSubclass(Activity.class), intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The current time label in seconds. */
    private static long shown(Activity activity) {
        // Reads h:m:s or m:s from left to right: "1:35:00" gives (1*60+35)*60+0 = 5700, and
        // "47:30" gives 47*60+30 = 2850.
        long seconds = 0;
        for (String part : text(activity, R.id.songCurrentDurationLabel).split(":")) {
            seconds = seconds * 60 + Long.parseLong(part);
        }
        return seconds;
    }

    private static void key(Activity activity, int code) {
        // A full press, down then up, goes through dispatchKeyEvent so that the activity's normal
        // key routing handles it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Whether the screen's stand-in player is playing. */
    private static boolean playing(Activity activity) {
        // The Exo screen counts as playing only when its player exists, k() returns 3 and h() is
        // true.
        if (activity instanceof ExoMoviesMobilePlayerActivity) {
            ExoMoviesMobilePlayerActivity exo = (ExoMoviesMobilePlayerActivity) activity;
            return exo.player != null && exo.player.k() == 3 && exo.player.h();
        }
        if (activity instanceof VlcMoviesMobileActivity) return ((VlcMoviesMobileActivity) activity).mediaPlayer.isPlaying();
        if (activity instanceof VlcMobileTvSeriesPlayerActivity) return ((VlcMobileTvSeriesPlayerActivity) activity).mediaPlayer.isPlaying();
        if (activity instanceof IjkVideoPlayerActivity) return ((IjkVideoPlayerActivity) activity).videoView.isPlaying();
        if (activity instanceof IjkMoviesMobilePlayerActivity) return ((IjkMoviesMobilePlayerActivity) activity).videoView.isPlaying();
        // Any class not matched above is cast to IjkBoxPlayerActivity, so passing another kind of
        // screen throws a ClassCastException.
        return ((IjkBoxPlayerActivity) activity).videoView.isPlaying();
    }

    private static Dialog dialogWith(int id) {
        // Only the latest dialog is looked at; it is returned when it is showing and contains the
        // given view, otherwise null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
    }

    @Test
    public void eachPlayerPlaysAFilmShowsSizeAndDurationPausesSeeksAndResumesWhereItWasLeft() throws Exception {
        UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        for (Class<?> player : PLAYERS) {
            // Only IjkVideoPlayerActivity runs twice, first in normal mode and then in TV mode,
            // and it stops after the seek checks.
            boolean resumes = player != IjkVideoPlayerActivity.class;
            for (int pass = 0; pass < (resumes ? 1 : 2); pass++) {
                shadowOf(ui).setCurrentModeType(pass == 0 ? Configuration.UI_MODE_TYPE_NORMAL : Configuration.UI_MODE_TYPE_TELEVISION);
                // The film's saved position is removed first, so a resume dialog can only come
                // from this pass's exit.
                new PlaybackStore(context).remove(film.name);
                Intent intent = filmIntent(player, film.streamId);
                Activity activity = start(player, intent);
                // Accepts either "1920 * 1080" or "1920 x 1080" as the size label.
                await(() -> text(activity, R.id.channel_resolution).matches("1920 [*x] 1080"));
                activity.findViewById(R.id.play_pause_img).performClick();
                run(600);
                // 1:35:00 is 5700 s, the film's length.
                assertEquals(player.getName(), "1:35:00", text(activity, R.id.songTotalDurationLabel));
                assertEquals(0, shown(activity));

                for (int i = 0; i < 3; i++) {
                    activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                }
                run(2000);
                // With playback paused by the click, the clock's 2 s add nothing, so 30 s comes
                // from the three right-key steps of 10 s each, within 1 s.
                assertEquals(player.getName(), 30, shown(activity), 1);

                View bar = activity.findViewById(R.id.progressBar);
                long now = SystemClock.uptimeMillis();
                // A single down event at 49% of the bar's width, one pixel from its top; the test
                // expects it to land on 2850 s, half of 5700, within 1 s.
                bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.49f, 1, 0));
                run(600);
                assertEquals(player.getName(), 2850, shown(activity), 1);
                if (!resumes) {
                    continue;
                }

                // Two presses of back, and then the exit dialog's OK button if such a dialog is
                // showing, must leave the activity finishing, which is when the position gets
                // saved.
                key(activity, KeyEvent.KEYCODE_BACK);
                key(activity, KeyEvent.KEYCODE_BACK);
                if (dialogWith(R.id.exit_ok_button) != null) {
                    dialogWith(R.id.exit_ok_button).findViewById(R.id.exit_ok_button).performClick();
                }
                assertTrue(player.getName(), activity.isFinishing());

                // The same intent starts the same film again, so the screen offers to resume and
                // the restored position should be 2850 s, within 2 s.
                Activity again = start(player, intent);
                await(() -> dialogWith(R.id.dialog_resume) != null);
                dialogWith(R.id.dialog_resume).findViewById(R.id.dialog_resume).performClick();
                run(600);
                assertEquals(player.getName(), 2850, shown(again), 2);
            }
        }
    }

    @Test
    public void aMissingStreamTakesEachPlayersErrorPath() throws Exception {
        for (Class<?> player : PLAYERS) {
            // Toasts are reset for each player so that the previous player's toast cannot satisfy
            // the wait.
            ShadowToast.reset();
            Activity activity = start(player, filmIntent(player, "999"));
            // This player shows no toast on a missing stream; the test waits for its hasError flag
            // instead.
            if (player == IjkVideoPlayerActivity.class) {
                await(() -> ((IjkVideoPlayerActivity) activity).hasError);
            } else {
                await(() -> ShadowToast.getLatestToast() != null);
                String expected = player == IjkMoviesMobilePlayerActivity.class
                        ? "This stream is currently offline. It will be back soon" : activity.getString(R.string.stream_error);
                assertEquals(player.getName(), expected, ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void anEpisodeOnTheExoPlayerGoesOnToTheNextOneAtItsEnd() throws Exception {
        // Series 301 is fetched from the server and each season's episodes go into
        // ChannelRepository under the season key, so the player can find the episode after the one
        // it plays.
        String reply = new String(new URL(provider.url() + "/player_api.php?username=demo&password=demo123&action=get_series_info&series_id=301")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject seasons = new JSONObject(reply).getJSONObject("episodes");
        for (Iterator<String> it = seasons.keys(); it.hasNext(); ) {
            String season = it.next();
            JSONArray list = seasons.getJSONArray(season);
            ProgramSchedule schedule = new ProgramSchedule();
            for (int i = 0; i < list.length(); i++) {
                schedule.episodes.add(EpisodeItem.fromJson(list.getJSONObject(i)));
            }
            ChannelRepository.putSeason(season, schedule);
        }
        Intent intent = new Intent(context, ExoMoviesMobilePlayerActivity.class)
                .putExtra("url", AppConstants.serverUrl + "/series/demo/demo123/3101.mkv").putExtra("name", "Harbour Lights1Arrival")
                .putExtra("orgName", "Harbour Lights").putExtra("logo", "").putExtra("vodOrSeries", "series")
                .putExtra("isM3uSeries", true).putExtra("seasonNameNumberIs", 1).putExtra("epPos", 0);
        ExoMoviesMobilePlayerActivity activity = (ExoMoviesMobilePlayerActivity) start(ExoMoviesMobilePlayerActivity.class, intent);
        await(() -> !text(activity, R.id.channel_resolution).isEmpty());
        View bar = activity.findViewById(R.id.progressBar);
        long now = SystemClock.uptimeMillis();
        // A touch at the bar's full width seeks to the end, and 100 ms later the screen should
        // start episode 3102 at position 1 and finish itself.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), 1, 0));
        run(100);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConstants.serverUrl + "/series/demo/demo123/3102.mkv", next.getStringExtra("url"));
        assertEquals(1, next.getIntExtra("epPos", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePlayersReportPlaybackStartAndStopToThePortal() throws Exception {
        String reply = new String(new URL(provider.url() + "/portal.php?type=stb&action=handshake&mac=00:1A:79:00:00:01")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        SessionConfig.portalUrl = provider.url() + "/portal.php";
        // The handshake's token and the portal URL together switch on the players' reports to the
        // server.
        SessionConfig.token = new JSONObject(reply).getJSONObject("js").getString("token");
        Class<?>[] reporting = {ExoMoviesMobilePlayerActivity.class, VlcMoviesMobileActivity.class,
                VlcMobileTvSeriesPlayerActivity.class, IjkVideoPlayerActivity.class};
        // The server's report list grows across all players, so expected counts every report so
        // far; each wait copies it into a final local for the lambda.
        int expected = 0;
        for (Class<?> player : reporting) {
            Intent intent = filmIntent(player, film.streamId);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(player.asSubclass(Activity.class), intent).setup();
            // IjkVideoPlayerActivity sends no play report; every player in this list reports
            // "stop" when paused.
            if (player != IjkVideoPlayerActivity.class) {
                int count = ++expected;
                await(() -> provider.reports().size() == count);
                assertEquals("play 0 " + intent.getStringExtra("url"), provider.reports().get(count - 1));
            }
            controller.pause();
            int count = ++expected;
            await(() -> provider.reports().size() == count);
            assertEquals(player.getName(), "stop", provider.reports().get(count - 1));
        }
    }

    @Test
    public void eachPlayerPlaysAgainWhenReturnedToAndTheReportingOnesReportTheStartAgain() throws Exception {
        String reply = new String(new URL(provider.url() + "/portal.php?type=stb&action=handshake&mac=00:1A:79:00:00:01")
                .openStream().readAllBytes(), StandardCharsets.UTF_8);
        SessionConfig.portalUrl = provider.url() + "/portal.php";
        SessionConfig.token = new JSONObject(reply).getJSONObject("js").getString("token");
        // The three players that report the start come first, so every report they send is counted.
        Class<?>[] players = {ExoMoviesMobilePlayerActivity.class, VlcMoviesMobileActivity.class, VlcMobileTvSeriesPlayerActivity.class,
                IjkVideoPlayerActivity.class, IjkMoviesMobilePlayerActivity.class, IjkBoxPlayerActivity.class};
        for (int i = 0; i < players.length; i++) {
            Intent intent = filmIntent(players[i], film.streamId);
            String play = "play 0 " + intent.getStringExtra("url");
            // Only reports logged after this point belong to this player.
            int seen = provider.reports().size();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(players[i].asSubclass(Activity.class), intent).setup();
            await(() -> playing(controller.get()));
            // The pause, stop, restart and resume steps take the screen through a return from the
            // background; it must be playing again afterwards.
            controller.pause().stop().restart().resume();
            await(() -> playing(controller.get()));
            if (i < 3) {
                // For the first three players the reports should be play, stop and play again,
                // with a position of 0 in each play report.
                await(() -> provider.reports().size() == seen + 3);
                assertEquals(players[i].getName(), Arrays.asList(play, "stop", play), provider.reports().subList(seen, seen + 3));
            }
        }
    }
}
