/*
 * Plays live M3U channels with LibVLC on a phone or tablet, beside a category list, a channel list
 * and a short EPG list. A category pick fills visibleChannels and allChannels from
 * ChannelRepository, the favourites store or the recents store, and a channel click goes through
 * addToRecentsOrPlay. That method calls startPlayback, which builds a fresh LibVLC and MediaPlayer
 * on surfaceView, and then updates recents and the info panel. showControls and hideControls
 * switch the surface between full screen and a small preview by rewriting layout params, and
 * isFullscreen steers every click, touch and key handler. Handler runnables poll uptime to hide
 * the sample image, the info panel and the overlay buttons, and one refreshes the programme
 * progress bar every 8 seconds.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import app.util.StringHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.LocaleHelper;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.adapter.CategoryAdapter3;
import app.core.channellist.ChannelAdapter;
import app.core.adapter.EpgAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import java.lang.ref.WeakReference;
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

public class M3uClassicVlcMobileActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    static {
        new LinkedList<>();
    }

    /**
     * Uptime in ms of the latest channel start while the sample image is up; hideSampleRunnable
     * compares against it and hides the image only once 500 ms have passed since the last start.
     */
    public long lastShowTime;
    public SurfaceView surfaceView;
    public MediaPlayer mediaPlayer = null;
    public LibVLC libVlc;
    public SurfaceHolder surfaceHolder;
    /**
     * Static, so it outlives any single activity instance; onCreate creates it only while it is
     * still null, so later instances reuse the first store object.
     */
    public static FavouritesStore favouritesStore;
    /**
     * Backing list of channelAdapter, shared by reference, so clearing or filling it and then
     * calling notifyDataSetChanged redraws the list; filterChannels narrows only this vector.
     */
    public Vector<Channel> visibleChannels = new Vector<>();
    /**
     * Full channel set of the current category, favourites or recents view; filterChannels always
     * searches here, so a new search starts from the whole set rather than from the previous
     * result.
     */
    public Vector<Channel> allChannels = new Vector<>();
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * 24-hour "HH:mm" format shared by epgUpdateRunnable to read EPG start and end times and to
     * format the current time for comparison.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    /**
     * Set in onCreate only on API 26 and above, from AppConstants.serverTimeZone; it stays null on
     * older devices.
     */
    public ZoneId localZone;
    public ZoneId deviceZone;
    public EpgAdapter epgAdapter;
    public TextClock clockView;
    public ImageView nextButton;
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public ImageView playingSampleImage;
    /**
     * Created in the constructor on the thread that builds the activity; addToRecentsOrPlay
     * removes replayRunnable from this handler before starting a stream.
     */
    public Handler uiHandler;
    public TextView viewingChannelText;
    /**
     * Channel that currently has list focus through D-pad or keyboard selection; set only by the
     * item-selected listener and never started by it.
     */
    public Channel focusedChannel;
    public TextView channelNameText;
    public ImageView channelLogo;
    /**
     * Channel most recently passed to addToRecentsOrPlay; nextChannel and previousChannel find
     * their position from it, and the lifecycle methods replay it.
     */
    public Channel currentChannel;
    /**
     * Adapter over visibleChannels; every list rebuild in this class ends with
     * notifyDataSetChanged on it.
     */
    public ChannelAdapter channelAdapter;
    public HistoryStore recentsStore;
    public View channelInfoLayout;
    public TextView resolutionText;
    /**
     * Holds the pending hideControlsRunnable; callers remove the old one before posting a new one
     * so only one 5-second hide timer is queued.
     */
    public Handler hideControlsHandler;
    public ProgressCalculator progressCalculator;
    public SeekBar progressBar;
    public ImageButton liveSearchButton;
    public RelativeLayout topLayout;
    /**
     * True after showControls and false after hideControls; clicks on lists, touches on the
     * surface, D-pad keys and back all branch on it.
     */
    public boolean isFullscreen;
    public boolean isTablet;

    /**
     * Set when the long-press dialog opens and cleared only by its buttons; while true, channel
     * clicks are ignored.
     */
    public boolean dialogOpen;
    /**
     * Together with isFavouritesList, picks which action the long-press dialog offers: remove from
     * recents, remove from favourites, or add to favourites.
     */
    public boolean isRecentsList;
    public boolean isFavouritesList;
    public Channel selectedChannel;
    public String selectedChannelName = "";

    public ListView channelList;
    public ListView categoryList;
    public ListView epgListView;
    /**
     * When false, hideControls moves the list selection back to channelIndex; hideControls then
     * always resets it to false.
     */
    public boolean restoreSelection;
    public boolean categoryPicked;
    /**
     * Position of the playing channel in visibleChannels, -1 until something plays;
     * addToRecentsOrPlay shows it plus one as the channel number, so index 4 appears as "5. name".
     */
    public int channelIndex = -1;

    public String programStart;
    public String programEnd;
    /**
     * Set by epgUpdateRunnable to the programme length it used for the progress value, in ms in
     * the midnight case.
     */
    public long programDuration;
    public String currentTimeText;

    /**
     * Set in onDestroy; epgUpdateRunnable checks it before posting itself again, which ends its
     * 8-second loop.
     */
    public boolean isDestroyed;
    /**
     * Set by onPause so onResume knows the stream was released and must be started again.
     */
    public boolean replayOnResume;
    /**
     * When true at the end of addToRecentsOrPlay, the new channel goes straight to full screen;
     * that method clears it after every call, including a null channel.
     */
    public boolean pendingFullscreen;
    /**
     * Static screen size in pixels, snapped to common sizes in onCreate; values outside the snap
     * ranges are kept as reported.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Runs before onCreate on the main thread, so uiHandler is bound to the main looper; video
     * size starts at zero so the resolution label stays empty until VLC reports a layout.
     */
    public M3uClassicVlcMobileActivity() {
        new Handler();
        this.uiHandler = new Handler();
        this.videoWidth = 0;
        this.videoHeight = 0;
    }

    /**
     * Passed to vlcOut.setWindowSize in startPlayback before the views are attached.
     */
    public int windowWidth, windowHeight;
    /**
     * Visible video size from the last onNewVideoLayout callback; both stay 0 until VLC reports a
     * layout.
     */
    public int videoWidth;
    public int videoHeight;

    /**
     * LibVLC calls this after attachViews(this) when the video layout changes; the visible size is
     * shown, so a 1920 by 1080 picture reads "1920 x 1080", and a zero in either side clears the
     * label. The Playing event in MediaEventListener also writes this label, so whichever runs
     * last sets the text. Nothing happens before onCreate has found resolutionText.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionText != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                if (videoWidth != 0 && videoHeight != 0) {
                    resolutionText.setText(videoWidth + " x " + videoHeight);
                } else {
                    resolutionText.setText("");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_m3u_classic_vlc_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable off the calling path and delivers it later; the
            // raw CustomTarget hands over an Object, hence the cast to Drawable before it is set
            // on the top layout.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                // Falls back to the plain setting colour while no image is shown
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                // The same plain colour is used while loading, so the layout never shows an empty
                // background before the image arrives.
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
                }

                // Nothing is done on clear, so the last background set stays in place.
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            // Reached if the Glide call throws at once; the plain colour is then set directly.
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicVlcMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Comes from a boolean resource, so it follows the resource qualifiers of the current
        // configuration; only tablets hide the action bar and the system UI through syncHome.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //Hiding the status-bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Applies the raw system UI flag value 8 to the decor view.
            getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            syncHome();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Screen in ON
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Turns elapsed and total programme time into the progress value that epgUpdateRunnable
        // puts on progressBar.
        progressCalculator = new ProgressCalculator();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("VlcMobileLivePlay", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + screenHeight);
        // Snaps nearby heights to standard ones: a reported 1200 becomes 1080, 700 becomes 720,
        // and 1500 stays 1500.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }


        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + screenWidth);
        // Same snapping for width: 1900 becomes 1920, 1300 becomes 1280, and any width outside
        // both ranges is kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        epgListView = (ListView) findViewById(R.id.short_epg);
        // Field initializers run at construction, so epgEntries, declared further down, is already
        // an empty Vector here; the adapter shares it, and epgUpdateRunnable reads its first
        // entry.
        epgAdapter = new EpgAdapter(epgEntries, this);
        epgListView.setAdapter(epgAdapter);


        this.playingSampleImage = findViewById(R.id.playing_sample_img);
        this.progressBar = findViewById(R.id.progressBar2);
        // Progress runs from 0 to 100, the scale onto which epgUpdateRunnable sets the calculated
        // value.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        TextView currentProgramText = findViewById(R.id.channel_full_program);
        TextView currentProgramDateTime = findViewById(R.id.current_program_date_time);
        TextView nextProgramText = findViewById(R.id.channel_next_full_program);
        TextView nextProgramDateTime = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameText = findViewById(R.id.channel_full_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(timePattern);

            // AppConstants.serverTimeZone must be a valid zone ID; otherwise ZoneId.of throws and
            // onCreate fails. java.time needs API 26, hence the version check.
            localZone = ZoneId.of(AppConstants.serverTimeZone);
            // Device zone comes from the JVM default zone ID, which follows the device setting.
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());

            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("VlcMobileLivePlay", "onCreate: " + AppConstants.serverTimeZone + " " + localZone + " " + deviceZone);

        }

        // One try block covers the list, listener and layout setup below, so an exception anywhere
        // in it skips every later step in the block; the search button after the block is still
        // wired.
        try {
            restoreSelection = false;
            String userName = AppConstants.username;
            String password = AppConstants.password;

            isFavouritesList = false;
            // Created once per process while the static field is null; recentsStore below is
            // created fresh for each activity instance.
            if (favouritesStore == null)
                favouritesStore = new FavouritesStore(this);
            recentsStore = new HistoryStore(this);

            surfaceView = findViewById(R.id.surface);
            surfaceHolder = surfaceView.getHolder();
            // While the surface is the small preview it must not take focus, so D-pad focus stays
            // on the lists; showControls makes it focusable again.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // A click toggles between full screen and the preview; touches are consumed by the
            // touch listener further down, so this mainly serves clicks that arrive without a
            // touch, such as from a key press.
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFullscreen) {
                        showControls();
                    } else {
                        hideControls();
                    }


                }
            });

            categoryList = findViewById(R.id.cat_list);
            channelList = findViewById(R.id.chan_list);
            resolutionText = findViewById(R.id.channel_resolution);
            // The click handler below maps position 0 to favourites, 1 to recents and each later
            // position p to categories.get(p - 2), so the adapter's names list is expected to hold
            // those two entries before the repository categories.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.getCategoryNames()));
            // Position 2 is the first real category, the same one loaded into the vectors just
            // below.
            categoryList.setSelection(2);
            visibleChannels.clear();
            allChannels.clear();
            ChannelCategory2 channelCategory;
            // With no categories, get(0) throws, the shared catch is reached, and none of the
            // listeners below are registered.
            channelCategory = ChannelRepository.categories.get(0);

            // Both vectors get the same channels; the adapter is built over visibleChannels, so
            // later clear and add calls on it change what the list shows.
            visibleChannels.addAll(channelCategory.channels);
            allChannels.addAll(channelCategory.channels);

            channelAdapter = new ChannelAdapter(this, R.layout.text_item49, visibleChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);
            // Starts the first channel at once, with channelIndex 0 so the info header shows "1.
            // name".
            if (channelCategory.channels != null && !channelCategory.channels.isEmpty()) {
                channelIndex = 0;
                addToRecentsOrPlay(channelCategory.channels.get(0));
            }
            categoryList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // Each pick clears both vectors and rebuilds them for the chosen
                            // entry; in full screen the click is ignored so the playing list is
                            // not replaced underneath.
                            try {
                                if (isFullscreen) {
                                    return;
                                }
                                categoryPicked = true;
                                visibleChannels.clear();
                                allChannels.clear();
                                // Favourites are stored as channelKeyPrefix + channel name. They
                                // are resolved through Channel.channelMap, and names with no matching
                                // channel are skipped.
                                if (position == 0) {
                                    isFavouritesList = true;
                                    isRecentsList = false;
                                    Vector<String> serviceIds;
                                    // Favourites are shown in the order the store returns them,
                                    // not reversed as recents are.
                                    serviceIds = favouritesStore.getAll();
                                    for (String item : serviceIds) {
                                        try {
                                            if (item.startsWith(AppConstants.channelPrefix)) {
                                                final Channel channel = currentChannel;
                                                if (Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())) != null) {
                                                    visibleChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                                    allChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                                }
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                } else if (position == 1) {
                                    isFavouritesList = false;
                                    isRecentsList = true;
                                    // Keys are walked from the end, and names that no longer map
                                    // to a channel are dropped.
                                    Vector<String> serviceIds = recentsStore.getAll();
                                    // Most recent first
                                    for (int i = serviceIds.size() - 1; i >= 0; i--) {
                                        String item = serviceIds.get(i);
                                        if (item.startsWith(AppConstants.channelPrefix)) {
                                            final Channel channel = currentChannel;
                                            if (Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())) != null) {
                                                visibleChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                                allChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                            }
                                        }
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                    channelList.invalidate();
                                    channelList.setSelection(0);
                                } else {
                                    isFavouritesList = false;
                                    isRecentsList = false;
                                    // Positions from 2 onward map to repository categories by
                                    // subtracting the two fixed entries.
                                    ChannelCategory2 category = ChannelRepository.categories.get(position - 2);
                                    // A category whose lower-cased name contains "adult" stays
                                    // empty and goes through the PIN dialog; unlockCategory fills
                                    // both vectors only after the right PIN.
                                    if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                                        channelAdapter.notifyDataSetChanged();
                                        unlockCategory(category);
                                    } else {
                                        visibleChannels.addAll(category.channels);
                                        allChannels.addAll(category.channels);
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);

                                    }
                                }

                                // Defaults the selection to the first channel of the new list; for
                                // an empty list, such as a locked category, the earlier
                                // selectedChannel is kept.
                                try {
                                    if (!visibleChannels.isEmpty()) {
                                        selectedChannel = visibleChannels.get(0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );


            channelList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            // In full screen a list click only returns to the preview; while the
                            // long-press dialog is open the click is dropped.
                            try {
                                if (isFullscreen) {
                                    hideControls();
                                    return;
                                }
                                if (dialogOpen)
                                    return;
                                // channelIndex follows the clicked row, so the header number and
                                // later next/previous steps start from here.
                                Channel channelItem = visibleChannels.get(position);
                                channelIndex = position;
                                // A clicked channel counts as the one already playing when the
                                // names are equal, ignoring case; that player is then resumed or
                                // shown instead of starting a new stream.
                                if (channelItem != null && currentChannel != null && currentChannel.name.equalsIgnoreCase(channelItem.name)) {
                                    // libVlc is null after releaseVlc, for example once the stream
                                    // ended, so the channel is started from scratch; otherwise
                                    // mediaPlayer exists, since startPlayback sets both together.
                                    if (libVlc == null) {
                                        addToRecentsOrPlay(currentChannel);
                                    } else if (mediaPlayer.isPlaying()) {
                                        showControls();
                                    } else
                                        mediaPlayer.play();
                                } else {
                                    Log.d("Halvo", "ijkVideoView Starts ");
                                    Channel channel1 = visibleChannels.get(position);
                                    addToRecentsOrPlay(channel1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );


            // Selection moves with D-pad or keyboard focus, not with touch; it only updates the
            // label under the preview and selectedChannel, and nothing is played.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                        focusedChannel = visibleChannels.get(position);
                        selectedChannel = focusedChannel;
                        viewingChannelText.setText(focusedChannel.name);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // The dialog offers remove-from-recents, remove-from-favourites or add-to-favourites,
            // depending on the current list. Returning false leaves the event unconsumed, so the
            // list may still deliver an item click on release; dialogOpen is set first so
            // onItemClick returns early.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    Log.d("Halvo", "long click pressed");

                    dialogOpen = true;
                    Channel item = visibleChannels.get(position);
                    if (item != null) {

                        // Stored in a field because the dialog buttons read it later, when they
                        // are clicked.
                        selectedChannelName = item.name;
                        final Dialog dialog = new Dialog(M3uClassicVlcMobileActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        final View app_fav_dialog = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(app_fav_dialog);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView note_text = app_fav_dialog.findViewById(R.id.fav_text);
                        Button yesButton = app_fav_dialog.findViewById(R.id.dialog_okay);
                        Button noButton = app_fav_dialog.findViewById(R.id.dialog_cancel);

                        // In recents the key channelPrefix plus the name is removed, and the list
                        // is rebuilt newest first, as in the category handler, with the selection
                        // back at the top.
                        if (isRecentsList) {
                            yesButton.setText(getResources().getString(R.string.remove));
                            note_text.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            // Not cancelable, so back and outside taps cannot close it; only the
                            // two buttons close it, and they reset dialogOpen.
                            dialog.setCancelable(false);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {

                                        recentsStore.remove(AppConstants.channelPrefix + selectedChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        Vector<String> serviceIds;
                                        serviceIds = recentsStore.getAll();
                                        for (int i = serviceIds.size() - 1; i >= 0; i--) {
                                            String item = serviceIds.get(i);
                                            if (item.startsWith(AppConstants.channelPrefix)) {
                                                final Channel channel = currentChannel;
                                                if (Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())) != null) {
                                                    visibleChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                                    allChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        dialogOpen = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (isFavouritesList) {
                            yesButton.setText(getResources().getString(R.string.remove));
                            note_text.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {

                                        favouritesStore.remove(AppConstants.channelPrefix + selectedChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        Vector<String> serviceIds;
                                        serviceIds = favouritesStore.getAll();
                                        for (String item : serviceIds) if (item.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())) != null) {
                                            final Channel channel = currentChannel;

                                            visibleChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(Channel.channelMap.get(item.substring(AppConstants.channelPrefix.length())));
                                            Log.d("VlcMobileLivePlay", "onClick:1 " + item);
                                        }
                                        Log.d("VlcMobileLivePlay", "onClick: " + visibleChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                        dialogOpen = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            yesButton.setText(getResources().getString(R.string.add));
                            note_text.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            yesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {

                                        // Duplicate check on the full prefixed key, so one name is
                                        // stored only once; a repeat shows a toast and changes
                                        // nothing.
                                        if (favouritesStore.getAll().contains(AppConstants.channelPrefix + selectedChannelName)) {
                                            Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Halvo", "exists");
                                        } else {

                                            Log.d("Halvo", "channel is added to Db " + AppConstants.channelPrefix.length() + " " + AppConstants.channelPrefix + selectedChannelName);
                                            favouritesStore.add(AppConstants.channelPrefix + selectedChannelName);
                                            Toast.makeText(M3uClassicVlcMobileActivity.this.getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                        }
                                        dialogOpen = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            noButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialogOpen = false;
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

            // First EPG refresh runs 3 seconds after creation; the runnable then posts itself
            // every 8 seconds until isDestroyed is set.
            new Handler().postDelayed(epgUpdateRunnable, 3000);
            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);

            // Fade animations for the overlay next, previous and back-arrow controls in full
            // screen.
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            hideControlsHandler = new Handler();

            // The back arrow only leaves full screen; in the preview it does nothing.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (isFullscreen) {
                            hideControls();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each press restarts the 5-second hide timer, removing the old one first so only one
            // hide is pending.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideControlsHandler.removeCallbacks(hideControlsRunnable);
                    hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                    nextChannel();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideControlsHandler.removeCallbacks(hideControlsRunnable);
                    hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                    previousChannel();
                }
            });

            System.currentTimeMillis();
            // Returning true consumes every touch, so the surface's click listener does not run
            // from touches. In the preview any touch goes full screen; in full screen a touch
            // shows the overlay buttons with a fade, or cancels their pending hide if already
            // shown, then schedules a hide 5 seconds later.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isFullscreen) {
                        showControls();
                    } else {
                        if (nextButton.isShown()) {

                            Log.d("Quill", "it is visible");
                            hideControlsHandler.removeCallbacks(hideControlsRunnable);

                        } else {

                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                        }


                        hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                    }

                    return true;
                }
            });

            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Only two densities get code-set sizes; all others keep the XML layout. At XXHIGH,
            // 480 dpi with density 3.0, the channel list, clock and label get 600 px width, the
            // clock and label a 1185 px left margin, and the preview 600 by 318 px.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {

                ViewGroup.LayoutParams vglp = channelList.getLayoutParams();
                vglp.width = (int) (200f * metrics.density);
                channelList.setLayoutParams(vglp);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                layoutParams.width = (int) (200f * metrics.density);
                layoutParams.leftMargin = (int) (395f * metrics.density);
                clockView.setLayoutParams(layoutParams);


                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams2.width = (int) (200f * metrics.density);
                layoutParams2.height = (int) (106f * metrics.density);
                layoutParams2.leftMargin = (int) (395f * metrics.density);
                surfaceView.setLayoutParams(layoutParams2);


                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                layoutParams3.width = (int) (200f * metrics.density);
                layoutParams3.leftMargin = (int) (395f * metrics.density);
                viewingChannelText.setLayoutParams(layoutParams3);

            } else if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {

                ViewGroup.LayoutParams vglp = categoryList.getLayoutParams();
                vglp.width = (int) (190f * metrics.density);
                categoryList.setLayoutParams(vglp);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                layoutParams.width = (int) (270f * metrics.density);
                layoutParams.leftMargin = (int) (500f * metrics.density);
                clockView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                layoutParams1.width = (int) (275f * metrics.density);
                layoutParams1.leftMargin = (int) (215f * metrics.density);
                channelList.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams2.width = (int) (270f * metrics.density);
                layoutParams2.height = (int) (136f * metrics.density);
                layoutParams2.leftMargin = (int) (500f * metrics.density);
                surfaceView.setLayoutParams(layoutParams2);


                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                layoutParams3.width = (int) (270f * metrics.density);
                layoutParams3.leftMargin = (int) (500f * metrics.density);
                layoutParams3.topMargin = (int) (190 * metrics.density);
                viewingChannelText.setLayoutParams(layoutParams3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Wired outside the main try block, so search works even if the setup above failed
        // partway.
        liveSearchButton = findViewById(R.id.live_search_button);
        liveSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    // Hides the sample image once no channel was started for 500 ms
    public Runnable hideSampleRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentUp = SystemClock.uptimeMillis();
                // Polls every 100 ms; each channel start refreshes lastShowTime, so quick channel
                // changes keep the image up, and sampleHidden ends the loop once it is hidden.
                if (currentUp - lastShowTime > 500) {
                    sampleHidden = true;
                    playingSampleImage.setVisibility(View.GONE);
                } else {
                    if (sampleHidden == false)
                        new Handler().postDelayed(hideSampleRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Starts the current channel again
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            addToRecentsOrPlay(currentChannel);
        }
    };

    /**
     * Gets a channel on screen. With a non-null channel it resets progress, takes the displayed
     * number from channelIndex before anything else, starts the stream, records currentChannel,
     * refreshes the sample image (API 26 and up only), adds to recents, then sets header text and
     * logo. A null channel only clears pendingFullscreen. Every play path in this class goes
     * through here, including next, previous and the lifecycle replays.
     */
    public void addToRecentsOrPlay(Channel channel1) {
        if (channel1 != null) {
            if (progressBar != null)
                progressBar.setProgress(0);
            int number = channelIndex + 1;
            // Drops any queued replay so it cannot restart the stream that is about to start.
            uiHandler.removeCallbacks(this.replayRunnable);

            // startPlayback returns at once for a null URL, yet currentChannel and the header are
            // still updated below.
            startPlayback(channel1.url);
            Log.d("Halvo", "ijkVideoView Actually Starts ");
            currentChannel = channel1;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // If the image is already visible, only the timestamp moves forward; otherwise
                    // a new hide poll starts 100 ms later.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastShowTime = SystemClock.uptimeMillis();
                    } else {
                        sampleHidden = false;
                        new Handler().postDelayed(hideSampleRunnable, 100);
                        lastShowTime = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Recents keep only the first play of a name, since addToRecents skips existing
                // keys.
                addToRecents(channel1.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            channelNameText.setText(number + ". " + channel1.name);
            try {
                // An empty logo string shows the bundled placeholder; a URL logo uses the same
                // drawable as placeholder and on error; a null logo throws, which is caught,
                // leaving the previous image.
                if (channel1.logo.isEmpty()) {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(channelLogo);

                } else {
                    Glide.with(M3uClassicVlcMobileActivity.this)

                            .load(channel1.logo)

                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(this.channelLogo);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pendingFullscreen) {
                showControls();
            }
        }
        pendingFullscreen = false;
    }

    /**
     * Case-insensitive substring match over allChannels, so "news" matches "World News". An empty
     * string returns at once and leaves the current view unchanged; a null string throws inside
     * the try and is only logged. channelIndex is not adjusted to the new list.
     */
    public final void filterChannels(String criteria) {
        try {
            if (criteria.length() == 0) {
                return;
            }
            visibleChannels.clear();
            for (Channel channel : allChannels) {
                if (channel.name.toLowerCase().contains(criteria.toLowerCase())) {
                    visibleChannels.add(channel);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static route to releaseVlc, used by the player event listener through its activity
     * reference.
     */
    public static void releaseVlcFor(M3uClassicVlcMobileActivity activity) {
        activity.releaseVlc();
    }

    public static void applySearch(M3uClassicVlcMobileActivity activity, String criteria) {
        activity.filterChannels(criteria);
    }

    /**
     * Turns the surface into full screen: match-parent size with left, top and right margins
     * zeroed. Focus moves to the surface and both lists become unfocusable, so D-pad keys reach
     * onKeyDown. The info panel is shown and a 1-second hide poll starts, or, if it is already up,
     * its 5-second timeout restarts through lastTouchTime.
     */
    public void showControls() {

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams2.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams2.alignWithParent = true;

        layoutParams2.leftMargin = 0;
        layoutParams2.topMargin = 0;
        layoutParams2.rightMargin = 0;


        surfaceView.setLayoutParams(layoutParams2);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        syncHome();

    }

    /**
     * Shows a PIN dialog for a locked category. Empty or blank input shows a toast; input equal to
     * AppConstants.parentalPin fills both vectors with the category and closes the dialog;
     * anything else shows a wrong-PIN toast and keeps the dialog open. Cancel closes it, leaving
     * the list empty.
     */
    public void unlockCategory(ChannelCategory2 category) {

        try {
            final Dialog lock_dialog = new Dialog(M3uClassicVlcMobileActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View lock_view = inflater.inflate(R.layout.lock_dialog, null);
            EditText lockEditText = lock_view.findViewById(R.id.lock_et);
            Button lockOkButton = lock_view.findViewById(R.id.lock_ok_button);
            Button lockCancelButton = lock_view.findViewById(R.id.lock_cancel_button);
            lock_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            lock_dialog.setContentView(lock_view);
            try {
                lock_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            lockOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StringHelper.textEquals(lockEditText, "") || StringHelper.isBlank(lockEditText)) {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (StringHelper.textEquals(lockEditText, AppConstants.parentalPin)) {
                        {
                            visibleChannels.addAll(category.channels);
                            allChannels.addAll(category.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                            if (lock_dialog.isShowing()) {
                                lock_dialog.dismiss();
                            }

                        }
                    } else {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lockCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lock_dialog.isShowing())
                        lock_dialog.dismiss();
                }
            });
            lock_dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores channelPrefix plus the name; a name already present, or a null store, leaves recents
     * unchanged, so the store's order reflects first plays.
     */
    public final void addToRecents(String channelName) {
        try {
            if (recentsStore != null && !recentsStore.getAll().contains(AppConstants.channelPrefix + channelName)) {
                recentsStore.add(AppConstants.channelPrefix + channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the preview. The list selection goes back to channelIndex unless restoreSelection
     * is set, then the surface and, per density, the lists and label are resized as in onCreate,
     * now with a 50 dp top margin on the surface. Focus returns to the channel list and the
     * overlay buttons are hidden.
     */
    public void hideControls() {

        if (restoreSelection == false) {
            try {
                if (channelIndex < visibleChannels.size()) {
                    channelList.setSelection(channelIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        restoreSelection = false;
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;

        if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            ViewGroup.LayoutParams vglp = channelList.getLayoutParams();
            vglp.width = (int) (200f * metrics.density);
            channelList.setLayoutParams(vglp);


            RelativeLayout.LayoutParams layoutParams2a = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams2a.width = (int) (200f * metrics.density);
            layoutParams2a.height = (int) (106f * metrics.density);
            layoutParams2a.leftMargin = (int) (395f * metrics.density);
            layoutParams2a.topMargin = (int) (50f * metrics.density);
            surfaceView.setLayoutParams(layoutParams2a);


            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            layoutParams3.width = (int) (200f * metrics.density);
            layoutParams3.leftMargin = (int) (395f * metrics.density);
            viewingChannelText.setLayoutParams(layoutParams3);
        } else if (densityDpi != DisplayMetrics.DENSITY_560) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();

            layoutParams2.width = (int) (230f * metrics.density);
            layoutParams2.height = (int) (116f * metrics.density);


            layoutParams2.leftMargin = (int) (430f * metrics.density);
            layoutParams2.topMargin = (int) (50f * metrics.density);

            channelInfoLayout.setVisibility(View.GONE);


            surfaceView.setLayoutParams(layoutParams2);
        } else {

            ViewGroup.LayoutParams vglp = categoryList.getLayoutParams();
            vglp.width = (int) (190f * metrics.density);
            categoryList.setLayoutParams(vglp);


            RelativeLayout.LayoutParams layoutParams2a = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            layoutParams2a.width = (int) (275f * metrics.density);
            layoutParams2a.leftMargin = (int) (215f * metrics.density);
            channelList.setLayoutParams(layoutParams2a);
            RelativeLayout.LayoutParams layoutParams3a = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            layoutParams3a.width = (int) (270f * metrics.density);
            layoutParams3a.height = (int) (136f * metrics.density);
            layoutParams3a.leftMargin = (int) (500f * metrics.density);
            layoutParams3a.topMargin = (int) (50f * metrics.density);
            surfaceView.setLayoutParams(layoutParams3a);


            RelativeLayout.LayoutParams layoutParams4a = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            layoutParams4a.width = (int) (270f * metrics.density);
            layoutParams4a.leftMargin = (int) (500f * metrics.density);
            layoutParams4a.topMargin = (int) (190 * metrics.density);

            viewingChannelText.setLayoutParams(layoutParams4a);


        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();
        // Guarded because these buttons are found late in onCreate, after setup steps that can
        // already reach this method.
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        syncHome();

    }

    /**
     * Builds a new LibVLC and MediaPlayer for each URL. The previous pair is released first, so at
     * most one is alive at a time.
     */
    public void startPlayback(String url) {

        if (url == null) {
            return;
        }


        releaseVlc();

        final ArrayList<String> options = new ArrayList<>();

        // OpenSL ES audio output, audio time stretching, verbose logging and the Android display
        // video output.
        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching

        options.add("-vvv"); // verbosity

        options.add("--vout=android-display");

        libVlc = new LibVLC(this, options);


        // Keeps the screen on while this surface is displayed.
        surfaceHolder.setKeepScreenOn(true);

        // Each call gives LibVLC an application name and an HTTP user-agent string before any
        // media is opened.
        libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
        // Creating media player
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(eventListener);
        // Forces a 16:9 picture whatever the stream's own aspect.
        mediaPlayer.setAspectRatio("16:9");

        final IVLCVout vlcOut = mediaPlayer.getVLCVout();
        // The surface must be set before attachViews; passing this as listener routes layout
        // changes to onNewVideoLayout.
        vlcOut.setVideoView(surfaceView);

        vlcOut.setWindowSize(windowWidth, windowHeight);

        vlcOut.addCallback(this);
        vlcOut.attachViews(this);

        Media m;
        // The player keeps its own reference to the media after setMedia, so this local one is
        // released right away.
        m = new Media(libVlc, Uri.parse(url));
        mediaPlayer.setMedia(m);
        m.release();

        mediaPlayer.play();
    }

    /**
     * Required by IVLCVout.Callback; surface creation and loss need no action here.
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcOut) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcOut) {

    }

    /**
     * Only tablets hide the system UI; it is called again after each full-screen switch.
     */
    public void syncHome() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Field initializers run before the constructor body, so the listener exists before any stream
     * starts.
     */
    public MediaPlayer.EventListener eventListener = new MediaEventListener(this);

    /**
     * Receives MediaPlayer events; it holds the activity through a weak reference, while as an
     * inner class it also reads the outer mediaPlayer and resolutionText fields.
     */
    public class MediaEventListener implements MediaPlayer.EventListener {

        public WeakReference<M3uClassicVlcMobileActivity> activityRef;

        public MediaEventListener(M3uClassicVlcMobileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            M3uClassicVlcMobileActivity activity = activityRef.get();
            switch (event.type) {
                // End of stream releases the player, leaving libVlc null, so the next click on the
                // same channel restarts it from scratch.
                case MediaPlayer.Event.EndReached:
                    releaseVlcFor(activity);
                    break;
                // An error only shows a toast; the player stays as it is until the next channel
                // start or release.
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
                // On playback start the label shows the current video track size, or is cleared
                // when no video track is reported.
                case MediaPlayer.Event.Playing:
                    try {
                        Media.VideoTrack videoTrack = mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {

                            final int width = videoTrack.width;
                            final int height = videoTrack.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa" + videoTrack.width);

                            resolutionText.setText(width + " x " + height);
                        } else {

                            resolutionText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    }


    /**
     * In full screen, D-pad up goes to the next channel and down to the previous. Back in full
     * screen first hides the info panel if shown, otherwise returns to the preview, and consumes
     * the key; in the preview back finishes the activity. Every key except a back consumed in full
     * screen also reaches super.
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
                    hideControls();
                }
                return true;
            } else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Finds currentChannel in visibleChannels again, so a list that changed since the last play is
     * honoured. Not found gives -1, so the first channel plays. At the last position, for example
     * index 4 of 5, 4 + 1 < 5 fails and the same channel is restarted; there is no wrap to the
     * top.
     */
    public void nextChannel() {
        Channel newChannel = null;
        try {
            channelIndex = visibleChannels.indexOf(currentChannel);
            if (channelIndex + 1 < visibleChannels.size()) {
                channelIndex++;
                newChannel = visibleChannels.get(channelIndex);
            } else {
                newChannel = currentChannel;
            }

            addToRecentsOrPlay(newChannel);


            // In full screen the info panel is shown, or kept up for another 5 seconds, after each
            // step.
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of nextChannel: at index 0 the current channel is restarted. When currentChannel is
     * not in the list, -1 - 1 is below zero, so it is restarted with channelIndex -1 and the
     * header shows "0. name".
     */
    public void previousChannel() {
        Channel newChannel = null;
        try {
            channelIndex = visibleChannels.indexOf(currentChannel);
            if (channelIndex - 1 >= 0) {
                channelIndex--;
                newChannel = visibleChannels.get(channelIndex);
            } else {
                newChannel = currentChannel;
            }

            addToRecentsOrPlay(newChannel);

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hides the channel info after 5 seconds without a channel change
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentUp = SystemClock.uptimeMillis();
                // Polls every second; showControls, nextChannel and previousChannel refresh
                // lastTouchTime, so each of them extends the panel by 5 seconds, and infoHidden
                // ends the loop once hidden.
                if (currentUp - lastTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (infoHidden == false)
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Uptime of the last show or channel step in full screen, read by hideInfoRunnable.
     */
    public long lastTouchTime;
    public boolean infoHidden;
    public boolean sampleHidden;
    /**
     * Shared with epgAdapter; epgUpdateRunnable treats the first entry as the programme now
     * airing.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();
    public Animation fadeOutAnim = null;
    public Animation fadeInAnim = null;

    /**
     * Fades out and hides the overlay buttons, but only while still in full screen; posted 5
     * seconds after a touch or button press.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("Quill", "here");
            if (isFullscreen) {
                nextButton.startAnimation(fadeOutAnim);
                prevButton.startAnimation(fadeOutAnim);
                backArrowLayout.startAnimation(fadeOutAnim);


                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Wraps the base context with LocaleHelper so getResources and strings in this activity follow
     * the locale it applies.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


    /**
     * Playback is torn down on every pause, and the flag tells onResume to start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        replayOnResume = true;
        try {
            releaseVlc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once libVlc is null, so repeated calls from onPause, onDestroy and the
     * end-of-stream event are harmless. The order is: stop playback, drop this activity's
     * callback, detach the surface, release the player, and only then release LibVLC.
     */
    public final void releaseVlc() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vlcOut = mediaPlayer.getVLCVout();
        vlcOut.removeCallback(this);
        vlcOut.detachViews();
        mediaPlayer.release();
        libVlc.release();
        // Clearing libVlc is the marker for the early return above and for the restart branch in
        // the channel click handler.
        libVlc = null;
    }

    /**
     * isDestroyed stops the EPG loop from posting itself again, and the player is released before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        isDestroyed = true;
        releaseVlc();

        super.onDestroy();
    }

    // Updates the programme progress from the first EPG entry every 8 seconds
    public Runnable epgUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Before API 26 nothing is computed, yet the runnable still posts itself again
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (currentChannel != null) {
                        if (epgEntries != null) {
                            if (!epgEntries.isEmpty()) {
                                Log.d("VlcMobileLivePlay", "run: called...1");
                                Calendar calendar = Calendar.getInstance();
                                // Only logs when the first entry's end equals the current time;
                                // the list is not refreshed here.
                                if (epgEntries.get(0).end.equalsIgnoreCase(timeFormat.format(calendar.getTime()))) {
                                    Log.d("VlcMobileLivePlay", "run: update please...");
                                }
                                if (!epgEntries.isEmpty()) {
                                    Log.d("VlcMobileLivePlay", "run: run 222...");
                                    programStart = String.valueOf(epgEntries.get(0).start);
                                    currentTimeText = timeFormat.format(calendar.getTime());
                                    programEnd = String.valueOf(epgEntries.get(0).end);
                                    long difference_in_time;
                                    long difference_in_seconds;
                                    long difference_in_minutes;
                                    int progress;

                                    // Start, now and end are parsed with the same HH:mm format, so
                                    // all three are times on the same base day and their
                                    // differences are in ms.
                                    Date date1 = timeFormat.parse(programStart);
                                    Date date2 = timeFormat.parse(currentTimeText);
                                    Date date3 = timeFormat.parse(programEnd);
                                    // Start time in PM and current time in AM
                                    if ((programStart.contains("PM") || programStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                                        difference_in_time = date1.getTime() - date2.getTime();
                                        long difference_in_hours = difference_in_time / (1000 * 60 * 60);
                                        difference_in_minutes = (difference_in_time / (1000 * 60)) % 60;
                                        difference_in_seconds = (difference_in_time / 1000) % 60;

                                        long hourSeconds = TimeUnit.HOURS.toSeconds(difference_in_hours);
                                        long minuteSeconds = TimeUnit.MINUTES.toSeconds(difference_in_minutes);

                                        long seconds = StringHelper.secondsWithinDay(hourSeconds, minuteSeconds, difference_in_seconds, 60 * 60 * 24);

                                        long difference_in_time2 = date3.getTime() - date1.getTime();
                                        long difference_in_hours2 = difference_in_time2 / (1000 * 60 * 60);
                                        long difference_in_minutes2 = (difference_in_time2 / (1000 * 60)) % 60;
                                        long difference_in_seconds2 = (difference_in_time2 / 1000) % 60;

                                        long durationHourSeconds = TimeUnit.HOURS.toSeconds(difference_in_hours2);
                                        long durationMinuteSeconds = TimeUnit.MINUTES.toSeconds(difference_in_minutes2);

                                        long seconds1 = StringHelper.secondsWithinDayScaled(durationHourSeconds, durationMinuteSeconds, difference_in_seconds2, 60 * 60 * 24, 1000);
                                        long currentTime = seconds * 1000;
                                        // Updating progress bar
                                        programDuration = seconds1;
                                        progress = progressCalculator.calculate(currentTime, seconds1);
                                    } else {
                                        // Example: start "20:00", now "20:45", end "21:30" gives
                                        // 45 minutes, seconds 2700 and currentTime 2,700,000 ms;
                                        // the duration parts 3600, 1800 and 0 go to
                                        // StringHelper.totalMillis with factor 1000.
                                        difference_in_time = date2.getTime() - date1.getTime();
                                        // A show crossing midnight, start "23:30", now "00:10",
                                        // end "00:30", gives a negative difference with end before
                                        // start, so a day is added: -23 h 20 min becomes 40
                                        // minutes, 2400 seconds.
                                        if (difference_in_time < 0 && date3.getTime() < date1.getTime()) {
                                            difference_in_time += TimeUnit.DAYS.toMillis(1);
                                        }
                                        long difference_in_hours = difference_in_time / (1000 * 60 * 60);
                                        difference_in_minutes = (difference_in_time / (1000 * 60)) % 60;
                                        difference_in_seconds = (difference_in_time / 1000) % 60;

                                        long hourSeconds = TimeUnit.HOURS.toSeconds(difference_in_hours);
                                        long minuteSeconds = TimeUnit.MINUTES.toSeconds(difference_in_minutes);
                                        long seconds = hourSeconds + minuteSeconds + difference_in_seconds;

                                        long difference_in_time2 = date3.getTime() - date1.getTime();
                                        long difference_in_hours2 = difference_in_time2 / (1000 * 60 * 60);
                                        long difference_in_minutes2 = (difference_in_time2 / (1000 * 60)) % 60;
                                        long difference_in_seconds2 = (difference_in_time2 / 1000) % 60;

                                        long durationHourSeconds = TimeUnit.HOURS.toSeconds(difference_in_hours2);
                                        long durationMinuteSeconds = TimeUnit.MINUTES.toSeconds(difference_in_minutes2);

                                        long seconds1 = StringHelper.totalMillis(durationHourSeconds, durationMinuteSeconds, difference_in_seconds2, 1000);

                                        long currentTime = seconds * 1000;
                                        // Updating progress bar
                                        if (seconds1 < 0) {
                                            // Programme ends after midnight
                                            Date midnightEnd = timeFormat.parse("24:00");
                                            Date midnightStart = timeFormat.parse("00:00");
                                            long untilMidnight = midnightEnd.getTime() - date1.getTime();
                                            long duration = date3.getTime() - midnightStart.getTime() + untilMidnight;
                                            programDuration = duration;
                                            progress = progressCalculator.calculate(currentTime, duration);
                                        } else {
                                            programDuration = seconds1;
                                            progress = progressCalculator.calculate(currentTime, seconds1);
                                        }

                                    }
                                    progressBar.setProgress(progress);

                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posts itself again even after an exception, so a bad EPG time stops only one
            // refresh; a new Handler on the main thread keeps the next run there too.
            if (!isDestroyed) {
                new Handler().postDelayed(epgUpdateRunnable, 8000);
            }
        }
    };

    /**
     * Opens a search dialog. Blank input shows a toast and keeps it open; other text closes it and
     * filters the current list through applySearch.
     */
    public void showSearchDialog() {

        try {
            final Dialog search_dialog = new Dialog(M3uClassicVlcMobileActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            final View search_view = inflater.inflate(R.layout.live_mobile_search_dialog, null);

            EditText searchEditText = search_view.findViewById(R.id.search_et);

            Button searchOkButton = search_view.findViewById(R.id.search_ok_button);
            Button searchCancelButton = search_view.findViewById(R.id.search_cancel_button);

            search_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            search_dialog.setContentView(search_view);
            try {
                search_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (searchEditText != null && (StringHelper.isBlank(searchEditText))) {
                        Toast.makeText(M3uClassicVlcMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (search_dialog.isShowing()) {
                            search_dialog.dismiss();
                        }
                        applySearch(M3uClassicVlcMobileActivity.this, searchEditText.getText().toString());
                    }

                }
            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (search_dialog.isShowing())
                        search_dialog.dismiss();
                }
            });

            search_dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also runs when the activity returns from being stopped.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs before onResume, so clearing the flag here keeps onResume from starting a
        // second stream.
        replayOnResume = false;
        // Plays the channel again that onPause released.
        addToRecentsOrPlay(currentChannel);
    }

    /**
     * On first launch the flag is false, so the channel onCreate already started is not played
     * twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After a pause without a stop, onRestart is skipped, so the channel is played here.
        if (replayOnResume) {
            replayOnResume = false;
            addToRecentsOrPlay(currentChannel);
        }
    }

    /**
     * Logs both codes; only request code 0x2fbb replays the current channel, and every other
     * result is ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        StringHelper.logIntPair("onActivityResult req=", requestCode, ", res=", resultCode, "VlcMobileLivePlay");
        if (requestCode == 0x2fbb) {
            addToRecentsOrPlay(currentChannel);
        }
    }
}
