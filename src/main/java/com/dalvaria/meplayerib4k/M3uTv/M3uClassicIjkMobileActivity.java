/*
 * Runs a live-TV screen with category and channel lists beside a small IjkVideoView preview that
 * can be switched to full screen with next and previous controls. Category taps refill two
 * parallel vectors: channels holds the current view's whole list, and channels2 is what the
 * adapter shows after a search narrows it. playChannel is the one path that starts a stream,
 * records it in recents and refreshes the info overlay. Player callbacks retry playback through
 * reloadRunnable on a shared Handler, and polling runnables hide the logo, the info layout and the
 * overlay buttons after fixed delays. Favourites and recents are stored as
 * AppConstants.channelPrefix plus the channel name and are resolved back through
 * Channel.channelMap.
 */
package com.dalvaria.meplayerib4k.M3uTv;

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
import android.view.MotionEvent;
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

import androidx.core.content.ContextCompat;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.HttpHelper;
import app.core.adapter.CategoryAdapter3;
import app.core.channellist.ChannelAdapter;
import app.core.adapter.EpgAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
import app.util.LocaleHelper;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Lifecycle: onCreate binds views and listeners and starts the first channel of the first
 * category. onPause calls d() on the video view and sets replayOnResume. Either onRestart or
 * onResume then restarts currentChannel, and onDestroy sets isDestroyed so progressUpdater stops
 * reposting itself.
 */
public class M3uClassicIjkMobileActivity extends Activity {
    static {
        new LinkedList<>();
    }

    /**
     * Written by the item-selected listener and, after a category tap, set to the first listed
     * channel. It follows the list highlight, while currentChannel follows what is actually
     * playing.
     */
    public Channel selectedChannel;
    public ListView categoryList, channelList;
    public IjkVideoView videoView;
    /**
     * Static, so the store is created by the first onCreate and reused by later instances of this
     * activity. recents, by contrast, is rebuilt on every onCreate.
     */
    public static FavouritesStore favourites;
    public HistoryStore recents;
    /**
     * True while list position 0 (favourites) is shown. Together with inRecents it decides which
     * long-press dialog appears.
     */
    public boolean inFavourites = false;
    /**
     * The channel under the D-pad highlight, written only by the item-selected listener.
     */
    public Channel focusedChannel;
    public TextView viewingChannelText;
    /**
     * Static and shared across instances; onCreate stores the display size here after snapping
     * near-standard sizes.
     */
    public static int screenWidth, screenHeight;
    public View channelInfoLayout;
    /**
     * Length in milliseconds of the first EPG entry as last computed by progressUpdater, including
     * the two across-midnight cases.
     */
    public long programDuration;
    public TextView channelNameView;
    public ImageView channelLogo;
    public TextView resolutionView;
    /**
     * Holds "width x height" from onPrepared, for example "1280 x 720". It is reused as the prefix
     * when the quality label is appended.
     */
    public String resolutionText;
    public boolean isTablet;
    /**
     * Static patterns. timePattern "HH:mm" feeds timeFormat, so EPG times carry only hours and
     * minutes, and every seconds term in progressUpdater comes out zero.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    /**
     * Set only on API 26 and up, from the default time zone ID; it stays null on older devices.
     */
    public ZoneId deviceZone;
    public ProgressCalculator progressCalculator;

    {
        new ArrayList<>();
        new HashMap<>();
    }

    /**
     * Replaces the base context with what LocaleHelper.wrap returns before the activity reads any
     * resources, so later string and layout lookups go through the wrapped context.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onPause set this flag, and onRestart runs before onResume. Clearing it here leaves the
        // call below as the only restart after a stop, so the stream is not started twice.
        replayOnResume = false;
        // onPause calls videoView.d(), and returning through onRestart starts currentChannel again
        // via playChannel. After a pause without a stop, onResume starts it instead.
        if (currentChannel != null)
            playChannel(currentChannel);
    }

    /**
     * Set in onDestroy. progressUpdater checks it at the end of each run and stops reposting
     * itself once it is true.
     */
    public boolean isDestroyed;
    public boolean replayOnResume;
    /**
     * Backs epgAdapter. progressUpdater treats element 0 as the current program and reads its
     * start and end as HH:mm strings.
     */
    public Vector<EpgEntry> epgPrograms = new Vector<>();
    public ListView epgList;
    public EpgAdapter epgAdapter;
    /**
     * Scratch strings refilled on each progressUpdater run before they are parsed back with
     * timeFormat.
     */
    public String programStart, currentTime, programEnd;
    /**
     * Built during field initialisation from the static timePattern, so a later change to
     * timePattern does not reach this instance's formatter.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);
    /**
     * Made visible by playChannel on API 26 and up and hidden again by hideLogoRunnable.
     */
    public ImageView sampleImage;
    /**
     * Range 0 to 100, set in onCreate. playChannel resets it to 0 and progressUpdater sets it from
     * ProgressCalculator.
     */
    public SeekBar progressBar;

