/*
 * Plays live channels in an IjkVideoView next to a category list, a channel list and a two-row
 * short EPG, and switches between that windowed layout and fullscreen. Category choices refill the
 * shared channels vector (row 0 favourites, row 1 history, later rows server categories).
 * playChannel saves state, resolves one redirect on a background thread, then plays the result on
 * the UI thread. Self-reposting runnables on fresh Handlers debounce key navigation before EPG and
 * category loads, hide the info overlay, tick the clock and refresh programme progress, driven by
 * uptime timestamps the listeners update. onCreate binds views and stores first and ends with
 * reloadSavedChannel.
 */
package com.dalvaria.meplayerib4k.OldLiveTv;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.HttpHelper;
import app.core.ProgressCalculator;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.main.adapters.ChannelAdapter;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.main.db.RecentChannelDb;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.EpgEntry;
import app.core.listeners.SearchClickListener;
import app.core.search.SearchButtonFocusTask;
import app.core.listeners.SearchKeyListener;
import app.core.listeners.LiveTvScreen;
import net.http.request.queue.RequestQueueHolder;
import app.util.StringHelper;

import com.dalvaria.meplayerib4k.HomeActivity;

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
 * Live TV player activity built on IjkVideoView, with category, channel and short EPG lists.
 */

public class OIjkTvPlayerActivity extends AppCompatActivity implements LiveTvScreen {
    /**
     * Set in onCreate from the default display, then snapped: heights between 1000 and 1400
     * exclusive become 1080 and between 650 and 800 become 720; widths between 1850 and 2000
     * become 1920 and between 1200 and 1350 become 1280. Being static, they hold the values from
     * the most recently created instance.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static, and created in onCreate only while null, so one store serves every instance of this
     * activity in the process. Keys are AppConstants.serverUrl followed by a channel name; the
     * list builders strip that prefix and look the name up in ChannelItem.byName.
     */
    public static FavouritesStore favouritesStore = null;
    /**
     * Patterns shared by the SimpleDateFormat fields and, on API 26 and later, by the
     * DateTimeFormatter fields built in onCreate. EPG times are compared as HH:mm strings, so they
     * carry no date.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    // UI references
    public IjkVideoView videoView;
    /**
     * Rows map to content by position: 0 is favourites, 1 is history, and any position p from 2 on
     * is ChannelRepository.liveCategories.get(p - 2). categoryLoader, the category click listener
     * and loadDefaultCategory all rely on this offset.
     */
    public ListView categoryList;
    public ListView channelList;
    public RelativeLayout categoryListLayout;
    public RelativeLayout videoViewLayout;
    /**
     * Visible while a category change is being debounced. onItemSelected checks its visibility to
     * decide whether to post categoryLoader or only refresh categorySelectTime, and categoryLoader
     * hides it when it runs the load.
     */
    public ImageView sampleImage;
    /**
     * Plays the same role for delayedEpgLoader: shown on the first up or down key in the channel
     * list and hidden when the highlighted channel's EPG is requested.
     */
    public ImageView epgSampleImage;
    /**
     * Plays the same role for playingSampleHider: shown by playChannel and hidden once channel
     * switching has paused long enough to fetch the playing channel's EPG.
     */
    public ImageView playingSampleImage;
    public RelativeLayout topLayout;
    /**
     * Info overlay. It is shown in fullscreen on entry, on next or previous channel and on
     * playback errors. controlsHider hides it 5 s after controlsShownAt, and in fullscreen the
     * back key hides it before leaving fullscreen.
     */
    public View channelInfoLayout;
    public TextView viewingChannelText;
    public ImageView channelLogo;
    public TextView channelFullName;
    public TextView channelFullProgram;
    public TextView currentProgramTitleView;
    public TextView currentProgramDescView;
    public TextView currentProgramTimeView;
    public TextView nextProgramTitleView;
    public TextView nextProgramTimeView;
    /**
     * onCreate gives both bars a range of 0 to 100. progressBar is written by applyEpgProgress and
     * applyEpgProgressOnly, so it follows whichever channel's EPG reply arrived last, highlighted
     * or playing.
     */
    public SeekBar progressBar;
    /**
     * Follows the playing programme: applyEpgProgressOnly and epgRefresher write it, and
     * playChannel resets it to 0 on each switch.
     */
    public SeekBar secondProgressBar;
    public TextView categoryNameText;
    public TextView channelsCountText;
    public TextView clockText;
    public TextView resolutionText;
    public LinearLayout forwardBackwardLayout;
    public Button searchButton;
    public ListView shortEpgList;

    // Adapters and helpers
    public ChannelAdapter channelAdapter;
    /**
     * onCreate creates only one of the two short EPG adapters, chosen by HomeActivity.isTvDevice.
     * The fetchers and clearShortEpg repeat that test with displayMetrics.densityDpi to pick the
     * adapter that exists; both adapters wrap epgEntries.
     */
    public EpgAdapter2 shortEpgAdapter;
    public EpgAdapterTv shortEpgTvAdapter;
    public ProgressCalculator progressCalculator;
    /**
     * Obtained lazily from RequestQueueHolder on the first EPG fetch.
     */
    public RequestQueue requestQueue;
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;

    // Stores
    public HistoryStore historyStore;
    /**
     * Holds the category id, category name and channel name of the last channel played outside
     * adult-named categories. reloadSavedChannel reads the three values back on the next start.
     */
    public RecentChannelDb playbackStateStore;

    // State
    public boolean isTablet;
    /**
     * True between showFullscreenVideo and showNormalLayout. While set, category clicks and
     * categoryLoader do nothing, a channel click returns to the windowed layout, the channel list
     * leaves the left key alone, and onKeyDown turns up and down into next and previous channel.
     */
    public boolean isFullscreen;
    /**
     * Set by the error listener and cleared by playChannel. While set, onCompletion does not post
     * its 200 ms replay, leaving the error listener's 4 s replay as the retry.
     */
    public boolean playbackErrorOccurred;
    public boolean categoryChanged;
    /**
     * Read by playChannel, which goes fullscreen after starting the channel when this is true.
     * playChannel sets it back to false at the end of every call, including a call with a null
     * channel.
     */
    public boolean pendingFullscreen;
    /**
     * When true, onRestart does not replay the current channel. onCreate sets it to false, and so
     * does onActivityResult for request code 12219.
     */
    public boolean resumeSuppressed;
    /**
     * Set in onPause. onResume replays the channel and clears the flag when the activity was only
     * paused. onRestart clears it first when the activity was stopped, so onResume does not replay
     * a second time. StreamUrlResolveTask drops its result while the flag is true.
     */
    public boolean replayOnResume;
    /**
     * Set in onDestroy. clockUpdater and epgRefresher check it before re-posting themselves, so
     * both loops end after their next tick.
     */
    public boolean activityDestroyed;
    /**
     * False until the first category onItemSelected callback, which only updates the header text;
     * later callbacks start the debounced categoryLoader.
     */
    public boolean categoryInitialized;
    /**
     * epgHidden, playingSampleHidden and categoryLoadPending are stop flags for the three debounce
     * loops. Each loop re-posts itself every 100 ms until its flag is true, and the code that
     * starts a loop sets the flag back to false.
     */
    public boolean epgHidden;
    public boolean playingSampleHidden;
    public boolean categoryLoadPending;
    /**
     * Category row chosen last. It is written by onItemSelected and the category click listener,
     * and categoryLoader reads it with the same 0, 1, p - 2 mapping as the list.
     */
    public int selectedCategoryIndex;
    public int totalChannels;
    /**
     * Uptime timestamps (SystemClock.uptimeMillis) of the last triggering event for each timer.
     * They record the key press for the EPG load, the channel switch for the playing-channel EPG
     * load, the category highlight for the category load, and the overlay show for auto-hide.
     */
    public long lastKeyPressTime;
    public long playingSampleShownAt;
    public long categorySelectTime;
    public long controlsShownAt;
    /**
     * Length of the playing programme as last computed by epgRefresher; only that runnable writes
     * it.
     */
    public long epgDurationMillis;
    /**
     * currentChannel is the channel last passed to playChannel; selectedChannel is the row
     * highlighted in the channel list. EPG replies compare their channel with these by reference.
     * A match lets them update the shared views; otherwise they only label that channel's row.
     */
    public ChannelItem currentChannel;
    public ChannelItem selectedChannel;
    public String username;
    public String password;
    public String currentCategoryId;
    public String currentCategoryName;
    public String videoResolution;

    // EPG date formatting
    public ZoneId serverZone;
    /**
     * Built in onCreate only on API 26 and later and passed to EpgEntry.fromJson by the non-legacy
     * fetchers. On older versions they stay null, and the legacy fetchers, which do not use them,
     * are called instead.
     */
    public ZoneId deviceZone;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;
    /**
     * dateFormat supplies currentDateString, today as yyyy-MM-dd, which the fetchers pass to
     * EpgEntry.fromJson.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar todayCalendar;
    /**
     * Refreshed at the start of each fetch, so EPG parsing uses the time the request was sent, not
     * the time the reply arrives.
     */
    public Calendar nowCalendar;
    public String currentDateString;

    // EPG content strings
    public String currentProgramLabel;
    /**
     * The unfiltered fetchers build these texts from the first two listings of the playing
     * channel's reply. The label is 'start - end     title', the time field holds the title, the
     * full title holds 'start - end', and the next-programme pair comes from listing 1. Each fetch
     * resets them to null before queuing its request.
     */
    public String currentProgramDesc;
    public String currentProgramTime;
    public String currentProgramFullTitle;
    public String nextProgramStart;
    public String nextProgramFullTitle;
    public String currentProgramStart;
    /**
     * Scratch strings holding start, now and end as HH:mm for the progress computations. Every
     * call of epgRefresher, applyEpgProgress and applyEpgProgressOnly overwrites them.
     */
    public String epgStartString;
    public String nowTimeString;
    public String epgEndString;

    /**
     * Markers for the direction of the last up or down key in the channel list. delayedEpgLoader
     * compares lastKeyAction against keyDownPress with equals to choose its bounds check.
     */
    public String keyUpPress = "keyUpPress";
    public String keyDownPress = "keyDownPress";
    public String lastKeyAction = "";

