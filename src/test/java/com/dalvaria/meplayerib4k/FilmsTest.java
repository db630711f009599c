package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.core.CatalogueLoader;
import app.core.model.Channel;
import app.core.model.VodItem;
import server.ProviderServer;

/**
 * The film screens against the provider stand-in: browse a category, sort, search, open the
 * details, play, find the film in History and Favourites, open an adult category with the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class FilmsTest {

    private ProviderServer server;
    private Context context;

    @Before
    public void startProvider() throws Exception {
        server = ProviderServer.start(new File("stubs/server/data"));
        context = RuntimeEnvironment.getApplication();
        MoviesMobileActivity.fav = null;
        M3uMoviesMobileActivity.favourites = null;
    }

    @After
    public void stopProvider() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: answers and list loads come from other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void load(Consumer<CatalogueLoader.Listener> loader) throws InterruptedException {
        boolean[] done = {false};
        loader.accept(new CatalogueLoader.Listener() {
            @Override
            public void onLoaded() {
                done[0] = true;
            }

            @Override
            public void onFailed(String reason) {
                throw new AssertionError(reason);
            }
        });
        await(() -> done[0]);
    }

    private static String names(List<?> films) {
        return films.stream().map(f -> f instanceof VodItem ? ((VodItem) f).name : ((Channel) f).name)
                .collect(Collectors.toList()).toString();
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(null, position, position);
    }

    private static void longPressAndConfirm(AdapterView<?> grid, int position) {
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
        load(l -> CatalogueLoader.loadAccount(context, "Demo", server.url(), "demo", "demo123", l));
        MoviesMobileActivity screen = Robolectric.buildActivity(MoviesMobileActivity.class).setup().get();
        assertEquals("[Fast Road, Night Watch, Iron Bay]", names(screen.vodList));
        assertEquals("1 / 3", text(screen.channelsCount));

        screen.sort_btn.performClick();
        sort(R.id.p3_checkbox);
        assertEquals("[Iron Bay, Fast Road, Night Watch]", names(screen.vodList));
        assertEquals("stb_sort_rating", context.getSharedPreferences("stb_sort_Pref", 0).getString("stb_sort_Pref_name", ""));

        screen.searchField.setText(" ");
        screen.searchButton.performClick();
        assertEquals("No text found to search", ShadowToast.getTextOfLatestToast());
        screen.searchField.setText("watch");
        screen.searchButton.performClick();
        assertEquals("[Night Watch]", names(screen.vodList));

        ShadowActivity shadow = shadowOf(screen);
        click(screen.vodChanList, 0);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent details = shadow.getNextStartedActivityForResult().intent;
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
        assertEquals(server.url() + "/movie/demo/demo123/202.mkv", player.getStringExtra("url"));

        click(screen.catList, 2);
        assertEquals("[Night Watch]", names(screen.vodList));

        click(screen.catList, 4);
        Dialog lock = ShadowDialog.getLatestDialog();
        ((EditText) lock.findViewById(R.id.lock_et)).setText("0000");
        lock.findViewById(R.id.lock_ok_button).performClick();
        assertEquals("[Velvet Hours, Red Room]", names(screen.vodList));
        assertEquals("1 / 2", text(screen.channelsCount));

        longPressAndConfirm(screen.vodChanList, 0);
        click(screen.catList, 1);
        assertEquals("[Velvet Hours]", names(screen.vodList));
    }

    @Test
    public void anM3uFilmOnAPhone() throws Exception {
        load(l -> CatalogueLoader.loadM3u(context, "Demo",
                server.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts", l));
        M3uMoviesMobileActivity screen = Robolectric.buildActivity(M3uMoviesMobileActivity.class).setup().get();
        assertEquals("1 / 3", text(screen.channelCountView));

        click(screen.categoryList, 2);
        await(() -> text(screen.channelCountView).equals("1 / 3"));
        screen.sortButton.performClick();
        sort(R.id.p5_checkbox);
        assertEquals("[Night Watch, Iron Bay, Fast Road]", names(screen.displayedItems));

        screen.searchEditText.setText("road");
        screen.searchButton.performClick();
        assertEquals("[Fast Road]", names(screen.displayedItems));

        click(screen.channelGrid, 0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExoMoviesMobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("url").startsWith(server.url() + "/movie/demo/demo123/201."));

        longPressAndConfirm(screen.channelGrid, 0);
        click(screen.categoryList, 1);
        assertEquals("[Fast Road]", names(screen.displayedItems));
        click(screen.categoryList, 0);
        assertEquals("[Fast Road]", names(screen.displayedItems));
    }
}
