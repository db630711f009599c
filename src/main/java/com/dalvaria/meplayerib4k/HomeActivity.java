package com.dalvaria.meplayerib4k;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
import com.bumptech.glide.Glide;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkNormalTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcNormalTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicIjkMobileActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicVlcMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesMobileActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesMobileActivity;
import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileLivePlayerActivity;
import com.zara.play1.R;

import net.http.request.queue.RequestQueueHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

import app.core.AppConstants;
import app.core.CatalogueLoader;
import app.core.CategoryAdapter;
import app.core.CategoryItem;
import app.core.CryptoHelper;
import app.core.HomeBackgroundTarget;
import app.core.HttpHelper;
import app.core.LockedCategories;
import app.core.LockedTextAdapter;
import app.core.MacAddressHelper;
import app.core.MediaItem;
import app.core.ServerListAdapter;
import app.core.SessionConfig;
import app.core.SystemAppsFragment;
import app.core.model.ServerInfo;
import app.util.LocaleHelper;
import com.dalvaria.meplayerib4k.OldLiveTv.OIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.OldLiveTv.ONIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.OldLiveTv.OVlcTvPlayerActivity;

/**
 * The start screen. It asks the licence server about this device: a refusal opens
 * SubscriptionActivity with the device key. An activated device gets its playlists listed; the
 * chosen one is loaded and the home menu shown, whose entries open the screens route() names.
 *
 * The licence server answers {"data": CryptoHelper.encrypt(AppConstants.cryptoKey, plain)}, plain
 * being {"status": true, "device_key": "...", "expiry": "...", "playlists": [{"name": "...",
 * "kind": "account" | "m3u" | "portal", "url": "...", "username": "...", "password": "..."}]}
 * (the credentials for an account only). Anything else is a refusal.
 */
public class HomeActivity extends AppCompatActivity {

    public static final String ACCOUNT = "account";
    public static final String M3U = "m3u";
    public static final String PORTAL = "portal";

    /** The full-screen player's size in dp: the screen's, set at start. */
    public static int playerWidthDp;
    public static int playerHeightDp;

    public RelativeLayout mainLayout;
    public TextView statusText;
    public ListView playlistList;
    public ViewGroup menuLayout;
    public View appsTitle;
    public View appsContainer;
    public Vector<ServerInfo> playlists = new Vector<>();
    /** The loaded playlist. */
    public ServerInfo playlist;
    /** A TV: the screens made for TVs; phones and tablets get theirs. */
    public boolean tvScreen;
    public String macAddress = "";
    /** A loaded portal's film categories. */
    public Vector<CategoryItem> portalCategories = new Vector<>();

    /** What HomeBackgroundTarget draws on. */
    public static class HomeBackgroundHolder {
        public final HomeActivity homeActivity;

        public HomeBackgroundHolder(HomeActivity homeActivity) {
            this.homeActivity = homeActivity;
        }
    }

    /** A TV: the system's TV mode, or a screen of TV density. */
    public static boolean isTvDevice(UiModeManager uiModeManager, int densityDpi) {
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || densityDpi == DisplayMetrics.DENSITY_TV;
    }

    /** Full screen with the navigation hidden. */
    public static void hideSystemUi(Activity activity) {
        SubscriptionActivity.hideSystemUi(activity);
    }

