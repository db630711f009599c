/*
 * Plays live channels from a server in an IjkVideoView, choosing the channel list by category and
 * keeping favourites, history and the last session. Choosing a channel builds a stream path from
 * AppConstants.serverUrl, the username, the password and the stream id. One HTTP redirect is
 * resolved on a worker thread, and the result is played on the UI thread only if it still belongs
 * to currentChannel. Volley short-EPG replies fill the two-row programme list and the progress
 * bars: fetchShortEpg and fetchEpgLegacy serve the playing channel, and the Simple variants serve
 * the highlighted row. restoreLastSession reopens the saved category and channel, and the
 * lifecycle callbacks replay the current channel after a pause or stop.
 */
package com.dalvaria.meplayerib4k.OldLiveTv;

import app.util.LocaleHelper;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import net.http.request.queue.RequestQueueHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.core.AppConstants;
import app.core.HttpHelper;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.main.adapters.ChannelAdapter;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.main.db.RecentChannelDb;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Live TV screen with a category list, a channel list, a preview player that can go fullscreen,
 * and a short EPG. Category rows 0 and 1 are always Favourite and History, and row n ≥ 2 shows
 * ChannelRepository.liveCategories.get(n − 2). Favourites and history are stored as AppConstants.serverUrl
 * followed by the channel name, and are turned back into channels through ChannelItem.byName. The
 * timers are self-reposting Runnables: each polls every 100 ms or 1 s and acts once a timestamp is
 * old enough. While a chain is running, callers only refresh its timestamp.
 */
public class ONIjkTvPlayerActivity extends AppCompatActivity {
    /**
     * Display size read in onCreate and snapped to common sizes. A height from 1001 to 1399
     * becomes 1080, and one from 651 to 799 becomes 720. A width from 1851 to 1999 becomes 1920,
     * and one from 1201 to 1349 becomes 1280. Because they are static, they hold the values
     * written by the most recently created instance.
     */
    public static int screenHeight, screenWidth;
    /**
     * Shared by every instance of this activity. onCreate creates it only while it is null, so
     * later instances keep using the store built with the first instance's context.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * Patterns shared by the EPG formatters. datePattern forms the server date string passed to
     * EpgEntry.fromJson. timePattern is the HH:mm form in which programme start and end times are
     * parsed and compared.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    public UiModeManager uiModeManager;
    public Button searchButton;
    public RelativeLayout videoViewRl;
    public RelativeLayout backgroundLayout;
    /**
     * Volley queue, fetched from RequestQueueHolder by the first EPG fetch that finds it null and
     * reused by every later fetch.
     */
    public RequestQueue requestQueue;
    public String resolutionString;

    /**
     * Only reloadRunnable is posted through this handler, so one removeCallbacks call on it
     * cancels every pending reload, however many the player callbacks have queued. The polling
     * chains post through fresh Handler objects, so removing callbacks here does not touch them.
     */
    public Handler uiHandler = new Handler();

    /**
     * Backing list of channelAdapter, shared by every loader. Loaders clear and refill this same
     * Vector instead of replacing it, which is why notifyDataSetChanged is enough for chanList to
     * show new contents. Positions reported by chanList are used directly as indexes into it.
     */
    public Vector<ChannelItem> channelList = new Vector<>();
    /**
     * Backing list of the short EPG adapters. Each fetch clears it and adds at most two entries,
     * from reply indexes 0 and 1, the current and the next programme. The playing-channel fetch
     * and the highlighted-row fetch both write it, so it shows whichever reply arrived last.
     */
    public Vector<EpgEntry> epgListings = new Vector<>();
    /** The playing channel's current programme, which the EPG tick follows. */
    public EpgEntry playingEntry;

    /**
     * Only one of these two adapters is created, chosen by HomeActivity.isTvDevice. Every place
     * that notifies them repeats the same test to reach the one that exists.
     */
    public EpgAdapter2 shortEpgAdapter;
    public EpgAdapterTv shortEpgAdapterTv;
    public ListView shortEpgList;

    public TextView resolutionText;

    public ChannelAdapter channelAdapter;

    public ImageView sampleImg, epgSampleImg, playingSampleImg;
    public IjkVideoView playerView;

    /**
     * username and password are copied from AppConstants in onCreate and used only for the stream
     * path in playChannel. The EPG URLs read AppConstants directly.
     */
    public String username, password, currentChannelName;
    /**
     * Text pieces built by fetchShortEpg and fetchEpgLegacy for the playing channel. They are
     * reset to null when each request is sent, so a reply without usable entries leaves the panels
     * blank instead of showing the previous programme.
     */
    public String nowPlayingTitle, nowPlayingDesc;
    public String currentFullName, currentFullDesc, nextFullName, nextFullDesc;
    /**
     * pendingKey holds one of these two markers, telling keyDownPoller whether the last list move
     * was down or up. They are compared with equals, so only their being different matters.
     */
    public String keyUpMarker = "keyUpPress";
    public String keyDownMarker = "keyDownPress";
    public String pendingKey = "";
    public DisplayMetrics displayMetrics;

    /**
     * While returnedFromActivity is true, onRestart skips its replay. onCreate and
     * onActivityResult set it back to false.
     */
    public boolean isTablet, returnedFromActivity;
    public boolean fullscreen;
    /**
     * False until the category list's first selection event. That event comes from the list's
     * initial layout, and it only sets this flag and the category title without loading anything.
     */
    public boolean categoryReady;

    public ListView catList, chanList;
    public TextView viewingChannelText, categoryNameText, channelFullName, currentProgramText, currentFullProgram, currentDescText;
    public TextView currentProgramTimeText, nextProgramText, nextProgramTimeText;

    public ImageView channelLogo;
    public SeekBar progressBar;
    public SeekBar progressBar2;

    public TextView channelsCountText;

    public LinearLayout forwardBackwardLayout;
    public View channelInfoLayout;

    public String currentCategoryId, currentCategoryName;

    public RecentChannelDb sessionStore;
    public HistoryStore historyStore;

    /**
     * Stop flag of the keyDownPoller chain. It is cleared when a chain starts and set when the 700
     * ms quiet period ends, after which the chain does not repost.
     */
    public boolean playerLoaded;
    /**
     * Uptime of the last up or down key on chanList. Each press refreshes it, so the EPG lookup
     * waits until the keys stop.
     */
    public long lastKeyTime;
    /**
     * At most one of these is true at a time. Together they tell the long-press dialog whether OK
     * removes from history, removes from favourites, or toggles a favourite.
     */
    public boolean favouritesMode = false;
    public boolean historyMode = false;
    /**
     * Set by the player's error callback and cleared by playChannel. While it is set, the
     * completion callback does not add its 200 ms reload on top of the 4 s reload the error
     * already queued.
     */
    public boolean playbackErrored;
    /**
     * Set in onPause and cleared in onRestart or onResume. While it is set, a finished redirect
     * lookup is not played, so a stream resolved in the background does not start while the screen
     * is paused.
     */
    public boolean replayOnResume;
    /**
     * Set in onDestroy. epgUpdater and clockUpdater read it before reposting, so their chains end
     * at their next tick.
     */
    public boolean destroyed;
    /**
     * Set when a long press begins. The dialog buttons clear it, or, for a blocked category, a
     * timer clears it 800 ms later. While it is set, a tap on a channel row is ignored, so the
     * click that can follow an unconsumed long press does not switch channels.
     */
    public boolean longPressBusy = false;
    /**
     * Name of the channel whose row was long-pressed. The dialog buttons build the store key from
     * it, because channelList may change while the dialog is open.
     */
    public String categoryChangedText = "";
    /**
     * Row of catList, not an index into ChannelRepository.liveCategories. Rows 0 and 1 are handled
     * directly, and categoryLoader subtracts 2 for every other row.
     */
    public int categoryIndex;
    /**
     * currentChannel is the channel playing, and selectedChannel is the row under the list
     * selection. EPG replies compare the item they were sent for against one of these by reference
     * to tell a fresh reply from a stale one.
     */
    public ChannelItem currentChannel;
    public ChannelItem selectedChannel;
    /**
     * One-based position of the selected row, shown in channelsCountText as "(position / count)".
     * Row index 4 is shown as 5.
     */
    public int channelPosition = 0;
    public int channelCount;
    /**
     * Index in channelList of the playing channel, used by nextChannel, previousChannel and
     * exitFullscreen. It is -1 until a channel is chosen from a list; nextChannel then moves to
     * index 0.
     */
    public int currentIndex = -1;
    /**
     * When this is true as playChannel runs, playback goes fullscreen. playChannel clears it at
     * the end of every call, including a call with a null channel.
     */
    public boolean pendingPlay;
    public boolean loadingCategory;
    /**
     * When true, the next exitFullscreen leaves the list selection alone instead of moving it back
     * to currentIndex. exitFullscreen clears it on every call.
     */
    public boolean suppressSelection = false;
    /**
     * One calculator shared by every progress path. Each path passes it elapsed and total
     * milliseconds and writes the returned int to a bar whose max is 100.
     */
    public ProgressCalculator epgProgressCalculator;

    /**
     * State of the categoryLoader chain. categoryClickTime is refreshed on each selection, and
     * categoryChanged is set once the chain has loaded, which stops it reposting.
     */
    public boolean categoryChanged;
    public long categoryClickTime;

    /**
     * State of hideControlsRunnable. controlsShownAt is refreshed whenever the info panel is shown
     * or kept up, and controlsAutoHide ends the chain once the panel has been hidden.
     */
    public boolean controlsAutoHide = false;
    public long controlsShownAt;

    /**
     * State of the keyUpPoller chain, which playChannel starts. playingSampleShownAt is refreshed
     * on each play call, and playingSampleHidden ends the chain once the EPG request has been
     * sent.
     */
    public boolean playingSampleHidden;
    public long playingSampleShownAt;

    public TextView vodDateTime;

    // EPG vars
    public Calendar nowCalendar, serverCalendar;
    /**
     * Server date string and calendars for the EPG request in flight. Each fetch overwrites them
     * when it is sent and the listener reads them when the reply arrives, so a second fetch sent
     * in between changes what the first reply is parsed with.
     */
    public String nowDateString;
    public SimpleDateFormat serverDateFormat, localTimeFormat;
    /**
     * Server and device zones and java.time formatters. They are set only on API 26 and up and
     * passed to EpgEntry.fromJson together with nowCalendar and nowDateString.
     */
    public ZoneId serverZone, localZone;
    public DateTimeFormatter serverTimeFormatter, serverDateFormatter;
    /**
     * Compact current-programme texts for the highlighted row. The Simple fetchers set them and
     * reset them to null before each request.
     */
    public String shortNowTitle = null;
    public String shortNowDesc = null;
    /**
     * Two HH:mm parsers. epgTimeParserField is passed to EpgEntry.fromJsonLegacy.
     * epgTimeParserAltField formats the clock and parses programme times for the progress bars, so
     * those times must be in HH:mm form.
     */
    public SimpleDateFormat epgTimeParserField = new SimpleDateFormat(timePattern);
    public SimpleDateFormat epgTimeParserAltField = new SimpleDateFormat(timePattern);
    /**
     * Scratch strings of the progress methods and epgUpdater, overwritten on every call.
     */
    public String currentStartTime, nowTimeString, epgEndString;
    /**
     * Programme length in milliseconds from the most recent epgUpdater tick, covering the same
     * three midnight cases as the progress bar.
     */
    public long nowDuration;

