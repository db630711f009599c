/*
 * Runs a live TV screen that lists channel categories and channels, plays the chosen channel's
 * stream through LibVLC on a SurfaceView, and switches the video between a windowed and a
 * fullscreen size. Choosing a category fills displayedChannels and allChannels from favourites,
 * from history or from a ChannelRepository category. Choosing a channel goes through playChannel,
 * which starts ResolveAndPlayTask on a new thread to follow one HTTP redirect and then calls
 * startPlayback back on the UI thread. The overlays share one pattern: a touch time is stamped,
 * and a Runnable polls at one fifth of its delay until that delay has passed with no new touch.
 * Repeating Runnables refresh the clock and the EPG progress bar until destroyed is set, onPause
 * releases the player, and onResume plays the current channel again.
 */
package com.dalvaria.meplayerib4k.LiveTv;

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
import android.view.Display;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.adapters.CategoryAdapter2;
import app.core.adapters.CategoryAdapterTv;
import app.core.adapters.EpgAdapter2;
import app.core.adapters.EpgAdapterTv;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.listeners.FavouriteButtonListener;
import app.core.listeners.M3uLiveTvScreen;
import app.core.listeners.SearchClickListener;
import app.core.listeners.SearchKeyListener;
import app.core.channellist.ChannelAdapter;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;

import com.bumptech.glide.Glide;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import app.util.LocaleHelper;
import app.util.StringHelper;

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

/**
 * Implements the IVLCVout callbacks so it hears of surface and video-size changes, and
 * M3uLiveTvScreen so the search and favourite listeners can call back into it. ResolveAndPlayTask
 * runs resolveRedirect on its own thread and passes the result back to the UI thread with
 * runOnUiThread.
 */
