/*
 * Runs a live TV screen that lists channel categories and their channels, plays the chosen
 * channel's stream, and switches between an embedded video box and fullscreen. Choosing a category
 * row fills the shared channel vectors from favourites (row 0), history (row 1) or
 * ChannelRepository.categories (row n reads index n-2). playChannel starts a StreamResolver
 * thread, which follows one HTTP redirect and then calls startPlayer on the UI thread to build a
 * HLS, DASH or other media source. Overlays for the sample images, channel info and seek box share
 * one pattern: each key press refreshes a touch time, and a Runnable re-posts itself until enough
 * idle time has passed, then hides the view. Lifecycle callbacks release the player on pause and
 * replay currentChannel on restart or resume, while the clock and EPG runnables keep re-posting
 * until destroyed is set.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import app.util.LocaleHelper;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.ProgressCalculator;
import app.core.TrackInfo;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.listeners.FavouriteButtonListener;
import app.core.listeners.M3uLiveTvScreen;
import app.core.listeners.PlayerEventListener;
import app.core.listeners.PlayerRenderListener;
import app.core.listeners.SearchClickListener;
import app.core.channellist.ChannelAdapter;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;
import app.util.StringHelper;

import b.d.a.a.a1.e_2;
import b.d.a.a.e1.c0;
import b.d.a.a.e1.d0;
import b.d.a.a.e1.w;
import b.d.a.a.g1.d_2;
import b.d.a.a.g1.f_2;
import b.d.a.a.i1.p;
import b.d.a.a.i1.r;
import b.d.a.a.s;
import b.d.a.a.t0;
import b.d.a.a.u;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;
import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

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

public class M3uTvBoxExoNormalTvPlayerActivity extends AppCompatActivity implements M3uLiveTvScreen {
    static {
        new LinkedList<>();
    }

    /**
     * Static, so it is shared by every instance; onCreate only creates the store when it is still
     * null, so a later instance reuses the first one.
     */
    public static FavouritesStore favourites = null;
    /**
     * Static screen size from onCreate, snapped to 720 or 1080 in height and to 1280 or 1920 in
     * width when the raw value falls in a nearby range.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * 24-hour pattern used by timeFormatter, both to print the current time and to parse EPG start
     * and end strings, so EPG times must arrive as "HH:mm".
     */
    public static String timePattern = "HH:mm";
    public static String datePattern = "yyyy-MM-dd";
    /**
     * lastKey is assigned one of these two tags by the channel list's DPAD_UP and DPAD_DOWN
     * handlers, and epgHideRunnable compares it with keyDownTag.
     */
    public String keyUpTag = "keyUpPress";
    public String keyDownTag = "keyDownPress";
    public String lastKey = "";
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    /**
     * Used only to cancel pending playCurrentRunnable posts in playChannel. Every other post in
     * this class goes through a new Handler, so removeCallbacks here does not reach those.
     */
    public Handler handler = new Handler();
    /**
     * False until the category list's first onItemSelected callback. That first callback, raised
     * by the setup selection in loadFirstCategory, therefore only sets this flag and does not
     * schedule a category reload.
     */
    public boolean categoryListReady;
    public ProgressCalculator progressCalculator;
    public boolean fullscreen;
    /**
     * When true, clicking a channel row outside fullscreen does nothing at all.
     */
    public boolean channelClickBlocked = false;
    public RelativeLayout topLayout;
    /**
     * Gate read by startPlayer: the media source is attached and started only while this is true.
     * onPause clears it, and onResume, onRestart and onActivityResult set it again.
     */
    public boolean playbackEnabled;
    /**
     * Each of the three sample images has an image, a hidden flag that ends its hide chain, and an
     * uptime touch time that the chain compares against 500 ms.
     */
    public ImageView categorySampleImage;
    public boolean categorySampleHidden;
    public long categoryTouchTime;
    public ImageView playingSampleImage;
    public boolean playingSampleHidden;
    public long playingSampleTouchTime;
    public ImageView epgSampleImage;
    public boolean epgSampleHidden;
    public long epgTouchTime;
    /**
     * Backing Vector of channelAdapter, which receives this same instance in loadFirstCategory. It
     * is only cleared and refilled in place; assigning a new Vector here would detach the adapter
     * from it.
     */
    public Vector<Channel> visibleChannels = new Vector<>();
    /**
     * Full channel set of the current category. search filters from this vector, so one search
     * does not narrow the results of an earlier search.
     */
    public Vector<Channel> allChannels = new Vector<>();
    /**
     * Set in onDestroy. It stops the clock and EPG re-post chains, and it makes StreamResolver
     * drop a URL that resolves after the screen is gone.
     */
    public boolean destroyed;
    /**
     * Set false in onCreate; startPlayer makes videoViewLayout visible only while this is true.
     */
    public boolean videoContainerShown;
    /**
     * Index of the playing channel in visibleChannels, -1 before the first play. nextChannel and
     * previousChannel step it, exitFullscreen restores the list selection from it, and playChannel
     * shows currentIndex + 1 as the channel number.
     */
    public int currentIndex = -1;
    public Channel currentChannel;
    /**
     * Channel under the list focus, which can differ from currentChannel until a row is clicked.
     */
    public Channel selectedChannel;
    /**
     * Read by playChannel to enter fullscreen after a switch. playChannel resets it to false on
     * every call, including a call with a null channel.
     */
    public boolean pendingFullscreen;
    public RelativeLayout videoViewLayout;
    public SurfaceView surfaceView;
    public d_2 trackSelector;
    /**
     * Created lazily by startPlayer and set back to null by releasePlayer, so code that touches it
     * must check for null.
     */
    public t0 player;
    public HistoryStore historyStore;
    public TextView clockText;
    /**
     * When true, onRestart does not replay the channel; onActivityResult clears it for request
     * code 12219.
     */
    public boolean skipRestart;
    /**
     * Set by onPause and cleared by onRestart and onResume, so a stop-and-restart cycle plays
     * once, from onRestart, while a pause followed directly by a resume plays from onResume.
     */
    private boolean replayOnResume;
    public boolean historyMode;
    public boolean favouritesMode = false;
    public boolean channelsReloading;
    /**
     * Becomes true when channelInfoHideRunnable hides the layout, which ends that runnable's
     * one-second re-post chain.
     */
    public boolean channelInfoHidden = false;
    /**
     * Rebuilt by loadTracks each time it runs. textTracks gets an extra entry at index 0 whenever
     * it has at least one real track.
     */
    public ArrayList<TrackInfo> videoTracks;
    public ArrayList<TrackInfo> audioTracks;
    public ArrayList<TrackInfo> textTracks;
    public ListView categoryList;
    public ListView channelList;
    public TextView resolutionText;
    /**
     * Shows "(channelPosition / channelCount)", for example "(5 / 120)" when the fifth of 120 rows
     * is selected.
     */
    public TextView channelsCountText;
    public TextView viewingChannelText;
    public SeekBar progressBar;
    /**
     * Both bars use a maximum of 100. epgProgressRunnable writes the current programme's progress
     * into progressBar2, and playChannel resets it to 0 on each switch.
     */
    public SeekBar progressBar2;
    public View channelInfoLayout;
    public ImageView channelFullLogo;
    public TextView channelFullName;
    public TextView categoryText;
    public ListView shortEpgList;
    public EpgAdapter2 epgAdapter;
    public EpgAdapterTv epgAdapterTv;
    /**
     * Shared by reference with whichever EPG adapter onCreate picks. epgProgressRunnable treats
     * element 0 as the programme now on air.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();
    public Button searchButton;
    public Button favouriteButton;
    /**
     * Row of categoryList: 0 shows favourites, 1 shows history, and any n of 2 or more maps to
     * ChannelRepository.categories.get(n - 2).
     */
    public int selectedCategoryIndex;
    public ChannelAdapter channelAdapter;
    /**
     * channelPosition is 1-based and comes from the channel list's selection; channelCount is the
     * number of rows loaded for the current category.
     */
    public int channelPosition = 0;
    public int channelCount;
    public String channelResolution;
    /**
     * One-shot flag: when true, the next exitFullscreen skips restoring the list selection, then
     * resets it to false.
     */
    public boolean skipSelectionRestore = false;
    /**
     * Filled only on API 26 or later, where java.time is available; in this class the zones are
     * only written to the log.
     */
    public ZoneId serverZone;
    public ZoneId localZone;
    public TextView secForwardText;
    public LinearLayout forwardBackwardLayout;
    /**
     * Seek amounts in seconds and their pending flags, consumed and reset to zero and false by
     * seekHideRunnable once the seek box has been idle for one second.
     */
    public int backwardSeconds;
    public int forwardSeconds;
    public boolean forwardPending;
    public boolean backwardPending;
    /**
     * Snapshots written by epgProgressRunnable on each tick: programme start, current time and
     * programme end as HH:mm text, plus the computed duration in milliseconds.
     */
    public String epgStartTime;
    public String epgEndTime;
    public String currentTimeText;
    public long epgDurationMillis;

    {
        new SimpleDateFormat(timePattern);
    }

    /**
     * Parsing HH:mm text leaves the date fields at the epoch day, so subtracting two parsed Dates
     * gives a pure time-of-day difference in milliseconds.
     */
    public SimpleDateFormat timeFormatter = new SimpleDateFormat(timePattern);
    public long seekTouchTime;
    public boolean seekHidden;
    // Updates the progress of the current EPG programme every 8 seconds.
    public Runnable epgProgressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Needs a playing channel and at least one EPG entry; otherwise the update is
                // skipped and only the re-post at the end runs.
                if (M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel != null && M3uTvBoxExoNormalTvPlayerActivity.this.epgEntries != null && !M3uTvBoxExoNormalTvPlayerActivity.this.epgEntries.isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.epgEntries.get(0).end.equalsIgnoreCase(M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.format(calendar.getTime()))) {
                        Log.d("NormalExoTvAPlayerct", "run: update please...");
                        int sdkInt = Build.VERSION.SDK_INT;
                    }
                    if (!M3uTvBoxExoNormalTvPlayerActivity.this.epgEntries.isEmpty()) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.epgStartTime = String.valueOf(M3uTvBoxExoNormalTvPlayerActivity.this.epgEntries.get(0).start);
                        M3uTvBoxExoNormalTvPlayerActivity.this.currentTimeText = M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.format(calendar.getTime());
                        M3uTvBoxExoNormalTvPlayerActivity.this.epgEndTime = String.valueOf(M3uTvBoxExoNormalTvPlayerActivity.this.epgEntries.get(0).end);
                        // Any parse failure throws into the outer catch, which only logs it, so
                        // the re-post below still runs and bad EPG text never stops the loop.
                        Date dateParse = M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.parse(M3uTvBoxExoNormalTvPlayerActivity.this.epgStartTime);
                        Date dateParse2 = M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.parse(M3uTvBoxExoNormalTvPlayerActivity.this.currentTimeText);
                        Date dateParse3 = M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.parse(M3uTvBoxExoNormalTvPlayerActivity.this.epgEndTime);
                        int progress;
                        // The first branch handles every case except a start string containing PM
                        // together with a current-time string containing AM.
                        if (!M3uTvBoxExoNormalTvPlayerActivity.this.epgStartTime.contains("PM") && !M3uTvBoxExoNormalTvPlayerActivity.this.epgStartTime.contains("pm") || !M3uTvBoxExoNormalTvPlayerActivity.this.currentTimeText.contains("AM") && !M3uTvBoxExoNormalTvPlayerActivity.this.currentTimeText.contains("am")) {
                            // Elapsed time is now minus start. When that is negative and the end
                            // lies before the start, the programme crosses midnight and one day is
                            // added. Example: start 23:30, end 00:30, now 00:10 gives -23h20m,
                            // then +24h, which is 40 minutes.
                            long time = dateParse2.getTime() - dateParse.getTime();
                            if (time < 0L && dateParse3.before(dateParse)) {
                                time += TimeUnit.DAYS.toMillis(1);
                            }
                            // Splitting into hours, minutes and seconds and adding them back
                            // yields the same whole seconds as time / 1000; values parsed from
                            // HH:mm carry no milliseconds.
                            int hours = (int) (time / 3600000L);
                            int minutes = (int) (time / 60000L) % 60;
                            long seconds = (int) (time / 1000L) % 60;
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            long time2 = dateParse3.getTime() - dateParse.getTime();
                            int durationHours = (int) (time2 / 3600000L);
                            int durationMinutes = (int) (time2 / 60000L) % 60;
                            long durationSeconds = (int) (time2 / 1000L) % 60;
                            long durationMillis = StringHelper.totalMillis(TimeUnit.HOURS.toSeconds(durationHours), TimeUnit.MINUTES.toSeconds(durationMinutes), durationSeconds, 1000L);
                            long elapsedMillis = elapsedSeconds * 1000L;
                            // A negative duration is taken to mean the programme ends after
                            // midnight. The length is then (24:00 - start) + (end - 00:00).
                            // Lenient parsing, SimpleDateFormat's default, turns "24:00" into the
                            // next day's midnight. Example: 23:30 to 00:30 gives 30 + 30, which is
                            // 60 minutes.
                            if (durationMillis < 0L) {
                                Date dateParse4 = M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.parse("24:00");
                                Date dateParse5 = M3uTvBoxExoNormalTvPlayerActivity.this.timeFormatter.parse("00:00");
                                long untilMidnight = dateParse4.getTime() - dateParse.getTime();
                                long wrappedDuration = dateParse3.getTime() - dateParse5.getTime() + untilMidnight;
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgDurationMillis = wrappedDuration;
                                progress = M3uTvBoxExoNormalTvPlayerActivity.this.progressCalculator.calculate(elapsedMillis, wrappedDuration);
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgDurationMillis = durationMillis;
                                progress = M3uTvBoxExoNormalTvPlayerActivity.this.progressCalculator.calculate(elapsedMillis, durationMillis);
                            }
                        } else {
                            // The programme starts in the PM and the current time is in the AM.
                            long time3 = dateParse.getTime() - dateParse2.getTime();
                            int hours = (int) (time3 / 3600000L);
                            int minutes = (int) (time3 / 60000L) % 60;
                            long seconds = (int) (time3 / 1000L) % 60;
                            // This branch passes a day length of 86400 seconds into StringHelper,
                            // together with start-minus-now instead of now-minus-start.
                            long elapsedSeconds = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds(hours), TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);
                            long time4 = dateParse3.getTime() - dateParse.getTime();
                            int durationHours = (int) (time4 / 3600000L);
                            int durationMinutes = (int) (time4 / 60000L) % 60;
                            long durationSeconds = (int) (time4 / 1000L) % 60;
                            long durationMillis = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds(durationHours), TimeUnit.MINUTES.toSeconds(durationMinutes), durationSeconds, 86400L, 1000L);
                            long elapsedMillis = elapsedSeconds * 1000L;
                            M3uTvBoxExoNormalTvPlayerActivity.this.epgDurationMillis = durationMillis;
                            progress = M3uTvBoxExoNormalTvPlayerActivity.this.progressCalculator.calculate(elapsedMillis, durationMillis);
                        }
                        M3uTvBoxExoNormalTvPlayerActivity.this.progressBar2.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each run posts the next one on a fresh Handler; only destroyed ends the chain.
            // onCreate posts the first run after 3 s.
            if (!M3uTvBoxExoNormalTvPlayerActivity.this.destroyed) {
                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgProgressRunnable, 8000L);
            }
        }
    };
    /**
     * Hides the EPG sample image once 500 ms have passed since the last DPAD_UP or DPAD_DOWN on
     * the channel list, checking every 100 ms. Example: key at t=1000; the checks at 1100 to 1500
     * see at most 500 ms and re-post, and the check at 1600 sees 600 ms and hides.
     */
    public Runnable epgHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.epgTouchTime > 500) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden = true;
                    M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImage.setVisibility(View.GONE);
                    try {
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.lastKey.equals(M3uTvBoxExoNormalTvPlayerActivity.this.keyDownTag)) {
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.channelList != null) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels != null && !M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.isEmpty()) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.size();
                                    }
                                } else {
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels != null && !M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.isEmpty()) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.size();
                                    }
                                }
                            }
                        } else {
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.channelList != null) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels != null) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.isEmpty();
                                    }
                                } else {
                                    if (M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels != null) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.isEmpty();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden) {
                    // Re-posts only while the hidden flag is false, so a chain ends as soon as the
                    // image is hidden.
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgHideRunnable, 100L);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };
    /**
     * Same 500 ms, 100 ms-poll hide chain for the playing sample image that playChannel shows on
     * each switch.
     */
    public Runnable playingSampleHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleTouchTime > 500) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleHidden = true;
                    M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleImage.setVisibility(View.GONE);
                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleHidden) {
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.playingSampleHideRunnable, 100L);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    };
    /**
     * Replays currentChannel. playChannel removes any pending post of this runnable from handler
     * before it starts a new stream.
     */
    public Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity = M3uTvBoxExoNormalTvPlayerActivity.this;
            m3uTvBoxExoNormalTvPlayerActivity.playChannel(m3uTvBoxExoNormalTvPlayerActivity.currentChannel);
        }
    };
    /**
     * Debounces category browsing: the list reload runs only after 500 ms pass without another
     * category selection, so scrolling quickly through rows loads only the row where the selection
     * rests.
     */
    public Runnable categoryHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Within the window it re-posts every 100 ms while the image is still shown, and
                // returns without reloading.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.categoryTouchTime <= 500) {
                    if (!M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleHidden) {
                        new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.categoryHideRunnable, 100L);
                        return;
                    }
                    return;
                }
                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleHidden = true;
                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleImage.setVisibility(View.GONE);
                try {
                    // In fullscreen the image is hidden but the channel lists are left untouched.
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.fullscreen) {
                        return;
                    }
                    // Both vectors are emptied before the refill; visibleChannels is the adapter's
                    // backing data, so the refill must be followed by notifyDataSetChanged.
                    M3uTvBoxExoNormalTvPlayerActivity.this.channelsReloading = true;
                    M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.clear();
                    M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.clear();
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategoryIndex == 0) {
                        // favouriteNames is rebuilt from the store here. The text after
                        // CHANNEL_KEY_PREFIX is the lookup key into Channel.channelMap. Entries
                        // without the prefix, or with an unknown key, are skipped.
                        ChannelRepository.favouriteNames.clear();
                        M3uTvBoxExoNormalTvPlayerActivity.this.favouritesMode = true;
                        M3uTvBoxExoNormalTvPlayerActivity.this.historyMode = false;
                        for (String str : M3uTvBoxExoNormalTvPlayerActivity.favourites.getAll()) {
                            try {
                                if (str.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(str.substring(AppConstants.channelPrefix.length())) != null) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.add(Channel.channelMap.get(str.substring(AppConstants.channelPrefix.length())));
                                    M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(Channel.channelMap.get(str.substring(AppConstants.channelPrefix.length())));
                                    ChannelRepository.favouriteNames.add(Channel.channelMap.get(str.substring(AppConstants.channelPrefix.length())).name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                    } else {
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategoryIndex == 1) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesMode = false;
                            M3uTvBoxExoNormalTvPlayerActivity.this.historyMode = true;
                            Vector<String> history = M3uTvBoxExoNormalTvPlayerActivity.this.historyStore.getAll();
                            // History is walked from the last stored entry back to the first, so
                            // the most recently added channel is shown first. Example: stored [A,
                            // B, C] lists C, B, A.
                            for (int size = history.size() - 1; size >= 0; size--) {
                                String str2 = history.get(size);
                                if (str2.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(str2.substring(AppConstants.channelPrefix.length())) != null) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.add(Channel.channelMap.get(str2.substring(AppConstants.channelPrefix.length())));
                                    M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(Channel.channelMap.get(str2.substring(AppConstants.channelPrefix.length())));
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                        } else {
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesMode = false;
                            M3uTvBoxExoNormalTvPlayerActivity.this.historyMode = false;
                            Log.d("NormalExoTvAPlayerct", "run: else called...");
                            ChannelCategory2 channelCategory2 = ChannelRepository.categories.get(M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategoryIndex - 2);
                            // Names are matched in lower case against "adult", "adults" and "top
                            // xxx". Such a category loads no channels here; the lists stay empty
                            // until showPinDialog accepts the PIN.
                            if (channelCategory2.name.toLowerCase().contains("adults") || channelCategory2.name.toLowerCase().contains("adult") || channelCategory2.name.toLowerCase().contains("top xxx")) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxExoNormalTvPlayerActivity.this.showPinDialog(channelCategory2);
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.addAll(channelCategory2.channels);
                                M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.addAll(channelCategory2.channels);
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                            }
                        }
                    }
                    // Defaults selectedChannel to the first row. For a PIN-guarded category the
                    // list is still empty at this point, so selectedChannel keeps its earlier
                    // value.
                    try {
                        if (!M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.isEmpty()) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.selectedChannel = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.get(0);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    try {
                        // channelPosition keeps the value from the last row selection, while
                        // channelCount takes the new size, which is 0 for a PIN-guarded category
                        // until the PIN dialog sets it.
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelCount = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.size();
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.channelsCountText != null) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelsCountText.setText("(" + M3uTvBoxExoNormalTvPlayerActivity.this.channelPosition + " / " + M3uTvBoxExoNormalTvPlayerActivity.this.channelCount + ")");
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    };
    /**
     * Writes the current HH:mm into clockText every 20 s. onCreate sets the first value and posts
     * the first run. An exception before the re-post ends the chain, because the post sits inside
     * the try.
     */
    public Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                if (M3uTvBoxExoNormalTvPlayerActivity.this.clockText != null) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.clockText.setText(simpleDateFormat.format(calendar.getTime()));
                }
                if (M3uTvBoxExoNormalTvPlayerActivity.this.destroyed) {
                    return;
                }
                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.clockRunnable, 20000L);
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };
    public long channelInfoTouchTime;
    /**
     * Hides the channel info layout after 5 s without activity, checking once a second. Example:
     * shown at t=0 with the first check at 1000; the checks up to 5000 see at most 5000 ms and
     * re-post, and the check at 6000 hides it and calls onChannelInfoTimeout.
     */
    public Runnable channelInfoHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoTouchTime > 5000) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoHidden = true;
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoLayout != null) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoLayout.setVisibility(View.GONE);
                    }
                    M3uTvBoxExoNormalTvPlayerActivity.this.onChannelInfoTimeout();
                    return;
                }
                if (!M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoHidden) {
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.channelInfoHideRunnable, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Applies the accumulated seek once 1 s has passed since the last seek key, polling every 100
     * ms while seekHidden is false.
     */
    public Runnable seekHideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoNormalTvPlayerActivity.this.seekTouchTime > 1000) {
                    M3uTvBoxExoNormalTvPlayerActivity.this.seekHidden = true;
                    // The pending seeks are applied and cleared only when secForwardText exists;
                    // otherwise the flags and amounts are left as they are.
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.secForwardText != null) {
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.forwardPending && M3uTvBoxExoNormalTvPlayerActivity.this.player != null) {
                            long currentPosition = M3uTvBoxExoNormalTvPlayerActivity.this.player.getCurrentPosition();
                            // Forward target is the current position plus forwardSeconds × 1000
                            // ms, capped at getDuration(). Example: 10000 ms, 30 s and a duration
                            // of 60000 pass 40000 to player.a; a duration of 35000 passes 35000.
                            // forwardSeconds is turned into milliseconds in place before use.
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.forwardSeconds * 1000L + currentPosition <= M3uTvBoxExoNormalTvPlayerActivity.this.player.getDuration()) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.forwardSeconds *= 1000;
                                M3uTvBoxExoNormalTvPlayerActivity.this.player.a(currentPosition + M3uTvBoxExoNormalTvPlayerActivity.this.forwardSeconds);
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.player.a(M3uTvBoxExoNormalTvPlayerActivity.this.player.getDuration());
                            }
                        }
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.backwardPending && M3uTvBoxExoNormalTvPlayerActivity.this.player != null) {
                            long currentPosition2 = M3uTvBoxExoNormalTvPlayerActivity.this.player.getCurrentPosition();
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.backwardSeconds + currentPosition2 <= M3uTvBoxExoNormalTvPlayerActivity.this.player.getDuration()) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.backwardSeconds *= 1000;
                                M3uTvBoxExoNormalTvPlayerActivity.this.player.a(currentPosition2 + M3uTvBoxExoNormalTvPlayerActivity.this.backwardSeconds);
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.player.a(M3uTvBoxExoNormalTvPlayerActivity.this.player.getDuration());
                            }
                        }
                        // Resets the seek state, hides the seek box and shows the channel info
                        // with its own 5 s timer.
                        M3uTvBoxExoNormalTvPlayerActivity.this.forwardSeconds = 0;
                        M3uTvBoxExoNormalTvPlayerActivity.this.backwardSeconds = 0;
                        M3uTvBoxExoNormalTvPlayerActivity.this.forwardPending = false;
                        M3uTvBoxExoNormalTvPlayerActivity.this.backwardPending = false;
                        M3uTvBoxExoNormalTvPlayerActivity.this.forwardBackwardLayout.setVisibility(View.GONE);
                        M3uTvBoxExoNormalTvPlayerActivity.this.showChannelInfo();
                        return;
                    }
                    return;
                }
                if (!M3uTvBoxExoNormalTvPlayerActivity.this.seekHidden) {
                    new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.seekHideRunnable, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Channel playingChannel() {
        return currentChannel;
    }

    public final void onChannelInfoTimeout() {
    }

    /**
     * Static entry point used by the search dialog's OK button to run search on the given
     * activity.
     */
    public static void runSearch(M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity, String str) {
        m3uTvBoxExoNormalTvPlayerActivity.search(str);
    }

    /**
     * After the two calls the field is set to null, so the next startPlayer builds a fresh
     * instance with its listeners. A second call does nothing.
     */
    public void releasePlayer() {
        t0 exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.c(false);
            this.player.v();
            this.player = null;
        }
    }

    /**
     * Rebuilds the three track lists. With null input they stay empty. For each renderer index i,
     * group i2 and format i3, a player.b(i) value of 1, 2 or 3 routes the entry to audio, video or
     * text, and text formats of type "application/cea-608" are skipped. Each TrackInfo stores the
     * group index, the group array and the renderer index.
     */
    public final void loadTracks(f_2.a mappedTrackInfo) {
        this.textTracks = new ArrayList<>();
        this.audioTracks = new ArrayList<>();
        this.videoTracks = new ArrayList<>();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.a; i++) {
            d0 trackGroupArray = mappedTrackInfo.c[i];
            for (int i2 = 0; i2 < trackGroupArray.c; i2++) {
                c0 trackGroup = trackGroupArray.d[i2];
                for (int i3 = 0; i3 < trackGroup.c; i3++) {
                    b.d.a.a.c0 format = trackGroup.d[i3];
                    int rendererType = this.player.b(i);
                    if (rendererType == 1) {
                        this.audioTracks.add(new TrackInfo(i2, trackGroupArray, i, format.C));
                    } else if (rendererType == 2) {
                        // Video entries are labelled with String.valueOf(format.g); audio and text
                        // entries use format.C.
                        this.videoTracks.add(new TrackInfo(i2, trackGroupArray, i, String.valueOf(format.g)));
                    } else if (rendererType == 3 && !format.k.equals("application/cea-608")) {
                        this.textTracks.add(new TrackInfo(i2, trackGroupArray, i, format.C));
                    }
                }
            }
        }
        // When any text track exists, an entry with -1 group and renderer indexes is inserted at
        // position 0 ahead of the real tracks.
        if (this.textTracks.size() > 0) {
            this.textTracks.add(0, new TrackInfo(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Builds the player and its listeners only when none exists, then creates a new OkHttp-backed
     * data source for each call. The source type depends only on the URL's last path segment.
     * Example: ".../live/ch1.m3u8" gives HlsMediaSource, ".../manifest.mpd" gives DashMediaSource,
     * and ".../play?f=m3u8" has the segment "play" and gets the w source.
     */
    public final void startPlayer(String str) {
        if (this.videoContainerShown && this.videoViewLayout != null) {
            this.videoViewLayout.setVisibility(View.VISIBLE);
        }
        if (this.player == null) {
            this.trackSelector = new d_2(new b.d.a.a.g1.b_2.d_2());
            this.player = c.a.a.a.a.a(this, new u(this, 2), this.trackSelector, new s());
            // Surface and listeners are attached only on creation. Because releasePlayer nulls the
            // field, a new instance gets a fresh PlayerEventListener and PlayerRenderListener.
            this.player.c(1);
            this.player.a(this.surfaceView);
            t0 exoPlayer = this.player;
            PlayerEventListener playerEventListener = new PlayerEventListener(this);
            exoPlayer.x();
            exoPlayer.c.h.addIfAbsent(new b.d.a.a.n.a(playerEventListener));
            this.player.f.add(new PlayerRenderListener(this));
        }
        this.player.c(false);
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        okhttp3.OkHttpClient okHttpClient = builder.build();
        p bandwidthMeter = new p();
        r dataSourceFactory = new r(this, bandwidthMeter, new b.d.a.a.z0.b.b_2(okHttpClient, "cardimumtea"));
        new e_2().a(9);
        String lastPathSegment = Uri.parse(str).getLastPathSegment();
        b.d.a.a.e1.l mediaSource = (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8") || lastPathSegment.contains("M3U")) ? new HlsMediaSource.Factory(dataSourceFactory).a(new b.d.a.a.e1.i0.f_2()).createMediaSource(Uri.parse(str)) : (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) ? new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(str)) : new w(Uri.parse(str), dataSourceFactory, new e_2(), new b.d.a.a.i1.s(), null, 1048576, null);
        // With playbackEnabled false, as after onPause, a player can still be created above if
        // none exists, but no source is attached or started.
        if (this.playbackEnabled) {
            this.player.a(mediaSource);
            this.player.a(true);
        }
    }

    /**
     * Case-insensitive substring filter of allChannels by name into visibleChannels. Example:
     * "news" keeps "BBC News HD". An empty query returns without changing anything, and
     * channelCount is not updated.
     */
    public final void search(String str) {
        try {
            if (str.length() != 0) {
                this.visibleChannels.clear();
                for (Channel channel : this.allChannels) {
                    if (channel.name.toLowerCase().contains(str.toLowerCase())) {
                        this.visibleChannels.add(channel);
                    }
                }
                this.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs resolveRedirect on a plain background Thread so the network call stays off the main
     * thread, then hands the result back through runOnUiThread.
     */
    public class StreamResolver implements Runnable {
        public M3uTvBoxExoNormalTvPlayerActivity activity;
        public String url;

        public StreamResolver(M3uTvBoxExoNormalTvPlayerActivity m3uTvBoxExoNormalTvPlayerActivity, String str) {
            this.activity = m3uTvBoxExoNormalTvPlayerActivity;
            this.url = str;
        }

        @Override
        public void run() {
            // The URL was captured when the thread was created; the result is only played while
            // it still belongs to currentChannel and the screen is not destroyed.
            final String str = M3uTvBoxExoNormalTvPlayerActivity.this.resolveRedirect(this.url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.destroyed) return;
                    // Example: A is clicked, then B; when A's resolution finishes later, A's url
                    // differs from B's, so it is dropped. playChannel sets currentChannel on the
                    // main thread before this posted block can run, so the check sees the newest
                    // channel.
                    if (M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel == null || StreamResolver.this.url.equals(M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel.url)) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.startPlayer(str);
                    }
                }
            });
        }
    }

    // Follows a single 301/302/303 redirect and returns the target URL, or the given URL otherwise.
    public String resolveRedirect(String str) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(str);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("User-Agent", "cardimumtea");
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            Log.v("NormalExoTvAPlayerct", " - Status: " + responseCode);
            String header;
            if (responseCode != HttpURLConnection.HTTP_OK) {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        header = httpURLConnection.getHeaderField("Location");
                        if (header.startsWith("/")) {
                            header = url.getProtocol() + "://" + url.getAuthority() + header;
                        }
                        break;
                    default:
                        Log.d("NormalExoTvAPlayerct", "- default call...");
                        header = str;
                        break;
                }
            } else {
                header = str;
            }
            httpURLConnection.disconnect();
            str = header;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return str;
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the stored entries whose text after
     * channelPrefix is a key in Channel.channelMap. Only an argument of "yes", in any case, also
     * refreshes the channel list; onCreate passes "no".
     */
    public final void refreshFavourites(String str) {
        try {
            if (favourites != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("NormalExoTvAPlayerct", "updateFavouriteChNameList: clear...");
                for (String str2 : favourites.getAll()) {
                    try {
                        if (str2.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(str2.substring(AppConstants.channelPrefix.length())) != null) {
                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(str2.substring(AppConstants.channelPrefix.length())).name);
                            Log.d("NormalExoTvAPlayerct", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (str.equalsIgnoreCase("yes")) {
                Log.d("NormalExoTvAPlayerct", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                this.channelAdapter.notifyDataSetChanged();
                this.channelList.invalidate();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Sets up the layout, EPG adapter, favourites and history stores, listeners and clock, then
     * loads the first category, which starts playback. The layout and adapters depend on
     * HomeActivity.isTvDevice, and the EPG progress loop is first posted 3 s after setup.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        Log.d("NormalExoTvAPlayerct", StringHelper.displayMetricsBuilder(getWindowManager().getDefaultDisplay(), this.displayMetrics, "onCreate 11: ").append(this.isTablet).append(" ").append(this.displayMetrics.densityDpi).append(" ").append(this.displayMetrics.density).append(" ").append(this.displayMetrics.widthPixels).append(" ").append(this.displayMetrics.heightPixels).toString());
        this.uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        setContentView(HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi) ? R.layout.activity_m3u_tv_box_exo_normal_tv_player_tv : R.layout.activity_m3u_tv_box_exo_normal_tv_player);
        if (this.isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyDisplayMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            this.topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("NormalExoTvAPlayerct", "metrics density: " + displayMetrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        StringHelper.logWithValue(StringHelper.messageBuilder("Height: "), screenHeight, "NormalExoTvAPlayerct");
        // Heights strictly between 1000 and 1400 become 1080, and between 650 and 800 become 720;
        // widths between 1850 and 2000 become 1920, and between 1200 and 1350 become 1280.
        // Example: 1200 becomes 1080, while a width of 1366 is kept.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else {
            if (screenHeight > 650 && screenHeight < 800) {
                screenHeight = 720;
            }
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        StringHelper.logWithValue(StringHelper.messageBuilder("Width: "), screenWidth, "NormalExoTvAPlayerct");
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else {
            if (screenWidth > 1200 && screenWidth < 1350) {
                screenWidth = 1280;
            }
        }
        this.shortEpgList = (ListView) findViewById(R.id.short_epg);
        // Both EPG adapters are built around the same epgEntries vector, so updating that vector
        // and notifying the adapter refreshes the short EPG list.
        if (HomeActivity.isTvDevice(this.uiModeManager, displayMetrics.densityDpi)) {
            this.epgAdapterTv = new EpgAdapterTv(this.epgEntries, this);
            this.shortEpgList.setAdapter(this.epgAdapterTv);
        } else {
            this.epgAdapter = new EpgAdapter2(this.epgEntries, this);
            this.shortEpgList.setAdapter(this.epgAdapter);
        }
        this.shortEpgList.setFocusable(false);
        this.playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        this.epgSampleImage = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            this.searchButton = (Button) findViewById(R.id.search_button);
            this.favouriteButton = (Button) findViewById(R.id.favourite_button);
            this.searchButton.setOnClickListener(new SearchClickListener(this));
            // In a fresh onCreate currentChannel is still null, so the button label is not set
            // here; playChannel sets it on each switch.
            if (this.currentChannel != null && favourites != null) {
                if (favourites.getAll().contains(AppConstants.channelPrefix + this.currentChannel.name)) {
                    this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            this.favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        TextView textView = (TextView) findViewById(R.id.viewing_channel_program);
        TextView textView2 = (TextView) findViewById(R.id.viewing_channel_desc);
        this.viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        this.channelsCountText = (TextView) findViewById(R.id.channels_count);
        this.channelInfoLayout = findViewById(R.id.channel_info_layout);
        this.channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        this.channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        this.categoryText = (TextView) findViewById(R.id.channels_category);
        TextView textView3 = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView textView4 = (TextView) findViewById(R.id.next_program_date_time);
        this.progressBar = (SeekBar) findViewById(R.id.progressBar);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        this.progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        this.progressBar2.setProgress(0);
        this.progressBar2.setMax(100);
        this.progressCalculator = new ProgressCalculator();
        this.forwardSeconds = 0;
        this.backwardSeconds = 0;
        this.forwardPending = false;
        this.backwardPending = false;
        this.secForwardText = (TextView) findViewById(R.id.sec_forward);
        this.forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        this.forwardBackwardLayout.setVisibility(View.GONE);
        try {
            this.skipSelectionRestore = false;
            this.skipRestart = false;
            this.favouritesMode = false;
            this.playbackEnabled = true;
            this.categoryListReady = false;
            // The favourites store is created once per process; the history store is rebuilt for
            // each instance.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            this.historyStore = new HistoryStore(this);
            refreshFavourites("no");
            this.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("NormalExoTvAPlayerct", "onCreate: " + screenWidth * 9 / 16);
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);
            // Tapping the video toggles between the embedded box and fullscreen.
            this.surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!M3uTvBoxExoNormalTvPlayerActivity.this.fullscreen) {
                        M3uTvBoxExoNormalTvPlayerActivity.this.enterFullscreen();
                    } else {
                        M3uTvBoxExoNormalTvPlayerActivity.this.exitFullscreen();
                    }
                }
            });
            this.categoryList = (ListView) findViewById(R.id.cat_list);
            this.channelList = (ListView) findViewById(R.id.chan_list);
            this.categorySampleImage = (ImageView) findViewById(R.id.sample_img);
            this.resolutionText = (TextView) findViewById(R.id.channel_resolution);
            this.videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            this.videoContainerShown = false;
            try {
                this.clockText = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                this.clockText.setText(simpleDateFormat.format(calendar.getTime()));
                new Handler().postDelayed(this.clockRunnable, 20000L);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            new SimpleDateFormat(datePattern);
            new SimpleDateFormat(timePattern);
            // ZoneId and DateTimeFormatter are java.time classes, which need API 26; older devices
            // skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.serverZone = ZoneId.of(AppConstants.serverTimeZone);
                this.localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter.ofPattern(datePattern);
                Log.d("NormalExoTvAPlayerct", "onCreate: " + AppConstants.serverTimeZone + " " + this.serverZone + " " + this.localZone);
            }
            this.categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Focus moves to the first channel. The search and favourite buttons are made
                    // unfocusable for 500 ms so that focus cannot land on them on the way.
                    // Returning false keeps the default key handling.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.searchButton.setFocusable(false);
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.searchButton.setFocusable(true);
                                    M3uTvBoxExoNormalTvPlayerActivity.this.favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            Log.d("NormalExoTvAPlayerct", "onKey: calls");
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.requestFocus();
                            AnimationUtils.loadAnimation(M3uTvBoxExoNormalTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                            AnimationUtils.loadAnimation(M3uTvBoxExoNormalTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                        return false;
                    }
                    return false;
                }
            });
            this.channelList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // DPAD_LEFT returns focus to the category list.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.categoryList.requestFocus();
                            return false;
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            return false;
                        }
                    }
                    // On DPAD_DOWN and DPAD_UP, if the EPG image is already visible, only the touch
                    // time is refreshed, so a second hide chain is never started.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.lastKey = M3uTvBoxExoNormalTvPlayerActivity.this.keyDownTag;
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImage.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgTouchTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgHideRunnable, 100L);
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgTouchTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImage.setVisibility(View.VISIBLE);
                            }
                            return false;
                        } catch (Exception e5) {
                            e5.printStackTrace();
                            return false;
                        }
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.lastKey = M3uTvBoxExoNormalTvPlayerActivity.this.keyUpTag;
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImage.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgTouchTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.epgHideRunnable, 100L);
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgTouchTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoNormalTvPlayerActivity.this.epgSampleImage.setVisibility(View.VISIBLE);
                            }
                            return false;
                        } catch (Exception e6) {
                            e6.printStackTrace();
                            return false;
                        }
                    }
                    return false;
                }
            });
            // Cleared before loadFirstCategory, which creates channelAdapter over visibleChannels
            // and plays the first channel of ChannelRepository.categories.get(0).
            this.visibleChannels.clear();
            this.allChannels.clear();
            if (HomeActivity.isTvDevice(this.uiModeManager, displayMetrics.densityDpi)) {
                this.categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.getCategoryNames()));
            } else {
                this.categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
            }
            Log.d("NormalExoTvAPlayerct", "Fresh Load: 5");
            loadFirstCategory();
            new Handler().postDelayed(this.epgProgressRunnable, 3000L);
            // Sets categoryText to "Favourite" for row 0 and to the row's cat_name text otherwise.
            // From the second callback on, it records the row and starts or refreshes the
            // debounced categoryHideRunnable reload.
            this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        Log.d("NormalExoTvAPlayerct", "onItemSelected: catlist...");
                        TextView textView5 = (TextView) view.findViewById(R.id.cat_name);
                        if (textView5 != null && M3uTvBoxExoNormalTvPlayerActivity.this.categoryText != null) {
                            if (position == 0) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.categoryText.setText("Favourite");
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.categoryText.setText("" + textView5.getText().toString());
                            }
                        }
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.categoryListReady) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategoryIndex = position;
                            // If the image is already shown, a chain is running, so only the touch
                            // time is refreshed and a second chain never starts.
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleImage.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.categoryTouchTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoNormalTvPlayerActivity.this.categoryHideRunnable, 100L);
                                M3uTvBoxExoNormalTvPlayerActivity.this.categoryTouchTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoNormalTvPlayerActivity.this.categorySampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        M3uTvBoxExoNormalTvPlayerActivity.this.categoryListReady = true;
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Any click in fullscreen only leaves fullscreen.
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.fullscreen) {
                            M3uTvBoxExoNormalTvPlayerActivity.this.exitFullscreen();
                        } else if (M3uTvBoxExoNormalTvPlayerActivity.this.channelClickBlocked) {
                        } else {
                            Channel channel = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.get(position);
                            // The clicked channel counts as already playing when the current name
                            // equals its name, case-insensitively. Such a click only enters
                            // fullscreen when player.k() returns 3. Any other channel is played
                            // and becomes currentIndex.
                            if (channel == null || M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel == null || !M3uTvBoxExoNormalTvPlayerActivity.this.currentChannel.name.equalsIgnoreCase(channel.name)) {
                                Log.d("Robin", "ijkVideoView Starts ");
                                M3uTvBoxExoNormalTvPlayerActivity.this.currentIndex = position;
                                M3uTvBoxExoNormalTvPlayerActivity.this.playChannel(M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.get(position));
                                return;
                            }
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.player.k() == 3) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.enterFullscreen();
                            }
                        }
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                }
            });
            this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // Records the focused channel and shows its 1-based position: position 4
                        // in a list of 120 shows "(5 / 120)" and the channel's name.
                        Channel channel = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.get(position);
                        M3uTvBoxExoNormalTvPlayerActivity.this.selectedChannel = channel;
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelPosition = position + 1;
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.channelsCountText != null) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelsCountText.setText("(" + M3uTvBoxExoNormalTvPlayerActivity.this.channelPosition + " / " + M3uTvBoxExoNormalTvPlayerActivity.this.channelCount + ")");
                            }
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                        M3uTvBoxExoNormalTvPlayerActivity.this.viewingChannelText.setText(channel.name);
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Long clicks are consumed without any action, which stops the default
                    // long-click handling.
                    return true;
                }
            });
            // Immediate version of the categoryHideRunnable reload for a click: same favourites,
            // history, PIN and plain category branches, without the sample image, and ignored in
            // fullscreen.
            this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (M3uTvBoxExoNormalTvPlayerActivity.this.fullscreen) {
                            return;
                        }
                        M3uTvBoxExoNormalTvPlayerActivity.this.selectedCategoryIndex = position;
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelsReloading = true;
                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.clear();
                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.clear();
                        if (position == 0) {
                            ChannelRepository.favouriteNames.clear();
                            M3uTvBoxExoNormalTvPlayerActivity.this.favouritesMode = true;
                            M3uTvBoxExoNormalTvPlayerActivity.this.historyMode = false;
                            for (String str3 : M3uTvBoxExoNormalTvPlayerActivity.favourites.getAll()) {
                                try {
                                    if (str3.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(str3.substring(AppConstants.channelPrefix.length())) != null) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.add(Channel.channelMap.get(str3.substring(AppConstants.channelPrefix.length())));
                                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(Channel.channelMap.get(str3.substring(AppConstants.channelPrefix.length())));
                                        ChannelRepository.favouriteNames.add(Channel.channelMap.get(str3.substring(AppConstants.channelPrefix.length())).name);
                                    }
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                        } else {
                            if (position == 1) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.favouritesMode = false;
                                M3uTvBoxExoNormalTvPlayerActivity.this.historyMode = true;
                                Vector<String> history = M3uTvBoxExoNormalTvPlayerActivity.this.historyStore.getAll();
                                for (int size = history.size() - 1; size >= 0; size--) {
                                    String str4 = history.get(size);
                                    if (str4.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(str4.substring(AppConstants.channelPrefix.length())) != null) {
                                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.add(Channel.channelMap.get(str4.substring(AppConstants.channelPrefix.length())));
                                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.add(Channel.channelMap.get(str4.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                            } else {
                                M3uTvBoxExoNormalTvPlayerActivity.this.favouritesMode = false;
                                M3uTvBoxExoNormalTvPlayerActivity.this.historyMode = false;
                                Log.d("NormalExoTvAPlayerct", "run: else called...");
                                ChannelCategory2 channelCategory2 = ChannelRepository.categories.get(position - 2);
                                if (channelCategory2.name.toLowerCase().contains("adults") || channelCategory2.name.toLowerCase().contains("adult") || channelCategory2.name.toLowerCase().contains("top xxx")) {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                    M3uTvBoxExoNormalTvPlayerActivity.this.showPinDialog(channelCategory2);
                                } else {
                                    M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.addAll(channelCategory2.channels);
                                    M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.addAll(channelCategory2.channels);
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                                    M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                                }
                            }
                        }
                        try {
                            if (!M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.isEmpty()) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.selectedChannel = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.get(0);
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                        try {
                            M3uTvBoxExoNormalTvPlayerActivity.this.channelCount = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.size();
                            if (M3uTvBoxExoNormalTvPlayerActivity.this.channelsCountText != null) {
                                M3uTvBoxExoNormalTvPlayerActivity.this.channelsCountText.setText("(" + M3uTvBoxExoNormalTvPlayerActivity.this.channelPosition + " / " + M3uTvBoxExoNormalTvPlayerActivity.this.channelCount + ")");
                            }
                        } catch (Exception e6) {
                            e6.printStackTrace();
                        }
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                }
            });
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    /**
     * Loads ChannelRepository.categories.get(0), which matches list row 2 selected here, creates
     * channelAdapter over visibleChannels, and plays its first channel with currentIndex 0. When
     * the repository has no categories, get(0) throws, the catch logs it, and no adapter is
     * created.
     */
    public final void loadFirstCategory() {
        try {
            this.visibleChannels.clear();
            this.allChannels.clear();
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            this.categoryList.requestFocus();
            this.categoryList.setSelection(2);
            ChannelCategory2 channelCategory2 = ChannelRepository.categories.get(0);
            this.visibleChannels.addAll(channelCategory2.channels);
            this.allChannels.addAll(channelCategory2.channels);
            this.channelCount = channelCategory2.channels.size();
            this.channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), this.displayMetrics.densityDpi) ? new ChannelAdapter(this, R.layout.text_item_androidtv, this.visibleChannels) : new ChannelAdapter(this, R.layout.text_item7, this.visibleChannels);
            this.channelAdapter.notifyDataSetChanged();
            this.channelList.setAdapter(this.channelAdapter);
            if (channelCategory2.channels != null && !channelCategory2.channels.isEmpty()) {
                this.currentIndex = 0;
                playChannel(channelCategory2.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts playback of a channel. The background resolver is started before currentChannel is
     * set; this works because the resolver's result is posted back to the main thread, which is
     * still running this method. With a null channel only pendingFullscreen is reset.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            SeekBar seekBar = this.progressBar2;
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            // The displayed number is taken from currentIndex before anything else runs. Example:
            // currentIndex 2 shows "3. name". Callers such as onResume leave currentIndex
            // unchanged, so the number stays the same.
            int i = this.currentIndex + 1;
            this.handler.removeCallbacks(this.playCurrentRunnable);
            String str = channel.url;
            new Thread(new StreamResolver(this, str)).start();
            Log.d("Robin", "ijkVideoView Actually Starts ");
            this.currentChannel = channel;
            try {
                if (this.playingSampleImage.getVisibility() == View.VISIBLE) {
                    this.playingSampleTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.playingSampleHidden = false;
                    new Handler().postDelayed(this.playingSampleHideRunnable, 100L);
                    this.playingSampleTouchTime = SystemClock.uptimeMillis();
                    this.playingSampleImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Records the play in history; addToHistory skips a name that is already stored.
                addToHistory(channel.name);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                // The favourite button offers removal when the store contains channelPrefix plus
                // the channel name, and adding otherwise.
                if (this.currentChannel != null && favourites != null) {
                    if (favourites.getAll().contains(AppConstants.channelPrefix + this.currentChannel.name)) {
                        this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            TextView textView = this.channelFullName;
            StringHelper.appendAndSetText(new StringBuilder().append(i).append(". "), channel.name, textView);
            // An empty logo string loads the bundled drawable directly; otherwise the logo URL is
            // loaded with that drawable as placeholder and as error image. A null logo throws here
            // and is only logged.
            try {
                (channel.logo.isEmpty() ? Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2))
                        : Glide.with(this).load(channel.logo).placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)).into(this.channelFullLogo);
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            if (this.pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Robin", "at the end of play LiveChannels ");
        }
        this.pendingFullscreen = false;
    }

    /**
     * Uses the TV or phone dialog layout. OK with blank text shows a toast and keeps the dialog
     * open; otherwise the dialog is dismissed and runSearch filters the current category.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View viewInflate = HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null) : getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            final EditText editText = (EditText) viewInflate.findViewById(R.id.search_et);
            Button button = (Button) viewInflate.findViewById(R.id.search_ok_button);
            Button button2 = (Button) viewInflate.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(viewInflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editText != null && StringHelper.isBlank(editText)) {
                        Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, M3uTvBoxExoNormalTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    M3uTvBoxExoNormalTvPlayerActivity.runSearch(M3uTvBoxExoNormalTvPlayerActivity.this, editText.getText().toString());
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * On a matching PIN the category's channels fill both vectors, channelCount is set, the first
     * row is selected and the dialog closes. Cancel leaves both vectors empty.
     */
    public void showPinDialog(final ChannelCategory2 channelCategory2) {
        try {
            final Dialog dialog = new Dialog(this);
            View viewInflate = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText editText = (EditText) viewInflate.findViewById(R.id.lock_et);
            Button button = (Button) viewInflate.findViewById(R.id.lock_ok_button);
            Button button2 = (Button) viewInflate.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(viewInflate);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input shows a toast. A PIN that does not match AppConstants.parentalPin
                    // shows a different toast, and the dialog stays open in both cases.
                    if (!StringHelper.textEquals(editText, "") && !StringHelper.isBlank(editText)) {
                        if (!StringHelper.textEquals(editText, AppConstants.parentalPin)) {
                            Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, M3uTvBoxExoNormalTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.addAll(channelCategory2.channels);
                        M3uTvBoxExoNormalTvPlayerActivity.this.allChannels.addAll(channelCategory2.channels);
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelCount = M3uTvBoxExoNormalTvPlayerActivity.this.visibleChannels.size();
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelList.invalidate();
                        M3uTvBoxExoNormalTvPlayerActivity.this.channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            return;
                        }
                        return;
                    }
                    Toast.makeText(M3uTvBoxExoNormalTvPlayerActivity.this, M3uTvBoxExoNormalTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // The context is wrapped by LocaleHelper before super.attachBaseContext, so resources for
        // this activity are resolved through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    /**
     * Stores channelPrefix plus the name; an entry that is already present is not added again, so
     * history keeps the order of each channel's first play.
     */
    public final void addToHistory(String str) {
        try {
            if (this.historyStore != null && !this.historyStore.getAll().contains(AppConstants.channelPrefix + str)) {
                this.historyStore.add(AppConstants.channelPrefix + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StringHelper.logIntPair("onActivityResult req=", requestCode, ", res=", resultCode, "NormalExoTvAPlayerct");
        // Request code 12219 re-enables playback and replays the current channel.
        if (requestCode == 12219) {
            this.skipRestart = false;
            this.playbackEnabled = true;
            playChannel(this.currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // destroyed is set before the release so that pending resolver callbacks and the clock and
        // EPG chains stop on their next run.
        this.destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // In fullscreen, DPAD_UP moves to the next row and DPAD_DOWN to the previous row. Both
        // still fall through to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.fullscreen) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.fullscreen) {
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoLayout.setVisibility(View.GONE);
                    return true;
                }
                exitFullscreen();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The player is released on pause rather than only paused; onRestart or onResume
            // builds a new one through playChannel.
            this.playbackEnabled = false;
            this.replayOnResume = true;
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        this.replayOnResume = false;
        // Replays only when a channel has been played before and skipRestart is false.
        if (!this.skipRestart) {
            if (this.currentChannel != null) {
                this.playbackEnabled = true;
                playChannel(this.currentChannel);
            }
            Log.d("NormalExoTvAPlayerct", "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.playbackEnabled = true;
        // Reached after a pause with no stop in between, because onRestart clears the flag on the
        // stop-and-restart path.
        if (this.replayOnResume) {
            this.replayOnResume = false;
            playChannel(this.currentChannel);
        }
    }

    /**
     * Width and height of -1 are ViewGroup.LayoutParams.MATCH_PARENT, so both the surface and its
     * container fill the parent. The lists lose focus so DPAD keys reach onKeyDown for channel
     * switching, and the channel info is shown with its 5 s hide timer.
     */
    public void enterFullscreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        this.surfaceView.setLayoutParams(layoutParams);
        this.surfaceView.setFocusable(true);
        this.surfaceView.requestFocus();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
        layoutParams2.width = -1;
        layoutParams2.height = -1;
        layoutParams2.alignWithParent = true;
        layoutParams2.leftMargin = 0;
        layoutParams2.topMargin = 0;
        layoutParams2.rightMargin = 0;
        this.videoViewLayout.setLayoutParams(layoutParams2);
        this.categoryList.setFocusable(false);
        this.channelList.setFocusable(false);
        this.fullscreen = true;
        if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
            this.channelInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            this.channelInfoHidden = false;
            new Handler().postDelayed(this.channelInfoHideRunnable, 1000L);
            this.channelInfoTouchTime = SystemClock.uptimeMillis();
            this.channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyDisplayMode();
    }

    public void exitFullscreen() {
        // Restores the list selection to the playing row when currentIndex is within
        // visibleChannels, unless the one-shot skipSelectionRestore is set.
        if (!this.skipSelectionRestore) {
            try {
                int i = this.currentIndex;
                if (i < this.visibleChannels.size()) {
                    this.channelList.setSelection(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.skipSelectionRestore = false;
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            // The embedded box is 515 × 290 dp on TV devices and 622 × 350 dp elsewhere, converted
            // by density. Example: density 2.0 gives 1030 × 580 px on TV and 1244 × 700 px
            // otherwise.
            layoutParams.width = (int) (displayMetrics.density * 515.0f);
            layoutParams.height = (int) (displayMetrics.density * 290.0f);
            this.channelInfoLayout.setVisibility(View.GONE);
            this.surfaceView.setLayoutParams(layoutParams);
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
            layoutParams2.width = (int) (this.displayMetrics.density * 515.0f);
            layoutParams2.height = (int) (this.displayMetrics.density * 290.0f);
            this.videoViewLayout.setLayoutParams(layoutParams2);
        } else {
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            layoutParams3.width = (int) (displayMetrics2.density * 622.0f);
            layoutParams3.height = (int) (displayMetrics2.density * 350.0f);
            this.channelInfoLayout.setVisibility(View.GONE);
            this.surfaceView.setLayoutParams(layoutParams3);
            this.surfaceView.clearFocus();
            this.surfaceView.setFocusable(false);
            RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
            layoutParams4.width = (int) (this.displayMetrics.density * 622.0f);
            layoutParams4.height = (int) (this.displayMetrics.density * 350.0f);
            this.videoViewLayout.setLayoutParams(layoutParams4);
        }
        this.categoryList.setFocusable(true);
        this.channelList.setFocusable(true);
        this.fullscreen = false;
        this.channelList.requestFocus();
        applyDisplayMode();
    }

    /**
     * Delegates the window's system UI handling to HomeActivity.hideSystemUi after each layout
     * change.
     */
    public void applyDisplayMode() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    /**
     * At the last row the current channel is replayed instead of wrapping. Example: 10 rows with
     * currentIndex 9 replays row 9. In fullscreen the channel info is shown or its timer
     * refreshed.
     */
    public void nextChannel() {
        try {
            if (this.currentIndex + 1 < this.visibleChannels.size()) {
                this.currentIndex++;
                playChannel(this.visibleChannels.get(this.currentIndex));
            } else {
                playChannel(this.currentChannel);
            }
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.channelInfoHidden = false;
                    new Handler().postDelayed(this.channelInfoHideRunnable, 1000L);
                    this.channelInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At row 0 the current channel is replayed instead of wrapping to the end.
     */
    public void previousChannel() {
        try {
            if (this.currentIndex - 1 >= 0) {
                this.currentIndex--;
                playChannel(this.visibleChannels.get(this.currentIndex));
            } else {
                playChannel(this.currentChannel);
            }
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    this.channelInfoHidden = false;
                    new Handler().postDelayed(this.channelInfoHideRunnable, 1000L);
                    this.channelInfoTouchTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the layout is already visible only the touch time is refreshed; otherwise a new hide
     * chain starts and the layout is shown.
     */
    public final void showChannelInfo() {
        try {
            if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                this.channelInfoTouchTime = SystemClock.uptimeMillis();
            } else {
                this.channelInfoHidden = false;
                new Handler().postDelayed(this.channelInfoHideRunnable, 1000L);
                this.channelInfoTouchTime = SystemClock.uptimeMillis();
                this.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
