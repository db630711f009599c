/*
 * Runs a live TV screen that fills a category list and a channel list from ChannelRepository and
 * plays the chosen channel through ExoPlayer. onCreate builds the views and listeners, then calls
 * loadCategoryList, which plays the first channel of the first repository category. playChannel
 * starts a UrlResolveTask thread that follows one HTTP redirect and then, on the UI thread, calls
 * preparePlayer only if that channel is still current. channelList is what the channel adapter
 * shows and unfilteredChannels is the category's full list for search; both are rebuilt in place
 * on every category change. Overlays and timers use self-reposting Runnables that compare a
 * timestamp field against SystemClock.uptimeMillis, and lifecycle callbacks release the player on
 * pause and replay currentChannel on resume or restart.
 */
package com.dalvaria.meplayerib4k.LiveTv;

import app.util.LocaleHelper;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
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
import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.TrackInfo;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.listeners.FavouriteButtonListener;
import app.core.listeners.M3uLiveTvScreen;
import app.core.listeners.PlayerEventListener;
import app.core.listeners.SearchClickListener;
import app.core.listeners.SearchKeyListener;
import app.core.listeners.PlayerRenderListener;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.channellist.ChannelAdapter;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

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

/**
 * Implements M3uLiveTvScreen, so listener classes such as PlayerEventListener, SearchClickListener
 * and FavouriteButtonListener receive this activity and call back into its public methods and
 * fields. The static fields are shared by every instance of the activity, while all playback and
 * list state is per instance.
 */