    /**
     * Marks the activity destroyed first, so a progressUpdater run that is already queued does not
     * schedule another one, then calls d() on the video view.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (videoView != null) {
            videoView.d();
        }
        super.onDestroy();
    }

    public RelativeLayout topLayout;
    public ImageButton searchButton;

    /**
     * Order matters here. The views that playChannel writes to (progressBar, sampleImage,
     * channelNameView, channelLogo, videoView) are all bound before the first channel is started
     * further down. The overlay buttons and animations are looked up afterwards and are only read
     * later by touch and key handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_ijk_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the drawable resource into a custom target that sets it as the header
            // background. While loading and on failure the header gets the plain settings
            // background colour, and the catch below applies the same colour if the request itself
            // throws.
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            Drawable drawable = (Drawable) resource;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholderDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicIjkMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        // Both branches keep the screen on and full screen. Tablets also hide the action bar and
        // call onControlsToggled once at start.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            onControlsToggled();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressCalculator = new ProgressCalculator();
        // These metrics are only logged here. They are read again before the density-specific
        // layout further down.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        Log.d("IjkMobileTvSectionAct", "metrics density: " + density);
        WindowManager mWinMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = mWinMgr.getDefaultDisplay().getHeight();
        Log.d("IjkMobileTvSectionAct", "Height: " + screenHeight);
        // Snaps near-standard heights. A reported 1200 becomes 1080 and 700 becomes 720. Values
        // outside both open ranges, such as exactly 1000 or 1400, are kept as reported.
        if (screenHeight > 1000 && screenHeight < 1400)
            screenHeight = 1080;
        else if (screenHeight > 650 && screenHeight < 800)
            screenHeight = 720;
        screenWidth = mWinMgr.getDefaultDisplay().getWidth();
        Log.d("IjkMobileTvSectionAct", "Width: " + screenWidth);
        // Same snapping for width: 1900 becomes 1920 and 1300 becomes 1280. Bounds are exclusive,
        // so 1850 stays 1850.
        if (screenWidth > 1850 && screenWidth < 2000)
            screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350)
            screenWidth = 1280;
        epgList = (ListView) findViewById(R.id.short_epg);
        // The adapter is given the epgPrograms vector itself, so entries added to that vector show
        // up after a data-set change without rebinding.
        epgAdapter = new EpgAdapter(epgPrograms, M3uClassicIjkMobileActivity.this);
        epgList.setAdapter(epgAdapter);
        sampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        TextView progTitleTv = (TextView) findViewById(R.id.channel_full_program);
        TextView timeTv = (TextView) findViewById(R.id.current_program_date_time);
        TextView progTitleTv2 = (TextView) findViewById(R.id.channel_next_full_program);
        TextView timeTv2 = (TextView) findViewById(R.id.next_program_date_time);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameView = (TextView) findViewById(R.id.channel_full_name);
        // The zone objects use java.time, which needs API 26. On older devices sourceZone and
        // deviceZone stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new SimpleDateFormat(datePattern);
            new SimpleDateFormat(timePattern);
            sourceZone = ZoneId.of(AppConstants.serverTimeZone);
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter.ofPattern(datePattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: " + AppConstants.serverTimeZone + " " + sourceZone + " " + deviceZone);
        }
        try {
            suppressSelection = false;
            String email = AppConstants.username;
            String password = AppConstants.password;
            inFavourites = false;
            // Created only when the static store is still null, so every instance shares the first
            // store built.
            if (favourites == null)
                favourites = new FavouritesStore(this);
            recents = new HistoryStore(this);
            videoView = (IjkVideoView) findViewById(R.id.video_window);
            // Kept unfocusable while the preview is small so D-pad focus moves through the lists.
            // showControls makes it focusable once it fills the screen.
            videoView.clearFocus();
            videoView.setFocusable(false);

            // Runs once a stream is ready. It fills the resolution text and installs an info
            // listener on that player instance, so each prepared stream gets its own buffering
            // watchdog.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionView != null) {
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight();
                            resolutionView.setText(resolutionText);
                        }
                        try {
                            // resolutionLabel turns the width into a quality tag. A channel name
                            // containing "HEVC" (matched case-sensitively) adds "  HEVC", giving
                            // text shaped like "1920 x 1080  <label>  HEVC".
                            String res = HttpHelper.resolutionLabel(mp.getVideoWidth());
                            if (currentChannel.name.contains("HEVC")) {
                                res = res + "  HEVC";
                            }
                            resolutionView.setText(resolutionText + "  " + res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, int extra) {
                            switch (what) {
                                // Rendering start (video or audio) or the end of buffering means
                                // playback is moving again, so any pending reload is cancelled.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.removeCallbacks(reloadRunnable);
                                        }

                                    });
                                    break;

                                // Each buffering start arms a reload 20 seconds later. If
                                // rendering or buffering end arrives first, the case above removes
                                // every pending copy at once, so only a stall longer than 20 s
                                // restarts the channel.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.postDelayed(reloadRunnable, 20 * 1000);
                                        }
                                    });
                                    break;

                            }

                            Log.d("CHANNEL", "\n\n========= onInfo what=" + what + " extra=" + extra);
                            return false;
                        }
                    });
                }


            });
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Setting hasError makes onCompletion, if it fires, skip its own 200 ms
                    // reload. The channel is instead retried here after 4 seconds, and playChannel
                    // clears the flag again.
                    hasError = true;
                    handler.postDelayed(reloadRunnable, 1000 * 4);

                    // Flashes the info layout for 2 seconds, but only if it was hidden; an already
                    // visible layout is left to its own timer.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what=" + what + " extra=" + extra);
                    // Three seconds after the error, HomeActivity.hideSystemUi is called with this
                    // activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.hideSystemUi(M3uClassicIjkMobileActivity.this);
                                }
                            }, 3000);
                        }
                    });


                    return false;
                }


            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", "\n\n========= onCompletion " + hasError);
                    // A stream that ends without a prior error is reloaded after 200 ms, which
                    // keeps live streams running after they close.
                    if (!hasError)
                        handler.postDelayed(reloadRunnable, 200);
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Taps toggle between the small preview and full screen.
                    if (!isFullscreen)
                        showControls();
                    else
                        hideControls();
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.getCategoryNames()));
            // Position 2 is the first real category under the click handler's mapping (position
            // minus 2). That matches categories.get(0), whose channels are loaded just below.
            categoryList.setSelection(2);
            // Both vectors start as the first category's channels. channels2 is the one the
            // adapter renders.
            channels2.clear();
            channels.clear();
            // An empty category list makes get(0) throw here. The catch at the end of this block
            // then skips every later step in it, including all the list listeners.
            ChannelCategory2 cc = ChannelRepository.categories.get(0);
            channels2.addAll(cc.channels);
            channels.addAll(cc.channels);
            channelAdapter = new ChannelAdapter(M3uClassicIjkMobileActivity.this, R.layout.text_item49, channels2);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);
            // Starts the first channel only when the category has one, with channelIndex 0 so
            // playChannel labels it as number 1.
            if (cc.channels != null && cc.channels.isEmpty() == false) {
                channelIndex = 0;
                playChannel(cc.channels.get(0));
            }
            // Ignored in full screen. Otherwise both vectors are cleared and refilled by position:
            // 0 is favourites, 1 is recents, and any n from 2 up is categories.get(n - 2). For
            // example, a tap at position 5 opens categories.get(3).
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (isFullscreen) {
                            return;
                        }
                        categoryChosen = true;
                        channels2.clear();
                        channels.clear();
                        if (i == 0) {
                            inFavourites = true;
                            inRecents = false;
                            // Keys are channelPrefix followed by the channel name. A key whose
                            // name has no entry in Channel.channelMap is skipped, so that
                            // channel drops out of the list while its key stays in the store.
                            for (String fav : favourites.getAll()) {
                                try {
                                    if (fav.startsWith(AppConstants.channelPrefix)) {
                                        Channel ch = Channel.channelMap.get(fav.substring(AppConstants.channelPrefix.length()));
                                        if (ch != null) {
                                            channels2.add(Channel.channelMap.get(fav.substring(AppConstants.channelPrefix.length())));
                                            channels.add(Channel.channelMap.get(fav.substring(AppConstants.channelPrefix.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            // The selection jumps back to the top of the rebuilt list.
                            channelList.setSelection(0);
                        } else if (i == 1) {
                            inFavourites = false;
                            inRecents = true;
                            // Walks from the last stored key to the first, so the last key in the
                            // store heads the list. Keys whose name no longer resolves in
                            // Channel.channelMap are skipped.
                            Vector<String> recentKeys = recents.getAll();
                            for (int k = recentKeys.size() - 1; k >= 0; k--) {
                                {
                                    String key = recentKeys.get(k);
                                    if (key.startsWith(AppConstants.channelPrefix)) {
                                        Channel ch = Channel.channelMap.get(key.substring(AppConstants.channelPrefix.length()));
                                        if (ch != null) {
                                            channels2.add(Channel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                            channels.add(Channel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                        }
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            inFavourites = false;
                            inRecents = false;
                            ChannelCategory2 cc = ChannelRepository.categories.get(i - 2);
                            // Any name containing "adult" in any letter case, such as "ADULTS" or
                            // "Adult TV", is held back. Both vectors stay empty until
                            // showLockDialog adds the channels after a correct PIN, and cancelling
                            // that dialog leaves the list empty.
                            if ((cc.name.toLowerCase().contains("adults")) || cc.name.toLowerCase().contains("adult")) {
                                channelAdapter.notifyDataSetChanged();
                                showLockDialog(cc);
                            } else {
                                channels2.addAll(cc.channels);
                                channels.addAll(cc.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }


                        // For a locked category channels2 is still empty at this point, so
                        // selectedChannel keeps its previous value.
                        try {
                            if (channels2.isEmpty() == false) {
                                selectedChannel = channels2.get(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // In full screen a tap on the list only returns to the small preview.
                        // While a long-press dialog is up the tap does nothing.
                        if (isFullscreen) {
                            hideControls();
                            return;
                        }
                        if (dialogOpen)
                            return;
                        Channel channel = channels2.get(i);
                        // Records the tapped position so playChannel shows it as number i + 1.
                        channelIndex = i;
                        // Counts as the same channel when the playing name equals the tapped
                        // name, ignoring case. A playing stream goes full screen, and a stopped
                        // one is started again rather than reloaded.
                        if (channel != null && currentChannel != null &&
                                currentChannel.name.equalsIgnoreCase(channel.name)) {
                            if (videoView.isPlaying())
                                showControls();
                            else
                                videoView.start();
                            return;
                        }
                        Log.d("PlayerLog", "ijkVideoView Starts ");
                        Channel ch = channels2.get(i);
                        playChannel(ch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        // Follows the D-pad highlight without starting playback; only the label
                        // above the preview changes.
                        focusedChannel = channels2.get(i);
                        selectedChannel = focusedChannel;
                        viewingChannelText.setText(focusedChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Opens one of three dialogs depending on the current view: remove from recents,
            // remove from favourites, or add to favourites. The name is copied into
            // selectedChannelName first, and the button handlers read that field when pressed. The
            // method returns false, so the long press is not consumed.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d("PlayerLog", "long click pressed");
                    dialogOpen = true;
                    final Channel channel = channels2.get(i);
                    if (channel != null) {
                        selectedChannelName = channel.name;
                        final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
                        final View view1 = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(view1);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView favText = (TextView) view1.findViewById(R.id.fav_text);
                        Button okButton = (Button) view1.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) view1.findViewById(R.id.dialog_cancel);
                        if (inRecents) {
                            okButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            // Not cancelable, so only the two buttons close the dialog, and each
                            // of them resets dialogOpen.
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the prefixed key, then rebuilds both vectors in
                                        // the same last-to-first order used by the recents
                                        // category.
                                        recents.remove(AppConstants.channelPrefix + selectedChannelName);
                                        channels2.clear();
                                        channels.clear();
                                        Vector<String> recentKeys = recents.getAll();
                                        for (int k = recentKeys.size() - 1; k >= 0; k--) {
                                            {
                                                String key = recentKeys.get(k);
                                                if (key.startsWith(AppConstants.channelPrefix)) {
                                                    Channel ch = Channel.channelMap.get(key.substring(AppConstants.channelPrefix.length()));
                                                    if (ch != null) {
                                                        channels2.add(Channel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                                        channels.add(Channel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                                    }
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } else if (inFavourites) {
                            okButton.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removes the prefixed key and rebuilds the favourites
                                        // list from the store. Keys that no longer resolve to a
                                        // channel are skipped.
                                        favourites.remove(AppConstants.channelPrefix + selectedChannelName);
                                        channels2.clear();
                                        channels.clear();
                                        for (String fav : favourites.getAll()) {
                                            if (fav.startsWith(AppConstants.channelPrefix)) {
                                                Channel ch = Channel.channelMap.get(fav.substring(AppConstants.channelPrefix.length()));
                                                if (ch != null) {
                                                    channels2.add(ch);
                                                    channels.add(ch);
                                                }
                                            }
                                            Log.d("IjkMobileTvSectionAct", "onClick:1 " + fav);
                                        }
                                        Log.d("IjkMobileTvSectionAct", "onClick: " + channels2.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } else {
                            okButton.setText(getResources().getString(R.string.add));
                            favText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Checks for a duplicate on the full key, prefix plus
                                        // name. An existing key shows a toast and leaves the store
                                        // unchanged; otherwise the key is added.
                                        boolean exist = favourites.getAll().contains(AppConstants.channelPrefix + selectedChannelName);
                                        if (exist) {
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("PlayerLog", "exists");
                                        } else {
                                            Log.d("PlayerLog", "channel is added to Db " + AppConstants.channelPrefix.length() + " " + AppConstants.channelPrefix + selectedChannelName);
                                            favourites.add(AppConstants.channelPrefix + selectedChannelName);
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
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
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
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

            // The first progress update runs 3 s after creation.
            new Handler().postDelayed(progressUpdater, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            clock = (TextClock) findViewById(R.id.text_clock);
            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            // Shared by the touch listener and the next and previous buttons, so any of them can
            // cancel and re-arm the same hide timer.
            autoHideHandler = new Handler();
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The arrow only acts in full screen, where it returns to the small
                        // preview.
                        if (isFullscreen) {
                            hideControls();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-arms the 5-second hide timer before switching channel, so the buttons
                    // stay up for 5 s after the last press.
                    autoHideHandler.removeCallbacks(hideButtonsRunnable);
                    autoHideHandler.postDelayed(hideButtonsRunnable, 5000);
                    playNext();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    autoHideHandler.removeCallbacks(hideButtonsRunnable);
                    autoHideHandler.postDelayed(hideButtonsRunnable, 5000);
                    playPrevious();
                }
            });
            System.currentTimeMillis();

            // Consumes every touch. Outside full screen a touch enters full screen. In full screen
            // it either extends the 5 s button timer or fades the three controls in and arms the
            // timer.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isFullscreen)
                        showControls();
                    else {
                        if (nextButton.isShown()) {
                            Log.d("ControlsLog", "it is visible");
                            autoHideHandler.removeCallbacks(hideButtonsRunnable);
                            autoHideHandler.postDelayed(hideButtonsRunnable, 5000);
                        } else {
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            autoHideHandler.postDelayed(hideButtonsRunnable, 5000);
                        }

                    }
                    return true;
                }
            });
            // Re-reads the metrics, then applies fixed sizes for two exact densities; other
            // densities keep the XML layout. At DENSITY_XXHIGH (density 3.0) the channel list,
            // clock, label and video become 600 px wide. The video is 318 px tall, and the clock,
            // label and video sit at a 1185 px left margin.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                ViewGroup.LayoutParams params = channelList.getLayoutParams();
                int val = (int) (dm.density * 200);
                params.width = val;
                channelList.setLayoutParams(params);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) clock.getLayoutParams();
                int val2 = (int) (200 * dm.density);
                params2.width = val2;
                params2.leftMargin = (int) (395 * dm.density);
                clock.setLayoutParams(params2);


                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                int val1 = (int) (200 * dm.density);
                params1.width = val1;
                int val3 = (int) (106 * dm.density);
                params1.height = val3;
                params1.leftMargin = (int) (395 * dm.density);
                videoView.setLayoutParams(params1);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                int val4 = (int) (200 * dm.density);
                params3.width = val4;
                params3.leftMargin = (int) (395 * dm.density);
                viewingChannelText.setLayoutParams(params3);
            }
            // At DENSITY_560 (density 3.5) the int casts truncate: 275 dp gives 962 px and 215 dp
            // gives 752 px. The video becomes 945 x 476 px at a 1750 px left margin, and the label
            // sits 665 px from the top.
            if (dm.densityDpi == DisplayMetrics.DENSITY_560) {
                ViewGroup.LayoutParams params = categoryList.getLayoutParams();
                int val = (int) (190 * dm.density);
                params.width = val;
                categoryList.setLayoutParams(params);


                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) clock.getLayoutParams();
                int val3 = (int) (270 * dm.density);
                params2.width = val3;
                params2.leftMargin = (int) (500 * dm.density);
                clock.setLayoutParams(params2);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                int val1 = (int) (275 * dm.density);
                params1.width = val1;
                params1.leftMargin = (int) (215 * dm.density);
                channelList.setLayoutParams(params1);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                int val4 = (int) (270 * dm.density);
                params3.width = val4;

                int val5 = (int) (136 * dm.density);
                params3.height = val5;
                params3.leftMargin = (int) (500 * dm.density);
                videoView.setLayoutParams(params3);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                int val6 = (int) (270 * dm.density);
                params4.width = val6;
                params4.leftMargin = (int) (500 * dm.density);
                params4.topMargin = (int) (190 * dm.density);
                viewingChannelText.setLayoutParams(params4);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wired outside the try above, so the search button works even if that block threw.
        searchButton = (ImageButton) findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });
    }

    public ImageView nextButton;

    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public boolean pendingShowControls;
    public TextClock clock;
    /**
     * Name of the long-pressed channel, read by the dialog buttons when they are pressed. Store
     * keys are AppConstants.channelPrefix plus this name.
     */
    public String selectedChannelName = "";
    public ZoneId sourceZone;

