/*
 * Runs a live TV screen with a category list and a channel list beside a LibVLC video surface that
 * toggles to fullscreen. Choosing a category refills channelsShown, which the channel adapter
 * draws, and allChannels, the unfiltered listing that search filters; rows 0 and 1 are favourites
 * and history, and later rows map to ChannelRepository.categories. playChannel resolves one HTTP
 * redirect on a worker thread, then startPlayback runs on the UI thread unless a newer request or
 * a pause came first. Self-reposting Runnables hide overlays after idle time and refresh the clock
 * and programme progress; onPause releases the player and onResume replays.
 */
package com.dalvaria.meplayerib4k.LiveTv;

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

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.channellist.ChannelAdapter;
import app.core.listeners.FavouriteButtonListener;
import app.core.listeners.SearchClickListener;
import app.core.listeners.M3uLiveTvScreen;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;

import com.bumptech.glide.Glide;
import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class M3uTvBoxVlcNormalTvPlayerActivity extends AppCompatActivity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, M3uLiveTvScreen {
    private static final String TAG = "M3uNormalVlcLiveTvBoxA";

    /**
     * Display size in pixels, set in onCreate after near values are snapped to 1920/1280 and
     * 1080/720; enterFullscreen copies them into windowWidth and windowHeight as the player window
     * size. Being static, they hold whatever value the last instance wrote.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Shared across instances: onCreate only creates it while it is still null, so a later
     * instance reuses the store from an earlier one. Entries are channel names with
     * AppConstants.channelPrefix in front, which refreshFavourites, the category handlers and
     * playChannel strip or add before comparing.
     */
    public static FavouritesStore favouriteStore;
    public static String dateFormatPattern;
    public static String timeFormatPattern;

    static {
        new LinkedList<>();
        favouriteStore = null;
        // Patterns for SimpleDateFormat; the HH:mm time pattern is also the form that EPG start
        // and end strings must have for updateProgressTask to parse them.
        dateFormatPattern = "yyyy-MM-dd";
        timeFormatPattern = "HH:mm";
    }

    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public boolean fullscreen;
    public boolean pendingFullscreen;
    public ImageView sampleImage;
    public ImageView channelLogo;
    public TextView channelFullName;
    public TextView viewingChannelText;
    public TextView channelsCountText;
    public Channel selectedChannel;
    /**
     * One-shot flag read by exitFullscreen: while false, leaving fullscreen reselects channelIndex
     * in the list; exitFullscreen resets it to false every time, so setting it true skips only the
     * next reselection.
     */
    public boolean suppressSelection = false;
    public boolean inChannelListing;
    public boolean showingHistory;
    public ImageView playingSampleImg;
    /**
     * Each overlay below has a last-touch uptime and a hidden flag: showing or refreshing the
     * overlay stamps the time, and its hide Runnable polls until the stamp is old enough, then
     * sets the flag, which also ends the polling.
     */
    public long lastPlayingTouchTime;
    public boolean playingSampleHidden;
    public ImageView epgSampleImg;
    public long lastEpgTouchTime;
    public boolean epgHidden;
    /**
     * Values stored in lastKeyTag by ChannelKeyListener so vlcHideEpgTask can tell whether the
     * last list move was up or down; they are compared with equals, so only their content matters.
     */
    public String upKeyTag = "keyUpPress";
    public String downKeyTag = "keyDownPress";
    public String lastKeyTag = "";
    public ZoneId serverZone;
    public ZoneId localZone;
    /**
     * Only used to cancel restartPlaybackTask in playChannel; the timed tasks are posted through
     * fresh Handler instances, and removeCallbacks on this handler does not remove messages posted
     * through another one.
     */
    public Handler handler = new Handler();
    /**
     * Size passed to the VLC output with setWindowSize: computeVideoSize sets the panel size in
     * pixels, enterFullscreen overwrites it with the screen size, and startPlayback uses whichever
     * value is current when a stream starts.
     */
    public int windowWidth;
    public int windowHeight;
    public long lastCategoryTouchTime;
    public boolean categoryHidden;
    public ListView shortEpgList;
    public EpgAdapter2 shortEpgAdapter;
    public EpgAdapterTv shortEpgAdapterTv;

    /**
     * Index into channelsShown of the channel playing or last clicked; -1 until something is
     * picked. nextChannel and previousChannel step it, playChannel shows it one-based in the
     * title, and exitFullscreen reselects it in the list.
     */
    public int channelIndex = -1;
    /**
     * While true, the channel list's click handler ignores clicks made outside fullscreen.
     */
    public boolean channelClickLocked = false;
    /**
     * channelsShown is the Vector the ChannelAdapter draws, so it must be changed in place and
     * followed by notifyDataSetChanged; allChannels holds the same listing unfiltered so
     * searchChannels can filter it again without reloading the category.
     */
    public Vector<Channel> channelsShown = new Vector<>();
    public Vector<Channel> allChannels = new Vector<>();
    public boolean showingFavourites = false;
    public HistoryStore channelHistory;
    /**
     * The channel most recently passed to playChannel with a non-null value; the replay on resume,
     * restartPlaybackTask and the same-channel click all use it.
     */
    public Channel currentChannel;
    /**
     * Counter bumped by every playChannel call. Each StreamUrlResolver copies the value when it is
     * built, and its UI-thread step only starts playback if the counter still matches, so when
     * channels are zapped quickly only the last resolved URL plays.
     */
    private int playbackRequest;
    /**
     * paused mirrors the onPause/onResume state for the resolver; replayOnResume asks onResume to
     * call playChannel again and is set when onPause released a player or when a URL finished
     * resolving while paused.
     */
    private boolean paused;
    private boolean replayOnResume;

    public Channel playingChannel() {
        return currentChannel;
    }
    public TextView resolutionText;
    /**
     * Position in the category list: 0 is favourites, 1 is history, and any n of 2 or more maps to
     * ChannelRepository.categories.get(n - 2).
     */
    public int categoryPosition;
    /**
     * One-based position of the selected row, shown together with channelCount as "(position /
     * count)".
     */
    public int channelPosition = 0;
    public int channelCount;
    public ChannelAdapter channelAdapter;
    public RelativeLayout videoViewLayout;
    /**
     * Set in onDestroy; clockUpdateTask and updateProgressTask check it before reposting, which
     * ends their loops.
     */
    public boolean activityDestroyed;
    /**
     * Shared with the short EPG adapter built in onCreate; updateProgressTask reads only its first
     * entry, whose start and end must be HH:mm strings.
     */
    public Vector<EpgEntry> epgEvents = new Vector<>();
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);
    public ListView channelList;
    public ListView categoryList;
    public boolean infoHidden = false;
    public long lastInfoTouchTime;
    public String epgStartText;
    public String currentTimeText;
    public String epgEndText;
    public SeekBar progressBar;
    /**
     * Programme length in milliseconds as last computed by updateProgressTask, including the
     * midnight wrap.
     */
    public long programDuration;
    public SeekBar progressBar2;
    /**
     * False until the category list reports its first selection; that first event only arms the
     * flag, so the initial selection does not start a reload through hideCategoryTask.
     */
    public boolean categorySelectionReady;

    /**
     * libVlc being non-null marks a live player: releasePlayer nulls only libVlc, so mediaPlayer
     * can still refer to a released player, and the channel click handler checks libVlc before
     * calling mediaPlayer.
     */
    public MediaPlayer mediaPlayer = null;
    public LibVLC libVlc;
    public SurfaceView videoSurface;
    public SurfaceHolder surfaceHolder;
    public View channelInfoLayout;
    public TextView channelsCategoryText;
    public TextView vodDateTime;
    public ProgressCalculator calculator;
    public LinearLayout forwardBackwardLayout;

    public int videoWidth = 0;
    public int videoHeight = 0;

    public RelativeLayout topLayout;
    public Button searchButton;
    public Button favouriteButton;

    /**
     * Created with the activity and attached to each new MediaPlayer by startPlayback, so this one
     * handler serves every player the activity builds.
     */
    public MediaPlayer.EventListener playerEventListener = new PlayerEventHandler(this);

    public M3uTvBoxVlcNormalTvPlayerActivity() {
        new Handler();
        new SimpleDateFormat(timeFormatPattern);
    }

    /**
     * Attach base context through the wrapper.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // The context is wrapped before it is attached, so resources, including the strings this
        // screen loads, are resolved through the wrapper.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Rebuild the list of favourite channel names from the favourites store.
     */
    public final void refreshFavourites(String show) {
        // The name list is cleared and rebuilt from the store on every call, so it mirrors the
        // store; tokens without AppConstants.channelPrefix, and names no longer present in
        // Channel.channelMap, are skipped, and a failure on one token is caught so the rest still
        // load.
        try {
            if (favouriteStore != null) {
                ChannelRepository.favouriteNames.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                for (String token : favouriteStore.getAll()) {
                    try {
                        if (token.startsWith(AppConstants.channelPrefix)) {
                            if (Channel.channelMap.get((token.substring(AppConstants.channelPrefix.length()))) != null) {
                                ChannelRepository.favouriteNames.add(Channel.channelMap.get((token.substring(AppConstants.channelPrefix.length()))).name);
                                Log.d(TAG, "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }
            // Redraw only when asked: onCreate passes "no" because channelAdapter is still null
            // until loadCategories creates it.
            if (show.equalsIgnoreCase("yes")) {
                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter.notifyDataSetChanged();
                channelList.invalidate();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Show only the channels of the current listing whose name contains the query.
     *
     * @param query
     */
    public final void searchChannels(String query) {
        try {
            // An empty query leaves the list as it is. Otherwise matching is a case-insensitive
            // substring test over allChannels, the full current listing, so a second search
            // filters the listing again rather than the previous result; "news" keeps "World News
            // HD" and drops "Sports 1".
            if(query.length() != 0) {
                // Clear the shown list and add all channels matching
                channelsShown.clear();
                for (Channel channel : allChannels) {
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                        channelsShown.add(channel);
                    }
                }
                // Redraw
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * On creation of activity load code.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: layout, window flags, views, the favourites and
        // history stores, the panel video size, the surface, then the lists; loadCategories
        // creates the channel adapter and starts the first channel, so anything reading
        // channelAdapter must come after it.
        super.onCreate(savedInstanceState);

        // Get tablet flag
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Get some metrics
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // HomeActivity.isTvDevice picks the TV layout or the handheld one; the same test later
        // picks the EPG, category and channel adapters and the panel sizes, so they stay in step
        // with the layout.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? R.layout.activity_m3u_tv_box_vlc_normal_tv_player_tv : R.layout.activity_m3u_tv_box_vlc_normal_tv_player);

        // Both branches keep the screen on and go fullscreen; only tablets also hide the action
        // bar and call updateSystemUi here.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            updateSystemUi();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        } catch (Exception error) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            error.printStackTrace();
        }

        // Get screen metrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float scale = metrics.density;
        Log.d(TAG, "metrics density: " + scale);

        // Dimensions, snapped to the common 1080 / 720 sizes
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG,"Height: " + screenHeight);
        // Heights between 1000 and 1400 become 1080 and between 650 and 800 become 720; widths
        // between 1850 and 2000 become 1920 and between 1200 and 1350 become 1280. Bounds are
        // exclusive and other values pass through, so a 1366 × 768 display ends up as 1366 × 720.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // The EPG list shows epgEvents through a TV or handheld adapter and is made unfocusable,
        // so D-pad focus skips it.
        this.shortEpgList = findViewById(R.id.short_epg);
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            this.shortEpgAdapterTv = new EpgAdapterTv(this.epgEvents, this);
            this.shortEpgList.setAdapter(this.shortEpgAdapterTv);
        } else {
            this.shortEpgAdapter = new EpgAdapter2(this.epgEvents, this);
            this.shortEpgList.setAdapter(this.shortEpgAdapter);
        }
        this.shortEpgList.setFocusable(false);

        this.playingSampleImg = findViewById(R.id.playing_sample_img);
        this.epgSampleImg = findViewById(R.id.epg_sample_img);

        // The buttons are wired inside their own try so a failure here does not stop the rest of
        // onCreate. On a fresh instance currentChannel is still null, so the favourite label is
        // first set by playChannel.
        try {
            this.searchButton = (Button) findViewById(R.id.search_button);
            this.favouriteButton = (Button) findViewById(R.id.favourite_button);
            this.searchButton.setOnClickListener(new SearchClickListener(this));
            if(this.currentChannel != null && favouriteStore != null) {
                String favKey = this.currentChannel.name;
                if (favouriteStore.getAll().contains(AppConstants.channelPrefix + favKey)) {
                    this.favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    this.favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            this.favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
        } catch (Exception error) {
            error.printStackTrace();
        }

        // Some text views
        TextView viewingChannelProgram = findViewById(R.id.viewing_channel_program);
        TextView viewingChannelDesc = findViewById(R.id.viewing_channel_desc);
        this.viewingChannelText = findViewById(R.id.viewing_channel_text);
        this.channelsCountText = findViewById(R.id.channels_count);

        // Channel logo and metadata
        this.channelInfoLayout = findViewById(R.id.channel_info_layout);
        this.channelLogo = findViewById(R.id.channel_full_logo);
        this.channelFullName = findViewById(R.id.channel_full_name);
        TextView channelFullProgram = findViewById(R.id.channel_full_program);
        this.channelsCategoryText = findViewById(R.id.channels_category);
        TextView currentProgramDateTime = findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);
        this.progressBar = findViewById(R.id.progressBar);
        // Both bars run from 0 to 100; updateProgressTask writes only progressBar2, and
        // playChannel resets it to 0 when a channel starts.
        this.progressBar.setProgress(0);
        this.progressBar.setMax(100);

        this.progressBar2 = findViewById(R.id.progressBar2);
        this.progressBar2.setProgress(0);
        this.progressBar2.setMax(100);

        this.calculator = new ProgressCalculator();

        TextView secForward = findViewById(R.id.sec_forward);
        this.forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        this.forwardBackwardLayout.setVisibility(View.GONE);

        try {
            // Defaults
            suppressSelection = false;
            showingFavourites = false;
            categorySelectionReady = false;

            // Init favourites
            if (favouriteStore == null) {
                // Created only while the static field is empty; the history store, by contrast, is
                // a new HistoryStore for each activity.
                favouriteStore = new FavouritesStore(this);
            }
            // Init channel history store
            channelHistory = new HistoryStore(this);

            // Update favourite names list
            refreshFavourites("no");

            // Compute the video window size for the panel layout
            computeVideoSize();

            // Get a handle to the surface
            videoSurface = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder = videoSurface.getHolder();
            // The surface starts unfocusable so the lists hold D-pad focus in panel mode;
            // enterFullscreen makes it focusable and exitFullscreen takes that away again. A click
            // toggles between the two modes.
            videoSurface.clearFocus();
            videoSurface.setFocusable(false);
            videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!fullscreen) {
                        // Go fullscreen
                        enterFullscreen();
                    } else {
                        // Back to panel
                        exitFullscreen();
                    }
                }
            });

            this.categoryList = findViewById(R.id.cat_list);
            this.channelList = findViewById(R.id.chan_list);
            this.sampleImage = findViewById(R.id.sample_img);
            this.resolutionText = findViewById(R.id.channel_resolution);
            this.videoViewLayout = findViewById(R.id.video_view_rl);

            // Clock in the corner, refreshed every 20 seconds
            try {
                // The clock is drawn once now and then by clockUpdateTask, first posted 20 seconds
                // out, which keeps reposting itself until activityDestroyed is set.
                this.vodDateTime = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                this.vodDateTime.setText(sdf.format(cal.getTime()));

                new Handler().postDelayed(clockUpdateTask, 20000);
            } catch (Exception error) {
                error.printStackTrace();
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
            SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

            // The zones are only filled on API 26 and later, where java.time is available; on
            // older versions serverZone and localZone stay null.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.serverZone = ZoneId.of(AppConstants.serverTimeZone);
                this.localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter timeFmt = DateTimeFormatter.ofPattern(timeFormatPattern);
                DateTimeFormatter dateFmt = DateTimeFormatter.ofPattern(dateFormatPattern);
                Log.d(TAG, "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
            }

            categoryList.setOnKeyListener(new CategoryKeyListener());

            channelList.setOnKeyListener(new ChannelKeyListener());
            this.channelsShown.clear();
            this.allChannels.clear();
            if (HomeActivity.isTvDevice(this.uiModeManager, metrics.densityDpi)) {
                categoryList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.getCategoryNames()));
            } else {
                categoryList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
            }
            Log.d(TAG, "Fresh Load: 5");

            // Load the first category and start playing it
            loadCategories();

            // The progress loop starts 3 seconds after creation and then repeats every 8 seconds
            // through its own repost.
            new Handler().postDelayed(updateProgressTask, 3000);

            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                /**
                 * Show the category name and load its channels once the selection settles.
                 */
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: catlist...");

                        TextView textView = (TextView) view.findViewById(R.id.cat_name);
                        if (textView != null && channelsCategoryText != null) {
                            // Position 0 is labelled "Favourite" instead of its row text; every
                            // other row copies the text of its cat_name view.
                            if (pos == 0) {
                                channelsCategoryText.setText("Favourite");
                            } else {
                                channelsCategoryText.setText("" + textView.getText().toString());
                            }

                        }
                        // The first selection only arms categorySelectionReady. Each later move
                        // stores the position and refreshes lastCategoryTouchTime, and
                        // hideCategoryTask loads that category only after 500 ms without a move:
                        // for moves at 0, 200 and 400 ms, polling starts at 100 ms and the load
                        // happens near 1000 ms, so scrolling does not rebuild the list at every
                        // step.
                        if (categorySelectionReady) {
                            categoryPosition = pos;

                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastCategoryTouchTime = SystemClock.uptimeMillis();
                            } else {
                                categoryHidden = false;
                                new Handler().postDelayed(hideCategoryTask, 100);
                                lastCategoryTouchTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categorySelectionReady = true;
                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

            });


            // Select on click
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        // In fullscreen a click only returns to the panel, and a locked list
                        // ignores clicks; neither case starts playback.
                        if ((fullscreen)) {
                            // Fullscreen, so exit fullscreen
                            exitFullscreen();
                            return;
                        }

                        if (channelClickLocked) { return; } // Channel click is locked

                        Channel channel = channelsShown.get(pos);
                        // Counts as the same channel when the playing name equals the clicked
                        // name, ignoring case. That case toggles to fullscreen or resumes instead
                        // of restarting the stream.
                        if ((channel != null) && (currentChannel != null) && currentChannel.name.equalsIgnoreCase(channel.name)) {
                            // Same channel: go fullscreen if playing, else resume
                            if (libVlc == null) {
                                // libVlc is null when no player exists, for example after onPause
                                // or after EndReached released it, so the channel is started
                                // again; with a live player, a playing stream goes fullscreen and
                                // otherwise play() is called on it.
                                playChannel(currentChannel);
                            } else if (mediaPlayer.isPlaying()) {
                                enterFullscreen();
                            } else {
                                mediaPlayer.play();
                            }
                        } else {
                            Log.d("Tavi", "ijkVideoView Starts ");
                            // channelIndex is set before playChannel because playChannel numbers
                            // the title from it, so pos 3 gives "4. Name".
                            channelIndex = pos;
                            Channel channelPlay = channelsShown.get(pos);
                            playChannel(channelPlay);
                        }
                    } catch (Exception error) {
                            error.printStackTrace();
                    }
                }

            });

            // Track selection
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                /**
                 * Remember the selected channel and show its position and name.
                 */
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        Channel channel = channelsShown.get(pos);
                        selectedChannel = channel;
                        try {
                            // Rows are shown one-based: pos 0 shows "(1 / 25)" when channelCount
                            // is 25. channelCount itself is set by the category loaders, not here.
                            channelPosition = pos + 1;
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        Channel selectedChannel2 = selectedChannel;
                        viewingChannelText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Long click on the channel list is consumed without action
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Returning true consumes the long press, so no item click follows it and
                    // nothing plays.
                    return true;
                }
            });


            // Category selection
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        // Category clicks are ignored in fullscreen, where the lists are not
                        // focusable.
                        if ((fullscreen) ) {
                            return;
                        }

                        // A click reloads at once, without hideCategoryTask's delay; this body
                        // repeats that task's branches, so a change to how a category is listed
                        // belongs in both places.
                        categoryPosition = pos;
                        inChannelListing = true;
                        channelsShown.clear();
                        allChannels.clear();
                        // Favourites rebuild ChannelRepository.favouriteNames alongside the lists,
                        // in the store's order; entries whose name is missing from channelMap are
                        // dropped, and a failure on one entry is caught so the others still load.
                        if(pos == 0) {
                            // Favourites
                            ChannelRepository.favouriteNames.clear();
                            showingFavourites = true;
                            showingHistory = false;
                            String favKey = "";
                            for(String favourite: favouriteStore.getAll()) {
                                try {
                                    if(favourite.startsWith(AppConstants.channelPrefix)) {
                                        favKey = favourite;
                                        if (currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())) != null) {
                                            channelsShown.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                            ChannelRepository.favouriteNames.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                }
                            }
                            // Redraw
                            channelAdapter.notifyDataSetChanged();

                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                        else if(pos == 1) {
                            // History, newest first
                            showingFavourites = false;
                            showingHistory = true;
                            String favKey = "";
                            // History is walked from the end, so the channel recorded last comes
                            // first. recordChannel adds a name only once, so replaying an older
                            // channel does not move it up: the order follows first plays.
                            Vector<String> chName = channelHistory.getAll();
                            for (int i = chName.size() - 1; i >= 0; i--) {
                                String favourite = chName.get(i);
                                if (favourite.startsWith(AppConstants.channelPrefix)) {
                                    favKey = favourite;
                                    if (currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())) != null) {
                                        channelsShown.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                        allChannels.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }

                            // Redraw
                            channelAdapter.notifyDataSetChanged();

                            channelList.invalidate();
                            channelList.setSelection(0);
                        }
                        else {

                            showingFavourites = false;
                            showingHistory = false;
                            Log.d(TAG, "run: else called...");
                            // Positions from 2 map to categories.get(pos - 2): pos 2 is
                            // categories.get(0), the category loadCategories shows first.
                            ChannelCategory2 category = ChannelRepository.categories.get(pos - 2);

                            // Adult categories ask for the PIN first
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("top xxx")) {
                                // The test lowercases the name and matches "adult" or "top xxx"
                                // anywhere, so "Adult Movies" needs the PIN. The lists were
                                // already cleared, so this redraw empties the channel list until
                                // showLockDialog appends the channels.
                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(category);
                            } else {
                                channelsShown.addAll(category.channels);
                                allChannels.addAll(category.channels);
                                // Redraw
                                channelAdapter.notifyDataSetChanged();

                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }

                        try {
                            // selectedChannel defaults to the first row; an empty listing, such as
                            // no favourites or a category still behind the PIN, leaves the
                            // previous value in place.
                            if (!channelsShown.isEmpty()) {
                                selectedChannel = channelsShown.get(0);
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                        try {
                            // The count is read before any PIN is entered, so a locked category
                            // shows 0 until the dialog sets it. channelPosition is not reset here,
                            // so the text keeps the last selected position.
                            channelCount = channelsShown.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }

                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                }

            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Show video fullscreen
     */
    public void enterFullscreen() {
        // DisplayMetrics
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Get view group (surface view)
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();

        // Set height and width
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.alignWithParent = true;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.rightMargin = 0;

        // Reflect changes
        videoSurface.setLayoutParams(lp);
        videoSurface.setFocusable(true);
        videoSurface.requestFocus();

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        lp2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp2.alignWithParent = true;
        lp2.leftMargin = 0;
        lp2.topMargin = 0;
        lp2.rightMargin = 0;
        videoViewLayout.setLayoutParams(lp2);

        // Category and channel lists FOCUS OFF
        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        // Set fullscreen flag
        fullscreen = true;

        // Use the screen size as the video window size
        try {
            // The player window takes the snapped screen size; exitFullscreen restores the panel
            // size through computeVideoSize.
            windowWidth = screenWidth;
            windowHeight = screenHeight;
        } catch (Exception error) {
            error.printStackTrace();
        }
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        }

        // Show channel info panel and hide it after five seconds
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            lastInfoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        updateSystemUi();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    /**
     * Show the first category's channels, set up the channel adapter and play the first channel.
     */
    public final void loadCategories() {
        // Fills the lists from categories.get(0) and selects row 2 to match it, since rows 0 and 1
        // are favourites and history. If categories is empty the get throws, the catch runs, and
        // the lists stay empty with no channel adapter set.
        try {
            channelsShown.clear();
            allChannels.clear();
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryList.requestFocus();
            // Index 2 is the first real category, after Favourites and History
            categoryList.setSelection(2);
            ChannelCategory2 category = ChannelRepository.categories.get(0);
            channelsShown.addAll(category.channels);
            allChannels.addAll(category.channels);
            channelCount = category.channels.size();

            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                // The adapter is given channelsShown itself, so later in-place changes to that
                // Vector appear after notifyDataSetChanged.
                channelAdapter = new ChannelAdapter(this, R.layout.text_item_androidtv, channelsShown);
            } else {
                channelAdapter = new ChannelAdapter(this, R.layout.text_item7, channelsShown);
            }

            channelAdapter.notifyDataSetChanged();

            channelList.setAdapter(channelAdapter);

            if(category.channels != null && !category.channels.isEmpty()) {
                // Playback starts with the first channel at channelIndex 0, so the title reads "1.
                // Name".
                channelIndex = 0;
                playChannel(category.channels.get(0));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Hides the EPG sample image once no up/down key was pressed for half a second.
     */
    public Runnable vlcHideEpgTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms while visible and hides the EPG sample once more than 500 ms
                // have passed since the last up or down key. For presses at 0 and 300 ms, the poll
                // at 800 ms sees exactly 500 and keeps it, and the poll near 900 ms sees 600 and
                // hides it.
                if (SystemClock.uptimeMillis() - lastEpgTouchTime > 500) {
                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);
                    try {
                        if (lastKeyTag.equals(downKeyTag)) {
                            if (channelList != null) {
                                int index = channelList.getSelectedItemPosition();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (channelsShown != null && (!channelsShown.isEmpty())) {
                                        int listSize = channelsShown.size();
                                    }
                                } else if (channelsShown != null && (!channelsShown.isEmpty())) {
                                    int listSize = channelsShown.size();
                                }
                            }
                        } else if (channelList != null) {
                            int index = channelList.getSelectedItemPosition();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (channelsShown != null) {
                                    channelsShown.isEmpty();
                                }
                            } else if (channelsShown != null) {
                                channelsShown.isEmpty();
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                } else if (!epgHidden) {
                    new Handler().postDelayed(vlcHideEpgTask, 100);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    };

    /**
     * Hides the playing sample image once no channel was started for half a second.
     */
    public Runnable hidePlayingSampleTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Same 500 ms idle rule, stamped by playChannel: zapping through channels keeps
                // the sample image up, and it goes away half a second after the last channel
                // start.
                if (SystemClock.uptimeMillis() - lastPlayingTouchTime > 500) {
                    playingSampleHidden = true;
                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        int sdkVersion = Build.VERSION.SDK_INT;
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                } else if (!playingSampleHidden) {
                    new Handler().postDelayed(hidePlayingSampleTask, 100);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    };


    /**
     * Moves focus from the category list to the channel list.
     */
    public class CategoryKeyListener implements View.OnKeyListener {

        /**
         * Catch DPad_Right KeyEvent
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event2) {
            // On a right press the two buttons lose focusability for 500 ms while focus moves to
            // the first channel row, then get it back; returning false lets the list's own key
            // handling run too.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event2.getAction() == KeyEvent.ACTION_DOWN) {

                try {
                    searchButton.setFocusable(false);
                    favouriteButton.setFocusable(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchButton.setFocusable(true);
                            favouriteButton.setFocusable(true);
                        }
                    }, 500);
                    Log.d(TAG, "onKey: calls");
                    channelList.setSelection(0);
                    channelList.requestFocus();
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

    }


    /**
     * Handles left, up and down keys on the channel list.
     */
    public class ChannelKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event2) {

            // Left returns focus to the category list. Up and down keep the EPG sample visible
            // through vlcHideEpgTask and record the direction; every branch returns false, so the
            // ListView still moves its selection.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event2.getAction() == KeyEvent.ACTION_DOWN) {

                try {
                    categoryList.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event2.getAction() == KeyEvent.ACTION_DOWN) {

                try {
                    // Recording the tag before the visibility check means the direction is kept
                    // even when the image is already showing and only the timestamp is refreshed.
                    lastKeyTag = downKeyTag;
                    if (epgSampleImg.getVisibility() == View.VISIBLE) {
                        lastEpgTouchTime = SystemClock.uptimeMillis();
                    } else {
                        epgHidden = false;
                        new Handler().postDelayed(vlcHideEpgTask, 100);
                        lastEpgTouchTime = SystemClock.uptimeMillis();
                        epgSampleImg.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event2.getAction() == KeyEvent.ACTION_DOWN) {

                try {
                    lastKeyTag = upKeyTag;
                    if (epgSampleImg.getVisibility() == View.VISIBLE) {
                        lastEpgTouchTime = SystemClock.uptimeMillis();
                    } else {
                        epgHidden = false;
                        new Handler().postDelayed(vlcHideEpgTask, 100);
                        lastEpgTouchTime = SystemClock.uptimeMillis();
                        epgSampleImg.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
            return false;
        }
    }

    /**
     * Static forwarders used from the inner classes, dialogs and Runnables; each calls the
     * instance method on the given activity.
     */
    public static void releasePlayerOf(M3uTvBoxVlcNormalTvPlayerActivity activity) {
        activity.releasePlayer();
    }

    public static void searchChannelsOf(M3uTvBoxVlcNormalTvPlayerActivity activity, String query) {
        activity.searchChannels(query);
    }

    public static void playbackStoppedOf(M3uTvBoxVlcNormalTvPlayerActivity activity) {
        activity.onPlaybackStopped();
    }

    /**
     * Steps one row down in channelsShown; at the last row the index stays and the current channel
     * is replayed, restarting its stream, so with 10 rows and channelIndex 9 nothing advances.
     * From -1 the step lands on row 0. In fullscreen the info panel is shown or its timer
     * extended.
     */
    public void nextChannel() {
        try {
            Channel chNext;
            if ((channelIndex + 1) < channelsShown.size()) {
                channelIndex++;
                chNext = channelsShown.get(channelIndex);
            } else {
                chNext = currentChannel;
            }
            playChannel(chNext);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at index 0, or at -1 when nothing was picked from the list, the
     * current channel is replayed instead of stepping back.
     */
    public void previousChannel() {
        try {
            Channel chPrevious;
            if ((channelIndex - 1) >= 0) {
                channelIndex--;
                chPrevious = channelsShown.get(channelIndex);

            } else {
                chPrevious = currentChannel;
            }
            playChannel(chPrevious);
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInfoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Handle DPAD
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only in fullscreen do up and down zap, up calling nextChannel and down previousChannel;
        // those presses are not marked consumed and fall through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            // Next channel
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            // Previous channel
            previousChannel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back in fullscreen takes two presses while the info panel is up: the first hides it
            // and the second leaves fullscreen, and both are consumed. In panel mode it finishes
            // the activity.
            if (fullscreen) {
                // Hide the info panel first, then leave fullscreen
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                // Finish activity
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void releasePlayer() {
        // Stops the player, removes this callback and detaches the views from the output, then
        // releases player and library; libVlc is set to null as the no-player marker, so a second
        // call returns at once.
        if (libVlc == null)
            return;

        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
    }

    public final void computeVideoSize() {
        try {
            // Video window size for the panel (non-fullscreen) layout
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            // Panel size in pixels from dp: 515 × 290 on TV, 622 × 350 otherwise, multiplied by
            // display density and truncated. A handheld at density 2.0 gets 1244 × 700, a TV at
            // 1.5 gets 772 × 435. The call also refreshes uiModeManager.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
                windowWidth = (int) (metrics.density * 515.0F);
                windowHeight = (int) (metrics.density * 290.0F);
            } else {
                windowWidth = (int) (metrics.density * 622.0F);
                windowHeight = (int) (metrics.density * 350.0F);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Show a dialog box to search for a channel
     */
    public void showSearchDialog() {
        try {

            final Dialog d = new Dialog(this);
            View view;
            // The layout depends on the device type; whichever is inflated must contain search_et,
            // search_ok_button and search_cancel_button.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = this.getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {
                view = this.getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }

            final EditText et = (EditText) view.findViewById(R.id.search_et);
            Button okButton = (Button) view.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.search_cancel_button);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(view);
            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception error) {
                error.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Empty text shows a toast and keeps the dialog open; otherwise the dialog
                    // closes and searchChannels filters the current listing.
                    if (et != null && et.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                        M3uTvBoxVlcNormalTvPlayerActivity.searchChannelsOf(M3uTvBoxVlcNormalTvPlayerActivity.this, et.getText().toString());
                    }

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });

            d.show();

        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Show a PIN dialog before listing the channels of a locked category.
     */
    public void showLockDialog(final ChannelCategory2 category) {
        try {

            final Dialog d = new Dialog(this);
            View view = this.getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText et = (EditText) view.findViewById(R.id.lock_et);
            Button okButton = (Button) view.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view.findViewById(R.id.lock_cancel_button);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(view);
            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch(Exception error) {
                error.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Blank input only shows a toast. The text is compared exactly as typed, with
                    // no trimming, so a trailing space counts as a wrong PIN.
                    if (et.getText().toString().equals("") || et.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        String pin = AppConstants.parentalPin;
                        if (et.getText().toString().equals(pin)) {
                            // Channels are appended only after the entered text equals
                            // AppConstants.parentalPin. Empty input shows a toast and leaves the
                            // dialog open; a wrong PIN also keeps it open.
                            channelsShown.addAll(category.channels);
                            allChannels.addAll(category.channels);
                            // The count is set here because the caller read it while the list was
                            // still empty.
                            channelCount = channelsShown.size();
                            // Redraw
                            channelAdapter.notifyDataSetChanged();

                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (d.isShowing()) {
                                d.dismiss();
                            }
                        } else {
                            Toast.makeText(M3uTvBoxVlcNormalTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Cancelling leaves the channel list empty, as the category handler cleared it before
            // opening the dialog.
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });

            d.show();

        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Hides the category sample image and loads the selected category's channels once the selection settles.
     */
    public Runnable hideCategoryTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Acts as the category-selection debounce: after 500 ms without a new selection it
                // hides the sample image and loads categoryPosition with the same branches as the
                // category click handler.
                if (SystemClock.uptimeMillis() - lastCategoryTouchTime > 500) {
                    categoryHidden = true;
                    sampleImage.setVisibility(View.GONE);

                    try {
                        // In fullscreen the image is hidden but the listing is left unchanged.
                        if (fullscreen) {
                            // Fullscreen, do nothing, just exit
                            return;
                        }

                        inChannelListing = true;
                        channelsShown.clear();
                        allChannels.clear();
                        if (categoryPosition == 0) {
                            // Favourites
                            ChannelRepository.favouriteNames.clear();
                            showingFavourites = true;
                            showingHistory = false;
                            String favKey = "";
                            for (String favourite : favouriteStore.getAll()) {
                                try {
                                    if (favourite.startsWith(AppConstants.channelPrefix)) {
                                        favKey = favourite;
                                        if (currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())) != null) {
                                            channelsShown.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                            ChannelRepository.favouriteNames.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception error2) {
                                    error2.printStackTrace();
                                }
                            }

                            // Redraw
                            channelAdapter.notifyDataSetChanged();

                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (categoryPosition == 1) {
                            // History, newest first
                            showingFavourites = false;
                            showingHistory = true;
                            String favKey = "";
                            Vector<String> chName = channelHistory.getAll();
                            for (int i = chName.size() - 1; i >= 0; i--) {
                                String favourite = chName.get(i);
                                if (favourite.startsWith(AppConstants.channelPrefix)) {
                                    favKey = favourite;
                                    if (currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())) != null) {
                                        channelsShown.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                        allChannels.add(currentChannel.channelMap.get(favKey.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }

                            // Redraw
                            channelAdapter.notifyDataSetChanged();

                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingHistory = false;
                            Log.d(TAG, "run: else called...");
                            // categoryPosition comes from the selection listener, so position 2
                            // loads categories.get(0), and so on.
                            ChannelCategory2 category = ChannelRepository.categories.get(categoryPosition - 2);

                            // Adult categories ask for the PIN first
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult") || category.name.toLowerCase().contains("top xxx")) {
                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(category);
                            } else {

                                channelsShown.addAll(category.channels);
                                allChannels.addAll(category.channels);
                                // Redraw
                                channelAdapter.notifyDataSetChanged();

                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        try {
                            if (!channelsShown.isEmpty()) {
                                selectedChannel = channelsShown.get(0);
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        try {
                            channelCount = channelsShown.size();
                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }

                } else if (!categoryHidden) {
                    // Reposting stops once categoryHidden is true; the selection listener starts a
                    // new loop only when the sample image was hidden.
                    new Handler().postDelayed(hideCategoryTask, 100);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the clock text every 20 seconds until the activity is destroyed.
     */
    public Runnable clockUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run formats the current time as HH:mm and schedules the next run 20 seconds
                // later while activityDestroyed is false.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vodDateTime != null) {
                    vodDateTime.setText(sdf.format(cal.getTime()));
                }
                if (!activityDestroyed) {
                    new Handler().postDelayed(clockUpdateTask, 20000);
                }
            } catch (Exception error) {
                Log.d("Tavi", "Exception in setTime");
            }
        }
    };

    /**
     * Hides the channel info panel once it was not refreshed for five seconds.
     */
    public Runnable hideInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Polled once a second; hides the panel when more than 5000 ms passed since
                // lastInfoTouchTime, so it vanishes between five and six seconds after the last
                // refresh, then calls the onPlaybackStopped hook.
                if (SystemClock.uptimeMillis() - lastInfoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    M3uTvBoxVlcNormalTvPlayerActivity.playbackStoppedOf(M3uTvBoxVlcNormalTvPlayerActivity.this);
                } else if (!infoHidden) {
                    new Handler().postDelayed(hideInfoTask, 1000);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
    };

    /**
     * Updates the programme progress bar from the first EPG entry every 8 seconds.
     */
    public Runnable updateProgressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With no current channel or no EPG entries the computation is skipped, but the
                // task still reposts itself below.
                if (currentChannel != null && epgEvents != null && !epgEvents.isEmpty()) {
                    Calendar cal = Calendar.getInstance();
                    if (epgEvents.get(0).end.equalsIgnoreCase(timeFormat.format(cal.getTime()))) {
                        Log.d(TAG, "run: update please...");
                        int sdkVersion = Build.VERSION.SDK_INT;
                    }
                    if (!epgEvents.isEmpty()) {
                        epgStartText = String.valueOf(epgEvents.get(0).start);
                        currentTimeText = timeFormat.format(cal.getTime());
                        epgEndText = String.valueOf(epgEvents.get(0).end);
                        // All three times are parsed with the HH:mm format, so they fall on the
                        // same base day; the branches below handle programmes that cross midnight.
                        Date startDate = timeFormat.parse(epgStartText);
                        Date currentDate = timeFormat.parse(currentTimeText);
                        Date endDate = timeFormat.parse(epgEndText);
                        int progress;
                        // This branch covers the usual case and a programme crossing midnight
                        // while it is still before midnight. With start 23:30, end 00:30 and now
                        // 23:45, elapsed is 15 min and end minus start is −23 h, so the negative
                        // duration takes the wrap path.
                        if (!currentDate.before(startDate) || !endDate.before(startDate)) {
                            long elapsedDiff = currentDate.getTime() - startDate.getTime();
                            int hours = (int) (elapsedDiff / 3600000L);
                            int minutes = (int) (elapsedDiff / 60000L) % 60;
                            long seconds = (int) (elapsedDiff / 1000L) % 60;
                            // Splitting into hours, minutes and seconds and adding them back gives
                            // the same count as elapsedDiff / 1000, since Java's truncating
                            // division and remainder stay consistent even for negative
                            // differences.
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            long durationDiff = endDate.getTime() - startDate.getTime();
                            int durationHours = (int) (durationDiff / 3600000L);
                            int durationMinutes = (int) (durationDiff / 60000L) % 60;
                            long durationSeconds = (int) (durationDiff / 1000L) % 60;
                            long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds) * 1000L;
                            long elapsedMillis = elapsedSeconds * 1000L;
                            if (duration < 0L) {
                                // Programme ends after midnight
                                Date midnight = timeFormat.parse("24:00");
                                Date dayStart = timeFormat.parse("00:00");
                                // The wrapped length is the time to midnight plus the time after
                                // it: for 23:30 to 00:30 that is 30 + 30 = 60 min, so 900,000
                                // elapsed ms are passed with a 3,600,000 ms duration.
                                // SimpleDateFormat is lenient by default, so "24:00" parses as the
                                // next day's 00:00.
                                long beforeMidnight = midnight.getTime() - startDate.getTime();
                                long wrappedDuration = endDate.getTime() - dayStart.getTime() + beforeMidnight;
                                programDuration = wrappedDuration;
                                progress = calculator.calculate(elapsedMillis, wrappedDuration);
                            } else {
                                programDuration = duration;
                                progress = calculator.calculate(elapsedMillis, duration);
                            }
                        } else {
                            // Programme started before midnight and it is now after midnight
                            long untilNowDiff = startDate.getTime() - currentDate.getTime();
                            int hours = (int) (untilNowDiff / 3600000L);
                            int minutes = (int) (untilNowDiff / 60000L) % 60;
                            long seconds = (int) (untilNowDiff / 1000L) % 60;
                            long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                            long durationDiff = endDate.getTime() - startDate.getTime();
                            int durationHours = (int) (durationDiff / 3600000L);
                            int durationMinutes = (int) (durationDiff / 60000L) % 60;
                            long durationSeconds = (int) (durationDiff / 1000L) % 60;
                            long duration = (TimeUnit.HOURS.toSeconds(durationHours) + TimeUnit.MINUTES.toSeconds(durationMinutes) + durationSeconds + 86400L) * 1000L;
                            long elapsedMillis = elapsedSeconds * 1000L;
                            programDuration = duration;
                            progress = calculator.calculate(elapsedMillis, duration);
                        }
                        // The calculator result goes to progressBar2, whose max is 100.
                        progressBar2.setProgress(progress);
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            // The repost sits outside the try, so the loop keeps running after a parse failure
            // until the activity is destroyed.
            if (!activityDestroyed) {
                new Handler().postDelayed(updateProgressTask, 8000);
            }
        }
    };

    /**
     * Start playing a channel
     */
    public void playChannel(Channel channel) {
        // A null channel does nothing except clear pendingFullscreen. Otherwise the stream start
        // is handed to a worker thread and the rest of the screen is updated at once, before any
        // video arrives.
        if(channel != null) {
            if(progressBar2 != null) {
                progressBar2.setProgress(0);
            }
            // The title number comes from channelIndex, so callers that pick a new row set
            // channelIndex first; index 4 shows "5. Name".
            int positionTemp = channelIndex + 1;

            handler.removeCallbacks(restartPlaybackTask);

            // Resolve redirects in the background, then start playback
            // The redirect lookup does network I/O, which Android does not allow on the main
            // thread. StreamUrlResolver runs it on its own thread and hands the result back
            // through runOnUiThread.
            playbackRequest++;
            // The resolver copies playbackRequest when it is constructed, after the increment
            // above, so it holds this call's number.
            new Thread(new StreamUrlResolver(M3uTvBoxVlcNormalTvPlayerActivity.this, channel.url)).start();
            Log.d("Tavi", "ijkVideoView Actually Starts ");
            // Keep current channel
            currentChannel = channel;

            try {
                if (playingSampleImg.getVisibility() == View.VISIBLE) {
                    lastPlayingTouchTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hidePlayingSampleTask, 100);
                    lastPlayingTouchTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

            // Add to history
            try {
                // recordChannel ignores names that are already in the history.
                recordChannel(channel.name);
            } catch (Exception error) {
                error.printStackTrace();
            }
            try {
                if(currentChannel != null && favouriteStore != null) {
                    String favKey = currentChannel.name;
                    // The label offers removal when the prefixed name is in the store and adding
                    // otherwise.
                    if (favouriteStore.getAll().contains(AppConstants.channelPrefix + favKey)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            // Set title text
            channelFullName.setText(new StringBuilder().append(positionTemp).append(". ").append(channel.name).toString());

            // Set logo
            try {
                // An empty logo string loads the bundled placeholder; otherwise Glide loads the
                // URL and uses that placeholder while loading and on error. A failure here is
                // caught so the title and fullscreen steps still run.
                if (channel.logo.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                } else {
                    Glide.with(M3uTvBoxVlcNormalTvPlayerActivity.this)
                            .load(channel.logo)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(channelLogo);
                }

            } catch (Exception error) {
                error.printStackTrace();
            }

            // pendingFullscreen is acted on once and then cleared below, whether or not a channel
            // was given.
            if (pendingFullscreen) {
                enterFullscreen();
            }
            Log.d("Tavi", "at the end of play LiveChannels ");
        }

        pendingFullscreen = false;
    }

    /**
     * Plays the current channel again.
     */
    public Runnable restartPlaybackTask = new Runnable() {

        @Override
        public void run() {
            // Replays currentChannel through playChannel, so the URL is resolved again and the
            // request counter is bumped.
            playChannel(currentChannel);
        }

    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("M3uNormalVlcLiveTvBoxA", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Request code 12219 replays the current channel on return, whatever the result code.
        if(requestCode == 12219) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onDestroy() {

        // activityDestroyed is set before the player is released, which ends the clock and
        // progress loops at their next run.
        surfaceHolder = null;
        activityDestroyed = true;
        releasePlayer();

        super.onDestroy();
    }

    public void exitFullscreen() {
        // Exited fullscreen so select current channel
        if (!suppressSelection) {
            try {
                if (channelIndex < channelsShown.size()) {
                    channelList.setSelection(channelIndex);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        suppressSelection = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        RelativeLayout.LayoutParams lp;
        // Surface and container return to the panel size, the same dp values computeVideoSize
        // uses, so the layout and the VLC window size match.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            float density = metrics.density;
            lp.width = (int) (density * 515.0F);
            lp.height = (int) (density * 290.0F);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp = (RelativeLayout.LayoutParams) videoSurface.getLayoutParams();
            float density = metrics.density;
            lp.width = (int) (density * 622.0F);
            lp.height = (int) (density * 350.0F);
        }

        // Hide channel info panel immediately
        channelInfoLayout.setVisibility(View.GONE);

        videoSurface.setLayoutParams(lp);
        videoSurface.clearFocus();
        videoSurface.setFocusable(false);

        RelativeLayout.LayoutParams lp2;
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            lp2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            float density = displayMetrics.density;
            lp2.width = (int) (515.0F * density);
            lp2.height = (int) (density * 290.0F);
        } else {
            lp2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            float density = displayMetrics.density;
            lp2.width = (int) (622.0F * density);
            lp2.height = (int) (density * 350.0F);
        }
        videoViewLayout.setLayoutParams(lp2);

        // Category and channel lists FOCUS ON
        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        // Unset flag
        fullscreen = false;
        channelList.requestFocus();

        // Player to the panel window size
        computeVideoSize();
        // enterFullscreen left the window size at the screen size, so the panel size computed just
        // above is pushed to the output.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.getVLCVout().setWindowSize(this.windowWidth, this.windowHeight);
        }

        // Hide system UI
        updateSystemUi();
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Called by the VLC output with the new video geometry; the visible size is shown as
        // "width x height", such as "1920 x 1080", and a zero dimension blanks the text.
        try {
            if (resolutionText != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d(TAG, "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                if (videoWidth != 0 && videoHeight != 0) {
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                } else {
                    resolutionText.setText("");
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Release the player when the activity is paused so it does not play in the background.
     */
    @Override
    public void onPause() {
        // A player that exists now is flagged for replay, then released in every case, so nothing
        // keeps playing in the background.
        super.onPause();
        paused = true;

        try {
            if (libVlc != null) {
                replayOnResume = true;
            }
            releasePlayer();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Replay goes through playChannel, which resolves the URL again rather than resuming the
        // old player; with a null currentChannel nothing starts.
        if (replayOnResume) {
            replayOnResume = false;
            playChannel(currentChannel);
        }
    }

    public void updateSystemUi() {
        HomeActivity.hideSystemUi((Activity) this);
    }

    /**
     * Called when playback fails or the info panel hides; does nothing.
     */
    public final void onPlaybackStopped() {
    }

    /**
     * Add a channel to the history if it is not there yet.
     */
    public final void recordChannel(String channelName) {
        try {
            if (channelHistory != null) {
                // Entries are stored with AppConstants.channelPrefix, the same form the history
                // branch of the category loaders strips before looking up channelMap.
                if (!channelHistory.getAll().contains(AppConstants.channelPrefix + channelName)) {
                    channelHistory.add(AppConstants.channelPrefix + channelName);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Request the URL without following redirects and return the redirect target, if any.
     */
    public String resolveRedirect(String url) {
        // Makes one request without following redirects; only 301, 302 and 303 replace the URL,
        // with their Location header. Any other status, a timeout after 5 seconds, or an exception
        // returns the input unchanged, so playback still tries the original URL. Only one hop is
        // resolved.
        String newUrl = url; // in case no redirect, return the original string
        HttpURLConnection conn = null;
        try {
            URL sourceUrl = new URL(url);
            conn = (HttpURLConnection) sourceUrl.openConnection();
            conn.setRequestProperty("User-Agent", "cardimumtea");
            conn.setInstanceFollowRedirects(false); // Disable redirect so we can see the response URL
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000); // 5 seconds
            conn.connect();
            int responseCode = conn.getResponseCode();
            Log.v(TAG, " - Status: " + responseCode);
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = conn.getHeaderField("Location");
                    if(location.startsWith("/")) {
                        location = sourceUrl.getProtocol() + "://" + sourceUrl.getAuthority() + location;
                    }
                    newUrl = location;
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    break;
            }
            conn.disconnect();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return newUrl;
    }

    public void startPlayback(String url) {
        // A null URL is ignored. Each call builds a new LibVLC and MediaPlayer after releasing the
        // previous pair, so only one player exists at a time.
        if (url != null) {
            releasePlayer();

            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            options.add("--vout=android-display");

            // The options list is handed to the LibVLC constructor and applies to every stream
            // this instance plays.
            libVlc = new LibVLC(M3uTvBoxVlcNormalTvPlayerActivity.this, options);

            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");

            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(playerEventListener);
            mediaPlayer.setAspectRatio("16:9");

            // Set up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            // The output is bound to the surface with the current windowWidth and windowHeight,
            // panel or fullscreen, and this activity receives the output's callbacks, including
            // onNewVideoLayout.
            vout.setVideoView(videoSurface);
            vout.setWindowSize(windowWidth, windowHeight);
            vout.addCallback(M3uTvBoxVlcNormalTvPlayerActivity.this);
            vout.attachViews(M3uTvBoxVlcNormalTvPlayerActivity.this);

            Media m = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(m);
            // The local Media handle is released once it has been set on the player, and play then
            // starts.
            m.release();
            mediaPlayer.play();
        }
    }

    /**
     * Player events: shows the resolution, releases the player at the end and reports errors.
     */
    public class PlayerEventHandler implements MediaPlayer.EventListener {

        /**
         * Holds the activity weakly for releasePlayerOf and the error toast, while the Playing
         * branch reads mediaPlayer and resolutionText from the enclosing instance directly.
         */
        public WeakReference<M3uTvBoxVlcNormalTvPlayerActivity> activityRef;

        public PlayerEventHandler(M3uTvBoxVlcNormalTvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            M3uTvBoxVlcNormalTvPlayerActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    try {
                        // On Playing, the resolution text shows the current track's size, or
                        // becomes empty when no video track is reported.
                        Media.VideoTrack info = mediaPlayer.getCurrentVideoTrack();
                        String result = "";
                        if (info != null) {
                            int trackWidth = info.width;
                            int trackHeight = info.height;
                            Log.d(TAG, "ssf: sdfa" + info.width);
                            result = trackWidth + " x " + trackHeight;
                        }
                        resolutionText.setText(result);
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                    break;
                case MediaPlayer.Event.EndReached:
                    // End of stream releases the player, leaving libVlc null, so a click on the
                    // same channel starts it afresh.
                    M3uTvBoxVlcNormalTvPlayerActivity.releasePlayerOf(activity);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // Errors call the onPlaybackStopped hook and show a short toast; the player is
                    // kept until the next start or release.
                    M3uTvBoxVlcNormalTvPlayerActivity.playbackStoppedOf(M3uTvBoxVlcNormalTvPlayerActivity.this);
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Resolves a redirected stream URL and then starts playback on the UI thread.
     */
    public class StreamUrlResolver implements Runnable {

        public M3uTvBoxVlcNormalTvPlayerActivity activity;
        public String url;
        /**
         * Field initialisers run when the resolver is built inside playChannel after the
         * increment, so this records that call's number.
         */
        private final int request = playbackRequest;

        public StreamUrlResolver(M3uTvBoxVlcNormalTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // resolveRedirect blocks for the network round trip on this worker thread.
            final String resolvedUrl = resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A newer playChannel call has bumped the counter, so this result is stale and
                    // dropped. If the activity is paused, playback is deferred and onResume
                    // replays currentChannel instead of using this URL.
                    if (request != playbackRequest) {
                        return;
                    }
                    if (paused) {
                        replayOnResume = true;
                    } else {
                        startPlayback(resolvedUrl);
                    }
                }
            });
        }

    }
}
