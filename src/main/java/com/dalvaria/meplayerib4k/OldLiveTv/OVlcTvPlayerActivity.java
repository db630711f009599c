/*
 * Runs a live TV screen that lists channel categories and channels, plays the chosen stream with
 * LibVLC on a SurfaceView, and shows programme-guide data fetched with Volley. onCreate wires the
 * views and listeners, then restoreLastChannel picks the starting category and channel.
 * playChannel records the choice and resolves the stream URL on a worker thread; the result
 * reaches startPlayback on the UI thread, which replaces any previous player. Several
 * self-reposting Runnables debounce bursts of keys and selections by comparing SystemClock
 * timestamps, then fetch guide data or switch category. channelsList and epgItems are edited in
 * place because the list adapters hold those same Vectors.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.main.adapters.ChannelAdapter;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.listeners.SearchClickListener;
import app.core.search.SearchButtonFocusTask;
import app.core.listeners.LiveTvScreen;
import app.core.listeners.SearchKeyListener;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.main.db.RecentChannelDb;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class OVlcTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, LiveTvScreen {

    /**
     * Display width and height, measured in onCreate and snapped to 1920 or 1280 and to 1080 or
     * 720 when close to them. enterFullscreen copies them into videoWidth and videoHeight. They
     * are static, so every instance shares the last values written.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static and created only when still null in onCreate, so later instances of this activity
     * reuse the same store. Its keys are AppConstants.serverUrl followed by a channel name.
     */
    public static FavouritesStore favouritesStore;
    /**
     * Patterns for dateFormat, timeFormat and the java.time formatters. timePattern also builds
     * programTimeFormat, which formats the current time for comparison with programme end texts.
     */
    public static String datePattern;
    public static String timePattern;

    /**
     * Size passed to the VLC output window. It is the preview size from computeVideoSize, or the
     * snapped screen size while fullscreen.
     */
    public int videoWidth;
    public int videoHeight;
    public RelativeLayout topLayout;
    public UiModeManager uiModeManager;
    /**
     * Stays false until the category list's first onItemSelected, which happens during layout.
     * Only later selections start CatSelectRunnable.
     */
    public boolean catListSelected;
    public RelativeLayout catListLayout;
    public TextView channelsCountText;
    public HistoryStore historyStore;
    /**
     * Shown while a short-EPG debounce is pending. The key listener uses its visibility to tell
     * whether a KeyChannelRunnable loop is already polling.
     */
    public ImageView epgSampleImage;
    /**
     * Size of the list on screen, shown as the total in the (n / total) counter.
     */
    public int channelCount;
    /**
     * Uptime of the last up or down press on the channel list. KeyChannelRunnable fires once more
     * than 700 ms have passed since this.
     */
    public long lastKeyTime;
    public TextView resolutionText;
    /**
     * Set when KeyChannelRunnable fires. The 700 ms test returns first, so while waiting this
     * stays false and the 100 ms repost continues.
     */
    public boolean keyHandled;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Plays the same role for the category-list debounce that epgSampleImage plays for the channel
     * keys: while it is visible, a CatSelectRunnable loop is already polling.
     */
    public ImageView catSampleImage;
    /**
     * Uptime of the last category highlight. CatSelectRunnable waits until 500 ms have passed
     * since it.
     */
    public long lastCatSelectTime;
    /**
     * Set when CatSelectRunnable fires. The 500 ms test returns first, so while waiting this stays
     * false and the 100 ms repost continues.
     */
    public boolean catSampleHidden;
    /**
     * Visible while PlaySampleRunnable is waiting to fetch the playing channel's guide. Its
     * visibility tells playChannel whether that loop is already running.
     */
    public ImageView playingSampleImage;
    /**
     * Category row chosen last. Row 0 is Favourite, row 1 is History, and any row n of 2 or more
     * maps to ChannelRepository.liveCategories.get(n - 2).
     */
    public int catListPosition;
    /**
     * Uptime of the last playChannel call. PlaySampleRunnable waits until 700 ms have passed since
     * it.
     */
    public long lastPlaySampleTime;
    public boolean playSampleHidden;
    /**
     * Uptime of the last time the channel info overlay was shown or refreshed.
     * ControlsHideRunnable hides the overlay once 5 s have passed since this.
     */
    public long controlsTouchTime;
    public TextView viewingProgramText;
    public SeekBar progressBar;
    public TextView viewingDescText;
    public ListView shortEpgList;
    public TextView currentProgramTimeText;
    /**
     * Only one of the two short-EPG adapters is created, chosen by HomeActivity.isTvDevice in
     * onCreate. Every notify path repeats that test to reach the one that exists.
     */
    public EpgAdapter2 shortEpgAdapter;
    public TextView nextProgramText;
    public EpgAdapterTv shortEpgAdapterTv;
    public TextView nextProgramTimeText;
    public ListView catList;
    /**
     * Taken from RequestQueueHolder on the first EPG request and then kept.
     */
    public RequestQueue requestQueue;
    public ListView channelList;
    /**
     * Assigned only on API 26 and later, in onCreate. It is passed together with deviceZone to
     * EpgEntry.fromJson.
     */
    public ZoneId serverZone;
    /**
     * While this is true, onRestart does not replay the current channel. onCreate and
     * onActivityResult clear it.
     */
    public boolean reloadPending;
    /**
     * onPause sets it and onRestart clears it, so onResume replays only after a pause with no stop
     * in between. StreamUrlResolver also refuses to start playback while it is set.
     */
    public boolean replayOnResume;
    public ZoneId deviceZone;
    /**
     * Wraps channelsList itself, so editing that Vector in place only needs notifyDataSetChanged.
     * restoreLastChannel, showFavourites, showHistory and loadDefaultCategory each build a new
     * adapter.
     */
    public ChannelAdapter channelAdapter;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;
    public TextView viewingChannelText;
    /**
     * Today's date in datePattern. It is recomputed when each EPG request is built and passed to
     * EpgEntry.fromJson.
     */
    public String currentDateString;
    public ImageView channelLogo;
    public SimpleDateFormat dateFormat;
    public TextView channelNameText;
    public SimpleDateFormat timeFormat;
    public TextView channelProgramText;
    /**
     * currentCalendar and epgCalendar are taken fresh when each EPG request is built. epgCalendar
     * is then passed to EpgEntry.fromJson.
     */
    public Calendar currentCalendar;
    public View channelInfoLayout;
    public Calendar epgCalendar;
    public SeekBar epgProgressBar;
    public LinearLayout forwardBackwardLayout;
    /**
     * Turns an elapsed time and a programme length, both in milliseconds, into the value set on
     * progressBar and epgProgressBar, whose maximum is 100.
     */
    public ProgressCalculator timeProgressCalc;
    /**
     * The ...Full fields and the current and next title and time fields are filled by the
     * playing-channel fetches. currentProgramLabel and currentProgramDesc are filled by the
     * highlighted-channel fetches.
     */
    public String currentProgramLabelFull;
    public TextView categoryText;
    public String currentProgramDescFull;
    public TextView clockText;
    public String currentProgramTitle;
    public String currentProgramTime;
    public String nextProgramTitle;
    public String nextProgramTime;
    public boolean categoryChosen;
    public RelativeLayout videoContainer;
    /**
     * True between enterFullscreen and exitFullscreen. While it is set, up and down in onKeyDown
     * change channel, a channel click only leaves fullscreen, and category switches are ignored.
     */
    public boolean isFullscreen;
    public String programStartText;
    /**
     * Keeps the last category id, category name and channel name. playChannel writes it and
     * restoreLastChannel reads it.
     */
    public RecentChannelDb watchRecorder;
    public String nowText;
    public String categoryId;
    public boolean fullscreenOnPlay;
    /**
     * Length of the playing programme, as last computed by EpgRefreshRunnable.
     */
    public long programLengthMs;
    public String categoryName;
    /**
     * The channel that is playing or being started. selectedChannel below is the one highlighted
     * in the list. EPG replies are matched by identity against one or the other.
     */
    public ChannelItem currentChannel;
    public String programEndText;
    public SurfaceView videoSurface;
    public ChannelItem selectedChannel;
    public String currentProgramName;
    public SurfaceHolder surfaceHolder;
    public String username;
    /**
     * libVlc and mediaPlayer are created together in startPlayback and nulled together in
     * releasePlayer, which tests only libVlc.
     */
    public LibVLC libVlc;
    public String password;
    public Button searchButton;
    public boolean destroyed;
    public MediaPlayer mediaPlayer = null;
    /**
     * Visible video size last reported by onNewVideoLayout.
     */
    public int layoutWidth;
    public int layoutHeight;
    /**
     * pendingKeyTag holds upKeyTag or downKeyTag for the last arrow pressed. KeyChannelRunnable
     * uses it to choose which bound to check on the selected row.
     */
    public String upKeyTag;
    public String downKeyTag;
    public String pendingKeyTag;
    /**
     * Each debounce and timer Runnable is created once and reposts itself. The same instance keeps
     * running until its flag or condition stops it.
     */
    public Runnable keyChannelRunnable;
    public Runnable playSampleRunnable;
    /**
     * Channels of the list on screen. Its positions match channelList rows, and
     * currentChannelIndex points into it.
     */
    public Vector<ChannelItem> channelsList;
    /**
     * Created in the constructor, so it posts to the thread that built the activity.
     */
    public Handler handler;
    public Runnable playCurrentRunnable;
    /**
     * When true, the next exitFullscreen keeps the list selection unchanged. exitFullscreen clears
     * it every time.
     */
    public boolean skipChannelRestore;
    /**
     * Index of the playing channel in channelsList, or -1 before any choice. nextChannel and
     * previousChannel step from it.
     */
    public int currentChannelIndex;
    /**
     * Set while a long-press dialog is open. It makes the click that can follow a long press do
     * nothing.
     */
    public boolean longPressActive;
    /**
     * At most one of favouriteMode and historyMode is true. Together they choose the long-press
     * dialog's text and action.
     */
    public boolean favouriteMode;
    public boolean historyMode;
    /**
     * Name of the long-pressed channel. The dialog buttons read it when they are pressed.
     */
    public String selectedChannelName;
    /**
     * One-based position shown as the first number of the (n / total) counter.
     */
    public int currentChannelNumber;
    public Runnable catSelectRunnable;
    public Runnable clockRunnable;
    /**
     * Set when ControlsHideRunnable hides the overlay. The 5 s test returns first, so while
     * waiting this stays false and the 1 s repost continues.
     */
    public boolean controlsHidden;
    public Runnable controlsHideRunnable;
    /**
     * Backs both short-EPG adapters. The fetches clear it and add at most two entries, the current
     * programme and the next one.
     */
    public Vector<EpgEntry> epgItems;
    /** The playing channel's current programme, which the EPG tick follows. */
    public EpgEntry playingEntry;
    public String currentProgramLabel;
    public String currentProgramDesc;
    /**
     * shortTimeFormat goes to EpgEntry.fromJsonLegacy. programTimeFormat formats the current time
     * and parses programme start and end texts for the progress bars. Both use timePattern.
     */
    public SimpleDateFormat shortTimeFormat;
    public SimpleDateFormat programTimeFormat;
    public Runnable epgRefreshRunnable;
    /**
     * Receives LibVLC player events. startPlayback attaches it to each new MediaPlayer.
     */
    public MediaPlayer.EventListener playerEventListener;

    static {
        new LinkedList<>();
        favouritesStore = null;
        datePattern = "yyyy-MM-dd";
        timePattern = "HH:mm";
    }

    /**
     * Builds the reusable Runnables, formats and listener before onCreate runs.
     * playCurrentRunnable replays currentChannel, and playChannel cancels any pending post of it.
     */
    public OVlcTvPlayerActivity() {
        new Handler();
        layoutWidth = 0;
        layoutHeight = 0;
        upKeyTag = "keyUpPress";
        downKeyTag = "keyDownPress";
        pendingKeyTag = "";
        keyChannelRunnable = new KeyChannelRunnable();
        playSampleRunnable = new PlaySampleRunnable();
        channelsList = new Vector<>();
        handler = new Handler();
        playCurrentRunnable = new Runnable() {
            @Override
            public void run() {
                playChannel(currentChannel);
            }
        };
        skipChannelRestore = false;
        currentChannelIndex = -1;
        longPressActive = false;
        favouriteMode = false;
        historyMode = false;
        selectedChannelName = "";
        currentChannelNumber = 0;
        catSelectRunnable = new CatSelectRunnable();
        clockRunnable = new ClockRunnable();
        controlsHidden = false;
        controlsHideRunnable = new ControlsHideRunnable();
        epgItems = new Vector<>();
        currentProgramLabel = null;
        currentProgramDesc = null;
        shortTimeFormat = new SimpleDateFormat(timePattern);
        programTimeFormat = new SimpleDateFormat(timePattern);
        epgRefreshRunnable = new EpgRefreshRunnable();
        playerEventListener = new PlayerEventListener(this);
    }

    /**
     * Reopens the category and channel saved by watchRecorder and plays that channel fullscreen.
     * Saved Favourite and History names go to showFavourites and showHistory. Other categories are
     * looked up by id with ChannelCategory.findById, and the channel by exact name. If no id is
     * stored, findById gives null, or no channel name matches, the method ends in
     * loadDefaultCategory. Exceptions are only logged.
     */
    public final void restoreLastChannel() {
        try {
            // Cleared first because every branch refills it, the fallback included.
            channelsList.clear();

            String last_watched_category_id = watchRecorder.getCategoryId();

            if (last_watched_category_id != null && !last_watched_category_id.isEmpty()) {
                Log.d("TvBoxExoTvPlayerAct", "onCreate: reload...");
                String last_watched_category = watchRecorder.getCategoryId();
                String last_watched_category_name = watchRecorder.getCategoryName();
                String last_watched_channel_name = watchRecorder.getChannelName();

                // All three recorded values are required. If any is missing, the default category
                // is loaded instead.
                if (last_watched_category == null || last_watched_category.isEmpty()
                        || last_watched_category_name == null || last_watched_category_name.isEmpty()
                        || last_watched_channel_name == null || last_watched_channel_name.isEmpty()) {
                    loadDefaultCategory();
                    return;
                }

                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + last_watched_category);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + last_watched_category_name);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + last_watched_channel_name);

                // Favourite and History are not real categories, so they are rebuilt from their
                // stores instead of going through findById.
                if (last_watched_category_name.equalsIgnoreCase("Favourite")) {
                    showFavourites(last_watched_channel_name);
                    return;
                }
                if (last_watched_category_name.equalsIgnoreCase("History")) {
                    showHistory(last_watched_channel_name);
                    return;
                }

                ChannelCategory selectedCategory = ChannelCategory.findById(last_watched_category);
                if (selectedCategory != null) {

                    // The category's channels are copied into channelsList, so clearing or
                    // filtering the list later leaves category.channels intact.
                    channelsList.addAll(selectedCategory.channels);
                    channelCount = selectedCategory.channels.size();
                    categoryId = selectedCategory.id;
                    categoryName = selectedCategory.name;

                    // The row layout depends on HomeActivity.isTvDevice, as elsewhere in this
                    // activity.
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                                , R.layout.text_item_androidtv
                                , channelsList);
                    } else {
                        channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                                , R.layout.text_item7
                                , channelsList);
                    }

                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    if (channelsList != null) {

                        int cIndex = -1;
                        // Exact, case-sensitive name match. The first equal name wins.
                        for (int i = 0; i < channelsList.size(); i++) {
                            if (channelsList.get(i).name.equals(last_watched_channel_name)) {
                                cIndex = i;
                                break;
                            }
                        }

                        if (cIndex != -1) {
                            Log.d("TvBoxExoTvPlayerAct", "onCreate channel index: " + cIndex);

                            currentChannelIndex = cIndex;
                            categoryText.setText("" + selectedCategory.name);
                            try {
                                // Example: cIndex 4 in a 20-channel list shows (5 / 20).
                                currentChannelNumber = (cIndex + 1);
                                channelCount = channelsList.size();

                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Position of the saved name among the category rows. When the name is
                            // missing (-1), the category list selection is left unchanged.
                            int cat_index = ChannelRepository.categoryNames().indexOf(last_watched_category_name);
                            Log.d("TvBoxExoTvPlayerAct", "onCreate: cat index: " + cat_index);

                            if (cat_index != -1) {
                                catList.setSelection(cat_index);
                            }

                            ChannelItem selectedLiveChannel = channelsList.get(cIndex);

                            if (selectedLiveChannel != null) {
                                channelList.setSelection(cIndex);
                                // enterFullscreen runs before playChannel. startPlayback reads
                                // videoWidth and videoHeight only after the URL resolves, so the
                                // stream opens at the fullscreen size.
                                enterFullscreen();
                                playChannel(selectedLiveChannel);
                                return;
                            }
                            Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 1");

                        } else {
                            Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 2");
                        }

                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 3");
                    }

                } else {
                    Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 4");
                }

            } else {
                Log.d("TvBoxExoTvPlayerAct", "Fresh Load: 5");
            }

            loadDefaultCategory();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static forwarders that let the listeners and inner classes reach the instance methods of a
     * given activity.
     */
    public static void releaseVlcFor(OVlcTvPlayerActivity outer) {
        outer.releasePlayer();
    }

    /**
     * Reached from the fetchEpg and fetchEpgLegacy reply handlers for listing 0.
     */
    public static void updateProgressFor(OVlcTvPlayerActivity outer, EpgEntry entry) {
        outer.updateProgressBar(entry);
    }

    public static void updateChannelProgressFor(OVlcTvPlayerActivity outer, EpgEntry epgEntry, ChannelItem channel) {
        outer.updateChannelProgress(epgEntry, channel);
    }

    public static void filterChannelsFor(OVlcTvPlayerActivity outer, String newText) {
        outer.filterChannels(newText);
    }

    public static void updateBarsFor(OVlcTvPlayerActivity outer) {
        outer.updateBars();
    }


    /**
     * Empties the short EPG list, the viewing texts and progressBar after a failed request. For
     * the playing channel it also empties playingEntry and the current and next programme texts.
     */
    public final void clearShortEpg(boolean playing) {
        // epgItems is the adapters' backing Vector, so clearing it and then notifying empties the
        // list on screen.
        epgItems.clear();
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            shortEpgAdapterTv.notifyDataSetChanged();
        } else {
            shortEpgAdapter.notifyDataSetChanged();
        }
        viewingProgramText.setText("");
        viewingDescText.setText("");
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (playing) {
            playingEntry = null;
            channelProgramText.setText("");
            currentProgramTimeText.setText("");
            nextProgramText.setText("");
            nextProgramTimeText.setText("");
        }
    }

    /**
     * Fetches the EPG of the playing channel and fills the current/next programme texts, both
     * progress bars, the short EPG list and the channel's programme title. It resets every
     * programme field first, so a response with no usable entry leaves blanks rather than the
     * previous channel's data, and a failed request for the playing channel empties the panel.
     */
    public final synchronized void fetchEpg(String url, final ChannelItem channel) {
        try {
            // The calendars and the date string are taken when the request is built, not when the
            // reply arrives. The reply is therefore parsed against the date at request time.
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(currentCalendar.getTime());
            String format = timeFormat.format(currentCalendar.getTime());
            // The queue is looked up only once and kept in requestQueue.
            if (requestQueue == null) requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            // These are cleared before the request is sent, so a response without a usable entry
            // never shows the previous channel's programme.
            currentProgramLabelFull = null;
            currentProgramDescFull = null;
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            currentProgramName = "";
            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    try {
                        String response = (String) result;
                        // The reply is read only on API 26 and later, where onCreate set
                        // serverZone, deviceZone and the java.time formatters. Older devices go
                        // through fetchEpgLegacy instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray epgListings = jsonObject.getJSONArray("epg_listings");

                            // A late reply, for a channel no longer playing, only labels that
                            // channel's row.
                            if (channel != currentChannel) {
                                // Only the first listing is parsed here. An empty array sets the
                                // row's programme to null, whereas fetchShortEpg sets an empty
                                // string.
                                EpgEntry first = epgListings.length() > 0 ? EpgEntry.fromJson(epgListings.getJSONObject(0), serverZone, deviceZone, epgCalendar, timeFormatter, currentDateString, dateFormatter) : null;
                                channel.currentProgram = first != null ? first.title : null;
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgItems.clear();
                            // playingEntry is cleared before the loop. If listing 0 fails to
                            // parse, EpgRefreshRunnable then stops following the old programme.
                            playingEntry = null;
                            for (int ix = 0; ix < epgListings.length(); ix++) {

                                EpgEntry entry = EpgEntry.fromJson(
                                        epgListings.getJSONObject(ix),
                                        serverZone,
                                        deviceZone,
                                        epgCalendar,
                                        timeFormatter,
                                        currentDateString,
                                        dateFormatter
                                );
                                // A listing that fails to parse is skipped but still uses up its
                                // index. If listing 0 is null, listing 1 fills only the
                                // next-programme fields and there is no current one. Any index
                                // above 1 ends the loop, so at most two entries are kept.
                                if (entry == null) continue;
                                if (ix > 1) {
                                    break;
                                }

                                epgItems.add(entry);

                                if (ix == 0) {
                                    playingEntry = entry;
                                    // Example: start 20:00, end 21:00 and title News give "20:00 -
                                    // 21:00", then five spaces, then "News".
                                    currentProgramLabelFull = entry.start + " - " + entry.end + "     " + entry.title;
                                    currentProgramDescFull = entry.description;
                                    currentProgramTitle = entry.title;
                                    currentProgramTime = entry.start + " - " + entry.end;
                                    // Moves both progressBar and epgProgressBar to this
                                    // programme's position.
                                    updateProgressFor(OVlcTvPlayerActivity.this, entry);
                                }

                                if (ix == 1) {
                                    nextProgramTitle = entry.title;
                                    nextProgramTime = entry.start + " - " + entry.end;
                                }

                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }

                            shortEpgList.invalidate();

                            // Without a current programme, the title and time texts are blanked
                            // and both bars reset. Nothing from the previous channel stays on
                            // screen.
                            if (channelProgramText != null && currentProgramTimeText != null) {
                                if (currentProgramTitle != null && currentProgramTime != null) {
                                    channelProgramText.setText(currentProgramTitle);
                                    currentProgramTimeText.setText(currentProgramTime);
                                    currentProgramName = currentProgramTitle;

                                } else {
                                    currentProgramName = currentProgramTitle;
                                    channelProgramText.setText("");
                                    currentProgramTimeText.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }

                                    if (epgProgressBar != null) {
                                        epgProgressBar.setProgress(0);
                                    }
                                }
                            } else {
                                currentProgramName = currentProgramTitle;
                                channelProgramText.setText("");
                                currentProgramTimeText.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }

                                if (epgProgressBar != null) {
                                    epgProgressBar.setProgress(0);
                                }
                            }


                            // The next-programme texts follow the same rule: title and time must
                            // both be set, otherwise both are blanked.
                            if (nextProgramText != null && nextProgramTimeText != null) {
                                if (nextProgramTitle != null && nextProgramTime != null) {
                                    nextProgramText.setText(nextProgramTitle);
                                    nextProgramTimeText.setText(nextProgramTime);
                                } else {
                                    nextProgramText.setText("");
                                    nextProgramTimeText.setText("");
                                }
                            } else {
                                nextProgramText.setText("");
                                nextProgramTimeText.setText("");
                            }


                            if (viewingProgramText != null && currentProgramLabelFull != null) {
                                viewingProgramText.setText(currentProgramLabelFull);
                            } else {
                                viewingProgramText.setText("");
                            }

                            if (viewingDescText != null && currentProgramDescFull != null) {
                                viewingDescText.setText(currentProgramDescFull);
                            } else {
                                viewingDescText.setText("");
                            }

                            try {
                                if (channel != null && channelAdapter != null) {
                                    // The playing row gets the current title, or null when listing
                                    // 0 did not parse.
                                    channel.currentProgram = currentProgramName;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (channel == currentChannel) clearShortEpg(true);
                }
            });
            // 4000 ms timeout, no retries and a backoff multiplier of 1.0. With caching off, every
            // refresh goes to the network.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the EPG of the highlighted channel and fills the short EPG list, the viewing title
     * and description, progressBar, and that channel's programme text. Unlike fetchEpg, it leaves
     * playingEntry, the current and next programme texts and epgProgressBar untouched. Browsing
     * the list therefore does not change what EpgRefreshRunnable follows. KeyChannelRunnable calls
     * it on API 26 and later once arrow-key scrolling settles. A failed request for the
     * still-highlighted channel calls clearShortEpg(false).
     */
    public final synchronized void fetchShortEpg(String url, final ChannelItem channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(currentCalendar.getTime());
            String format = timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();

            // Only the fields used by the highlighted-channel path are reset, so the playing
            // channel's labels survive browsing.
            currentProgramLabel = null;
            currentProgramDesc = null;
            currentProgramName = "";
            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    try {
                        String response = (String) result;
                        // Read only on API 26 and later, for the same reason as in fetchEpg. Older
                        // devices use fetchEpgLegacyShort.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray epgListings = jsonObject.getJSONArray("epg_listings");

                            // A late reply, for a channel no longer highlighted, only labels that
                            // channel's row.
                            if (channel != selectedChannel) {
                                EpgEntry first = epgListings.length() > 0 ? EpgEntry.fromJson(epgListings.getJSONObject(0), serverZone, deviceZone, epgCalendar, timeFormatter, currentDateString, dateFormatter) : null;
                                channel.currentProgram = first != null ? first.title : "";
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgItems.clear();

                            // An empty listing blanks the panel and the row's programme text
                            // instead of keeping the previous channel's guide.
                            if (epgListings.length() == 0) {

                                currentProgramName = "";

                                viewingProgramText.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }

                                viewingDescText.setText("");

                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();

                                channel.currentProgram = "";
                                channelAdapter.notifyDataSetChanged();

                            } else {

                                // Only listings 0 and 1 are read. A listing that fails to parse is
                                // skipped, and only listing 0 sets the labels and progress.
                                for (int ix = 0; ix < epgListings.length() && ix <= 1; ix++) {

                                    EpgEntry entry = EpgEntry.fromJson(
                                            epgListings.getJSONObject(ix),
                                            serverZone,
                                            deviceZone,
                                            epgCalendar,
                                            timeFormatter,
                                            currentDateString,
                                            dateFormatter
                                    );
                                    if (entry == null) continue;

                                    epgItems.add(entry);

                                    if (ix == 0) {
                                        currentProgramLabel = entry.start + " - " + entry.end + "     " + entry.title;
                                        currentProgramDesc = entry.description;
                                        currentProgramName = entry.title;
                                        // updateChannelProgress writes progressBar and the
                                        // channel's progress field.
                                        updateChannelProgressFor(OVlcTvPlayerActivity.this, entry, channel);
                                    }

                                }
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();


                                // If listing 0 did not parse, the row's programme name goes back
                                // to "" and progressBar to 0.
                                if (viewingProgramText != null && currentProgramLabel != null) {
                                    viewingProgramText.setText(currentProgramLabel);
                                } else {
                                    currentProgramName = "";
                                    viewingProgramText.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                }

                                if (viewingDescText != null && currentProgramDesc != null) {
                                    viewingDescText.setText(currentProgramDesc);
                                } else {
                                    viewingDescText.setText("");
                                }

                                try {
                                    if (channel != null && channelAdapter != null) {
                                        channel.currentProgram = currentProgramName;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("TvBoxExoTvPlayerAct", "onResponse: " + channel.name + " " + currentProgramName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (channel == selectedChannel) clearShortEpg(false);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as fetchEpg, but parses listings with EpgEntry.fromJsonLegacy and
     * shortTimeFormat and reads the reply on every API level. Results fill the current and next
     * programme texts, both bars, the short EPG list and playingEntry. A failed request for the
     * still-playing channel empties the panel through clearShortEpg(true). PlaySampleRunnable and
     * EpgRefreshRunnable call it below API 26.
     */
    public final synchronized void fetchEpgLegacy(String url, final ChannelItem channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(currentCalendar.getTime());
            String format = timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            currentProgramLabelFull = null;
            currentProgramDescFull = null;
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            currentProgramName = "";
            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    try {
                        String response = (String) result;
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray epgListings = jsonObject.getJSONArray("epg_listings");

                            // A late reply, for a channel no longer playing, only labels that
                            // channel's row.
                            if (channel != currentChannel) {
                                EpgEntry first = epgListings.length() > 0 ? EpgEntry.fromJsonLegacy(epgListings.getJSONObject(0), shortTimeFormat) : null;
                                channel.currentProgram = first != null ? first.title : null;
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgItems.clear();
                            // Cleared before parsing, as in fetchEpg, so an unparsable listing 0
                            // leaves EpgRefreshRunnable nothing stale to follow.
                            playingEntry = null;
                            for (int ix = 0; ix < epgListings.length(); ix++) {

                                EpgEntry entry = EpgEntry.fromJsonLegacy(
                                        epgListings.getJSONObject(ix),
                                        shortTimeFormat
                                );
                                // Null entries keep their index and only indices 0 and 1 are used,
                                // as in fetchEpg.
                                if (entry == null) continue;
                                if (ix > 1) {
                                    break;
                                }

                                epgItems.add(entry);

                                if (ix == 0) {
                                    playingEntry = entry;
                                    currentProgramLabelFull = entry.start + " - " + entry.end + "     " + entry.title;
                                    currentProgramDescFull = entry.description;
                                    currentProgramTitle = entry.title;
                                    currentProgramTime = entry.start + " - " + entry.end;
                                    updateProgressFor(OVlcTvPlayerActivity.this, entry);
                                }

                                if (ix == 1) {
                                    nextProgramTitle = entry.title;
                                    nextProgramTime = entry.start + " - " + entry.end;
                                }

                            }
                            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                shortEpgAdapterTv.notifyDataSetChanged();
                            } else {
                                shortEpgAdapter.notifyDataSetChanged();
                            }

                            shortEpgList.invalidate();

                            if (channelProgramText != null && currentProgramTimeText != null) {
                                if (currentProgramTitle != null && currentProgramTime != null) {
                                    channelProgramText.setText(currentProgramTitle);
                                    currentProgramTimeText.setText(currentProgramTime);
                                    currentProgramName = currentProgramTitle;

                                } else {
                                    currentProgramName = currentProgramTitle;
                                    channelProgramText.setText("");
                                    currentProgramTimeText.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }

                                    if (epgProgressBar != null) {
                                        epgProgressBar.setProgress(0);
                                    }
                                }
                            } else {
                                currentProgramName = currentProgramTitle;
                                channelProgramText.setText("");
                                currentProgramTimeText.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }

                                if (epgProgressBar != null) {
                                    epgProgressBar.setProgress(0);
                                }
                            }


                            if (nextProgramText != null && nextProgramTimeText != null) {
                                if (nextProgramTitle != null && nextProgramTime != null) {
                                    nextProgramText.setText(nextProgramTitle);
                                    nextProgramTimeText.setText(nextProgramTime);
                                } else {
                                    nextProgramText.setText("");
                                    nextProgramTimeText.setText("");
                                }
                            } else {
                                nextProgramText.setText("");
                                nextProgramTimeText.setText("");
                            }


                            if (viewingProgramText != null && currentProgramLabelFull != null) {
                                viewingProgramText.setText(currentProgramLabelFull);
                            } else {
                                viewingProgramText.setText("");
                            }

                            if (viewingDescText != null && currentProgramDescFull != null) {
                                viewingDescText.setText(currentProgramDescFull);
                            } else {
                                viewingDescText.setText("");
                            }

                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.currentProgram = currentProgramName;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (channel == currentChannel) clearShortEpg(true);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy-parser counterpart of fetchShortEpg. It fills the short EPG list, the viewing texts,
     * progressBar and the highlighted row's programme, without touching playingEntry or
     * epgProgressBar. KeyChannelRunnable calls it below API 26.
     */
    public final synchronized void fetchEpgLegacyShort(String url, final ChannelItem channel) {
        try {
            epgCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(currentCalendar.getTime());
            String format = timeFormat.format(currentCalendar.getTime());
            if (requestQueue == null) requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();

            currentProgramLabel = null;
            currentProgramDesc = null;
            currentProgramName = "";
            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener() {
                @Override
                public void onResponse(Object result) {
                    try {
                        String response = (String) result;
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray epgListings = jsonObject.getJSONArray("epg_listings");

                            // A late reply, for a channel no longer highlighted, only labels that
                            // channel's row.
                            if (channel != selectedChannel) {
                                EpgEntry first = epgListings.length() > 0 ? EpgEntry.fromJsonLegacy(epgListings.getJSONObject(0), shortTimeFormat) : null;
                                channel.currentProgram = first != null ? first.title : "";
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgItems.clear();

                            if (epgListings.length() == 0) {

                                currentProgramName = "";

                                viewingProgramText.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }

                                viewingDescText.setText("");

                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();

                                channel.currentProgram = "";
                                channelAdapter.notifyDataSetChanged();

                            } else {

                                for (int ix = 0; ix < epgListings.length() && ix <= 1; ix++) {

                                    EpgEntry entry = EpgEntry.fromJsonLegacy(
                                            epgListings.getJSONObject(ix),
                                            shortTimeFormat
                                    );
                                    if (entry == null) continue;

                                    epgItems.add(entry);

                                    if (ix == 0) {
                                        currentProgramLabel = entry.start + " - " + entry.end + "     " + entry.title;
                                        currentProgramDesc = entry.description;
                                        currentProgramName = entry.title;
                                        updateChannelProgressFor(OVlcTvPlayerActivity.this, entry, channel);
                                    }

                                }
                                if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                                    shortEpgAdapterTv.notifyDataSetChanged();
                                } else {
                                    shortEpgAdapter.notifyDataSetChanged();
                                }

                                shortEpgList.invalidate();


                                if (viewingProgramText != null && currentProgramLabel != null) {
                                    viewingProgramText.setText(currentProgramLabel);
                                } else {
                                    currentProgramName = "";
                                    viewingProgramText.setText("");
                                    if (progressBar != null) {
                                        progressBar.setProgress(0);
                                    }
                                }

                                if (viewingDescText != null && currentProgramDesc != null) {
                                    viewingDescText.setText(currentProgramDesc);
                                } else {
                                    viewingDescText.setText("");
                                }

                                try {
                                    if (channel != null && channelAdapter != null) {
                                        channel.currentProgram = currentProgramName;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("TvBoxExoTvPlayerAct", "onResponse: " + channel.name + " " + currentProgramName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (channel == selectedChannel) clearShortEpg(false);
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the screen to the Favourite list and, if selectedName is in it, plays that channel
     * fullscreen and updates the counter. The list is rebuilt from favouritesStore in stored
     * order, and ChannelRepository.favouriteNames is rebuilt alongside it. The method falls back
     * to loadDefaultCategory when the store is missing, no favourite resolves, or the name is not
     * found.
     */
    public final void showFavourites(String selectedName) {
        try {
            favouriteMode = true;
            historyMode = false;
            channelsList.clear();
            ChannelRepository.favouriteNames.clear();

            // Id "0" and name "Favourite" mark this pseudo-category. The name is what playChannel
            // saves and what restoreLastChannel matches, ignoring case, to come back here.
            categoryId = "0";
            categoryName = "Favourite";

            categoryText.setText("Favourite");

            if (favouritesStore != null) {
                Vector<String> favouriteNames = favouritesStore.getAll();

                for (String favouriteId : favouriteNames) {
                    try {
                        // Stored keys are serverUrl + channel name (see the long-press dialog).
                        // Entries saved under another server URL are skipped, and the rest is
                        // looked up in ChannelItem.byName, so they resolve only when byId is keyed
                        // by that name.
                        if (favouriteId.startsWith(AppConstants.serverUrl)) {

                            if (ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())) != null) {
                                channelsList.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())));
                                // favouriteNames receives the resolved channel's own name, not the
                                // stored key.
                                ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())).name);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                if (channelsList != null && !channelsList.isEmpty()) {
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                                , R.layout.text_item_androidtv
                                , channelsList);
                    } else {
                        channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                                , R.layout.text_item7
                                , channelsList);
                    }

                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    int cIndex = -1;

                    for (int i = 0; i < channelsList.size(); i++) {
                        // Exact name match, as in restoreLastChannel.
                        if (channelsList.get(i).name.equals(selectedName)) {
                            cIndex = i;
                            break;
                        }
                    }

                    if (cIndex != -1) {
                        currentChannelIndex = cIndex;
                        // Row 0 of the category list is Favourite.
                        catList.setSelection(0);

                        ChannelItem selectedLiveChannel = channelsList.get(cIndex);

                        if (selectedLiveChannel != null) {
                            channelList.setSelection(cIndex);
                            enterFullscreen();
                            playChannel(selectedLiveChannel);
                            try {
                                // Example: the third of eight favourites shows (3 / 8).
                                currentChannelNumber = (cIndex + 1);
                                channelCount = channelsList.size();

                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 1");
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                    }

                } else {
                    Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 2");
                }

            } else {
                Log.d("TvBoxExoTvPlayerAct", "Fav Fresh Load: 5");
            }

            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same flow as showFavourites for the History list built from historyStore. The
     * store is walked from its last entry to its first, so the last stored channel is listed
     * first. Unlike showFavourites, it leaves ChannelRepository.favouriteNames untouched. It falls
     * back to loadDefaultCategory when nothing resolves or the name is not found.
     */
    public final void showHistory(String selectedName) {
        try {
            favouriteMode = false;
            historyMode = true;

            channelsList.clear();

            categoryId = "1";
            categoryName = "History";

            categoryText.setText("History");

            if (historyStore != null) {
                Vector<String> historyNames = historyStore.getAll();

                for (int i = historyNames.size() - 1; i >= 0; i--) {

                    String historyId = historyNames.get(i);

                    if (historyId.startsWith(AppConstants.serverUrl)) {

                        if (ChannelItem.byName.get(historyId.substring(AppConstants.serverUrl.length())) != null) {
                            channelsList.add(ChannelItem.byName.get(historyId.substring(AppConstants.serverUrl.length())));
                        }
                    }
                }


                if (channelsList != null && !channelsList.isEmpty()) {

                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                                , R.layout.text_item_androidtv
                                , channelsList);
                    } else {
                        channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                                , R.layout.text_item7
                                , channelsList);
                    }

                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    int cIndex = -1;

                    for (int i = 0; i < channelsList.size(); i++) {
                        if (channelsList.get(i).name.equals(selectedName)) {
                            cIndex = i;
                            break;
                        }
                    }

                    if (cIndex != -1) {
                        currentChannelIndex = cIndex;
                        // Row 1 of the category list is History.
                        catList.setSelection(1);

                        ChannelItem selectedLiveChannel = channelsList.get(cIndex);

                        if (selectedLiveChannel != null) {
                            channelList.setSelection(cIndex);
                            enterFullscreen();
                            playChannel(selectedLiveChannel);
                            try {
                                currentChannelNumber = (cIndex + 1);
                                channelCount = channelsList.size();

                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 1");
                    } else {
                        Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 2");
                    }
                } else {
                    Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 2");
                }
            } else {
                Log.d("TvBoxExoTvPlayerAct", "His Fresh Load: 5");
            }

            loadDefaultCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refills channelsList with every channel in ChannelRepository.allChannels whose name contains
     * newText, ignoring case. For example, "news" matches "World News HD". Empty text leaves the
     * list as it was. The current adapter is only notified because it already wraps channelsList.
     * The search dialog reaches this through filterChannelsFor.
     */
    public final void filterChannels(String newText) {
        try {
            if (newText.length() != 0) {
                channelsList.clear();

                for (ChannelItem channel : ChannelRepository.allChannels) {
                    if (channel.name.toLowerCase().contains(newText.toLowerCase())) {
                        channelsList.add(channel);
                    }
                }

                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from favouritesStore. It keeps only keys under the
     * current AppConstants.serverUrl whose remainder resolves in ChannelItem.byName. Passing
     * "yes", in any case, also redraws the channel list. onCreate passes "no" because no channel
     * adapter exists yet at that point.
     */
    public final void refreshFavourites(String refreshList) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("TvBoxExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                Vector<String> favouriteNames = favouritesStore.getAll();

                for (String favouriteId : favouriteNames) {
                    try {
                        if (favouriteId.startsWith(AppConstants.serverUrl)) {

                            if (ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())) != null) {
                                ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())).name);
                                Log.d("TvBoxExoTvPlayerAct", "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (refreshList.equalsIgnoreCase("yes")) {
                Log.d("TvBoxExoTvPlayerAct", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the screen. It picks the TV or standard layout, sets window flags, binds views,
     * creates stores and formats, installs the list and key listeners, and starts the clock and
     * EPG timers. restoreLastChannel comes last because it may call playChannel and
     * enterFullscreen, which use everything set up before it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvBoxExoTvPlayerAct", "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " "
                + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // TV devices get a separate layout. The same test later chooses TV row layouts, adapters
        // and dialog layouts.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_ovlc_tv_player_tv);
        } else {
            setContentView(R.layout.activity_ovlc_tv_player);
        }

        // Tablets also hide the action bar and system UI. Other devices only get the fullscreen
        // and keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            hideSystemUi();

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // The background loads asynchronously. The plain colour shows while loading and stays
            // if loading fails.
            Glide.with(OVlcTvPlayerActivity.this).load(Integer.valueOf(R.drawable.live_tv_back)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable myDrawable = (Drawable) resource;
                    topLayout.setBackground(myDrawable);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(OVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(OVlcTvPlayerActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {

                }
            });
        } catch (Exception e) {
            // If starting the load throws, the plain colour is set directly.
            topLayout.setBackgroundColor(ContextCompat.getColor(OVlcTvPlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // screen size, snapped to common TV resolutions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("TvBoxExoTvPlayerAct", "metrics density: " + metrics.density);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("TvBoxExoTvPlayerAct", "Height: " + screenHeight);

        // Example: a reported height of 1200 becomes 1080 and 700 becomes 720. Heights outside
        // both ranges, such as 2160, are kept.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("TvBoxExoTvPlayerAct", "Width: " + screenWidth);

        // Width is snapped the same way: 1900 becomes 1920, 1300 becomes 1280, and other widths
        // stay.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        shortEpgList = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            // Both EPG adapters wrap epgItems, so the fetch methods update the list on screen by
            // editing that Vector.
            shortEpgAdapterTv = new EpgAdapterTv(epgItems, this);
            shortEpgList.setAdapter(shortEpgAdapterTv);

        } else {

            shortEpgAdapter = new EpgAdapter2(epgItems, this);
            shortEpgList.setAdapter(shortEpgAdapter);

        }

        // The short EPG list never takes focus, so D-pad movement stays on the category and
        // channel lists.
        shortEpgList.setFocusable(false);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);


        try {
            searchButton = (Button) findViewById(R.id.search_button);
            // The search button starts invisible. SearchButtonFocusTask is posted to run after
            // 1300 ms, and the click and key listeners are attached now.
            searchButton.setVisibility(View.INVISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new SearchButtonFocusTask(OVlcTvPlayerActivity.this), 1300);
            searchButton.setOnClickListener(new SearchClickListener(OVlcTvPlayerActivity.this));
            searchButton.setOnKeyListener(new SearchKeyListener(OVlcTvPlayerActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }


        viewingProgramText = (TextView) findViewById(R.id.viewing_channel_program);
        viewingDescText = (TextView) findViewById(R.id.viewing_channel_desc);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelsCountText = (TextView) findViewById(R.id.channels_count);


        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameText = (TextView) findViewById(R.id.channel_full_name);
        channelProgramText = (TextView) findViewById(R.id.channel_full_program);


        categoryText = (TextView) findViewById(R.id.channels_category);
        currentProgramTimeText = (TextView) findViewById(R.id.current_program_date_time);
        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeText = (TextView) findViewById(R.id.next_program_date_time);

        progressBar = (SeekBar) findViewById(R.id.progressBar);
        // Both bars run from 0 to 100, and timeProgressCalc results are set on them directly.
        progressBar.setProgress(0);
        progressBar.setMax(100);

        epgProgressBar = (SeekBar) findViewById(R.id.progressBar2);
        epgProgressBar.setProgress(0);
        epgProgressBar.setMax(100);

        timeProgressCalc = new ProgressCalculator();


        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);


        try {

            skipChannelRestore = false;
            reloadPending = false;
            username = AppConstants.username;
            password = AppConstants.password;
            favouriteMode = false;
            catListSelected = false;

            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }

            historyStore = new HistoryStore(this);
            // History and the last-watched record are created per instance. Only favouritesStore
            // is static.
            watchRecorder = new RecentChannelDb(this);

            refreshFavourites("no");


            // Sets videoWidth and videoHeight to the preview size before any player exists.
            computeVideoSize();


            videoSurface = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = videoSurface.getHolder();
            videoSurface.clearFocus();
            // The surface is not focusable outside fullscreen. enterFullscreen makes it focusable
            // and exitFullscreen reverses that.
            videoSurface.setFocusable(false);
            // Tapping the video toggles between the preview and fullscreen.
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }
                }
            });


            this.catList = (ListView) findViewById(R.id.cat_list);
            this.channelList = (ListView) findViewById(R.id.chan_list);
            this.catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);


            this.catSampleImage = (ImageView) findViewById(R.id.sample_img);

            resolutionText = (TextView) findViewById(R.id.channel_resolution);


            videoContainer = (RelativeLayout) findViewById(R.id.video_view_rl);


            try {
                clockText = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                clockText.setText(simpleDateFormat.format(calendar.getTime()));
                // ClockRunnable first runs 20 s from now and then every 20 s.
                new Handler().postDelayed(clockRunnable, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);


            // java.time needs API 26. Below that these fields stay null and the legacy fetch
            // methods are used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.serverTimeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timePattern);
                dateFormatter = DateTimeFormatter.ofPattern(datePattern);
                Log.d("TvBoxExoTvPlayerAct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + deviceZone);

            }


            // Right or left on the category list hides the category panel and moves focus to the
            // first channel. Returning false still lets the list handle the key.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                // keep the search button from grabbing focus while moving to the channel list
                                searchButton.setFocusable(false);
                                Handler handler = new Handler();
                                // The search button becomes focusable again after 500 ms, once
                                // focus has moved to the channel list.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchButton.setFocusable(true);
                                    }
                                }, 500);
                                channelList.setSelection(0);
                                channelList.requestFocus();


                                catListLayout.setVisibility(View.GONE);
                                Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                catListLayout.startAnimation(zoomOut);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return false;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                channelList.setSelection(0);
                                channelList.requestFocus();


                                catListLayout.setVisibility(View.GONE);
                                Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                catListLayout.startAnimation(zoomOut);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }
                    return false;
                }
            });


            // On the channel list, left toggles the category panel outside fullscreen. Up or down
            // start the debounce that loads the short EPG of the row that ends up highlighted.
            // Returning false leaves the actual selection move to the ListView.
            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {
                                if (isFullscreen) {
                                    return false;
                                }

                                // Each left press flips the panel. Focus goes to the category list
                                // only when the panel opens.
                                if (catListLayout.getVisibility() == View.VISIBLE) {
                                    catListLayout.setVisibility(View.GONE);
                                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                    catListLayout.startAnimation(zoomOut);
                                } else {
                                    catListLayout.setVisibility(View.VISIBLE);
                                    Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                    catListLayout.startAnimation(zoomIn);
                                    catList.requestFocus();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return false;
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                pendingKeyTag = downKeyTag;
                                // If the placeholder is visible, a KeyChannelRunnable loop is
                                // already polling and only the timestamp moves. Otherwise a new
                                // loop starts 100 ms later and the placeholder marks it as
                                // running.
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastKeyTime = SystemClock.uptimeMillis();
                                } else {
                                    keyHandled = false;
                                    new Handler().postDelayed(keyChannelRunnable, 100);
                                    lastKeyTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                pendingKeyTag = upKeyTag;
                                if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                    lastKeyTime = SystemClock.uptimeMillis();
                                } else {
                                    keyHandled = false;
                                    new Handler().postDelayed(keyChannelRunnable, 100);
                                    lastKeyTime = SystemClock.uptimeMillis();
                                    epgSampleImage.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    return false;
                }
            });


            // Category rows come from ChannelRepository.categoryNames(). The click handlers treat
            // rows 0 and 1 as Favourite and History.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                catList.setAdapter(new CategoryAdapterTv(OVlcTvPlayerActivity.this, ChannelRepository.categoryNames()));
            } else {
                catList.setAdapter(new CategoryAdapter2(OVlcTvPlayerActivity.this, ChannelRepository.categoryNames()));
            }


            Handler epgHandler = new Handler();
            // The first EPG tick runs after 3 s. EpgRefreshRunnable then repeats every 8 s.
            epgHandler.postDelayed(epgRefreshRunnable, 3000);

            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {

                        Log.d("TvBoxExoTvPlayerAct", "onItemSelected: catlist...");

                        // The category label follows the highlighted row at once, before the
                        // debounced switch.
                        TextView appNameView = (TextView) view.findViewById(R.id.cat_name);
                        if (appNameView != null && categoryText != null) {
                            categoryText.setText("" + appNameView.getText().toString());
                        }

                        // the first selection happens on layout; only later ones switch category
                        if (catListSelected) {

                            catListPosition = position;

                            // Uses the same pattern as the channel keys: while the placeholder is
                            // visible, CatSelectRunnable is already polling. The switch happens
                            // once 500 ms pass without a new highlight.
                            if (catSampleImage.getVisibility() == View.VISIBLE) {
                                lastCatSelectTime = SystemClock.uptimeMillis();
                            } else {
                                catSampleHidden = false;
                                new Handler().postDelayed(catSelectRunnable, 100);
                                lastCatSelectTime = SystemClock.uptimeMillis();
                                catSampleImage.setVisibility(View.VISIBLE);
                            }
                        }

                        catListSelected = true;


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // A click normally plays the row. In fullscreen it only leaves fullscreen, during a
            // long press it does nothing, and on the playing channel it goes fullscreen or
            // restarts the stream.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }

                        // onItemLongClick returns false after showing its dialog, so a click can
                        // follow the long press. This flag makes that click do nothing.
                        if (longPressActive) {
                            return;
                        }


                        ChannelItem data = channelsList.get(position);

                        // Clicking the channel that is already playing does not restart the
                        // stream. If it is playing, the view goes fullscreen; otherwise it is
                        // played again (the player may be released). A match means equal numbers plus the playing name containing
                        // the clicked one, or names equal ignoring case.
                        if (data != null && currentChannel != null && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(data.number) &&
                                currentChannel.name.toLowerCase().contains(data.name.toLowerCase()))
                                || currentChannel.name.equalsIgnoreCase(data.name))) {

                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                enterFullscreen();
                            } else {
                                playChannel(currentChannel);
                            }
                            return;
                        }
                        Log.d("PlayerLog", "ijkVideoView Starts ");
                        // currentChannelIndex changes only for a new channel, so nextChannel and
                        // previousChannel step from the clicked row.
                        currentChannelIndex = position;
                        ChannelItem clickedItem = channelsList.get(position);

                        playChannel(clickedItem);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            // Highlighting a row updates only selectedChannel, the counter and the channel name
            // text. Its EPG is loaded by KeyChannelRunnable once the arrow keys settle.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                      @Override
                                                      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                          try {


                                                              ChannelItem data = channelsList.get(position);
                                                              selectedChannel = data;


                                                              try {
                                                                  currentChannelNumber = position + 1;

                                                                  if (channelsCountText != null) {
                                                                      channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                                                                  }
                                                              } catch (Exception e) {

                                                                  e.printStackTrace();
                                                              }


                                                              ChannelItem selectedLiveChannel = selectedChannel;
                                                              viewingChannelText.setText(data.name);


                                                          } catch (Exception e) {
                                                              e.printStackTrace();
                                                          }
                                                      }

                                                      @Override
                                                      public void onNothingSelected(AdapterView<?> arrayAdapter) {

                                                      }
                                                  }
            );


            // A long press opens a confirm dialog. In History it removes the channel from
            // historyStore, and in Favourite it removes it from favouritesStore. In any other list
            // it adds the channel to favourites or removes it, depending on whether the key is
            // already stored.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    longPressActive = true;

                    // Category names containing adult, xxx or porn in any case, or containing 18+,
                    // get only a toast. Returning true consumes the long press, and
                    // longPressActive is cleared 800 ms later.
                    if (categoryName.toLowerCase().contains("adults") || categoryName.toLowerCase().contains("adult")
                            || categoryName.contains("ADULT") || categoryName.contains("ADULTS")
                            || categoryName.toLowerCase().contains("xxx") || categoryName.contains("XXX")
                            || categoryName.toLowerCase().contains("porn") || categoryName.contains("PORN") ||
                            categoryName.contains("18+") || categoryName.equalsIgnoreCase("FOR ADULTS") || categoryName.equalsIgnoreCase("ADULTS")) {
                        Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.cannot_add_to_fav), Toast.LENGTH_SHORT).show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                longPressActive = false;
                            }
                        }, 800);
                        return true;
                    }


                    // add to / remove from favourites or recents
                    TextView dialogApplyButton, dialogFavText, dialogCancelButton;
                    ChannelItem clickedChannelItem = channelsList.get(position);

                    if (clickedChannelItem != null) {

                        selectedChannelName = clickedChannelItem.name;

                        final Dialog dialog = new Dialog(OVlcTvPlayerActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);

                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialogFavText = (TextView) dialogView.findViewById(R.id.fav_text);
                        dialogApplyButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                        dialogCancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);


                        if (historyMode) {
                            dialogApplyButton.setText(getResources().getString(R.string.remove));
                            dialogFavText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName
                                    + getResources().getString(R.string.from_recents));

                            dialog.setCancelable(false);

                            dialogApplyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The key is AppConstants.serverUrl plus the channel name,
                                        // the same form addToHistory stores.
                                        historyStore.remove(AppConstants.serverUrl + selectedChannelName);
                                        channelsList.clear();


                                        Vector<String> historyNames = historyStore.getAll();
                                        // Rebuilt in the same reversed order as showHistory.
                                        for (int i = historyNames.size() - 1; i >= 0; i--) {
                                            String historyChannelId = historyNames.get(i);

                                            if (historyChannelId.startsWith(AppConstants.serverUrl)) {

                                                if (ChannelItem.byName.get(historyChannelId.substring(AppConstants.serverUrl.length())) != null) {
                                                    channelsList.add(ChannelItem.byName.get(historyChannelId.substring(AppConstants.serverUrl.length())));
                                                }
                                            }
                                        }

                                        // channelsList is edited in place, so the existing adapter
                                        // only needs a notify.
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);

                                        try {
                                            currentChannelNumber = 1;
                                            channelCount = channelsList.size();

                                            if (channelsCountText != null) {
                                                // The counter restarts at 1 because the selection
                                                // moves back to row 0.
                                                channelsCountText.setText(currentChannelNumber + " / " + channelCount);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (favouriteMode) {
                            dialogApplyButton.setText(getResources().getString(R.string.remove));
                            dialogFavText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName
                                    + getResources().getString(R.string.from_favourites));

                            dialog.setCancelable(false);

                            dialogApplyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // After the removal, both channelsList and
                                        // ChannelRepository.favouriteNames are rebuilt from the
                                        // store, so both reflect it.
                                        favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);

                                        channelsList.clear();
                                        ChannelRepository.favouriteNames.clear();
                                        Vector<String> favouriteNames = favouritesStore.getAll();
                                        for (String favouriteId : favouriteNames) {

                                            if (favouriteId.startsWith(AppConstants.serverUrl)) {

                                                if (ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())) != null) {
                                                    channelsList.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())));
                                                    ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())).name);
                                                }
                                            }
                                        }


                                        Log.d("TvBoxExoTvPlayerAct", "onClick: " + channelsList.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();

                                        catList.clearFocus();

                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            });

                            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            // The dialog text is chosen now, but the button re-reads the store
                            // when pressed. The add or remove therefore follows the store at that
                            // moment.
                            Vector<String> favouriteNames1 = favouritesStore.getAll();
                            if (favouriteNames1.contains(AppConstants.serverUrl + selectedChannelName)) {
                                dialogApplyButton.setText(getResources().getString(R.string.remove));
                                dialogFavText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName
                                        + getResources().getString(R.string.from_favourites));
                            } else {
                                dialogApplyButton.setText(getResources().getString(R.string.add));
                                dialogFavText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName
                                        + getResources().getString(R.string.to_favourite));
                            }

                            dialog.setCancelable(false);

                            dialogApplyButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (favouritesStore.getAll().contains(AppConstants.serverUrl + selectedChannelName)) {
                                            favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        } else {
                                            Log.d("PlayerLog", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
                                            favouritesStore.add(AppConstants.serverUrl + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        // refreshFavourites("yes") rebuilds favouriteNames and
                                        // redraws the list.
                                        refreshFavourites("yes");
                                        longPressActive = false;

                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        longPressActive = false;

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

                    return false;

                }

            });


            // A click switches category at once, with the same branches as CatSelectRunnable, and
            // is ignored in fullscreen. Rows 0 and 1 rebuild Favourite and History from their
            // stores. Later rows load liveCategories.get(position - 2).
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    try {
                        if (isFullscreen) {
                            return;
                        }

                        catListPosition = position;

                        categoryChosen = true;
                        // Cleared before branching. Every branch refills it, except a locked
                        // category, which waits for the PIN.
                        channelsList.clear();

                        if (position == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            ChannelRepository.favouriteNames.clear();
                            favouriteMode = true;
                            historyMode = false;


                            Vector<String> favouriteNames = favouritesStore.getAll();
                            for (String favouriteId : favouriteNames) {

                                try {
                                    if (favouriteId.startsWith(AppConstants.serverUrl)) {

                                        if (ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())) != null) {
                                            channelsList.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())));
                                            ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            categoryId = "1";
                            categoryName = "History";
                            favouriteMode = false;
                            historyMode = true;

                            Vector<String> historyNames = historyStore.getAll();

                            // History is walked in the same reversed order as in showHistory.
                            for (int i = historyNames.size() - 1; i >= 0; i--) {
                                String historyChannelId = historyNames.get(i);

                                if (historyChannelId.startsWith(AppConstants.serverUrl)) {

                                    if (ChannelItem.byName.get(historyChannelId.substring(AppConstants.serverUrl.length())) != null) {
                                        channelsList.add(ChannelItem.byName.get(historyChannelId.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouriteMode = false;
                            historyMode = false;


                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");

                            // the first two rows are Favourite and History
                            ChannelCategory selectedCategory = ChannelRepository.liveCategories.get(position - 2);

                            categoryId = selectedCategory.id;
                            categoryName = selectedCategory.name;

                            // Names containing adult in any case, or top xxx, open the PIN dialog.
                            // channelsList stays empty until the PIN is accepted.
                            if (categoryName.toLowerCase().contains("adults") || selectedCategory.name.toLowerCase().contains("adult")
                                    || selectedCategory.name.toLowerCase().contains("top xxx")) {

                                showPinDialog(selectedCategory);
                            } else {

                                channelsList.addAll(selectedCategory.channels);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }


                        try {
                            // selectedChannel and the count are set right away. For a locked
                            // category the list is still empty here, so channelCount is 0 until
                            // the PIN is accepted.
                            if (!channelsList.isEmpty()) {
                                selectedChannel = channelsList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = channelsList.size();

                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            restoreLastChannel();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stretches the surface and its container to fill the parent and gives the surface focus. It
     * makes both lists unfocusable, so arrow keys cannot move focus into them while fullscreen.
     * The VLC window is resized to the snapped screen size, and the channel info overlay is shown
     * with its 5 s hide timer.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = 0;
        videoSurface.setLayoutParams(lp);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();


        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();

        lp1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp1.alignWithParent = true;
        lp1.leftMargin = 0;
        lp1.topMargin = 0;
        lp1.rightMargin = 0;
        videoContainer.setLayoutParams(lp1);


        catList.setFocusable(false);
        channelList.setFocusable(false);

        isFullscreen = true;


        try {
            // The snapped screen size from onCreate becomes the window size. startPlayback also
            // reads these values if a stream starts later.
            videoWidth = screenWidth;
            videoHeight = screenHeight;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no player yet, for example while the URL is still resolving, there is nothing to
        // resize.
        if (mediaPlayer != null) {
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(videoWidth, videoHeight);
            }
        }


        // If the overlay is already visible, only its timestamp is refreshed and the running
        // ControlsHideRunnable loop continues. Otherwise the overlay is shown and a new loop
        // starts.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsTouchTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(controlsHideRunnable, 1000);
            controlsTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }


        hideSystemUi();
    }

    /**
     * Shows the category panel and selects row 2, the first live category, since rows 0 and 1 are
     * Favourite and History. It loads ChannelRepository.liveCategories.get(0) into a new adapter
     * and plays that category's first channel. An empty category gives an empty list and plays
     * nothing. An empty liveCategories throws, and the exception is caught and logged.
     */
    public final void loadDefaultCategory() {

        try {
            channelsList.clear();

            catListLayout.setVisibility(View.VISIBLE);
            Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation zoomIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            catListLayout.startAnimation(zoomIn2);
            catList.requestFocus();
            catList.setSelection(2);

            ChannelCategory selectedCategory = ChannelRepository.liveCategories.get(0);


            // The category's channels are copied into channelsList, which the new adapter below
            // wraps.
            channelsList.addAll(selectedCategory.channels);
            channelCount = selectedCategory.channels.size();
            categoryId = selectedCategory.id;
            categoryName = selectedCategory.name;

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                        , R.layout.text_item_androidtv
                        , channelsList);
            } else {
                channelAdapter = new ChannelAdapter(OVlcTvPlayerActivity.this
                        , R.layout.text_item7
                        , channelsList);
            }


            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            if ((selectedCategory.channels != null && !selectedCategory.channels.isEmpty())) {

                // Index 0, so nextChannel and previousChannel step from the first row.
                currentChannelIndex = 0;

                playChannel(selectedCategory.channels.get(0));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts switching to channel. It saves the channel in watchRecorder and history unless the
     * category matches the adult list. It builds the stream link from AppConstants.serverUrl, the
     * account and the stream id, and resolves redirects on a new thread whose result reaches
     * startPlayback. It also sets currentChannel, starts the 700 ms debounce that fetches this
     * channel's EPG, and shows the channel number, name and logo. A null channel does nothing
     * except clear fullscreenOnPlay.
     */
    public void playChannel(ChannelItem channel) {

        if (channel != null) {
            if (epgProgressBar != null) {
                epgProgressBar.setProgress(0);
            }
            // Cancels any pending replay of the previous currentChannel.
            handler.removeCallbacks(playCurrentRunnable);

            String channelName = channel.name;


            try {
                // The last-watched record is written only when watchRecorder, the category and the
                // name are all known. A category matching the adult list is never saved, so
                // restoreLastChannel is not pointed at it by this call.
                if (watchRecorder != null && categoryId != null && categoryName != null && channelName != null) {
                    if (!categoryName.toLowerCase().contains("adults") && !categoryName.toLowerCase().contains("adult") && !categoryName.contains("ADULT")
                            && !categoryName.contains("ADULTS") && !categoryName.toLowerCase().contains("xxx") && !categoryName.contains("XXX")
                            && !categoryName.toLowerCase().contains("porn") && !categoryName.contains("PORN") && !categoryName.contains("18+")
                            && !categoryName.equalsIgnoreCase("FOR ADULTS") && !categoryName.equalsIgnoreCase("ADULTS")) {
                        watchRecorder.save(categoryId, categoryName, channelName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            String streamId = channel.streamId;


            // Example: stream id 123 gives serverUrl/username/password/123. StreamUrlResolver
            // later checks that the URL still ends in /123.
            String link = AppConstants.serverUrl + "/" + username + "/" + password + "/" + streamId;


            // redirects are resolved off the UI thread before playback starts
            Thread resolverThread = new Thread(
                    new StreamUrlResolver(OVlcTvPlayerActivity.this, link));
            // Threads are not cancelled. Only one that finishes for the current channel calls
            // startPlayback, which releases whatever was playing before.
            resolverThread.start();


            Log.d("PlayerLog", "ijkVideoView Actually Starts ");


            // Set after the thread starts, yet still in time for its check. The resolver posts
            // that check to the UI thread, which cannot run it until this method returns.
            currentChannel = channel;

            try {
                // Rapid switches keep pushing lastPlaySampleTime forward. PlaySampleRunnable
                // therefore fetches the EPG once, for the channel that is current 700 ms after the
                // last switch.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    lastPlaySampleTime = SystemClock.uptimeMillis();
                } else {
                    playSampleHidden = false;
                    new Handler().postDelayed(playSampleRunnable, 100);
                    lastPlaySampleTime = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                addToHistory(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Example: number 7 and name Sports show "7. Sports".
            channelNameText.setText(channel.number + ". " + channel.name);
            try {

                // An empty logo URL loads the placeholder drawable directly.
                if (channel.logoUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                } else
                    Glide.with(this).load(channel.logoUrl).placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2).into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // fullscreenOnPlay lasts for one call. It is cleared below whether or not a channel
            // was given.
            if (fullscreenOnPlay) {
                enterFullscreen();
            }
            Log.d("PlayerLog", "at the end of play LiveChannels ");
        }
        fullscreenOnPlay = false;
    }

    /**
     * Computes how far the programme entry has run on the HH:mm clock. It sets progressBar, and
     * also channel.progress outside the AM/PM branch. A null entry or channel does nothing, and
     * parse errors are logged. fetchShortEpg and fetchEpgLegacyShort call it for the highlighted
     * channel's listing 0.
     */
    public final void updateChannelProgress(EpgEntry entry, ChannelItem channel) {
        if (entry != null && channel != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                programStartText = String.valueOf(entry.start);
                // The current time is formatted to HH:mm and parsed back, which drops the seconds.
                // Start, now and end then all parse onto the same base day, so their differences
                // are plain clock differences. For example, 20:15:42 becomes 20:15.
                nowText = programTimeFormat.format(calendar.getTime());
                programEndText = String.valueOf(entry.end);
                Date programStart = programTimeFormat.parse(programStartText);
                Date now = programTimeFormat.parse(nowText);
                Date programEnd = programTimeFormat.parse(programEndText);

                // When the start text carries a PM marker and the now text an AM marker, elapsed
                // time is taken as 24 h minus the gap from now up to start. Example with parsed
                // start 23:00 and now 01:00: the gap is 22 h, so elapsed is 86400 - 79200 = 7200
                // s, two hours.
                if ((programStartText.contains("PM") || programStartText.contains("pm")) && (nowText.contains("AM") || nowText.contains("am"))) {
                    long differentProgressAhead = programStart.getTime() - now.getTime();
                    int hours = (int) (differentProgressAhead / 3600000L);
                    int min = (int) (differentProgressAhead / 60000L) % 60;
                    long sec = (int) (differentProgressAhead / 1000L) % 60;
                    long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec);

                    long differentProgressAhead2 = programEnd.getTime() - programStart.getTime();
                    int hours2 = (int) (differentProgressAhead2 / 3600000L);
                    int min2 = (int) (differentProgressAhead2 / 60000L) % 60;
                    long sec2 = (int) (differentProgressAhead2 / 1000L) % 60;
                    long totalLength_ms = (86400L - (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2)) * 1000L;

                    int progress = timeProgressCalc.calculate(elapsedSeconds * 1000L, totalLength_ms);
                    progressBar.setProgress(progress);
                    return;
                }

                // Splitting the gap into hours, minutes and seconds and adding them back keeps its
                // sign, because Java integer division truncates toward zero. For instance, -30 min
                // gives 0 h and -30 min, so -1800 s. Example: start 20:00, now 20:15 and end 21:00
                // give 900 s elapsed of 3600 s.
                long differentProgressAhead = now.getTime() - programStart.getTime();
                int hours = (int) (differentProgressAhead / 3600000L);
                int min = (int) (differentProgressAhead / 60000L) % 60;
                long sec = (int) (differentProgressAhead / 1000L) % 60;
                long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                long differentProgressAhead2 = programEnd.getTime() - programStart.getTime();
                int hours2 = (int) (differentProgressAhead2 / 3600000L);
                int min2 = (int) (differentProgressAhead2 / 60000L) % 60;
                long sec2 = (int) (differentProgressAhead2 / 1000L) % 60;
                long totalLength_ms = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2) * 1000L;

                long elapsedMs = elapsedSeconds * 1000L;
                int progress;
                if (totalLength_ms < 0L) {
                    // programme runs past midnight
                    Date nextMidnight = programTimeFormat.parse("24:00");
                    Date midnight = programTimeFormat.parse("00:00");
                    // SimpleDateFormat is lenient by default, so "24:00" parses to the following
                    // midnight. beforeMidnightMs is the part of the programme before midnight and
                    // wrappedLength adds the part after it. For example, start 23:30 and end 00:30
                    // give beforeMidnightMs = 30 min and wrappedLength = 30 + 30 = 60 min; at 23:45
                    // the elapsed time is 15 min of those 60.
                    long beforeMidnightMs = nextMidnight.getTime() - programStart.getTime();
                    long wrappedLength = programEnd.getTime() - midnight.getTime() + beforeMidnightMs;
                    // Example: start 23:30, end 00:30 and now 00:10 give a negative elapsed time.
                    // Elapsed then becomes 10 + 30 = 40 min of the 60.
                    if (elapsedMs < 0L) {
                        // now is already past midnight
                        elapsedMs = now.getTime() - midnight.getTime() + beforeMidnightMs;
                    }
                    progress = timeProgressCalc.calculate(elapsedMs, wrappedLength);
                } else {
                    progress = timeProgressCalc.calculate(elapsedMs, totalLength_ms);
                }
                progressBar.setProgress(progress);
                // channel.progress keeps the value for that channel's row.
                channel.progress = progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Performs the same computation as updateChannelProgress for the playing programme. It sets
     * both progressBar and epgProgressBar and writes no channel field. A null entry does nothing,
     * and parse errors are logged.
     */
    public final void updateProgressBar(EpgEntry entry) {
        if (entry != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                programStartText = String.valueOf(entry.start);
                nowText = programTimeFormat.format(calendar.getTime());
                programEndText = String.valueOf(entry.end);
                Date programStart = programTimeFormat.parse(programStartText);
                Date now = programTimeFormat.parse(nowText);
                Date programEnd = programTimeFormat.parse(programEndText);
                int progress;

                if ((programStartText.contains("PM") || programStartText.contains("pm")) && (nowText.contains("AM") || nowText.contains("am"))) {
                    long differentProgressAhead = programStart.getTime() - now.getTime();
                    int hours = (int) (differentProgressAhead / 3600000L);
                    int min = (int) (differentProgressAhead / 60000L) % 60;
                    long sec = (int) (differentProgressAhead / 1000L) % 60;
                    long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec);

                    long differentProgressAhead2 = programEnd.getTime() - programStart.getTime();
                    int hours2 = (int) (differentProgressAhead2 / 3600000L);
                    int min2 = (int) (differentProgressAhead2 / 60000L) % 60;
                    long sec2 = (int) (differentProgressAhead2 / 1000L) % 60;
                    long totalLength_ms = (86400L - (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2)) * 1000L;

                    progress = timeProgressCalc.calculate(elapsedSeconds * 1000L, totalLength_ms);
                    progressBar.setProgress(progress);
                } else {
                    long differentProgressAhead = now.getTime() - programStart.getTime();
                    int hours = (int) (differentProgressAhead / 3600000L);
                    int min = (int) (differentProgressAhead / 60000L) % 60;
                    long sec = (int) (differentProgressAhead / 1000L) % 60;
                    long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(min) + sec;

                    long differentProgressAhead2 = programEnd.getTime() - programStart.getTime();
                    int hours2 = (int) (differentProgressAhead2 / 3600000L);
                    int min2 = (int) (differentProgressAhead2 / 60000L) % 60;
                    long sec2 = (int) (differentProgressAhead2 / 1000L) % 60;
                    long totalLength_ms = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2) * 1000L;

                    long elapsedMs = elapsedSeconds * 1000L;
                    // The wrap past midnight works as in updateChannelProgress: the part before
                    // midnight plus the part after it.
                    if (totalLength_ms < 0L) {
                        // programme runs past midnight
                        Date nextMidnight = programTimeFormat.parse("24:00");
                        Date midnight = programTimeFormat.parse("00:00");
                        long beforeMidnightMs = nextMidnight.getTime() - programStart.getTime();
                        long wrappedLength = programEnd.getTime() - midnight.getTime() + beforeMidnightMs;
                        if (elapsedMs < 0L) {
                            // now is already past midnight
                            elapsedMs = now.getTime() - midnight.getTime() + beforeMidnightMs;
                        }
                        progress = timeProgressCalc.calculate(elapsedMs, wrappedLength);
                        progressBar.setProgress(progress);
                    } else {
                        progress = timeProgressCalc.calculate(elapsedMs, totalLength_ms);
                        progressBar.setProgress(progress);
                    }
                }

                // epgProgressBar gets the same value in every branch.
                epgProgressBar.setProgress(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Plays the next row of channelsList. At the last row it replays currentChannel, which
     * restarts the stream. Example: index 9 in a 10-channel list stays 9 and replays. In
     * fullscreen, the info overlay is shown or kept up for another 5 s.
     */
    public void nextChannel() {
        try {
            ChannelItem nextChannel = null;
            if (currentChannelIndex + 1 < channelsList.size()) {
                currentChannelIndex++;
                nextChannel = channelsList.get(currentChannelIndex);
            } else {
                nextChannel = currentChannel;
            }
            playChannel(nextChannel);

            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    controlsTouchTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(controlsHideRunnable, 1000);
                    controlsTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors nextChannel. At index 0, or at -1 before any choice, it replays currentChannel.
     */
    public void previousChannel() {
        try {
            ChannelItem previousChannel = null;

            if (currentChannelIndex - 1 >= 0) {
                currentChannelIndex--;
                previousChannel = channelsList.get(currentChannelIndex);

            } else {
                previousChannel = currentChannel;
            }

            playChannel(previousChannel);

            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    controlsTouchTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(controlsHideRunnable, 1000);
                    controlsTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases in a fixed order: stop the player, drop this activity's output callback,
     * detach the surface, release the player, then release LibVLC. It returns at once when no
     * LibVLC exists, so further calls from onPause, onDestroy or the end-of-stream event do
     * nothing.
     */
    public final void releasePlayer() {
        if (libVlc == null) return;
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        // Both are cleared, so the mediaPlayer null checks in enterFullscreen and
        // exitFullscreen skip the released player.
        mediaPlayer = null;
        libVlc = null;
    }

    /**
     * Sets videoWidth and videoHeight to the preview size in pixels. That is 515 x 290 dp on TV
     * and 622 x 350 dp elsewhere, times the display density. Example: density 2.0 gives 1030 x 580
     * on TV and 1244 x 700 elsewhere. exitFullscreen sizes the views with the same numbers.
     */
    public final void computeVideoSize() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                videoWidth = (int) (515 * metrics.density);
                videoHeight = (int) (290 * metrics.density);

            } else {
                videoWidth = (int) (622 * metrics.density);
                videoHeight = (int) (350 * metrics.density);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a search dialog whose OK button filters channelsList by the entered text. Empty text
     * only shows a toast and keeps the dialog open.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(OVlcTvPlayerActivity.this);
            View dialogView = null;

            // TV devices get their own dialog layout, which uses the same field and button ids.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchInput = (EditText) dialogView.findViewById(R.id.search_et);
            Button searchOk = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button searchCancel = (Button) dialogView.findViewById(R.id.search_cancel_button);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);


            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            searchOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchInput != null && searchInput.getText().toString().isEmpty()) {
                        Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // The dialog closes before filtering. filterChannelsFor forwards to
                        // filterChannels.
                        filterChannelsFor(OVlcTvPlayerActivity.this, searchInput.getText().toString());

                    }
                }
            });

            searchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Asks for the parental PIN before a locked category's channels are added to channelsList. A
     * wrong PIN shows a toast and keeps the dialog open. Cancel closes it and leaves the list
     * empty.
     */
    public void showPinDialog(final ChannelCategory selectedCategory) {
        try {
            final Dialog dialog = new Dialog(OVlcTvPlayerActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText lockInput = (EditText) dialogView.findViewById(R.id.lock_et);
            Button lockOk = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button lockCancel = (Button) dialogView.findViewById(R.id.lock_cancel_button);


            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);


            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            lockOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!lockInput.getText().toString().equals("") && !lockInput.getText().toString().isEmpty()) {
                        // The entry is compared to AppConstants.parentalPin as an exact string. An
                        // empty entry gets its own message.
                        if (lockInput.getText().toString().equals(AppConstants.parentalPin)) {
                            // unlock the category
                            channelsList.addAll(selectedCategory.channels);
                            channelCount = channelsList.size();

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            // The selection moves to row 0, so the unlocked category starts at the
                            // top.
                            channelList.setSelection(0);

                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            return;
                        }
                        Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OVlcTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lockCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
     * Wraps the base context with LocaleHelper.wrap before the activity uses it for resources.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Adds serverUrl + channelName to historyStore unless the category matches the adult list or
     * the key is already stored. Replaying a channel therefore neither adds it again nor moves it.
     * A null categoryName throws, the exception is caught, and history stays unchanged.
     */
    public final void addToHistory(String channelName) {
        try {
            if (historyStore != null && !categoryName.toLowerCase().contains("adults") && !categoryName.toLowerCase().contains("adult") && !categoryName.contains("ADULT")
                    && !categoryName.contains("ADULTS") && !categoryName.toLowerCase().contains("xxx") && !categoryName.contains("XXX") && !categoryName.toLowerCase().contains("porn")
                    && !categoryName.contains("PORN") && !categoryName.contains("18+") && !categoryName.equalsIgnoreCase("FOR ADULTS")
                    && !categoryName.equalsIgnoreCase("ADULTS") && !historyStore.getAll().contains(AppConstants.serverUrl + channelName)) {
                historyStore.add(AppConstants.serverUrl + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one request to originalUrl without following redirects. It returns the Location of a
     * 301, 302 or 303 reply, or originalUrl for any other status or any failure, including a
     * redirect without a Location header. Only one hop is taken. Connect and read each time out
     * after 5 s. It runs on the StreamUrlResolver thread because Android does not allow network
     * I/O on the main thread.
     */
    public String resolveRedirect(String originalUrl) {
        HttpURLConnection conn = null;
        try {
            URL obj = new URL(originalUrl);
            conn = (HttpURLConnection) obj.openConnection();

            conn.setRequestProperty("User-Agent", "cardimumtea");
            // Redirects are not followed, so the Location header can be read here.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();

            int status = conn.getResponseCode();
            Log.v("TvBoxExoTvPlayerAct", " - Status: " + status);

            String resolved;
            if (status != HttpURLConnection.HTTP_OK) {
                switch (status) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        resolved = conn.getHeaderField("Location");
                        // relative redirect: prepend the original scheme, host and port
                        if (resolved.startsWith("/")) {
                            resolved = obj.getProtocol() + "://" + obj.getAuthority() + resolved;
                        }
                        break;
                    default:
                        Log.d("TvBoxExoTvPlayerAct", "- default call...");
                        resolved = originalUrl;
                        break;
                }
            } else {
                resolved = originalUrl;
            }
            conn.disconnect();
            // originalUrl is replaced only after the status was read, so an exception leaves the
            // original address to be returned.
            originalUrl = resolved;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }

        return originalUrl;

    }

    /**
     * Replaces the current player with a new LibVLC and MediaPlayer for url. It releases the old
     * one, applies the options and user-agent headers, attaches the output to videoSurface at
     * videoWidth x videoHeight, sets a 16:9 aspect ratio and starts playing. A null url does
     * nothing. Exceptions are logged.
     */
    public final void startPlayback(String url) {
        if (url != null) {
            try {
                // The previous player is released first, so only one LibVLC instance is kept.
                releasePlayer();
                ArrayList<String> options = new ArrayList<>();
                // The options select OpenSL ES audio output, audio time stretching, verbose
                // logging and the Android display video output.
                options.add("--aout=opensles");
                options.add("--audio-time-stretch");
                options.add("-vvv");
                options.add("--vout=android-display");
                libVlc = new LibVLC(this, options);
                surfaceHolder.setKeepScreenOn(true);
                // Fixed user-agent header values sent with the stream requests.
                libVlc.setUserAgent("User-Agent",
                        "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
                mediaPlayer = new MediaPlayer(libVlc);
                mediaPlayer.setEventListener(playerEventListener);
                mediaPlayer.setAspectRatio("16:9");
                final IVLCVout vlcVout = mediaPlayer.getVLCVout();
                vlcVout.setVideoView(videoSurface);
                vlcVout.setWindowSize(videoWidth, videoHeight);
                vlcVout.addCallback(this);
                // attachViews(this) registers this activity for onNewVideoLayout, which fills
                // resolutionText.
                vlcVout.attachViews(this);
                Media media = new Media(libVlc, Uri.parse(url));
                mediaPlayer.setMedia(media);
                media.release();
                mediaPlayer.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returning with the request code tested here clears reloadPending and replays the current
     * channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("TvBoxExoTvPlayerAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 12219) {
            reloadPending = false;
            playChannel(currentChannel);
        }
    }

    /**
     * destroyed stops ClockRunnable and EpgRefreshRunnable from posting again. The player is
     * released before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * In fullscreen, up plays the next channel and down the previous one, and the event still goes
     * on to the superclass. Back steps out one layer at a time. In fullscreen with the overlay it
     * hides the overlay, and in fullscreen without it leaves fullscreen. Otherwise an open
     * category panel is closed, and with no panel open the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            previousChannel();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }

            if (catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("TvBoxExoTvPlayerAct", "onKey: calls");
                    channelList.setSelection(0);
                    channelList.requestFocus();

                    catListLayout.setVisibility(View.GONE);
                    Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation zoomOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                    catListLayout.startAnimation(zoomOut2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the visible video size, for example 1920 x 1080, or blanks the text when either side
     * is 0.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionText != null) {
                layoutWidth = visibleWidth;
                layoutHeight = visibleHeight;

                Log.d("TvBoxExoTvPlayerAct", "onNewVideoLayout: " + layoutWidth + " " + layoutHeight);
                if (layoutWidth == 0 || layoutHeight == 0) {
                    resolutionText.setText("");
                } else {
                    resolutionText.setText(layoutWidth + " x " + layoutHeight);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the release, so a StreamUrlResolver that finishes while paused does not start
        // playback.
        replayOnResume = true;
        try {
            // The player is released on every pause. The replay happens in onRestart, in
            // onActivityResult for the pending case, or in onResume after a pause without a stop.
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After a stop, replays currentChannel unless reloadPending is set. It clears replayOnResume
     * so the onResume that follows does not play the channel a second time.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        replayOnResume = false;
        if (!reloadPending) {

            if (currentChannel != null)
                playChannel(currentChannel);

            Log.d("TvBoxExoTvPlayerAct", "onRestart: called");
        }
    }

    /**
     * Replays only when onPause ran with no stop in between. After a stop, onRestart has already
     * handled the replay.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (replayOnResume) {
            replayOnResume = false;
            if (currentChannel != null) playChannel(currentChannel);
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Returns to the preview layout. It reselects the playing row unless skipChannelRestore is set
     * and hides the overlay. It resizes the surface and container to the preview size and makes
     * the lists focusable again. Finally it recomputes videoWidth and videoHeight, tells VLC the
     * new size, and focuses the channel list.
     */
    public void exitFullscreen() {

        if (!skipChannelRestore) {
            try {
                // The index is checked against the list size because the list may have changed
                // since the channel started, for example after a search.
                if (currentChannelIndex < channelsList.size()) {
                    channelList.setSelection(currentChannelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        skipChannelRestore = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        RelativeLayout.LayoutParams lp;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            lp.width = (int) (515 * metrics.density);
            lp.height = (int) (290 * metrics.density);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            lp.width = (int) (622 * metrics.density);
            lp.height = (int) (350 * metrics.density);
        }

        // The overlay is hidden when leaving fullscreen. enterFullscreen shows it again.
        channelInfoLayout.setVisibility(View.GONE);
        videoSurface.setLayoutParams(lp);
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);


        RelativeLayout.LayoutParams lp2;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            lp2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            lp2.width = (int) (515 * displayMetrics.density);
            lp2.height = (int) (290 * displayMetrics.density);
        } else {
            lp2 = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
            lp2.width = (int) (622 * displayMetrics.density);
            lp2.height = (int) (350 * displayMetrics.density);
        }

        videoContainer.setLayoutParams(lp2);

        catList.setFocusable(true);
        channelList.setFocusable(true);


        // computeVideoSize yields the same numbers used for the views above, so the VLC window
        // matches them.
        computeVideoSize();

        if (mediaPlayer != null) {
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            if (vlcVout != null) {
                vlcVout.setWindowSize(videoWidth, videoHeight);
            }
        }

        isFullscreen = false;

        // Focus goes back to the channel list, so the D-pad moves through the list again.
        channelList.requestFocus();


        hideSystemUi();
    }

    public void hideSystemUi() {
        HomeActivity.hideSystemUi(this);
    }

    public final void updateBars() {
    }


    /**
     * Handles LibVLC player events. When playback starts it shows the video track's resolution.
     * When the stream ends it releases the player, and on an error it shows a stream-error toast.
     * The activity is held through a WeakReference.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<OVlcTvPlayerActivity> activityRef;

        public PlayerEventListener(OVlcTvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            final OVlcTvPlayerActivity activity = activityRef.get();

            switch (event.type) {

                case MediaPlayer.Event.Playing:

                    try {

                        // When no current video track is reported, the resolution text is blanked.
                        Media.VideoTrack vt = mediaPlayer.getCurrentVideoTrack();
                        if (vt != null) {
                            final int width = vt.width;
                            final int height = vt.height;
                            Log.d("TvBoxExoTvPlayerAct", "ssf: sdfa" + vt.width);
                            resolutionText.setText(width + " x " + height);
                        } else
                            resolutionText.setText("");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case MediaPlayer.Event.EndReached:
                    // A finished stream is not restarted. The player stays released until the next
                    // playChannel or lifecycle replay.
                    OVlcTvPlayerActivity.releaseVlcFor(activity);
                    break;

                case MediaPlayer.Event.EncounteredError:
                    OVlcTvPlayerActivity.updateBarsFor(OVlcTvPlayerActivity.this);
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Runs on its own thread and resolves one redirect hop for streamUrl. Then, on the UI thread,
     * it starts playback only if the activity is not paused and the URL still ends with / plus the
     * current channel's stream id. The slash keeps stream 23 from matching a URL that ends in 123.
     * Resolutions for channels already left behind are dropped.
     */
    public class StreamUrlResolver implements Runnable {

        public OVlcTvPlayerActivity activity;
        public String streamUrl;

        public StreamUrlResolver(OVlcTvPlayerActivity activity, String streamUrl) {
            this.activity = activity;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            final String resolved = resolveRedirect(streamUrl);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!replayOnResume && streamUrl.endsWith("/" + currentChannel.streamId)) OVlcTvPlayerActivity.this.startPlayback(resolved);
                }
            });
        }

    }


    // loads the short EPG of the highlighted channel once up/down scrolling pauses
    private class KeyChannelRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Polls every 100 ms and fires once more than 700 ms have passed since the last
                // arrow press. Example: presses at 0 and 300 ms make the check at about 1100 ms
                // the first to pass, 800 ms after the last press.
                if ((SystemClock.uptimeMillis() - lastKeyTime) > 700) {
                    keyHandled = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {

                        // After down, the selected row is checked against the list size. After up,
                        // it is checked against -1, which ListView returns when no row is
                        // selected.
                        if (pendingKeyTag.equals(downKeyTag)) {

                            if (channelList == null) {
                                return;
                            }

                            int selectedPosition = channelList.getSelectedItemPosition();

                            // API 26 and later use fetchShortEpg. Older devices use the legacy
                            // parser.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                if (channelsList == null || channelsList.isEmpty() || selectedPosition >= channelsList.size()) {
                                    return;
                                }

                                // Requests get_short_epg with limit 50 for the highlighted stream.
                                // The fetch keeps at most two of the returned entries.
                                String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelsList.get(selectedPosition).streamId + "&limit=50";
                                fetchShortEpg(url, channelsList.get(selectedPosition));

                            } else {

                                if (channelsList == null || channelsList.isEmpty() || selectedPosition >= channelsList.size()) {
                                    return;
                                }

                                String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelsList.get(selectedPosition).streamId + "&limit=50";

                                fetchEpgLegacyShort(url, channelsList.get(selectedPosition));

                            }

                        } else {

                            if (channelList == null) {
                                return;
                            }

                            int selectedPosition = channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                if (channelsList == null || channelsList.isEmpty() || selectedPosition < 0) {
                                    return;
                                }

                                String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelsList.get(selectedPosition).streamId + "&limit=50";
                                fetchShortEpg(url, channelsList.get(selectedPosition));
                            } else {

                                if (channelsList == null || channelsList.isEmpty() || selectedPosition < 0) {
                                    return;
                                }

                                String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + channelsList.get(selectedPosition).streamId + "&limit=50";

                                fetchEpgLegacyShort(url, channelsList.get(selectedPosition));

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (!keyHandled) {
                        new Handler().postDelayed(keyChannelRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    // loads the EPG of the playing channel shortly after playback starts
    private class PlaySampleRunnable implements Runnable {
        @Override
        public void run() {

            try {
                // Uses the same 100 ms poll and fires 700 ms after the last playChannel. It
                // fetches the guide for whatever currentChannel is at that moment.
                if ((SystemClock.uptimeMillis() - lastPlaySampleTime) > 700) {
                    // playSampleHidden is set here, but the 700 ms test returns first, so while
                    // waiting the repost depends only on that test.
                    playSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchEpg(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            fetchEpgLegacy(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50", currentChannel);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (!playSampleHidden) {
                        Handler handler = new Handler();
                        handler.postDelayed(playSampleRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // switches category once the category list selection has settled
    private class CatSelectRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Fires 500 ms after the last category highlight, then runs the same category
                // switch as a click on the category list.
                if ((SystemClock.uptimeMillis() - lastCatSelectTime) > 500) {
                    catSampleHidden = true;
                    catSampleImage.setVisibility(View.GONE);

                    try {

                        // Tested after the delay, so a switch that settles while fullscreen is
                        // dropped.
                        if (isFullscreen) {
                            return;
                        }

                        categoryChosen = true;

                        channelsList.clear();

                        if (catListPosition == 0) {
                            categoryId = "0";
                            categoryName = "Favourite";
                            ChannelRepository.favouriteNames.clear();
                            favouriteMode = true;
                            historyMode = false;


                            Vector<String> favouriteNames = favouritesStore.getAll();
                            for (String favouriteId : favouriteNames) {

                                try {
                                    if (favouriteId.startsWith(AppConstants.serverUrl)) {

                                        if (ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())) != null) {
                                            channelsList.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())));
                                            ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favouriteId.substring(AppConstants.serverUrl.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (catListPosition == 1) {
                            categoryId = "1";
                            categoryName = "History";
                            favouriteMode = false;
                            historyMode = true;

                            Vector<String> historyNames = historyStore.getAll();

                            for (int i = historyNames.size() - 1; i >= 0; i--) {
                                String historyChannelId = historyNames.get(i);

                                if (historyChannelId.startsWith(AppConstants.serverUrl)) {

                                    if (ChannelItem.byName.get(historyChannelId.substring(AppConstants.serverUrl.length())) != null) {
                                        channelsList.add(ChannelItem.byName.get(historyChannelId.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            favouriteMode = false;
                            historyMode = false;


                            Log.d("TvBoxExoTvPlayerAct", "run: else called...");

                            // Row n of 2 or more maps to liveCategories.get(n - 2). For example,
                            // row 2 is the first live category.
                            ChannelCategory selectedCategory = ChannelRepository.liveCategories.get(catListPosition - 2);

                            categoryId = selectedCategory.id;
                            categoryName = selectedCategory.name;

                            if (categoryName.toLowerCase().contains("adults") || selectedCategory.name.toLowerCase().contains("adult")
                                    || selectedCategory.name.toLowerCase().contains("top xxx")) {

                                showPinDialog(selectedCategory);
                            } else {

                                channelsList.addAll(selectedCategory.channels);

                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }


                        try {
                            if (!channelsList.isEmpty()) {
                                selectedChannel = channelsList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = channelsList.size();

                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelNumber + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (!catSampleHidden) {
                        Handler handler = new Handler();
                        handler.postDelayed(catSelectRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the current HH:mm time to clockText and reposts itself every 20 s until the activity
     * is destroyed.
     */
    private class ClockRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(simpleDateFormat.format(calendar.getTime()));
                }

                if (!destroyed) {
                    new Handler().postDelayed(clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("PlayerLog", "Exception in setTime");
            }
        }
    }

    // hides the channel info overlay after 5 seconds without interaction
    private class ControlsHideRunnable implements Runnable {

        @Override
        public void run() {
            try {

                // Polls every 1 s. Each show refreshes controlsTouchTime, so the overlay hides
                // about 5 to 6 s after the last one.
                if ((SystemClock.uptimeMillis() - controlsTouchTime) > 5000) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    updateBarsFor(OVlcTvPlayerActivity.this);
                } else {

                    if (!controlsHidden) {
                        new Handler().postDelayed(controlsHideRunnable, 1000);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // refreshes the EPG when the current programme ends and updates its progress
    private class EpgRefreshRunnable implements Runnable {

        @Override
        public void run() {
            try {

                // playingEntry is entry 0 of the latest playing-channel fetch; the highlighted-channel
                // fetches fill epgItems only.
                if (currentChannel != null && playingEntry != null) {
                    Calendar calendar = Calendar.getInstance();

                    // Refetches when the current HH:mm text equals the programme's end text,
                    // ignoring case. Because this runs every 8 s, it can match several times in
                    // that minute, and each match queues another fetch until a reply replaces
                    // playingEntry.
                    if (playingEntry.end.equalsIgnoreCase(programTimeFormat.format(calendar.getTime()))) {
                        Log.d("TvBoxExoTvPlayerAct", "run: update please...");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String epgServerUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpg(epgServerUrl, currentChannel);
                        } else {
                            String epgServerUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                            fetchEpgLegacy(epgServerUrl, currentChannel);
                        }
                    }

                    if (playingEntry != null) {

                        programStartText = String.valueOf(playingEntry.start);
                        nowText = programTimeFormat.format(calendar.getTime());
                        programEndText = String.valueOf(playingEntry.end);
                        Date programStart = programTimeFormat.parse(programStartText);
                        Date now = programTimeFormat.parse(nowText);
                        Date programEnd = programTimeFormat.parse(programEndText);
                        int progress;

                        if ((programStartText.contains("PM") || programStartText.contains("pm")) && (nowText.contains("AM") || nowText.contains("am"))) {
                            long differentProgressAhead = programStart.getTime() - now.getTime();
                            int diffHours = (int) (differentProgressAhead / 3600000L);
                            int diffMinutes = (int) (differentProgressAhead / 60000L) % 60;
                            long diffSeconds = (int) (differentProgressAhead / 1000L) % 60;
                            long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);

                            long differentProgressAhead2 = programEnd.getTime() - programStart.getTime();
                            int hours2 = (int) (differentProgressAhead2 / 3600000L);
                            int min2 = (int) (differentProgressAhead2 / 60000L) % 60;
                            long sec2 = (int) (differentProgressAhead2 / 1000L) % 60;
                            long totalLength_ms = (86400L - (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2)) * 1000L;

                            long elapsedMs = elapsedSeconds * 1000L;
                            programLengthMs = totalLength_ms;
                            progress = timeProgressCalc.calculate(elapsedMs, totalLength_ms);
                        } else {
                            long differentProgressAhead = now.getTime() - programStart.getTime();
                            int diffHours = (int) (differentProgressAhead / 3600000L);
                            int diffMinutes = (int) (differentProgressAhead / 60000L) % 60;
                            long diffSeconds = (int) (differentProgressAhead / 1000L) % 60;
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                            long differentProgressAhead2 = programEnd.getTime() - programStart.getTime();
                            int hours2 = (int) (differentProgressAhead2 / 3600000L);
                            int min2 = (int) (differentProgressAhead2 / 60000L) % 60;
                            long sec2 = (int) (differentProgressAhead2 / 1000L) % 60;
                            long totalLength_ms = (TimeUnit.HOURS.toSeconds(hours2) + TimeUnit.MINUTES.toSeconds(min2) + sec2) * 1000L;

                            long elapsedMs = elapsedSeconds * 1000L;
                            if (totalLength_ms < 0L) {
                                // programme runs past midnight
                                Date nextMidnight = programTimeFormat.parse("24:00");
                                Date midnight = programTimeFormat.parse("00:00");
                                long beforeMidnightMs = nextMidnight.getTime() - programStart.getTime();
                                long wrappedLength = programEnd.getTime() - midnight.getTime() + beforeMidnightMs;
                                if (elapsedMs < 0L) {
                                    // now is already past midnight
                                    elapsedMs = now.getTime() - midnight.getTime() + beforeMidnightMs;
                                }
                                programLengthMs = wrappedLength;
                                progress = timeProgressCalc.calculate(elapsedMs, wrappedLength);
                            } else {
                                programLengthMs = totalLength_ms;
                                progress = timeProgressCalc.calculate(elapsedMs, totalLength_ms);
                            }
                        }

                        // Only epgProgressBar moves here. progressBar is left to the fetch paths.
                        epgProgressBar.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts every 8 s, even when the code above threw, until the activity is destroyed.
            if (!destroyed) {
                new Handler().postDelayed(epgRefreshRunnable, 8000);
            }
        }

    }
}
