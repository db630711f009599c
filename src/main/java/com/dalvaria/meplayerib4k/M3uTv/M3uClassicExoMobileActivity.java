/*
 * Runs a live TV screen with a category list, a channel list and a small video preview that can
 * grow to fill the screen. Category taps fill visibleChannels, the adapter's data, and
 * allChannels, the search source. A row tap goes through playChannel to playUrl, which builds one
 * player and gives it an HLS, DASH or generic source chosen from the URL. enterFullscreen and
 * exitFullscreen resize the surface and move focus, and Handler runnables hide the overlay and
 * arrows after idle times. onPause releases the player and onResume replays playingChannel.
 */
package com.dalvaria.meplayerib4k.M3uTv;

import app.util.LocaleHelper;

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
import android.view.MotionEvent;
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

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.TrackInfo;
import app.core.adapter.CategoryAdapter3;
import app.core.channellist.ChannelAdapter;
import app.core.adapter.EpgAdapter;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpgEntry;
import app.core.PlaybackStateListener;
import app.core.PlayerEventsListener;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.util.StringHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import b.d.a.a.a1.e_2;
import b.d.a.a.e1.c0;
import b.d.a.a.e1.d0;
import b.d.a.a.e1.w;
import b.d.a.a.g1.b_2;
import b.d.a.a.g1.d_2;
import b.d.a.a.g1.f_2;
import b.d.a.a.i1.p;
import b.d.a.a.i1.r;
import b.d.a.a.n;
import b.d.a.a.s;
import b.d.a.a.t0;
import b.d.a.a.u;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.zara.play1.R;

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