    /**
     * The screen of a menu entry (CatalogueLoader.LIVE, VOD or SERIES) for a playlist kind, on a
     * TV or on a phone or tablet, with the settings that choose the live screen: the README's
     * routing table; null where a playlist kind has no such screen.
     */
    public static Class<?> route(String section, String kind, boolean tvScreen, Context context) {
        boolean account = ACCOUNT.equals(kind);
        String player = context.getSharedPreferences("liveplayerPreferences1", 0).getString("liveappplayer1", "liveexoplayer1");
        boolean ijk = player.equals("liveandroidplayer1");
        boolean vlc = player.equals("livevlcplayer1");
        if (CatalogueLoader.LIVE.equals(section) && account && tvScreen) {
            return vlc ? OVlcTvPlayerActivity.class
                    : "ltt_set_modern".equals(context.getSharedPreferences("ltt_pref_file", 0).getString("ltt_key", "ltt_set_normal"))
                    ? OIjkTvPlayerActivity.class : ONIjkTvPlayerActivity.class;
        }
        if (CatalogueLoader.LIVE.equals(section) && M3U.equals(kind) && tvScreen) {
            boolean classic = "Livescreenclassic".equals(context.getSharedPreferences("LiveScreenPreferences", 0).getString("Livemainscreen", "Livescreennormal"));
            return ijk ? (classic ? M3uTvBoxIjkTvPlayerActivity.class : M3uTvBoxIjkNormalTvPlayerActivity.class)
                    : vlc ? (classic ? M3uTvBoxVlcTvPlayerActivity.class : M3uTvBoxVlcNormalTvPlayerActivity.class)
                    : classic ? M3uTvBoxExoTvPlayerActivity.class : M3uTvBoxExoNormalTvPlayerActivity.class;
        }
        if (CatalogueLoader.LIVE.equals(section) && (account || M3U.equals(kind))) {
            return ijk ? (account ? IjkMobileTvSectionActivity.class : M3uClassicIjkMobileActivity.class)
                    : vlc ? (account ? VlcMobileLivePlayerActivity.class : M3uClassicVlcMobileActivity.class)
                    : account ? ExoMobileChannelsActivity.class : M3uClassicExoMobileActivity.class;
        }
        if (CatalogueLoader.VOD.equals(section)) {
            return account ? (tvScreen ? MoviesOneActivity.class : MoviesMobileActivity.class)
                    : M3U.equals(kind) ? (tvScreen ? M3uMoviesActivity.class : M3uMoviesMobileActivity.class)
                    : PORTAL.equals(kind) ? IjkBoxPlayerActivity.class : null;
        }
        if (CatalogueLoader.SERIES.equals(section)) {
            return account ? (tvScreen ? TvSeriesOneActivity.class : TvSeriesMobileActivity.class)
                    : M3U.equals(kind) ? (tvScreen ? M3uTvSeriesActivity.class : M3uTvSeriesMobileActivity.class) : null;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.loadParentalPin(this);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        playerWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        playerHeightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        boolean tv = isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi);
        tvScreen = tv;
        setContentView(tv ? R.layout.activity_home_tv : isTablet ? R.layout.activity_home : R.layout.activity_home_mobile);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isTablet) {
            hideSystemUi(this);
        }

        // The wallpaper chosen in the settings (back111...back122), the settings colour if it fails.
        mainLayout = findViewById(R.id.mainLayout);
        try {
            String wallpaper = getSharedPreferences("backgroundPref", 0).getString("newbackgroundis", "back111");
            Glide.with(this).load(getResources().getIdentifier(wallpaper, "drawable", getPackageName()))
                    .into(new HomeBackgroundTarget(new HomeBackgroundHolder(this)));
        } catch (Exception e) {
            mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        }