public class M3uTvBoxExoTvPlayerActivity extends AppCompatActivity implements M3uLiveTvScreen {
    /**
     * Set in onCreate from the default display, then snapped: a height between 1001 and 1399
     * becomes 1080, and one between 651 and 799 becomes 720.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Created in onCreate only while still null, so one store is kept for the process and reused
     * by later instances. Entries are AppConstants.channelPrefix followed by a channel name.
     */
    public static FavouritesStore favourites;
    public static String dateFormatPattern;
    public static String timeFormatPattern;
    /**
     * playingSampleImg, playingSampleTime and playingSampleHidden work together: playChannel shows
     * the image and stamps the time, and playingSampleHideTask hides it once 500 ms pass with no
     * newer stamp.
     */
    public ImageView playingSampleImg;
    /**
     * Together with sampleImg and sampleTouchTime, debounces category selection. categoryLoadTask
     * keeps polling while this is false and the last touch is under 500 ms old.
     */
    public boolean sampleHidden;
    public long playingSampleTime;
    /**
     * Catalogue position: 0 means favourites, 1 means recent channels, and any n of 2 or more maps
     * to ChannelRepository.categories.get(n - 2).
     */
    public int categoryIndex;
    public boolean playingSampleHidden;
    public SeekBar progressBar;
    /**
     * Set first thing in onDestroy. clockTask and epgTask stop reposting once it is true, and
     * UrlResolveTask drops its result.
     */
    public boolean destroyed;
    public ListView catList;
    public long infoShownTime;
    public ListView chanList;
    /**
     * While true, onRestart does not replay anything. onActivityResult clears it for request code
     * 12219.
     */
    public boolean pendingRestart;
    public ChannelAdapter channelAdapter;
    public RelativeLayout catListLayout;
    /**
     * preparePlayer hands the media source to the player only while this is true. onPause clears
     * it, so a redirect that resolves late does not start playback in the background.
     */
    public boolean playerActive;
    /**
     * Set by onPause and consumed by onResume. onRestart clears it so that a stop and restart does
     * not replay twice.
     */
    private boolean replayOnResume;
    public TextView viewingChannelText;
    public t0 player;
    public ImageView channelFullLogo;
    public SurfaceView surfaceView;
    public TextView channelFullName;
    public d_2 trackSelector;
    public View channelInfoLayout;
    /**
     * Rebuilt by buildTrackLists each time it runs, and never null after the first run.
     */
    public ArrayList<TrackInfo> audioTracks;
    public SeekBar progressBar2;
    public ArrayList<TrackInfo> textTracks;
    public LinearLayout forwardBackwardLayout;
    public ArrayList<TrackInfo> videoTracks;
    public TextView forwardLabel;
    public ListView shortEpg;
    /**
     * Seconds waiting to be applied by seekTask. seekTask multiplies it by 1000 in place and then
     * resets it to 0.
     */
    public int forwardSeconds;
    public EpgAdapter2 epgAdapter;
    public int backwardSeconds;
    public EpgAdapterTv epgAdapterTv;
    public boolean forwardPending;
    public boolean backwardPending;
    public ZoneId serverZone;
    /**
     * Uptime of the latest seek key press. seekTask waits until this is more than one second old
     * before it applies the pending values.
     */
    public long seekPressTime;
    public ZoneId localZone;
    public boolean seekFinished;
    public ProgressCalculator epgProgressCalculator;
    public String epgStart;
    public TextView channelsCategory;
    public String currentTimeText;
    public TextView vodDateTime;
    /**
     * Length in milliseconds of the current programme, as last computed by epgTask. It includes
     * the midnight correction when that applies.
     */
    public long epgOffset;
    public String epgEnd;
    public Button searchButton;
    public boolean loadingChannels;
    public Button favouriteButton;
    public boolean videoViewShown;
    public RelativeLayout videoViewLayout;
    /**
     * True between enterFullscreen and exitFullscreen. It changes the meaning of D-pad up, down
     * and back in onKeyDown, and it makes list clicks leave fullscreen.
     */
    public boolean fullscreen;
    /**
     * Read by playChannel, which calls enterFullscreen when this is set and then clears it at the
     * end of every call, including a call with a null channel.
     */
    public boolean fullscreenPending;
    /**
     * currentChannel is what was last passed to playChannel; selectedChannel only follows the
     * highlighted row of chanList and the first row after a category load.
     */
    public Channel currentChannel;
    public Channel selectedChannel;
    public boolean showingRecent;
    public RelativeLayout topRelativeLayout;
    public boolean categoryListReady;
    public HistoryStore recentChannels;
    public TextView channelsCount;
    public UiModeManager uiModeManager;
    public ImageView epgSampleImg;
    /**
     * Size of channelList as of the last category load or unlock, shown as the second number in
     * channelsCount.
     */
    public int totalChannels;
    public long epgSampleTime;
    public String epgData;
    public boolean epgSampleHidden;
    public TextView channelResolution;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView sampleImg;
    public long sampleTouchTime;
    public String keyUpAction = "keyUpPress";
    public String keyDownAction = "keyDownPress";
    /**
     * Set to keyDownAction or keyUpAction by the chanList key listener before the EPG sample image
     * is shown.
     */
    public String lastKeyAction = "";
    /**
     * Hides epgSampleImg after 500 ms of uptime with no newer epgSampleTime. Until then it reposts
     * itself every 100 ms. For example, keys at 0 and 300 ms keep it polling, and the first run
     * after 800 ms hides the image.
     */
    public Runnable channelHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.epgSampleTime > 500L) {
                    M3uTvBoxExoTvPlayerActivity.this.epgSampleHidden = true;
                    M3uTvBoxExoTvPlayerActivity.this.epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (M3uTvBoxExoTvPlayerActivity.this.lastKeyAction.equals(M3uTvBoxExoTvPlayerActivity.this.keyDownAction)) {
                            if (M3uTvBoxExoTvPlayerActivity.this.chanList != null) {
                                M3uTvBoxExoTvPlayerActivity.this.chanList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (M3uTvBoxExoTvPlayerActivity.this.channelList != null
                                            && !M3uTvBoxExoTvPlayerActivity.this.channelList.isEmpty()) {
                                        M3uTvBoxExoTvPlayerActivity.this.channelList.size();
                                    }
                                } else if (M3uTvBoxExoTvPlayerActivity.this.channelList != null
                                        && !M3uTvBoxExoTvPlayerActivity.this.channelList.isEmpty()) {
                                    M3uTvBoxExoTvPlayerActivity.this.channelList.size();
                                }
                            }
                        } else if (M3uTvBoxExoTvPlayerActivity.this.chanList != null) {
                            M3uTvBoxExoTvPlayerActivity.this.chanList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (M3uTvBoxExoTvPlayerActivity.this.channelList != null) {
                                    M3uTvBoxExoTvPlayerActivity.this.channelList.isEmpty();
                                }
                            } else if (M3uTvBoxExoTvPlayerActivity.this.channelList != null) {
                                M3uTvBoxExoTvPlayerActivity.this.channelList.isEmpty();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!M3uTvBoxExoTvPlayerActivity.this.epgSampleHidden) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.channelHideTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same debounce as channelHideTask, but driven by playChannel: it hides playingSampleImg 500
     * ms after the last channel switch and polls every 100 ms until then.
     */
    public Runnable playingSampleHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.playingSampleTime > 500L) {
                    M3uTvBoxExoTvPlayerActivity.this.playingSampleHidden = true;
                    M3uTvBoxExoTvPlayerActivity.this.playingSampleImg.setVisibility(View.GONE);
                    try {
                        int sdkInt = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!M3uTvBoxExoTvPlayerActivity.this.playingSampleHidden) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.playingSampleHideTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The ChannelAdapter is built over this same Vector in loadCategoryList, so it is always
     * changed in place with clear and add. If it were reassigned, the adapter would keep showing
     * the old object.
     */
    public Vector<Channel> channelList = new Vector<>();
    /**
     * The full channel set of the current category. filterChannels copies matches from here into
     * channelList, so a search can narrow the list without losing the source.
     */
    public Vector<Channel> unfilteredChannels = new Vector<>();
    /**
     * Used only to remove pending replayTask posts in playChannel. The timed tasks post through
     * fresh Handler instances instead.
     */
    public Handler handler = new Handler();
    /**
     * Replays currentChannel. playChannel removes any queued run of it from handler before
     * starting a new stream.
     */
    public Runnable replayTask = new Runnable() {
        @Override
        public void run() {
            M3uTvBoxExoTvPlayerActivity playerActivity = M3uTvBoxExoTvPlayerActivity.this;
            playerActivity.playChannel(playerActivity.currentChannel);
        }
    };
    /**
     * When true, the next exitFullscreen keeps the current chanList selection instead of moving it
     * to channelIndex. It is then reset to false.
     */
    public boolean skipSelection = false;
    /**
     * Position in channelList of the channel last played by index. It stays -1 until the first
     * click or until loadCategoryList plays item 0.
     */
    public int channelIndex = -1;
    public boolean itemClickBlocked = false;
    public boolean showingFavourites = false;
    /**
     * One-based index of the highlighted row, shown as "(position / total)". A category load does
     * not reset it.
     */
    public int channelPosition = 0;
    /**
     * Debounced category load started by catList selection. Once 500 ms pass with no newer
     * selection, it hides sampleImg and rebuilds channelList and unfilteredChannels for
     * categoryIndex. Outside that debounce it matches the catList click listener.
     */
    public Runnable categoryLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.sampleTouchTime <= 500L) {
                    if (!M3uTvBoxExoTvPlayerActivity.this.sampleHidden) {
                        new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.categoryLoadTask, 100L);
                    }
                    return;
                }
                M3uTvBoxExoTvPlayerActivity.this.sampleHidden = true;
                M3uTvBoxExoTvPlayerActivity.this.sampleImg.setVisibility(View.GONE);
                // In fullscreen the sample image is hidden but the lists are left alone, so the
                // picture keeps its category while the channel list is hidden.
                if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                    return;
                }
                M3uTvBoxExoTvPlayerActivity.this.loadingChannels = true;
                M3uTvBoxExoTvPlayerActivity.this.channelList.clear();
                M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.clear();
                if (M3uTvBoxExoTvPlayerActivity.this.categoryIndex == 0) {
                    ChannelRepository.favouriteNames.clear();
                    M3uTvBoxExoTvPlayerActivity.this.showingFavourites = true;
                    M3uTvBoxExoTvPlayerActivity.this.showingRecent = false;
                    // Favourites are stored as prefix plus name. The prefix is stripped and the
                    // name looked up in Channel.channelMap; entries without the prefix or not in
                    // the map are skipped. favouriteNames is rebuilt from the same pass.
                    for (String favId : M3uTvBoxExoTvPlayerActivity.favourites.getAll()) {
                        try {
                            if (favId.startsWith(AppConstants.channelPrefix)) {
                                if (Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())) != null) {
                                    M3uTvBoxExoTvPlayerActivity.this.channelList.add(Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())));
                                    M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.add(Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())));
                                    ChannelRepository.favouriteNames.add(Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())).name);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                    M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                    M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                } else if (M3uTvBoxExoTvPlayerActivity.this.categoryIndex == 1) {
                    M3uTvBoxExoTvPlayerActivity.this.showingFavourites = false;
                    M3uTvBoxExoTvPlayerActivity.this.showingRecent = true;
                    Vector<String> recentChannelList = M3uTvBoxExoTvPlayerActivity.this.recentChannels.getAll();
                    // Walks the stored recent entries from last to first, so the list shows them
                    // in reverse storage order. Only entries with the prefix that resolve in
                    // Channel.channelMap are added.
                    for (int i = recentChannelList.size() - 1; i >= 0; i--) {
                        String recId = recentChannelList.get(i);
                        if (recId.startsWith(AppConstants.channelPrefix)) {
                            if (Channel.channelMap.get(recId.substring(AppConstants.channelPrefix.length())) != null) {
                                M3uTvBoxExoTvPlayerActivity.this.channelList.add(Channel.channelMap.get(recId.substring(AppConstants.channelPrefix.length())));
                                M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.add(Channel.channelMap.get(recId.substring(AppConstants.channelPrefix.length())));
                            }
                        }
                    }
                    M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                    M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                    M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                } else {
                    M3uTvBoxExoTvPlayerActivity.this.showingFavourites = false;
                    M3uTvBoxExoTvPlayerActivity.this.showingRecent = false;
                    Log.d("M3uClassicExoLiveTvBoxA", "run: else called...");
                    // Offset by two because positions 0 and 1 are favourites and recent. For
                    // example categoryIndex 5 reads categories.get(3). An index past the end
                    // throws, the outer catch logs it, and the count update below is skipped.
                    ChannelCategory2 category = ChannelRepository.categories.get(M3uTvBoxExoTvPlayerActivity.this.categoryIndex - 2);
                    // Any category whose lower-cased name contains "adult" or "top xxx", such as
                    // "Adult Movies", is gated. The lists stay empty and showLockDialog fills them
                    // only after the right PIN.
                    if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")
                            || category.name.toLowerCase().contains("top xxx")) {
                        // Notifies the adapter without adding anything, so the channel column
                        // shows empty behind the PIN dialog.
                        M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoTvPlayerActivity.this.showLockDialog(category);
                    } else {
                        M3uTvBoxExoTvPlayerActivity.this.channelList.addAll(category.channels);
                        M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.addAll(category.channels);
                        M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                        M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Selects the first row as selectedChannel. On an empty or locked category the
                // previous selectedChannel is kept.
                if (!M3uTvBoxExoTvPlayerActivity.this.channelList.isEmpty()) {
                    M3uTvBoxExoTvPlayerActivity.this.selectedChannel = M3uTvBoxExoTvPlayerActivity.this.channelList.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // For a locked category this runs before the PIN is entered, so the total shows 0
                // until a later selection repaints the text.
                M3uTvBoxExoTvPlayerActivity.this.totalChannels = M3uTvBoxExoTvPlayerActivity.this.channelList.size();
                if (M3uTvBoxExoTvPlayerActivity.this.channelsCount != null) {
                    M3uTvBoxExoTvPlayerActivity.this.channelsCount.setText("(" + M3uTvBoxExoTvPlayerActivity.this.channelPosition
                            + " / " + M3uTvBoxExoTvPlayerActivity.this.totalChannels + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Writes the current time as HH:mm into vodDateTime and reposts itself every 20 s. onCreate
     * sets the first value at once and starts the chain. It stops after onDestroy.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (M3uTvBoxExoTvPlayerActivity.this.vodDateTime != null) {
                    M3uTvBoxExoTvPlayerActivity.this.vodDateTime.setText(sdf.format(calendar.getTime()));
                }
                if (!M3uTvBoxExoTvPlayerActivity.this.destroyed) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.clockTask, 20000L);
                }
            } catch (Exception e) {
                Log.d("PlayerDebug", "Exception in setTime");
            }
        }
    };
    public boolean infoHidden = false;
    /**
     * Hides channelInfoLayout once more than 5 s of uptime pass since infoShownTime, checking once
     * per second. For example, if the panel is shown at 0 and the time is restamped at 3 s, it
     * hides on the first check after 8 s.
     */
    public Runnable infoHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.infoShownTime > 5000L) {
                    M3uTvBoxExoTvPlayerActivity.this.infoHidden = true;
                    if (M3uTvBoxExoTvPlayerActivity.this.channelInfoLayout != null) {
                        M3uTvBoxExoTvPlayerActivity.this.channelInfoLayout.setVisibility(View.GONE);
                    }
                    // onInfoHidden is called after every hide and is currently empty.
                    M3uTvBoxExoTvPlayerActivity.this.onInfoHidden();
                } else if (!M3uTvBoxExoTvPlayerActivity.this.infoHidden) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.infoHideTask, 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    // Applies the pending forward/backward seek once the keys have been idle for a second.
    public Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Waits until no seek key has been pressed for a full second, so quick repeated
                // presses add up into one jump.
                if (SystemClock.uptimeMillis() - M3uTvBoxExoTvPlayerActivity.this.seekPressTime > 1000L) {
                    M3uTvBoxExoTvPlayerActivity.this.seekFinished = true;
                    // Without forwardLabel nothing is applied, but seekFinished is already true,
                    // so the chain stops and the pending values are kept.
                    if (M3uTvBoxExoTvPlayerActivity.this.forwardLabel != null) {
                        if (M3uTvBoxExoTvPlayerActivity.this.forwardPending && M3uTvBoxExoTvPlayerActivity.this.player != null) {
                            long currentPosition = M3uTvBoxExoTvPlayerActivity.this.player.getCurrentPosition();
                            // Clamped against the duration. For example, at position 60,000 ms
                            // with forwardSeconds 10, the target is 70,000 ms if that is not
                            // beyond getDuration(); otherwise the duration itself is passed.
                            if (M3uTvBoxExoTvPlayerActivity.this.forwardSeconds * 1000L + currentPosition
                                    <= M3uTvBoxExoTvPlayerActivity.this.player.getDuration()) {
                                M3uTvBoxExoTvPlayerActivity.this.forwardSeconds *= 1000;
                                M3uTvBoxExoTvPlayerActivity.this.player.a(currentPosition
                                        + M3uTvBoxExoTvPlayerActivity.this.forwardSeconds);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.player.a(M3uTvBoxExoTvPlayerActivity.this.player.getDuration());
                            }
                        }
                        if (M3uTvBoxExoTvPlayerActivity.this.backwardPending && M3uTvBoxExoTvPlayerActivity.this.player != null) {
                            long currentPosition = M3uTvBoxExoTvPlayerActivity.this.player.getCurrentPosition();
                            if (M3uTvBoxExoTvPlayerActivity.this.backwardSeconds + currentPosition
                                    <= M3uTvBoxExoTvPlayerActivity.this.player.getDuration()) {
                                M3uTvBoxExoTvPlayerActivity.this.backwardSeconds *= 1000;
                                M3uTvBoxExoTvPlayerActivity.this.player.a(currentPosition
                                        + M3uTvBoxExoTvPlayerActivity.this.backwardSeconds);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.player.a(M3uTvBoxExoTvPlayerActivity.this.player.getDuration());
                            }
                        }
                        // Pending amounts and flags are cleared so that the next key press starts
                        // a new count. The overlay is hidden and the channel info is shown again.
                        M3uTvBoxExoTvPlayerActivity.this.forwardSeconds = 0;
                        M3uTvBoxExoTvPlayerActivity.this.backwardSeconds = 0;
                        M3uTvBoxExoTvPlayerActivity.this.forwardPending = false;
                        M3uTvBoxExoTvPlayerActivity.this.backwardPending = false;
                        M3uTvBoxExoTvPlayerActivity.this.forwardBackwardLayout.setVisibility(View.GONE);
                        M3uTvBoxExoTvPlayerActivity.this.showChannelInfo();
                    }
                } else if (!M3uTvBoxExoTvPlayerActivity.this.seekFinished) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.seekTask, 100L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared with the short EPG adapter built in onCreate. epgTask reads entry 0 as the programme
     * now airing, and its start and end strings must parse with timeParser.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();
    /**
     * Parses EPG start and end times and formats the current time, all as HH:mm.
     */
    public SimpleDateFormat timeParser;
    public Runnable epgTask;

    static {
        new LinkedList<>();
        favourites = null;
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    /**
     * Copies the field before the null check. After the two calls it nulls player, so the next
     * preparePlayer builds a new instance. Called from onPause and onDestroy.
     */
    public void releasePlayer() {
        t0 currentPlayer = player;
        if (currentPlayer != null) {
            currentPlayer.c(false);
            player.v();
            player = null;
        }
    }

    /**
     * Walks three levels: an outer index i, track groups j within info.c[i], and formats c within
     * each group. Each format is sorted by the code player.b(i) returns: 1 goes to audio, 2 to
     * video (labelled with format.g), and 3 to text unless its MIME type is application/cea-608. A
     * null info leaves three empty lists.
     */
    public final void buildTrackLists(f_2.a info) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.a; i++) {
            d0 groupArray = info.c[i];
            for (int j = 0; j < groupArray.c; j++) {
                c0 group = groupArray.d[j];
                for (int c = 0; c < group.c; c++) {
                    b.d.a.a.c0 format = group.d[c];
                    // The code depends only on i, so every format under one outer index lands in
                    // the same list.
                    int trackType = player.b(i);
                    if (trackType == 1) {
                        audioTracks.add(new TrackInfo(j, groupArray, i, format.C));
                    } else if (trackType == 2) {
                        videoTracks.add(new TrackInfo(j, groupArray, i, String.valueOf(format.g)));
                    } else if (trackType == 3 && !format.k.equals("application/cea-608")) {
                        textTracks.add(new TrackInfo(j, groupArray, i, format.C));
                    }
                }
            }
        }
        if (textTracks.size() > 0) {
            // Once any text track exists, an entry with group and index -1 is put at position 0,
            // ahead of the real text tracks.
            textTracks.add(0, new TrackInfo(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Builds the player only if none exists, then picks a media source from the URL's last path
     * segment. A segment containing m3u or m3u8 in lower or upper case uses HLS, "index.m3u8" for
     * example. One containing mpd or MPD uses DASH. Anything else, a ".ts" segment for example,
     * goes through the generic source w with an extractors factory. Mixed case such as "M3u8"
     * matches neither test and also takes the generic path.
     */
    public final void preparePlayer(String tvChannelUrl) {
        // videoViewShown is false from onCreate on, so the layout is made visible here only if
        // some other code sets it.
        if (videoViewShown) {
            RelativeLayout relativeLayout = this.videoViewLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
        // Setup and listener registration happen once per player instance. Because releasePlayer
        // nulls the field, every resume after a pause rebuilds the player and registers new
        // listeners.
        if (player == null) {
            b.d.a.a.g1.b_2.d_2 trackSelectionFactory = new b.d.a.a.g1.b_2.d_2();
            trackSelector = new d_2(trackSelectionFactory);
            s loadControl = new s();
            player = c.a.a.a.a.a(this, new u(this, 2), trackSelector, loadControl);
            player.c(1);
            player.a(surfaceView);
            t0 listenerPlayer = player;
            PlayerEventListener playerListener = new PlayerEventListener(this);
            listenerPlayer.x();
            listenerPlayer.c.h.addIfAbsent(new b.d.a.a.n.a(playerListener));
            t0 videoPlayer = player;
            PlayerRenderListener trackSelectionListener = new PlayerRenderListener(this);
            videoPlayer.f.add(trackSelectionListener);
        }
        player.c(false);
        // A new OkHttp client is made for each stream. It sends the same User-Agent text as
        // resolveRedirectUrl, so the redirect lookup and the playback requests identify themselves
        // alike.
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        okhttp3.OkHttpClient client = builder.build();
        p bandwidthMeter = new p();
        r dataSourceFactory = new r(this, bandwidthMeter, new b.d.a.a.z0.b.b_2(client, "cardimumtea"));
        new e_2().a(9);
        String lastPathSegment = Uri.parse(tvChannelUrl).getLastPathSegment();
        b.d.a.a.e1.l mediaSource;
        if (lastPathSegment.contains("m3u8") || lastPathSegment.contains("m3u") || lastPathSegment.contains("M3U8")
                || lastPathSegment.contains("M3U")) {
            b.d.a.a.e1.i0.f_2 extractorFactory = new b.d.a.a.e1.i0.f_2();
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).a(extractorFactory).createMediaSource(Uri.parse(tvChannelUrl));
        } else if (lastPathSegment.contains("mpd") || lastPathSegment.contains("MPD")) {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(tvChannelUrl));
        } else {
            e_2 extractorsFactory = new e_2();
            b.d.a.a.i1.s loadErrorPolicy = new b.d.a.a.i1.s();
            Uri uri = Uri.parse(tvChannelUrl);
            mediaSource = new w(uri, dataSourceFactory, extractorsFactory, loadErrorPolicy, null, 1048576, null);
        }
        // Skipped while the activity is paused. The player then exists but gets no source until
        // playChannel runs again from onResume or onRestart.
        if (playerActive) {
            player.a(mediaSource);
            player.a(true);
        }
    }

    /**
     * Case-insensitive substring match against the whole current category. For example "news"
     * keeps "BBC News HD". An empty word returns without changes, so it does not restore the full
     * list. The selection is not reset, and totalChannels keeps the unfiltered count.
     */
    public final void filterChannels(String word) {
        try {
            if (word.length() != 0) {
                this.channelList.clear();
                for (Channel channel : this.unfilteredChannels) {
                    if (channel.name.toLowerCase().contains(word.toLowerCase())) {
                        this.channelList.add(channel);
                    }
                }
                this.channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the stored favourites. The adapter is
     * refreshed only when value equals "yes", ignoring case. onCreate passes "no" because
     * channelAdapter is not created until loadCategoryList runs later in onCreate.
     */
    public final void refreshFavourites(String value) {
        try {
            if (favourites != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChNameList: clear...");
                for (String chid : favourites.getAll()) {
                    try {
                        // Entries without CHANNEL_PREFIX, or whose remainder is not in
                        // Channel.channelMap, are skipped.
                        if (chid.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(chid.substring(AppConstants.channelPrefix.length())) != null) {
                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(chid.substring(AppConstants.channelPrefix.length())).name);
                            Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChNameList: please...");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (value.equalsIgnoreCase("yes")) {
                Log.d("M3uClassicExoLiveTvBoxA", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                this.channelAdapter.notifyDataSetChanged();
                this.chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        Log.d("M3uClassicExoLiveTvBoxA", new StringBuilder("onCreate 11: ").append(this.isTablet).append(" ")
                .append(this.displayMetrics.densityDpi).append(" ").append(this.displayMetrics.density).append(" ")
                .append(this.displayMetrics.widthPixels).append(" ").append(this.displayMetrics.heightPixels).toString());
        this.uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // HomeActivity.isTvDevice picks the TV layout or the other one. The same test later picks
        // the EPG, category and channel adapters and the windowed video size.
        setContentView(HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi) ? R.layout.activity_m3u_tv_box_exo_tv_player_tv : R.layout.activity_m3u_tv_box_exo_tv_player);
        if (this.isTablet) {
            // Both branches set the same two flags.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            applyImmersiveMode();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try {
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception e) {
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        DisplayMetrics displayMetrics2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics2);
        Log.d("M3uClassicExoLiveTvBoxA", "metrics density: " + displayMetrics2.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("M3uClassicExoLiveTvBoxA", "Height: " + screenHeight);
        // Snaps near-standard sizes: a height of 1200 is stored as 1080 and 700 as 720. A width of
        // 1900 becomes 1920 and 1300 becomes 1280. Values outside these bands, 1500 for example,
        // are kept as measured.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("M3uClassicExoLiveTvBoxA", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        // Backed by epgEntries. It is made non-focusable so D-pad focus moves between the category
        // and channel lists without stopping on the EPG.
        this.shortEpg = (ListView) findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(this.uiModeManager, displayMetrics2.densityDpi)) {
            this.epgAdapterTv = new EpgAdapterTv(this.epgEntries, this);
            this.shortEpg.setAdapter(this.epgAdapterTv);
        } else {
            this.epgAdapter = new EpgAdapter2(this.epgEntries, this);
            this.shortEpg.setAdapter(this.epgAdapter);
        }
        this.shortEpg.setFocusable(false);
        this.playingSampleImg = (ImageView) findViewById(R.id.playing_sample_img);
        this.epgSampleImg = (ImageView) findViewById(R.id.epg_sample_img);
        try {
            this.searchButton = (Button) findViewById(R.id.search_button);
            this.favouriteButton = (Button) findViewById(R.id.favourite_button);
            this.searchButton.setOnClickListener(new SearchClickListener(this));
            this.searchButton.setOnKeyListener(new SearchKeyListener(this));
            // A new activity has no currentChannel yet here, so this label is normally set first
            // by playChannel.
            if (this.currentChannel != null && favourites != null) {
                if (favourites.getAll().contains(AppConstants.channelPrefix + this.currentChannel.name)) {
                    this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            this.favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView viewingChannelProgram = (TextView) findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = (TextView) findViewById(R.id.viewing_channel_desc);
        this.viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        this.channelsCount = (TextView) findViewById(R.id.channels_count);
        this.channelInfoLayout = findViewById(R.id.channel_info_layout);
        this.channelFullLogo = (ImageView) findViewById(R.id.channel_full_logo);
        this.channelFullName = (TextView) findViewById(R.id.channel_full_name);
        TextView viewingChannelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        this.channelsCategory = (TextView) findViewById(R.id.channels_category);
        TextView currentProgramDateTime = (TextView) findViewById(R.id.current_program_date_time);
        TextView nextChannelFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = (TextView) findViewById(R.id.next_program_date_time);
        // Both bars run from 0 to 100. epgTask writes the value from ProgressCalculator into
        // progressBar2, and playChannel sets it back to 0 on every switch.
        this.progressBar = (SeekBar) findViewById(R.id.progressBar);
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);
        this.progressBar2 = (SeekBar) findViewById(R.id.progressBar2);
        this.progressBar2.setProgress(0);
        this.progressBar2.setMax(100);
        this.epgProgressCalculator = new ProgressCalculator();
        this.forwardSeconds = 0;
        this.backwardSeconds = 0;
        this.forwardPending = false;
        this.backwardPending = false;
        this.forwardLabel = (TextView) findViewById(R.id.sec_forward);
        this.forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        this.forwardBackwardLayout.setVisibility(View.GONE);
        try {
            this.skipSelection = false;
            this.pendingRestart = false;
            this.showingFavourites = false;
            this.playerActive = true;
            this.categoryListReady = false;
            // Kept in the static field, so a later instance reuses the store made by the first.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            this.recentChannels = new HistoryStore(this);
            refreshFavourites("no");
            this.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("M3uClassicExoLiveTvBoxA", "onCreate: " + screenWidth * 9 / 16);
            // The surface cannot take focus in the windowed layout. enterFullscreen makes it
            // focusable and exitFullscreen undoes that. A tap or click toggles between the two
            // modes.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    M3uTvBoxExoTvPlayerActivity activity = M3uTvBoxExoTvPlayerActivity.this;
                    if (!activity.fullscreen) {
                        activity.enterFullscreen();
                    } else {
                        activity.exitFullscreen();
                    }
                }
            });
            this.catList = (ListView) findViewById(R.id.cat_list);
            this.chanList = (ListView) findViewById(R.id.chan_list);
            this.catListLayout = (RelativeLayout) findViewById(R.id.cat_list_layout);
            this.sampleImg = (ImageView) findViewById(R.id.sample_img);
            this.channelResolution = (TextView) findViewById(R.id.channel_resolution);
            this.videoViewLayout = (RelativeLayout) findViewById(R.id.video_view_rl);
            this.videoViewShown = false;
            try {
                this.vodDateTime = (TextView) findViewById(R.id.vod_date_time);
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                this.vodDateTime.setText(sdf.format(calendar.getTime()));
                // The time is shown once at once, and clockTask then refreshes it every 20 s.
                new Handler().postDelayed(this.clockTask, 20000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new SimpleDateFormat(dateFormatPattern);
            new SimpleDateFormat(timeFormatPattern);
            // java.time's ZoneId is only available from API 26 on Android, so below that
            // serverZone and localZone stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.serverZone = ZoneId.of(AppConstants.serverTimeZone);
                this.localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d("M3uClassicExoLiveTvBoxA", "onCreate: " + AppConstants.serverTimeZone + " " + this.serverZone + " " + this.localZone);
            }
            // D-pad right or left moves focus to the first channel and hides the category panel.
            // Returning false lets the default handling run too.
            this.catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // The search and favourite buttons are non-focusable for 500 ms while focus
                    // moves to the first channel row, and then become focusable again. The
                    // category panel is hidden with the bottom_down animation.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoTvPlayerActivity activity = M3uTvBoxExoTvPlayerActivity.this;
                            activity.searchButton.setFocusable(false);
                            activity.favouriteButton.setFocusable(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    M3uTvBoxExoTvPlayerActivity activity = M3uTvBoxExoTvPlayerActivity.this;
                                    activity.searchButton.setFocusable(true);
                                    activity.favouriteButton.setFocusable(true);
                                }
                            }, 500L);
                            Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");
                            M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                            M3uTvBoxExoTvPlayerActivity.this.chanList.requestFocus();
                            M3uTvBoxExoTvPlayerActivity.this.catListLayout.setVisibility(View.GONE);
                            AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                            M3uTvBoxExoTvPlayerActivity.this.catListLayout.startAnimation(AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");
                            M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                            M3uTvBoxExoTvPlayerActivity.this.chanList.requestFocus();
                            M3uTvBoxExoTvPlayerActivity.this.catListLayout.setVisibility(View.GONE);
                            AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                            M3uTvBoxExoTvPlayerActivity.this.catListLayout.startAnimation(AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down));
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Left toggles the category panel outside fullscreen; down and up show epgSampleImg.
            // Every path returns false.
            this.chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Outside fullscreen, left toggles the category panel. If it is visible it is
                    // hidden; otherwise it is shown with bottom_up and focus moves to catList.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                                return false;
                            }
                            if (M3uTvBoxExoTvPlayerActivity.this.catListLayout.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.catListLayout.setVisibility(View.GONE);
                                AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_out);
                                M3uTvBoxExoTvPlayerActivity.this.catListLayout.startAnimation(AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_down));
                                return false;
                            }
                            M3uTvBoxExoTvPlayerActivity.this.catListLayout.setVisibility(View.VISIBLE);
                            AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.tvlist_zoom_in);
                            M3uTvBoxExoTvPlayerActivity.this.catListLayout.startAnimation(AnimationUtils.loadAnimation(M3uTvBoxExoTvPlayerActivity.this.getApplicationContext(), R.anim.bottom_up));
                            M3uTvBoxExoTvPlayerActivity.this.catList.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoTvPlayerActivity.this.lastKeyAction = M3uTvBoxExoTvPlayerActivity.this.keyDownAction;
                            if (M3uTvBoxExoTvPlayerActivity.this.epgSampleImg.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.channelHideTask, 100L);
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            M3uTvBoxExoTvPlayerActivity.this.lastKeyAction = M3uTvBoxExoTvPlayerActivity.this.keyUpAction;
                            if (M3uTvBoxExoTvPlayerActivity.this.epgSampleImg.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.channelHideTask, 100L);
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoTvPlayerActivity.this.epgSampleImg.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            // Emptied before loadCategoryList refills them from the first category.
            this.channelList.clear();
            this.unfilteredChannels.clear();
            ArrayAdapter<String> categoryAdapter;
            if (HomeActivity.isTvDevice(this.uiModeManager, displayMetrics2.densityDpi)) {
                categoryAdapter = new CategoryAdapterTv(this, ChannelRepository.getCategoryNames());
            } else {
                categoryAdapter = new CategoryAdapter2(this, ChannelRepository.getCategoryNames());
            }
            this.catList.setAdapter(categoryAdapter);
            Log.d("M3uClassicExoLiveTvBoxA", "Fresh Load: 5");
            // Builds the ChannelAdapter and plays the first channel, so it must come after
            // chanList has been found. It also needs channelsCount for the count text.
            loadCategoryList();
            // Starts EPG progress updates 3 s after creation. epgTask then reposts itself every 8
            // s.
            new Handler().postDelayed(this.epgTask, 3000L);
            // The first selection event only sets the category label and sets categoryListReady,
            // so the initial selection does not reload lists that loadCategoryList just filled.
            // Later selections within 500 ms only restamp sampleTouchTime, so scrolling over
            // several categories loads just the last one.
            this.catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    try {
                        Log.d("M3uClassicExoLiveTvBoxA", "onItemSelected: catlist...");
                        TextView catName = (TextView) view.findViewById(R.id.cat_name);
                        if (catName != null && M3uTvBoxExoTvPlayerActivity.this.channelsCategory != null) {
                            // Position 0 always shows "Favourite" whatever its row text says;
                            // other rows copy the cat_name text.
                            if (i == 0) {
                                M3uTvBoxExoTvPlayerActivity.this.channelsCategory.setText("Favourite");
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.channelsCategory.setText("" + catName.getText().toString());
                            }
                        }
                        if (M3uTvBoxExoTvPlayerActivity.this.categoryListReady) {
                            M3uTvBoxExoTvPlayerActivity.this.categoryIndex = i;
                            if (M3uTvBoxExoTvPlayerActivity.this.sampleImg.getVisibility() == View.VISIBLE) {
                                M3uTvBoxExoTvPlayerActivity.this.sampleTouchTime = SystemClock.uptimeMillis();
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.sampleHidden = false;
                                new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.categoryLoadTask, 100L);
                                M3uTvBoxExoTvPlayerActivity.this.sampleTouchTime = SystemClock.uptimeMillis();
                                M3uTvBoxExoTvPlayerActivity.this.sampleImg.setVisibility(View.VISIBLE);
                            }
                        }
                        M3uTvBoxExoTvPlayerActivity.this.categoryListReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // In fullscreen a click only leaves fullscreen, and itemClickBlocked makes clicks do
            // nothing. Otherwise the channel at the position is played and channelIndex is
            // updated. Clicking the channel already playing does not restart it.
            this.chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                            M3uTvBoxExoTvPlayerActivity.this.exitFullscreen();
                            return;
                        }
                        if (M3uTvBoxExoTvPlayerActivity.this.itemClickBlocked) {
                            return;
                        }
                        Channel selectedChannel = M3uTvBoxExoTvPlayerActivity.this.channelList.get(position);
                        // A channel counts as already playing when the current name equals the
                        // selected one, ignoring case. Selecting "Sport" while "Sport HD" plays
                        // switches channel.
                        if (selectedChannel != null && M3uTvBoxExoTvPlayerActivity.this.currentChannel != null
                                && M3uTvBoxExoTvPlayerActivity.this.currentChannel.name.equalsIgnoreCase(selectedChannel.name)) {
                            // Clicking the channel already playing switches to fullscreen once it is ready.
                            if (M3uTvBoxExoTvPlayerActivity.this.player.k() == 3) {
                                M3uTvBoxExoTvPlayerActivity.this.enterFullscreen();
                            }
                            return;
                        }
                        Log.d("PlayerDebug", "ijkVideoView Starts ");
                        M3uTvBoxExoTvPlayerActivity.this.channelIndex = position;
                        Channel channel = M3uTvBoxExoTvPlayerActivity.this.channelList.get(position);
                        M3uTvBoxExoTvPlayerActivity.this.playChannel(channel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Highlighting only updates selectedChannel, the one-based position and the count
            // text, for example "(3 / 40)" on the third row of forty, and shows the name. Nothing
            // plays until a click.
            this.chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                    try {
                        Channel channel = M3uTvBoxExoTvPlayerActivity.this.channelList.get(i);
                        M3uTvBoxExoTvPlayerActivity.this.selectedChannel = channel;
                        try {
                            M3uTvBoxExoTvPlayerActivity.this.channelPosition = i + 1;
                            if (M3uTvBoxExoTvPlayerActivity.this.channelsCount != null) {
                                M3uTvBoxExoTvPlayerActivity.this.channelsCount.setText("(" + M3uTvBoxExoTvPlayerActivity.this.channelPosition + " / " + M3uTvBoxExoTvPlayerActivity.this.totalChannels + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        M3uTvBoxExoTvPlayerActivity.this.viewingChannelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            // Returning true consumes the long press, so no click follows it.
            this.chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    return true;
                }
            });
            // Loads the clicked category at once, without the sampleImg debounce used by
            // selection. The index mapping, favourite and recent handling, PIN gating and count
            // update are the same as in categoryLoadTask. It does nothing in fullscreen.
            this.catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        if (M3uTvBoxExoTvPlayerActivity.this.fullscreen) {
                            return;
                        }
                        M3uTvBoxExoTvPlayerActivity.this.categoryIndex = position;
                        M3uTvBoxExoTvPlayerActivity.this.loadingChannels = true;
                        M3uTvBoxExoTvPlayerActivity.this.channelList.clear();
                        M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.clear();
                        if (position == 0) {
                            ChannelRepository.favouriteNames.clear();
                            M3uTvBoxExoTvPlayerActivity.this.showingFavourites = true;
                            M3uTvBoxExoTvPlayerActivity.this.showingRecent = false;
                            for (String favId : M3uTvBoxExoTvPlayerActivity.favourites.getAll()) {
                                try {
                                    if (favId.startsWith(AppConstants.channelPrefix)) {
                                        if (Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())) != null) {
                                            M3uTvBoxExoTvPlayerActivity.this.channelList.add(Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())));
                                            M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.add(Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())));
                                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(favId.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                            M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                        } else if (position == 1) {
                            M3uTvBoxExoTvPlayerActivity.this.showingFavourites = false;
                            M3uTvBoxExoTvPlayerActivity.this.showingRecent = true;
                            Vector<String> recentChannelList = M3uTvBoxExoTvPlayerActivity.this.recentChannels.getAll();
                            for (int i2 = recentChannelList.size() - 1; i2 >= 0; i2--) {
                                String recId = recentChannelList.get(i2);
                                if (recId.startsWith(AppConstants.channelPrefix)) {
                                    if (Channel.channelMap.get(recId.substring(AppConstants.channelPrefix.length())) != null) {
                                        M3uTvBoxExoTvPlayerActivity.this.channelList.add(Channel.channelMap.get(recId.substring(AppConstants.channelPrefix.length())));
                                        M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.add(Channel.channelMap.get(recId.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }
                            M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                            M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                            M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                        } else {
                            M3uTvBoxExoTvPlayerActivity.this.showingFavourites = false;
                            M3uTvBoxExoTvPlayerActivity.this.showingRecent = false;
                            Log.d("M3uClassicExoLiveTvBoxA", "run: else called...");
                            ChannelCategory2 category = ChannelRepository.categories.get(position - 2);
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")
                                    || category.name.toLowerCase().contains("top xxx")) {
                                M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxExoTvPlayerActivity.this.showLockDialog(category);
                            } else {
                                M3uTvBoxExoTvPlayerActivity.this.channelList.addAll(category.channels);
                                M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.addAll(category.channels);
                                M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                                M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                                M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                            }
                        }
                        try {
                            if (!M3uTvBoxExoTvPlayerActivity.this.channelList.isEmpty()) {
                                M3uTvBoxExoTvPlayerActivity.this.selectedChannel = M3uTvBoxExoTvPlayerActivity.this.channelList.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            M3uTvBoxExoTvPlayerActivity.this.totalChannels = M3uTvBoxExoTvPlayerActivity.this.channelList.size();
                            if (M3uTvBoxExoTvPlayerActivity.this.channelsCount != null) {
                                M3uTvBoxExoTvPlayerActivity.this.channelsCount.setText("(" + M3uTvBoxExoTvPlayerActivity.this.channelPosition + " / " + M3uTvBoxExoTvPlayerActivity.this.totalChannels + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills both lists from ChannelRepository.categories.get(0) and highlights catList row 2,
     * which is the row that maps to that same category. It creates the ChannelAdapter over
     * channelList with the TV or standard row layout and plays item 0 with channelIndex 0. If the
     * repository has no categories, get(0) throws, the exception is logged and channelAdapter
     * stays null.
     */
    public final void loadCategoryList() {
        try {
            this.channelList.clear();
            this.unfilteredChannels.clear();
            this.catListLayout.setVisibility(View.VISIBLE);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            this.catListLayout.startAnimation(animation);
            this.catList.requestFocus();
            this.catList.setSelection(2);
            ChannelCategory2 category = ChannelRepository.categories.get(0);
            this.channelList.addAll(category.channels);
            this.unfilteredChannels.addAll(category.channels);
            totalChannels = category.channels.size();
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), this.displayMetrics.densityDpi)) {
                this.channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, this.channelList);
            } else {
                this.channelAdapter = new ChannelAdapter(this, R.layout.text_item7, this.channelList);
            }
            this.channelAdapter.notifyDataSetChanged();
            this.chanList.setAdapter(this.channelAdapter);
            Vector<Channel> channels = category.channels;
            if (channels != null && !channels.isEmpty()) {
                this.channelIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to a channel. It resets progressBar2, cancels queued replays and starts redirect
     * resolution on a new thread. It then records the channel as current and in history, updates
     * the favourite label, and shows "number. name" with the logo. A null channel only clears
     * fullscreenPending.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            SeekBar bar = this.progressBar2;
            if (bar != null) {
                bar.setProgress(0);
            }
            // Numbered from channelIndex, which callers set before the call. When onResume or
            // onRestart replays, the old index is shown; for example index 4 gives "5. name".
            int channelNo = this.channelIndex + 1;
            this.handler.removeCallbacks(this.replayTask);
            String streamUrl = channel.url;
            // Each call starts its own thread, so switching quickly can leave several resolutions
            // running. UrlResolveTask drops any whose URL no longer matches currentChannel.
            new Thread(new UrlResolveTask(this, streamUrl)).start();
            Log.d("PlayerDebug", "ijkVideoView Actually Starts ");
            // Setting this after the thread starts is still in time. The thread's result is posted
            // back to this UI thread and cannot run until this method has returned.
            this.currentChannel = channel;
            try {
                if (this.playingSampleImg.getVisibility() == View.VISIBLE) {
                    this.playingSampleTime = SystemClock.uptimeMillis();
                } else {
                    this.playingSampleHidden = false;
                    new Handler().postDelayed(this.playingSampleHideTask, 100L);
                    this.playingSampleTime = SystemClock.uptimeMillis();
                    this.playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                addRecentChannel(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Favourites are checked as CHANNEL_PREFIX plus the channel name. The loaders look
                // the text after the prefix up in Channel.channelMap, so both go through the
                // same key text.
                if (this.currentChannel != null && favourites != null) {
                    if (favourites.getAll().contains(AppConstants.channelPrefix + this.currentChannel.name)) {
                        this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView textView = this.channelFullName;
            textView.setText(new StringBuilder().append(channelNo).append(". ").append(channel.name).toString());
            try {
                RequestBuilder request;
                // An empty logo loads the placeholder drawable directly. A non-empty one uses the
                // same drawable as placeholder and on error. A null logo throws here, and the
                // catch skips the logo update.
                if (channel.logo.isEmpty()) {
                    request = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
                } else {
                    request = Glide.with(this).load(channel.logo).placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2);
                }
                request.into(this.channelFullLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.fullscreenPending) {
                enterFullscreen();
            }
            Log.d("PlayerDebug", "at the end of play ");
        }
        this.fullscreenPending = false;
    }

    public Channel playingChannel() {
        return currentChannel;
    }

    /**
     * Builds timeParser and epgTask here because epgTask is an instance Runnable that needs the
     * activity and is first posted from onCreate.
     */
    public M3uTvBoxExoTvPlayerActivity() {
        new SimpleDateFormat(timeFormatPattern);
        timeParser = new SimpleDateFormat(timeFormatPattern);
        // Updates the progress of the current EPG programme every 8 seconds.
        epgTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Does nothing until a channel is playing and epgEntries holds at least one
                    // entry. The repost at the end still happens in every case.
                    if (M3uTvBoxExoTvPlayerActivity.this.currentChannel != null
                            && M3uTvBoxExoTvPlayerActivity.this.epgEntries != null
                            && !M3uTvBoxExoTvPlayerActivity.this.epgEntries.isEmpty()) {
                        Calendar currentTime = Calendar.getInstance();
                        // When now, as HH:mm, equals the end of entry 0, only a log line is
                        // written. The entries themselves are not changed here.
                        if (M3uTvBoxExoTvPlayerActivity.this.epgEntries.get(0).end
                                .equalsIgnoreCase(M3uTvBoxExoTvPlayerActivity.this.timeParser.format(currentTime.getTime()))) {
                            Log.d("M3uClassicExoLiveTvBoxA", "run: update please...");
                            int sdkInt = Build.VERSION.SDK_INT;
                        }
                        if (!M3uTvBoxExoTvPlayerActivity.this.epgEntries.isEmpty()) {
                            M3uTvBoxExoTvPlayerActivity.this.epgStart = String.valueOf(M3uTvBoxExoTvPlayerActivity.this.epgEntries.get(0).start);
                            M3uTvBoxExoTvPlayerActivity.this.currentTimeText = M3uTvBoxExoTvPlayerActivity.this.timeParser.format(currentTime.getTime());
                            M3uTvBoxExoTvPlayerActivity.this.epgEnd = String.valueOf(M3uTvBoxExoTvPlayerActivity.this.epgEntries.get(0).end);
                            Date epgStartTime = M3uTvBoxExoTvPlayerActivity.this.timeParser.parse(M3uTvBoxExoTvPlayerActivity.this.epgStart);
                            Date currTime = M3uTvBoxExoTvPlayerActivity.this.timeParser.parse(M3uTvBoxExoTvPlayerActivity.this.currentTimeText);
                            Date epgEndTime = M3uTvBoxExoTvPlayerActivity.this.timeParser.parse(M3uTvBoxExoTvPlayerActivity.this.epgEnd);
                            int progress;
                            if ((M3uTvBoxExoTvPlayerActivity.this.epgStart.contains("PM")
                                    || M3uTvBoxExoTvPlayerActivity.this.epgStart.contains("pm"))
                                    && (M3uTvBoxExoTvPlayerActivity.this.currentTimeText.contains("AM")
                                    || M3uTvBoxExoTvPlayerActivity.this.currentTimeText.contains("am"))) {
                                // Programme started before midnight and it is now after midnight.
                                long diff = epgStartTime.getTime() - currTime.getTime();
                                int diffHours = (int) (diff / 3600000L);
                                int diffMinutes = (int) (diff / 60000L) % 60;
                                long diffSeconds = (int) (diff / 1000L) % 60;
                                long secondsPeriodStart = 86400L - (TimeUnit.HOURS.toSeconds(diffHours)
                                        + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                                long diffEndTime = epgEndTime.getTime() - epgStartTime.getTime();
                                int diffEndHours = (int) (diffEndTime / 3600000L);
                                int diffEndMinutes = (int) (diffEndTime / 60000L) % 60;
                                long diffEndSeconds = (int) (diffEndTime / 1000L) % 60;
                                long epgPeriod = (TimeUnit.HOURS.toSeconds(diffEndHours) + TimeUnit.MINUTES.toSeconds(diffEndMinutes)
                                        + diffEndSeconds + 86400L) * 1000L;
                                long elapsed = secondsPeriodStart * 1000L;
                                M3uTvBoxExoTvPlayerActivity.this.epgOffset = epgPeriod;
                                progress = M3uTvBoxExoTvPlayerActivity.this.epgProgressCalculator.calculate(elapsed, epgPeriod);
                            } else {
                                // Normal case, start and end on the same day. For example start
                                // 20:00, end 21:30 and now 20:45 give elapsed 2,700,000 ms and a
                                // period of 5,400,000 ms, which go to
                                // ProgressCalculator.calculate. Rebuilding the values from hours,
                                // minutes and seconds truncates them to whole seconds.
                                long diff = currTime.getTime() - epgStartTime.getTime();
                                int diffHours2 = (int) (diff / 3600000L);
                                int diffMinutes2 = (int) (diff / 60000L) % 60;
                                long diffSeconds2 = (int) (diff / 1000L) % 60;
                                long secondsPeriodStart2 = TimeUnit.HOURS.toSeconds(diffHours2) + TimeUnit.MINUTES.toSeconds(diffMinutes2) + diffSeconds2;
                                long diffEndTime2 = epgEndTime.getTime() - epgStartTime.getTime();
                                int diffEndHours2 = (int) (diffEndTime2 / 3600000L);
                                int diffEndMinutes2 = (int) (diffEndTime2 / 60000L) % 60;
                                long diffEndSeconds2 = (int) (diffEndTime2 / 1000L) % 60;
                                long epgPeriod2 = (TimeUnit.HOURS.toSeconds(diffEndHours2) + TimeUnit.MINUTES.toSeconds(diffEndMinutes2)
                                        + diffEndSeconds2) * 1000L;
                                long elapsed2 = secondsPeriodStart2 * 1000L;
                                // A negative period means the end is past midnight. For example
                                // start 23:30, end 00:30 and now 00:10: "24:00" parses as a full
                                // day after "00:00", so the period is 30 + 30 = 60 minutes.
                                // Elapsed is -84,000,000 ms, since Java's % keeps the sign, and
                                // adding one day gives 2,400,000 ms, that is 40 minutes.
                                if (epgPeriod2 < 0L) {
                                    // Programme ends after midnight.
                                    Date midnightEnd = M3uTvBoxExoTvPlayerActivity.this.timeParser.parse("24:00");
                                    Date midnightStart = M3uTvBoxExoTvPlayerActivity.this.timeParser.parse("00:00");
                                    long beforeMidnight = midnightEnd.getTime() - epgStartTime.getTime();
                                    long period = epgEndTime.getTime() - midnightStart.getTime() + beforeMidnight;
                                    if (elapsed2 < 0L) {
                                        // Now is after midnight, so the elapsed time wraps by a day.
                                        elapsed2 += TimeUnit.DAYS.toMillis(1);
                                    }
                                    M3uTvBoxExoTvPlayerActivity.this.epgOffset = period;
                                    progress = M3uTvBoxExoTvPlayerActivity.this.epgProgressCalculator.calculate(elapsed2, period);
                                } else {
                                    M3uTvBoxExoTvPlayerActivity.this.epgOffset = epgPeriod2;
                                    progress = M3uTvBoxExoTvPlayerActivity.this.epgProgressCalculator.calculate(elapsed2, epgPeriod2);
                                }
                            }
                            M3uTvBoxExoTvPlayerActivity.this.progressBar2.setProgress(progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so a parse error in one cycle does not stop later
                // updates.
                if (!M3uTvBoxExoTvPlayerActivity.this.destroyed) {
                    new Handler().postDelayed(M3uTvBoxExoTvPlayerActivity.this.epgTask, 8000L);
                }
            }
        };
    }

    /**
     * Static bridge that the search dialog's OK handler uses to run filterChannels on the given
     * activity.
     */
    public static void searchChannels(M3uTvBoxExoTvPlayerActivity activity, String word) {
        activity.filterChannels(word);
    }

    /**
     * Moves to the next row of channelList. At the last row, for example index 9 of 10, it replays
     * currentChannel instead. An index of -1 moves to row 0. In fullscreen the info panel is shown
     * or its hide timer restarted.
     */
    public void playNextChannel() {
        try {
            Channel channel;
            if (this.channelIndex + 1 < this.channelList.size()) {
                this.channelIndex++;
                channel = this.channelList.get(this.channelIndex);
            } else {
                channel = this.currentChannel;
            }
            playChannel(channel);
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.infoShownTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.infoHideTask, 1000L);
                    this.infoShownTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors playNextChannel in the other direction. At row 0, or with channelIndex -1, it
     * replays currentChannel and the index does not change.
     */
    public void playPreviousChannel() {
        try {
            Channel channel;
            if (this.channelIndex - 1 >= 0) {
                this.channelIndex--;
                channel = this.channelList.get(this.channelIndex);
            } else {
                channel = this.currentChannel;
            }
            playChannel(channel);
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.infoShownTime = SystemClock.uptimeMillis();
                } else {
                    this.infoHidden = false;
                    new Handler().postDelayed(this.infoHideTask, 1000L);
                    this.infoShownTime = SystemClock.uptimeMillis();
                    this.channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the panel is already visible, only infoShownTime is restamped, so the running
     * infoHideTask chain keeps going and no second chain is started.
     */
    public final void showChannelInfo() {
        try {
            if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                this.infoShownTime = SystemClock.uptimeMillis();
            } else {
                this.infoHidden = false;
                new Handler().postDelayed(this.infoHideTask, 1000L);
                this.infoShownTime = SystemClock.uptimeMillis();
                this.channelInfoLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a search dialog with the TV or standard layout. OK with non-blank text dismisses the
     * dialog and filters the current category. Blank or whitespace-only text shows a toast and
     * keeps the dialog open. Cancel only dismisses it.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTvDevice(this.uiModeManager, this.displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }
            final EditText searchEditText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(dialogView);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditText == null || !searchEditText.getText().toString().trim().isEmpty()) {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        // The text is passed untrimmed, so " news " only matches names that
                        // contain those spaces.
                        M3uTvBoxExoTvPlayerActivity.searchChannels(M3uTvBoxExoTvPlayerActivity.this, searchEditText.getText().toString());
                        return;
                    }
                    Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, M3uTvBoxExoTvPlayerActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entered text must equal AppConstants.parentalPin exactly, without trimming; whitespace-only text
     * counts as empty. On success the category's channels are appended to lists the caller already
     * cleared. Cancel leaves them empty.
     */
    public void showLockDialog(final ChannelCategory2 category) {
        try {
            final Dialog lockDialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinEditText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);
            lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            lockDialog.setContentView(dialogView);
            try {
                lockDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pinEditText.getText().toString().equals("") || pinEditText.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, M3uTvBoxExoTvPlayerActivity.this.getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (pinEditText.getText().toString().equals(AppConstants.parentalPin)) {
                        M3uTvBoxExoTvPlayerActivity.this.channelList.addAll(category.channels);
                        M3uTvBoxExoTvPlayerActivity.this.unfilteredChannels.addAll(category.channels);
                        // The caller has already written a count with total 0. totalChannels is
                        // corrected here, but channelsCount shows the new total only after the
                        // next row selection.
                        M3uTvBoxExoTvPlayerActivity.this.totalChannels = M3uTvBoxExoTvPlayerActivity.this.channelList.size();
                        M3uTvBoxExoTvPlayerActivity.this.channelAdapter.notifyDataSetChanged();
                        M3uTvBoxExoTvPlayerActivity.this.chanList.invalidate();
                        M3uTvBoxExoTvPlayerActivity.this.chanList.setSelection(0);
                        if (lockDialog.isShowing()) {
                            lockDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uTvBoxExoTvPlayerActivity.this, M3uTvBoxExoTvPlayerActivity.this.getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lockDialog.isShowing()) {
                        lockDialog.dismiss();
                    }
                }
            });
            lockDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    /**
     * Adds prefix plus name to the history only if that exact key is not there yet, so replaying a
     * channel does not add a duplicate. A null store is skipped.
     */
    public final void addRecentChannel(String name) {
        try {
            if (this.recentChannels != null && !this.recentChannels.getAll().contains(AppConstants.channelPrefix + name)) {
                this.recentChannels.add(AppConstants.channelPrefix + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Follows a single HTTP redirect and returns the final stream URL.
    public String resolveRedirectUrl(String _surl) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(_surl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            int responseCode = conn.getResponseCode();
            Log.v("M3uClassicExoLiveTvBoxA", " - Status: " + responseCode);
            String response;
            // A 200 keeps the input URL. Other codes, including 307 and 308, take the default
            // branch and also keep it.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        response = conn.getHeaderField("Location");
                        if (response.startsWith("/")) {
                            response = url.getProtocol() + "://" + url.getAuthority() + response;
                        }
                        break;
                    default:
                        Log.d("M3uClassicExoLiveTvBoxA", "- default call...");
                        response = _surl;
                        break;
                }
            } else {
                response = _surl;
            }
            conn.disconnect();
            _surl = response;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return _surl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uClassicExoLiveTvBoxA", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            this.pendingRestart = false;
            this.playerActive = true;
            playChannel(this.currentChannel);
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before the player is released, so timed tasks and any UrlResolveTask
        // result that arrives later see it and stop.
        this.destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * In fullscreen, up plays the next channel and down the previous. Back first hides the info
     * panel, then leaves fullscreen, then closes the category panel, and only then finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && this.fullscreen) {
            playNextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && this.fullscreen) {
            playPreviousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.fullscreen) {
                if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
                    this.channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }
            if (this.catListLayout.getVisibility() == View.VISIBLE) {
                try {
                    Log.d("M3uClassicExoLiveTvBoxA", "onKey: calls");
                    this.chanList.setSelection(0);
                    this.chanList.requestFocus();
                    this.catListLayout.setVisibility(View.GONE);
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    this.catListLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            finish();
        }
        // In fullscreen, up and down still fall through to super after switching channel. Back
        // returns true only when it hid a panel or left fullscreen. After finish() it also reaches
        // super.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            this.playerActive = false;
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
        if (!this.pendingRestart) {
            Channel channel = this.currentChannel;
            if (channel != null) {
                this.playerActive = true;
                playChannel(channel);
            }
            Log.d("M3uClassicExoLiveTvBoxA", "onRestart: called");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.playerActive = true;
        if (this.replayOnResume) {
            this.replayOnResume = false;
            playChannel(this.currentChannel);
        }
    }

    /**
     * Sets the surface and its container to -1 width and height, which is MATCH_PARENT, with zero
     * margins. It then takes focus from both lists so the D-pad goes to onKeyDown's fullscreen
     * handling, and shows the channel info with its 5 s hide timer.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
        params.width = -1;
        params.height = -1;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        this.surfaceView.setLayoutParams(params);
        this.surfaceView.setFocusable(true);
        this.surfaceView.requestFocus();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
        params2.width = -1;
        params2.height = -1;
        params2.alignWithParent = true;
        params2.leftMargin = 0;
        params2.topMargin = 0;
        params2.rightMargin = 0;
        this.videoViewLayout.setLayoutParams(params2);
        this.catList.setFocusable(false);
        this.chanList.setFocusable(false);
        this.fullscreen = true;
        if (this.channelInfoLayout.getVisibility() == View.VISIBLE) {
            this.infoShownTime = SystemClock.uptimeMillis();
        } else {
            this.infoHidden = false;
            new Handler().postDelayed(this.infoHideTask, 1000L);
            this.infoShownTime = SystemClock.uptimeMillis();
            this.channelInfoLayout.setVisibility(View.VISIBLE);
        }
        applyImmersiveMode();
    }

    public void exitFullscreen() {
        // Moves the chanList selection back to the playing channel unless skipSelection asks
        // otherwise. An index of -1 also passes the size check. The windowed size is 515 by 290 dp
        // on TV and 622 by 350 dp otherwise. For example, density 2.0 on TV gives 1030 by 580 px.
        if (!this.skipSelection) {
            try {
                if (this.channelIndex < this.channelList.size()) {
                    this.chanList.setSelection(this.channelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.skipSelection = false;
        UiModeManager uiModeManager2 = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams p;
        float height;
        if (HomeActivity.isTvDevice(uiModeManager2, this.displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            p = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            float density = metrics.density;
            p.width = (int) (density * 515.0F);
            height = density * 290.0F;
        } else {
            DisplayMetrics metrics2 = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics2);
            p = (RelativeLayout.LayoutParams) this.surfaceView.getLayoutParams();
            float density = metrics2.density;
            p.width = (int) (density * 622.0F);
            height = density * 350.0F;
        }
        p.height = (int) height;
        this.channelInfoLayout.setVisibility(View.GONE);
        this.surfaceView.setLayoutParams(p);
        this.surfaceView.clearFocus();
        this.surfaceView.setFocusable(false);
        RelativeLayout.LayoutParams videoParams;
        float videoHeight;
        if (HomeActivity.isTvDevice(uiModeManager2, this.displayMetrics.densityDpi)) {
            videoParams = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
            float density = this.displayMetrics.density;
            videoParams.width = (int) (515.0F * density);
            videoHeight = density * 290.0F;
        } else {
            videoParams = (RelativeLayout.LayoutParams) this.videoViewLayout.getLayoutParams();
            float density = this.displayMetrics.density;
            videoParams.width = (int) (622.0F * density);
            videoHeight = density * 350.0F;
        }
        videoParams.height = (int) videoHeight;
        this.videoViewLayout.setLayoutParams(videoParams);
        this.catList.setFocusable(true);
        this.chanList.setFocusable(true);
        this.fullscreen = false;
        // Lists become focusable again and chanList takes focus, so D-pad navigation goes back to
        // the channel column.
        this.chanList.requestFocus();
        applyImmersiveMode();
    }

    /**
     * Delegates to HomeActivity.hideSystemUi. onCreate (on tablets), enterFullscreen and
     * exitFullscreen all call it.
     */
    public void applyImmersiveMode() {
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Empty hook that infoHideTask calls after hiding the channel info panel.
     */
    public final void onInfoHidden() {
    }

    /**
     * Resolves the stream URL off the UI thread, then goes back to it to start playback. A result
     * is dropped if the activity was destroyed or if currentChannel's URL no longer equals the one
     * resolved. For example, switching from channel A to channel B before A's lookup finishes
     * discards A's result.
     */
    public class UrlResolveTask implements Runnable {
        public M3uTvBoxExoTvPlayerActivity activity;
        public String url;

        public UrlResolveTask(M3uTvBoxExoTvPlayerActivity activity2, String url2) {
            this.activity = activity2;
            this.url = url2;
        }

        @Override
        public void run() {
            final String resolved = M3uTvBoxExoTvPlayerActivity.this.resolveRedirectUrl(this.url);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (M3uTvBoxExoTvPlayerActivity.this.destroyed) return;
                    Channel current = M3uTvBoxExoTvPlayerActivity.this.currentChannel;
                    // With no current channel, or with a null url, the check passes and the
                    // resolved URL is still prepared.
                    if (current != null && UrlResolveTask.this.url != null && !UrlResolveTask.this.url.equals(current.url)) {
                        return;
                    }
                    M3uTvBoxExoTvPlayerActivity.this.preparePlayer(resolved);
                }
            });
        }
    }
}
