/*
 * Runs the catalogue loader against a local provider server that serves files from
 * stubs/server/data, then checks the static repository lists, the model lookup maps and
 * AppConstants that a load fills. All tests share one server, started once for the class. Each
 * test starts a load through await, which polls the main looper until the loader's listener
 * answers. Before loading, some tests block a category in BlockedCategoryStore or set the
 * load-on-runtime preference, to check that the loader honours them.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import app.core.main.db.BlockedCategoryStore;
import app.core.model.Channel;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.SeriesItem;
import app.core.model.VodItem;
import server.ProviderServer;

/** Loads an account and an M3U playlist from the provider stand-in and checks the repository. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueLoaderTest {

    private static ProviderServer provider;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the reason from the latest onFailed call, so the refusal test can check its wording.
     */
    private String failure;

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = ProviderServer.start(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    /** Runs one load and returns true when it succeeded, false when it was refused. */
    private boolean await(Start start) throws InterruptedException {
        // A one-slot array lets the anonymous listener hand back its result; null means no answer
        // has arrived yet.
        Boolean[] result = new Boolean[1];
        start.with(new CatalogueLoader.Listener() {
            @Override
            public void onLoaded() {
                result[0] = true;
            }

            @Override
            public void onFailed(String reason) {
                failure = reason;
                result[0] = false;
            }
        });
        // Polls at most 500 times, 20 ms apart, which is about ten seconds. Each round idles the
        // main looper so that callbacks posted to it run under Robolectric.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here when neither callback ran in time, rather than returning a null result.
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    private interface Start {
        void with(CatalogueLoader.Listener listener);
    }

    @Test
    public void loadsAnAccountWithoutItsHiddenCategory() throws Exception {
        // The blocked key is the playlist name joined to the category name, DemoSports, in the
        // live table catptable, so the load must leave Sports out of the live list.
        new BlockedCategoryStore(context).addBlocked("Demo" + "Sports", "catptable");
        assertTrue(await(l -> CatalogueLoader.loadAccount(context, "Demo", provider.url(), "demo", "demo123", l)));

        // Favourite and History come ahead of the provider's live categories, and Sports is absent
        // because it was blocked above.
        assertEquals(Arrays.asList("Favourite", "History", "News", "Adult"), ChannelRepository.categoryNames());
        assertEquals("News Two", ChannelRepository.liveCategories.get(0).channels.get(1).name);
        assertEquals(4, ChannelRepository.allChannels.size());
        assertEquals("105", ChannelItem.byName.get("Late Night").streamId);
        assertEquals("Adult", ChannelCategory.findById("3").name);

        assertEquals(Arrays.asList("All", "Favourites", "History", "Action", "Adult Movies"), ChannelRepository.vodCategoryNames());
        assertEquals("Iron Bay", ChannelRepository.vodCategories.get(0).movies.get(2).name);
        assertEquals("Velvet Hours", VodItem.byStreamId.get("204").name);
        assertEquals(5, ChannelRepository.allMovies.size());

        assertEquals(Arrays.asList("All", "Favourites", "History", "Drama", "Kids"), ChannelRepository.seriesCategoryNames());
        assertEquals("Paper Boats", ChannelRepository.seriesCategories.get(1).series.get(0).name);
        assertEquals(SeriesItem.byId.get("303"), ChannelRepository.allSeries.get(2));

        // The account load also records the server URL, user name and playlist name on
        // AppConstants.
        assertEquals(provider.url(), AppConstants.serverUrl);
        assertEquals("demo", AppConstants.username);
        assertEquals("Demo", AppConstants.playlistName);
    }

    @Test
    public void loadsAnM3uPlaylistBySection() throws Exception {
        // The key is Demo M3UAdult Movies in the film table movieptable, so the M3U film
        // categories checked below contain only Action after Favourite and History.
        new BlockedCategoryStore(context).addBlocked("Demo M3U" + "Adult Movies", "movieptable");
        String url = provider.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts";
        assertTrue(await(l -> CatalogueLoader.loadM3u(context, "Demo M3U", url, l)));

        assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Adult"), ChannelRepository.getCategoryNames());
        assertEquals("Sport One", ChannelRepository.categories.get(1).channels.get(0).name);
        assertEquals(Arrays.asList("Favourite", "History", "Action"), ChannelRepository.m3uVodCategoryNames());
        assertEquals(3, ChannelRepository.m3uVodCategories.get(0).channels.size());
        assertEquals(Arrays.asList("Favourite", "History", "Drama", "Kids"), ChannelRepository.m3uSeriesCategoryNames());
        Channel film = Channel.channelMap.get("Fast Road");
        assertEquals(provider.url() + "/movie/demo/demo123/201.mp4", film.url);
        assertTrue(film.logo.startsWith(provider.url()));
        // An M3U load fills the M3U lists only, and the account's live categories are expected to
        // stay empty.
        assertTrue(ChannelRepository.liveCategories.isEmpty());
    }

    @Test
    public void loadsEachSectionWhenItOpensOnRuntime() throws Exception {
        // The contenttype value loadonruntime makes loadAccount skip every section. The section is
        // then loaded on its own through loadSection; here only LIVE is requested, so the film
        // categories stay empty.
        context.getSharedPreferences("sortContentPreferences", Context.MODE_PRIVATE).edit()
                .putString("contenttype", "loadonruntime").commit();
        assertTrue(await(l -> CatalogueLoader.loadAccount(context, "Demo", provider.url(), "demo", "demo123", l)));
        assertTrue(ChannelRepository.liveCategories.isEmpty());
        assertTrue(await(l -> CatalogueLoader.loadSection(context, CatalogueLoader.LIVE, l)));
        assertEquals(Arrays.asList("Favourite", "History", "News", "Sports", "Adult"), ChannelRepository.categoryNames());
        assertTrue(ChannelRepository.vodCategories.isEmpty());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        // A wrong password must end in onFailed with a reason containing refused, both for the
        // account and for the M3U URL.
        assertFalse(await(l -> CatalogueLoader.loadAccount(context, "Demo", provider.url(), "demo", "wrong", l)));
        assertTrue(failure, failure.contains("refused"));
        String url = provider.url() + "/get.php?username=demo&password=wrong";
        assertFalse(await(l -> CatalogueLoader.loadM3u(context, "Demo M3U", url, l)));
    }
}