        statusText = findViewById(R.id.home_status);
        playlistList = findViewById(R.id.playlist_list);
        playlistList.setOnItemClickListener((parent, view, position, id) -> loadPlaylist(playlists.get(position)));
        appsTitle = findViewById(R.id.myapps1);
        appsContainer = findViewById(R.id.apps_frame_container);
        menuLayout = findViewById(R.id.home_menu);
        boolean italic = "stbmainscreenitalic".equals(getSharedPreferences("MainScreenPreferences", 0).getString("stbmainscreen", "stbmainscreengrid"));
        getLayoutInflater().inflate(italic ? R.layout.home_menu_italic : R.layout.home_menu_grid, menuLayout);
        findViewById(R.id.live_tv_button).setOnClickListener(v -> open(CatalogueLoader.LIVE));
        findViewById(R.id.movies_button).setOnClickListener(v -> open(CatalogueLoader.VOD));
        findViewById(R.id.series_button).setOnClickListener(v -> open(CatalogueLoader.SERIES));
        findViewById(R.id.settings_button).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.apps_button).setOnClickListener(v -> showApps(true));

        macAddress = MacAddressHelper.getMacAddresses(this)[0];
        checkLicence();
    }

    /** Posts this device's MAC and app type, encrypted as InstructionsActivity does, to the licence server. */
    public void checkLicence() {
        try {
            JSONObject device = new JSONObject();
            device.put("mac_address", macAddress);
            device.put("app_type", AppConstants.appType);
            JSONObject body = new JSONObject();
            body.put("data", CryptoHelper.encrypt(AppConstants.cryptoKey, device.toString()));
            JsonObjectRequest request = new JsonObjectRequest(1, getlins.getlin() + AppConstants.pathSuffix, body,
                    response -> onLicenceAnswer(response.toString(), true),
                    error -> onLicenceAnswer(error.networkResponse == null ? "" : new String(error.networkResponse.data), false));
            request.setRetryPolicy(new DefaultRetryPolicy(9000, 1, 1.0f));
            request.setShouldCache(false);
            RequestQueueHolder.getInstance(this).addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            onLicenceAnswer("", false);
        }
    }

    /** Only a successful answer whose plain form has "status": true lets the device in. */
    public void onLicenceAnswer(String body, boolean success) {
        JSONObject answer = new JSONObject();
        try {
            answer = new JSONObject(CryptoHelper.decrypt(AppConstants.cryptoKey, new JSONObject(body).getString("data")));
        } catch (Exception e) {
            // No answer of the licence server's form: a refusal without a device key.
        }
        if (success && answer.optBoolean("status")) {
            showPlaylists(answer);
        } else {
            startActivity(new Intent(this, SubscriptionActivity.class).putExtra("key", answer.optString("device_key")));
        }
    }

    /**
     * Lists the playlists of the licence answer's plain form, with its expiry. Without any, the
     * instructions open, unless they have just sent the user back here (playlist=yes).
     */
    public void showPlaylists(JSONObject answer) {
        AppConstants.expiryDate = answer.optString("expiry");
        JSONArray list = answer.optJSONArray("playlists");
        SharedPreferences.Editor expiry = getSharedPreferences("M3UPreferences", 0).edit();
        playlists.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            ServerInfo server = new ServerInfo();
            server.name = item.optString("name");
            server.url = item.optString("url");
            server.kind = item.optString("kind");
            server.username = item.optString("username");
            server.password = item.optString("password");
            playlists.add(server);
            expiry.putString(server.url, AppConstants.expiryDate);
        }
        expiry.apply();
        if (playlists.isEmpty() && !"yes".equals(getIntent().getStringExtra("playlist"))) {
            startActivity(new Intent(this, InstructionsActivity.class));
            return;
        }
        statusText.setText(playlists.isEmpty() ? R.string.home_no_playlist : R.string.home_choose_playlist);
        playlistList.setAdapter(new ServerListAdapter(this, playlists));
    }

    /** Loads the playlist into ChannelRepository, then marks it active and shows the menu. */
    public void loadPlaylist(final ServerInfo server) {
        statusText.setText(getString(R.string.home_loading, server.name));
        CatalogueLoader.Listener listener = new CatalogueLoader.Listener() {
            @Override
            public void onLoaded() {
                playlist = server;
                getSharedPreferences("Server_Activated_Playlist_Pref", 0).edit()
                        .putString("Server_Activated_Playlist_Pref_Name", server.url).apply();
                playlistList.invalidateViews();
                statusText.setText(server.name);
                menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String reason) {
                statusText.setText(getString(R.string.home_load_failed, reason));
            }
        };
        if (M3U.equals(server.kind)) {
            CatalogueLoader.loadM3u(this, server.name, server.url, listener);
        } else if (ACCOUNT.equals(server.kind)) {
            CatalogueLoader.loadAccount(this, server.name, server.url, server.username, server.password, listener);
        } else {
            // A portal: its session opened for this device (SessionConfig) and its film categories read.
            SessionConfig.portalUrl = server.url;
            AppConstants.portalId = server.url;
            new Thread(() -> {
                SessionConfig.token = HttpHelper.handshake(server.url, null);
                int status = HttpHelper.authenticate(server.url, null, SessionConfig.token, this);
                Vector<CategoryItem> categories = status == 0 ? HttpHelper.getCategories(server.url, null, SessionConfig.token) : new Vector<>();
                runOnUiThread(() -> {
                    portalCategories = categories;
                    if (status == 0) {
                        listener.onLoaded();
                    } else {
                        listener.onFailed("status " + status);
                    }
                });
            }).start();
        }
    }

    public void open(String section) {
        Class<?> screen = route(section, playlist.kind, tvScreen, this);
        if (screen == null) {
            Toast.makeText(this, R.string.home_not_available, Toast.LENGTH_SHORT).show();
        } else if (screen == IjkBoxPlayerActivity.class) {
            showPortalFilms();
        } else if (ACCOUNT.equals(playlist.kind) && "loadonruntime".equals(getSharedPreferences("sortContentPreferences", 0).getString("contenttype", "loadallinone"))) {
            // The content setting loads an account's section when its screen opens.
            statusText.setText(getString(R.string.home_loading, playlist.name));
            CatalogueLoader.loadSection(this, section, new CatalogueLoader.Listener() {
                @Override
                public void onLoaded() {
                    statusText.setText(playlist.name);
                    startActivity(new Intent(HomeActivity.this, screen));
                }

                @Override
                public void onFailed(String reason) {
                    statusText.setText(getString(R.string.home_load_failed, reason));
                }
            });
        } else {
            startActivity(new Intent(this, screen));
        }
    }

    /**
     * The portal's film categories (CategoryAdapter, the locked ones marked) in a dialog; a pick
     * lists the category's first page of films (LockedTextAdapter), whose pick plays on a TV in
     * IjkBoxPlayerActivity ("stalkerplay"), which pages on through the category, and on a phone or
     * tablet in IjkVideoPlayerActivity.
     */
    public void showPortalFilms() {
        Dialog dialog = new Dialog(this);
        ListView list = new ListView(this);
        list.setAdapter(new CategoryAdapter(this, portalCategories));
        list.setOnItemClickListener((parent, view, position, id) -> new Thread(() -> {
            CategoryItem category = portalCategories.get(position);
            category.items = HttpHelper.getOrderedList(SessionConfig.portalUrl, null, SessionConfig.token, category, 0, 1);
            Vector<String> names = new Vector<>();
            for (MediaItem item : category.items) {
                names.add(item.name);
            }
            runOnUiThread(() -> {
                LockedCategories.currentSeries = category;
                LockedCategories.items = category.items;
                list.setAdapter(new LockedTextAdapter(this, names));
                list.setOnItemClickListener((p, v, index, i) -> playPortalFilm(dialog, category.items.get(index), index));
            });
        }).start());
        dialog.setContentView(list);
        dialog.show();
    }

    /** Asks the portal for the film's play link, then plays it in the portal player of the device. */
    public void playPortalFilm(Dialog dialog, MediaItem item, int index) {
        LockedCategories.current = item;
        new Thread(() -> {
            String link = HttpHelper.createLink(SessionConfig.portalUrl, null, SessionConfig.token, item.cmd, item.linkParam, "");
            runOnUiThread(() -> {
                dialog.dismiss();
                startActivity(new Intent(this, tvScreen ? IjkBoxPlayerActivity.class : IjkVideoPlayerActivity.class).putExtra("url", link).putExtra("name", item.name)
                        .putExtra("orgName", item.name).putExtra("description", item.description).putExtra("logo", item.logo)
                        .putExtra("mIndex", index).putExtra("catIndex", 0).putExtra("portal", "stalkerplay"));
            });
        }).start();
    }

    /** The installed apps (SystemAppsFragment) in place of the playlists, or back. */
    public void showApps(boolean show) {
        playlistList.setVisibility(show ? View.GONE : View.VISIBLE);
        appsTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        appsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            getSupportFragmentManager().beginTransaction().replace(R.id.apps_frame_container, new SystemAppsFragment(), null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (appsContainer.getVisibility() == View.VISIBLE) {
            showApps(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