public class M3uClassicExoMobileActivity extends Activity {
    /**
     * Hides the loading image once more than 500 ms pass with no new channel start, checking every
     * 100 ms. On Android 8.0 and later, playChannel moves lastSampleTick while the image is up, so
     * quick zapping keeps it shown. Example: starts at 0 ms and 300 ms hide it at the 900 ms
     * check, the first one more than 500 ms past 300. placeholderDismissed stops the reposting
     * once the image is hidden.
     */
    public Runnable hidePlaceholderTask =
            new Runnable() {
                public void run() {
                    try {
                        long now = SystemClock.uptimeMillis();
                        if (now - lastSampleTick > 500) {
                            placeholderDismissed = true;
                            playingSampleImage.setVisibility(View.GONE);
                        } else if (!placeholderDismissed) {
                            // only repost if we haven't dismissed already
                            new Handler().postDelayed(M3uClassicExoMobileActivity.this.hidePlaceholderTask, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
    /**
     * Root layout that gets the background loaded by Glide in onCreate, or a plain colour while
     * that loads, if it fails, or if the request throws.
     */
    public RelativeLayout topLayout;
    public ImageView playingSampleImage;
    /**
     * Uptime of the latest channel start while the loading image was showing; hidePlaceholderTask
     * measures its 500 ms idle time from here.
     */
    public long lastSampleTick;
    /**
     * Set when hidePlaceholderTask hides the image and cleared by playChannel when it shows the
     * image again, so a hidden image does not keep the check loop reposting.
     */
    public boolean placeholderDismissed;
    /**
     * Created while the activity is constructed, so it posts to the main thread; it carries
     * replayTask, which playChannel and onPause remove before anything new starts.
     */
    public Handler handler = new Handler();
    /**
     * Replays playingChannel. playUrl gives it, with handler, to the PlaybackStateListener it
     * registers. playChannel and onPause remove it first, so a queued replay cannot restart a
     * stream after a switch or while paused.
     */
    public Runnable replayTask =
            new Runnable() {
                public void run() {
                    M3uClassicExoMobileActivity.this.playChannel(M3uClassicExoMobileActivity.this.playingChannel);
                }
            };
    /**
     * Read by playUrl: when false the media source is built but not handed to the player. onPause
     * clears it; onCreate, onResume and onActivityResult set it.
     */
    public boolean shouldPlay;
    /**
     * One-shot flag: when true, the next exitFullscreen skips restoring the list selection and
     * then clears it.
     */
    public boolean skipSelectionRestore = false;
    /**
     * Display size in pixels, snapped in onCreate to 1920/1280 wide and 1080/720 high when close
     * to those values; static, so shared by every instance.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Row of the playing channel in visibleChannels, -1 before the first play. playChannel shows
     * it plus one as the channel number and exitFullscreen restores the list selection to it.
     */
    public int currentIndex = -1;
    /**
     * One-shot request for playChannel to enter fullscreen after starting; playChannel clears it
     * at the end of every call.
     */
    public boolean fullscreenOnPlay;
    /**
     * Set by onDestroy so that epgUpdateTask stops reposting itself.
     */
    public boolean destroyed;
    public Channel selectedChannel;
    public Channel playingChannel;
    public boolean isFullscreen;
    public boolean isTablet;
    public String infoText;
    /**
     * Backing data of channelAdapter. It is only mutated in place, followed by
     * notifyDataSetChanged, because the adapter was built on this very Vector.
     */
    public Vector<Channel> visibleChannels = new Vector<>();
    /**
     * Full channel set of the shown category, favourites or recents. filterChannels searches it,
     * so a second search starts from the whole set rather than from the last result.
     */
    public Vector<Channel> allChannels = new Vector<>();
    public int channelNumber;
    public boolean controlsHidden = false;
    /**
     * True while the long-press dialog is open; the row click handler returns early on it, and
     * each dialog button clears it.
     */
    public boolean longPressActive = false;
    public boolean categoryChanged;
    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView channelName;
    public TextView viewingChannelText;
    public String selectedChannelName = "";
    public HistoryStore recents;
    /**
     * Static and created only when null, so one FavouritesStore outlives instances of this
     * activity, while recents is made fresh in each onCreate.
     */
    public static FavouritesStore favourites;
    public Channel focusedChannel;
    public boolean showingFavourites = false;
    public boolean showingRecents = false;
    public ChannelAdapter channelAdapter;
    public ListView categoryList;
    public ListView channelList;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;
    public ImageView prevButton;
    public ImageView nextButton;
    public SeekBar progressBar;
    /**
     * Uptime of the last fullscreen event; hideInfoTask hides the info overlay more than 5000 ms
     * after it.
     */
    public long lastInteractionTime;
    public ProgressCalculator progressCalculator;
    public TextView channelResolution;
    /**
     * Filled by buildTrackLists, which replaces all three lists at the start of each call.
     */
    public ArrayList<TrackInfo> audioTracks;
    public ArrayList<TrackInfo> textTracks;
    public ArrayList<TrackInfo> videoTracks;
    /**
     * Created on first use by playUrl and set back to null by releasePlayer; a null value is how
     * onResume knows playback must be rebuilt.
     */
    public t0 player;
    public d_2 trackSelector;
    public ListView shortEpgList;
    public EpgAdapter shortEpgAdapter;
    /**
     * Programme entries shown in the short EPG list; epgUpdateTask reads only the first entry.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();

    static {
        new LinkedList<>();
    }

    /**
     * Patterns shared by the java.time formatters and SimpleDateFormat; timePattern gives 24-hour
     * hours and minutes.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";
    public String startTimeText;
    public String nowTimeText;
    public String endTimeText;
    public SimpleDateFormat timeFormat;
    /**
     * Length of the current programme in milliseconds, set by each epgUpdateTask run that computes
     * progress.
     */
    public long programDurationMs;
    /**
     * Set in onCreate only on Android 8.0 and later, from AppConstants.serverTimeZone and the
     * device default zone.
     */
    public ZoneId serverZone;
    public ZoneId deviceZone;
    /**
     * Assigned in the instance initializer at the end of the class, which runs before onCreate, so
     * it is not null when onCreate posts it.
     */
    public Runnable epgUpdateTask;

    public SurfaceView surfaceView;
    public ImageButton searchButton;

    /**
     * Sorts every track of every renderer into the video, audio or text list, by the type player.b
     * returns for the renderer index, so all tracks under one renderer land in the same list.
     * player must be set. A null argument leaves the three lists empty, not null. Text tracks
     * whose k field is "application/cea-608" are left out.
     */
    public final void buildTrackLists(f_2.a trackGroups) {
        textTracks = new ArrayList<TrackInfo>();
        audioTracks = new ArrayList<TrackInfo>();
        videoTracks = new ArrayList<TrackInfo>();

        if (trackGroups == null) return;

        for (int rendererIndex = 0; rendererIndex < trackGroups.a; rendererIndex++) {
            d0 trackGroupArray = trackGroups.c[rendererIndex];

            for (int groupIndex = 0; groupIndex < trackGroupArray.c; groupIndex++) {
                c0 trackGroup = trackGroupArray.d[groupIndex];

                for (int trackIndex = 0; trackIndex < trackGroup.c; trackIndex++) {
                    b.d.a.a.c0 trackFormat = trackGroup.d[trackIndex];
                    int trackType = player.b(rendererIndex);

                    // 1 = audio, 2 = video, 3 = text
                    switch (trackType) {
                        case 2:
                            // Video entries are labelled with the text of trackFormat.g; audio and
                            // text entries use trackFormat.C.
                            videoTracks.add(new TrackInfo(groupIndex, trackGroupArray, rendererIndex, String.valueOf(trackFormat.g)));
                            break;
                        case 1:
                            audioTracks.add(new TrackInfo(groupIndex, trackGroupArray, rendererIndex, trackFormat.C));
                            break;
                        case 3:
                            if (!trackFormat.k.equals("application/cea-608")) {
                                textTracks.add(new TrackInfo(groupIndex, trackGroupArray, rendererIndex, trackFormat.C));
                            }
                            break;
                    }
                }
            }
        }

        // When any text track exists, an entry with group -1, no group array and renderer -1 goes
        // in at index 0 ahead of the real ones; two subtitle tracks give a list of three. With
        // none, the list stays empty.
        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackInfo(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Builds the player on the first call only, then on each call makes a new data source factory
     * and picks a media source from the last path segment of url. The source is handed over and
     * started only while shouldPlay is true.
     */
    public final void playUrl(String url) {
        if (player == null) {
            b_2.d_2 trackSelection = new b_2.d_2();
            // Track Selector
            trackSelector = new d_2(trackSelection);
            // Load Control
            s loadControl = new s();
            // Player
            player = c.a.a.a.a.a(this, new u(this, 2), trackSelector, loadControl);
            player.c(1);
            player.a(surfaceView);
            // Listeners
            t0 eventPlayer = player;
            // Listeners are attached only when the player is built, so a reused player keeps the
            // same PlaybackStateListener, holding handler and replayTask, and the
            // PlayerEventsListener that writes to channelResolution, until releasePlayer.
            PlaybackStateListener playerListener = new PlaybackStateListener(handler, replayTask);
            eventPlayer.x();
            eventPlayer.c.h.addIfAbsent(new n.a(playerListener));
            t0 videoPlayer = player;
            PlayerEventsListener videoListener = new PlayerEventsListener(channelResolution);
            videoPlayer.f.add(videoListener);
        }

        player.c(false);

        p bandwidthMeter = new p();
        // A new bandwidth meter and data source factory are made for every URL, each over a
        // freshly built OkHttp client.
        r mediaDataSourceFactory = new r(this, bandwidthMeter,
                new b.d.a.a.z0.b.b_2(new okhttp3.OkHttpClient.Builder().build(), "cardimumtea"));

        new e_2().a(9);
        String path = Uri.parse(url).getLastPathSegment();
        b.d.a.a.e1.l mediaSource;
        // The test uses the last path segment, which excludes any query string, and only all-lower
        // or all-upper spellings. Examples: "live/42.m3u8" or "list.M3U" go to HLS,
        // "a/manifest.mpd" to DASH, while "42.ts", "play?x=m3u8" or "Live.Mpd" go to the generic
        // source below.
        if (!path.contains("m3u8") && !path.contains("m3u") && !path.contains("M3U8") && !path.contains("M3U")) {
            if (!path.contains("mpd") && !path.contains("MPD")) {
                e_2 extractorsFactory = new e_2();
                b.d.a.a.i1.s loadErrorPolicy = new b.d.a.a.i1.s();
                Uri uri = Uri.parse(url);
                mediaSource = new w(uri, mediaDataSourceFactory, extractorsFactory, loadErrorPolicy, null, 1048576, null);
            } else {
                mediaSource = new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(Uri.parse(url));
            }
        } else {
            b.d.a.a.e1.i0.f_2 extractorFactory = new b.d.a.a.e1.i0.f_2();
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).a(extractorFactory).createMediaSource(Uri.parse(url));
        }
        // While paused, shouldPlay is false and the source built above is dropped; onResume later
        // rebuilds it through playChannel.
        if (shouldPlay) {
            player.a(mediaSource);
            player.a(true);
        }
    }

    // This method is used to filter channels based on search input
    public final void filterChannels(String query) {
        try {
            // An empty query leaves the current list as it is instead of restoring the full set.
            if (query.length() != 0) {
                visibleChannels.clear();
                for (Channel channel : allChannels) {
                    // Case-insensitive substring match on the name: "bbc" keeps both "BBC One" and
                    // "CBBC". Matches keep the order of allChannels.
                    if (channel.name.toLowerCase().contains(query.toLowerCase())) {
                        visibleChannels.add(channel);
                    }
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the info overlay once more than 5000 ms pass without a fullscreen event, checking once
     * per second. enterFullscreen, playNext and playPrevious move lastInteractionTime to push the
     * deadline back. After it hides the overlay, controlsHidden stops the reposting until one of
     * those callers shows the overlay again and clears the flag.
     */
    public Runnable hideInfoTask =
            new Runnable() {
                public void run() {
                    try {
                        long now = SystemClock.uptimeMillis();
                        if (now - lastInteractionTime > 5000) {
                            controlsHidden = true;
                            if (channelInfoLayout != null) {
                                channelInfoLayout.setVisibility(View.GONE);
                            }

                        } else if (!controlsHidden) {
                            new Handler().postDelayed(hideInfoTask, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Calls c(false) and v() on the player and drops the reference, so the next playUrl builds a
     * new player with new listeners. With no player it does nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.c(false);
            player.v();
            player = null;
        }
    }

    /**
     * Re-enables playback, and restarts the channel that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        shouldPlay = true;
        // After onPause the player is null, so the current channel is replayed here; on first
        // launch onCreate has already started playback, so nothing is repeated.
        if (player == null && playingChannel != null) playChannel(playingChannel);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Resources are read through the context that LocaleHelper.wrap returns, because it is set
        // up before any layout or string is loaded.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            shouldPlay = false;
            // Removing replayTask before releasing keeps a queued replay from calling playChannel
            // and rebuilding the player while paused.
            handler.removeCallbacks(replayTask);
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up after setContentView, and recents exists before the first
        // playChannel records a recent; the first channel starts before the list listeners are
        // attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m3u_classic_exo_mobile);
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background loads asynchronously; the settings colour stands in while it loads,
            // on failure, and if the request throws.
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
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uClassicExoMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        // Tablets get fullscreen and keep-screen-on flags, a hidden action bar and a call to
        // onFullscreenChanged; other devices get only the two window flags.
        isTablet = getResources().getBoolean(R.bool.isTablet);


        if ((isTablet)) {

            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);
            // Optionally hide the ActionBar if required:
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            onFullscreenChanged();

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressCalculator = new ProgressCalculator();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        Log.d("ExoMobileChannelsAct", "metrics density: " + density);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        screenHeight = height;

        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);

        // Heights from 1001 to 1399 are stored as 1080 and 651 to 799 as 720, so a 1200 px display
        // counts as 1080; other heights are kept as read.
        if (screenHeight > 1000 && screenHeight < 1400) {
            height = 1080;
            screenHeight = height;
        } else if (screenHeight > 650 && screenHeight < 800) {
            height = 720;
            screenHeight = height;
        }
        int width = wm.getDefaultDisplay().getWidth();
        screenWidth = width;

        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);

        // Widths from 1851 to 1999 become 1920 and 1201 to 1349 become 1280; a 2400 px width is
        // kept.
        if (screenWidth > 1850 && screenWidth < 2000) {
            width = 1920;
            screenWidth = width;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            width = 1280;
            screenWidth = width;
        }

        shortEpgList = (findViewById(R.id.short_epg));
        // The EPG adapter is built on epgEntries itself, so changes to that Vector show after a
        // notify.
        shortEpgAdapter = new EpgAdapter(epgEntries, M3uClassicExoMobileActivity.this);
        shortEpgList.setAdapter(shortEpgAdapter);

        playingSampleImage = (ImageView) findViewById(R.id.playing_sample_img);

        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        // The bar runs 0 to 100, the range epgUpdateTask sets it in.
        progressBar.setMax(100);
        TextView channelFullProgram = (TextView) findViewById(R.id.channel_full_program);
        TextView currentProgramTimeDuration = (TextView) findViewById(R.id.current_program_date_time);
        TextView channelNextFullProgram = (TextView) findViewById(R.id.channel_next_full_program);
        TextView nextProgramTimeDuration = (TextView) findViewById(R.id.next_program_date_time);
        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelName = (TextView) findViewById(R.id.channel_full_name);

        // java.time's ZoneId needs Android 8.0, hence the version check; on older devices
        // serverZone and deviceZone stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SimpleDateFormat sdf2 = new SimpleDateFormat(datePattern);
            SimpleDateFormat sdf3 = new SimpleDateFormat(timePattern);
            String utcOffset = AppConstants.serverTimeZone;
// Get the server's time zone
            serverZone = ZoneId.of(utcOffset);
// Get the device's time zone
            deviceZone = ZoneId.of(TimeZone.getDefault().getID());
            DateTimeFormatter formatter1 = DateTimeFormatter.ofPattern(timePattern);
            DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern(datePattern);
            Log.d("ExoMobileChannelsAct", "onCreate: " + utcOffset + " " + serverZone + " " + deviceZone);
        }

        try {
            skipSelectionRestore = false;
            String streamUrl = AppConstants.username;
            String streamInfo = AppConstants.password;
            showingFavourites = false;
            shouldPlay = true;


            if (favourites == null)
                favourites = new FavouritesStore(this);

            recents = new HistoryStore(this);
            surfaceView = findViewById(R.id.surfaceView);
            Log.d("ExoMobileChannelsAct", "onCreate: " + screenWidth * 9 / 16);

            // The preview surface starts unfocusable so the lists keep D-pad focus until
            // enterFullscreen makes it focusable.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        exitFullscreen();
                    }

                }
            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            channelResolution = (TextView) findViewById(R.id.channel_resolution);

            // Category rows map as 0 favourites, 1 recents and n >= 2
            // ChannelRepository.categories[n - 2]; selecting row 2 therefore matches category 0,
            // which is loaded below.
            categoryList.setAdapter(new CategoryAdapter3(M3uClassicExoMobileActivity.this, ChannelRepository.getCategoryNames()));
            categoryList.setSelection(2);
            //initializing all_channels variable to channel_adapter.. so that we can use it to search...manage favroites etc.
            visibleChannels.clear();
            allChannels.clear();
            ChannelCategory2 category = ChannelRepository.categories.get(0);

            visibleChannels.addAll(category.channels);
            allChannels.addAll(category.channels);
            channelAdapter = new ChannelAdapter(M3uClassicExoMobileActivity.this, R.layout.text_item49,
                    visibleChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);

            channelList.requestFocus();
            channelList.setSelection(0);

            // Starts the first channel of category 0 at once with currentIndex 0, so the overlay
            // shows "1. " before its name; an empty category starts nothing.
            if (category.channels != null && !category.channels.isEmpty()) {
                currentIndex = 0;
                playChannel(category.channels.get(0));
            }
            // Category taps are ignored in fullscreen. Otherwise both vectors are cleared,
            // refilled for the tapped row, and their first entry becomes selectedChannel.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        if (isFullscreen) {
                            return;
                        }
                        categoryChanged = true;
                        visibleChannels.clear();
                        allChannels.clear();
                        if (position == 0) {
                            showingFavourites = true;
                            showingRecents = false;
                            // Stored keys are channelPrefix followed by a channel name; stripping
                            // the prefix gives the name looked up in the static
                            // Channel.channelMap. Keys with another prefix, or names no longer in
                            // the map, are skipped.
                            Vector<String> favouritesVector = favourites.getAll();
                            for (String i : favouritesVector) {

                                try {
                                    if (i.startsWith(AppConstants.channelPrefix)) {
                                        if (playingChannel.channelMap.get(i.substring(AppConstants.channelPrefix.length())) != null) {
                                            visibleChannels.add(playingChannel.channelMap.get(i.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(playingChannel.channelMap.get(i.substring(AppConstants.channelPrefix.length())));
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
                            showingFavourites = false;
                            showingRecents = true;

                            Vector<String> recentKeys = recents.getAll();

                            // Walks the stored keys from last to first, so the last stored key is
                            // on top. addRecent does not re-add an existing key, so a rewatched
                            // channel keeps its old place.
                            for (int i = recentKeys.size() - 1; i >= 0; i--) {
                                String key = recentKeys.get(i);
                                if (key.startsWith(AppConstants.channelPrefix)) {
                                    if (playingChannel.channelMap.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                                        visibleChannels.add(playingChannel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                        allChannels.add(playingChannel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                    }
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {//Added Parental Control
                            showingFavourites = false;
                            showingRecents = false;
                            ChannelCategory2 category = ChannelRepository.categories.get(position - 2);
                            // Any name containing "adult" in any case, such as "Adult Movies" or
                            // "XXX ADULTS", needs the PIN. The vectors were cleared above, so the
                            // list stays empty unless unlockCategory accepts the PIN.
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
                        try {
                            // For a PIN-gated category the list is still empty here, so
                            // selectedChannel keeps its previous value.
                            if (!visibleChannels.isEmpty())
                                selectedChannel = visibleChannels.get(0);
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
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                    try {
                        // In fullscreen a row tap only returns to the small view.
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        // onItemLongClick returns false, so the list also delivers a click when
                        // the long press ends; this flag, set by the long press, stops that click
                        // from switching channels.
                        if (longPressActive) {
                            return;
                        }
                        Channel chan = visibleChannels.get(i);

                        currentIndex = i;
                        // Same-channel test. The names are compared without case, and only equal
                        // names count as a match. For example, with "News HD" playing, a tap on
                        // "News" switches streams. currentIndex has already moved to the tapped
                        // row by this point.
                        if (chan != null && playingChannel != null
                                && playingChannel.name.equalsIgnoreCase(chan.name)) {

                            if (player.k() == 3) {
                                enterFullscreen();
                            }
                            return;
                        }
                        Log.d("Alex", "ijkVideoView Starts ");
                        // A different channel starts through playChannel, which reads the
                        // currentIndex set above for the number shown in the overlay.
                        Channel newChannel = visibleChannels.get(i);
                        playChannel(newChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    try {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        // Runs when the list's selected row changes, for example through
                        // setSelection or key navigation; it updates the text under the preview
                        // and plays nothing.
                        focusedChannel = visibleChannels.get(position);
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

            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    Log.d("Alex", "long click pressed");
                    // Set before the dialog opens and cleared by each button handler;
                    // setCancelable(false) keeps a back press or outside tap from closing the
                    // dialog and leaving it set.
                    longPressActive = true;
                    Channel chan = visibleChannels.get(position);
                    if (chan != null) {
                        selectedChannelName = chan.name;
                        final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
                        final View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final TextView textView = dialogView.findViewById(R.id.fav_text);
                        final Button positiveButton = dialogView.findViewById(R.id.dialog_okay);
                        final Button cancelButton = dialogView.findViewById(R.id.dialog_cancel);
                        // The dialog offers removal when recents or favourites are shown and
                        // adding to favourites otherwise. The name captured above, after
                        // channelPrefix, forms the stored key.
                        if (showingRecents) {
                            positiveButton.setText(getResources().getString(R.string.remove));
                            textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        // The key is built from the name alone, so every channel
                                        // sharing that name loses the same entry; the list is then
                                        // rebuilt last stored key first, as in the category
                                        // handler.
                                        recents.remove(AppConstants.channelPrefix + selectedChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        Vector<String> recentKeys = recents.getAll();

                                        for (int i = recentKeys.size() - 1; i >= 0; i--) {
                                            String key = recentKeys.get(i);
                                            if (key.startsWith(AppConstants.channelPrefix)) {
                                                if (playingChannel.channelMap.get(key.substring(AppConstants.channelPrefix.length())) != null) {
                                                    visibleChannels.add(playingChannel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                                    allChannels.add(playingChannel.channelMap.get(key.substring(AppConstants.channelPrefix.length())));
                                                }
                                            }
                                        }

                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        longPressActive = false;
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
                                        longPressActive = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else if (showingFavourites) {
                            positiveButton.setText(getResources().getString(R.string.remove));
                            textView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                            dialog.setCancelable(false);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        favourites.remove(AppConstants.channelPrefix + selectedChannelName);
                                        visibleChannels.clear();
                                        allChannels.clear();
                                        Vector<String> favouritesVector = favourites.getAll();

                                        // Same rebuild as the favourites category, without moving
                                        // the selection; a toast confirms the removal before the
                                        // dialog closes.
                                        for (String i : favouritesVector) if (i.startsWith(AppConstants.channelPrefix) && Channel.channelMap.get(i.substring(AppConstants.channelPrefix.length())) != null) {
                                            visibleChannels.add(playingChannel.channelMap.get(i.substring(AppConstants.channelPrefix.length())));
                                            allChannels.add(playingChannel.channelMap.get(i.substring(AppConstants.channelPrefix.length())));
                                            Log.d("ExoMobileChannelsAct", "onClick:1 " + i);
                                        }
                                        Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        categoryList.clearFocus();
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
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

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
                            positiveButton.setText(getResources().getString(R.string.add));
                            textView.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                            dialog.setCancelable(false);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        // A key already present is not added again here; the user
                                        // gets a toast instead.
                                        if (favourites.getAll().contains(AppConstants.channelPrefix + selectedChannelName)) {
                                            Toast.makeText(M3uClassicExoMobileActivity.this.getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                            Log.d("Alex", "exists");
                                        } else {
                                            Log.d("Alex", "channel is added to Db " + AppConstants.channelPrefix.length() + " " + AppConstants.channelPrefix + selectedChannelName);
                                            favourites.add(AppConstants.channelPrefix + selectedChannelName);

                                            Toast.makeText(M3uClassicExoMobileActivity.this.getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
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
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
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
                    // Returning false leaves the long press unconsumed; the longPressActive check
                    // in the row click handler deals with the click that follows.
                    return false;
                }
            });

            // Starts the EPG progress loop after 3000 ms; it then reposts itself every 8000 ms
            // until destroyed is set.
            new Handler().postDelayed(epgUpdateTask, 3000L);

            nextButton = findViewById(R.id.next);

            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrowImage = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);

            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            // hideArrowsTask is posted through this handler, so the arrow listeners and the
            // surface touch listener below need it assigned first.
            hideArrowsHandler = new Handler();
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hide controls after action
                    hideArrowsHandler.removeCallbacks(hideArrowsTask);
                    // Each arrow press pushes the auto-hide back to 5000 ms from now before
                    // switching channel.
                    hideArrowsHandler.postDelayed(hideArrowsTask, 5000);
                    playNext();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hide controls after action
                    hideArrowsHandler.removeCallbacks(hideArrowsTask);
                    hideArrowsHandler.postDelayed(hideArrowsTask, 5000);
                    playPrevious();
                }
            });

            long lastTapTime = System.currentTimeMillis();
            // Runs for every touch event on the surface and consumes it by returning true. A tap
            // outside fullscreen enters fullscreen on its down event and, as the flag is then set,
            // shows the arrows on its up event. In fullscreen, visible arrows get their pending
            // hides removed; each event then posts a new hide 5000 ms out.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("Kim", "it is visible");
                            hideArrowsHandler.removeCallbacks(hideArrowsTask);

                        } else {
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);

                        }
                        hideArrowsHandler.postDelayed(hideArrowsTask, 5000);
                    }
                    return true;
                }
            });
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Two densities get fixed sizes in dp times density. At 480 dpi, density 3.0, the 200
            // x 106 dp preview becomes 600 x 318 px with a 1185 px left margin. Other densities
            // keep the layout file's sizes. exitFullscreen repeats these numbers to restore the
            // small view, so both places must change together.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                ViewGroup.LayoutParams d = channelList.getLayoutParams();
                d.width = (int) (200 * metrics.density); // Converting dp to pixels
                channelList.setLayoutParams(d);

                RelativeLayout.LayoutParams clockLayout = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockLayout.width = (int) (200 * metrics.density); // Convert dp to pixels
                clockLayout.leftMargin = (int) (395 * metrics.density); // Convert dp to pixels
                clockView.setLayoutParams(clockLayout);

                RelativeLayout.LayoutParams f = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                f.width = (int) (200 * metrics.density);
                f.height = (int) (106 * metrics.density);
                f.leftMargin = (int) (395 * metrics.density); // Convert dp to pixels
                surfaceView.setLayoutParams(f);
                RelativeLayout.LayoutParams view = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                view.width = (int) (200 * metrics.density); // Convert dp to pixels
                view.leftMargin = (int) (395 * metrics.density); // Convert dp to pixels
                viewingChannelText.setLayoutParams(view);
            }

            // At 560 dpi, density 3.5, the preview is 270 x 136 dp, or 945 x 476 px, with a 1750
            // px left margin, and both lists are resized as well.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {
                ViewGroup.LayoutParams d = categoryList.getLayoutParams();
                d.width = (int) (190 * metrics.density); // Converting dp to pixels
                categoryList.setLayoutParams(d);

                RelativeLayout.LayoutParams clockLayout = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                clockLayout.width = (int) (270 * metrics.density); // Convert dp to pixels
                clockLayout.leftMargin = (int) (500 * metrics.density); // Convert dp to pixels
                clockView.setLayoutParams(clockLayout);

                RelativeLayout.LayoutParams ch = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                ch.width = (int) (275 * metrics.density); // Converting dp to pixels
                ch.leftMargin = (int) (215 * metrics.density);
                channelList.setLayoutParams(ch);

                RelativeLayout.LayoutParams f = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                f.width = (int) (270 * metrics.density);
                f.height = (int) (136 * metrics.density);
                f.leftMargin = (int) (500 * metrics.density); // Convert dp to pixels
                surfaceView.setLayoutParams(f);
                RelativeLayout.LayoutParams view = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                view.width = (int) (270 * metrics.density); // Convert dp to pixels
                view.leftMargin = (int) (500 * metrics.density); // Convert dp to pixels
                view.topMargin = (int) (190 * metrics.density); // Convert dp to pixels
                viewingChannelText.setLayoutParams(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached after the try block, so an exception inside that block does not stop the search
        // button from getting its listener.
        searchButton = findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

    }

    /**
     * Resets progress, cancels any queued replay and starts chan's URL, then records it as
     * playingChannel, shows the loading image, adds a recent and fills the overlay's name and
     * logo. The caller must set currentIndex first, since it is not derived from chan. A null chan
     * only clears fullscreenOnPlay.
     */
    public void playChannel(Channel chan) {
        if (chan != null) {
            if (this.progressBar != null) this.progressBar.setProgress(0);
            // The overlay number is currentIndex + 1, so row 4 shows "5. " and the name; it is
            // read before anything else changes.
            int n = this.currentIndex + 1;
            // Cancelling here keeps a replay queued for the previous channel from overriding this
            // switch.
            this.handler.removeCallbacks(this.replayTask);

            playUrl(chan.url);

            Log.d("Alex", "ijkVideoView Actually Starts ");
            // playingChannel changes only after playUrl returns, so during that call it still
            // names the previous channel.
            this.playingChannel = chan;
            try {
                // Show the sample image while the stream starts

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // If the loading image is already up, only its timestamp moves, extending the
                    // 500 ms wait; otherwise the guard is reset, the check loop is started and the
                    // image is shown. This runs only on Android 8.0 and later.
                    if (playingSampleImage.getVisibility() == View.VISIBLE) {
                        lastSampleTick = SystemClock.uptimeMillis();
                    } else {
                        placeholderDismissed = false;              // <- reset guard
                        new Handler().postDelayed(hidePlaceholderTask, 100);
                        lastSampleTick = SystemClock.uptimeMillis();
                        playingSampleImage.setVisibility(View.VISIBLE);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // addRecent skips names already stored.
                addRecent(chan.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.channelName.setText(n + ". " + chan.name);
            try {
                // An empty logo string loads the placeholder drawable; otherwise the URL loads
                // with that drawable as placeholder and as error image.
                if (chan.logo.isEmpty()) {
                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placefinal2))
                            .into(this.channelLogo);
                } else {
                    Glide.with(this)
                            .load(chan.logo)
                            .placeholder(R.drawable.placefinal2)
                            .error(R.drawable.placefinal2)
                            .into(this.channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fullscreenOnPlay) {
                enterFullscreen();
            }
        }
        // Cleared on every call, a null chan included, so a fullscreen request applies to one play
        // at most.
        fullscreenOnPlay = false;
    }

    /**
     * Static entry used by the search dialog; it passes the query straight to filterChannels.
     */
    public static void searchChannels(M3uClassicExoMobileActivity activity, String query) {
        activity.filterChannels(query);
    }

    /**
     * Stretches the surface over its parent with zero margins, moves focus to it and makes both
     * lists unfocusable so D-pad keys stop moving through them. It then shows the info overlay and
     * starts its 5000 ms hide timer; if the overlay is already showing, only the timer start is
     * refreshed.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        surfaceView.setLayoutParams(params);


        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInteractionTime = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        onFullscreenChanged();
    }

    /**
     * Undoes enterFullscreen: restores the list selection to currentIndex unless
     * skipSelectionRestore is set, puts the surface back at its per-density small size, returns
     * focus to the channel list and hides the arrow controls at once, without the fade that
     * hideArrowsTask uses.
     */
    public void exitFullscreen() {


        if (!skipSelectionRestore) {
            try {
                // The bound check stops an index from a longer list from running off the end, for
                // example 12 after switching to a five-channel category.
                if (currentIndex < visibleChannels.size()) {
                    channelList.setSelection(currentIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // skipSelectionRestore is cleared whether or not it was set.
        skipSelectionRestore = false;

        //player size reset


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Convert density-independent pixels (dp) to actual pixels
        int dpi = metrics.densityDpi;
        // These sizes match those onCreate applies, so the preview returns to its starting size;
        // the two sets must change together.
        if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            ViewGroup.LayoutParams width = channelList.getLayoutParams();
            width.width = (int) (metrics.density * 200);
            channelList.setLayoutParams(width);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (metrics.density * 200);
            params.height = (int) (metrics.density * 106);
            params.leftMargin = (int) (metrics.density * 395); // Convert dp to pixels
            params.topMargin = (int) (metrics.density * 50); // Convert dp to pixels
            surfaceView.setLayoutParams(params);
            RelativeLayout.LayoutParams view = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            view.width = (int) (metrics.density * 200); // Convert dp to pixels
            view.leftMargin = (int) (metrics.density * 395); // Convert dp to pixels
            viewingChannelText.setLayoutParams(view);

        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_560) {
            ViewGroup.LayoutParams width = categoryList.getLayoutParams();
            width.width = (int) (metrics.density * 190);
            categoryList.setLayoutParams(width);

            RelativeLayout.LayoutParams ch = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            ch.width = (int) (275 * metrics.density); // Converting dp to pixels
            ch.leftMargin = (int) (215 * metrics.density);
            channelList.setLayoutParams(ch);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (metrics.density * 270);
            params.height = (int) (metrics.density * 136);
            params.leftMargin = (int) (metrics.density * 500); // Convert dp to pixels
            params.topMargin = (int) (metrics.density * 50); // Convert dp to pixels
            surfaceView.setLayoutParams(params);
            RelativeLayout.LayoutParams view = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            view.width = (int) (metrics.density * 270); // Convert dp to pixels
            view.leftMargin = (int) (metrics.density * 500); // Convert dp to pixels
            view.topMargin = (int) (metrics.density * 190); // Convert dp to pixels
            viewingChannelText.setLayoutParams(view);

        } else {
            // Other densities get 230 x 116 dp at a 430 dp left margin, and only this branch also
            // hides the info overlay; the two fixed-density branches leave its visibility as it
            // was.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = (int) (metrics.density * 230);
            params.height = (int) (metrics.density * 116);
            params.leftMargin = (int) (metrics.density * 430); // Convert dp to pixels
            params.topMargin = (int) (metrics.density * 50); // Convert dp to pixels
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(params);
        }
        surfaceView.clearFocus();
        surfaceView.setFocusable(false);
        categoryList.setFocusable(true);
        channelList.setFocusable(true);
        isFullscreen = false;
        channelList.requestFocus();

        if (nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        onFullscreenChanged();
    }


    /**
     * Empty hook, called after each fullscreen change and from onCreate on tablets.
     */
    public void onFullscreenChanged() {
    }

    /**
     * Stores channelPrefix plus title in recents unless that exact key is already there, so each
     * name appears once and keeps its first position. Does nothing while recents is null.
     */
    public final void addRecent(String title) {
        try {
            if (recents != null) {
                if (!recents.getAll().contains(AppConstants.channelPrefix + title)) {
                    recents.add(AppConstants.channelPrefix + title);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + req + ", res=" + res);
        // A result for request 12219 re-enables playback and restarts the current channel,
        // whatever the result code.
        if ((req == 12219)) {
            shouldPlay = true;
            playChannel(playingChannel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, up plays the next channel and down the previous one. These keys still
        // fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && isFullscreen) {
            playNext();
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && isFullscreen) {
            playPrevious();
        } else if (isFullscreen) {
        }
        // In fullscreen, the first back press hides the info overlay and the second leaves
        // fullscreen; both are consumed. Outside fullscreen it finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }

                return true;
            } else {
                // After finish the key still goes on to the super call below.
                this.finish();

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // destroyed is set first so epgUpdateTask stops posting further runs.
        destroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    //Next Video on full screen
    public void playNext() {
        Channel toPlay = null;
        try {
            // The position is recomputed from playingChannel because the list may have changed
            // since play started. At the last row the current channel is played again rather than
            // wrapping; if playingChannel is absent, indexOf gives -1 and row 0 plays. Example:
            // with [A, B, C], B playing starts C and C playing replays C.
            this.currentIndex = this.visibleChannels.indexOf(this.playingChannel);
            if ((this.currentIndex + 1) < this.visibleChannels.size()) {
                ++this.currentIndex;
                toPlay = this.visibleChannels.get(this.currentIndex);
            } else
                toPlay = this.playingChannel;
            this.playChannel(toPlay);

            // In fullscreen the overlay is shown, or kept up for another 5000 ms, in the same way
            // as enterFullscreen.
            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Prev Video on full screen
    public void playPrevious() {
        Channel toPlay = null;
        try {
            // Mirror of playNext: at row 0, or when playingChannel is absent (-1 less one is -2),
            // the current channel replays; with [A, B, C] and B playing, A starts.
            this.currentIndex = this.visibleChannels.indexOf(this.playingChannel);
            if ((this.currentIndex - 1) >= 0) {
                --this.currentIndex;
                toPlay = this.visibleChannels.get(this.currentIndex);
            } else
                toPlay = this.playingChannel;
            this.playChannel(toPlay);

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    controlsHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a PIN dialog for category; the caller has already cleared both vectors. A matching PIN
     * fills them with the category and closes the dialog, a wrong PIN shows a toast and keeps it
     * open, and cancel closes it with the list left empty.
     */
    public void unlockCategory(ChannelCategory2 category) {
        try {
            final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
            final View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinField = dialogView.findViewById(R.id.lock_et);
            final Button positiveButton = dialogView.findViewById(R.id.lock_ok_button);
            final Button cancelButton = dialogView.findViewById(R.id.lock_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry gets its own toast and is never compared with
                    // AppConstants.parentalPin.
                    if (String.valueOf(pinField.getText()).equals("") || String.valueOf(pinField.getText()).isEmpty()) {
                        Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (String.valueOf(pinField.getText()).equals(AppConstants.parentalPin)) {
                        visibleChannels.addAll(category.channels);
                        allChannels.addAll(category.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * hideArrowsHandler and both animations stay null until onCreate assigns them.
     */
    public TextClock clockView;
    public Handler hideArrowsHandler = null;
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;

    /**
     * Fades out and hides the arrows and back control only in fullscreen; a post that lands after
     * exitFullscreen does nothing, since exitFullscreen has already hidden them.
     */
    public Runnable hideArrowsTask = new Runnable() {
        @Override
        public void run() {
            Log.d("Kim", "here");

            // Only hide if we're in fullscreen mode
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
     * Empty text shows a toast and keeps the dialog open; otherwise the dialog closes and the text
     * goes to filterChannels, which swaps visibleChannels for the matches in allChannels.
     */
    public void showSearchDialog() {

        try {

            final Dialog dialog = new Dialog(M3uClassicExoMobileActivity.this);
            final View dialogView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText pinField = dialogView.findViewById(R.id.search_et);
            final Button positiveButton = dialogView.findViewById(R.id.search_ok_button);
            final Button cancelButton = dialogView.findViewById(R.id.search_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (pinField != null && String.valueOf(pinField.getText()).isEmpty()) {
                        Toast.makeText(M3uClassicExoMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        searchChannels(M3uClassicExoMobileActivity.this, pinField.getText().toString());
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

    {
        // Instance initializer: runs while the activity is constructed, before onCreate, so
        // timeFormat and epgUpdateTask exist when onCreate posts the task.
        timeFormat = new SimpleDateFormat(timePattern);
        // On Android 8.0 and later, while a channel is playing and epgEntries is not empty, turns
        // entry 0's start and end and the current time into a 0..100 value for progressBar. All
        // three are parsed with timeFormat, so they share one day and their differences are plain
        // milliseconds. The task reposts itself every 8000 ms until destroyed is set.
        epgUpdateTask =
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (playingChannel != null) {
                                    if (epgEntries != null && !epgEntries.isEmpty()) {
                                        Log.d("ExoMobileChannelsAct", "run: called...1");
                                        Calendar calendar = Calendar.getInstance();
                                        EpgEntry entry = epgEntries.get(0);
                                        if (entry.end.equalsIgnoreCase(timeFormat.format(calendar.getTime()))) {
                                            Log.d("ExoMobileChannelsAct", "run: update please...");
                                        }
                                        if (!epgEntries.isEmpty()) {
                                            Log.d("ExoMobileChannelsAct", "run: run 222...");
                                            startTimeText = String.valueOf(epgEntries.get(0).start);
                                            // The current time is formatted and parsed back,
                                            // dropping seconds, so all three times are whole
                                            // minutes on the same day.
                                            nowTimeText = timeFormat.format(calendar.getTime());
                                            endTimeText = String.valueOf(epgEntries.get(0).end);
                                            Date startTime = timeFormat.parse(startTimeText);
                                            Date nowTime = timeFormat.parse(nowTimeText);
                                            Date endTime = timeFormat.parse(endTimeText);
                                            if ((startTimeText.contains("PM") || startTimeText.contains("pm")) && (nowTimeText.contains("AM") || nowTimeText.contains("am"))) {

                                                long difference = startTime.getTime() - nowTime.getTime();
                                                int diffSeconds = (int) (difference / 1000) % 60;
                                                int diffMinutes = (int) (difference / (60 * 1000)) % 60;
                                                int diffHours = (int) (difference / (60 * 60 * 1000));
                                                long timeLong = StringHelper.secondsWithinDay(TimeUnit.HOURS.toSeconds(diffHours), TimeUnit.MINUTES.toSeconds(diffMinutes), diffSeconds, 86400L);

                                                long differenceProgram = endTime.getTime() - startTime.getTime();
                                                diffSeconds = (int) (differenceProgram / 1000) % 60;
                                                diffMinutes = (int) (differenceProgram / (60 * 1000)) % 60;
                                                diffHours = (int) (differenceProgram / (60 * 60 * 1000));
                                                long programLong = StringHelper.secondsWithinDayScaled(TimeUnit.HOURS.toSeconds(diffHours), TimeUnit.MINUTES.toSeconds(diffMinutes), diffSeconds, 86400L, 1000L);

                                                programDurationMs = programLong;
                                                int percentageCompleted = progressCalculator.calculate(timeLong * 1000, programLong);
                                                progressBar.setProgress(percentageCompleted);
                                            } else {
                                                // now minus start is split into hours, minutes and
                                                // seconds and summed back to seconds; Java's % keeps
                                                // the sign, so a negative difference gives negative
                                                // parts and a negative total. Example: start 21:00
                                                // and now 21:45 give 0 h, 45 min, 0 s, so timeLong
                                                // is 2700.
                                                long difference = nowTime.getTime() - startTime.getTime();
                                                int diffSeconds = (int) (difference / 1000) % 60;
                                                int diffMinutes = (int) (difference / (60 * 1000)) % 60;
                                                int diffHours = (int) (difference / (60 * 60 * 1000));
                                                long timeLong = TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds;

                                                long differenceProgram = endTime.getTime() - startTime.getTime();
                                                diffSeconds = (int) (differenceProgram / 1000) % 60;
                                                diffMinutes = (int) (differenceProgram / (60 * 1000)) % 60;
                                                diffHours = (int) (differenceProgram / (60 * 60 * 1000));
                                                long programLong = StringHelper.totalMillis(TimeUnit.HOURS.toSeconds(diffHours), TimeUnit.MINUTES.toSeconds(diffMinutes), diffSeconds, 1000L);

                                                int percentageCompleted;
                                                // For an entry from 23:30 to 00:30 the
                                                // end-minus-start parts are -23 h, 0 min, 0 s; when
                                                // programLong comes out below zero the programme is
                                                // treated as crossing midnight.
                                                if (programLong < 0) {
                                                    // Program runs past midnight
                                                    if (timeLong < 0) timeLong += TimeUnit.DAYS.toSeconds(1);
                                                    // Lenient SimpleDateFormat parsing reads "24:00" as
                                                    // the next day's 00:00, so dayEnd minus startTime is
                                                    // the time left before midnight.
                                                    Date dayEnd = timeFormat.parse("24:00");
                                                    Date dayStart = timeFormat.parse("00:00");
                                                    long untilDayEnd = dayEnd.getTime() - startTime.getTime();
                                                    // For 23:30 to 00:30 viewed at 00:10: untilDayEnd is
                                                    // 30 min and end minus 00:00 is 30 min, so
                                                    // wrappedProgram is 3,600,000 ms. timeLong starts at
                                                    // -84,000 s (-23 h, -20 min) and the day added above
                                                    // makes it 2400 s, so calculate gets 2,400,000 and
                                                    // 3,600,000.
                                                    long wrappedProgram = endTime.getTime() - dayStart.getTime() + untilDayEnd;
                                                    programDurationMs = wrappedProgram;
                                                    percentageCompleted = progressCalculator.calculate(timeLong * 1000, wrappedProgram);
                                                } else {
                                                    programDurationMs = programLong;
                                                    percentageCompleted = progressCalculator.calculate(timeLong * 1000, programLong);
                                                }
                                                progressBar.setProgress(percentageCompleted);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The repost sits outside the try, so a parse error in one run does not
                        // end the loop.
                        if (!destroyed) {
                            new Handler().postDelayed(epgUpdateTask, 8000);
                        }
                    }
                };

    }
}