public class M3uTvBoxVlcTvPlayerActivity extends AppCompatActivity
    implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, M3uLiveTvScreen {

    private static final String TAG = "M3uClassicVlcLiveTvBoxA";
    private static final String PLAYER_TAG = "PlayerLog";
    /**
     * Each hide delay, divided by five, also sets the polling interval of its Runnable. The 500 ms
     * delays are checked every 100 ms and the 5000 ms info delay every 1000 ms. An overlay
     * therefore disappears between one and about 1.2 times its delay after the last touch.
     */
    private static final long EPG_HIDE_DELAY = 500;
    private static final long SAMPLE_HIDE_DELAY = 500;
    private static final long CAT_HIDE_DELAY = 500;
    private static final long HIDE_DELAY = 5000;

    /**
     * Set in onCreate from the default display. They are snapped to 1920 or 1280 wide and to 1080
     * or 720 high when the reading is close to those values. enterFullscreen hands them to VLC as
     * the output size. They are static, so the values from the most recently created instance are
     * shared.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static, so one FavouritesStore is kept across instances, and onCreate creates it only while
     * it is still null. Each entry is AppConstants.channelPrefix followed by a channel name, and
     * the rest of this class strips that prefix before any lookup.
     */
    public static FavouritesStore favourites = null;
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    public UiModeManager uiModeManager;
    public ImageView epgSampleImg;
    /**
     * Uptime of the last up or down key press in the channel list. hideEpgRunnable hides
     * epgSampleImg once more than EPG_HIDE_DELAY has passed since this stamp, and epgHidden then
     * stops it from posting itself again.
     */
    public long epgTouchTime;
    public long infoTouchTime;
    public boolean epgHidden;
    /**
     * Set in onDestroy. It stops updateTimeRunnable and updateEpgRunnable from posting themselves
     * again, and it makes startPlayback return without creating a player.
     */
    public boolean destroyed;
    /**
     * True between onPause and onResume. A ResolveAndPlayTask that finishes while this is true
     * only sets replayOnResume and does not start playback on a paused screen.
     */
    private boolean paused;
    /**
     * Set when a resolved stream arrives during a pause. onResume reads it, clears it and replays
     * currentChannel, which resolves the URL again.
     */
    private boolean replayOnResume;
    public RelativeLayout categoryListLayout;
    public ListView shortEpgList;
    public ImageView playingSampleImg;
    public EpgAdapter2 epgAdapter2;
    public long playingSampleTouchTime;
    public EpgAdapterTv epgAdapterTv;
    public boolean playingSampleHidden;
    public ZoneId sourceZone;
    public SeekBar progressBar;
    public ZoneId localZone;
    public ListView catList;
    public ListView chanList;
    public String epgStart;
    public ChannelAdapter channelAdapter;
    public String nowText;
    public long epgElapsed;
    public String epgEnd;
    public TextView channelNameText;
    public ImageView channelLogo;
    public TextView channelFullName;
    public Button searchButton;
    public View channelInfoLayout;
    public Button favouriteButton;
    public SeekBar epgProgressBar;
    public LinearLayout forwardBackwardLayout;
    public ProgressCalculator progressCalculator;
    public TextView categoryName;
    public TextView vodDateTime;
    public boolean categoryChosen;
    public RelativeLayout videoViewLayout;
    /**
     * True between enterFullscreen and exitFullscreen. While it is set, both lists are
     * unfocusable, up and down keys in onKeyDown switch channels, category clicks are ignored, and
     * the first tap on a channel only leaves fullscreen.
     */
    public boolean fullscreen;
    /**
     * One-shot request: when playChannel finds it true it enters fullscreen, and playChannel
     * clears it at the end of every call, even when the channel is null.
     */
    public boolean showFullscreenOnPlay;
    /**
     * The channel last passed to playChannel. It is assigned before its stream has been resolved,
     * and ResolveAndPlayTask compares its url to drop results for channels the user has already
     * left.
     */
    public Channel currentChannel;

    /**
     * Returns currentChannel, which playChannel sets as soon as a channel is requested, so the
     * result can name a channel whose stream has not started yet.
     */
    public Channel playingChannel() {
        return currentChannel;
    }
    /**
     * The channel under the list highlight, as opposed to the one playing. Channel-list selection
     * events and each category load set it, the latter to the first row when one exists.
     */
    public Channel selectedChannel;
    public boolean inHistory;
    public RelativeLayout topLayout;
    public boolean catSelectionReady;
    public TextView channelsCountText;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    /**
     * Size of displayedChannels after the last category load, used as the total in the "(position
     * / count)" label. searchChannels does not change it.
     */
    public int channelCount;
    /**
     * Non-null only while a player exists: startPlayback creates it and releasePlayer sets it back
     * to null. Other methods test it to tell whether playback has to be built again.
     */
    public LibVLC libVlc;
    public TextView resolutionText;
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    public ImageView sampleImg;
    public int windowWidth;
    public long catTouchTime;
    public int windowHeight;
    public boolean catHidden;
    public HistoryStore historyStore;
    /**
     * Row of the category list. Row 0 means favourites and row 1 means history. Any row n of 2 or
     * more maps to ChannelRepository.categories.get(n - 2), so row 2 is the first repository
     * category.
     */
    public int catIndex;
    /**
     * releasePlayer does not clear this field. After a release it still refers to the released
     * player while libVlc is null, and onResume uses exactly that pairing to notice a stream that
     * was stopped.
     */
    public MediaPlayer mediaPlayer = null;
    public int videoWidth = 0;
    public int videoHeight = 0;
    public String keyUpPress = "keyUpPress";
    public String keyDownPress = "keyDownPress";
    /**
     * Holds keyUpPress or keyDownPress depending on the last vertical key in the channel list.
     * hideEpgRunnable reads it when the EPG sample is hidden.
     */
    public String lastKey = "";
    /**
     * Backing list of channelAdapter. It is cleared and refilled in place and then followed by
     * notifyDataSetChanged; replacing it with a new Vector would leave the adapter showing the old
     * list.
     */
    public Vector<Channel> displayedChannels = new Vector<>();
    /**
     * The unfiltered channels of the loaded category. searchChannels filters from this list into
     * displayedChannels, so each search starts again from the full category rather than from the
     * previous result.
     */
    public Vector<Channel> allChannels = new Vector<>();
    public Handler handler = new Handler();
    public boolean skipSelection = false;
    /**
     * Position in displayedChannels of the playing channel, or -1 before any channel has been
     * played. playNext, playPrevious and exitFullscreen use it. Of the category-loading paths,
     * only loadDefaultCategory changes it.
     */
    public int currentIndex = -1;
    /**
     * When true, onItemClick of the channel list returns before it plays or pauses anything.
     */
    public boolean blockChannelClick = false;
    public boolean inFavourites = false;
    /**
     * One-based row of the highlighted channel, so row index 4 is shown as "(5 / count)".
     */
    public int channelPosition = 0;
    public boolean infoHidden = false;
    /**
     * The same Vector is handed to the short EPG adapter in onCreate, so changes to its contents
     * appear in that list. updateEpgRunnable reads only the start and end of its first entry.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();
    /**
     * Formats the current time and parses EPG start and end strings with the HH:mm pattern. Parsed
     * values carry no date of their own, so updateEpgRunnable relies only on the differences
     * between them.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);

    public M3uTvBoxVlcTvPlayerActivity() {
        new Handler();
        new SimpleDateFormat(timePattern);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // The isTablet resource decides which window flags and system-UI hiding are applied below.
        // The layout choice is made separately by HomeActivity.isTvDevice.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Log.d(TAG, "onCreate 11: " + isTablet + " " + displayMetrics.densityDpi + " " +
            displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // HomeActivity.isTvDevice, given the UiModeManager and the screen density, chooses the TV
        // layout or the regular one. The same test later picks the TV or regular adapters, so both
        // layouts have to declare every view id that is looked up below.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            setContentView(R.layout.activity_m3u_tv_box_vlc_tv_player_tv);
        } else {

            setContentView(R.layout.activity_m3u_tv_box_vlc_tv_player);
        }

        // Only the tablet branch also hides the action bar and calls configureSystemUi. Both
        // branches keep the screen on and request fullscreen window flags.
        if (isTablet) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            configureSystemUi();


        } else {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        try{

            topLayout = findViewById(R.id.top_relative_layout);
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
        }catch (Exception exception){
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));

            exception.printStackTrace();
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Log.d(TAG, "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();


        // A reported height of 1200 lies between 1000 and 1400 and is stored as 1080, while 700
        // becomes 720 and any other height is kept as read. The width below works the same way:
        // 1900 becomes 1920 and 1300 becomes 1280.
        screenHeight = display.getHeight();

        Log.d(TAG, "Height: " + screenHeight);


        // snap the reported size to the nearest standard resolution
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }


        screenWidth = display.getWidth();

        Log.d(TAG, "Width: " + screenWidth);

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }


        shortEpgList = findViewById(R.id.short_epg);


        // The EPG adapter type follows the device kind, but both adapters read the shared
        // epgEntries Vector.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {

            epgAdapterTv = new EpgAdapterTv(epgEntries, this);
            shortEpgList.setAdapter(epgAdapterTv);
        } else {

            epgAdapter2 = new EpgAdapter2(epgEntries, this);
            shortEpgList.setAdapter(epgAdapter2);
        }

        // Kept unfocusable so that up and down keys stay in the channel list instead of moving
        // into the EPG rows.
        shortEpgList.setFocusable(false);

        playingSampleImg = findViewById(R.id.playing_sample_img);
        epgSampleImg = findViewById(R.id.epg_sample_img);

        try{

            searchButton = findViewById(R.id.search_button);
            favouriteButton = findViewById(R.id.favourite_button);

            searchButton.setOnClickListener(new SearchClickListener(this));
            searchButton.setOnKeyListener(new SearchKeyListener(this));
            if (currentChannel != null && favourites != null) {
                if (favourites.getAll().contains(AppConstants.channelPrefix + currentChannel.name)) {
                    favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                } else {
                    favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                }
            }
            favouriteButton.setOnClickListener(new FavouriteButtonListener(this));
        }catch (Exception exception){
            exception.printStackTrace();
        }


        TextView text1 = findViewById(R.id.viewing_channel_program);
        TextView text2 = findViewById(R.id.viewing_channel_desc);
        channelNameText = findViewById(R.id.viewing_channel_text);
        channelsCountText = findViewById(R.id.channels_count);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelFullName = findViewById(R.id.channel_full_name);
        TextView channel_full_program = findViewById(R.id.channel_full_program);
        categoryName = findViewById(R.id.channels_category);
        TextView currentProgramDateTime = findViewById(R.id.current_program_date_time);
        TextView channel_next_full_program = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);


        progressBar = findViewById(R.id.progressBar);
        // Both progress bars run from 0 to 100. updateEpgRunnable writes into the second one every
        // eight seconds, and playChannel resets it to 0 on each channel change.
        progressBar.setProgress(0);
        progressBar.setMax(100);


        epgProgressBar = findViewById(R.id.progressBar2);
        epgProgressBar.setProgress(0);
        epgProgressBar.setMax(100);

        progressCalculator = new ProgressCalculator();


        TextView secForward = findViewById(R.id.sec_forward);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);


        forwardBackwardLayout.setVisibility(View.GONE);


        try {

            // Reset before any list exists. catSelectionReady starting as false makes the category
            // list ignore its first selection event, which is the one caused by
            // loadDefaultCategory.
            skipSelection = false;

            inFavourites = false;


            catSelectionReady = false;

            // A FavouritesStore left by an earlier instance is reused. historyStore, by contrast,
            // is created fresh for each instance.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            // The refreshFavourites call that follows passes "no" because channelAdapter is only
            // built later, in loadDefaultCategory; with "yes" it would try to notify an adapter
            // that does not exist yet.
            historyStore = new HistoryStore(this);


            // update into favouriteNames
            refreshFavourites("no");

            // Sets windowWidth and windowHeight to the windowed video size before any player is
            // created, because startPlayback passes these values to VLC.
            computeWindowSize();


            surfaceView = findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();


            // The surface stays unfocusable until enterFullscreen, so D-pad focus moves between
            // the two lists while the video is windowed.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);


            // A tap on the video toggles between fullscreen and windowed mode; exitFullscreen then
            // also moves the list selection back to the playing channel.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!fullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }

                }
            });

            catList = findViewById(R.id.cat_list);
            chanList = findViewById(R.id.chan_list);


            categoryListLayout = findViewById(R.id.cat_list_layout);
            sampleImg = findViewById(R.id.sample_img);


            resolutionText = findViewById(R.id.channel_resolution);
            videoViewLayout = findViewById(R.id.video_view_rl);

            try {

                vodDateTime = findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                vodDateTime.setText(sdf.format(cal.getTime()));

                // The first refresh is posted after 20 s, and updateTimeRunnable then reposts
                // itself every 20 s until destroyed. Because the label shows only HH:mm, it can
                // run up to 20 s behind the real minute.
                new Handler().postDelayed(updateTimeRunnable, 20000);
            } catch (Exception e2) {
                e2.printStackTrace();
            }



            new SimpleDateFormat(datePattern);
            new SimpleDateFormat(timePattern);

            // java.time zones need API 26. On older devices sourceZone and localZone stay null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                sourceZone = ZoneId.of(AppConstants.serverTimeZone);
                localZone = ZoneId.of(TimeZone.getDefault().getID());
                DateTimeFormatter.ofPattern(timePattern);
                DateTimeFormatter.ofPattern(datePattern);


                Log.d(TAG, "onCreate: " + AppConstants.serverTimeZone + " " + sourceZone + " " + localZone);
            }

            // Right or left on the category list moves focus to the first channel and hides the
            // category panel. Returning false at the end lets the list also apply its normal
            // handling of the key.
            catList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {


                                // The search and favourite buttons are made unfocusable for 500 ms
                                // so that the right key lands focus on the channel list instead of
                                // on a button, and then they are focusable again.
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


                                chanList.setSelection(0);
                                chanList.requestFocus();


                                categoryListLayout.setVisibility(View.GONE);
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                                // The panel is set to GONE first and then animated with
                                // bottom_down.
                                categoryListLayout.startAnimation(animation2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {

                            try {
                                Log.d(TAG, "onKey: calls");

                                chanList.setSelection(0);
                                chanList.requestFocus();

                                categoryListLayout.setVisibility(View.GONE);
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                                categoryListLayout.startAnimation(animation2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return false;
                }
            });


            // In the channel list, left shows or hides the category panel, while up and down only
            // stamp the EPG sample image's touch time. Every branch returns false, so the list
            // still moves its selection as usual.
            chanList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {

                                // In fullscreen the left key does not touch the category panel and
                                // is left for normal handling.
                                if (fullscreen) {
                                    return false;
                                }

                                // A second left press while the panel is open closes it again, so
                                // left acts as a toggle.
                                if (categoryListLayout.getVisibility() == View.VISIBLE) {


                                    categoryListLayout.setVisibility(View.GONE);
                                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                                    Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
                                    categoryListLayout.startAnimation(animation2);
                                    return false;
                                }


                                categoryListLayout.setVisibility(View.VISIBLE);
                                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
                                Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
                                categoryListLayout.startAnimation(animation2);
                                catList.requestFocus();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {


                                // Recorded for hideEpgRunnable, which reads it when the sample
                                // image is hidden.
                                lastKey = keyDownPress;

                                // While the image is visible, a hide is already polling, so only
                                // the deadline is pushed back. Otherwise the hidden flag is
                                // cleared, a poll is started in 100 ms, the stamp is taken, and
                                // the image is shown.
                                if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                    epgTouchTime = SystemClock.uptimeMillis();
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(hideEpgRunnable, EPG_HIDE_DELAY / 5);
                                    epgTouchTime = SystemClock.uptimeMillis();

                                    epgSampleImg.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            try {


                                lastKey = keyUpPress;

                                if (epgSampleImg.getVisibility() == View.VISIBLE) {
                                    epgTouchTime = SystemClock.uptimeMillis();
                                } else {
                                    epgHidden = false;
                                    new Handler().postDelayed(hideEpgRunnable, EPG_HIDE_DELAY / 5);
                                    epgTouchTime = SystemClock.uptimeMillis();

                                    epgSampleImg.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    return false;
                }
            });


            displayedChannels.clear();
            allChannels.clear();


            // The category adapters receive ChannelRepository.getCategoryNames(), and their rows
            // have to line up with catIndex: favourites at 0, history at 1, repository categories
            // from 2.
            if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {

                catList.setAdapter(new CategoryAdapterTv(this, ChannelRepository.getCategoryNames()));
            } else {

                catList.setAdapter(new CategoryAdapter2(this, ChannelRepository.getCategoryNames()));
            }

            Log.d(TAG, "Fresh Load: 5");
            // Opens the category panel, selects row 2, loads the first repository category and
            // starts playing its first channel.
            loadDefaultCategory();

            // The first EPG progress update runs after 3 s, and updateEpgRunnable then reschedules
            // itself every 8 s until destroyed.
            new Handler().postDelayed(updateEpgRunnable, 3000);


            // Moving the highlight over categories updates the header at once but loads the
            // channels only after a pause. Each selection pushes catTouchTime forward, and
            // hideCatSampleRunnable loads catIndex once CAT_HIDE_DELAY passes with no further
            // move.
            catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d(TAG, "onItemSelected: catlist...");
                        TextView textView = view.findViewById(R.id.cat_name);
                        if (textView != null) {
                            if (categoryName != null) {

                                // Row 0 is always labelled "Favourite", whatever text its row
                                // shows. Every other row copies the text of its cat_name view.
                                if (position == 0) {
                                    categoryName.setText("Favourite");
                                } else {
                                    categoryName.setText("" + textView.getText().toString());
                                }
                            }
                        }


                        // The first selection event, caused by loadDefaultCategory's
                        // setSelection(2), finds this false and only sets it to true, so the
                        // category already loaded is not loaded a second time.
                        if (catSelectionReady) {

                            catIndex = position;


                            // Scrolling quickly through rows 3, 4 and 5 keeps moving catTouchTime
                            // forward, so only row 5 is loaded, about 500 to 600 ms after the
                            // highlight stops there.
                            if (sampleImg.getVisibility() == View.VISIBLE) {

                                // The delayed hide is already pending; only push its deadline back.
                                catTouchTime = SystemClock.uptimeMillis();
                            } else {
                                catHidden = false;
                                new Handler().postDelayed(hideCatSampleRunnable, CAT_HIDE_DELAY / 5);

                                // Set the touch time before showing, so that the hiding Runnable sees it.
                                catTouchTime = SystemClock.uptimeMillis();
                                sampleImg.setVisibility(View.VISIBLE);
                            }
                        }


                        catSelectionReady = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // In fullscreen, the first tap only returns to windowed mode. Otherwise a tap on the
            // playing channel plays or enlarges it, and a tap on another channel switches to it.
            chanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        if (fullscreen) {
                            exitFullscreen();
                            return;
                        }


                        if (blockChannelClick) {
                            return;
                        }


                        final Channel channel = displayedChannels.get(position);


                        // This counts as the same channel when the playing name equals the
                        // clicked name, ignoring case.
                        if (channel != null && currentChannel != null
                            && currentChannel.name.equalsIgnoreCase(channel.name)) {

                            // Channels count as the same when their names match ignoring case. If
                            // the player was released, for example after EndReached, playChannel
                            // rebuilds it; if it is playing, the tap enters fullscreen; if it is
                            // paused or stopped, play resumes it.
                            if (libVlc == null) {
                                playChannel(currentChannel);
                            } else if (mediaPlayer.isPlaying()) {
                                enterFullscreen();
                            } else {
                                mediaPlayer.play();


                            }
                        } else {


                            Log.d(PLAYER_TAG, "ijkVideoView Starts ");


                            // currentIndex is set before playChannel so that the info label shows
                            // position + 1, such as "4. name" for row 3, and so that playNext and
                            // playPrevious step from this row.
                            currentIndex = position;


                            final Channel channel2 = displayedChannels.get(position);

                            playChannel(channel2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only records which channel is highlighted and updates the name and count labels.
            // Playback starts only on a click.
            chanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {

                        final Channel channel = displayedChannels.get(i);

                        selectedChannel = channel;

                        try {
                            channelPosition = i + 1;

                            if (channelsCountText != null) {
                                // With row index 2 highlighted in a list of 120 channels, this
                                // shows "(3 / 120)".
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Channel sChan = selectedChannel;
                        channelNameText.setText(channel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // Returning true consumes the long press, so a long press neither plays the channel
            // nor triggers the click listener.
            chanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                    return true;
                }
            });

            // A click loads the category immediately, without the debounce used for highlight
            // changes. catIndex is updated too, so a hideCatSampleRunnable that is still polling
            // loads the same row.
            catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {


                        if (fullscreen) {
                            return;
                        }


                        catIndex = position;
                        categoryChosen = true;


                        displayedChannels.clear();
                        allChannels.clear();


                        // Favourites are rebuilt from the store on each visit, and
                        // ChannelRepository.favouriteNames is refilled with them as a side effect,
                        // keeping the adapter's favourite markers in step with the store.
                        if (position == 0) {


                            ChannelRepository.favouriteNames.clear();


                            inFavourites = true;
                            inHistory = false;


                            // Each entry has AppConstants.channelPrefix removed, and the rest is
                            // looked up as a name in channelMap. That map is static
                            // (refreshFavourites reads Channel.channelMap), so reading it through
                            // currentChannel does not need a current channel. Names with no entry
                            // in the map are skipped.
                            for (String channelId : favourites.getAll()) {
                                try {
                                    if (channelId.startsWith(AppConstants.channelPrefix)) {
                                        if (currentChannel.channelMap
                                            .get(channelId.substring(AppConstants.channelPrefix.length())) != null) {
                                            displayedChannels.add(currentChannel.channelMap
                                                .get(channelId.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(currentChannel.channelMap
                                                .get(channelId.substring(AppConstants.channelPrefix.length())));

                                            ChannelRepository.favouriteNames.add(currentChannel.channelMap
                                                .get(channelId.substring(AppConstants.channelPrefix.length())).name);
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
                            inFavourites = false;
                            inHistory = true;

                            // most recent first
                            Vector<String> recentChannelIds = historyStore.getAll();
                            // The loop runs from the last stored entry back to the first.
                            // addToHistory adds a name only when it is absent, so playing a
                            // channel again creates no second entry.
                            for (int i = recentChannelIds.size() - 1; i >= 0; i--) {
                                String channelId = recentChannelIds.get(i);
                                if (channelId.startsWith(AppConstants.channelPrefix)) {
                                    if (currentChannel.channelMap
                                        .get(channelId.substring(AppConstants.channelPrefix.length())) != null) {
                                        displayedChannels.add(currentChannel.channelMap
                                            .get(channelId.substring(AppConstants.channelPrefix.length())));
                                        allChannels.add(currentChannel.channelMap
                                            .get(channelId.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }


                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();

                            chanList.setSelection(0);
                        } else {

                            inFavourites = false;
                            inHistory = false;

                            Log.d(TAG, "run: else called...");

                            // Repository categories start at list row 2, so row 2 reads
                            // categories.get(0).
                            ChannelCategory2 chanCat =
                                ChannelRepository.categories.get(position - 2);


                            // Category names containing "adult" or "top xxx", ignoring case, are
                            // not filled here. The lists stay empty, the adapter is told so, and
                            // showLockDialog adds the channels only after the parental PIN
                            // matches.
                            if (chanCat.name.toLowerCase().contains("adults") || chanCat.name.toLowerCase().contains("adult")
                                || chanCat.name.toLowerCase().contains("top xxx")) {

                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(chanCat);
                            } else {


                                displayedChannels.addAll(chanCat.channels);
                                allChannels.addAll(chanCat.channels);


                                channelAdapter.notifyDataSetChanged();
                                chanList.invalidate();

                                chanList.setSelection(0);
                            }
                        }


                        // For a locked category the lists are still empty here, so selectedChannel
                        // keeps its old value and channelCount becomes 0.
                        try {
                            if (!displayedChannels.isEmpty()) {
                                selectedChannel = displayedChannels.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            channelCount = displayedChannels.size();

                            if (channelsCountText != null) {
                                channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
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
     * Stretches both the SurfaceView and its container to fill the parent, moves focus onto the
     * surface, and makes both lists unfocusable so that key presses reach onKeyDown. It then
     * resizes VLC's output to the snapped screen size, shows the channel info overlay with its 5 s
     * auto-hide, and hides the system UI again.
     */
    public void enterFullscreen() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();


        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
        layoutParams2.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams2.alignWithParent = true;
        layoutParams2.leftMargin = 0;
        layoutParams2.topMargin = 0;
        layoutParams2.rightMargin = 0;
        videoViewLayout.setLayoutParams(layoutParams2);


        catList.setFocusable(false);
        chanList.setFocusable(false);
        fullscreen = true;

        try {
            // The snapped static screen size becomes VLC's output size, for example 1920 by 1080;
            // computeWindowSize restores the windowed size on the way back.
            windowWidth = screenWidth;
            windowHeight = screenHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When mediaPlayer exists, this tells VLC the new output size.
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        }


        // Same deadline pattern as the sample images: a visible panel only gets a later deadline,
        // and a hidden one is shown with a new 1000 ms poll.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            infoTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, HIDE_DELAY / 5);
            infoTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }


        configureSystemUi();
    }

    /**
     * The player is released on every pause, so returning to the screen always starts a fresh
     * resolve and a new player.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        try{

            releasePlayer();
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Read as replayOnResume OR (mediaPlayer, libVlc and currentChannel all showing a player
        // that was released). When replayOnResume is true but currentChannel is null, playChannel
        // does nothing apart from clearing showFullscreenOnPlay.
        if (replayOnResume || mediaPlayer != null && libVlc == null && currentChannel != null) {
            replayOnResume = false;
            playChannel(currentChannel);
        }
    }

    public Runnable hideEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // The image is hidden only once more than 500 ms have passed since epgTouchTime.
                // Each earlier run reposts itself 100 ms later, as long as the image has not been
                // hidden yet.
                if ((SystemClock.uptimeMillis() - epgTouchTime) > EPG_HIDE_DELAY) {

                    epgHidden = true;
                    epgSampleImg.setVisibility(View.GONE);

                    try {

                        if (lastKey.equals(keyDownPress)) {

                            if (chanList != null) {


                                int currentSelection = chanList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                    if (displayedChannels != null && !displayedChannels.isEmpty()) {


                                        int count = displayedChannels.size();
                                    }
                                } else {

                                    if (displayedChannels != null && !displayedChannels.isEmpty()) {


                                        int count = displayedChannels.size();
                                    }
                                }

                            }
                        } else {

                            if (chanList != null) {


                                int currentSelection = chanList.getSelectedItemPosition();

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (displayedChannels != null) {


                                        boolean empty = displayedChannels.isEmpty();
                                    }
                                } else {

                                    if (displayedChannels != null) {


                                        boolean empty = displayedChannels.isEmpty();
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!epgHidden) {


                    // Reposting stops once epgHidden is true, so there is at most one active chain
                    // for each show.
                    new Handler().postDelayed(hideEpgRunnable, EPG_HIDE_DELAY / 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable hidePlayingSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Same rule as the EPG image: hide after 500 ms with no new playChannel call,
                // otherwise check again in 100 ms.
                if ((SystemClock.uptimeMillis() - playingSampleTouchTime) > SAMPLE_HIDE_DELAY) {

                    playingSampleHidden = true;


                    playingSampleImg.setVisibility(View.GONE);
                    try {
                        int sdk = Build.VERSION.SDK_INT;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!playingSampleHidden) {


                    new Handler().postDelayed(hidePlayingSampleRunnable, SAMPLE_HIDE_DELAY / 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Plays whatever currentChannel is when it runs, not when it was posted. playChannel removes
     * any pending post of this Runnable made through the handler field.
     */
    public Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    public Runnable hideCatSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // While the highlight moved less than 500 ms ago, this only polls again in 100 ms.
                // The category at catIndex is loaded only after the highlight has stayed still for
                // longer than that.
                if ((SystemClock.uptimeMillis() - catTouchTime) <= CAT_HIDE_DELAY) {
                    if (!catHidden) {
                        new Handler().postDelayed(hideCatSampleRunnable, CAT_HIDE_DELAY / 5);
                    }
                    return;
                }

                catHidden = true;
                sampleImg.setVisibility(View.GONE);


                // The sample image is still hidden in fullscreen, but the channel list is left
                // untouched.
                if (fullscreen) {
                    return;
                }


                categoryChosen = true;


                displayedChannels.clear();
                allChannels.clear();


                // Row 0 rebuilds favourites in the same way as the click handler, and it also
                // refills ChannelRepository.favouriteNames.
                if (catIndex == 0) {


                    ChannelRepository.favouriteNames.clear();


                    inFavourites = true;
                    inHistory = false;


                    for (String channelId : favourites.getAll()) {
                        try {
                            if (channelId.startsWith(AppConstants.channelPrefix)) {
                                if (currentChannel.channelMap
                                    .get(channelId.substring(AppConstants.channelPrefix.length())) != null) {
                                    displayedChannels.add(currentChannel.channelMap
                                        .get(channelId.substring(AppConstants.channelPrefix.length())));
                                    allChannels.add(currentChannel.channelMap
                                        .get(channelId.substring(AppConstants.channelPrefix.length())));

                                    ChannelRepository.favouriteNames.add(currentChannel.channelMap
                                        .get(channelId.substring(AppConstants.channelPrefix.length())).name);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    channelAdapter.notifyDataSetChanged();
                    chanList.invalidate();

                    chanList.setSelection(0);
                } else if (catIndex == 1) {
                    inFavourites = false;
                    inHistory = true;

                    // most recent first
                    Vector<String> recentChannelIds = historyStore.getAll();
                    for (int i = recentChannelIds.size() - 1; i >= 0; i--) {
                        String channelId = recentChannelIds.get(i);
                        if (channelId.startsWith(AppConstants.channelPrefix)) {
                            if (currentChannel.channelMap
                                .get(channelId.substring(AppConstants.channelPrefix.length())) != null) {
                                displayedChannels.add(currentChannel.channelMap
                                    .get(channelId.substring(AppConstants.channelPrefix.length())));
                                allChannels.add(currentChannel.channelMap
                                    .get(channelId.substring(AppConstants.channelPrefix.length())));
                            }
                        }
                    }


                    channelAdapter.notifyDataSetChanged();
                    chanList.invalidate();

                    chanList.setSelection(0);
                } else {

                    inFavourites = false;
                    inHistory = false;

                    Log.d(TAG, "run: else called...");

                    // Rows from 2 onward map to categories.get(catIndex - 2). A locked category
                    // leaves the lists empty until showLockDialog accepts the PIN.
                    ChannelCategory2 chanCat =
                        ChannelRepository.categories.get(catIndex - 2);


                    if (chanCat.name.toLowerCase().contains("adults") || chanCat.name.toLowerCase().contains("adult")
                        || chanCat.name.toLowerCase().contains("top xxx")) {

                        channelAdapter.notifyDataSetChanged();
                        showLockDialog(chanCat);
                    } else {


                        displayedChannels.addAll(chanCat.channels);
                        allChannels.addAll(chanCat.channels);


                        channelAdapter.notifyDataSetChanged();
                        chanList.invalidate();

                        chanList.setSelection(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If loading throws, for example because catIndex points past the categories, the
                // selection and count labels are left as they were.
                return;
            }


            try {
                if (!displayedChannels.isEmpty()) {
                    selectedChannel = displayedChannels.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                channelCount = displayedChannels.size();

                if (channelsCountText != null) {
                    channelsCountText.setText("(" + channelPosition + " / " + channelCount + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A new formatter is built on each run. The value shown is the local time as
                // HH:mm.
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (vodDateTime != null) {
                    vodDateTime.setText(sdf.format(cal.getTime()));
                }
                if (!destroyed) {
                    new Handler().postDelayed(updateTimeRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d(PLAYER_TAG, "Exception in setTime");
            }
        }
    };

    /**
     * Starts switching to a channel without blocking the UI thread. It resets the EPG bar, starts
     * a background resolve, and updates currentChannel, the sample image, history, the favourite
     * button, the name label and the logo. A null channel does nothing apart from clearing
     * showFullscreenOnPlay.
     */
    public void playChannel(final Channel channel) {



        if (channel != null) {

            if (epgProgressBar != null) {
                epgProgressBar.setProgress(0);
            }

            // currentIndex + 1 gives the number in front of the name, so a first play with
            // currentIndex still at -1 shows "0. name".
            int position = currentIndex + 1;


            handler.removeCallbacks(playCurrentRunnable);


            // Each call starts a new thread that resolves the redirect. Rapid switching can leave
            // several threads running, and only the one whose url still equals currentChannel.url
            // starts playback.
            new Thread(new ResolveAndPlayTask(this, channel.url)).start();

            Log.d(PLAYER_TAG, "ijkVideoView Actually Starts ");

            // Assigning this after the thread starts is still in time: the task checks
            // currentChannel inside runOnUiThread, which runs only after this UI-thread call has
            // returned.
            currentChannel = channel;

            try {
                // The playing sample image follows the same show-then-poll pattern, with
                // SAMPLE_HIDE_DELAY as its deadline.
                if (playingSampleImg.getVisibility() == View.VISIBLE) {

                    // The delayed hide is already pending; only push its deadline back.
                    playingSampleTouchTime = SystemClock.uptimeMillis();
                } else {
                    playingSampleHidden = false;
                    new Handler().postDelayed(hidePlayingSampleRunnable, SAMPLE_HIDE_DELAY / 5);

                    // Set the touch time (playingSampleTouchTime) before showing, so that
                    // the hiding Runnable sees it.
                    playingSampleTouchTime = SystemClock.uptimeMillis();
                    playingSampleImg.setVisibility(View.VISIBLE);


                }
            } catch (Exception error) {
                error.printStackTrace();
            }


            try {
                // Every play records the channel name in history, so the history category lists
                // channels even when they were started only through playNext or playPrevious.
                addToHistory(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (currentChannel != null && favourites != null) {
                    // The button text is chosen from whether the prefixed name is among the stored
                    // favourites, so it reflects the store rather than
                    // ChannelRepository.favouriteNames.
                    if (favourites.getAll().contains(AppConstants.channelPrefix + currentChannel.name)) {
                        favouriteButton.setText(getResources().getString(R.string.remove_from_favourites));
                    } else {
                        favouriteButton.setText(getResources().getString(R.string.add_to_favourite));
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }


            channelFullName.setText(position + ". " + channel.name);


            try {
                // An empty logo string loads the local placeholder drawable. A URL loads through
                // Glide, with the same drawable shown while loading and on error.
                if (channel.logo.isEmpty()) {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2)).into(channelLogo);
                } else {
                    Glide.with(this)
                        .load(channel.logo)
                        .placeholder(R.drawable.placefinal2)
                        .error(R.drawable.placefinal2)
                        .into(channelLogo);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

            // The flag is read here and cleared below on every call, so a request for fullscreen
            // applies to one channel change only.
            if (showFullscreenOnPlay) {
                enterFullscreen();
            }

            Log.d(PLAYER_TAG, "at the end of play LiveChannels ");
        }

        showFullscreenOnPlay = false;
    }

    /**
     * Replaces displayedChannels with the channels in allChannels whose names contain the text,
     * ignoring case; for example "news" keeps a channel named "World NEWS HD". Empty text leaves
     * the list as it is, and channelCount is not changed.
     */
    public final void searchChannels(String text) {
        try {

            if (text.length() != 0) {
                displayedChannels.clear();
                for (Channel channel : allChannels) {
                    if (channel.name.toLowerCase().contains(text.toLowerCase())) {
                        displayedChannels.add(channel);
                    }
                }

                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the stored favourites, keeping only names
     * that exist in Channel.channelMap. Passing "yes", in any letter case, also refreshes the
     * channel list so that favourite markers are redrawn; that needs channelAdapter to exist.
     */
    public final void refreshFavourites(String invalidate) {
        try {


            if (favourites != null) {

                ChannelRepository.favouriteNames.clear();
                Log.d(TAG, "updateFavouriteChNameList: clear...");
                for (String favourite : favourites.getAll()) {
                    try {
                        if (favourite.startsWith(AppConstants.channelPrefix)) {
                            if (Channel.channelMap
                                .get(favourite.substring(AppConstants.channelPrefix.length())) != null) {


                                ChannelRepository.favouriteNames.add(Channel.channelMap
                                    .get(favourite.substring(AppConstants.channelPrefix.length())).name);


                                Log.d(TAG, "updateFavouriteChNameList: please...");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


            if (invalidate.equalsIgnoreCase("yes")) {

                Log.d(TAG, "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                channelAdapter.notifyDataSetChanged();
                chanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves currentIndex forward one row and plays that channel. At the last row, for example
     * currentIndex 9 of 10 channels, 10 < 10 fails and the current channel simply plays again,
     * with no wrap to the start.
     */
    public void playNext() {


        try {
            Channel nextChannel = currentChannel;
            if (currentIndex + 1 < displayedChannels.size()) {

                currentIndex = currentIndex + 1;
                nextChannel = displayedChannels.get(currentIndex);
            }

            playChannel(nextChannel);
            // In fullscreen, each channel change shows the info overlay or extends how long it
            // stays visible.
            if (fullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    // The delayed hide is already pending; only push its deadline back.
                    infoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, HIDE_DELAY / 5);

                    // Set the touch time (infoTouchTime) before showing, so that
                    // the hiding Runnable sees it.
                    infoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves currentIndex back one row. At row 0, or at -1 before any play, the current channel is
     * played again instead of wrapping to the end.
     */
    public void playPrevious() {

        try {
            Channel prevChannel =
                currentChannel;

            if (currentIndex - 1 >= 0) {

                currentIndex = currentIndex - 1;
                prevChannel = displayedChannels.get(currentIndex);
            }


            playChannel(prevChannel);

            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    // The delayed hide is already pending; only push its deadline back.
                    infoTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, HIDE_DELAY / 5);

                    // Set the touch time (infoTouchTime) before showing, so that
                    // the hiding Runnable sees it.
                    infoTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns at once when libVlc is null, so a second call after a release does nothing. The
     * order is: stop playback, detach the callback and views from the surface, then release the
     * media player and LibVLC.
     */
    public final void releasePlayer() {

        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        // mediaPlayer is left non-null on purpose here: onResume treats a non-null mediaPlayer
        // together with a null libVlc as a player that was released and needs restarting.
        libVlc = null;

    }

    @Override
    public void onDestroy() {

        // destroyed is set before the release so that a ResolveAndPlayTask finishing later does
        // not build a new player in startPlayback.
        surfaceHolder = null;
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Computes the windowed video size from dp values: 515 by 290 on TV and 622 by 350 otherwise.
     * At density 2.0 these give 1030 by 580 and 1244 by 700 pixels, the same sizes exitFullscreen
     * gives the views.
     */
    public final void computeWindowSize() {
        try {


            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);


            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (HomeActivity.isTvDevice(uiModeManager, displaymetrics.densityDpi)) {

                windowWidth = (int) (displaymetrics.density * 515.0F);
                windowHeight = (int) (displaymetrics.density * 290.0F);
            } else {

                windowWidth = (int) (displaymetrics.density * 622.0F);
                windowHeight = (int) (displaymetrics.density * 350.0F);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Up and down switch channels only in fullscreen. Back closes layers one at a time: first the
     * info overlay, then fullscreen, then the category panel, and only then the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Up plays the next row and down the previous one. The event still reaches super.onKeyDown
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && fullscreen) {
            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && fullscreen) {
            playPrevious();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // In fullscreen, one Back press hides a visible info panel, and the next one leaves
            // fullscreen. Both presses are consumed.
            if (fullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            }

            if (categoryListLayout.getVisibility() == View.VISIBLE) {
                try {


                    Log.d(TAG, "onKey: calls");

                    chanList.setSelection(0);
                    chanList.requestFocus();


                    categoryListLayout.setVisibility(View.GONE);
                    Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_out);
                    Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

                    categoryListLayout.startAnimation(animation2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // finish is called, and the event still goes on to super.onKeyDown.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a title-less dialog with a text field. OK filters the current category through
     * searchChannels, and Cancel only closes the dialog. The TV and regular layouts must share the
     * same view ids.
     */
    public void showSearchDialog() {

        try {


            Dialog m3uPlayListDialog = new Dialog(M3uTvBoxVlcTvPlayerActivity.this);

            View linearLayout;


            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

                linearLayout = getLayoutInflater().inflate(R.layout.live_tv_search_dialog, null);
            } else {

                linearLayout = getLayoutInflater().inflate(R.layout.live_search_dialog, null);
            }


            EditText editText = linearLayout.findViewById(R.id.search_et);

            Button ok_button = linearLayout.findViewById(R.id.search_ok_button);
            Button cancel_Button = linearLayout.findViewById(R.id.search_cancel_button);


            m3uPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m3uPlayListDialog.setContentView(linearLayout);

            try {

                m3uPlayListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Blank input shows a toast and keeps the dialog open, so searchChannels never
                    // gets a blank string from here.
                    if (editText != null && StringHelper.isBlank(editText)) {
                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }


                    if (m3uPlayListDialog.isShowing()) {
                        m3uPlayListDialog.dismiss();
                    }
                    String value = editText.getText().toString();
                    searchChannels(value);

                }
            });

            cancel_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (m3uPlayListDialog.isShowing()) {
                        m3uPlayListDialog.dismiss();
                    }

                }
            });


            m3uPlayListDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before showing a locked category. On a match, the category's
     * channels are appended to the lists that the category load left empty, and the dialog closes.
     * A wrong or empty entry shows a toast and keeps the dialog open.
     */
    public void showLockDialog(final ChannelCategory2 chanCat) {
        try {


            Dialog m3uPlayListDialog = new Dialog(M3uTvBoxVlcTvPlayerActivity.this);
            View linearLayout = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            EditText editText = linearLayout.findViewById(R.id.lock_et);

            Button ok_button = linearLayout.findViewById(R.id.lock_ok_button);
            Button cancel_Button = linearLayout.findViewById(R.id.lock_cancel_button);


            m3uPlayListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            m3uPlayListDialog.setContentView(linearLayout);

            try {

                m3uPlayListDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Empty or blank input gives the field_cannot_empty toast. Only other input is
                    // compared against AppConstants.parentalPin.
                    if (!StringHelper.textEquals(editText, "") && !StringHelper.isBlank(editText)) {


                        boolean isEqual = StringHelper.textEquals(editText, AppConstants.parentalPin);


                        if (isEqual) {

                            // The channels are appended rather than assigned, which relies on the
                            // category load having cleared both lists just before. channelCount is
                            // updated, but the count label is not.
                            displayedChannels.addAll(chanCat.channels);
                            allChannels.addAll(chanCat.channels);
                            channelCount = displayedChannels.size();


                            channelAdapter.notifyDataSetChanged();
                            chanList.invalidate();

                            chanList.setSelection(0);

                            if (m3uPlayListDialog.isShowing()) {

                                m3uPlayListDialog.dismiss();
                            }
                            return;
                        }

                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(M3uTvBoxVlcTvPlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    }


                }
            });

            cancel_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (m3uPlayListDialog.isShowing()) {
                        m3uPlayListDialog.dismiss();
                    }

                }
            });


            m3uPlayListDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so resources
        // resolve in the locale that helper applies.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Adds the prefixed name only when it is not stored yet, so repeated plays of a channel never
     * create duplicate history entries. A null historyStore makes the call do nothing.
     */
    public final void addToHistory(String name) {
        try {

            if (historyStore != null && !historyStore.getAll().contains(AppConstants.channelPrefix + name)) {
                historyStore.add(AppConstants.channelPrefix + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one HTTP request without following redirects and returns the target of a 301, 302 or
     * 303 response, or otherwise the input URL. Any failure, including a missing Location header,
     * also returns the input unchanged. It blocks on the network, so it runs inside
     * ResolveAndPlayTask and not on the UI thread.
     */
    public String resolveRedirect(String urlStr) {
        HttpURLConnection connection = null;
        try {


            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "cardimumtea");
            // Redirects are read by hand, so only one hop is resolved. A chain of redirects leaves
            // any later hops to the player.
            connection.setInstanceFollowRedirects(false);

            // Connecting and reading each give up after 5 s, so a slow server can delay playback
            // by up to about 10 s before the original URL is used.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            Log.v(TAG, " - Status: " + responseCode);
            String location = urlStr;

            // Only 301, 302 and 303 are treated as redirects. Other codes, such as 307 or an error
            // status, keep the original URL.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    break;
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    location = connection.getHeaderField("Location");

                    // Handle relative redirects (starting with "/")
                    if (location.startsWith("/")) {
                        location = url.getProtocol() + "://" + url.getAuthority() + location;
                    }
                    break;
                default:
                    Log.d(TAG, "- default call...");
                    break;
            }
            // urlStr changes only after the switch has finished without throwing, so an exception
            // earlier in the request still returns the original URL.
            urlStr = location;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return urlStr;
    }

    /**
     * Builds a fresh LibVLC instance and player for the given URL and starts it. A null URL or a
     * destroyed activity does nothing. Any earlier player is released first, so only one player
     * exists at a time.
     */
    public void startPlayback(String streamUrl) {
        if (streamUrl != null && !destroyed) {
            releasePlayer();

            // VLC options: OpenSL ES audio output, audio time stretching, the most verbose
            // logging, and the android-display video output.
            final ArrayList<String> args = new ArrayList<>();
            args.add("--aout=opensles");
            args.add("--audio-time-stretch"); // time stretching
            args.add("-vvv"); // verbosity
            args.add("--vout=android-display");

            libVlc = new LibVLC(this, args);
            // surfaceHolder is cleared in onDestroy, and the destroyed check above keeps this line
            // from running after that.
            surfaceHolder.setKeepScreenOn(true);
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            // vlcEventListener updates the resolution label when playback starts, releases the
            // player when a stream ends, and shows a toast on errors.
            mediaPlayer.setEventListener(vlcEventListener);

            // The display aspect is fixed at 16:9 whatever the stream reports.
            mediaPlayer.setAspectRatio("16:9");
            final IVLCVout vout = mediaPlayer.getVLCVout();

            // The surface and output size are set and the callback added before attachViews, and
            // all of it before play, so VLC renders into the surface at the current windowed or
            // fullscreen size.
            vout.setVideoView(surfaceView);
            vout.setWindowSize(windowWidth, windowHeight);
            vout.addCallback(this);
            vout.attachViews(this);


            final Media media = new Media(libVlc, Uri.parse(streamUrl));
            mediaPlayer.setMedia(media);
            // setMedia keeps its own reference to the media, so the local handle is released right
            // away.
            media.release();

            mediaPlayer.play();


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Returning from an activity started with request code 12219 restarts the current channel,
        // since onPause released the player while that activity was in front.
        if (requestCode == 12219) {


            playChannel(currentChannel);
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    /**
     * Shows the visible video size in pixels, for example "1280 x 720". When VLC reports a width
     * or height of 0, the label is blanked.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height,
                                 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionText != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d(TAG, "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                if (videoWidth == 0 || videoHeight == 0) {
                    resolutionText.setText("");
                } else {
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    /**
     * Returns to windowed mode: it highlights the playing row again, shrinks the surface and its
     * container to the windowed dp size, hides the info panel, makes both lists focusable with
     * focus on the channel list, and gives VLC the same size.
     */
    public void exitFullscreen() {

        // skipSelection is a one-shot flag: when set, this exit leaves the list highlight where it
        // is, and the flag is cleared just below.
        if (!skipSelection) {
            try {

                if (currentIndex < displayedChannels.size()) {
                    chanList.setSelection(currentIndex);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        skipSelection = false;

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);


            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            // At density 2.0 this sizes the surface to 1030 by 580 pixels, matching
            // computeWindowSize's TV values.
            layoutParams.width = (int) (metrics.density * 515.0F);
            layoutParams.height = (int) (metrics.density * 290.0F);
            channelInfoLayout.setVisibility(View.GONE);

            surfaceView.setLayoutParams(layoutParams);


            surfaceView.clearFocus();
            surfaceView.setFocusable(false);


            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            layoutParams2.width = (int) (displayMetrics.density * 515.0F);
            layoutParams2.height = (int) (displayMetrics.density * 290.0F);
            videoViewLayout.setLayoutParams(layoutParams2);
        } else {


            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);


            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams.width = (int) (metrics.density * 622.0F);
            layoutParams.height = (int) (metrics.density * 350.0F);

            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(layoutParams);


            surfaceView.clearFocus();
            surfaceView.setFocusable(false);


            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) videoViewLayout.getLayoutParams();
            layoutParams2.width = (int) (displayMetrics.density * 622.0F);
            layoutParams2.height = (int) (displayMetrics.density * 350.0F);
            videoViewLayout.setLayoutParams(layoutParams2);

        }


        // Focus is restored before fullscreen is cleared, and chanList takes focus so that the
        // D-pad works on the list at once.
        catList.setFocusable(true);
        chanList.setFocusable(true);
        fullscreen = false;


        chanList.requestFocus();
        // computeWindowSize gives back the windowed size that fullscreen overwrote, so VLC scales
        // into the smaller surface.
        computeWindowSize();
        if (mediaPlayer != null) {
            mediaPlayer.getVLCVout().setWindowSize(windowWidth, windowHeight);
        }


        configureSystemUi();

    }

    /**
     * Delegates to HomeActivity.hideSystemUi. onCreate (on tablets) and both fullscreen switches
     * call it again because the system bars can come back.
     */
    public void configureSystemUi() {


        HomeActivity.hideSystemUi(this);
    }

    public final void onPlayerIdle() {
    }

    /**
     * Opens the category panel, highlights row 2, fills both lists with the first repository
     * category, builds channelAdapter over displayedChannels, and plays the first channel at index
     * 0. If any step throws, for example because there are no categories, the rest is skipped.
     */
    public final void loadDefaultCategory() {
        try {
            displayedChannels.clear();
            allChannels.clear();


            categoryListLayout.setVisibility(View.VISIBLE);
            Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tvlist_zoom_in);
            Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
            categoryListLayout.startAnimation(animation2);
            catList.requestFocus();


            // Row 2 is the first repository category, because rows 0 and 1 are favourites and
            // history.
            catList.setSelection(2);


            ChannelCategory2 chanCat =
                ChannelRepository.categories.get(0);

            displayedChannels.addAll(chanCat.channels);
            allChannels.addAll(chanCat.channels);


            channelCount = chanCat.channels.size();

            // The adapter keeps a reference to displayedChannels itself, which is why every other
            // category change refills that Vector in place instead of replacing it.
            channelAdapter = HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi) ? new ChannelAdapter(this, R.layout.text_item_androidtv, displayedChannels)
                : new ChannelAdapter(this, R.layout.text_item7, displayedChannels);


            channelAdapter.notifyDataSetChanged();
            chanList.setAdapter(channelAdapter);


            if (chanCat.channels != null && !chanCat.channels.isEmpty()) {


                // currentIndex is set to 0 before playChannel, so the info label shows "1. name".
                currentIndex = 0;
                playChannel(chanCat.channels.get(0));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // - HUD & INFO - //
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // The info panel hides once more than 5000 ms have passed since infoTouchTime, and
                // onPlayerIdle is called then. Until that, the check runs again every 1000 ms
                // while infoHidden is false.
                long now = SystemClock.uptimeMillis();
                if ((now - infoTouchTime) > HIDE_DELAY) {
                    // Hide the info
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                    onPlayerIdle();
                } else if (!infoHidden) {
                    // Loop...
                    new Handler().postDelayed(hideInfoRunnable, HIDE_DELAY / 5);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

        }
    };

    // - EPG - //

    public Runnable updateEpgRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Works only when a channel is set and at least one EPG entry exists. The first
                // entry's start and end strings, together with the current HH:mm time, give the
                // elapsed time and the programme length.
                if (currentChannel != null
                    && epgEntries != null && !epgEntries.isEmpty()) {

                    Calendar cal = Calendar.getInstance();
                    if (epgEntries.get(0).end
                        .equalsIgnoreCase(timeFormat.format(cal.getTime()))) {


                        Log.d(TAG, "run: update please...");
                        int sdk = Build.VERSION.SDK_INT;
                    }

                    if (!epgEntries.isEmpty()) {


                        // Start, now and end are all parsed with the HH:mm formatter, so each
                        // becomes a time of day on the same base date and subtraction gives minute
                        // differences.
                        epgStart = String.valueOf(epgEntries.get(0).start);
                        nowText = timeFormat.format(cal.getTime());
                        epgEnd = String.valueOf(epgEntries.get(0).end);


                        Date timeS = timeFormat.parse(epgStart);
                        Date timeE = timeFormat.parse(nowText);
                        Date timeEnd = timeFormat.parse(epgEnd);

                        int factorCurr;

                        // programme started before midnight and it is now after midnight
                        if ((epgStart.contains("PM") || epgStart.contains("pm"))
                            && (nowText.contains("AM") || nowText.contains("am"))) {
                            long durationS = timeS.getTime() - timeE.getTime();
                            int hours = (int) (durationS / 3600000L);
                            int minutes = (int) (durationS / 60000L) % 60;
                            long seconds = (int) (durationS / 1000L) % 60;
                            long elapsedSeconds = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds(hours),
                                TimeUnit.MINUTES.toSeconds(minutes), seconds, 86400L);

                            long durationE = timeEnd.getTime() - timeS.getTime();
                            int hoursE = (int) (durationE / 3600000L);
                            int minutesE = (int) (durationE / 60000L) % 60;
                            long secondsE = (int) (durationE / 1000L) % 60;
                            long totalMillis = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds(hoursE),
                                TimeUnit.MINUTES.toSeconds(minutesE), secondsE, 86400L, 1000L);


                            long currTimeMs = elapsedSeconds * 1000L;

                            epgElapsed = totalMillis;

                            factorCurr = progressCalculator.calculate(currTimeMs, totalMillis);

                        } else {


                            long durationS = timeE.getTime() - timeS.getTime();
                            // now is past midnight while the programme started the day before
                            if (durationS < 0 && timeEnd.before(timeS)) {
                                // If the programme started yesterday, the difference comes out
                                // negative and a day is added. With start 23:30, now 00:15 and end
                                // 00:45, the difference is minus 23 h 15 min, which becomes 45
                                // min, so elapsedSeconds is 2700.
                                durationS += TimeUnit.DAYS.toMillis(1);
                            }
                            int hours = (int) (durationS / 3600000L);
                            int minutes = (int) (durationS / 60000L) % 60;
                            long seconds = (int) (durationS / 1000L) % 60;
                            // With start 20:00 and now 20:15, this gives 900 seconds, which
                            // becomes 900000 ms below.
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;

                            long durationE = timeEnd.getTime() - timeS.getTime();
                            int hoursE = (int) (durationE / 3600000L);
                            int minutesE = (int) (durationE / 60000L) % 60;
                            long secondsE = (int) (durationE / 1000L) % 60;
                            long totalMillis = StringHelper.totalMillis(TimeUnit.HOURS.toSeconds(hoursE),
                                TimeUnit.MINUTES.toSeconds(minutesE), secondsE, 1000L);


                            long currTimeMs = elapsedSeconds * 1000L;


                            // the programme ends after midnight
                            if (totalMillis < 0) {
                                // This branch handles a negative totalMillis. The length is
                                // rebuilt as (24:00 minus start) plus (end minus 00:00); the
                                // lenient formatter reads "24:00" as midnight at the end of the
                                // base day. For start 23:30 and end 00:45 that is 30 + 45 = 75
                                // minutes.
                                Date time = timeFormat.parse("24:00");
                                Date timeLast = timeFormat.parse("00:00");

                                long givenDateMilliEnd = time.getTime() - timeS.getTime();
                                long givenDateMilliNext = timeEnd.getTime() - timeLast.getTime() + givenDateMilliEnd;

                                epgElapsed = givenDateMilliNext;

                                factorCurr = progressCalculator.calculate(currTimeMs, givenDateMilliNext);

                            } else {


                                epgElapsed = totalMillis;

                                factorCurr = progressCalculator.calculate(currTimeMs, totalMillis);

                            }
                        }

                        // Whatever progressCalculator returns goes straight onto the 0–100 bar.
                        epgProgressBar.setProgress(factorCurr);
                    }
                }

            } catch (Exception e) {


                e.printStackTrace();
            }


            // The reschedule sits outside the try, so a parse error in one run does not stop the 8
            // s updates. Only destroyed ends them.
            if(!destroyed) {
                new Handler().postDelayed(updateEpgRunnable, 8000);
            }
        }
    };

    /**
     * One listener is created with the activity and attached to each new MediaPlayer in
     * startPlayback.
     */
    public MediaPlayer.EventListener vlcEventListener = new VlcEventListener(this);

    /**
     * Reacts to three player events: Playing shows the track resolution, EndReached releases the
     * player so that a later tap rebuilds it, and EncounteredError shows the stream_error toast.
     */
    public class VlcEventListener implements MediaPlayer.EventListener {
        public WeakReference<M3uTvBoxVlcTvPlayerActivity> activityRef;

        public VlcEventListener(M3uTvBoxVlcTvPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            M3uTvBoxVlcTvPlayerActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Playing:


                    try {
                        // The size is read from the current video track when playback starts.
                        // Without a video track, for example for an audio-only stream, the label
                        // is cleared.
                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();

                        if (videoTrack != null) {


                            final int validWidth = videoTrack.width;
                            final int validHeight = videoTrack.height;

                            Log.d(TAG, "ssf: sdfa" + videoTrack.width);

                            resolutionText.setText(validWidth + " x " + validHeight);
                        } else {
                            resolutionText.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MediaPlayer.Event.EndReached:

                    // Releasing here sets libVlc to null. A tap on the same channel then goes
                    // through playChannel, and onResume also restarts the channel.
                    activity.releasePlayer();
                    break;

                case MediaPlayer.Event.EncounteredError:


                    onPlayerIdle();
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * One task per playChannel call. It resolves the redirect off the UI thread and then starts
     * playback on the UI thread, but only if its channel is still the current one.
     */
    public class ResolveAndPlayTask implements Runnable {
        public M3uTvBoxVlcTvPlayerActivity activity;
        public String url;

        public ResolveAndPlayTask(M3uTvBoxVlcTvPlayerActivity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void run() {
            // Blocks this worker thread for up to the connect and read timeouts. The result is
            // either the redirect target or the original URL.
            final String resolvedUrl = resolveRedirect(url);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This drops results for channels the user has already left. If A is tapped
                    // and then B before A's resolve returns, A's URL no longer equals
                    // currentChannel.url, so only B plays. A null url never plays.
                    if (activity.currentChannel != null && url != null && url.equals(activity.currentChannel.url)) {
                        // A result that arrives during a pause is not played; onResume replays the
                        // current channel with a fresh resolve instead.
                        if (paused) {
                            replayOnResume = true;
                        } else {
                            startPlayback(resolvedUrl);
                        }
                    }
                }
            });
        }
    }
}
