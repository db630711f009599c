/*
 * Exercises HomeActivity against two local servers: a licence server that records the requests it
 * gets, and a provider server with the demo catalogue. getlins.address and AppConstants.cryptoKey
 * are set before each test and reset after it, so the licence request goes to the local server and
 * can be decrypted with KEY. Each test begins at the licence refusal, which starts
 * SubscriptionActivity. Some then hand a licence answer to showPlaylists and click a playlist, to
 * check the activation screen, the instructions, the playlist rows, the menu routing per device
 * type, runtime section loading and the home theme.
 */
package com.dalvaria.meplayerib4k;

import static com.dalvaria.meplayerib4k.Waiting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.CryptoHelper;
import app.core.MacAddressHelper;
import server.LicenceServer;
import server.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * This key is set on AppConstants.cryptoKey, and the test uses it to decrypt the captured
     * licence request.
     */
    private static final String KEY = "0123456789abcdef";
    private LicenceServer licence;
    private ProviderServer provider;

    @Before
    public void startServers() throws Exception {
        licence = LicenceServer.start();
        provider = ProviderServer.start(new File("stubs/server/data"));
        getlins.address = licence.url();
        AppConstants.cryptoKey = KEY;
    }

    @After
    public void stopServers() {
        licence.stop();
        provider.stop();
        getlins.address = "";
        AppConstants.cryptoKey = "";
    }

    /** HomeActivity once the licence server has refused it. */
    private HomeActivity refused() throws InterruptedException {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The local licence server gives no approval, so the activity is ready once it has started
        // its next screen.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** What a successful licence answer carries: an account and an M3U playlist on the provider stand-in. */
    private JSONObject answer() throws Exception {
        // The playlist kind decides routing: the account entry carries a server URL, user name and
        // password, while the M3U entry carries one get.php URL.
        return new JSONObject().put("status", true).put("device_key", "DK-1").put("expiry", "2030-12-31")
                .put("playlists", new JSONArray()
                        .put(new JSONObject().put("name", "Demo account").put("kind", HomeActivity.ACCOUNT)
                                .put("url", provider.url()).put("username", "demo").put("password", "demo123"))
                        .put(new JSONObject().put("name", "Demo M3U").put("kind", HomeActivity.M3U)
                                .put("url", provider.url() + "/get.php?username=demo&password=demo123&type=m3u_plus&output=ts")));
    }

    /** Behind the check: the answer handed over and the playlist at position loaded. */
    private HomeActivity withPlaylist(int position) throws Exception {
        HomeActivity activity = refused();
        // Clears the SubscriptionActivity start left by the refusal, so later reads see only what
        // the playlist steps start.
        shadowOf(activity).clearNextStartedActivities();
        // Hands the answer straight to showPlaylists, without going through the licence request.
        activity.showPlaylists(answer());
        activity.playlistList.performItemClick(null, position, position);
        // The menu becomes visible once the chosen playlist has finished loading.
        await(() -> activity.menuLayout.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void theLicenceServerRefusesAndTheActivationDialogShowsTheMac() throws Exception {
        HomeActivity activity = refused();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("key"));

        String mac = MacAddressHelper.getMacAddresses(activity)[0];
        String request = licence.requests().get(0);
        assertTrue(request, request.startsWith("POST "));
        // The request body is JSON whose data field holds the encrypted payload; decrypting it
        // with KEY must give the device's first MAC address.
        String data = new JSONObject(request.substring(request.indexOf('{'))).getString("data");
        assertEquals(mac, new JSONObject(CryptoHelper.decrypt(KEY, data)).getString("mac_address"));

        Robolectric.buildActivity(SubscriptionActivity.class, intent).setup();
        TextView macText = ShadowDialog.getLatestDialog().findViewById(R.id.mac_idis);
        // SubscriptionActivity shows the MAC in a dialog, after the mac_id string.
        assertEquals(activity.getString(R.string.mac_id) + mac, macText.getText().toString());
    }

    @Test
    public void withoutAPlaylistTheInstructionsShowTheMacAndLeadBack() throws Exception {
        HomeActivity activity = refused();
        shadowOf(activity).clearNextStartedActivities();
        // An answer with a status and a device key but no playlists leads to InstructionsActivity
        // instead of the playlist list.
        activity.showPlaylists(new JSONObject().put("status", true).put("device_key", "DK-1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), intent.getComponent().getClassName());

        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
        assertEquals(MacAddressHelper.getMacAddresses(activity)[0], instructions.deviceIdView.getText().toString());
        // OK leads back to HomeActivity with the playlist extra set to yes.
        instructions.okButton.performClick();
        Intent back = shadowOf(instructions).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("yes", back.getStringExtra("playlist"));
    }

    @Test
    public void anActivatedDeviceListsItsPlaylistsLoadsTheChosenOneAndShowsTheApps() throws Exception {
        HomeActivity activity = withPlaylist(0);
        assertEquals(2, activity.playlistList.getCount());
        View row = activity.playlistList.getAdapter().getView(0, null, activity.playlistList);
        assertEquals("Demo account", ((TextView) row.findViewById(R.id.server_text)).getText().toString());
        assertEquals("Expiry Date: 2030-12-31", ((TextView) row.findViewById(R.id.server_expiry)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.server_online_status).getVisibility());
        View second = activity.playlistList.getAdapter().getView(1, null, activity.playlistList);
        assertEquals("Demo M3U", ((TextView) second.findViewById(R.id.server_text)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.server_offline_status).getVisibility());
        // Choosing the account copies its expiry and user name onto AppConstants and fills the
        // live categories.
        assertEquals("2030-12-31", AppConstants.expiryDate);
        assertEquals("demo", AppConstants.username);
        assertTrue(ChannelRepository.liveCategories.size() > 0);

        activity.findViewById(R.id.apps_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.system_apps), ((TextView) activity.findViewById(R.id.myapps1)).getText().toString());
        assertNotNull(activity.findViewById(R.id.apps_grid_id));
    }

    @Test
    public void theMenuOpensTheRoutedScreensOnAPhoneAndOnATv() throws Exception {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The same flow runs twice, first as a phone and then as a TV, because the same menu
        // buttons route the M3U playlist at position 1 to different screens for each device type.
        for (boolean tv : new boolean[]{false, true}) {
            shadowOf(uiModeManager).setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
            HomeActivity activity = withPlaylist(1);
            assertEquals(tv, activity.tvScreen);
            assertTrue(ChannelRepository.categories.size() > 0);

            activity.findViewById(R.id.settings_button).performClick();
            assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            int[] buttons = {R.id.live_tv_button, R.id.movies_button, R.id.series_button};
            Class<?>[] screens = tv
                    ? new Class<?>[]{M3uTvBoxExoNormalTvPlayerActivity.class, M3uMoviesActivity.class, M3uTvSeriesActivity.class}
                    : new Class<?>[]{M3uClassicExoMobileActivity.class, M3uMoviesMobileActivity.class, M3uTvSeriesMobileActivity.class};
            for (int i = 0; i < buttons.length; i++) {
                activity.findViewById(buttons[i]).performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (screens[i] == null) {
                    assertEquals(null, next);
                    assertEquals(activity.getString(R.string.home_not_available), ShadowToast.getTextOfLatestToast());
                } else {
                    assertEquals(screens[i].getName(), next.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void loadedOnRuntimeASectionLoadsWhenItsScreenOpens() throws Exception {
        // With load-on-runtime the account loads no section up front. Pressing Live TV loads the
        // live section before ExoMobileChannelsActivity starts, hence the wait.
        RuntimeEnvironment.getApplication().getSharedPreferences("sortContentPreferences", 0).edit()
                .putString("contenttype", "loadonruntime").commit();
        HomeActivity activity = withPlaylist(0);
        assertEquals(0, ChannelRepository.liveCategories.size());
        activity.findViewById(R.id.live_tv_button).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ExoMobileChannelsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ChannelRepository.liveCategories.size() > 0);
    }

    @Test
    public void theHomeScreenShowsTheChosenWallpaperAndMenuStyle() throws Exception {
        // The menu style stbmainscreenitalic and the wallpaper back115 are saved before the
        // activity is built, so that its setup can apply them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainScreenPreferences", 0).edit()
                .putString("stbmainscreen", "stbmainscreenitalic").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("backgroundPref", 0).edit()
                .putString("newbackgroundis", "back115").commit();
        HomeActivity activity = refused();
        assertTrue(activity.menuLayout.getChildAt(0) instanceof LinearLayout);
        Drawable wallpaper = activity.mainLayout.getBackground();
        // getCreatedFromResId confirms that the background was made from the back115 drawable.
        assertEquals(R.drawable.back115, shadowOf(wallpaper).getCreatedFromResId());
    }
}