    /**
     * Restarts the current channel. The player callbacks post it with different delays: 20 s after
     * buffering starts, 4 s after an error and 200 ms after a clean completion. The render or
     * buffering-end events remove it, and playChannel removes any pending copy before starting.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    public void hideSystemBars() {
        HomeActivity.hideSystemUi(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTablet comes from a boolean resource, and it only decides the window setup a few lines
        // below.
        isTablet = (getResources().getBoolean(R.bool.isTablet));
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("OExoTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // The layout, and later the adapters and dialogs, are chosen with HomeActivity.isTvDevice
        // from the UI mode and screen density. Every TV test must give the same answer, because
        // the code that notifies adapters expects the matching one to exist.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_on_ijk_tv_player_tv);
        } else {
            setContentView(R.layout.activity_on_ijk_tv_player);
        }
        // Tablet and non-tablet devices both go fullscreen and keep the screen on. Only tablets
        // also hide the action bar and the system bars here.
        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            hideSystemBars();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The background starts as a flat colour from onLoadStarted and is replaced by the image
        // once Glide delivers it. A failed load or a thrown exception keeps the colour.
        try {
            backgroundLayout = findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.live_tv_back))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            backgroundLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            backgroundLayout.setBackgroundColor(ContextCompat.getColor(ONIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            backgroundLayout.setBackgroundColor(ContextCompat.getColor(ONIjkTvPlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeHolderDrawable) {
                        }
                    });
        } catch (Exception e) {
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // A second local copy of the metrics. Its densityDpi picks the EPG and category adapters
        // below, and its density is only logged.
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float density = metrics.density;
        Log.d("OExoTvPlayerAct", "metrics density: " + density);
        // Height and width come from the default display and are rounded when they are near 720p
        // or 1080p values.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("OExoTvPlayerAct", "Height: " + screenHeight);
        // Example: a reported height of 1200 snaps to 1080 and one of 768 snaps to 720, while 1440
        // is outside both ranges and is kept.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("OExoTvPlayerAct", "Width: " + screenWidth);
        // Example: a width of 1900 snaps to 1920 and 1300 snaps to 1280, while 1366 is outside
        // both ranges and is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            shortEpgAdapterTv = new EpgAdapterTv(epgListings, this);
            shortEpgList.setAdapter(shortEpgAdapterTv);
        } else {
            shortEpgAdapter = new EpgAdapter2(epgListings, this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }
        // The EPG list is display-only, so D-pad focus moves only between the category list, the
        // channel list and the search button.
        shortEpgList.setFocusable(false);

        playingSampleImg = findViewById(R.id.playing_sample_img);
        epgSampleImg = findViewById(R.id.epg_sample_img);

        try {
            searchButton = (Button) findViewById(R.id.search_button);
            // The search button stays hidden for 1300 ms after creation and then becomes visible
            // again.
            searchButton.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchButton.setVisibility(View.VISIBLE);
                }
            }, 1300);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearchDialog();
                }
            });
            // Pressing left on the search button sends focus to the category list. Returning false
            // still lets the button handle the key itself.
            searchButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentProgramText = (TextView) findViewById(R.id.viewing_channel_program);
        currentDescText = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelFullName = (TextView) findViewById(R.id.channel_full_name);
        currentFullProgram = (TextView) findViewById(R.id.channel_full_program);
        categoryNameText = (TextView) findViewById(R.id.channels_category);
        currentProgramTimeText = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeText = (TextView) findViewById(R.id.next_program_date_time);

        // Both bars run from 0 to 100. progressBar follows the programme of whichever channel the
        // EPG was last fetched for. progressBar2 follows only the playing channel's programme.
        progressBar = (SeekBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        progressBar2.setProgress(0);
        progressBar2.setMax(100);
        epgProgressCalculator = new ProgressCalculator();

        TextView secForward = findViewById(R.id.sec_forward);

        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            suppressSelection = false;
            returnedFromActivity = false;
            username = AppConstants.username;
            password = AppConstants.password;
            favouritesMode = false;
            categoryReady = false;

            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }
            // A new history store and session store are made for each instance. RecentChannelDb
            // keeps the last category and channel, which restoreLastSession reads at the end of
            // onCreate.
            historyStore = new HistoryStore(this);

            sessionStore = new RecentChannelDb(this);

            refreshFavouriteNames("no");

            playerView = (IjkVideoView) findViewById(R.id.video_window);
            // The player starts unfocusable so D-pad navigation stays on the lists.
            // enterFullscreen makes it focusable, and exitFullscreen reverts this.
            playerView.clearFocus();
            playerView.setFocusable(false);
            playerView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionText != null) {
                            // Shown as width, " x ", then height, for example "1920 x 1080".
                            resolutionString = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionText.setText(resolutionString);
                        }

                        try {
                            String resStr = HttpHelper.resolutionLabel(mp.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                resStr += "  HEVC";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The info listener is set on the prepared player, so it is installed again
                    // each time a stream is prepared.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                            switch (what) {
                                // Buffering that does not end within 20 s restarts the channel.
                                // The buffering-end and render events below cancel that restart.
                                // Going through runOnUiThread keeps every post and removal of
                                // reloadRunnable on the UI thread.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            uiHandler.postDelayed(reloadRunnable, 20000);
                                        }
                                    });
                                    break;
                                // The first rendered video or audio, or the end of buffering,
                                // hides videoViewRl and cancels any reload still pending from a
                                // buffering start.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videoViewRl != null) {
                                                videoViewRl.setVisibility(View.GONE);
                                            }
                                            uiHandler.removeCallbacks(reloadRunnable);
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }
            });

            playerView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mediaPlayer, int i, int i1) {
                    // An error retries the channel after 4 s and sets playbackErrored, so the
                    // completion callback does not add a second reload.
                    playbackErrored = true;
                    uiHandler.postDelayed(reloadRunnable, 4000);

                    // A hidden info panel is shown for 2 s. If the panel is already visible, it is
                    // left to whatever timer is already hiding it.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                hideInfoPanel();
                            }
                        }, 2000);
                    }
                    Log.d("CHANNEL", "\n\n========= onError what=" + i + " extra=" + i1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // System bars are hidden again 3 s after the error.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(ONIjkTvPlayerActivity.this);
                                }
                            }, 3000);
                        }
                    });
                    return false;
                }
            });
            playerView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mediaPlayer) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + playbackErrored);
                    // A stream that completes without an error is restarted after 200 ms.
                    if (!playbackErrored) {
                        uiHandler.postDelayed(reloadRunnable, 200);
                    }
                }
            });
            // Tapping the video toggles fullscreen.
            playerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });


            catList = (ListView) findViewById(R.id.cat_list);
            chanList = (ListView) findViewById(R.id.chan_list);
            sampleImg = (ImageView) findViewById(R.id.sample_img);
            resolutionText = (TextView) findViewById(R.id.channel_resolution);
            videoViewRl = (RelativeLayout) findViewById(R.id.video_view_rl);
            try {
                vodDateTime = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                // The clock shows HH:mm and clockUpdater refreshes it every 20 s, so a minute
                // change can show up to 20 s late.
                vodDateTime.setText(simpleDateFormat.format(calendar.getTime()));
                new Handler().postDelayed(clockUpdater, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            serverDateFormat = new SimpleDateFormat(datePattern);
            localTimeFormat = new SimpleDateFormat(timePattern);
            // java.time zones and formatters exist only from API 26. Older devices leave these
            // fields null and use the legacy EPG fetchers, which parse with epgTimeParserField
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // AppConstants.serverTimeZone must be a valid zone id. Otherwise ZoneId.of throws,
                // and the outer catch skips every step of onCreate after this one, including the
                // list listeners and the session restore.
                serverZone = ZoneId.of(AppConstants.serverTimeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());

                serverTimeFormatter = DateTimeFormatter.ofPattern(timePattern);
                serverDateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("OExoTvPlayerAct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
            }

            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Pressing right on the category list moves to the first channel. The search
                    // button is made unfocusable for 500 ms so that the focus search lands on the
                    // channel list instead.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                }
                            }, 500);
                            chanList.setSelection(0);
                            chanList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }

             });

            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Pressing left on the channel list returns focus to the category list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            catList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // The marker is written before the early return, so a change of
                            // direction during a running chain is still seen.
                            pendingKey = keyDownMarker;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                                return false;
                            }

                            playerLoaded = false;
                            new Handler().postDelayed(keyDownPoller, 100);
                            lastKeyTime = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            pendingKey = keyUpMarker;
                            if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                lastKeyTime = SystemClock.uptimeMillis();
                                return false;
                            }

                            playerLoaded = false;
                            new Handler().postDelayed(keyDownPoller, 100);
                            lastKeyTime = SystemClock.uptimeMillis();
                            epgSampleImg.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
             });


            ArrayAdapter<String> catAdapter;
            // The adapter shows ChannelRepository.categoryNames(). restoreLastSession looks up
            // category rows in the same list with indexOf, so both must come from this source.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                catAdapter = new CategoryAdapterTv(this, ChannelRepository.categoryNames());
            } else {
                catAdapter = new CategoryAdapter2(this, ChannelRepository.categoryNames());
            }
            catList.setAdapter(catAdapter);

            // epgUpdater first runs 3 s after creation and then reschedules itself every 8 s.
            new Handler().postDelayed(epgUpdater, 3000);

            // D-pad path for categories: each selection change updates the title and feeds the
            // categoryLoader debounce. Touch taps load through the click listener further down.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("OExoTvPlayerAct", "onItemSelected: catlist...");
                        TextView catNameTV = (TextView) view.findViewById(R.id.cat_name);
                        if (catNameTV != null && categoryNameText != null) {
                            categoryNameText.setText("" + catNameTV.getText().toString());
                        }

                        // The first selection comes from the initial layout and does not load a category
                        if (categoryReady) {
                            categoryIndex = position;
                            // If sampleImg is visible, a categoryLoader chain is already waiting,
                            // so only its timestamp is refreshed; otherwise a new chain starts
                            // after 100 ms. Example: rows selected at 0, 200 and 400 ms load only
                            // the row picked at 400 ms, on the first tick after 900 ms, about 1000
                            // ms.
                            if (sampleImg.getVisibility() == View.VISIBLE) {
                                categoryClickTime = SystemClock.uptimeMillis();
                            } else {
                                categoryChanged = false;
                                new Handler().postDelayed(categoryLoader, 100);
                                categoryClickTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        categoryReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Tap on a channel: it leaves fullscreen, ignores taps during a long press, goes
            // fullscreen for the channel already playing, and otherwise plays the tapped row.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // In fullscreen, a tap on the list only leaves fullscreen and plays
                        // nothing.
                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (longPressBusy)
                            return;
                        ChannelItem ch = channelList.get(position);
                        // The tapped row counts as the playing channel when the numbers match
                        // ignoring case and the playing name contains the tapped one, or when the
                        // names are equal ignoring case. The stream is then not reloaded. Example:
                        // a playing channel numbered "12" named "Sport HD" matches a tapped row
                        // numbered "12" named "Sport".
                        if (ch != null && currentChannel != null && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(ch.number) && currentChannel.name.toLowerCase().contains(ch.name.toLowerCase())) || currentChannel.name.equalsIgnoreCase(ch.name))) {
                            if (playerView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                playerView.start();
                            }
                            return;
                        }
                        Log.d("Zorvan", "ijkVideoView Starts ");
                        // currentIndex changes only when a tap starts a different channel, so next
                        // and previous then step from the tapped row.
                        currentIndex = position;
                        ChannelItem ch1 = channelList.get(position);
                        playChannel(ch1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Highlight changes update selectedChannel, the counter and the title. They do not
            // play anything, and selectedChannel is what the Simple EPG fetchers check their
            // replies against.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        ChannelItem selectedItem = channelList.get(position);
                        selectedChannel = selectedItem;
                        try {
                            channelPosition = position + 1;
                            if (channelsCountText != null)
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        viewingChannelText.setText(selectedItem.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Long press opens the favourites or history dialog for the row, except in categories
            // whose name contains a blocked word.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    longPressBusy = true;
                    // Same word list as in playChannel and addToHistory. Channels
                    // in a matching category get a toast instead of the favourites dialog.
                    if (!currentCategoryName.toLowerCase().contains("adults") && !currentCategoryName.toLowerCase().contains("adult") && !currentCategoryName.contains("ADULT") && !currentCategoryName.contains("ADULTS") && !currentCategoryName.toLowerCase().contains("xxx") && !currentCategoryName.contains("XXX") && !currentCategoryName.toLowerCase().contains("porn") && !currentCategoryName.contains("PORN") && !currentCategoryName.contains("18+") && !currentCategoryName.equalsIgnoreCase("FOR ADULTS") && !currentCategoryName.equalsIgnoreCase("ADULTS")) {
                        ChannelItem ch = channelList.get(position);
                        if (ch != null) {
                            categoryChangedText = ch.name;
                            final Dialog dialog = new Dialog(ONIjkTvPlayerActivity.this);
                            View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dialogView);

                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                            Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                            Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
                            // The dialog has three modes. In History, OK removes the channel from
                            // history. In Favourite, OK removes it from favourites. Elsewhere, OK
                            // toggles the favourite, and its label says whether it will add or
                            // remove.
                            if (historyMode) {
                                okButton.setText(getResources().getString(R.string.remove));
                                favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + categoryChangedText + getResources().getString(R.string.from_recents));
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // After removal, the History list is rebuilt from the
                                            // store in reverse order, as in showHistory, and the
                                            // selection returns to the first row with the counter
                                            // reset to 1.
                                            historyStore.remove(AppConstants.serverUrl + categoryChangedText);
                                            channelList.clear();

                                            Vector<String> fav = historyStore.getAll();
                                            for (int i = fav.size() - 1; i >= 0; i--) {
                                                String fn = fav.get(i);
                                                if (fn.startsWith(AppConstants.serverUrl)) {
                                                    if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                                        channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                                    }
                                                }
                                            }
                                            channelAdapter.notifyDataSetChanged();
                                            chanList.invalidate();
                                            chanList.setSelection(0);

                                            try {
                                                channelPosition = 1;
                                                channelCount = channelList.size();
                                                if (channelsCountText != null)
                                                    channelsCountText.setText(channelPosition + " / " + channelCount);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            longPressBusy = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressBusy = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (favouritesMode) {
                                okButton.setText(getResources().getString(R.string.remove));
                                favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + categoryChangedText + getResources().getString(R.string.from_favourites));
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // Removal rebuilds both channelList and
                                            // ChannelRepository.favouriteNames from the store, so
                                            // the Favourite view drops the row and the name set
                                            // matches the store.
                                            favouritesStore.remove(AppConstants.serverUrl + categoryChangedText);
                                            channelList.clear();
                                            ChannelRepository.favouriteNames.clear();

                                            Vector<String> fav = favouritesStore.getAll();
                                            for (String fn : fav) {
                                                if (fn.startsWith(AppConstants.serverUrl)) {
                                                    if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                                        channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                                        ChannelRepository.favouriteNames.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())).name);
                                                    }
                                                }
                                            }

                                            Log.d("OExoTvPlayerAct", "onClick: " + channelList.size());

                                            channelAdapter.notifyDataSetChanged();
                                            chanList.invalidate();

                                            catList.clearFocus();

                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            longPressBusy = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressBusy = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // The label is chosen when the dialog opens, but OK checks the
                                // store again, so it acts on the store as it is at the moment of
                                // the click.
                                Vector<String> fav = favouritesStore.getAll();
                                if (fav.contains(AppConstants.serverUrl + categoryChangedText)) {
                                    okButton.setText(getResources().getString(R.string.remove));
                                    favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + categoryChangedText + getResources().getString(R.string.from_favourites));
                                } else {
                                    okButton.setText(getResources().getString(R.string.add));
                                    favText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + categoryChangedText + getResources().getString(R.string.to_favourite));
                                }
                                dialog.setCancelable(false);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Toast toast;
                                            if (favouritesStore.getAll().contains(AppConstants.serverUrl + categoryChangedText)) {
                                                favouritesStore.remove(AppConstants.serverUrl + categoryChangedText);
                                                toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                            } else {
                                                Log.d("Zorvan", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + categoryChangedText);
                                                favouritesStore.add(AppConstants.serverUrl + categoryChangedText);
                                                toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG);
                                            }
                                            toast.show();
                                            // The name set is refreshed with "yes" so
                                            // channelAdapter redraws the list after the toggle.
                                            refreshFavouriteNames("yes");
                                            longPressBusy = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            longPressBusy = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            dialog.show();
                        }
                        // Returning false leaves the long press unconsumed, and longPressBusy
                        // stays set until a dialog button clears it.
                        return false;
                    } else {
                        // Blocked categories get a toast instead of the dialog. The long press is
                        // consumed, and longPressBusy is cleared 800 ms later.
                        Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longPressBusy = false;
                        }
                    }, 800);
                    return true;
                }
            });

            // Touch path for a category: it loads at once with the same steps as categoryLoader,
            // without waiting for the selection debounce.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // In fullscreen, a tap on a category does nothing.
                        if (fullscreen)
                            return;

                        categoryIndex = position;

                        loadingCategory = true;

                        // The list is emptied before branching, so a locked category shows no rows
                        // while its PIN dialog is open.
                        channelList.clear();
                        if (position == 0) {
                            //favourite list show
                            currentCategoryId = "0";
                            currentCategoryName = "Favourite";
                            ChannelRepository.favouriteNames.clear();
                            favouritesMode = true;
                            historyMode = false;
                            // Favourite rows are rebuilt from the store in store order. Keys with
                            // another serverUrl prefix and names missing from ChannelItem.byName
                            // are skipped, and favouriteNames is rebuilt in the same pass.
                            Vector<String> fav = favouritesStore.getAll();
                            for (String fn : fav) {
                                try {
                                    if (fn.startsWith(AppConstants.serverUrl)) {
                                        if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                            channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                            ChannelRepository.favouriteNames.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (position == 1) {
                            currentCategoryId = "1";
                            currentCategoryName = "History";
                            favouritesMode = false;
                            historyMode = true;
                            // History rows are added from the end of the store back to the start,
                            // which reverses the store's order.
                            Vector<String> recent = historyStore.getAll();
                            for (int i = recent.size() - 1; i >= 0; i--) {
                                String fn = recent.get(i);
                                if (fn.startsWith(AppConstants.serverUrl)) {
                                    if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                        channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favouritesMode = false;
                            historyMode = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");

                            // Row 5 maps to ChannelRepository.liveCategories.get(3) because rows 0 and 1 are
                            // Favourite and History.
                            ChannelCategory category = ChannelRepository.liveCategories.get(position - 2);
                            currentCategoryId = category.id;
                            currentCategoryName = category.name;

                            // The PIN dialog opens when the lowercased name contains "adults",
                            // "adult" or "top xxx". This list differs from the word list that
                            // blocks saving to favourites, history and the session.
                            if (currentCategoryName.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(category);
                            } else {

                                channelList.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }

                        try {
                            // selectedChannel moves to the first row, so a Simple EPG reply for
                            // the previous highlight is treated as stale.
                            if (!channelList.isEmpty()) {
                                selectedChannel = channelList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = channelList.size();

                            if (channelsCountText != null)
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            restoreLastSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads ChannelRepository.liveCategories.get(0), creates channelAdapter and plays the first channel. Row 2
     * is selected because rows 0 and 1 are Favourite and History. With no categories, get(0)
     * throws and the catch leaves the screen unloaded. This is the fallback for every restore
     * path.
     */
    public final void showDefaultCategory() {
        try {
            channelList.clear();
            catList.requestFocus();
            // Row 2 is the first live category, which matches get(0) just below.
            catList.setSelection(2);

            ChannelCategory category = ChannelRepository.liveCategories.get(0);
            channelList.addAll(category.channels);
            channelCount = category.channels.size();
            currentCategoryId = category.id;
            currentCategoryName = category.name;

            // A new adapter is created and attached here and in the other restore paths. The list
            // listeners only notify it, so they rely on one of these paths having run first.
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, channelList);
            } else {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, channelList);
            }
            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);
            Vector<ChannelItem> channels = category.channels;
            // A category with no channels shows an empty list and plays nothing, and currentIndex
            // keeps its old value.
            if (channels != null && !channels.isEmpty()) {
                currentIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restore path for a saved Favourite session. It rebuilds the favourites list, then plays the
     * saved channel fullscreen if its name is found exactly. An empty result, a missing name or a
     * null store falls back to showDefaultCategory.
     */
    public final void showFavourites(String channel) {
        try {
            favouritesMode = true;
            historyMode = false;

            channelList.clear();
            ChannelRepository.favouriteNames.clear();
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            categoryNameText.setText("Favourite");
            if (favouritesStore != null) {
                Vector<String> fav = favouritesStore.getAll();
                for (String fn : fav) {
                    try {
                        if (fn.startsWith(AppConstants.serverUrl)) {
                            if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                ChannelRepository.favouriteNames.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())).name);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (channelList != null && !channelList.isEmpty()) {
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, channelList);
                    } else {
                        channelAdapter = new ChannelAdapter(this, R.layout.text_item7, channelList);
                    }
                    channelAdapter.notifyDataSetChanged();
                    chanList.setAdapter(channelAdapter);
                    int idx = -1;
                    // Names are compared exactly here, unlike the case-insensitive match used for
                    // taps, so a saved name that differs only in case is not found and the default
                    // category loads.
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).name.equals(channel)) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx != -1) {
                        currentIndex = idx;
                        // Row 0 of the category list is the Favourite row.
                        catList.setSelection(0);
                        ChannelItem ch = channelList.get(idx);
                        if (ch != null) {
                            chanList.setSelection(idx);
                            // Fullscreen is entered before playChannel, so the restored channel
                            // starts on the full screen.
                            enterFullscreen();
                            playChannel(ch);

                            try {
                                channelPosition = idx + 1;
                                channelCount = channelList.size();

                                if (channelsCountText != null)
                                    channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            Log.d("OExoTvPlayerAct", "Fav Fresh Load: 1");
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fav Fresh Load: 5");
            }
            showDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restore path for a saved History session. It follows showFavourites, but reads the history
     * store in reverse order, selects category row 1, and does not touch favouriteNames.
     */
    public final void showHistory(String channel) {
        try {
            favouritesMode = false;
            historyMode = true;

            channelList.clear();
            currentCategoryId = "1";
            currentCategoryName = "History";
            categoryNameText.setText("History");

            if (historyStore != null) {
                Vector<String> recents = historyStore.getAll();

                for (int i = recents.size() - 1; i >= 0; i--) {
                    String fn = recents.get(i);
                    if (fn.startsWith(AppConstants.serverUrl)) {
                        if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                            channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                        }
                    }
                }

                if (channelList != null && !channelList.isEmpty()) {

                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, channelList);
                    } else {
                        channelAdapter = new ChannelAdapter(this, R.layout.text_item7, channelList);
                    }
                    channelAdapter.notifyDataSetChanged();
                    chanList.setAdapter(channelAdapter);
                    int idx = -1;
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).name.equals(channel)) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx != -1) {
                        currentIndex = idx;

                        catList.setSelection(1);
                        ChannelItem ch = channelList.get(idx);
                        if (ch != null) {
                            chanList.setSelection(idx);
                            enterFullscreen();
                            playChannel(ch);
                            try {
                                channelPosition = idx + 1;
                                channelCount = channelList.size();

                                if (channelsCountText != null)
                                    channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            Log.d("OExoTvPlayerAct", "His Fresh Load: 1");
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                }
            } else {
                Log.d("OExoTvPlayerAct", "His Fresh Load: 5");
            }
            showDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at the end of onCreate. Favourite and History sessions go to their own restore paths;
     * any other category is looked up by id, and its saved channel is played fullscreen if found
     * by exact name. Every miss ends in showDefaultCategory.
     */
    public final void restoreLastSession() {
        try {
            channelList.clear();
            String lastCat = sessionStore.getCategoryId();
            if (lastCat != null && !lastCat.isEmpty()) {
                Log.d("OExoTvPlayerAct", "onCreate: reload...");

                String catId = sessionStore.getCategoryId();
                String catName = sessionStore.getCategoryName();
                String chName = sessionStore.getChannelName();

                // With a saved category id but a missing name or channel, the default category
                // is loaded instead.
                if (catId != null && !catId.isEmpty() && catName != null && !catName.isEmpty() && chName != null && !chName.isEmpty()) {
                    Log.d("OExoTvPlayerAct", "onCreate: " + catId);
                    Log.d("OExoTvPlayerAct", "onCreate: " + catName);
                    Log.d("OExoTvPlayerAct", "onCreate: " + chName);

                    // The saved name decides the path, matching "Favourite" or "History" ignoring
                    // case. The ids "0" and "1" saved with them are not consulted.
                    if (catName.equalsIgnoreCase("Favourite")) {
                        showFavourites(chName);
                        return;
                    } else if (catName.equalsIgnoreCase("History")) {
                        showHistory(chName);
                        return;
                    } else {
                        // The category is found by its saved id, but the row in the category list
                        // is found below by the saved name. If that name is no longer listed,
                        // indexOf gives -1 and the row selection is skipped.
                        ChannelCategory cat = ChannelCategory.findById(catId);
                        if (cat != null) {
                            channelList.addAll(cat.channels);
                            channelCount = cat.channels.size();
                            currentCategoryId = cat.id;
                            currentCategoryName = cat.name;

                            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, channelList);
                            } else {
                                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, channelList);
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.setAdapter(channelAdapter);
                            if (channelList != null) {
                                int idx = -1;
                                for (int i = 0; i < channelList.size(); i++) {
                                    if (channelList.get(i).name.equals(chName)) {
                                        idx = i;
                                        break;
                                    }
                                }
                                if (idx != -1) {
                                    Log.d("OExoTvPlayerAct", "onCreate channel index: " + idx);
                                    currentIndex = idx;
                                    categoryNameText.setText("" + cat.name);
                                    try {
                                        channelPosition = idx + 1;
                                        channelCount = channelList.size();

                                        if (channelsCountText != null)
                                            channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // indexOf on categoryNames() gives the list row directly,
                                    // already counting the two leading rows, so no offset of 2 is
                                    // added here.
                                    int catIndex = ChannelRepository.categoryNames().indexOf(catName);
                                    Log.d("OExoTvPlayerAct", "onCreate: cat index: " + catIndex);

                                    if (catIndex != -1)
                                        catList.setSelection(catIndex);

                                    ChannelItem ch = channelList.get(idx);
                                    if (ch != null) {
                                        chanList.setSelection(idx);
                                        enterFullscreen();
                                        playChannel(ch);
                                        return;
                                    } else {
                                        Log.d("OExoTvPlayerAct", "Fresh Load: 1");
                                    }
                                } else {
                                    Log.d("OExoTvPlayerAct", "Fresh Load: 2");
                                }
                            } else {
                                Log.d("OExoTvPlayerAct", "Fresh Load: 3");
                            }
                        } else {
                            Log.d("OExoTvPlayerAct", "Fresh Load: 4");
                        }
                    }
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fresh Load: 5");
            }
            showDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds ChannelRepository.favouriteNames from the store. "yes" (any case) also notifies
     * channelAdapter. "no" is for calls made before the adapter exists.
     */
    public final void refreshFavouriteNames(String s) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                Vector<String> fav = favouritesStore.getAll();
                for (String fn : fav) {
                    try {
                        // Only keys with the current serverUrl prefix and a known channel name add
                        // a name. Favourites saved under another server prefix stay in the store
                        // but are not shown.
                        if (fn.startsWith(AppConstants.serverUrl)) {
                            if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                ChannelRepository.favouriteNames.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())).name);
                                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (s.equalsIgnoreCase("yes")) {
                Log.d("OExoTvPlayerAct", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Debounced loader behind D-pad category selection. It polls every 100 ms and loads
     * categoryIndex once 500 ms pass with no new selection, using the same steps as the catList
     * click handler. It hides sampleImg, which marks a waiting chain, before loading.
     */
    public Runnable categoryLoader = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - categoryClickTime) > 500) {
                    categoryChanged = true;
                    sampleImg.setVisibility(View.GONE);

                    try {
                        // In fullscreen the chain ends without loading. categoryChanged is already
                        // set, so the chain does not retry and that selection is dropped.
                        if (fullscreen)
                            return;

                        loadingCategory = true;

                        channelList.clear();
                        if (categoryIndex == 0) {
                            //favourite list show
                            currentCategoryId = "0";
                            currentCategoryName = "Favourite";
                            ChannelRepository.favouriteNames.clear();
                            favouritesMode = true;
                            historyMode = false;
                            Vector<String> fav = favouritesStore.getAll();
                            for (String fn : fav) {
                                try {
                                    if (fn.startsWith(AppConstants.serverUrl)) {
                                        if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                            channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                            ChannelRepository.favouriteNames.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else if (categoryIndex == 1) {
                            currentCategoryId = "1";
                            currentCategoryName = "History";
                            favouritesMode = false;
                            historyMode = true;
                            Vector<String> recent = historyStore.getAll();
                            for (int i = recent.size() - 1; i >= 0; i--) {
                                String fn = recent.get(i);
                                if (fn.startsWith(AppConstants.serverUrl)) {
                                    if (ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())) != null) {
                                        channelList.add(ChannelItem.byName.get(fn.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                        } else {
                            favouritesMode = false;
                            historyMode = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            // Rows 0 and 1 are Favourite and History, so row 5 maps to
                            // ChannelRepository.liveCategories.get(3).
                            ChannelCategory category = ChannelRepository.liveCategories.get(categoryIndex - 2);
                            currentCategoryId = category.id;
                            currentCategoryName = category.name;
                            if (currentCategoryName.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("top xxx")) {
                                showLockDialog(category);
                            } else {
                                channelList.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();
                                chanList.setSelection(0);
                            }
                        }

                        try {
                            if (!channelList.isEmpty()) {
                                selectedChannel = channelList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = channelList.size();

                            if (channelsCountText != null)
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Until the chain has loaded, a tick that comes too early reposts itself after
                    // 100 ms.
                    if (!categoryChanged) {
                        new Handler().postDelayed(categoryLoader, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Case-insensitive substring match over ChannelRepository.allChannels, not only the current category:
     * "sport" matches "Sports HD". An empty filter leaves the list unchanged. channelCount and
     * currentIndex are not recomputed here.
     */
    public final void filterChannels(String filterName) {
        try {
            if (filterName.length() == 0) {
                return;
            }
            channelList.clear();
            for (ChannelItem ai : ChannelRepository.allChannels) {
                if (ai.name.toLowerCase().contains(filterName.toLowerCase())) {
                    channelList.add(ai);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Starts a channel. It cancels pending reloads, saves the session, resolves and plays the
     * stream off the UI thread, refreshes the playing EPG through the keyUpPoller chain, records
     * history and updates the info panel. A null channel only clears pendingPlay.
     */
    public void playChannel(ChannelItem channelItem) {
        if (channelItem != null) {
            if (progressBar2 != null)
                progressBar2.setProgress(0);

            playbackErrored = false;
            // Any reload still pending for the previous channel is cancelled so it cannot restart
            // an old stream over the new one.
            uiHandler.removeCallbacks(reloadRunnable);

            String channelName = channelItem.name;
            try {
                if (sessionStore != null && currentCategoryId != null && currentCategoryName != null && channelName != null) {

                    // The category name is checked against the listed words, ignoring case for the
                    // lowercase ones, plus two equalsIgnoreCase names. The session is not saved for
                    // a matching category, so restoreLastSession never reopens it.
                    if (!currentCategoryName.toLowerCase().contains("adults") && !currentCategoryName.toLowerCase().contains("adult") && !currentCategoryName.contains("ADULT") && !currentCategoryName.contains("ADULTS") && !currentCategoryName.toLowerCase().contains("xxx") && !currentCategoryName.contains("XXX") && !currentCategoryName.toLowerCase().contains("porn") && !currentCategoryName.contains("PORN") && !currentCategoryName.contains("18+") && !currentCategoryName.equalsIgnoreCase("FOR ADULTS") && !currentCategoryName.equalsIgnoreCase("ADULTS")) {
                        sessionStore.save(currentCategoryId, currentCategoryName, channelName);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
            String streamId = channelItem.streamId;
            // The stream path is serverUrl, "/", username, "/", password, "/", streamId. With
            // username u, password p and stream id 42, it ends in "/u/p/42".
            String embedUrl = AppConstants.serverUrl + "/" + username + "/" + password + "/" + streamId;
            // The redirect lookup does network I/O, which Android does not allow on the UI thread,
            // so it runs on a new thread. UrlResolverTask plays the result on the UI thread only
            // if this is still the current channel.
            new Thread(new UrlResolverTask(this, embedUrl)).start();

            Log.d("Zorvan", "ijkVideoView Actually Starts ");
            // currentChannel is set after the thread starts. This still works because
            // UrlResolverTask reads currentChannel in a Runnable posted to the UI thread, and that
            // Runnable runs only after this method returns.
            currentChannel = channelItem;
            try {
                // playingSampleImg marks a running keyUpPoller chain. Rapid zapping only refreshes
                // its timestamp, so the playing channel's EPG is fetched once, 700 ms after the
                // last play call.
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    playingSampleShownAt = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(keyUpPoller, 100);
                    playingSampleShownAt = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // History is updated on every play, but addToHistory skips blocked categories and
                // names already stored.
                addToHistory(channelItem.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Example: number "7" and name "News" are shown as "7. News".
            channelFullName.setText(channelItem.number + ". " + channelItem.name);

            try {
                // An empty logo URL loads the placeholder drawable directly, and a failed remote
                // load falls back to the same drawable. A null logoUrl throws here and is caught,
                // so the previous logo stays.
                if (channelItem.logoUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                } else {
                    Glide.with(this).load(channelItem.logoUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2).into(channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pendingPlay) {
                enterFullscreen();
            }
            Log.d("Zorvan", "at the end of play LiveChannels ");
        }

        pendingPlay = false;
    }

    /**
     * Static helpers that forward to the instance methods. The search dialog and the EPG listeners
     * call them with ONIjkTvPlayerActivity.this.
     */
    public static void filterChannelsFor(ONIjkTvPlayerActivity activity, String str) {
        activity.filterChannels(str);
    }

    public static void updateProgressFor(ONIjkTvPlayerActivity activity, EpgEntry item) {
        activity.updateProgress(item);
    }

    public static void updateProgressForChannel(ONIjkTvPlayerActivity activity, EpgEntry item, ChannelItem channel) {
        activity.updateProgressWithChannel(item, channel);
    }

    /**
     * Same calculation as updateProgress, but it writes only progressBar and, in the same-day
     * branch, channel.progress. Used for the channel under the list selection.
     */
    public final void updateProgressWithChannel(EpgEntry item, ChannelItem channel) {
        if (item != null) {
            if (channel != null) {
                try {
                    Calendar cal = Calendar.getInstance();
                    // Times are parsed as HH:mm onto the same base day, so only times of day are
                    // compared. The clock is formatted to HH:mm first, which drops the seconds, so
                    // the bar moves in whole minutes.
                    currentStartTime = String.valueOf(item.start);
                    nowTimeString = epgTimeParserAltField.format(cal.getTime());
                    epgEndString = String.valueOf(item.end);
                    Date startDate = epgTimeParserAltField.parse(currentStartTime);
                    Date currentTime = epgTimeParserAltField.parse(nowTimeString);
                    Date endDate = epgTimeParserAltField.parse(epgEndString);

                    // The previous-day branch runs when both now and the end are before the
                    // start, that is when the programme has run past midnight.
                    if (currentTime.before(startDate) && endDate.before(startDate)) {
                        // Example: start 23:30, end 00:30, now 00:10. Start minus now is 23 h 20
                        // min, so elapsed is 86,400 − 84,000 = 2,400 s. End minus start is −23 h,
                        // so the length is (−82,800 + 86,400) × 1000 = 3,600,000 ms, and
                        // ProgressCalculator gets 2,400,000 and 3,600,000.
                        long millis0 = startDate.getTime() - currentTime.getTime();
                        int hours0 = (int) (millis0 / (1000 * 60 * 60));
                        int minutes0 = (int) (millis0 / (1000 * 60)) % 60;
                        long seconds0 = (int) (millis0 / 1000) % 60;
                        long secondsPerDay = (24 * 60 * 60);
                        // seconds elapsed since a start time on the previous day
                        long elapsedSeconds = secondsPerDay - (TimeUnit.HOURS.toSeconds(hours0) + TimeUnit.MINUTES.toSeconds(minutes0) + seconds0);

                        long millis1 = endDate.getTime() - startDate.getTime();
                        int hours1 = (int) (millis1 / (1000 * 60 * 60));
                        int minutes1 = (int) (millis1 / (1000 * 60)) % 60;
                        long seconds1 = (int) (millis1 / 1000) % 60;
                        // programme length in milliseconds when it runs past midnight
                        long programLengthMs = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1 + secondsPerDay) * 1000;

                        int progressV = epgProgressCalculator.calculate((elapsedSeconds * 1000), programLengthMs);
                        progressBar.setProgress(progressV);
                    } else {
                        // Example: start 20:00, end 21:00, now 20:15 gives 900 s elapsed and a
                        // length of 3,600,000 ms. A time equal to the start also lands here, with
                        // 0 elapsed.
                        long millis0 = currentTime.getTime() - startDate.getTime();
                        int hours0 = (int) (millis0 / (1000 * 60 * 60));
                        int minutes0 = (int) (millis0 / (1000 * 60)) % 60;
                        long seconds0 = (int) (millis0 / 1000) % 60;
                        long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours0) + TimeUnit.MINUTES.toSeconds(minutes0) + seconds0;

                        long millis1 = endDate.getTime() - startDate.getTime();
                        int hours1 = (int) (millis1 / (1000 * 60 * 60));
                        int minutes1 = (int) (millis1 / (1000 * 60)) % 60;
                        long seconds1 = (int) (millis1 / 1000) % 60;
                        long durationMili = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1) * 1000;

                        int progress;
                        // A negative length means the programme ends after midnight while now is
                        // still before midnight. Example: start 23:30, end 00:30, now 23:45 gives
                        // 900 s elapsed. With default lenient parsing, "24:00" falls one day after
                        // "00:00", so the length is 30 min before plus 30 min after midnight,
                        // 3,600,000 ms.
                        if (durationMili < 0) {
                            Date nextMidnight = epgTimeParserAltField.parse("24:00");
                            Date midnight = epgTimeParserAltField.parse("00:00");
                            long diff2 = nextMidnight.getTime() - startDate.getTime();
                            long diff3 = endDate.getTime() - midnight.getTime();
                            long diff4 = diff3 + diff2;
                            progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), diff4);
                        } else {
                            progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), durationMili);
                        }
                        progressBar.setProgress(progress);
                        channel.progress = progress;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Progress of the playing channel's programme, using the same three cases as
     * updateProgressWithChannel. The result goes to progressBar and to progressBar2. A parse
     * failure leaves both bars unchanged.
     */
    public final void updateProgress(EpgEntry item) {
        if (item != null) {
            int progress = 0;
            try {
                Calendar calendar = Calendar.getInstance();
                currentStartTime = String.valueOf(item.start);
                nowTimeString = epgTimeParserAltField.format(calendar.getTime());
                epgEndString = String.valueOf(item.end);
                Date startDate = epgTimeParserAltField.parse(currentStartTime);
                Date now = epgTimeParserAltField.parse(nowTimeString);
                Date endDate = epgTimeParserAltField.parse(epgEndString);

                // Example: start 23:00, end 01:00, now 00:30. Elapsed is 86,400 − 81,000 = 5,400
                // s, and the length is (−79,200 + 86,400) × 1000 = 7,200,000 ms.
                if (now.before(startDate) && endDate.before(startDate)) {
                    long millis0 = startDate.getTime() - now.getTime();
                    int hours0 = (int) (millis0 / (1000 * 60 * 60));
                    int minutes0 = (int) (millis0 / (1000 * 60)) % 60;
                    long seconds0 = (int) (millis0 / 1000) % 60;
                    long secondsPerDay = (24 * 60 * 60);
                    long elapsedSeconds = secondsPerDay - (TimeUnit.HOURS.toSeconds(hours0) + TimeUnit.MINUTES.toSeconds(minutes0) + seconds0);

                    long millis1 = endDate.getTime() - startDate.getTime();
                    int hours1 = (int) (millis1 / (1000 * 60 * 60));
                    int minutes1 = (int) (millis1 / (1000 * 60)) % 60;
                    long seconds1 = (int) (millis1 / 1000) % 60;
                    long programLengthMs = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1 + secondsPerDay) * 1000;

                    progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), programLengthMs);

                    progressBar.setProgress(progress);
                } else {
                    long millis0 = now.getTime() - startDate.getTime();
                    int hours0 = (int) (millis0 / (1000 * 60 * 60));
                    int minutes0 = (int) (millis0 / (1000 * 60)) % 60;
                    long seconds0 = (int) (millis0 / 1000) % 60;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours0) + TimeUnit.MINUTES.toSeconds(minutes0) + seconds0;

                    long millis1 = endDate.getTime() - startDate.getTime();
                    int hours1 = (int) (millis1 / (1000 * 60 * 60));
                    int minutes1 = (int) (millis1 / (1000 * 60)) % 60;
                    long seconds1 = (int) (millis1 / 1000) % 60;
                    long durationMili = (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1) * 1000;

                    // Example: start 22:00, end 02:00, now 23:00 lands here, because now is not
                    // before the start. Elapsed is 3,600 s, and the length is 2 h before plus 2 h
                    // after midnight, 14,400,000 ms.
                    if (durationMili < 0) {
                        Date nextMidnight = epgTimeParserAltField.parse("24:00");
                        Date midnight = epgTimeParserAltField.parse("00:00");
                        long diff2 = nextMidnight.getTime() - startDate.getTime();
                        long diff3 = endDate.getTime() - midnight.getTime();
                        long diff4 = diff3 + diff2;
                        progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), diff4);
                        progressBar.setProgress(progress);
                    } else {
                        progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), durationMili);
                        progressBar.setProgress(progress);
                    }
                }
                // progressBar2 receives the same value as progressBar in all three cases.
                progressBar2.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Plays the next row of channelList, or replays the current channel at the last row. Example:
     * with 10 rows and currentIndex 9, the test 10 < 10 fails, so currentChannel plays again. In
     * fullscreen, the info panel is shown, or kept up for another 5 s.
     */
    public void nextChannel() {
        try {
            ChannelItem channelItem = currentChannel;
            if (currentIndex + 1 < channelList.size()) {
                currentIndex++;
                channelItem = channelList.get(currentIndex);
            }
            playChannel(channelItem);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    controlsShownAt = SystemClock.uptimeMillis();
                } else {
                    controlsAutoHide = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    controlsShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel. At index 0, or with currentIndex still -1, it replays the current
     * channel.
     */
    public void previousChannel() {
        try {
            ChannelItem channelItem = currentChannel;
            if (currentIndex - 1 >= 0) {
                currentIndex--;
                channelItem = channelList.get(currentIndex);
            }
            playChannel(channelItem);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    controlsShownAt = SystemClock.uptimeMillis();
                } else {
                    controlsAutoHide = false;
                    new Handler().postDelayed(hideControlsRunnable, 1000);
                    controlsShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Search dialog. Empty text shows a toast and keeps the dialog open; any other text closes it
     * and filters channelList across all channels.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(ONIjkTvPlayerActivity.this);
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText pinText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pinView) {
                    if (pinText != null && pinText.getText().toString().isEmpty()) {
                        Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        filterChannelsFor(ONIjkTvPlayerActivity.this, pinText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cancelView) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PIN dialog for a locked category. The text must equal AppConstants.parentalPin exactly
     * before the channels are added. A wrong PIN keeps the dialog open, and cancel leaves the list
     * empty.
     */
    public void showLockDialog(final ChannelCategory category) {
        try {
            final Dialog dialog = new Dialog(ONIjkTvPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pinView) {
                    if (pinText.getText().toString().equals("") || pinText.getText().toString().isEmpty()) {
                        Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        String PIN = AppConstants.parentalPin;
                        // The comparison is exact with no trimming, so text with an extra trailing
                        // space is rejected as an incorrect PIN.
                        if (pinText.getText().toString().equals(PIN)) {
                            channelList.addAll(category.channels);
                            // channelCount is updated here because the loader computed it before
                            // the PIN, while the list was still empty.
                            channelCount = channelList.size();
                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();
                            chanList.setSelection(0);
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(ONIjkTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View cancelView) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity, including dialog strings and toasts, goes
        // through the context that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Adds serverUrl plus the channel name to the history store unless the category name contains
     * a blocked word (the same list as playChannel) or the key is already stored. A null
     * currentCategoryName throws and is caught, so nothing is recorded.
     */
    public final void addToHistory(String channelName) {
        try {
            if (historyStore != null && !currentCategoryName.toLowerCase().contains("adults") && !currentCategoryName.toLowerCase().contains("adult") && !currentCategoryName.contains("ADULT") && !currentCategoryName.contains("ADULTS") && !currentCategoryName.toLowerCase().contains("xxx") && !currentCategoryName.contains("XXX") && !currentCategoryName.toLowerCase().contains("porn") && !currentCategoryName.contains("PORN") && !currentCategoryName.contains("18+") && !currentCategoryName.equalsIgnoreCase("FOR ADULTS") && !currentCategoryName.equalsIgnoreCase("ADULTS")) {
                Vector<String> fav = historyStore.getAll();
                if (!fav.contains(AppConstants.serverUrl + channelName))
                    historyStore.add(AppConstants.serverUrl + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves at most one redirect by hand, since automatic following is turned off. A 301, 302
     * or 303 returns the Location header. A 200, any other status, or any exception returns the
     * input URL. Connect and read each time out after 5 s, and the User-Agent matches the one
     * playUrl sends.
     */
    public String resolveRedirect(String url) {
        HttpURLConnection con = null;
        try {
            String redirected = url;
            URL finalUrl = new URL(url);
            con = (HttpURLConnection) finalUrl.openConnection();

            con.setRequestProperty("User-Agent", "cardimumtea");
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.connect();
            int resCode = con.getResponseCode();
            Log.v("OExoTvPlayerAct", " - Status: " + resCode);
            switch (resCode) {
                case HttpURLConnection.HTTP_OK:
                    redirected = url;
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = con.getHeaderField("Location");
                    // A Location starting with "/" is relative to the same server, so the
                    // request's protocol, "://" and authority (host and port) are put in front of
                    // it. A redirect without a Location header throws here and falls back to the
                    // input URL.
                    if (location.startsWith("/")) {
                        location = finalUrl.getProtocol() + "://" + finalUrl.getAuthority() + location;
                    }
                    redirected = location;
                    break;
                default:
                    Log.d("OExoTvPlayerAct", "- default call...");
                    redirected = url;
            }

            con.disconnect();

            return redirected;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return url;
    }

    /**
     * Worker-thread job created by playChannel. It resolves streamUrl and passes the result to
     * playUrl on the UI thread. streamUrl keeps the unresolved path so the suffix test below can
     * match it against the channel now current.
     */
    public class UrlResolverTask implements Runnable {
        public ONIjkTvPlayerActivity hostActivity;
        public String streamUrl;

        public UrlResolverTask(ONIjkTvPlayerActivity activity, String resolvedUrl) {
            hostActivity = activity;
            streamUrl = resolvedUrl;
        }

        @Override
        public void run() {
            final String resolved = resolveRedirect(streamUrl);
            // now run the code on the main thread to access the UI
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is dropped while the activity is paused, or when streamUrl no
                    // longer ends in "/" plus currentChannel's stream id. Example: zapping from
                    // stream 41 to 42 before the first lookup finishes leaves that lookup's path
                    // ending in "/41", so only the lookup for 42 starts playback.
                    if (!replayOnResume && streamUrl.endsWith("/" + currentChannel.streamId)) playUrl(resolved);
                }
            });
        }
    }

    /**
     * Gives a resolved URL to the player with the same User-Agent header used for the redirect
     * lookup, then starts playback. It must run on the UI thread; the only caller here is
     * UrlResolverTask's posted Runnable.
     */
    public final void playUrl(String uri) {
        try {
            if (playerView.isPlaying()) {
                playerView.d();
            }
            Map<String, String> headers = new HashMap<String, String>();

            headers.put("User-Agent", "cardimumtea");
            playerView.a(Uri.parse(uri), headers);
            playerView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code 12219 replays the current channel when the launched screen returns. Other codes
     * are only logged.
     */
    @Override
    public void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        Log.d("OExoTvPlayerAct", "onActivityResult req=" + req + ", res=" + res);

        if (req == 12219) {
            returnedFromActivity = false;

            playChannel(currentChannel);
        }
    }

    /**
     * Marks the activity destroyed so the self-posting chains stop at their next tick, and drops
     * any pending reload before releasing the player view.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        uiHandler.removeCallbacks(reloadRunnable);

        if (playerView != null) {
            playerView.d();
        }

        super.onDestroy();
    }

    /**
     * In fullscreen the lists are unfocusable, so up and down reach this method: up plays the next
     * row and down the previous one. Back first hides the info panel, then leaves fullscreen, and
     * finishes the activity only outside fullscreen. Every key except a fullscreen back also
     * reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            previousChannel();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing sets replayOnResume, so late redirect results are not played and onResume can
     * restart the stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        replayOnResume = true;

        try {
            if (playerView != null)
                playerView.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stopping drops a pending reload. Replay after returning is left to onRestart and onResume.
     */
    @Override
    public void onStop() {
        super.onStop();
        uiHandler.removeCallbacks(reloadRunnable);
    }

    /**
     * After a stop, this clears replayOnResume and replays here, so the onResume that follows does
     * not play again. An exact category name of FOR ADULTS or ADULTS loads the default category
     * instead of resuming that channel.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        replayOnResume = false;

        try {
            if (!returnedFromActivity) {
                if (currentChannel != null) {
                    if (currentCategoryName != null) {
                        if (currentCategoryName.equalsIgnoreCase("FOR ADULTS") || currentCategoryName.equalsIgnoreCase("ADULTS")) {
                            showDefaultCategory();
                        } else {
                            playChannel(currentChannel);
                        }
                    } else {
                        playChannel(currentChannel);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a pause without a stop: the flag set in onPause is still true here, so the current
     * channel restarts. On first launch the flag is false and nothing is replayed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (replayOnResume) {
            replayOnResume = false;
            if (currentChannel != null) playChannel(currentChannel);
        }
    }

    /**
     * Debounced EPG fetch for the highlighted row. It polls every 100 ms and, once 700 ms pass
     * after the last up or down key, hides epgSampleImg and requests the EPG for chanList's
     * selected row. Example: keys at 0, 300 and 600 ms give one request, on the first tick after
     * 1300 ms.
     */
    public Runnable keyDownPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - lastKeyTime) > 700) {
                    // Timed out
                    playerLoaded = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        // The two key directions differ only in their bounds check: down rejects a
                        // position at or past the end of the list, and up rejects a negative
                        // position.
                        if (pendingKey.equals(keyDownMarker)) {
                            if (chanList == null) {
                                return;
                            }
                            int selectedChannelIndex = chanList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channelList == null || channelList.isEmpty() || selectedChannelIndex >= channelList.size()) {
                                    return;
                                } else {
                                    // The query carries the username, the password, action
                                    // get_short_epg, the stream id and limit 50. Only the first
                                    // two listings of the reply are used.
                                    String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelList.get(selectedChannelIndex).streamId + "&limit=50";
                                    fetchShortEpgSimple(url, channelList.get(selectedChannelIndex));
                                }
                            } else {

                                if (channelList == null || channelList.isEmpty() || selectedChannelIndex >= channelList.size()) {
                                    return;
                                } else {
                                    String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelList.get(selectedChannelIndex).streamId + "&limit=50";
                                    fetchEpgLegacySimple(url, channelList.get(selectedChannelIndex));
                                }
                            }
                        } else {
                            if (chanList == null) {
                                return;
                            }
                            int selectedChannelIndex = chanList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channelList == null || channelList.isEmpty() || selectedChannelIndex < 0) {
                                    return;
                                } else {
                                    String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelList.get(selectedChannelIndex).streamId + "&limit=50";
                                    fetchShortEpgSimple(url, channelList.get(selectedChannelIndex));
                                }
                            } else {

                                if (channelList == null || channelList.isEmpty() || selectedChannelIndex < 0) {
                                    return;
                                } else {
                                    String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelList.get(selectedChannelIndex).streamId + "&limit=50";
                                    fetchEpgLegacySimple(url, channelList.get(selectedChannelIndex));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!playerLoaded) {
                        // Check again after a short delay
                        new Handler().postDelayed(keyDownPoller, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * EPG refresh for the playing channel, started by playChannel and not by a key. Once 700 ms
     * pass without another play call, it hides playingSampleImg and fetches currentChannel's short
     * EPG. API 26 and up use fetchShortEpg, and older devices use fetchEpgLegacy.
     */
    public Runnable keyUpPoller = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - playingSampleShownAt) > 700) {
                    // Timed out
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchShortEpg(url, currentChannel);
                        } else {
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgLegacy(url, currentChannel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!playingSampleHidden) {
                        // Check again after a short delay
                        new Handler().postDelayed(keyUpPoller, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Empties the short EPG list, the compact program fields and progressBar after a failed
     * request. For the playing channel it also empties playingEntry and the current and next
     * program fields.
     */
    public final void clearShortEpg(boolean playing) {
        epgListings.clear();
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            shortEpgAdapterTv.notifyDataSetChanged();
        } else {
            shortEpgAdapter.notifyDataSetChanged();
        }
        currentProgramText.setText("");
        currentDescText.setText("");
        if (progressBar != null)
            progressBar.setProgress(0);
        if (playing) {
            playingEntry = null;
            currentFullProgram.setText("");
            currentProgramTimeText.setText("");
            nextProgramText.setText("");
            nextProgramTimeText.setText("");
        }
    }

    /**
     * Requests the short EPG of the playing channel on API 26 and up. A reply for currentChannel
     * fills epgListings with the current and next programme. It also sets playingEntry, both
     * programme panels and the progress bars, and stores the current title on the channel's row.
     */
    public final synchronized void fetchShortEpg(final String finalUrl, final ChannelItem item) {
        try {
            nowCalendar = Calendar.getInstance();
            serverCalendar = Calendar.getInstance();

            nowDateString = serverDateFormat.format(serverCalendar.getTime());
            localTimeFormat.format(serverCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }
            // Every text piece is reset before sending, so a reply without usable entries leaves
            // the panels blank instead of showing the previous channel's programme.
            nowPlayingTitle = null;
            nowPlayingDesc = null;
            currentFullName = null;
            currentFullDesc = null;
            nextFullName = null;
            nextFullDesc = null;
            currentChannelName = "";
            Request<String> requestObject = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray epgListings_Array = jsonObject.getJSONArray("epg_listings");
                            // A late reply, for a channel no longer playing, only labels that
                            // channel's row.
                            if (item != currentChannel) {
                                EpgEntry first = epgListings_Array.length() > 0 ? EpgEntry.fromJson(epgListings_Array.getJSONObject(0), serverZone, localZone, nowCalendar, serverTimeFormatter, nowDateString, serverDateFormatter) : null;
                                item.currentProgram = first != null ? first.title : null;
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgListings.clear();
                            playingEntry = null;
                            // Only reply indexes 0 and 1 are kept. Index 0 is the current
                            // programme and feeds playingEntry and the progress bars; index 1 is
                            // the next programme. A null parse result is skipped, and the loop
                            // ends at the first parsed entry after index 1.
                            for (int index1 = 0; index1 < epgListings_Array.length(); index1++) {
                                EpgEntry epg_data = EpgEntry.fromJson(epgListings_Array.getJSONObject(index1), serverZone, localZone, nowCalendar, serverTimeFormatter, nowDateString, serverDateFormatter);
                                if (epg_data != null) {
                                    if (index1 > 1)
                                        break;
                                    epgListings.add(epg_data);
                                    if (index1 == 0) {
                                        playingEntry = epg_data;
                                        nowPlayingTitle = epg_data.start + " - " + epg_data.end + "     " + epg_data.title;
                                        nowPlayingDesc = epg_data.description;
                                        currentFullName = epg_data.title;
                                        currentFullDesc = epg_data.start + " - " + epg_data.end;

                                        updateProgressFor(ONIjkTvPlayerActivity.this, epg_data);
                                    }
                                    if (index1 == 1) {
                                        nextFullName = epg_data.title;
                                        nextFullDesc = epg_data.start + " - " + epg_data.end;
                                    }
                                }
                            }

                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();

                            // Without a current entry, the full panel and both bars are cleared.
                            // currentChannelName then becomes null, and the row label receives
                            // that null.
                            if (currentFullProgram != null && currentProgramTimeText != null && currentFullName != null && currentFullDesc != null) {
                                currentFullProgram.setText(currentFullName);
                                currentProgramTimeText.setText(currentFullDesc);
                                currentChannelName = currentFullName;
                            } else {
                                currentChannelName = currentFullName;
                                currentFullProgram.setText("");
                                currentProgramTimeText.setText("");
                                if (progressBar != null)
                                    progressBar.setProgress(0);
                                if (progressBar2 != null)
                                    progressBar2.setProgress(0);
                            }
                            if (nextProgramText != null && nextProgramTimeText != null && nextFullName != null && nextFullDesc != null) {
                                nextProgramText.setText(nextFullName);
                                nextProgramTimeText.setText(nextFullDesc);
                            } else {
                                nextProgramText.setText("");
                                nextProgramTimeText.setText("");
                            }
                            if (currentProgramText != null && nowPlayingTitle != null) {
                                currentProgramText.setText(nowPlayingTitle);
                            } else {
                                currentProgramText.setText("");
                            }
                            if (currentDescText != null && nowPlayingDesc != null) {
                                currentDescText.setText(nowPlayingDesc);
                            } else {
                                currentDescText.setText("");
                            }
                            try {
                                if (item != null && channelAdapter != null) {
                                    item.currentProgram = currentChannelName;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A failed request clears the panels only when it was sent for the channel
                    // still playing.
                    if (item == currentChannel) clearShortEpg(true);
                }
            });
            // A 4 s timeout with no retries and no backoff. With caching off, every call goes to
            // the server again.
            requestObject.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            requestObject.setShouldCache(false);
            requestQueue.add(requestObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlighted-row counterpart of fetchShortEpg. It fills epgListings, the compact
     * current-programme text and progressBar for selectedChannel, and labels that channel's row.
     * playingEntry, progressBar2 and the full current and next panels are left to the playing
     * channel's fetch.
     */
    public final synchronized void fetchShortEpgSimple(final String finalUrl, final ChannelItem item) {
        try {
            nowCalendar = Calendar.getInstance();
            serverCalendar = Calendar.getInstance();

            nowDateString = serverDateFormat.format(serverCalendar.getTime());
            localTimeFormat.format(serverCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }
            this.shortNowTitle = null;
            this.shortNowDesc = null;
            currentChannelName = "";
            Request<String> requestObject = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray epgListings_Array = jsonObject.getJSONArray("epg_listings");
                            // A late reply, for a channel no longer highlighted, only labels that
                            // channel's row.
                            if (item != selectedChannel) {
                                EpgEntry first = epgListings_Array.length() > 0 ? EpgEntry.fromJson(epgListings_Array.getJSONObject(0), serverZone, localZone, nowCalendar, serverTimeFormatter, nowDateString, serverDateFormatter) : null;
                                item.currentProgram = first != null ? first.title : "";
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgListings.clear();
                            // An empty listing clears the compact texts, progressBar and the row
                            // label. A stale reply with no entries labels its row with "" rather
                            // than null.
                            if (epgListings_Array.length() == 0) {
                                currentChannelName = "";
                                currentProgramText.setText("");
                                if (progressBar != null)
                                    progressBar.setProgress(0);
                                currentDescText.setText("");

                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();
                                item.currentProgram = "";
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                // Any index above 1 ends the loop, so at most two entries are
                                // parsed. A null entry 0 leaves shortNowTitle null, and the else
                                // branch below then clears the text and the bar.
                                for (int index = 0; index < epgListings_Array.length(); index++) {
                                    if (index <= 1) {
                                        EpgEntry epg_data = EpgEntry.fromJson(epgListings_Array.getJSONObject(index), serverZone, localZone, nowCalendar, serverTimeFormatter, nowDateString, serverDateFormatter);
                                        if (epg_data != null) {
                                            epgListings.add(epg_data);
                                            if (index == 0) {
                                                shortNowTitle = epg_data.start + " - " + epg_data.end + "     " + epg_data.title;
                                                shortNowDesc = epg_data.description;
                                                currentChannelName = epg_data.title;

                                                updateProgressForChannel(ONIjkTvPlayerActivity.this, epg_data, item);
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }

                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();
                                if (currentProgramText != null && shortNowTitle != null) {
                                    currentProgramText.setText(shortNowTitle);
                                } else {
                                    currentChannelName = "";
                                    currentProgramText.setText("");
                                    if (progressBar != null)
                                        progressBar.setProgress(0);
                                }
                                if (currentDescText != null && shortNowDesc != null) {
                                    currentDescText.setText(shortNowDesc);
                                } else {
                                    currentDescText.setText("");
                                }
                                try {
                                    if (item != null && channelAdapter != null) {
                                        item.currentProgram = currentChannelName;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("OExoTvPlayerAct", "onResponse: " + item.name + " " + currentChannelName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (item == selectedChannel) clearShortEpg(false);
                }
            });
            requestObject.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            requestObject.setShouldCache(false);
            requestQueue.add(requestObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API 26 version of fetchShortEpg with the same flow. Entries are parsed by
     * EpgEntry.fromJsonLegacy with epgTimeParserField, without the java.time zones, and the reply
     * is handled on any API level.
     */
    public final synchronized void fetchEpgLegacy(final String finalUrl, final ChannelItem item) {
        try {
            nowCalendar = Calendar.getInstance();
            serverCalendar = Calendar.getInstance();

            nowDateString = serverDateFormat.format(serverCalendar.getTime());
            localTimeFormat.format(serverCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }

            nowPlayingTitle = null;
            nowPlayingDesc = null;
            currentFullName = null;
            currentFullDesc = null;
            nextFullName = null;
            nextFullDesc = null;
            currentChannelName = "";
            Request<String> requestObject = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray epgListings_Array = jsonObject.getJSONArray("epg_listings");
                        // A late reply, for a channel no longer playing, only labels that
                        // channel's row.
                        if (item != currentChannel) {
                            EpgEntry first = epgListings_Array.length() > 0 ? EpgEntry.fromJsonLegacy(epgListings_Array.getJSONObject(0), epgTimeParserField) : null;
                            item.currentProgram = first != null ? first.title : null;
                            channelAdapter.notifyDataSetChanged();
                            return;
                        }

                        epgListings.clear();
                        playingEntry = null;
                        for (int index = 0; index < epgListings_Array.length(); index++) {
                            EpgEntry epg_data = EpgEntry.fromJsonLegacy(epgListings_Array.getJSONObject(index), epgTimeParserField);
                            if (epg_data != null) {
                                if (index > 1)
                                    break;
                                epgListings.add(epg_data);
                                if (index == 0) {
                                    playingEntry = epg_data;
                                    nowPlayingTitle = epg_data.start + " - " + epg_data.end + "     " + epg_data.title;
                                    nowPlayingDesc = epg_data.description;
                                    currentFullName = epg_data.title;
                                    currentFullDesc = epg_data.start + " - " + epg_data.end;
                                    updateProgressFor(ONIjkTvPlayerActivity.this, epg_data);
                                }
                                if (index == 1) {
                                    nextFullName = epg_data.title;
                                    nextFullDesc = epg_data.start + " - " + epg_data.end;
                                }
                            }
                        }
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            shortEpgAdapterTv.notifyDataSetChanged();
                        } else {
                            shortEpgAdapter.notifyDataSetChanged();
                        }
                        shortEpgList.invalidate();
                        if (currentFullProgram != null && currentProgramTimeText != null && currentFullName != null && currentFullDesc != null) {
                            currentFullProgram.setText(currentFullName);
                            currentProgramTimeText.setText(currentFullDesc);
                            currentChannelName = currentFullName;
                        } else {
                            currentChannelName = currentFullName;
                            currentFullProgram.setText("");
                            currentProgramTimeText.setText("");
                            if (progressBar != null)
                                progressBar.setProgress(0);
                            if (progressBar2 != null)
                                progressBar2.setProgress(0);
                        }
                        if (nextProgramText != null && nextProgramTimeText != null && nextFullName != null && nextFullDesc != null) {
                            nextProgramText.setText(nextFullName);
                            nextProgramTimeText.setText(nextFullDesc);
                        } else {
                            nextProgramText.setText("");
                            nextProgramTimeText.setText("");
                        }
                        if (currentProgramText != null && nowPlayingTitle != null) {
                            currentProgramText.setText(nowPlayingTitle);
                        } else {
                            currentProgramText.setText("");
                        }
                        if (currentDescText != null && nowPlayingDesc != null) {
                            currentDescText.setText(nowPlayingDesc);
                        } else {
                            currentDescText.setText("");
                        }
                        try {
                            if (item != null && channelAdapter != null) {
                                item.currentProgram = currentChannelName;
                                channelAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (item == currentChannel) clearShortEpg(true);
                }
            });
            requestObject.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            requestObject.setShouldCache(false);
            requestQueue.add(requestObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-API 26 version of fetchShortEpgSimple. It parses with EpgEntry.fromJsonLegacy and
     * epgTimeParserField and handles the reply on any API level.
     */
    public final synchronized void fetchEpgLegacySimple(final String finalUrl, final ChannelItem item) {
        try {
            nowCalendar = Calendar.getInstance();
            serverCalendar = Calendar.getInstance();

            nowDateString = serverDateFormat.format(serverCalendar.getTime());
            localTimeFormat.format(serverCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }
            this.shortNowTitle = null;
            this.shortNowDesc = null;
            currentChannelName = "";
            Request<String> requestObject = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray epgListings_Array = jsonObject.getJSONArray("epg_listings");
                        // A late reply, for a channel no longer highlighted, only labels that
                        // channel's row.
                        if (item != selectedChannel) {
                            EpgEntry first = epgListings_Array.length() > 0 ? EpgEntry.fromJsonLegacy(epgListings_Array.getJSONObject(0), epgTimeParserField) : null;
                            item.currentProgram = first != null ? first.title : "";
                            channelAdapter.notifyDataSetChanged();
                            return;
                        }

                        epgListings.clear();
                        if (epgListings_Array.length() == 0) {
                            currentChannelName = "";
                            currentProgramText.setText("");
                            if (progressBar != null)
                                progressBar.setProgress(0);
                            currentDescText.setText("");
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            item.currentProgram = "";
                            channelAdapter.notifyDataSetChanged();
                        } else {
                            for (int index = 0; index < epgListings_Array.length(); index++) {
                                if (index <= 1) {
                                    EpgEntry epg_data = EpgEntry.fromJsonLegacy(epgListings_Array.getJSONObject(index), epgTimeParserField);
                                    if (epg_data != null) {
                                        epgListings.add(epg_data);
                                        if (index == 0) {
                                            shortNowTitle = epg_data.start + " - " + epg_data.end + "     " + epg_data.title;
                                            shortNowDesc = epg_data.description;
                                            currentChannelName = epg_data.title;
                                            updateProgressForChannel(ONIjkTvPlayerActivity.this, epg_data, item);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }
                            shortEpgList.invalidate();
                            if (currentProgramText != null && shortNowTitle != null) {
                                currentProgramText.setText(shortNowTitle);
                            } else {
                                currentChannelName = "";
                                currentProgramText.setText("");
                                if (progressBar != null)
                                    progressBar.setProgress(0);
                            }
                            if (currentDescText != null && shortNowDesc != null) {
                                currentDescText.setText(shortNowDesc);
                            } else {
                                currentDescText.setText("");
                            }
                            try {
                                if (item != null && channelAdapter != null) {
                                    item.currentProgram = currentChannelName;
                                    channelAdapter.notifyDataSetChanged();
                                    Log.d("OExoTvPlayerAct", "onResponse: " + item.name + " " + currentChannelName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (item == selectedChannel) clearShortEpg(false);
                }
            });
            requestObject.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            requestObject.setShouldCache(false);
            requestQueue.add(requestObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 3 s after creation and then every 8 s until destroyed. It refetches the playing EPG
     * when the clock's HH:mm equals playingEntry's end, and recomputes progressBar2 and
     * nowDuration using updateProgress's three cases. The end time is compared as text, so it must
     * use the clock's HH:mm form.
     */
    public Runnable epgUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (currentChannel != null && playingEntry != null) {
                    Calendar calendar = Calendar.getInstance();
                    // reload the short EPG once the current programme reaches its end time
                    if (playingEntry.end.equalsIgnoreCase(epgTimeParserAltField.format(calendar.getTime()))) {
                        Log.d("OExoTvPlayerAct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchShortEpg(url, currentChannel);
                        } else {
                            String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgLegacy(url, currentChannel);
                        }
                    }
                    // A request sent just above only replaces playingEntry when its response
                    // arrives. This tick therefore still uses the entry that is ending.
                    if (playingEntry != null) {
                        currentStartTime = String.valueOf(playingEntry.start);
                        nowTimeString = epgTimeParserAltField.format(calendar.getTime());
                        epgEndString = String.valueOf(playingEntry.end);
                        Date startDate = epgTimeParserAltField.parse(currentStartTime);
                        Date currentTime = epgTimeParserAltField.parse(nowTimeString);
                        Date endDate = epgTimeParserAltField.parse(epgEndString);

                        int progress;
                        // Example: playingEntry from 23:50 to 00:20, checked at 00:05. Elapsed is
                        // 86,400 − 85,500 = 900 s, and nowDuration is (−84,600 + 86,400) × 1000 =
                        // 1,800,000 ms.
                        if (currentTime.before(startDate) && endDate.before(startDate)) {
                            long diff1 = startDate.getTime() - currentTime.getTime();
                            int hours1 = (int) (diff1 / (1000 * 60 * 60));
                            int minutes1 = (int) (diff1 / (1000 * 60)) % 60;
                            long seconds1 = (int) (diff1 / 1000) % 60;
                            long secondsPerDay = (24 * 60 * 60);
                            long elapsedSeconds = secondsPerDay - (TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1);

                            long diff2 = endDate.getTime() - startDate.getTime();
                            int hours2 = (int) (diff2 / (1000 * 60 * 60));
                            int minutes2 = (int) (diff2 / (1000 * 60)) % 60;
                            long seconds2 = (int) (diff2 / 1000) % 60;
                            long programLengthMs = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2 + secondsPerDay) * 1000;

                            nowDuration = programLengthMs;
                            progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), programLengthMs);
                        } else {
                            long diff1 = currentTime.getTime() - startDate.getTime();
                            int hours1 = (int) (diff1 / (1000 * 60 * 60));
                            int minutes1 = (int) (diff1 / (1000 * 60)) % 60;
                            long seconds1 = (int) (diff1 / 1000) % 60;
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours1) + TimeUnit.MINUTES.toSeconds(minutes1) + seconds1;

                            long diff2 = endDate.getTime() - startDate.getTime();
                            int hours2 = (int) (diff2 / (1000 * 60 * 60));
                            int minutes2 = (int) (diff2 / (1000 * 60)) % 60;
                            long seconds2 = (int) (diff2 / 1000) % 60;
                            long durationMili = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(minutes2) + seconds2) * 1000;

                            if (durationMili < 0) {
                                Date nextMidnight = epgTimeParserAltField.parse("24:00");
                                Date midnight = epgTimeParserAltField.parse("00:00");
                                long diffBS = nextMidnight.getTime() - startDate.getTime();
                                long diffEE = endDate.getTime() - midnight.getTime();
                                long diffS = diffEE + diffBS;

                                nowDuration = diffS;
                                progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), diffS);
                            } else {
                                nowDuration = durationMili;
                                progress = epgProgressCalculator.calculate((elapsedSeconds * 1000), durationMili);
                            }
                        }
                        progressBar2.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The chain reposts even after an exception, and it stops only once destroyed is set.
            if (!destroyed)
                new Handler().postDelayed(epgUpdater, 8000);
        }
    };

    /**
     * Rewrites the HH:mm clock every 20 s until destroyed. The repost sits inside the try, so an
     * exception is logged and ends the chain.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat ita = new SimpleDateFormat("HH:mm");
                if (vodDateTime != null)
                    vodDateTime.setText(ita.format(cal.getTime()));
                if (!destroyed) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Zorvan", "Exception in setTime");

            }
        }
    };

    /**
     * Auto-hide for the fullscreen info panel. It checks every second and hides the panel once 5 s
     * pass since controlsShownAt. Example: shown at 0 and refreshed by a zap at 3 s, it hides on
     * the first tick after 8 s, about 9 s.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if ((SystemClock.uptimeMillis() - controlsShownAt) > 5000) {
                    controlsAutoHide = true;
                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                    hideInfoPanel();
                } else {
                    if (!controlsAutoHide) {
                        // Check again after a short delay
                        new Handler().postDelayed(hideControlsRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void hideInfoPanel() {
    }

    /**
     * Stretches the player and its container to fill the parent, gives the player focus and makes
     * both lists unfocusable, so D-pad keys reach onKeyDown for zapping. It then shows the info
     * panel under the hideControlsRunnable timer and hides the system bars.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) playerView.getLayoutParams());
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        playerView.setLayoutParams(params);
        playerView.setFocusable(true);
        playerView.requestFocus();

        params = (RelativeLayout.LayoutParams) videoViewRl.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoViewRl.setLayoutParams(params);

        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullscreen = true;

        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsShownAt = SystemClock.uptimeMillis();
        } else {
            controlsAutoHide = false;
            new Handler().postDelayed(hideControlsRunnable, 1000);
            controlsShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        hideSystemBars();
    }

    /**
     * Returns to the preview. It reselects the playing row unless suppressSelection is set, sizes
     * the player and its container to 515 × 290 dp on TV or 622 × 350 dp otherwise, hides the info
     * panel, and gives focus back to the channel list.
     */
    public void exitFullscreen() {
        if (!suppressSelection) {
            try {
                if (currentIndex < channelList.size()) {
                    chanList.setSelection(currentIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        suppressSelection = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams params;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final float density = metrics.density;

            params = ((RelativeLayout.LayoutParams) playerView.getLayoutParams());
            // Sizes are dp times density, and the int cast drops fractions. Example: at density
            // 2.0 the TV preview is 1030 × 580 px and the other layout is 1244 × 700 px; at 1.5,
            // 622 dp gives 933 px.
            params.width = (int) (515 * density);
            params.height = (int) (290 * density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            final float density = metrics.density;

            params = ((RelativeLayout.LayoutParams) playerView.getLayoutParams());
            params.width = (int) (622 * density);
            params.height = (int) (350 * density);
        }
        channelInfoLayout.setVisibility(View.GONE);

        playerView.setLayoutParams(params);
        playerView.clearFocus();
        playerView.setFocusable(false);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            params = ((RelativeLayout.LayoutParams) videoViewRl.getLayoutParams());
            // The container uses the metrics saved in onCreate, while the player above reads the
            // density again. The two sizes agree as long as the display density has not changed.
            params.width = (int) (515 * displayMetrics.density);
            params.height = (int) (290 * displayMetrics.density);
        } else {
            params = ((RelativeLayout.LayoutParams) videoViewRl.getLayoutParams());
            params.width = (int) (622 * displayMetrics.density);
            params.height = (int) (350 * displayMetrics.density);

        }
        videoViewRl.setLayoutParams(params);

        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullscreen = false;
        chanList.requestFocus();

        hideSystemBars();
    }
}