    // Loads the short EPG of the channel highlighted in the channel list once key presses settle
    public Runnable delayedEpgLoader = new Runnable() {
        @Override
        public void run() {
            try {
                // Debounce: the key listener refreshes lastKeyPressTime on every up or down press,
                // so the EPG request goes out only after 700 ms without a press. With presses at 0
                // and 400 ms and checks every 100 ms, the first check later than 1100 ms sends it.
                if (SystemClock.uptimeMillis() - lastKeyPressTime > 700L) {
                    // Setting epgHidden stops the 100 ms re-posting below, and hiding the
                    // placeholder lets the next key press start a new round.
                    epgHidden = true;
                    epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (channelList == null) {
                            return;
                        }
                        // Read only after the wait, so it is the row the list finally settled on,
                        // not the row highlighted when the key was pressed.
                        int selectedItemPosition = channelList.getSelectedItemPosition();
                        // After a down press the position is checked against the list size; after
                        // an up press it is checked against negative values, since ListView
                        // returns -1 when nothing is selected. The surrounding catches log
                        // anything else that goes wrong here.
                        if (lastKeyAction.equals(keyDownPress)) {
                            if (channels == null || channels.isEmpty() || selectedItemPosition >= channels.size()) {
                                return;
                            }
                        } else if (channels == null || channels.isEmpty() || selectedItemPosition < 0) {
                            return;
                        }
                        // Short EPG request for the highlighted row's stream id with limit=50; the
                        // fetchers keep at most the first two listings.
                        String url = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                                + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id="
                                + channels.get(selectedItemPosition).streamId + "&limit=50";
                        // API 26 and later parse listings with java.time zone conversion from
                        // serverZone to deviceZone. Older versions use EpgEntry.fromJsonLegacy
                        // with epgTimeFormatter.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchShortEpgFiltered(url, channels.get(selectedItemPosition));
                        } else {
                            fetchShortEpgLegacyFiltered(url, channels.get(selectedItemPosition));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!epgHidden) {
                    new Handler().postDelayed(delayedEpgLoader, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Loads the short EPG of the playing channel once channel switching settles
    public Runnable playingSampleHider = new Runnable() {
        @Override
        public void run() {
            try {
                // Same 700 ms debounce, keyed on playingSampleShownAt, which playChannel refreshes
                // on each switch. A run of quick next or previous presses therefore fetches the
                // EPG only for the channel playing when the presses stop.
                if (SystemClock.uptimeMillis() - playingSampleShownAt > 700L) {
                    playingSampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                    try {
                        // The unfiltered fetchers are used here because they update the playing
                        // programme views, the next-programme views and playingEntry, which
                        // epgRefresher follows.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchShortEpg(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                                    + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id="
                                    + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            fetchShortEpgLegacy(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                                    + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id="
                                    + currentChannel.streamId + "&limit=50", currentChannel);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(playingSampleHider, 100L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Single list backing channelAdapter. Every category path clears and refills this same vector,
     * and reloadSavedChannel, showFavourites, showHistory and loadDefaultCategory build a new
     * ChannelAdapter over it. Positions in channelList are indexes into it.
     */
    public Vector<ChannelItem> channels = new Vector<>();
    /**
     * Carries only autoPlayRunnable, so handler.removeCallbacks(autoPlayRunnable) cancels every
     * pending replay. The other runnables are posted through new Handler instances.
     */
    public Handler handler = new Handler();

    /**
     * Replays currentChannel from scratch. It is posted 20 s after buffering starts, 4 s after an
     * error and 200 ms after a completion without an error. It is removed when rendering starts or
     * buffering ends, at the start of playChannel, in onStop and in onDestroy.
     */
    public Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * When true, the next showNormalLayout leaves the channel list selection as it is instead of
     * moving it back to currentChannelIndex, then resets the flag.
     */
    public boolean skipChannelRestore = false;
    /**
     * Index in channels of the channel last started from the list or by next and previous; it is
     * -1 until the first one. playNextChannel and playPreviousChannel step from it, and
     * showNormalLayout reselects it.
     */
    public int currentChannelIndex = -1;
    /**
     * Set on long press. It is cleared by the dialog buttons or, for refused categories, 800 ms
     * later. While it is set, channel clicks are ignored, so the click that can follow a long
     * press does not switch channel.
     */
    public boolean longPressActive = false;
    public boolean showingFavourites = false;
    public boolean showingHistory = false;
    /**
     * Name of the long-pressed channel; the dialog buttons build the store key from
     * AppConstants.serverUrl and this name.
     */
    public String longPressChannelName = "";
    /**
     * 1-based position of the highlighted channel for the '(position / total)' text; for example,
     * row index 4 of 30 shows '(5 / 30)'.
     */
    public int currentChannelPosition = 0;

    // Loads the selected category once category navigation settles
    public Runnable categoryLoader = new Runnable() {
        @Override
        public void run() {
            try {
                // Debounce: onItemSelected refreshes categorySelectTime on every highlight change,
                // so the load runs only after 500 ms without a change. Until then the loader
                // checks again every 100 ms, unless this round's load has already happened.
                if (SystemClock.uptimeMillis() - categorySelectTime <= 500L) {
                    if (!categoryLoadPending) {
                        new Handler().postDelayed(categoryLoader, 100L);
                    }
                    return;
                }
                // Marks this round as done, which also stops any further re-posting;
                // onItemSelected sets it back to false when it starts the next round.
                categoryLoadPending = true;
                sampleImage.setVisibility(View.GONE);
                try {
                    // In fullscreen the return leaves run entirely, so channels, selectedChannel
                    // and the count text all stay unchanged.
                    if (isFullscreen) {
                        return;
                    }
                    categoryChanged = true;
                    channels.clear();
                    // Row 0 is favourites, row 1 is history, and any other row p loads
                    // ChannelRepository.liveCategories.get(p - 2); for example, row 5 loads
                    // liveCategories.get(3).
                    if (selectedCategoryIndex == 0) {
                        currentCategoryId = "0";
                        currentCategoryName = "Favourite";
                        ChannelRepository.favouriteNames.clear();
                        showingFavourites = true;
                        showingHistory = false;
                        // Only keys that start with the current server URL and whose remaining
                        // name is found in ChannelItem.byName are listed, and favouriteNames is
                        // rebuilt with the same names. A failing key is logged and skipped without
                        // stopping the loop.
                        for (String favKey : favouritesStore.getAll()) {
                            try {
                                if (favKey.startsWith(AppConstants.serverUrl)
                                        && ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())) != null) {
                                    channels.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())));
                                    ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())).name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                    } else if (selectedCategoryIndex == 1) {
                        currentCategoryId = "1";
                        currentCategoryName = "History";
                        showingFavourites = false;
                        showingHistory = true;
                        Vector<String> histAll = historyStore.getAll();
                        // History is walked from the last element returned by getAll back to the
                        // first, so the last stored entry is listed first.
                        for (int hi = histAll.size() - 1; hi >= 0; hi--) {
                            String histID = histAll.get(hi);
                            if (histID.startsWith(AppConstants.serverUrl)
                                    && ChannelItem.byName.get(histID.substring(AppConstants.serverUrl.length())) != null) {
                                channels.add(ChannelItem.byName.get(histID.substring(AppConstants.serverUrl.length())));
                            }
                        }
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                    } else {
                        showingFavourites = false;
                        showingHistory = false;
                        Log.d("OExoTvPlayerAct", "run: else called...");
                        ChannelCategory category = ChannelRepository.liveCategories.get(selectedCategoryIndex - 2);
                        currentCategoryId = category.id;
                        currentCategoryName = category.name;
                        // Names containing 'adult' (which also covers 'adults') or 'top xxx', in
                        // any case, open the PIN dialog. channels stays empty until the correct
                        // PIN is entered there.
                        if (currentCategoryName.toLowerCase().contains("adults")
                                || category.name.toLowerCase().contains("adult")
                                || category.name.toLowerCase().contains("top xxx")) {
                            showPinDialog(category);
                        } else {
                            channels.addAll(category.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // The first row becomes selectedChannel, so a filtered EPG reply for it is accepted
            // even before the list reports a selection.
            try {
                if (!channels.isEmpty()) {
                    selectedChannel = channels.get(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // totalChannels is refreshed here, while currentChannelPosition keeps whatever the
                // last channel selection set. A PIN-protected category shows a total of 0 here;
                // showPinDialog updates totalChannels, and the next channel selection redraws the
                // text.
                totalChannels = channels.size();
                if (channelsCountText != null) {
                    channelsCountText.setText("(" + currentChannelPosition + " / " + totalChannels + ")");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Rewrites the HH:mm clock every 20 s, so the shown minute can trail the real one by up to 20
     * s. onCreate sets the first value and posts the first tick, and the loop ends once
     * activityDestroyed is set.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                if (clockText != null) {
                    clockText.setText(format.format(instance.getTime()));
                }
                if (!activityDestroyed) {
                    new Handler().postDelayed(clockUpdater, 20000L);
                }
            } catch (Exception ex) {
                Log.d("PlayerLog", "Exception in setTime");
            }
        }
    };

    public boolean controlsHidden = false;

    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            try {
                // Hides the overlay once more than 5 s have passed since controlsShownAt, checking
                // every second. Callers that show or re-show the overlay refresh controlsShownAt,
                // which extends the deadline. For a show at 0 s, the check at about 6 s hides it.
                if (SystemClock.uptimeMillis() - controlsShownAt > 5000L) {
                    controlsHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onControlsHidden();
                } else if (!controlsHidden) {
                    new Handler().postDelayed(controlsHider, 1000L);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // Data
    public Vector<EpgEntry> epgEntries = new Vector<>();
    /** The playing channel's current programme, which the EPG tick follows. */
    public EpgEntry playingEntry;
    /**
     * Label and description of the first listing for the highlighted channel, set by the filtered
     * fetchers. Unlike the playing-programme strings, they feed only the title and description
     * views.
     */
    public String shortEpgLabel = null;
    public String shortEpgDesc = null;
    /**
     * Both formatters use HH:mm. epgTimeFormatter is handed to EpgEntry.fromJsonLegacy.
     * epgDateParser turns HH:mm strings into Dates on 1 January 1970, so start, now and end share
     * one day, and a programme that crosses midnight needs the special branches in the progress
     * code.
     */
    public SimpleDateFormat epgTimeFormatter = new SimpleDateFormat(OIjkTvPlayerActivity.timeFormatPattern);
    public SimpleDateFormat epgDateParser = new SimpleDateFormat(OIjkTvPlayerActivity.timeFormatPattern);

    // Periodically refreshes the second progress bar and reloads the EPG when the current programme ends
    public Runnable epgRefresher = new Runnable() {
        @Override
        public void run() {
            try {
                // First posted 3 s after onCreate, then every 8 s. It does nothing until a reply
                // for the playing channel has set playingEntry.
                if (currentChannel != null && playingEntry != null) {
                    Calendar instance = Calendar.getInstance();
                    // When the current HH:mm equals the programme's end, the playing channel's EPG
                    // is requested again. With 8 s ticks that minute matches 7 or 8 times, so
                    // several identical requests can go out.
                    if (playingEntry.end.equalsIgnoreCase(epgDateParser.format(instance.getTime()))) {
                        Log.d("OExoTvPlayerAct", "run: update please...");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            fetchShortEpg(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                                    + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id="
                                    + currentChannel.streamId + "&limit=50", currentChannel);
                        } else {
                            fetchShortEpgLegacy(AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username
                                    + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id="
                                    + currentChannel.streamId + "&limit=50", currentChannel);
                        }
                    }
                    // The request above replies later, so this tick still measures the programme
                    // that was current when it began.
                    if (playingEntry != null) {
                        epgStartString = String.valueOf(playingEntry.start);
                        nowTimeString = epgDateParser.format(instance.getTime());
                        epgEndString = String.valueOf(playingEntry.end);
                        Date startDate = epgDateParser.parse(epgStartString);
                        Date nowDate = epgDateParser.parse(nowTimeString);
                        Date endDate = epgDateParser.parse(epgEndString);

                        int progress;
                        // On the single-day clock, a start later than both now and end means the
                        // programme began before midnight and now is after midnight. For example,
                        // start 23:30, end 00:30 and now 00:10 take this branch.
                        if (nowDate.before(startDate) && endDate.before(startDate)) {
                            // Programme started before midnight and the current time is after it
                            long diff = startDate.getTime() - nowDate.getTime();
                            // The gap from now back to start is split into hours, minutes and
                            // seconds and handed, with 86400 seconds per day, to
                            // StringHelper.secondsWithinDay. In the example the gap is 23 h 20
                            // min, so h = 23, m = 20 and s = 0.
                            int h = (int) (diff / 3600000L);
                            int m = (int) (diff / 60000L) % 60;
                            long s = (int) (diff / 1000L) % 60;
                            long elapsedSec = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds(h),
                                    TimeUnit.MINUTES.toSeconds(m), s, 86400L);

                            // End minus start is negative here. Integer division truncates toward
                            // zero and % keeps the sign, so 00:30 minus 23:30 gives h2 = -23, m2 =
                            // 0 and s2 = 0. These go with 86400 and 1000 to
                            // StringHelper.secondsWithinDayScaled.
                            long diff2 = endDate.getTime() - startDate.getTime();
                            int h2 = (int) (diff2 / 3600000L);
                            int m2 = (int) (diff2 / 60000L) % 60;
                            long s2 = (int) (diff2 / 1000L) % 60;
                            long durationMs = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds(h2),
                                    TimeUnit.MINUTES.toSeconds(m2), s2, 86400L, 1000L);

                            epgDurationMillis = durationMs;
                            // ProgressCalculator.calculate takes elapsed and total milliseconds;
                            // its result goes to secondProgressBar, whose range is 0 to 100.
                            progress = progressCalculator.calculate(elapsedSec * 1000L, durationMs);
                        } else {
                            // Ordinary case: elapsed time is now minus start. For a 20:00 to 21:00
                            // programme at 20:15, diff3 is 15 minutes, so nowSec = 900 and
                            // elapsedMs = 900000. A programme that has not begun yet (now before
                            // start, end after it) also lands here, with a negative elapsed time.
                            long diff3 = nowDate.getTime() - startDate.getTime();
                            int h3 = (int) (diff3 / 3600000L);
                            int m3 = (int) (diff3 / 60000L) % 60;
                            long s3 = (int) (diff3 / 1000L) % 60;
                            long nowSec = TimeUnit.HOURS.toSeconds(h3) + TimeUnit.MINUTES.toSeconds(m3) + s3;

                            // Programme length from end minus start, given as seconds with a
                            // factor of 1000 to StringHelper.totalMillis. For 20:00 to 21:00 that
                            // is h4 = 1, m4 = 0, s4 = 0.
                            long diff4 = endDate.getTime() - startDate.getTime();
                            int h4 = (int) (diff4 / 3600000L);
                            int m4 = (int) (diff4 / 60000L) % 60;
                            long s4 = (int) (diff4 / 1000L) % 60;
                            long endDuration = StringHelper.totalMillis(TimeUnit.HOURS.toSeconds(h4),
                                    TimeUnit.MINUTES.toSeconds(m4), s4, 1000L);

                            long elapsedMs = nowSec * 1000L;
                            // A negative length means the end is after midnight while now is still
                            // before it. For example, start 23:30, end 00:30 and now 23:45 give h4
                            // = -23.
                            if (endDuration < 0L) {
                                // SimpleDateFormat is lenient by default, so '24:00' parses as
                                // 00:00 of the next day. In the example, 24:00 minus 23:30 is 30
                                // minutes and 00:30 minus 00:00 is 30 minutes, giving fullDuration
                                // = 3600000 ms.
                                Date midnight = epgDateParser.parse("24:00");
                                Date zero = epgDateParser.parse("00:00");
                                long midnightDiff = midnight.getTime() - startDate.getTime();
                                long fullDuration = endDate.getTime() - zero.getTime() + midnightDiff;
                                epgDurationMillis = fullDuration;
                                progress = progressCalculator.calculate(elapsedMs, fullDuration);
                            } else {
                                epgDurationMillis = endDuration;
                                progress = progressCalculator.calculate(elapsedMs, endDuration);
                            }
                        }
                        secondProgressBar.setProgress(progress);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Re-posting sits outside the try, so a failed parse or fetch only skips one tick. The
            // loop stops after activityDestroyed is set.
            if (!activityDestroyed) {
                new Handler().postDelayed(epgRefresher, 8000L);
            }
        }
    };

    // Resolves the stream URL on a background thread, then plays it on the UI thread
    public class StreamUrlResolveTask implements Runnable {
        /**
         * activity is used only for runOnUiThread. The resolve and play calls go through the
         * enclosing instance, which is the same object when playChannel creates the task.
         */
        public OIjkTvPlayerActivity activity;
        public String streamUrl;

        public StreamUrlResolveTask(OIjkTvPlayerActivity activity, String streamUrl) {
            this.activity = activity;
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            // resolveRedirectUrl blocks on network I/O with 5 s connect and 5 s read timeouts,
            // which is why it runs on its own thread. It returns the original URL when anything
            // fails.
            final String resolvedUrl = OIjkTvPlayerActivity.this.resolveRedirectUrl(streamUrl);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread. Playback starts only while the activity is not paused
                    // (replayOnResume false) and the URL still ends with '/' plus currentChannel's
                    // stream id. A resolution that finishes after a switch to a channel with
                    // another stream id is therefore dropped.
                    if (!replayOnResume && streamUrl.endsWith("/" + currentChannel.streamId)) OIjkTvPlayerActivity.this.playStreamUrl(resolvedUrl);
                }
            });
        }
    }

    /**
     * Reloads the previously saved channel state (category + channel selection).
     */
    public final void reloadSavedChannel() {
        try {
            channels.clear();
            String resumeCat = playbackStateStore.getCategoryId();
            // Nothing saved yet, so start with the first server category instead.
            if (resumeCat == null || resumeCat.isEmpty()) {
                Log.d("OExoTvPlayerAct", "Fresh Load: 5");
                loadDefaultCategory();
                return;
            }

            Log.d("OExoTvPlayerAct", "onCreate: reload...");
            String catIdStr = playbackStateStore.getCategoryId();
            String catNameStr = playbackStateStore.getCategoryName();
            String chNameStr = playbackStateStore.getChannelName();

            // All three saved values must be non-empty; if any is missing, the first server
            // category is loaded instead.
            if (catIdStr == null || catIdStr.isEmpty() || catNameStr == null || catNameStr.isEmpty() || chNameStr == null || chNameStr.isEmpty()) {
                loadDefaultCategory();
                return;
            }

            Log.d("OExoTvPlayerAct", "onCreate: " + catIdStr);
            Log.d("OExoTvPlayerAct", "onCreate: " + catNameStr);
            Log.d("OExoTvPlayerAct", "onCreate: " + chNameStr);

            // The fixed Favourite and History names are rebuilt from their stores by
            // showFavourites and showHistory, which also resume the channel. Any other name is
            // looked up by its saved id.
            if (catNameStr.equalsIgnoreCase("Favourite")) {
                showFavourites(chNameStr);
            } else if (catNameStr.equalsIgnoreCase("History")) {
                showHistory(chNameStr);
            } else {
                ChannelCategory cat = ChannelCategory.findById(catIdStr);
                if (cat != null) {
                    channels.addAll(cat.channels);
                    totalChannels = cat.channels.size();
                    currentCategoryId = cat.id;
                    currentCategoryName = cat.name;

                    // The row layout for the channel adapter depends on the same TV check as the
                    // activity layout; the new adapter wraps the refilled channels vector.
                    UiModeManager uiMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (HomeActivity.isTvDevice(uiMgr, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item7, channels);
                    }
                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    if (channels != null) {
                        int savedChIdx = -1;
                        // The saved channel is matched by exact name, and the first match wins. If
                        // no channel in the category has that name, the default category is
                        // loaded.
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).name.equals(chNameStr)) {
                                savedChIdx = i;
                                break;
                            }
                        }
                        if (savedChIdx != -1) {
                            Log.d("OExoTvPlayerAct", "onCreate channel index: " + savedChIdx);
                            currentChannelIndex = savedChIdx;
                            categoryNameText.setText("" + cat.name);
                            try {
                                currentChannelPosition = savedChIdx + 1;
                                totalChannels = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelPosition + " / " + totalChannels + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The category row is found by name in
                            // ChannelRepository.categoryNames(). A result of -1 leaves the
                            // category list selection unchanged while the channel still resumes.
                            int catIdx = ChannelRepository.categoryNames().indexOf(catNameStr);
                            Log.d("OExoTvPlayerAct", "onCreate: cat index: " + catIdx);
                            if (catIdx != -1) {
                                categoryList.setSelection(catIdx);
                            }

                            ChannelItem ch = channels.get(savedChIdx);
                            if (ch != null) {
                                channelList.setSelection(savedChIdx);
                                // Fullscreen is entered before playChannel, so a restored session
                                // opens straight into fullscreen playback.
                                showFullscreenVideo();
                                playChannel(ch);
                            } else {
                                Log.d("OExoTvPlayerAct", "Fresh Load: 1");
                                loadDefaultCategory();
                            }
                        } else {
                            Log.d("OExoTvPlayerAct", "Fresh Load: 2");
                            loadDefaultCategory();
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fresh Load: 3");
                        loadDefaultCategory();
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fresh Load: 4");
                    loadDefaultCategory();
                }
            }
        } catch (Exception e) {
            // Errors are only logged; state set before the failure, such as a cleared channels
            // vector, stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Empties the short EPG after a failed request, and for the playing channel its programme
     * texts too.
     */
    public final void clearShortEpg(boolean playing) {
        // Clears epgEntries in place, which both short EPG adapters wrap, then redraws the adapter
        // that exists. With playing false the playing channel's overlay texts and playingEntry are
        // kept. With playing true those are cleared too, so epgRefresher stops following a stale
        // programme.
        epgEntries.clear();
        ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
        adapter.notifyDataSetChanged();
        currentProgramTitleView.setText("");
        currentProgramDescView.setText("");
        if (progressBar != null) progressBar.setProgress(0);
        if (playing) {
            playingEntry = null;
            channelFullProgram.setText("");
            currentProgramTimeView.setText("");
            nextProgramTitleView.setText("");
            nextProgramTimeView.setText("");
        }
    }

    /**
     * Requests the playing channel's short EPG, and is called only on API 26 and later. A reply
     * still for currentChannel refills epgEntries with at most listings 0 and 1 and makes listing
     * 0 playingEntry. It then writes current and next programme texts, sets both progress bars
     * through forwardEpgProgress and labels the channel's row. A reply for another channel only
     * labels that channel's row. synchronized covers queuing the request, not the reply, which
     * arrives later.
     */
    public final synchronized void fetchShortEpg(String url, final ChannelItem channel) {
        try {
            // Fresh calendars per request. currentDateString is today as yyyy-MM-dd and goes with
            // the zones and formatters into EpgEntry.fromJson.
            nowCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(todayCalendar.getTime());
            timeFormat.format(todayCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }

            // Reset before queuing, so a reply fills them from scratch; a second fetch sent before
            // the first reply arrives resets them again.
            currentProgramLabel = null;
            currentProgramDesc = null;
            currentProgramTime = null;
            currentProgramFullTitle = null;
            nextProgramStart = null;
            nextProgramFullTitle = null;
            currentProgramStart = "";

            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray listingsArr = new JSONObject(response).getJSONArray("epg_listings");
                            // A late reply, for a channel no longer playing, only labels that
                            // channel's row.
                            if (channel != currentChannel) {
                                EpgEntry first = listingsArr.length() > 0 ? EpgEntry.fromJson(listingsArr.getJSONObject(0), serverZone, deviceZone, nowCalendar, timeFormatter, currentDateString, dateFormatter) : null;
                                channel.currentProgram = first != null ? first.title : null;
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            // Cleared before parsing, so if no listing parses, playingEntry stays
                            // null and epgRefresher has nothing to follow.
                            epgEntries.clear();
                            playingEntry = null;

                            for (int i = 0; i < listingsArr.length(); i++) {
                                EpgEntry epgEntry = EpgEntry.fromJson(listingsArr.getJSONObject(i), serverZone, deviceZone, nowCalendar, timeFormatter, currentDateString, dateFormatter);
                                if (epgEntry != null) {
                                    // Stops at the first parsed entry past index 1, so only
                                    // listings 0 and 1 are kept. If listing 0 fails to parse,
                                    // listing 1 still fills the next-programme texts while the
                                    // current-programme texts stay empty.
                                    if (i > 1) break;
                                    epgEntries.add(epgEntry);
                                    if (i == 0) {
                                        playingEntry = epgEntry;
                                        currentProgramLabel = epgEntry.start + " - " + epgEntry.end + "     " + epgEntry.title;
                                        currentProgramDesc = epgEntry.description;
                                        currentProgramTime = epgEntry.title;
                                        currentProgramFullTitle = epgEntry.start + " - " + epgEntry.end;
                                        // Listing 0 drives both progress bars through
                                        // applyEpgProgressOnly.
                                        OIjkTvPlayerActivity.forwardEpgProgress(OIjkTvPlayerActivity.this, epgEntry);
                                    }
                                    if (i == 1) {
                                        nextProgramStart = epgEntry.title;
                                        nextProgramFullTitle = epgEntry.start + " - " + epgEntry.end;
                                    }
                                }
                            }

                            ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
                            adapter.notifyDataSetChanged();
                            shortEpgList.invalidate();

                            // With no current programme, the title and time views are emptied and
                            // both bars go back to 0. Either way, currentProgramStart is copied
                            // from currentProgramTime and becomes the row label.
                            if (channelFullProgram != null && currentProgramTimeView != null && currentProgramTime != null && currentProgramFullTitle != null) {
                                channelFullProgram.setText(currentProgramTime);
                                currentProgramTimeView.setText(currentProgramFullTitle);
                                currentProgramStart = currentProgramTime;
                            } else {
                                currentProgramStart = currentProgramTime;
                                channelFullProgram.setText("");
                                currentProgramTimeView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                                if (secondProgressBar != null) secondProgressBar.setProgress(0);
                            }

                            if (nextProgramTitleView != null && nextProgramTimeView != null && nextProgramStart != null && nextProgramFullTitle != null) {
                                nextProgramTitleView.setText(nextProgramStart);
                                nextProgramTimeView.setText(nextProgramFullTitle);
                            } else {
                                nextProgramTitleView.setText("");
                                nextProgramTimeView.setText("");
                            }

                            if (currentProgramTitleView != null && currentProgramLabel != null) {
                                currentProgramTitleView.setText(currentProgramLabel);
                            } else {
                                currentProgramTitleView.setText("");
                            }

                            if (currentProgramDescView == null || currentProgramDesc == null) {
                                currentProgramDescView.setText("");
                            } else {
                                currentProgramDescView.setText(currentProgramDesc);
                            }

                            try {
                                if (channel != null && channelAdapter != null) {
                                    // Stores the current title in channel.currentProgram and
                                    // notifies channelAdapter, the same update a stale reply makes
                                    // for its own channel.
                                    channel.currentProgram = currentProgramStart;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    // A failed request clears the short EPG and the programme overlay only when it
                    // is still for the playing channel.
                    if (channel == currentChannel) clearShortEpg(true);
                }
            });

            // DefaultRetryPolicy(4000, 0, 1.0f) means a 4 s timeout and no retries. Caching is
            // off, so each call reaches the server.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the short EPG of the channel highlighted in the list, as debounced by
     * delayedEpgLoader. A reply still for selectedChannel refills epgEntries with listings 0 and 1
     * and writes the title and description views. It sets progressBar and channel.progress through
     * forwardEpgProgressFor and labels the row. playingEntry, secondProgressBar and the
     * next-programme views are left alone. A stale reply labels its channel's row with listing 0's
     * title, or with an empty string.
     */
    public final synchronized void fetchShortEpgFiltered(String url, final ChannelItem channel) {
        try {
            nowCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(todayCalendar.getTime());
            timeFormat.format(todayCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }

            shortEpgLabel = null;
            shortEpgDesc = null;
            currentProgramStart = "";

            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            JSONArray listingsArr = new JSONObject(response).getJSONArray("epg_listings");
                            // A late reply, for a channel no longer highlighted, only labels that
                            // channel's row.
                            if (channel != selectedChannel) {
                                EpgEntry first = listingsArr.length() > 0 ? EpgEntry.fromJson(listingsArr.getJSONObject(0), serverZone, deviceZone, nowCalendar, timeFormatter, currentDateString, dateFormatter) : null;
                                channel.currentProgram = first != null ? first.title : "";
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            epgEntries.clear();

                            // With no listings, the views and the row label are emptied and the
                            // list is redrawn with the empty epgEntries.
                            if (listingsArr.length() == 0) {
                                currentProgramStart = "";
                                currentProgramTitleView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                                currentProgramDescView.setText("");
                                ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
                                adapter.notifyDataSetChanged();
                                shortEpgList.invalidate();
                                channel.currentProgram = "";
                                channelAdapter.notifyDataSetChanged();
                            } else {
                                // The loop stops after index 1, and a listing that fails to parse
                                // is skipped, so epgEntries can hold fewer than two entries.
                                for (int i = 0; i < listingsArr.length() && i <= 1; i++) {
                                    EpgEntry epgEntry = EpgEntry.fromJson(listingsArr.getJSONObject(i), serverZone, deviceZone, nowCalendar, timeFormatter, currentDateString, dateFormatter);
                                    if (epgEntry != null) {
                                        epgEntries.add(epgEntry);
                                        if (i == 0) {
                                            shortEpgLabel = epgEntry.start + " - " + epgEntry.end + "     " + epgEntry.title;
                                            shortEpgDesc = epgEntry.description;
                                            currentProgramStart = epgEntry.title;
                                            // Only listing 0 sets the label, description and row
                                            // title, and moves progressBar.
                                            OIjkTvPlayerActivity.forwardEpgProgressFor(OIjkTvPlayerActivity.this, epgEntry, channel);
                                        }
                                    }
                                }

                                ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
                                adapter.notifyDataSetChanged();
                                shortEpgList.invalidate();

                                if (currentProgramTitleView != null && shortEpgLabel != null) {
                                    currentProgramTitleView.setText(shortEpgLabel);
                                } else {
                                    // Listing 0 did not parse, so the row label and title view are
                                    // emptied and progressBar is reset.
                                    currentProgramStart = "";
                                    currentProgramTitleView.setText("");
                                    if (progressBar != null) progressBar.setProgress(0);
                                }

                                if (currentProgramDescView == null || shortEpgDesc == null) {
                                    currentProgramDescView.setText("");
                                } else {
                                    currentProgramDescView.setText(shortEpgDesc);
                                }

                                try {
                                    if (channel != null && channelAdapter != null) {
                                        channel.currentProgram = currentProgramStart;
                                        channelAdapter.notifyDataSetChanged();
                                        Log.d("OExoTvPlayerAct", "onResponse: " + channel.name + " " + currentProgramStart);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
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
     * Same flow as fetchShortEpg, for versions before API 26. Listings are parsed by
     * EpgEntry.fromJsonLegacy with epgTimeFormatter, without the zones and date string, and there
     * is no inner version check.
     */
    public final synchronized void fetchShortEpgLegacy(String url, final ChannelItem channel) {
        try {
            nowCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(todayCalendar.getTime());
            timeFormat.format(todayCalendar.getTime());

            if (requestQueue == null) requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();

            currentProgramLabel = null;
            currentProgramDesc = null;
            currentProgramTime = null;
            currentProgramFullTitle = null;
            nextProgramStart = null;
            nextProgramFullTitle = null;
            currentProgramStart = "";

            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONArray listingsArr = new JSONObject(json).getJSONArray("epg_listings");
                        // A late reply, for a channel no longer playing, only labels that
                        // channel's row.
                        if (channel != currentChannel) {
                            EpgEntry first = listingsArr.length() > 0 ? EpgEntry.fromJsonLegacy(listingsArr.getJSONObject(0), epgTimeFormatter) : null;
                            channel.currentProgram = first != null ? first.title : null;
                            channelAdapter.notifyDataSetChanged();
                            return;
                        }

                        epgEntries.clear();
                        playingEntry = null;

                        for (int i = 0; i < listingsArr.length(); i++) {
                            EpgEntry epgEntry = EpgEntry.fromJsonLegacy(listingsArr.getJSONObject(i), epgTimeFormatter);
                            if (epgEntry != null) {
                                if (i > 1) break;
                                epgEntries.add(epgEntry);
                                if (i == 0) {
                                    playingEntry = epgEntry;
                                    currentProgramLabel = epgEntry.start + " - " + epgEntry.end + "     " + epgEntry.title;
                                    currentProgramDesc = epgEntry.description;
                                    currentProgramTime = epgEntry.title;
                                    currentProgramFullTitle = epgEntry.start + " - " + epgEntry.end;
                                    OIjkTvPlayerActivity.forwardEpgProgress(OIjkTvPlayerActivity.this, epgEntry);
                                }
                                if (i == 1) {
                                    nextProgramStart = epgEntry.title;
                                    nextProgramFullTitle = epgEntry.start + " - " + epgEntry.end;
                                }
                            }
                        }

                        ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
                        adapter.notifyDataSetChanged();
                        shortEpgList.invalidate();

                        if (channelFullProgram != null && currentProgramTimeView != null && currentProgramTime != null && currentProgramFullTitle != null) {
                            channelFullProgram.setText(currentProgramTime);
                            currentProgramTimeView.setText(currentProgramFullTitle);
                            currentProgramStart = currentProgramTime;
                        } else {
                            currentProgramStart = currentProgramTime;
                            channelFullProgram.setText("");
                            currentProgramTimeView.setText("");
                            if (progressBar != null) progressBar.setProgress(0);
                            if (secondProgressBar != null) secondProgressBar.setProgress(0);
                        }

                        if (nextProgramTitleView != null && nextProgramTimeView != null && nextProgramStart != null && nextProgramFullTitle != null) {
                            nextProgramTitleView.setText(nextProgramStart);
                            nextProgramTimeView.setText(nextProgramFullTitle);
                        } else {
                            nextProgramTitleView.setText("");
                            nextProgramTimeView.setText("");
                        }

                        if (currentProgramTitleView != null && currentProgramLabel != null) {
                            currentProgramTitleView.setText(currentProgramLabel);
                        } else {
                            currentProgramTitleView.setText("");
                        }

                        if (currentProgramDescView == null || currentProgramDesc == null) {
                            currentProgramDescView.setText("");
                        } else {
                            currentProgramDescView.setText(currentProgramDesc);
                        }

                        try {
                            if (channel != null && channelAdapter != null) {
                                channel.currentProgram = currentProgramStart;
                                channelAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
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
     * Same flow as fetchShortEpgFiltered, for versions before API 26, parsing with
     * EpgEntry.fromJsonLegacy and epgTimeFormatter.
     */
    public final synchronized void fetchShortEpgLegacyFiltered(String url, final ChannelItem channel) {
        try {
            nowCalendar = Calendar.getInstance();
            todayCalendar = Calendar.getInstance();
            currentDateString = dateFormat.format(todayCalendar.getTime());
            timeFormat.format(todayCalendar.getTime());

            if (requestQueue == null) {
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }

            shortEpgLabel = null;
            shortEpgDesc = null;
            currentProgramStart = "";

            Request<String> request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    try {
                        JSONArray listingsArr = new JSONObject(json).getJSONArray("epg_listings");
                        // A late reply, for a channel no longer highlighted, only labels that
                        // channel's row.
                        if (channel != selectedChannel) {
                            EpgEntry first = listingsArr.length() > 0 ? EpgEntry.fromJsonLegacy(listingsArr.getJSONObject(0), epgTimeFormatter) : null;
                            channel.currentProgram = first != null ? first.title : "";
                            channelAdapter.notifyDataSetChanged();
                            return;
                        }

                        epgEntries.clear();

                        if (listingsArr.length() == 0) {
                            currentProgramStart = "";
                            currentProgramTitleView.setText("");
                            if (progressBar != null) progressBar.setProgress(0);
                            currentProgramDescView.setText("");
                            ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
                            adapter.notifyDataSetChanged();
                            shortEpgList.invalidate();
                            channel.currentProgram = "";
                            channelAdapter.notifyDataSetChanged();
                        } else {
                            for (int i = 0; i < listingsArr.length() && i <= 1; i++) {
                                EpgEntry epgEntry = EpgEntry.fromJsonLegacy(listingsArr.getJSONObject(i), epgTimeFormatter);
                                if (epgEntry != null) {
                                    epgEntries.add(epgEntry);
                                    if (i == 0) {
                                        shortEpgLabel = epgEntry.start + " - " + epgEntry.end + "     " + epgEntry.title;
                                        shortEpgDesc = epgEntry.description;
                                        currentProgramStart = epgEntry.title;
                                        OIjkTvPlayerActivity.forwardEpgProgressFor(OIjkTvPlayerActivity.this, epgEntry, channel);
                                    }
                                }
                            }

                            ArrayAdapter<?> adapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? shortEpgTvAdapter : shortEpgAdapter;
                            adapter.notifyDataSetChanged();
                            shortEpgList.invalidate();

                            if (currentProgramTitleView != null && shortEpgLabel != null) {
                                currentProgramTitleView.setText(shortEpgLabel);
                            } else {
                                currentProgramStart = "";
                                currentProgramTitleView.setText("");
                                if (progressBar != null) progressBar.setProgress(0);
                            }

                            if (currentProgramDescView == null || shortEpgDesc == null) {
                                currentProgramDescView.setText("");
                            } else {
                                currentProgramDescView.setText(shortEpgDesc);
                            }

                            try {
                                if (channel != null && channelAdapter != null) {
                                    channel.currentProgram = currentProgramStart;
                                    channelAdapter.notifyDataSetChanged();
                                    Log.d("OExoTvPlayerAct", "onResponse: " + channel.name + " " + currentProgramStart);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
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
     * Rebuilds the favourites list from favouritesStore and resumes resumeChannelName from it: it
     * selects category row 0, goes fullscreen and plays the channel. A null store, an empty list
     * or a name not found falls back to loadDefaultCategory.
     */
    public final void showFavourites(String resumeChannelName) {
        try {
            showingFavourites = true;
            showingHistory = false;
            channels.clear();
            // favouriteNames is rebuilt alongside the list, holding the same names.
            ChannelRepository.favouriteNames.clear();
            currentCategoryId = "0";
            currentCategoryName = "Favourite";
            categoryNameText.setText("Favourite");

            if (favouritesStore != null) {
                for (String favKey : favouritesStore.getAll()) {
                    try {
                        if (favKey.startsWith(AppConstants.serverUrl)
                                && ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())) != null) {
                            channels.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())));
                            ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())).name);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (channels != null && !channels.isEmpty()) {
                    int channelIndex = -1;
                    UiModeManager mgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (HomeActivity.isTvDevice(mgr, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item7, channels);
                    }

                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    // The first exact name match wins.
                    for (int k = 0; k < channels.size(); ++k) {
                        if (channels.get(k).name.equals(resumeChannelName)) {
                            channelIndex = k;
                            break;
                        }
                    }

                    if (channelIndex != -1) {
                        currentChannelIndex = channelIndex;
                        categoryList.setSelection(0);
                        ChannelItem resumeChannel = channels.get(channelIndex);
                        if (resumeChannel != null) {
                            channelList.setSelection(channelIndex);
                            showFullscreenVideo();
                            playChannel(resumeChannel);

                            // The count text is set after playChannel; for example, resuming the
                            // third of eight favourites shows '(3 / 8)'.
                            try {
                                currentChannelPosition = channelIndex + 1;
                                totalChannels = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelPosition + " / " + totalChannels + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Log.d("OExoTvPlayerAct", "Fav Fresh Load: 1");
                            loadDefaultCategory();
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                        loadDefaultCategory();
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "Fav Fresh Load: 2");
                    loadDefaultCategory();
                }
            } else {
                Log.d("OExoTvPlayerAct", "Fav Fresh Load: 5");
                loadDefaultCategory();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * History counterpart of showFavourites. Entries are read from the last element of getAll to
     * the first, row 1 is selected, and favouriteNames is not touched.
     */
    public final void showHistory(String resumeChannelName) {
        try {
            showingFavourites = false;
            showingHistory = true;
            channels.clear();
            currentCategoryId = "1";
            currentCategoryName = "History";
            categoryNameText.setText("History");

            if (historyStore != null) {
                Vector<String> all = historyStore.getAll();

                for (int i = all.size() - 1; i >= 0; --i) {
                    String histKey = all.get(i);
                    if (histKey.startsWith(AppConstants.serverUrl) && ChannelItem.byName.get(histKey.substring(AppConstants.serverUrl.length())) != null) {
                        channels.add(ChannelItem.byName.get(histKey.substring(AppConstants.serverUrl.length())));
                    }
                }

                if (channels != null && !channels.isEmpty()) {
                    int channelIndex = -1;
                    UiModeManager mgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (HomeActivity.isTvDevice(mgr, displayMetrics.densityDpi)) {
                        channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item_androidtv, channels);
                    } else {
                        channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item7, channels);
                    }

                    channelAdapter.notifyDataSetChanged();
                    channelList.setAdapter(channelAdapter);

                    for (int k = 0; k < channels.size(); ++k) {
                        if (channels.get(k).name.equals(resumeChannelName)) {
                            channelIndex = k;
                            break;
                        }
                    }

                    if (channelIndex != -1) {
                        currentChannelIndex = channelIndex;
                        categoryList.setSelection(1);
                        ChannelItem resumeChannel = channels.get(channelIndex);
                        if (resumeChannel != null) {
                            channelList.setSelection(channelIndex);
                            showFullscreenVideo();
                            playChannel(resumeChannel);

                            try {
                                currentChannelPosition = channelIndex + 1;
                                totalChannels = channels.size();
                                if (channelsCountText != null) {
                                    channelsCountText.setText("(" + currentChannelPosition + " / " + totalChannels + ")");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Log.d("OExoTvPlayerAct", "His Fresh Load: 1");
                            loadDefaultCategory();
                        }
                    } else {
                        Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                        loadDefaultCategory();
                    }
                } else {
                    Log.d("OExoTvPlayerAct", "His Fresh Load: 2");
                    loadDefaultCategory();
                }
            } else {
                Log.d("OExoTvPlayerAct", "His Fresh Load: 5");
                loadDefaultCategory();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the channel list with every channel in ChannelRepository.allChannels whose name
     * contains the query, ignoring case; for example, 'news' matches 'World News HD'. An empty
     * query changes nothing. Category fields, totalChannels and currentChannelIndex keep their
     * earlier values.
     */
    public final void searchChannels(String query) {
        try {
            if (query.length() != 0) {
                channels.clear();
                for (ChannelItem channelItem : ChannelRepository.allChannels) {
                    if (channelItem.name.toLowerCase().contains(query.toLowerCase())) {
                        channels.add(channelItem);
                    }
                }

                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the store for the current server. Only the
     * argument 'yes', in any case, also redraws the channel list. onCreate passes 'no' because no
     * channel adapter exists yet at that point.
     */
    public final void refreshFavouriteNames(String refresh) {
        try {
            if (favouritesStore != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: clear...");
                for (String favKey : favouritesStore.getAll()) {
                    try {
                        if (favKey.startsWith(AppConstants.serverUrl) && ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())) != null) {
                            ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())).name);
                            Log.d("OExoTvPlayerAct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (refresh.equalsIgnoreCase("yes")) {
                StringBuilder builder = new StringBuilder();
                builder.append("updateFavouriteChIdsList: called... ");
                builder.append(ChannelRepository.favouriteNames.size());
                Log.d("OExoTvPlayerAct", builder.toString());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters here. Views, stores, formatters and adapters are assigned before the listeners
     * that read them, then timers are posted, and reloadSavedChannel comes last because it needs
     * all of them. Most steps sit in try blocks, so a failure is logged and the rest of that block
     * is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isTablet comes from a boolean resource and only decides which window flags are set
        // below.
        isTablet = getResources().getBoolean(com.zara.play1.R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // displayMetrics is handed with the default display to StringHelper.displayMetricsBuilder
        // before it is logged. Its densityDpi feeds later TV checks, and its density sizes the
        // video wrapper in showNormalLayout.
        StringBuilder builder = StringHelper.displayMetricsBuilder(getWindowManager().getDefaultDisplay(), displayMetrics, "onCreate 11: ").append(isTablet);
        builder.append(" ").append(displayMetrics.densityDpi);
        builder.append(" ").append(displayMetrics.density);
        builder.append(" ").append(displayMetrics.widthPixels);
        builder.append(" ").append(displayMetrics.heightPixels);
        Log.d("OExoTvPlayerAct", builder.toString());

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV detection from the UI mode manager and density picks the TV or the phone layout; the
        // same test later picks row layouts and adapters.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(com.zara.play1.R.layout.activity_oijk_tv_player_tv);
        } else {
            setContentView(com.zara.play1.R.layout.activity_oijk_tv_player);
        }

        if (isTablet) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            enterFullscreen();
        } else {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(com.zara.play1.R.id.top_relative_layout);
            // The background image loads asynchronously through Glide; the settings background
            // colour is shown while it loads and if it fails.
            Glide.with(this).load(Integer.valueOf(com.zara.play1.R.drawable.live_tv_back)).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Drawable drawable = resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(OIjkTvPlayerActivity.this, com.zara.play1.R.color.colorSettingBackground));
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(OIjkTvPlayerActivity.this, com.zara.play1.R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(OIjkTvPlayerActivity.this, com.zara.play1.R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        // A second metrics object filled with getMetrics. Its densityDpi, not that of
        // displayMetrics, decides the short EPG and category adapters below.
        DisplayMetrics m = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(m);
        Log.d("OExoTvPlayerAct", "metrics density: " + m.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        StringHelper.logWithValue(StringHelper.messageBuilder("Height: "), screenHeight, "OExoTvPlayerAct");
        // Snaps near-standard heights: 1050 becomes 1080 and 700 becomes 720, while 1440 or 600
        // stay as reported.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        StringHelper.logWithValue(StringHelper.messageBuilder("Width: "), screenWidth, "OExoTvPlayerAct");
        // Same for widths: 1900 becomes 1920 and 1300 becomes 1280, while 2560 is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        shortEpgList = findViewById(com.zara.play1.R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, m.densityDpi)) {
            shortEpgTvAdapter = new EpgAdapterTv(this.epgEntries, OIjkTvPlayerActivity.this);
            shortEpgList.setAdapter(shortEpgTvAdapter);
        } else {
            shortEpgAdapter = new EpgAdapter2(this.epgEntries, OIjkTvPlayerActivity.this);
            shortEpgList.setAdapter(shortEpgAdapter);
        }

        // Not focusable, so the D-pad does not land on the EPG rows.
        shortEpgList.setFocusable(false);
        playingSampleImage = findViewById(com.zara.play1.R.id.playing_sample_img);
        epgSampleImage = findViewById(com.zara.play1.R.id.epg_sample_img);

        try {
            searchButton = findViewById(com.zara.play1.R.id.search_button);
            // Hidden at first. SearchButtonFocusTask is posted 1.3 s later, and click and key
            // handling are delegated to SearchClickListener and SearchKeyListener.
            searchButton.setVisibility(View.INVISIBLE);
            Handler searchHandler = new Handler();
            SearchButtonFocusTask searchButtonFocusTask = new SearchButtonFocusTask(OIjkTvPlayerActivity.this);
            searchHandler.postDelayed(searchButtonFocusTask, 1300L);
            searchButton.setOnClickListener(new SearchClickListener(OIjkTvPlayerActivity.this));
            searchButton.setOnKeyListener(new SearchKeyListener(OIjkTvPlayerActivity.this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        currentProgramTitleView = findViewById(com.zara.play1.R.id.viewing_channel_program);
        currentProgramDescView = findViewById(com.zara.play1.R.id.viewing_channel_desc);
        viewingChannelText = findViewById(com.zara.play1.R.id.viewing_channel_text);
        channelsCountText = findViewById(com.zara.play1.R.id.channels_count);
        channelInfoLayout = findViewById(com.zara.play1.R.id.channel_info_layout);
        channelLogo = findViewById(com.zara.play1.R.id.channel_full_logo);
        channelFullName = findViewById(com.zara.play1.R.id.channel_full_name);
        channelFullProgram = findViewById(com.zara.play1.R.id.channel_full_program);
        categoryNameText = findViewById(com.zara.play1.R.id.channels_category);
        currentProgramTimeView = findViewById(com.zara.play1.R.id.current_program_date_time);
        nextProgramTitleView = findViewById(com.zara.play1.R.id.channel_next_full_program);
        nextProgramTimeView = findViewById(com.zara.play1.R.id.next_program_date_time);
        progressBar = findViewById(com.zara.play1.R.id.progressBar);
        // Both bars run from 0 to 100; every computed progress value is written into these ranges.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        secondProgressBar = findViewById(com.zara.play1.R.id.progressBar2);
        secondProgressBar.setProgress(0);
        secondProgressBar.setMax(100);
        progressCalculator = new ProgressCalculator();
        TextView secForwardText = findViewById(com.zara.play1.R.id.sec_forward);
        forwardBackwardLayout = findViewById(com.zara.play1.R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);

        try {
            skipChannelRestore = false;
            resumeSuppressed = false;
            username = AppConstants.username;
            password = AppConstants.password;
            showingFavourites = false;
            categoryInitialized = false;
            // The static store is created only once per process; the history and playback-state
            // stores are new for each instance.
            if (favouritesStore == null) {
                favouritesStore = new FavouritesStore(this);
            }

            historyStore = new HistoryStore(this);
            playbackStateStore = new RecentChannelDb(this);
            // 'no' fills favouriteNames without redrawing, since channelAdapter is still null
            // here.
            refreshFavouriteNames("no");
            videoView = findViewById(com.zara.play1.R.id.video_window);
            // Not focusable in the windowed layout. showFullscreenVideo makes it focusable, and
            // showNormalLayout takes focusability away again.
            videoView.clearFocus();
            videoView.setFocusable(false);

            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionText != null) {
                            // Shown as 'width x height', for example '1920 x 1080', and only when
                            // a resolution view exists.
                            videoResolution = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionText.setText(videoResolution);
                        }

                        try {
                            String newResolution = HttpHelper.resolutionLabel(mp.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                newResolution = newResolution + "  HEVC";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // A new info listener is installed on each prepared player.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer infoPlayer, int what, int extra) {
                            // Video or audio rendering start and buffering end fall through to the
                            // block that hides the loading layout and cancels the pending replay.
                            // Buffering start arms a replay 20 s later, so a stall longer than
                            // that restarts the channel. Other codes are only logged, and every
                            // path returns false.
                            if (what != IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && what != IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START) {
                                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                    OIjkTvPlayerActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(autoPlayRunnable, 20000L);
                                        }
                                    });
                                    StringHelper.logIntPair("\n\n========= onInfo what=", what, " extra=", extra, "CHANNEL");
                                    return false;
                                }
                                if (what != IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                    StringHelper.logIntPair("\n\n========= onInfo what=", what, " extra=", extra, "CHANNEL");
                                    return false;
                                }
                            }
                            OIjkTvPlayerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoViewLayout != null) {
                                        videoViewLayout.setVisibility(View.GONE);
                                    }

                                    handler.removeCallbacks(autoPlayRunnable);
                                }
                            });
                            StringHelper.logIntPair("\n\n========= onInfo what=", what, " extra=", extra, "CHANNEL");
                            return false;
                        }
                    });
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Marks the error and queues a replay in 4 s through the shared handler. If
                    // the overlay is hidden, it is shown for 2 s. Returning false leaves further
                    // handling to the view.
                    playbackErrorOccurred = true;
                    handler.postDelayed(autoPlayRunnable, 4000L);

                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        Runnable hideInfoTask = new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                                onControlsHidden();
                            }
                        };
                        Handler hideHandler = new Handler();
                        hideHandler.postDelayed(hideInfoTask, 2000L);
                    }

                    StringHelper.logIntPair("\n\n========= onError what=", what, " extra=", extra, "CHANNEL");
                    // The system UI is hidden again 3 s later.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler fullscreenHandler = new Handler();
                            Runnable fullscreenTask = new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi((Activity) OIjkTvPlayerActivity.this);
                                }
                            };
                            fullscreenHandler.postDelayed(fullscreenTask, 3000L);
                        }
                    });
                    return false;
                }
            });

            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    StringBuilder message = StringHelper.messageBuilder("\n\n========= onCompletion ");
                    message.append(playbackErrorOccurred);
                    Log.d("CHANNEL", message.toString());
                    // A completion after an error is left to the error listener's replay; a clean
                    // end of stream replays after 200 ms.
                    if (!playbackErrorOccurred) {
                        handler.postDelayed(autoPlayRunnable, 200L);
                    }
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles between fullscreen and the windowed layout.
                    if (!isFullscreen) {
                        showFullscreenVideo();
                    } else {
                        showNormalLayout();
                    }
                }
            });

            categoryList = findViewById(com.zara.play1.R.id.cat_list);
            channelList = findViewById(com.zara.play1.R.id.chan_list);
            categoryListLayout = findViewById(com.zara.play1.R.id.cat_list_layout);
            sampleImage = findViewById(com.zara.play1.R.id.sample_img);
            resolutionText = findViewById(com.zara.play1.R.id.channel_resolution);
            videoViewLayout = findViewById(com.zara.play1.R.id.video_view_rl);

            try {
                clockText = findViewById(com.zara.play1.R.id.vod_date_time);
                Calendar c = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                clockText.setText(format.format(c.getTime()));
                Handler timeHandler = new Handler();
                timeHandler.postDelayed(clockUpdater, 20000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            // java.time exists only from API 26. ZoneId.of throws for an unknown
            // AppConstants.serverTimeZone, and the outer catch then skips the remaining setup,
            // including reloadSavedChannel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serverZone = ZoneId.of(AppConstants.serverTimeZone);
                deviceZone = ZoneId.of(TimeZone.getDefault().getID());
                timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
                dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("OExoTvPlayerAct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + deviceZone);
            }

            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Right in the category list moves focus to the first channel row and slides
                    // the panel away, with the search button unfocusable for 500 ms meanwhile.
                    // Returning false still lets the list handle the key.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            searchButton.setFocusable(false);
                            Handler focusHandler = new Handler();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    searchButton.setFocusable(true);
                                }
                            };
                            focusHandler.postDelayed(r, 500L);
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Context context = OIjkTvPlayerActivity.this.getApplicationContext();
                            Animation bottomDown = AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            channelList.setSelection(0);
                            channelList.requestFocus();
                            categoryListLayout.setVisibility(View.GONE);
                            Context context = OIjkTvPlayerActivity.this.getApplicationContext();
                            Animation bottomDown = AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.bottom_down);
                            categoryListLayout.startAnimation(bottomDown);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    return false;
                }
            });

            channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // In fullscreen the key is left to the default handling. Otherwise
                            // left toggles the category panel and, when opening it, focuses the
                            // category list.
                            if (isFullscreen) {
                                return false;
                            }

                            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                                categoryListLayout.setVisibility(View.GONE);
                                Context context = OIjkTvPlayerActivity.this.getApplicationContext();
                                Animation bottomDown = AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.bottom_down);
                                categoryListLayout.startAnimation(bottomDown);
                            } else {
                                categoryListLayout.setVisibility(View.VISIBLE);
                                Context context = OIjkTvPlayerActivity.this.getApplicationContext();
                                Animation bottomUp = AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.bottom_up);
                                categoryListLayout.startAnimation(bottomUp);
                                categoryList.requestFocus();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            // The first up or down press shows the placeholder and posts
                            // delayedEpgLoader; presses while it is visible only refresh
                            // lastKeyPressTime. Returning false lets the list move its selection,
                            // which the loader reads after the 700 ms pause.
                            lastKeyAction = keyDownPress;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastKeyPressTime = SystemClock.uptimeMillis();
                                return false;
                            }

                            epgHidden = false;
                            Handler epgHandler = new Handler();
                            epgHandler.postDelayed(delayedEpgLoader, 100L);
                            lastKeyPressTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            lastKeyAction = keyUpPress;
                            if (epgSampleImage.getVisibility() == View.VISIBLE) {
                                lastKeyPressTime = SystemClock.uptimeMillis();
                                return false;
                            }

                            epgHidden = false;
                            Handler epgHandler = new Handler();
                            epgHandler.postDelayed(delayedEpgLoader, 100L);
                            lastKeyPressTime = SystemClock.uptimeMillis();
                            epgSampleImage.setVisibility(View.VISIBLE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    return false;
                }
            });

            ArrayAdapter<String> categoryAdapter;
            // Category rows come from ChannelRepository.categoryNames(), whose order must match
            // the 0, 1, p - 2 mapping used by the loaders.
            if (HomeActivity.isTvDevice(uiModeManager, m.densityDpi)) {
                categoryAdapter = new CategoryAdapterTv(this, ChannelRepository.categoryNames());
            } else {
                categoryAdapter = new CategoryAdapter2(this, ChannelRepository.categoryNames());
            }
            categoryList.setAdapter(categoryAdapter);
            Handler epgInitHandler = new Handler();
            // epgRefresher's first tick is 3 s after onCreate; it then re-posts itself every 8 s.
            epgInitHandler.postDelayed(epgRefresher, 3000L);

            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("OExoTvPlayerAct", "onItemSelected: catlist...");
                        // The header shows the highlighted row's name at once, before the
                        // debounced load.
                        TextView catName = view.findViewById(com.zara.play1.R.id.cat_name);
                        if (catName != null && categoryNameText != null) {
                            categoryNameText.setText("" + catName.getText().toString());
                        }

                        // The first callback only sets categoryInitialized. Later ones store the
                        // row and either start a 500 ms debounce round or, if a round is already
                        // running, extend it.
                        if (categoryInitialized) {
                            selectedCategoryIndex = position;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                categorySelectTime = SystemClock.uptimeMillis();
                            } else {
                                categoryLoadPending = false;
                                Handler loadHandler = new Handler();
                                loadHandler.postDelayed(categoryLoader, 100L);
                                categorySelectTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }

                        categoryInitialized = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // In fullscreen a click returns to the windowed layout; during a long
                        // press it is ignored.
                        if (isFullscreen) {
                            showNormalLayout();
                            return;
                        }

                        if (longPressActive) {
                            return;
                        }

                        ChannelItem clickedChannel = channels.get(position);
                        // The clicked row counts as the playing channel when the numbers match
                        // ignoring case and the playing name contains the clicked name, or when
                        // the names are equal ignoring case. For example, playing '12' 'News HD'
                        // and clicking '12' 'News' matches. A match goes fullscreen if the view is
                        // playing, or calls start otherwise, without restarting the stream.
                        if (clickedChannel != null && currentChannel != null
                                && (currentChannel.number != null
                                && currentChannel.number.equalsIgnoreCase(clickedChannel.number)
                                && currentChannel.name.toLowerCase().contains(clickedChannel.name.toLowerCase())
                                || currentChannel.name.equalsIgnoreCase(clickedChannel.name))) {
                            if (videoView.isPlaying()) {
                                showFullscreenVideo();
                            } else {
                                videoView.start();
                            }
                            return;
                        }

                        Log.d("PlayerLog", "ijkVideoView Starts ");
                        // Records the clicked row, so next and previous step from it.
                        currentChannelIndex = position;
                        ChannelItem channelToPlay = channels.get(position);
                        playChannel(channelToPlay);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        ChannelItem selectedCh = channels.get(position);
                        // selectedChannel is what the filtered EPG replies compare against, and
                        // the count text shows the 1-based row.
                        selectedChannel = selectedCh;

                        try {
                            currentChannelPosition = position + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelPosition + " / " + totalChannels + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        viewingChannelText.setText(selectedCh.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    longPressActive = true;
                    // Categories whose names contain adult, xxx or porn in any case, contain 18+,
                    // or equal ADULTS or FOR ADULTS get a toast instead of the favourites dialog.
                    // longPressActive is cleared 800 ms later, and returning true consumes the
                    // long press.
                    if (!currentCategoryName.toLowerCase().contains("adults")
                            && !currentCategoryName.toLowerCase().contains("adult")
                            && !currentCategoryName.contains("ADULT")
                            && !currentCategoryName.contains("ADULTS")
                            && !currentCategoryName.toLowerCase().contains("xxx")
                            && !currentCategoryName.contains("XXX")
                            && !currentCategoryName.toLowerCase().contains("porn")
                            && !currentCategoryName.contains("PORN")
                            && !currentCategoryName.contains("18+")
                            && !currentCategoryName.equalsIgnoreCase("FOR ADULTS")
                            && !currentCategoryName.equalsIgnoreCase("ADULTS"))
                    {
                        ChannelItem longPressChannel = channels.get(position);
                        if (longPressChannel != null) {
                            longPressChannelName = longPressChannel.name;

                            final Dialog dialog = new Dialog(OIjkTvPlayerActivity.this);
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(com.zara.play1.R.layout.app_fav_dialog, null);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(dialogView);

                            try {
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            TextView favoriteText = dialogView.findViewById(com.zara.play1.R.id.fav_text);
                            Button okButton = dialogView.findViewById(com.zara.play1.R.id.dialog_okay);
                            Button cancelButton = dialogView.findViewById(com.zara.play1.R.id.dialog_cancel);

                            // In history, the dialog removes the channel's history key, rebuilds
                            // the list from the store and reselects the first row.
                            if (showingHistory) {
                                okButton.setText(getResources().getString(com.zara.play1.R.string.remove));
                                String msg = getResources().getString(com.zara.play1.R.string.do_you_want_to_remove_channels) + longPressChannelName + getResources().getString(com.zara.play1.R.string.from_recents);
                                favoriteText.setText(msg);
                                dialog.setCancelable(false);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            historyStore.remove(AppConstants.serverUrl + longPressChannelName);
                                            channels.clear();

                                            Vector<String> histRemove = historyStore.getAll();
                                            for (int hi = histRemove.size() - 1; hi >= 0; --hi) {
                                                String histID = histRemove.get(hi);
                                                if (histID.startsWith(AppConstants.serverUrl)
                                                        && ChannelItem.byName.get(histID.substring(AppConstants.serverUrl.length())) != null) {
                                                    channels.add(ChannelItem.byName.get(histID.substring(AppConstants.serverUrl.length())));
                                                }
                                            }

                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            channelList.setSelection(0);
                                            try {
                                                currentChannelPosition = 1;
                                                totalChannels = channels.size();
                                                if (channelsCountText != null) {
                                                    channelsCountText.setText(currentChannelPosition + " / " + totalChannels);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else if (showingFavourites) {
                                // In favourites, the dialog removes the key, rebuilds both the
                                // list and favouriteNames, and clears focus from the category
                                // list.
                                okButton.setText(getResources().getString(com.zara.play1.R.string.remove));
                                String msg = getResources().getString(com.zara.play1.R.string.do_you_want_to_remove_channels) + longPressChannelName + getResources().getString(com.zara.play1.R.string.from_favourites);
                                favoriteText.setText(msg);
                                dialog.setCancelable(false);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            favouritesStore.remove(AppConstants.serverUrl + longPressChannelName);
                                            channels.clear();
                                            ChannelRepository.favouriteNames.clear();
                                            for (String favKey : favouritesStore.getAll()) {
                                                if (favKey.startsWith(AppConstants.serverUrl)
                                                        && ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())) != null)
                                                {
                                                    channels.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())));
                                                    ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())).name);
                                                }
                                            }
                                            Log.d("OExoTvPlayerAct", "onClick: " + channels.size());
                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            categoryList.clearFocus();
                                            Toast toast = Toast.makeText(getBaseContext(), getResources().getString(com.zara.play1.R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                            toast.show();
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                Vector<String> favKeys = favouritesStore.getAll();
                                // Elsewhere the dialog offers add or remove according to
                                // StringHelper.containsAppended over the favourites keys. The OK
                                // handler checks the store again with contains, so it acts on the
                                // store's state at click time.
                                if (StringHelper.containsAppended(new StringBuilder().append(AppConstants.serverUrl), longPressChannelName, favKeys)) {
                                    okButton.setText(getResources().getString(com.zara.play1.R.string.remove));
                                    String msg = getResources().getString(com.zara.play1.R.string.do_you_want_to_remove_channels) + longPressChannelName + getResources().getString(com.zara.play1.R.string.from_favourites);
                                    favoriteText.setText(msg);
                                } else {
                                    okButton.setText(getResources().getString(com.zara.play1.R.string.add));
                                    String msg = getResources().getString(com.zara.play1.R.string.do_you_want_to_add_channel) + longPressChannelName + getResources().getString(com.zara.play1.R.string.to_favourite);
                                    favoriteText.setText(msg);
                                }
                                dialog.setCancelable(false);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (favouritesStore.getAll().contains(AppConstants.serverUrl + longPressChannelName)) {
                                                favouritesStore.remove(AppConstants.serverUrl + longPressChannelName);
                                                Toast toast = Toast.makeText(getBaseContext(), getResources().getString(com.zara.play1.R.string.removed_from_favourites), Toast.LENGTH_LONG);
                                                toast.show();
                                            } else {
                                                Log.d("PlayerLog", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + longPressChannelName);
                                                favouritesStore.add(AppConstants.serverUrl + longPressChannelName);
                                                Toast toast = Toast.makeText(getBaseContext(), getResources().getString(com.zara.play1.R.string.added_to_favourites), Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                            // 'yes' rebuilds favouriteNames and redraws the
                                            // channel list so the change shows at once.
                                            refreshFavouriteNames("yes");
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressActive = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            dialog.show();
                        }

                        return false;
                    } else {
                        Toast.makeText(
                                OIjkTvPlayerActivity.this,
                                OIjkTvPlayerActivity.this.getResources().getString(com.zara.play1.R.string.cannot_add_to_fav),
                                Toast.LENGTH_SHORT
                        ).show();
                        Handler resetHandler = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                OIjkTvPlayerActivity.this.longPressActive = false;
                            }
                        };
                        resetHandler.postDelayed(r, 800L);
                        return true;
                    }
                }
            });

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Immediate version of categoryLoader's work for clicks. It uses the same
                        // row mapping, PIN check and list refill, without the 500 ms debounce, and
                        // does nothing in fullscreen.
                        if (isFullscreen) {
                            return;
                        }

                        selectedCategoryIndex = position;
                        categoryChanged = true;
                        channels.clear();
                        if (position == 0) {
                            currentCategoryId = "0";
                            currentCategoryName = "Favourite";
                            ChannelRepository.favouriteNames.clear();
                            showingFavourites = true;
                            showingHistory = false;

                            for (String favKey : favouritesStore.getAll()) {
                                try {
                                    if (favKey.startsWith(AppConstants.serverUrl)
                                            && ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())) != null) {
                                        channels.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())));
                                        ChannelRepository.favouriteNames.add(ChannelItem.byName.get(favKey.substring(AppConstants.serverUrl.length())).name);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            currentCategoryId = "1";
                            currentCategoryName = "History";
                            showingFavourites = false;
                            showingHistory = true;

                            Vector<String> histAll = historyStore.getAll();
                            for (int hi = histAll.size() - 1; hi >= 0; --hi) {
                                String histID = histAll.get(hi);
                                if (histID.startsWith(AppConstants.serverUrl)
                                        && ChannelItem.byName.get(histID.substring(AppConstants.serverUrl.length())) != null)
                                {
                                    channels.add(ChannelItem.byName.get(histID.substring(AppConstants.serverUrl.length())));
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingHistory = false;
                            Log.d("OExoTvPlayerAct", "run: else called...");
                            ChannelCategory category = ChannelRepository.liveCategories.get(position - 2);
                            currentCategoryId = category.id;
                            currentCategoryName = category.name;
                            if (currentCategoryName.toLowerCase().contains("adults")
                                    || category.name.toLowerCase().contains("adult")
                                    || category.name.toLowerCase().contains("top xxx"))
                            {
                                showPinDialog(category);
                            } else {
                                channels.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {
                            if (!channels.isEmpty()) {
                                selectedChannel = channels.get(0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            totalChannels = channels.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + currentChannelPosition + " / " + totalChannels + ")");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            // Last step of onCreate; it relies on every view, store and adapter set above.
            reloadSavedChannel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the category panel, highlights row 2, fills channels from liveCategories.get(0) and
     * plays its first channel. An empty liveCategories throws, and the catch leaves the list empty
     * with nothing playing.
     */
    public final void loadDefaultCategory() {
        try {
            channels.clear();
            categoryListLayout.setVisibility(View.VISIBLE);
            Context context = OIjkTvPlayerActivity.this.getApplicationContext();
            AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.tvlist_zoom_in);
            context = OIjkTvPlayerActivity.this.getApplicationContext();
            Animation bottomUp = AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.bottom_up);
            categoryListLayout.startAnimation(bottomUp);
            categoryList.requestFocus();
            // Row 2 is the first server category under the 0, 1, p - 2 mapping, matching
            // liveCategories.get(0) below.
            categoryList.setSelection(2);
            ChannelCategory cat = ChannelRepository.liveCategories.get(0);
            channels.addAll(cat.channels);
            totalChannels = cat.channels.size();
            currentCategoryId = cat.id;
            currentCategoryName = cat.name;

            UiModeManager mgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(mgr, displayMetrics.densityDpi)) {
                channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item_androidtv, channels);
            } else {
                channelAdapter = new ChannelAdapter(this, com.zara.play1.R.layout.text_item7, channels);
            }

            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            if (cat.channels != null && !cat.channels.isEmpty()) {
                currentChannelIndex = 0;
                ChannelItem channelToPlay = cat.channels.get(0);
                playChannel(channelToPlay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a channel. It clears progress and any pending replay, saves the playback state,
     * starts a thread that resolves the stream URL and records currentChannel. It then debounces
     * the playing channel's EPG request, adds the channel to history, shows its number, name and
     * logo, and goes fullscreen if pendingFullscreen is set. A null channel only clears
     * pendingFullscreen.
     */
    public void playChannel(ChannelItem channel) {
        if (channel != null) {
            if (secondProgressBar != null) {
                secondProgressBar.setProgress(0);
            }

            playbackErrorOccurred = false;
            handler.removeCallbacks(autoPlayRunnable);
            String channelName = channel.name;
            try {
                // Playback state is saved only with a known category and channel name. It is not
                // saved for category names containing adult, xxx or porn in any case, containing
                // 18+, or equal to ADULTS or FOR ADULTS; for example, a channel in 'Adult Movies'
                // is not restored at start.
                if (playbackStateStore != null && currentCategoryId != null && currentCategoryName != null && channelName != null
                        && !currentCategoryName.toLowerCase().contains("adults")
                        && !currentCategoryName.toLowerCase().contains("adult")
                        && !currentCategoryName.contains("ADULT")
                        && !currentCategoryName.contains("ADULTS")
                        && !currentCategoryName.toLowerCase().contains("xxx")
                        && !currentCategoryName.contains("XXX")
                        && !currentCategoryName.toLowerCase().contains("porn")
                        && !currentCategoryName.contains("PORN")
                        && !currentCategoryName.contains("18+")
                        && !currentCategoryName.equalsIgnoreCase("FOR ADULTS")
                        && !currentCategoryName.equalsIgnoreCase("ADULTS"))
                {
                    playbackStateStore.save(currentCategoryId, currentCategoryName, channelName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String streamId = channel.streamId;
            // The live URL is serverUrl/username/password/streamId; StreamUrlResolveTask later
            // matches the '/' + streamId suffix against currentChannel.
            String liveUrl = AppConstants.serverUrl + "/" + username + "/" + password + "/" + streamId;
            StreamUrlResolveTask urlResolveTask = new StreamUrlResolveTask(OIjkTvPlayerActivity.this, liveUrl);
            Thread resolveThread = new Thread(urlResolveTask);
            resolveThread.start();
            Log.d("PlayerLog", "ijkVideoView Actually Starts ");
            // Assigned after the thread starts. When playChannel runs on the UI thread, the task's
            // UI-thread step is queued behind this call, so it sees this channel.
            currentChannel = channel;

            try {
                // The first call of a switch sequence shows the placeholder and posts
                // playingSampleHider; later calls while it is visible only refresh
                // playingSampleShownAt.
                if (playingSampleImage.getVisibility() == View.VISIBLE) {
                    playingSampleShownAt = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    Handler sampleHandler = new Handler();
                    sampleHandler.postDelayed(playingSampleHider, 100L);
                    playingSampleShownAt = SystemClock.uptimeMillis();
                    playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                String channelMediaName = channel.name;
                addToHistory(channelMediaName);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The name view text is 'number. name', for example '12. News HD'.
            StringHelper.appendAndSetText(new StringBuilder().append(channel.number).append(". "), channel.name, channelFullName);

            try {
                // An empty logo URL shows the placeholder drawable; a null one throws, is logged
                // and leaves the previous logo.
                if (channel.logoUrl.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(com.zara.play1.R.drawable.placefinal2)).into(channelLogo);
                } else {
                    Glide.with(this).load(channel.logoUrl)
                            .placeholder(com.zara.play1.R.drawable.placefinal2)
                            .error(com.zara.play1.R.drawable.placefinal2)
                            .into(channelLogo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (pendingFullscreen) {
                showFullscreenVideo();
            }

            Log.d("PlayerLog", "at the end of play LiveChannels ");
        }
        pendingFullscreen = false;
    }

    /**
     * Computes programme progress for an entry of the highlighted channel with the same HH:mm
     * arithmetic as epgRefresher and writes it to progressBar. Only the branch without the
     * after-midnight case also writes channel.progress. A null entry or channel does nothing.
     */
    public final void applyEpgProgress(EpgEntry epgEntry, ChannelItem channel) {
        if (epgEntry != null && channel != null) {
            try {
                Calendar cal = Calendar.getInstance();
                epgStartString = String.valueOf(epgEntry.start);
                nowTimeString = epgDateParser.format(cal.getTime());
                epgEndString = String.valueOf(epgEntry.end);

                Date startDate = epgDateParser.parse(epgStartString);
                Date nowDate = epgDateParser.parse(nowTimeString);
                Date endDate = epgDateParser.parse(epgEndString);

                // Same midnight case as in epgRefresher: start is later than both now and end, for
                // example start 23:30, end 00:30, now 00:10.
                if (nowDate.before(startDate) && endDate.before(startDate)) {
                    // Programme started before midnight and the current time is after it
                    long diff = startDate.getTime() - nowDate.getTime();
                    int h = (int) (diff / 3600000L);
                    int m = (int) (diff / 60000L) % 60;
                    long s = (int) (diff / 1000L) % 60;
                    long elapsedSec = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds((long) h),
                            TimeUnit.MINUTES.toSeconds((long) m), s, 86400L);

                    long diff2 = endDate.getTime() - startDate.getTime();
                    int h2 = (int) (diff2 / 3600000L);
                    int m2 = (int) (diff2 / 60000L) % 60;
                    long s2 = (int) (diff2 / 1000L) % 60;
                    long durationMs = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds((long) h2),
                            TimeUnit.MINUTES.toSeconds((long) m2), s2, 86400L, 1000L);

                    int progress = progressCalculator.calculate(elapsedSec * 1000L, durationMs);
                    progressBar.setProgress(progress);
                } else {
                    long diff3 = nowDate.getTime() - startDate.getTime();
                    int h3 = (int) (diff3 / 3600000L);
                    int m3 = (int) (diff3 / 60000L) % 60;
                    long s3 = (int) (diff3 / 1000L) % 60;
                    long nowSec = TimeUnit.HOURS.toSeconds((long) h3)
                            + TimeUnit.MINUTES.toSeconds((long) m3)
                            + s3;

                    long diff4 = endDate.getTime() - startDate.getTime();
                    int h4 = (int) (diff4 / 3600000L);
                    int m4 = (int) (diff4 / 60000L) % 60;
                    long s4 = (int) (diff4 / 1000L) % 60;
                    long endDuration = StringHelper.totalMillis(
                            TimeUnit.HOURS.toSeconds((long) h4),
                            TimeUnit.MINUTES.toSeconds((long) m4),
                            s4, 1000L);

                    long startMs = nowSec * 1000L;
                    int progress;
                    // A negative length means the programme ends after midnight while now is
                    // before it. '24:00' parses leniently to the next day's 00:00, so 23:30 to
                    // 00:30 gives 3600000 ms.
                    if (endDuration < 0L) {
                        Date midnight = epgDateParser.parse("24:00");
                        Date zero = epgDateParser.parse("00:00");
                        long midnightDiff = midnight.getTime() - startDate.getTime();
                        long endFromZero = endDate.getTime() - zero.getTime() + midnightDiff;
                        progress = progressCalculator.calculate(startMs, endFromZero);
                    } else {
                        progress = progressCalculator.calculate(startMs, endDuration);
                    }
                    progressBar.setProgress(progress);
                    // Stored on the channel object only in this branch.
                    channel.progress = progress;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Progress for the playing channel's first listing, with the same arithmetic as
     * applyEpgProgress; the result goes to both progressBar and secondProgressBar. If parsing
     * throws before progress is computed, neither bar changes.
     */
    public final void applyEpgProgressOnly(EpgEntry epgEntry) {
        if (epgEntry != null) {
            try {
                Calendar cal = Calendar.getInstance();
                epgStartString = String.valueOf(epgEntry.start);
                nowTimeString = epgDateParser.format(cal.getTime());
                epgEndString = String.valueOf(epgEntry.end);

                Date startDate = epgDateParser.parse(epgStartString);
                Date nowDate = epgDateParser.parse(nowTimeString);
                Date endDate = epgDateParser.parse(epgEndString);

                int progress;
                if (nowDate.before(startDate) && endDate.before(startDate)) {
                    // Programme started before midnight and the current time is after it
                    long diff = startDate.getTime() - nowDate.getTime();
                    int h = (int) (diff / 3600000L);
                    int m = (int) (diff / 60000L) % 60;
                    long s = (int) (diff / 1000L) % 60;
                    long elapsedSec = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds((long) h),
                            TimeUnit.MINUTES.toSeconds((long) m), s, 86400L);

                    long diff2 = endDate.getTime() - startDate.getTime();
                    int h2 = (int) (diff2 / 3600000L);
                    int m2 = (int) (diff2 / 60000L) % 60;
                    long s2 = (int) (diff2 / 1000L) % 60;
                    long durationMs = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds((long) h2),
                            TimeUnit.MINUTES.toSeconds((long) m2), s2, 86400L, 1000L);

                    progress = progressCalculator.calculate(elapsedSec * 1000L, durationMs);
                    progressBar.setProgress(progress);
                } else {
                    long diff3 = nowDate.getTime() - startDate.getTime();
                    int h3 = (int) (diff3 / 3600000L);
                    int m3 = (int) (diff3 / 60000L) % 60;
                    long s3 = (int) (diff3 / 1000L) % 60;
                    long nowSec = TimeUnit.HOURS.toSeconds((long) h3)
                            + TimeUnit.MINUTES.toSeconds((long) m3)
                            + s3;

                    long diff4 = endDate.getTime() - startDate.getTime();
                    int h4 = (int) (diff4 / 3600000L);
                    int m4 = (int) (diff4 / 60000L) % 60;
                    long s4 = (int) (diff4 / 1000L) % 60;
                    long endDuration = StringHelper.totalMillis(
                            TimeUnit.HOURS.toSeconds((long) h4),
                            TimeUnit.MINUTES.toSeconds((long) m4),
                            s4, 1000L);

                    long startMs = nowSec * 1000L;
                    if (endDuration < 0L) {
                        Date midnight = epgDateParser.parse("24:00");
                        Date zero = epgDateParser.parse("00:00");
                        long midnightDiff = midnight.getTime() - startDate.getTime();
                        long endFromZero = endDate.getTime() - zero.getTime() + midnightDiff;
                        progress = progressCalculator.calculate(startMs, endFromZero);
                    } else {
                        progress = progressCalculator.calculate(startMs, endDuration);
                    }
                    progressBar.setProgress(progress);
                }
                // Both branches end here, so secondProgressBar gets the same value as progressBar.
                secondProgressBar.setProgress(progress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static forwarders called from the Volley reply callbacks and the search dialog; each passes
     * its arguments straight to the instance method.
     */
    public static void forwardEpgProgress(OIjkTvPlayerActivity activity, EpgEntry epgEntry) {
        activity.applyEpgProgressOnly(epgEntry);
    }

    public static void forwardEpgProgressFor(OIjkTvPlayerActivity activity, EpgEntry epgEntry, ChannelItem channel) {
        activity.applyEpgProgress(epgEntry, channel);
    }

    public static void forwardSearch(OIjkTvPlayerActivity activity, String query) {
        activity.searchChannels(query);
    }

    /**
     * Plays the next row in channels, or replays currentChannel when already at the last row; with
     * 10 channels and index 9, the same channel restarts. From -1 it starts at row 0. In
     * fullscreen it shows the overlay or extends its 5 s timer.
     */
    public void playNextChannel() {
        try {
            ChannelItem nextChannel;
            if (currentChannelIndex + 1 < channels.size()) {
                ++currentChannelIndex;
                nextChannel = channels.get(currentChannelIndex);
            } else {
                nextChannel = currentChannel;
            }

            playChannel(nextChannel);
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    controlsShownAt = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    Handler controlsHandler = new Handler();
                    controlsHandler.postDelayed(controlsHider, 1000L);
                    controlsShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Mirror of playNextChannel: it steps back one row, or replays currentChannel at row 0 or
     * while currentChannelIndex is still -1.
     */
    public void playPreviousChannel() {
        try {
            ChannelItem prevChannel;
            if (currentChannelIndex - 1 >= 0) {
                --currentChannelIndex;
                prevChannel = channels.get(currentChannelIndex);
            } else {
                prevChannel = currentChannel;
            }

            playChannel(prevChannel);
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    controlsShownAt = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    Handler controlsHandler = new Handler();
                    controlsHandler.postDelayed(controlsHider, 1000L);
                    controlsShownAt = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Search dialog with a TV or phone layout. A blank entry shows a toast and keeps the dialog
     * open; otherwise the dialog closes and searchChannels replaces the channel list.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(OIjkTvPlayerActivity.this);
            LayoutInflater factory = this.getLayoutInflater();
            View dialogView;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialogView = factory.inflate(com.zara.play1.R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = factory.inflate(com.zara.play1.R.layout.live_search_dialog, null);
            }

            final EditText searchField = dialogView.findViewById(com.zara.play1.R.id.search_et);
            Button searchOkBtn = dialogView.findViewById(com.zara.play1.R.id.search_ok_button);
            Button searchCancelBtn = dialogView.findViewById(com.zara.play1.R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            searchOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (null != searchField && StringHelper.isBlank(searchField)) {
                        Toast.makeText(OIjkTvPlayerActivity.this, OIjkTvPlayerActivity.this.getResources().getString(com.zara.play1.R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        forwardSearch(OIjkTvPlayerActivity.this, searchField.getText().toString());
                    }
                }
            });

            searchCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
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
     * PIN dialog for adult-named categories. Empty or blank input and a wrong PIN show toasts and
     * keep the dialog open. The PIN from AppConstants.parentalPin appends the category's channels
     * to the list the caller cleared, sets totalChannels and selects the first row. Cancel closes
     * the dialog and leaves the list empty.
     */
    public void showPinDialog(final ChannelCategory category) {
        try {
            final Dialog dialog = new Dialog(OIjkTvPlayerActivity.this);
            LayoutInflater factory = this.getLayoutInflater();
            View dialogView = factory.inflate(com.zara.play1.R.layout.lock_dialog, null);
            final EditText lockField = dialogView.findViewById(com.zara.play1.R.id.lock_et);
            Button lockOkBtn = dialogView.findViewById(com.zara.play1.R.id.lock_ok_button);
            Button lockCancelBtn = dialogView.findViewById(com.zara.play1.R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            lockOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (StringHelper.textEquals(lockField, "")) {
                        Toast.makeText(OIjkTvPlayerActivity.this, OIjkTvPlayerActivity.this.getResources().getString(com.zara.play1.R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (StringHelper.isBlank(lockField)) {
                        Toast.makeText(OIjkTvPlayerActivity.this, OIjkTvPlayerActivity.this.getResources().getString(com.zara.play1.R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (StringHelper.textEquals(lockField, AppConstants.parentalPin)) {
                        channels.addAll(category.channels);
                        totalChannels = channels.size();
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(OIjkTvPlayerActivity.this, OIjkTvPlayerActivity.this.getResources().getString(com.zara.play1.R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lockCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The base context is wrapped by LocaleHelper before the activity attaches it, so resources
     * loaded later go through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Adds serverUrl + channel name to history unless it is already there or the category name
     * matches the same adult word list as playChannel. A null currentCategoryName throws, is
     * caught, and nothing is added.
     */
    public final void addToHistory(String channel) {
        try {
            if (historyStore != null
                    && !currentCategoryName.toLowerCase().contains("adults")
                    && !currentCategoryName.toLowerCase().contains("adult")
                    && !currentCategoryName.contains("ADULT")
                    && !currentCategoryName.contains("ADULTS")
                    && !currentCategoryName.toLowerCase().contains("xxx")
                    && !currentCategoryName.contains("XXX")
                    && !currentCategoryName.toLowerCase().contains("porn")
                    && !currentCategoryName.contains("PORN")
                    && !currentCategoryName.contains("18+")
                    && !currentCategoryName.equalsIgnoreCase("FOR ADULTS")
                    && !currentCategoryName.equalsIgnoreCase("ADULTS")
                    && !historyStore.getAll().contains(AppConstants.serverUrl + channel))
            {
                historyStore.add(AppConstants.serverUrl + channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes one request with redirects disabled. It returns the Location of a 301, 302 or 303
     * reply, and the original URL for 200, for any other status, and when anything throws,
     * including a missing Location header. Only one hop is followed.
     */
    public String resolveRedirectUrl(String originalUrl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(originalUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            int responseCode = conn.getResponseCode();

            Log.v("OExoTvPlayerAct", " - Status: " + responseCode);

            String finalUrl;
            switch (responseCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    finalUrl = conn.getHeaderField("Location");
                    // A path-only Location such as '/live/x.ts' gets the original protocol and
                    // authority (host and port) put in front.
                    if (finalUrl.startsWith("/")) {
                        // No host part detected.
                        finalUrl = url.getProtocol() + "://" + url.getAuthority() + finalUrl;
                    }
                    break;

                case HttpURLConnection.HTTP_OK:
                    finalUrl = originalUrl;
                    break;

                default:
                    Log.d("OExoTvPlayerAct", "- default call...");
                    finalUrl = originalUrl;
            }
            conn.disconnect();
            originalUrl = finalUrl;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return originalUrl;
    }

    /**
     * If the view reports playing, d() is called first. The URL is then passed to a() with a
     * header map carrying the same User-Agent value that resolveRedirectUrl sends, and start() is
     * called.
     */
    public final void playStreamUrl(String streamUrl) {
        try {
            if (videoView.isPlaying()) {
                videoView.d();
            }
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "cardimumtea");
            videoView.a(Uri.parse(streamUrl), headers);
            videoView.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only request code 12219 is handled: resumeSuppressed is cleared and the current channel is
     * replayed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StringHelper.logIntPair("onActivityResult req=", requestCode, ", res=", resultCode, "OExoTvPlayerAct");
        if (requestCode == 12219) {
            resumeSuppressed = false;
            playChannel(currentChannel);
        }
    }

    /**
     * activityDestroyed ends the clock and EPG loops at their next tick. The pending replay is
     * removed before d() is called on the video view.
     */
    @Override
    public void onDestroy() {
        activityDestroyed = true;
        handler.removeCallbacks(autoPlayRunnable);

        if (videoView != null) {
            videoView.d();
        }

        super.onDestroy();
    }

    /**
     * In fullscreen, up plays the next row and down the previous one, and both then fall through
     * to the default handling. Back first hides the overlay, then leaves fullscreen, then closes
     * the category panel, and only then finishes the activity; each of the first three consumes
     * the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {
            this.playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {
            this.playPreviousChannel();
        }

        Context context;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    this.showNormalLayout();
                }
                return true;
            }

            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("OExoTvPlayerAct", "onKey: calls");
                    channelList.setSelection(0);
                    channelList.requestFocus();
                    categoryListLayout.setVisibility(View.GONE);
                    context = OIjkTvPlayerActivity.this.getApplicationContext();
                    AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.tvlist_zoom_out);
                    context = OIjkTvPlayerActivity.this.getApplicationContext();
                    Animation bottomDown = AnimationUtils.loadAnimation(context, com.zara.play1.R.anim.bottom_down);
                    categoryListLayout.startAnimation(bottomDown);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * replayOnResume both asks onResume to replay and stops a pending StreamUrlResolveTask from
     * starting playback while paused; d() is then called on the video view.
     */
    @Override
    public void onPause() {
        super.onPause();
        replayOnResume = true;

        try {
            if (videoView != null) {
                videoView.d();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels any pending replay, so a stopped activity does not restart playback from the timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * After a stop, this runs before onStart and onResume. It clears replayOnResume so onResume
     * does not replay again, and replays here unless resumeSuppressed is set.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        replayOnResume = false;
        if (!resumeSuppressed) {
            if (currentChannel != null) {
                playChannel(currentChannel);
            }
            Log.d("OExoTvPlayerAct", "onRestart: called");
        }
    }

    /**
     * Replays only after a pause that did not reach onStop, since otherwise onRestart has already
     * cleared the flag.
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
     * Stretches the video view and its wrapper to MATCH_PARENT with zero margins and moves focus
     * to the video. It makes both lists unfocusable, sets isFullscreen, shows the overlay for 5 s
     * and hides the system UI.
     */
    public void showFullscreenVideo() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoParams.alignWithParent = true;
        videoParams.leftMargin = 0;
        videoParams.topMargin = 0;
        videoParams.rightMargin = 0;
        videoView.setLayoutParams(videoParams);
        videoView.setFocusable(true);
        videoView.requestFocus();
        RelativeLayout.LayoutParams wrapperParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        wrapperParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wrapperParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wrapperParams.alignWithParent = true;
        wrapperParams.leftMargin = 0;
        wrapperParams.topMargin = 0;
        wrapperParams.rightMargin = 0;
        videoViewLayout.setLayoutParams(wrapperParams);
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            controlsShownAt = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            Handler controlsHandler = new Handler();
            controlsHandler.postDelayed(controlsHider, 1000L);
            controlsShownAt = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        enterFullscreen();
    }

    /**
     * Returns to the windowed layout and reselects currentChannelIndex unless skipChannelRestore
     * is set. The video is sized to 515x290 dp on TV and 622x350 dp elsewhere; density 2.0 gives
     * 1244x700 px on a phone. It hides the overlay and gives focus back to the channel list. The
     * video view uses the density read now, the wrapper the density from onCreate.
     */
    public void showNormalLayout() {
        if (!skipChannelRestore) {
            try {
                if (currentChannelIndex < channels.size()) {
                    channelList.setSelection(currentChannelIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        skipChannelRestore = false;
        UiModeManager mgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams videoParams;
        float videoHeight;
        if (HomeActivity.isTvDevice(mgr, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            float density = metrics.density;
            videoParams.width = (int) (density * 515.0F);
            videoHeight = density * 290.0F;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            float density = metrics.density;
            videoParams.width = (int) (density * 622.0F);
            videoHeight = density * 350.0F;
        }

        videoParams.height = (int) videoHeight;
        channelInfoLayout.setVisibility(View.GONE);
        videoView.setLayoutParams(videoParams);
        videoView.clearFocus();
        videoView.setFocusable(false);
        RelativeLayout.LayoutParams wrapperParams;
        float wrapperHeight;
        if (HomeActivity.isTvDevice(mgr, displayMetrics.densityDpi)) {
            wrapperParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            float density = this.displayMetrics.density;
            wrapperParams.width = (int) (515.0F * density);
            wrapperHeight = density * 290.0F;
        } else {
            wrapperParams = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            float density = this.displayMetrics.density;
            wrapperParams.width = (int) (622.0F * density);
            wrapperHeight = density * 350.0F;
        }

        wrapperParams.height = (int) wrapperHeight;
        videoViewLayout.setLayoutParams(wrapperParams);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();
        enterFullscreen();
    }

    /**
     * Hides the system bars through HomeActivity.hideSystemUi; showNormalLayout calls it too, so
     * the bars stay hidden in the windowed layout.
     */
    public void enterFullscreen() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    // Called when the channel info overlay auto-hides
    public final void onControlsHidden() {
    }
}
