package com.dalvaria.meplayerib4k.LiveTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zara.play1.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.core.CatalogueLoader;
import server.ProviderServer;

/** The TV box live screens of an M3U playlist, against the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class M3uTvBoxScreensTest {

    private static ProviderServer provider;

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = ProviderServer.start(new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void loadPlaylistOnATv() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        boolean[] loaded = new boolean[1];
        CatalogueLoader.loadM3u(context, "Demo M3U", provider.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts",
                new CatalogueLoader.Listener() {
                    @Override
                    public void onLoaded() {
                        loaded[0] = true;
                    }

                    @Override
                    public void onFailed(String reason) {
                    }
                });
        await(() -> loaded[0]);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenOpensListsAndPlays() throws Exception {
        for (Class<? extends Activity> type : new Class[]{M3uTvBoxExoNormalTvPlayerActivity.class, M3uTvBoxExoTvPlayerActivity.class}) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            assertEquals(5, ((ListView) screen.findViewById(R.id.cat_list)).getCount());
            assertEquals(2, ((ListView) screen.findViewById(R.id.chan_list)).getCount());
            await(() -> text(screen, R.id.channel_resolution).equals("1920 x 1080"));
        }
    }
}
