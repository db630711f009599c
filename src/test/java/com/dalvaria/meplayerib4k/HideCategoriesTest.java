/*
 * Toggles categories on the TV and phone hide-category screens and checks two effects: the
 * blocked-category store gains or loses the key made of the playlist name and the category name,
 * and a fresh account load leaves the category out or brings it back. AppConstants is pointed at
 * the local provider server and the demo account before each test, before any screen is built.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static com.dalvaria.meplayerib4k.Waiting.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zara.play1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Vector;
import java.util.function.Supplier;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.ChannelRepository;
import app.core.main.db.BlockedCategoryStore;
import server.ProviderServer;

/**
 * Hides a category on each category manager, against the provider stand-in, and checks that the
 * catalogue loader leaves it out until it is shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class HideCategoriesTest {

    private ProviderServer server;
    private Context context;

    @Before
    public void startProvider() throws Exception {
        server = ProviderServer.start(new File("stubs/server/data"));
        context = RuntimeEnvironment.getApplication();
        AppConstants.serverUrl = server.url();
        AppConstants.username = "demo";
        AppConstants.password = "demo123";
        AppConstants.playlistName = "Demo";
    }

    @After
    public void stopProvider() {
        server.stop();
    }

    /** Taps the row that shows this name and returns the row. */
    private static View tap(ListView list, String name) {
        int position = 0;
        // The name must be in the adapter: the loop has no bound and stops only on a match.
        while (!list.getAdapter().getItem(position).equals(name)) {
            position++;
        }
        // A ListView creates its child rows only once it is measured and laid out, so it first
        // gets an 800 by 800 pixel frame. The row is then found by its offset from the first
        // visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The row view is passed so the click handler can change the checkbox or icon inside it,
        // which the tests read afterwards.
        list.performItemClick(row, position, position);
        return row;
    }

    /** The names the catalogue loader keeps for the playlist's section. */
    private Vector<String> loaded(Supplier<Vector<String>> names) throws InterruptedException {
        // Each call reloads the whole account, so the names returned reflect what the blocked
        // store holds at that moment.
        awaitLoaded(listener -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", listener));
        return names.get();
    }

    @Test
    public void theTvScreenHidesALiveCategoryAndShowsItAgain() throws Exception {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        HideCatActivity activity = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        // The wait ends once seriesAdapter exists; the counts that follow expect 3 live, 2 film
        // and 2 series categories.
        await(() -> activity.seriesAdapter != null);
        assertEquals(3, activity.tvAdapter.getCount());
        assertEquals(2, activity.vodAdapter.getCount());
        assertEquals(2, activity.seriesAdapter.getCount());

        // Tapping a checked row unchecks it and stores DemoSports in catptable. A second tap
        // checks it again and empties the table.
        CheckBox row = tap(activity.tvList, "Sports").findViewById(R.id.cat_checkbox);
        assertFalse(row.isChecked());
        assertEquals("[DemoSports]", new BlockedCategoryStore(context).getBlocked("catptable").toString());
        Vector<String> live = loaded(ChannelRepository::categoryNames);
        assertFalse(live.contains("Sports"));
        assertTrue(live.contains("News"));

        row = tap(activity.tvList, "Sports").findViewById(R.id.cat_checkbox);
        assertTrue(row.isChecked());
        assertTrue(new BlockedCategoryStore(context).getBlocked("catptable").isEmpty());
        assertTrue(loaded(ChannelRepository::categoryNames).contains("Sports"));
    }

    @Test
    public void thePhoneScreenHidesAFilmAndASeriesCategoryAndShowsThemAgain() throws Exception {
        HideMobileCatActivity activity = Robolectric.buildActivity(HideMobileCatActivity.class).setup().get();
        await(() -> activity.seriesAdapter != null);

        View film = tap(activity.moviesListView, "Action").findViewById(R.id.cat_img);
        View series = tap(activity.seriesListView, "Kids").findViewById(R.id.cat_img);
        // On the phone the row icon's content description tracks the state: lockit while the
        // category is hidden, and allowit once it is shown again.
        assertEquals("lockit", film.getContentDescription());
        assertTrue(new BlockedCategoryStore(context).getBlocked("movieptable").contains("DemoAction"));
        assertTrue(new BlockedCategoryStore(context).getBlocked("seriesptable").contains("DemoKids"));
        // Only one load is waited for; the series names checked next come from that same account
        // load.
        assertFalse(loaded(ChannelRepository::vodCategoryNames).contains("Action"));
        assertFalse(ChannelRepository.seriesCategoryNames().contains("Kids"));
        assertTrue(ChannelRepository.seriesCategoryNames().contains("Drama"));

        tap(activity.moviesListView, "Action");
        tap(activity.seriesListView, "Kids");
        assertEquals("allowit", film.getContentDescription());
        assertTrue(loaded(ChannelRepository::vodCategoryNames).contains("Action"));
        assertTrue(ChannelRepository.seriesCategoryNames().contains("Kids"));
    }
}
