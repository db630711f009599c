/*
 * Full-screen LibVLC player activity for one stream URL taken from the launch intent, with a seek
 * bar, arrow-key seeking, a prompt to resume from a saved position, and pickers for audio and
 * subtitle tracks. onCreate reads the extras, sizes the display, builds the player through
 * playChannel, and starts the 500 ms progress loop, the 20 s clock loop and a start report
 * (SendTimingTask). onPause saves the position and releases the player; onResume rebuilds it
 * whenever libVlc is null. Player events reach PlayerEventListener: the first Playing event after
 * each build runs showResumeDialog, and EndReached releases the player and drops the saved
 * position. All positions pass through playerControl, which turns LibVLC's 0–1 position fraction
 * into milliseconds measured against getLength.
 */
package com.dalvaria.meplayerib4k.VlcPlayer;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import app.core.adapters.AudioTrackListAdapter;
import app.core.adapters.SubtitleListAdapter;
import app.core.adapters.TvAudioTrackAdapter;
import app.core.adapters.TvSubtitleAdapter;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.storage.TimingStore;
import app.core.storage.PlaybackStore;
import app.core.HttpHelper;
import app.core.SessionConfig;
import app.core.ProgressCalculator;
import app.core.model.AudioTrackItem;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;
import app.core.model.ChannelItem2;
import app.core.model.SubtitleTrackItem;
import app.core.listeners.ExitConfirmListener;
import app.core.listeners.ExitCancelListener;
import b.h.a.f_2;
import b.h.a.k;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.zara.play1.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

/**
 * Registered as the video-output callback in playChannel, so LibVLC reports surface events and new
 * video geometry back here. Only onNewVideoLayout does any work.
 */
public class VlcMobileTvSeriesPlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Display size read in onCreate and snapped to common heights and widths. These fields are
     * static, so every instance of this activity shares the values written last.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static and only read in this class. Its value picks the sizing branch in updateVideoLayout:
     * 0 fits the video inside the window, 1 fills the window and crops, 2 stretches to the window,
     * 3 forces 16:9, 4 forces 4:3 and 5 keeps the original size.
     */
    public static int aspectRatioMode;
    /**
     * Replaced by each playChannel call. playerControl, the track dialogs and updateVideoLayout
     * all read this field rather than holding their own reference.
     */
    public MediaPlayer mediaPlayer = null;
    public IndicatorSeekBar progressBar;
    public ImageView playPauseImage, livePoster;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout, forwardBackwardLayout, vodLayout;
    public ImageView playPauseButton;
    public TextView currentTimeText, totalTimeText, secForwardText, resolutionText;
    public DisplayMetrics displayMetrics;
    public SurfaceView surfaceView;
    public SurfaceHolder holder;
    public FrameLayout videoFrame = null;
    /**
     * Main-thread handler used only to merge bursts of frame layout changes into a single relayout
     * call.
     */
    public Handler handler = new Handler();
    public View.OnLayoutChangeListener layoutChangeListener = null;
    public LibVLC libVlc;
    /**
     * Last geometry reported by onNewVideoLayout: coded size (videoWidth/videoHeight), visible
     * size, and the sample aspect ratio as sarNum/sarDen. A zero coded size sends
     * updateVideoLayout down the branch where LibVLC fits the video itself.
     */
    public int visibleWidth = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int videoHeight = 0;
    public int sarNum = 0;
    public int sarDen = 0;
    /**
     * Series history store. saveHistory records, under the series name, the season and episode
     * being watched.
     */
    public TimingStore dbHelper;
    public boolean isTablet;
    public ImageView vodLogo;
    public TextView vodNameText;
    public TextView vodDateTimeText;
    /**
     * Pending arrow-key seek in seconds. forwardSeconds grows by 10 with each right press and
     * backwardSeconds falls by 10 with each left press. seekRunnable applies the pending value and
     * then sets both back to zero.
     */
    public int forwardSeconds, backwardSeconds;
    /**
     * resumeCheckPending is true until the first Playing event after a build has run the resume
     * check. The seeking flags record which direction seekRunnable should apply.
     */
    public boolean isForwardSeeking, isBackwardSeeking, resumeCheckPending;
    public String channelName;
    /**
     * Uptime in ms of the latest left or right press. seekRunnable waits until more than 1000 ms
     * have passed since this time before it commits the seek.
     */
    public long lastSeekTime;
    /**
     * Saved resume positions, keyed by itemName and stored as strings of milliseconds. It is read
     * by showResumeDialog and written by saveWatchProgress and deleteStoredPosition.
     */
    public PlaybackStore playbackStore = null;
    /**
     * Handler for the 5 s auto-hide of the controls and the 500 ms progress loop.
     * cancelHideControls can only remove posts made through this handler.
     */
    public Handler uiHandler = new Handler();
    /**
     * Episode labels shown in the series grid. The list is replaced by the "series" extra when
     * that extra is present.
     */
    public List<String> seriesNames = new ArrayList<String>();
    public GridView seriesGridView;
    /**
     * One ChannelItem2 per season key in ChannelRepository.seasonMap, holding that season's
     * episode count. It is filled only when isM3uSeries is set.
     */
    public Vector<ChannelItem2> channelList = new Vector<ChannelItem2>();
    /**
     * True while the series grid has focus. onKeyDown then returns left and right presses as
     * handled without seeking, provided vodOrSeries is "series".
     */
    public boolean seriesFocused;
    /**
     * Stop flag for the clock and progress loops. saveWatchProgress sets it, onPause restores the
     * earlier value, and onDestroy sets it for good.
     */
    public boolean isFinishing;
    public int seasonNumber;
    public String playingEpisode;
    /**
     * Episodes of the current season, copied from ChannelRepository in onCreate. episodePosition
     * indexes this vector to find playingEpisode.
     */
    public Vector<EpisodeItem> episodeList = new Vector<>();
    public Vector<EpisodeItem> episodeListCopy = new Vector<>();
    public ProgressCalculator timeFormatter;
    public String itemName, vodOrSeries;
    /**
     * Most recent non-zero position in ms, recorded by progressUpdater on each tick.
     */
    public long lastPlayedPosition;
    public int vodId = 0;
    public String orgName;
    public int episodePosition;
    public boolean isM3uSeries;
    public String streamUrl;
    public MediaController mediaController;
    /**
     * The label shows HH:mm, then a separator, then the full weekday date. Each run posts the next
     * one 20 s later through a new main-thread Handler, and the chain ends once isFinishing is
     * true.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat calendar = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (vodDateTimeText != null)
                    vodDateTimeText.setText("" + sdf.format(cal.getTime()) + " | " + calendar.format(cal.getTime()));

                if (!isFinishing) {
                    new Handler().postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Nalo", "Exception in setTime");
            }
        }
    };

    /**
     * Static forwarders used by the layout listener and by PlayerEventListener. Each one only
     * calls the matching instance method on the activity it is given.
     */
    public static void relayoutVideo(VlcMobileTvSeriesPlayerActivity activity) {
        activity.updateVideoLayout();
    }

    public static void releasePlayerStatic(VlcMobileTvSeriesPlayerActivity activity) {
        activity.releasePlayer();
    }

    public static void showResumeDialogStatic(VlcMobileTvSeriesPlayerActivity activity) {
        activity.showResumeDialog();
    }

    public static void saveProgressStatic(VlcMobileTvSeriesPlayerActivity activity) {
        activity.saveWatchProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stores, views and intent fields are all set up before playChannel runs. Player
        // events can call showResumeDialog, which reads playbackStore, itemName and the control
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_mobile_tv_series_player);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        // Both branches keep the screen on and hide the status bar. Tablets also hide the action
        // bar and apply HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressBar = findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        playPauseButton = findViewById(R.id.btnply);
        currentTimeText = findViewById(R.id.songCurrentDurationLabel);
        totalTimeText = findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardText = findViewById(R.id.sec_forward);
        resolutionText = findViewById(R.id.channel_resolution);
        vodLayout = findViewById(R.id.vod_layout);
        livePoster = findViewById(R.id.live_poster);

        // Seek state starts empty. resumeCheckPending starts true so the first Playing event
        // offers any saved position.
        forwardSeconds = 0;
        backwardSeconds = 0;
        isForwardSeeking = false;
        isBackwardSeeking = false;
        resumeCheckPending = true;
        orgName = "";
        seriesFocused = false;

        AppConstants.playerCounter = 0;
        AppConstants.playerIndex = 0;
        //Detect Screen Resolution
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + displayMetrics.density);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The height is snapped to a standard value. For example, a reported 1200 becomes 1080 and
        // 700 becomes 720; heights outside both windows are kept as reported.
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        // The same snapping applies to width. For example, 1900 becomes 1920 and 1300 becomes
        // 1280.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        videoFrame = findViewById(R.id.video_surface_frame);
        surfaceView = findViewById(R.id.surface);
        holder = surfaceView.getHolder();
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + (screenWidth * 9) / 16);

        try {
            // The clock is filled in right away so the label is not empty before the first 20 s
            // refresh.
            vodDateTimeText = findViewById(R.id.vod_date_time);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat calendar = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            vodDateTimeText.setText("" + sdf.format(cal.getTime()) + " | " + calendar.format(cal.getTime()));

            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Create the playback position store
        if (playbackStore == null) {
            playbackStore = new PlaybackStore(VlcMobileTvSeriesPlayerActivity.this);
        }
        dbHelper = new TimingStore(VlcMobileTvSeriesPlayerActivity.this);
        seriesGridView = findViewById(R.id.series_episodes_gridview);
        String vivaCatId = "";
        // Every key is optional. If the extras bundle is missing, the first containsKey throws and
        // the catch skips the rest of this block, so isM3uSeries stays false.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) {
                vivaCatId = getIntent().getExtras().getString("vivaCatId");
            }
            if (getIntent().getExtras().containsKey("vivaChId")) {
                int channelId = getIntent().getExtras().getInt("vivaChId");
            }
            if (getIntent().getExtras().containsKey("cmd")) {
                String command = getIntent().getExtras().getString("cmd");
            }
            if (getIntent().getExtras().containsKey("epPos")) {
                episodePosition = getIntent().getExtras().getInt("epPos");
            }
            if (getIntent().getExtras().containsKey("seasonNo")) {
                int seasonNo = getIntent().getExtras().getInt("seasonNo");
            }
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) {
                seasonNumber = getIntent().getExtras().getInt("seasonNameNumberIs");
            }
            if (getIntent().getExtras().containsKey("series")) {
                // The grid adapter shares this list. Clicks on grid items do nothing; only focus
                // changes matter, through the listener below.
                seriesNames = getIntent().getExtras().getStringArrayList("series");
                seriesNames.size();
                SeriesAdapter adapter = new SeriesAdapter(VlcMobileTvSeriesPlayerActivity.this, R.layout.series_player_listitems, seriesNames);
                seriesGridView.setAdapter(adapter);
                seriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                    }
                });
                seriesGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Gaining focus sets seriesFocused and selects the first grid item. Losing
                        // focus clears seriesFocused. Each branch also passes its boolean to the
                        // seek bar.
                        if (hasFocus) {
                            seriesFocused = true;
                            Log.d("ExoMoviesMobilePlayerA", "onFocusChange: " + hasFocus);
                            seriesGridView.requestFocus();
                            seriesGridView.setSelection(0);
                            progressBar.a(true);

                        } else {
                            seriesFocused = false;
                            progressBar.a(false);
                        }
                    }
                });
            }
            // getBoolean returns false when the key is absent, which leaves the season loading
            // below switched off.
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }
        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameText = findViewById(R.id.player_vod_name);
        // streamUrl is kept in a field so that onResume can rebuild playback from the same address
        // after onPause.
        streamUrl = getIntent().getStringExtra("url");
        vodId = getIntent().getIntExtra("vId", 0);
        String des = getIntent().getStringExtra("description");
        // itemName is the key under which resume positions are stored. Without a "name" extra it
        // is empty, so every such item shares one stored entry.
        if (getIntent().getExtras().containsKey("name")) {
            itemName = getIntent().getStringExtra("name");
        } else itemName = "";
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameText.setText(getIntent().getStringExtra("orgName"));
            orgName = getIntent().getStringExtra("orgName");
        } else {
            vodNameText.setText("");
            orgName = "";
        }
        // Any value other than "series" leaves arrow-key seeking active while the grid has focus.
        if (getIntent().getExtras().containsKey("vodOrSeries")) {
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        } else vodOrSeries = "vod";
        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);
        try {
            // The mere presence of "isTv" switches to the poster layout and loads the logo there.
            // Otherwise the VOD layout is shown, with either the given logo or a placeholder
            // image.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logoUrl = getIntent().getExtras().getString("logo");
                Glide.with(VlcMobileTvSeriesPlayerActivity.this)
                        .load(logoUrl)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(VlcMobileTvSeriesPlayerActivity.this)
                            .load(logoUrl)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodLogo);
                } else {
                    Glide.with(VlcMobileTvSeriesPlayerActivity.this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1))
                            .into(vodLogo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The chosen season's episodes are copied into both vectors. If seasonNumber has no
            // entry in seasonMap, the exception is caught and both vectors stay empty.
            if (isM3uSeries) {
                episodeList.clear();
                episodeListCopy.clear();
                ProgramSchedule schedule = ChannelRepository.seasonMap.get(seasonNumber);
                for (int i = 0; i < schedule.episodes.size(); i++) {
                    EpisodeItem episode = schedule.episodes.get(i);
                    episodeList.add(episode);
                    episodeListCopy.add(episode);
                }

                channelList.clear();
                // One entry is added per season key. The order follows the map's key iteration.
                for (int key : ChannelRepository.seasonMap.keySet()) {
                    channelList.add(new ChannelItem2(key, ChannelRepository.seasonMap.get(key).episodeCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The episode number saved to series history comes from here. If episodePosition is
            // out of range, the exception is caught and playingEpisode stays null.
            if (isM3uSeries) {
                playingEpisode = episodeList.get(episodePosition).episodeNo;
            }
            Log.d("ExoMoviesMobilePlayerA", "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The hide loop starts at 100 ms and then hides the bar indicator five more times at 50 ms
        // gaps.
        indicatorHideCount = 0;
        new Handler().postDelayed(indicatorHider, 100);
        // The sample image is hidden one second after launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView image1 = (ImageView) findViewById(R.id.sample100_img);
                image1.setVisibility(View.GONE);
            }
        }, 1000);
        timeFormatter = new ProgressCalculator();
        // Playback starts before the bar gets its 0–100 range. The progress loop below then keeps
        // the bar and the time labels in step.
        playChannel(streamUrl);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        startProgressUpdates();
        scheduleHideControls();

        // The seek listener acts only when the flag it checks is set. It adds one to the value it
        // is passed, uses progressToTimer to map that against the total duration in ms, and seeks
        // there.
        progressBar.setOnSeekChangeListener(new f_2() {
            @Override
            public void a(k seekParams) {
                if (seekParams.c) {
                    long total = playerControl.getDuration(); // in ms (total duration)
                    Log.d("ExoMoviesMobilePlayerA", "onProgressChanged: " + seekParams.a);
                    int seek = timeFormatter.progressToTimer(seekParams.a + 1, total);
                    playerControl.seekTo(seek);

                    long dur = playerControl.getDuration();
                    long progress = playerControl.getCurrentPosition();
                    // The labels update straight after the seek. The current time is capped at the
                    // duration so it never shows past the end.
                    totalTimeText.setText("" + timeFormatter.formatTime(dur));
                    if (progress > dur)
                        currentTimeText.setText("" + timeFormatter.formatTime(dur));
                    else
                        currentTimeText.setText("" + timeFormatter.formatTime(progress));
                }
            }

            @Override
            public void a(IndicatorSeekBar seekBar) {

            }

            @Override
            public void b(IndicatorSeekBar seekBar) {

            }
        });
        // create the visibility listener
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                int fullscreenFlag = flags & View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        });

        // The bar cannot take focus on its own, but showControls still asks for focus on it when
        // the controls appear.
        progressBar.setFocusable(false);
        try {
            // Reports playback start in the background with vodId and the URL. onResume sends the
            // same report after each rebuild.
            new SendTimingTask().execute(new String[]{String.valueOf(vodId), streamUrl});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reveals the controls and restarts the 5 s hide timer.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleHideControls();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelHideControls();
        scheduleHideControls();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first hides visible controls and the sample image. Only when the controls are
            // already hidden does it ask to leave, through the exit dialog. Both paths consume the
            // key.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                View imageView = (ImageView) findViewById(R.id.sample100_img);
                imageView.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
            } else {
                try {
                    final Dialog dialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.exit_player_dialog, null);

                    final Button okButton = dialogView.findViewById(R.id.exit_ok_button);
                    Button cancelButton = dialogView.findViewById(R.id.exit_cancel_button);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog's buttons go to ExitConfirmListener and ExitCancelListener, which
                    // receive this activity and the dialog.
                    okButton.setOnClickListener(new ExitConfirmListener(VlcMobileTvSeriesPlayerActivity.this, dialog));

                    cancelButton.setOnClickListener(new ExitCancelListener(VlcMobileTvSeriesPlayerActivity.this, dialog));
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // While the series grid has focus, left and right are returned as handled without
            // seeking.
            if (seriesFocused && vodOrSeries.equals("series")) {
                return true;
            } else {
                // Pressing left discards any pending forward seek and switches the direction to
                // backward. backwardSeconds keeps adding up across presses.
                forwardSeconds = 0;
                isForwardSeeking = false;
                isBackwardSeeking = true;
                showControls();
                if (progressBar != null)
                    progressBar.getIndicator().l.setVisibility(View.VISIBLE);

                // The first press, while the preview box is hidden, starts the seekRunnable poll.
                // Later presses only push lastSeekTime forward, which delays the commit.
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    seekFinished = false;
                    new Handler().postDelayed(seekRunnable, 100);
                    lastSeekTime = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    backwardSeconds -= 10;
                    // The preview uses the live position plus the pending offset. For example, at
                    // 120000 ms after three presses (-30 s) it shows 90000 ms.
                    long progress = (long) playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                    // A preview at or below zero shows 0:00 and an empty bar instead of a negative
                    // time.
                    if (progress > 0) {
                        secForwardText.setText(timeFormatter.formatTime(progress) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        int finalProgress = timeFormatter.calculate(progress, playerControl.getDuration());
                        progressBar.setProgress(finalProgress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(progress));
                        currentTimeText.setText("" + timeFormatter.formatTime(progress));
                    } else {
                        secForwardText.setText("0:00" + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        currentTimeText.setText("0:00");
                    }
                } else {
                    // Repeated press while the preview is open. The poll is already running, so
                    // this only steps the offset and refreshes the preview.
                    lastSeekTime = SystemClock.uptimeMillis();
                    backwardSeconds -= 10;
                    long progress = (long) playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                    if (progress > 0) {
                        secForwardText.setText(timeFormatter.formatTime(progress) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        int finalProgress = timeFormatter.calculate(progress, playerControl.getDuration());
                        progressBar.setProgress(finalProgress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(progress));
                        currentTimeText.setText("" + timeFormatter.formatTime(progress));
                    } else {
                        secForwardText.setText("0:00" + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(0);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        currentTimeText.setText("0:00");
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (seriesFocused && vodOrSeries.equals("series")) {
                return true;
            } else {
                // Pressing right mirrors the left path: it clears the backward offset and builds
                // up forwardSeconds in +10 s steps.
                backwardSeconds = 0;
                isForwardSeeking = true;
                isBackwardSeeking = false;
                showControls();
                if (progressBar != null)
                    progressBar.getIndicator().l.setVisibility(View.VISIBLE);

                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    seekFinished = false;
                    new Handler().postDelayed(seekRunnable, 100);
                    lastSeekTime = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    // For example, at 60000 ms after two presses the preview target is 80000 ms.
                    forwardSeconds += 10;
                    long progress = (long) playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                    // A target past the end is shown as the full duration with the bar at 100.
                    if (progress <= playerControl.getDuration()) {
                        secForwardText.setText(timeFormatter.formatTime(progress) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        int finalProgress = timeFormatter.calculate(progress, playerControl.getDuration());
                        progressBar.setProgress(finalProgress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(progress));
                        currentTimeText.setText("" + timeFormatter.formatTime(progress));
                    } else {
                        secForwardText.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                        currentTimeText.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                    }
                } else {
                    lastSeekTime = SystemClock.uptimeMillis();
                    forwardSeconds += 10;
                    long progress = (long) playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                    if (progress <= playerControl.getDuration()) {
                        secForwardText.setText(timeFormatter.formatTime(progress) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        int finalProgress = timeFormatter.calculate(progress, playerControl.getDuration());
                        progressBar.setProgress(finalProgress);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(progress));
                        currentTimeText.setText("" + timeFormatter.formatTime(progress));
                    } else {
                        secForwardText.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                        progressBar.setProgress(100);
                        progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                        currentTimeText.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                    }
                }
            }
        }
        // Every branch that did not return already passes the key on to the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    public final void showResumeDialog() {
        try {
            // The resume check runs on the first Playing event after onCreate or a rebuild in
            // onResume. resumeCheckPending is cleared even when no entry exists, so later Playing
            // events do not prompt again.
            if (resumeCheckPending) {
                // The saved position is looked up under the current itemName.
                channelName = itemName;
                if (playbackStore.getNames().contains(channelName)) {
                    String channelPosition = playbackStore.getPosition(channelName);
                    // The stored string is parsed as milliseconds. If parsing throws, the catch
                    // skips the clearing below, so the next Playing event tries the check again.
                    int channelTime = Integer.parseInt(channelPosition);
                    Log.d("Nalo", "channelTime: " + channelTime + " " + playerControl.getDuration());
                    // The prompt appears only when the saved time fits inside the known length.
                    // For example, 1800000 against 2700000 shows the dialog. While getLength still
                    // reports 0, any positive saved time gets no prompt.
                    if (channelTime <= playerControl.getDuration()) {
                        showControls();
                        // Playback is paused while the choice is pending, and the play icon shows
                        // the paused state.
                        if (mediaPlayer != null && playerControl != null)
                            playerControl.pause();
                        playPauseImage.setImageResource(R.drawable.startplay);
                        final Dialog dialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.app_player_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        final Button resumeButton = (Button) dialogView.findViewById(R.id.dialog_resume);
                        final Button startButton = (Button) dialogView.findViewById(R.id.dialog_start);
                        dialog.setCancelable(true);

                        final int chtime = channelTime;
                        // Resume restarts playback and then seeks to the saved ms. seekTo converts
                        // that to a fraction of the current duration.
                        resumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (mediaPlayer != null && playerControl != null) {
                                        playerControl.start();
                                    }
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImage.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleHideControls();
                                    playerControl.seekTo(chtime);
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Start over deletes the stored entry and plays on from the current
                        // position.
                        startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    playbackStore.remove(channelName);
                                    if (mediaPlayer != null && playerControl != null) {
                                        playerControl.start();
                                    }
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImage.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleHideControls();
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                // Cleared once the check has run, whether or not an entry was found, so later
                // Playing events in this build do not prompt again.
                resumeCheckPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playChannel(String url) {
        try {
            Log.d("Nalo", "inside play channel ");
            // Any earlier LibVLC and player are released first, so each call starts from a fresh
            // instance.
            releasePlayer();
            // These LibVLC options pick OpenSL ES audio output, enable audio time stretching and
            // turn on verbose logging.
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libVlc = new LibVLC(this, options);
            holder.setKeepScreenOn(true);
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");

            // Create media player
            mediaPlayer = new MediaPlayer(libVlc);
            // eventListener is a field initializer, so it exists before onCreate calls this
            // method.
            mediaPlayer.setEventListener(eventListener);

            // Set up video output
            final IVLCVout vout = mediaPlayer.getVLCVout();
            vout.setVideoView(surfaceView);
            vout.addCallback(this);
            vout.attachViews(this);

            // Prepare media
            Media m = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(m);
            // The local Media handle is released once it has been passed to the player.
            m.release();

            // Play
            mediaPlayer.play();

            // A new MediaController is created on each call and wired to playerControl, which
            // translates between ms and LibVLC fractions.
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(surfaceView);

            // The layout listener is created only once, on the first call, and later calls reuse
            // the same instance.
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable relayoutTask = new Runnable() {
                        @Override
                        public void run() {
                            relayoutVideo(VlcMobileTvSeriesPlayerActivity.this);
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only a real change in bounds triggers a relayout.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            // Removing before posting collapses several layout passes in one frame
                            // into a single updateVideoLayout run.
                            handler.removeCallbacks(relayoutTask);
                            handler.post(relayoutTask);
                        }
                    }
                };
            }
            videoFrame.addOnLayoutChangeListener(layoutChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * libVlc acts as the "player exists" flag. This method does nothing when it is null, and
     * onResume rebuilds only when it is null.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.release();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        libVlc.release();
        // Nulling libVlc is what lets the next onResume know it has to call playChannel again.
        libVlc = null;
    }

    public final void updateVideoLayout() {
        // The decor view size is used as the available window for the video.
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // sanity check
        if (w * h == 0) {
            Log.e("ExoMoviesMobilePlayerA", "Invalid surface size");
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(w, h);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // No coded size has been reported yet. Both views fill the parent, and LibVLC itself is
        // told how to scale through setScale and setAspectRatio, according to aspectRatioMode.
        if (videoWidth * videoHeight == 0) {
            /* No video size known: the MediaPlayer places the video */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceView.setLayoutParams(lp);
            lp = videoFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoFrame.setLayoutParams(lp);
            // Mode 0 clears any forced ratio and uses scale 0, which lets LibVLC fit the video to
            // the window.
            if (aspectRatioMode == 0) {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            } else if (aspectRatioMode == 1 || aspectRatioMode == 2) {
                final Media.VideoTrack vtrack = mediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // For 90° orientations the track's width and height are swapped before any ratio
                // is computed.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom ||
                        vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (aspectRatioMode == 1) {
                    float scale;
                    int vw2, vh;
                    if (videoSwapped) {
                        vw2 = vtrack.height;
                        vh = vtrack.width;
                    } else {
                        vw2 = vtrack.width;
                        vh = vtrack.height;
                    }
                    // A non-square sample ratio widens the track. For example, 720 wide with 16:15
                    // becomes 768.
                    if (vtrack.sarNum != vtrack.sarDen) {
                        vw2 = vw2 * vtrack.sarNum / vtrack.sarDen;
                    }
                    float screenW = w;
                    float screenH = h;
                    // The scale matches the tighter side of the fill. For example, a 1920x1080
                    // window with a 1280x720 video has equal ratios, giving 1920/1280 = 1.5.
                    if (screenW / screenH >= (float) vw2 / vh) {
                        scale = screenW / vw2;
                    } else {
                        scale = screenH / vh;
                    }
                    mediaPlayer.setScale(scale);
                    mediaPlayer.setAspectRatio(null);
                } else {
                    // Mode 2 forces the window's own w:h ratio (h:w when the track is rotated),
                    // stretching the picture to the window.
                    mediaPlayer.setScale(0);
                    String mAspectRatio = videoSwapped ? "" + h + ":" + w : "" + w + ":" + h;
                    mediaPlayer.setAspectRatio(mAspectRatio);
                }
            } else if (aspectRatioMode == 3) {
                mediaPlayer.setAspectRatio("16:9");
                mediaPlayer.setScale(0);
            } else if (aspectRatioMode == 4) {
                mediaPlayer.setAspectRatio("4:3");
                mediaPlayer.setScale(0);
            } else if (aspectRatioMode == 5) {
                mediaPlayer.setAspectRatio(null);
                // Scale 1.0 with no forced ratio keeps the original pixel size.
                mediaPlayer.setScale(1.0f);
            }
        } else {
            /* video size known: size the surface and its frame */
            if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            }
            double dw = w, dh = h;
            boolean isPortrait;

            // swap the decor dimensions when they do not match the configured orientation
            isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // The decor size is swapped when it disagrees with the configured orientation. For
            // example, 1920x1080 reported while in portrait becomes dw 1080, dh 1920.
            if (w > h && isPortrait || w < h && !isPortrait) {
                dw = h;
                dh = w;
            }
            // compute the aspect ratio
            double ar, vw;
            // The video ratio comes from the visible size, widened by the sample ratio. For
            // example, 720x576 at 16:15 gives vw 768 and ar 1.333.
            if (sarDen == sarNum) {
                /* No indication about the density, assuming 1:1 */
                vw = visibleWidth;
                ar = visibleWidth / (double) visibleHeight;
            } else {
                /* Use the specified aspect ratio */
                vw = (double) visibleWidth * sarNum / sarDen;
                ar = vw / visibleHeight;
            }
            // compute the display aspect ratio
            double dar = dw / dh;

            switch (aspectRatioMode) {
                // Fit: the side that would overflow is shrunk. For example, a 1920x1080 window
                // (dar 1.778) with ar 1.333 keeps dh 1080 and sets dw = 1440.
                case 0:
                    if (dar < ar)
                        dh = dw / ar;
                    else
                        dw = dh * ar;
                    break;
                // Fill: the other side is grown, so the frame crops. The same example keeps dw
                // 1920 and sets dh = 1920/1.333 = 1440.
                case 1:
                    if (dar >= ar)
                        dh = dw / ar; /* horizontal */
                    else
                        dw = dh * ar; /* vertical */
                    break;
                // Mode 2 keeps the full window size, stretching the picture.
                case 2:
                    break;
                case 3: /* 16:9 */
                    // For example, in a 1080x1920 portrait window, dar 0.5625 is below 16/9, so dh
                    // = 1080/1.778, about 607.5.
                    if (dar < 16.0 / 9.0)
                        dh = dw / (16.0 / 9.0);
                    else
                        dw = dh * (16.0 / 9.0);
                    break;
                case 4: /* 4:3 */
                    if (dar < 4.0 / 3.0)
                        dh = dw / (4.0 / 3.0);
                    else
                        dw = dh * (4.0 / 3.0);
                    break;
                case 5: /* Original */
                    // Original size uses the visible height and the sample-corrected width as they
                    // are.
                    dh = visibleHeight;
                    dw = vw;
                    break;
            }

            // set display size
            lp.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
            lp.height = (int) Math.ceil(dh * videoHeight / visibleHeight);
            surfaceView.setLayoutParams(lp);

            // set frame size (crop if necessary)
            lp = videoFrame.getLayoutParams();
            lp.width = (int) Math.floor(dw);
            lp.height = (int) Math.floor(dh);
            videoFrame.setLayoutParams(lp);

            surfaceView.invalidate();
        }
    }

    /**
     * Created during construction, before onCreate, so playChannel can always register it.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    @Override
    public void onNewVideoLayout(final IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            // Geometry is stored and laid out only while resolutionText exists. The label then
            // shows the visible size, or stays blank while that size is zero.
            if (resolutionText != null) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                updateVideoLayout();

                if (this.visibleWidth != 0 && this.visibleHeight != 0)
                    resolutionText.setText(this.visibleWidth + " x " + this.visibleHeight);
                else resolutionText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vout) {

    }

    /**
     * The weak reference is used only for the Toast context. Every other call here goes through
     * the enclosing activity directly.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileTvSeriesPlayerActivity> activityRef;

        public PlayerEventListener(VlcMobileTvSeriesPlayerActivity activity) {
            activityRef = new WeakReference<VlcMobileTvSeriesPlayerActivity>(activity);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcMobileTvSeriesPlayerActivity activity = activityRef.get();
            switch (event.type) {
                case MediaPlayer.Event.Opening:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: Bufferig");
                    break;
                case MediaPlayer.Event.Playing:
                    try {
                        // The resolution label first shows the track's coded size.
                        // onNewVideoLayout later replaces it with the visible size.
                        Media.VideoTrack vt = mediaPlayer.getCurrentVideoTrack();
                        if (vt != null) {
                            int vw = vt.width;
                            int vh = vt.height;
                            resolutionText.setText("" + vw + " x " + vh);
                        } else
                            resolutionText.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Every Playing event calls this method, but resumeCheckPending limits the
                        // prompt to the first Playing event after each build.
                        showResumeDialogStatic(VlcMobileTvSeriesPlayerActivity.this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: stopped.");
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d("ExoMoviesMobilePlayerA", "MediaPlayerEndReached");
                    // At the end of the stream the player is released and the saved position is
                    // deleted, so the next open starts from zero. libVlc being null then also
                    // makes onResume rebuild the player.
                    releasePlayerStatic(VlcMobileTvSeriesPlayerActivity.this);
                    deleteStoredPosition();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d("ExoMoviesMobilePlayerA", "onEvent: error");
                    // Stream errors only show a centred long toast. The player is kept as it is.
                    Toast toast = Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    public final void deleteStoredPosition() {
        try {
            String name = itemName;
            // The entry is removed only when one exists under the current itemName.
            if (playbackStore.getNames().contains(name))
                playbackStore.remove(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vout) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoMoviesMobilePlayerA", "onResume: exomovies player");
        // On the first start, onCreate has already built the player and libVlc is set, so this
        // returns early. It only proceeds after onPause or EndReached has released the player.
        if (libVlc != null) return;
        try {
            // onPause released the player, so playback is rebuilt from streamUrl with a new
            // LibVLC, the saved position is offered again and the start notice goes out again.
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            // Re-arming the flag makes the rebuilt player offer the saved position again on its
            // first Playing event.
            resumeCheckPending = true;
            playChannel(streamUrl);
            new SendTimingTask().execute(new String[]{String.valueOf(vodId), streamUrl});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            // The position is saved before the release; isFinishing is kept, so the clock and
            // progress loops go on.
            boolean finishing = isFinishing;
            saveWatchProgress();
            isFinishing = finishing;
            releasePlayer();
            // A stop report goes out in the background on every pause.
            new PauseSyncTask().execute(new Integer[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public class PauseSyncTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            // Reports the stop to the portal with the session token. Exceptions are only logged,
            // and the empty result is not used.
            try {
                HttpHelper.reportPlaybackStop(SessionConfig.portalUrl, null, SessionConfig.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    @Override
    public void onDestroy() {
        holder = null;
        // Setting isFinishing ends the clock and progress loops at their next tick. The release
        // uses the usual libVlc guard.
        isFinishing = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center key release is consumed, since onKeyDown already toggled playback on the
        // press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public final void saveWatchProgress() {
        try {
            // saveWatchProgress sets the stop flag itself. onPause restores the earlier value
            // around this call.
            isFinishing = true;
            String name = itemName;
            long timer = playerControl.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + name + " " + timer + " " + playerControl.getDuration());
            // A negative length means the duration is unknown, so no position is stored.
            if (playerControl.getDuration() < 0) {
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            } else {
                if (playbackStore.getNames().contains(name)) {
                    Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + timer);
                    // Only positions past one minute are stored. For example, 45000 ms leaves an
                    // existing entry unchanged and creates none, while 90000 ms is written. New
                    // entries also record the duration.
                    if (timer > 60000)
                        playbackStore.updatePosition(name, String.valueOf(timer));
                } else {
                    if (timer > 60000) {
                        playbackStore.addTime(name, String.valueOf(timer), String.valueOf(playerControl.getDuration()));
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(timer) + " " + String.valueOf(playerControl.getDuration()));
                    }
                }
            }
            // When isM3uSeries is set, series history is written whether or not a position was
            // stored.
            if (isM3uSeries) {
                saveHistory(orgName, String.valueOf(seasonNumber), playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed by series name: an existing row gets the new season and episode, otherwise a
     * row is added. Nothing happens while dbHelper is null.
     */
    public final void saveHistory(String channelCategory, String theseTvSeries, String episodeName) {
        try {
            if (dbHelper != null) {
                if (dbHelper.hasSeries(channelCategory))
                {   //if exist then update it.
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + channelCategory + " " + theseTvSeries + " " + episodeName);
                    dbHelper.updateSeries(channelCategory, theseTvSeries, episodeName);
                } else {//otherwise add one.
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + channelCategory + " " + theseTvSeries + " " + episodeName);
                    dbHelper.addSeries(channelCategory, theseTvSeries, episodeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A small menu opens either the audio picker or the subtitle picker. The exit button only
     * closes the menu.
     */
    public void showLanguageMenu() {
        try {
            final Dialog dialog = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.player_mobile_menu, null);
            final Button audioTrackButton = (Button) dialogView.findViewById(R.id.audio_track_bt);
            final Button subtitleTrackButton = (Button) dialogView.findViewById(R.id.subtitle_track_bt);
            final Button exitButton = (Button) dialogView.findViewById(R.id.exit_bt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track lists rebuilt each time a picker opens. Each item keeps LibVLC's track id next to its
     * name.
     */
    public Vector<SubtitleTrackItem> subtitleTracks = new Vector<SubtitleTrackItem>();
    public Vector<AudioTrackItem> audioTracks = new Vector<AudioTrackItem>();

    public void showAudioTrackDialog() {
        try {
            if (mediaPlayer != null) {
                // The list is emptied and refilled from the live player each time. With no player
                // the dialog opens with an empty list.
                audioTracks.clear();
                MediaPlayer.TrackDescription[] audioList = mediaPlayer.getAudioTracks();
                if (audioList != null) {
                    for (int i = 0; i < audioList.length; i++) {
                        MediaPlayer.TrackDescription str = audioList[i];
                        audioTracks.add(new AudioTrackItem(str.id, str.name));
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            final Dialog dialog1 = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            // TV devices, as judged by HomeActivity.isTvDevice from the UI mode and density, get
            // the TV layout and adapter; other devices get the mobile ones.
            View dialogView1 = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null) : getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            final ListView listView = (ListView) dialogView1.findViewById(R.id.series_ep_listview);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(dialogView1);
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new TvAudioTrackAdapter(audioTracks, VlcMobileTvSeriesPlayerActivity.this) : new AudioTrackListAdapter(audioTracks, VlcMobileTvSeriesPlayerActivity.this));
            dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                    try {
                        if (!audioTracks.isEmpty() && mediaPlayer != null) {
                            // The picked row's LibVLC track id, not its list position, is what
                            // setAudioTrack receives. The dialog closes after every tap.
                            int audioIndex = audioTracks.get(pos).trackId;
                            mediaPlayer.setAudioTrack(audioIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog1.cancel();
                }
            });
            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                // Subtitle tracks are rebuilt the same way from getSpuTracks.
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] spuList = mediaPlayer.getSpuTracks();
                if (spuList != null) {
                    for (int i = 0; i < spuList.length; i++) {
                        MediaPlayer.TrackDescription str = spuList[i];
                        Log.d("ExoMoviesMobilePlayerA", "playChannel: " + str.id + " " + str.name);
                        subtitleTracks.add(new SubtitleTrackItem(str.id, str.name));
                    }
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d("ExoMoviesMobilePlayerA", "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            final Dialog dialog1 = new Dialog(VlcMobileTvSeriesPlayerActivity.this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            View dialogView1 = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null) : getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            final ListView listView = (ListView) dialogView1.findViewById(R.id.series_ep_listview);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(dialogView1);
            try {
                dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new TvSubtitleAdapter(subtitleTracks, VlcMobileTvSeriesPlayerActivity.this) : new SubtitleListAdapter(subtitleTracks, VlcMobileTvSeriesPlayerActivity.this));
            dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                    try {
                        // The subtitle is applied by track id. Unlike the audio picker, this
                        // dialog stays open after a pick.
                        if (!subtitleTracks.isEmpty() && mediaPlayer != null) {
                            int spuIndex = subtitleTracks.get(pos).trackId;
                            mediaPlayer.setSpuTrack(spuIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog1.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // This activity's resources resolve through the context returned by LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Takes a View argument, as an XML onClick handler does. It only toggles playback.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void languageOptions(View view) {
        try {
            showLanguageMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bridges MediaController-style calls to LibVLC. Positions and durations are whole
     * milliseconds, and LibVLC's position is a 0–1 fraction of the length. Every method returns 0
     * or false, or does nothing, while mediaPlayer is null.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            try {
                if (mediaPlayer != null) {
                    // Milliseconds are derived from the fraction. For example, 0.25 of a 3600000
                    // ms length gives 900000.
                    float per = mediaPlayer.getPosition();
                    int pos = (int) (per * getDuration());
                    return pos;
                }
                return 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        @Override
        public int getDuration() {
            try {
                if (mediaPlayer != null) {
                    // getLength is in ms, cast down to int here.
                    int duration = (int) mediaPlayer.getLength();
                    return duration;
                }
                return 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 0;
        }

        @Override
        public boolean isPlaying() {
            try {
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        public void pause() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void seekTo(int pos) {
            try {
                if (mediaPlayer != null) {
                    // The reverse conversion: 900000 ms against a 3600000 ms length sets position
                    // 0.25.
                    float value = (float) pos / getDuration();
                    mediaPlayer.setPosition(value);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void start() {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.play();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

    };

    /**
     * Set once seekRunnable commits, which stops its polling. Only the first press of a new seek
     * clears it again.
     */
    public boolean seekFinished = false;
    // Applies the accumulated forward/backward seek once the keys have been idle for a second
    public Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The seek commits only after more than 1000 ms with no arrow press. Until then
                // the runnable checks again every 100 ms.
                if (SystemClock.uptimeMillis() - lastSeekTime > 1000) {
                    seekFinished = true;
                    if (secForwardText != null) {
                        if (isForwardSeeking && playerControl != null) {
                            long currentPos = playerControl.getCurrentPosition();
                            // Forward: for example, at 120000 ms with forwardSeconds 30, seconds
                            // are turned into ms in place and the seek goes to 150000. A target
                            // past the end seeks to the duration.
                            if ((currentPos + forwardSeconds * 1000L) <= playerControl.getDuration()) {
                                forwardSeconds *= 1000;
                                playerControl.seekTo((int) (currentPos + forwardSeconds));
                            } else {
                                playerControl.seekTo(playerControl.getDuration());
                            }
                        }
                        if (isBackwardSeeking && playerControl != null) {
                            long currentPos = playerControl.getCurrentPosition();
                            // Backward mirrors forward. For example, at 20000 ms with
                            // backwardSeconds -30, the target is negative, so the seek goes to 0.
                            if ((currentPos + backwardSeconds * 1000L) >= 0) {
                                backwardSeconds *= 1000;
                                playerControl.seekTo((int) (currentPos + backwardSeconds));
                            } else {
                                playerControl.seekTo(0);
                            }
                        }
                        // Offsets and direction are reset and the preview box closes, so
                        // progressUpdater starts drawing the bar again.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        isForwardSeeking = false;
                        isBackwardSeeking = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null)
                            progressBar.getIndicator().l.setVisibility(View.INVISIBLE);

                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    // While the idle second has not yet passed, the check is posted again through
                    // a new main-thread Handler.
                    if (!seekFinished)
                        new Handler().postDelayed(seekRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides only the bottom controls. upperLayout is left as it is.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    public void playPause(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void togglePlayPause() {
        RelativeLayout pView = VlcMobileTvSeriesPlayerActivity.this.upperLayout;
        // Pausing shows the play icon together with the upper layout and controls. Resuming shows
        // the pause icon and hides both layouts.
        if(playerControl.isPlaying()) {
            if(playerControl==null) {
                return;
            }
            playerControl.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playPauseButton.setBackgroundResource(R.drawable.startplay);
            pView.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if(playerControl==null) {
                return;
            }
            playerControl.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playPauseButton.setBackgroundResource(R.drawable.pauseplay);
            pView.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    public void showControls() {
        // Shows the controls and moves focus to the seek bar only when they were hidden, so
        // repeated calls do not keep moving focus.
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    public void scheduleHideControls() {
        // This posts without removing earlier posts. onUserInteraction clears those first for key
        // and touch input.
        uiHandler.postDelayed(hideControlsRunnable, 5000);
    }

    public void cancelHideControls() {
        uiHandler.removeCallbacks(hideControlsRunnable);
    }

    public void startProgressUpdates() {
        // The first progress tick comes 500 ms after start. Each tick then schedules the next one
        // itself.
        uiHandler.postDelayed(progressUpdater, 500);
    }

    public String progressText = "";
    public String totalText = "";
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // The update is skipped while the seek preview is open, so the preview values on
                // the bar and labels are not overwritten.
                if(forwardBackwardLayout.getVisibility()!=View.VISIBLE) {
                    long total = playerControl.getDuration();
                    long progress = playerControl.getCurrentPosition();
                    // An unknown negative length shows as zero, and the current time is capped at
                    // the total.
                    if (playerControl.getDuration() < 0)
                        total = 0;
                    progressText = timeFormatter.formatTime(progress);
                    totalText = timeFormatter.formatTime(total);
                    totalTimeText.setText("" + totalText);
                    if (progress > total)
                        currentTimeText.setText("" + totalText);
                    else
                        currentTimeText.setText("" + progressText);

                    try {
                        // Zero positions are skipped, so lastPlayedPosition keeps its last real
                        // value while the player is rebuilt or released.
                        if (playerControl.getCurrentPosition() != 0)
                            lastPlayedPosition = playerControl.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // ProgressCalculator.calculate maps the position against the total onto the
                    // 0–100 bar.
                    int finalProgress = timeFormatter.calculate(progress, total);
                    progressBar.setProgress(finalProgress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + progressText);
                }
                // The loop goes on every 500 ms until isFinishing is set, even while no player
                // exists.
                if (!isFinishing)
                    uiHandler.postDelayed(this, 500);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public int indicatorHideCount = 0;
    public Runnable indicatorHider = new Runnable(){
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.getIndicator().l.setVisibility(View.INVISIBLE);
            // Six runs in total: the counter goes from 0 to 5, and only runs that see a value
            // below 5 post another.
            if(indicatorHideCount<5)
                new Handler().postDelayed(indicatorHider, 50);
            indicatorHideCount++;
        }
    };

    /**
     * Grid adapter that shows each string in seriesNames as one cell.
     */
    public class SeriesAdapter extends ArrayAdapter<String> {
        // Episode names shown in the grid
        public List<String> items;
        public LayoutInflater inflater;

        public SeriesAdapter(Context context, int drawerItemLayoutResource, final List<String> data) {
            super(context, drawerItemLayoutResource, data);
            items = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            View viewToUse = null;
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view. Recycled cells reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                viewToUse = inflater.inflate(R.layout.series_player_listitems, null);
                holder.titleText = (TextView) viewToUse.findViewById(R.id.episode_tv);
                viewToUse.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                viewToUse = convertView;
            }
            holder.titleText.setText("" + items.get(position).toString());
            return viewToUse;
        }
    }

    /**
     * Caches the cell's title view so a recycled cell skips findViewById.
     */
    public class ViewHolder {
        public TextView titleText;
    }

    public class SendTimingTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            // The array given to execute is a String[], so the cast succeeds. Index 0 is vodId as
            // text and index 1 is the stream URL.
            String[] values = (String[]) params;
            try {
                HttpHelper.reportPlaybackStart(SessionConfig.portalUrl, null, SessionConfig.token, values[0], values[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

}