    public boolean logoHidden;
    public long lastLogoCheckTime;

    /**
     * Polls every 100 ms and hides sampleImage once more than 500 ms have passed since
     * lastLogoCheckTime. If playChannel runs at time t, checks from t+100 to t+500 repost and the
     * one near t+600 hides the image. Each new playChannel refreshes the time, so quick channel
     * changes keep the image up.
     */
    public Runnable hideLogoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = SystemClock.uptimeMillis();
                if (now - lastLogoCheckTime > 500) {
                    logoHidden = true;
                    sampleImage.setVisibility(View.GONE);
                } else {
                    // Once the image has been hidden the chain stops reposting.
                    if (!logoHidden)
                        new Handler().postDelayed(hideLogoRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(M3uClassicIjkMobileActivity.this);
            final View view1 = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText et = view1.findViewById(R.id.search_et);
            Button okButton = view1.findViewById(R.id.search_ok_button);
            Button cancelButton = view1.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view1);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank or whitespace-only input shows a toast and keeps the dialog open.
                    // Otherwise the dialog closes and the untrimmed text is passed on.
                    if (et != null && et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        M3uClassicIjkMobileActivity.searchChannels(M3uClassicIjkMobileActivity.this, et.getText().toString());
                    }

                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point that forwards to filterChannels on the given activity.
     */
    public static void searchChannels(M3uClassicIjkMobileActivity activity, String searchText) {
        activity.filterChannels(searchText);
    }

    /**
     * Rebuilds channels2 from channels, the full list of the current view, so each search starts
     * from the whole list rather than the previous result. Matching is a case-insensitive
     * substring test: "news" keeps "Sky News HD". An empty string returns early and leaves the
     * list as it was.
     */
    public final void filterChannels(String filter) {
        try {
            if (filter.length() == 0)
                return;
            channels2.clear();
            for (Channel p : channels) {
                if (p.name.toLowerCase().contains(filter.toLowerCase())) {
                    channels2.add(p);
                }

            }
            // Becomes -1 when the playing channel is not among the results. playNext then starts
            // from index 0.
            channelIndex = channels2.indexOf(currentChannel);
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the prefixed name only if it is absent, so a replayed channel keeps its existing place
     * in the store. A null store is skipped.
     */
    public final void addToRecents(String text) {
        try {
            if (recents != null && !recents.getAll().contains(AppConstants.channelPrefix + text)) {
                recents.add(AppConstants.channelPrefix + text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single start path, used by taps, next and previous, reloads and lifecycle restarts. It
     * clears hasError and any queued reload first, so a retry scheduled for the previous stream
     * cannot restart it over the new one. A null channel skips everything except clearing
     * pendingShowControls.
     */
    public void playChannel(Channel channel) {
        if (channel != null) {
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            // channelIndex is zero-based, so index 4 is shown as "5. Name".
            int channelNumberToDisplay = channelIndex + 1;
            hasError = false;
            handler.removeCallbacks(reloadRunnable);
            String uri = channel.url;
            try {
                // d() is called only while the view reports playing. a() then receives the parsed
                // URI and a User-Agent header before start().
                if (videoView.isPlaying()) {
                    videoView.d();
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "cardimumtea");
                videoView.a(Uri.parse(uri), headers);
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("PlayerLog", "ijkVideoView Actually Starts ");
            // Assigned after the try, so even a start that threw records the channel, and
            // reloadRunnable later retries it.
            currentChannel = channel;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A visible image only has its timestamp refreshed, which extends the running
                    // hide poll. A hidden image is shown and a new poll is started.
                    if (sampleImage.getVisibility() == View.VISIBLE) {
                        lastLogoCheckTime = android.os.SystemClock.uptimeMillis();
                    } else {
                        logoHidden = false;
                        new Handler().postDelayed(hideLogoRunnable, 100);
                        lastLogoCheckTime = android.os.SystemClock.uptimeMillis();
                        sampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                addToRecents(channel.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Updates the overlay as "number. name" using the index captured at entry.
            channelNameView.setText(channelNumberToDisplay + ". " + channel.name);
            try {
                RequestBuilder rb;
                // An empty logo string loads the placeholder drawable. A non-empty URL uses the
                // same drawable while loading and on error.
                if (channel.logo.isEmpty()) {

                    rb = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
                } else {
                    rb = Glide.with(this)
                            .load(channel.logo)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2);
                }
                rb.into(channelLogo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pendingShowControls)
                showControls();
        }
        // Cleared even when channel is null, so a request to show controls applies to one call at
        // most.
        pendingShowControls = false;
    }

    /**
     * Enters full screen. The video fills the parent with zero margins and takes focus, both lists
     * stop taking focus while onKeyDown's full-screen branches handle the D-pad, and the info
     * layout stays up until hideInfoRunnable removes it.
     */
    public void showControls() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;
        // If the layout is already visible, only the touch time is refreshed, which pushes back
        // the hide done by the polling runnable.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInfoTouchTime = android.os.SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastInfoTouchTime = android.os.SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }
        onControlsToggled();
    }

    /**
     * The PIN dialog for held-back categories. Only a correct PIN fills the vectors that the
     * category tap left empty.
     */
    public void showLockDialog(final ChannelCategory2 cc) {
        try {
            final android.app.Dialog dialog = new android.app.Dialog(M3uClassicIjkMobileActivity.this);
            final View view1 = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText et = (EditText) view1.findViewById(R.id.lock_et);
            Button okButton = (Button) view1.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) view1.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view1);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejects empty or whitespace-only input, then compares the untrimmed text
                    // exactly with AppConstants.parentalPin. A wrong PIN shows a toast and keeps
                    // the dialog open for another try.
                    if (!et.getText().toString().equals("") && !et.getText().toString().trim().isEmpty()) {
                        if (et.getText().toString().equals(AppConstants.parentalPin)) {
                            channels2.addAll(cc.channels);
                            channels.addAll(cc.channels);
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                            if (dialog.isShowing())
                                dialog.dismiss();
                        } else
                            Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(M3uClassicIjkMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dialogOpen blocks channel clicks while the favourites dialog is up.
     */
    public boolean categoryChosen, isFullscreen, dialogOpen = false;
    /**
     * True while list position 1 (recents) is shown. It is checked before inFavourites when
     * choosing the long-press dialog.
     */
    public boolean inRecents = false;

    /**
     * Empty hook, called once at tablet start and after every showControls and hideControls.
     */
    public void onControlsToggled() {
    }

    /**
     * In full screen, D-pad up plays the next channel and down the previous one, and the key still
     * reaches the superclass. Back in full screen first hides the info layout; a second back
     * returns to the small preview, and both presses are consumed. Outside full screen back
     * finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean control = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isFullscreen) {

            playNext();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen) {

            playPrevious();
        } else {
            control = isFullscreen;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    hideControls();
                }
                return true;
            } else
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set once the info layout is hidden, which stops hideInfoRunnable from reposting.
     */
    public boolean infoHidden = false;
    public long lastInfoTouchTime;

    /**
     * Polls once a second and hides the info layout once more than 5 s have passed since
     * lastInfoTouchTime. With a touch at t, the check at t+1000 reposts and the one near t+6000
     * hides it.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long now = android.os.SystemClock.uptimeMillis();
                if (now - lastInfoTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }

                } else {
                    if (!infoHidden)
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public Animation fadeOutAnimation = null;
    /**
     * Created on the main thread during construction. Every reloadRunnable post and removal goes
     * through this one handler, so removeCallbacks can cancel all of them.
     */
    public Handler handler = new Handler();
    /**
     * Replays whatever currentChannel holds when it runs, which may differ from the channel that
     * was playing when the retry was scheduled.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    public boolean hasError;
    public Handler autoHideHandler = null;
    public Animation fadeInAnimation = null;
    /**
     * Fades out and hides the three overlay controls, but only while still in full screen. If full
     * screen was left in the meantime, hideControls has already hidden them.
     */
    public Runnable hideButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("ControlsLog", "here");
            if (isFullscreen) {
                nextButton.startAnimation(fadeOutAnimation);
                prevButton.startAnimation(fadeOutAnimation);
                backArrowLayout.startAnimation(fadeOutAnimation);
                nextButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                backArrowLayout.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Bound to channels2, so any change to that vector needs notifyDataSetChanged to reach the
     * list.
     */
    public ChannelAdapter channelAdapter;
    public Vector<Channel> channels = new Vector<>();
    public Vector<Channel> channels2 = new Vector<>();
    /**
     * Position of currentChannel in channels2. It is -1 before anything plays and after a search
     * leaves the playing channel out.
     */
    public int channelIndex = -1;
    public Channel currentChannel;
    /**
     * When true, the next hideControls skips restoring the list selection; hideControls resets it
     * to false on every call.
     */
    public boolean suppressSelection = false;

    // Updates the progress bar of the first EPG entry every 8 seconds until the activity is destroyed.
    public Runnable progressUpdater = new Runnable() {
        // Parses start, end and now as HH:mm times on the same day and handles three cases: a
        // normal program, one that started today and ends after midnight, and one that started the
        // previous evening with now already past midnight.
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null && epgPrograms != null && !epgPrograms.isEmpty()) {
                    Log.d("IjkMobileTvSectionAct", "run: called...1");
                    Calendar now = Calendar.getInstance();
                    if (epgPrograms.get(0).end.equalsIgnoreCase(timeFormat.format(now.getTime()))) {
                        Log.d("IjkMobileTvSectionAct", "run: update please...");
                    }
                    if (!epgPrograms.isEmpty()) {
                        Log.d("IjkMobileTvSectionAct", "run: run 222...");
                        programStart = String.valueOf(epgPrograms.get(0).start);
                        currentTime = timeFormat.format(now.getTime());
                        programEnd = String.valueOf(epgPrograms.get(0).end);
                        Date startDate = timeFormat.parse(programStart);
                        Date nowDate = timeFormat.parse(currentTime);
                        Date endDate = timeFormat.parse(programEnd);
                        int progress;
                        // Normal case example: start 10:00, end 11:00, now 10:30 gives 1,800,000
                        // ms elapsed and 3,600,000 ms length. A start later than now with an end
                        // after the start also takes this branch, and elapsed then comes out
                        // negative.
                        if (!nowDate.before(startDate) || !endDate.before(startDate)) {
                            long elapsed = nowDate.getTime() - startDate.getTime();
                            int hours = (int) (elapsed / 3600000L);
                            int minutes = (int) (elapsed / 60000L) % 60;
                            long seconds = (int) (elapsed / 1000L) % 60;
                            // Rebuilding from hours, minutes and seconds gives back the same
                            // milliseconds, because times parsed from HH:mm always fall on whole
                            // minutes.
                            long elapsedSeconds = TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds;
                            long length = endDate.getTime() - startDate.getTime();
                            int lengthHours = (int) (length / 3600000L);
                            int lengthMinutes = (int) (length / 60000L) % 60;
                            long lengthSeconds = (int) (length / 1000L) % 60;
                            long durationMillis = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds) * 1000L;
                            long elapsedMillis = elapsedSeconds * 1000L;
                            // Example: start 23:00, end 01:00, now 23:30. The length is -22 h, so
                            // this branch runs. With lenient parsing "24:00" lands on the next
                            // midnight, so untilMidnight is 1 h and total is 1 h + 1 h = 7,200,000
                            // ms, while elapsed stays 1,800,000 ms.
                            if (durationMillis < 0L) {
                                // the program ends after midnight
                                Date endOfDay = timeFormat.parse("24:00");
                                Date startOfDay = timeFormat.parse("00:00");
                                long untilMidnight = endOfDay.getTime() - startDate.getTime();
                                long total = endDate.getTime() - startOfDay.getTime() + untilMidnight;
                                programDuration = total;
                                progress = progressCalculator.calculate(elapsedMillis, total);
                            } else {
                                programDuration = durationMillis;
                                progress = progressCalculator.calculate(elapsedMillis, durationMillis);
                            }
                        } else {
                            // started in the evening, now past midnight
                            long diff = startDate.getTime() - nowDate.getTime();
                            int hours = (int) (diff / 3600000L);
                            int minutes = (int) (diff / 60000L) % 60;
                            long seconds = (int) (diff / 1000L) % 60;
                            // Example: start 23:00, end 01:00, now 00:30. diff is 22 h 30 min, so
                            // elapsed is 86,400 - 81,000 = 5,400 s. The length, -22 h plus 86,400
                            // s, gives 7,200 s, i.e. 7,200,000 ms.
                            long elapsedSeconds = 86400L - (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes) + seconds);
                            long length = endDate.getTime() - startDate.getTime();
                            int lengthHours = (int) (length / 3600000L);
                            int lengthMinutes = (int) (length / 60000L) % 60;
                            long lengthSeconds = (int) (length / 1000L) % 60;
                            long durationMillis = (TimeUnit.HOURS.toSeconds(lengthHours) + TimeUnit.MINUTES.toSeconds(lengthMinutes) + lengthSeconds + 86400L) * 1000L;
                            long elapsedMillis = elapsedSeconds * 1000L;
                            programDuration = durationMillis;
                            progress = progressCalculator.calculate(elapsedMillis, durationMillis);
                        }
                        progressBar.setProgress(progress);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting sits outside the try, so a failed parse still leaves the 8-second cycle
            // running.
            if (!isDestroyed) {
                new Handler().postDelayed(progressUpdater, 8000L);
            }
        }
    };

    /**
     * Leaves full screen. It restores the list highlight to channelIndex unless suppressed, puts
     * the video back into its small frame for the current density, returns focus to the channel
     * list and hides the overlay buttons.
     */
    public void hideControls() {
        if (!suppressSelection) {
            try {
                // An index that is no longer below the list size, after the list shrank, is not
                // applied.
                if (channelIndex < channels2.size())
                    channelList.setSelection(channelIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        suppressSelection = false;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // DENSITY_XXHIGH (density 3.0): the same sizes as in onCreate plus a top margin, giving a
        // 600 x 318 px video at left 1185 px and top 150 px.
        if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            ViewGroup.LayoutParams params = channelList.getLayoutParams();
            int val = (int) (200 * dm.density);
            params.width = val;

            channelList.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            int val1 = (int) (200 * dm.density);
            params1.width = val1;
            int val2 = (int) (106 * dm.density);
            params1.height = val2;
            params1.leftMargin = (int) (395 * dm.density);
            params1.topMargin = (int) (50 * dm.density);
            videoView.setLayoutParams(params1);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            int val4 = (int) (200 * dm.density);
            params3.width = val4;
            params3.leftMargin = (int) (395 * dm.density);
            viewingChannelText.setLayoutParams(params3);


        } else if (dm.densityDpi == DisplayMetrics.DENSITY_560) {
            // DENSITY_560 (density 3.5): a 945 x 476 px video at left 1750 px and top 175 px, with
            // the lists restored to their onCreate widths.
            ViewGroup.LayoutParams params = categoryList.getLayoutParams();
            int val = (int) (190 * dm.density);
            params.width = val;
            categoryList.setLayoutParams(params);


            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            int val1 = (int) (275 * dm.density);
            params1.width = val1;
            params1.leftMargin = (int) (215 * dm.density);
            channelList.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            int val2 = (int) (270 * dm.density);
            params2.width = val2;

            int val3 = (int) (136 * dm.density);
            params2.height = val3;
            params2.leftMargin = (int) (500 * dm.density);
            params2.topMargin = (int) (50 * dm.density);
            videoView.setLayoutParams(params2);

            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            int val4 = (int) (270 * dm.density);
            params3.width = val4;
            params3.leftMargin = (int) (500 * dm.density);
            params3.topMargin = (int) (190 * dm.density);
            viewingChannelText.setLayoutParams(params3);
        } else {
            // Every other density uses 230 x 116 dp at left 430 dp and top 50 dp; at density 2.0
            // that is 460 x 232 px at 860 and 100 px. The info layout is hidden only on this path.
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            int val2 = (int) (230 * dm.density);
            params2.width = val2;

            int val3 = (int) (116 * dm.density);
            params2.height = val3;
            params2.leftMargin = (int) (430 * dm.density);
            params2.topMargin = (int) (50 * dm.density);
            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(params2);
        }
        videoView.clearFocus();
        videoView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();
        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }

        onControlsToggled();
    }

    /**
     * Looks currentChannel up in channels2 again instead of trusting channelIndex, because a
     * search or category change may have replaced the list. At the last position it replays the
     * current channel. If currentChannel is missing, indexOf gives -1 and the channel at index 0
     * plays.
     */
    public void playNext() {
        try {
            channelIndex = channels2.indexOf(currentChannel);
            Channel channelToPlay;
            if (channelIndex + 1 < channels2.size()) {
                channelIndex += 1;
                channelToPlay = channels2.get(channelIndex);
            } else
                channelToPlay = currentChannel;
            playChannel(channelToPlay);

            // In full screen the info layout is shown, or its 5 s timer refreshed, the same way
            // showControls does it.
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = android.os.SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouchTime = android.os.SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At index 0, or when currentChannel is missing (-1 - 1 is below 0), the current channel is
     * replayed instead of moving back.
     */
    public void playPrevious() {

        try {
            channelIndex = channels2.indexOf(currentChannel);
            Channel channelToPlay;
            if (channelIndex - 1 >= 0) {
                channelIndex -= 1;
                channelToPlay = channels2.get(channelIndex);
            } else
                channelToPlay = currentChannel;
            playChannel(channelToPlay);
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInfoTouchTime = android.os.SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInfoTouchTime = android.os.SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels any pending reload so it cannot restart playback in the background, calls d() on the
     * view, and flags a replay for the next onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        replayOnResume = true;
        handler.removeCallbacks(reloadRunnable);
        try {
            if (videoView != null) {
                videoView.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before replaying, so only the first onResume after a pause restarts
        // the stream.
        if (replayOnResume) {
            replayOnResume = false;
            if (currentChannel != null) playChannel(currentChannel);
        }
    }

    /**
     * Only request code 12219 is acted on; with it, currentChannel is replayed whatever the result
     * code. Other request codes are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 12219) {
            playChannel(currentChannel);
        }
    }
}
