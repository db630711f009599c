/*
 * Plays one stream URL with libVLC in a full-screen Activity and draws a progress bar, a clock
 * and, for series, a grid of episode names over the video. onCreate reads the Intent extras, looks
 * up the views, builds the player through playChannel, starts the repeating runnables (clock,
 * progress, indicator hider, controls hider) and reports the playback start on a background task.
 * D-pad and touch input show or hide the controls and toggle play/pause. Left and right presses
 * add up in backwardSeconds or forwardSeconds until seekApplier applies the total once a second
 * passes with no press. VLC layout callbacks feed onNewVideoLayout and resizeVideo, which size the
 * surface and its frame according to videoScaleMode. onPause saves the position to PlaybackStore,
 * saves the episode to TimingStore for M3U series, and releases the player; onResume rebuilds it,
 * and resumeChannel offers the saved position on the next Playing event.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import b.h.a.f_2;
import b.h.a.k;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.listeners.ExitCancelListener;
import app.core.listeners.ExitConfirmListener;
import app.core.HttpHelper;
import app.core.SessionConfig;
import app.core.ProgressCalculator;
import app.core.adapters.AudioTrackListAdapter;
import app.core.adapters.SubtitleListAdapter;
import app.core.adapters.TvAudioTrackAdapter;
import app.core.adapters.TvSubtitleAdapter;
import app.core.model.AudioTrackItem;
import app.core.model.ChannelItem2;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;
import app.core.model.SubtitleTrackItem;
import app.core.storage.PlaybackStore;
import app.core.storage.TimingStore;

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

public class VlcMoviesMobileActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    /**
     * Log tag for most Log calls in this class; some calls pass their own literal tag instead.
     */
    private static final String TAG = "ExoMoviesMobilePlayerA";
    /**
     * Selects how resizeVideo fits the picture: 0 fits inside the screen, 1 fills the screen and
     * crops, 2 stretches to the screen shape, 3 forces 16:9, 4 forces 4:3, 5 uses the video's own
     * pixel size. It is static, so every instance shares it, and it is only read here, so it keeps
     * its default of 0 unless assigned from outside this class.
     */
    public static int videoScaleMode;
    /**
     * Converts between milliseconds, display strings and seek bar percentages through formatTime,
     * calculate and progressToTimer. It is created in onCreate before progress updates start, and
     * the progress runnable, the key handlers and the seek bar listener all depend on it.
     */
    public ProgressCalculator timeFormatter;
    public SurfaceView videoSurface;
    public FrameLayout videoFrame;
    public MediaPlayer mediaPlayer;
    public LibVLC libVlc;
    public MediaController mediaController;
    public SurfaceHolder surfaceHolder;
    /**
     * Runs progressUpdater and controlsHider. Both handlers are created with the Activity on the
     * main thread, so every runnable they post runs on the UI thread.
     */
    public Handler delayHandler = new Handler();
    public Handler uiHandler = new Handler();
    /**
     * Created lazily on the first playChannel call and reused afterwards, so each rebuild of the
     * player registers the same instance on videoFrame.
     */
    public View.OnLayoutChangeListener layoutChangeListener = null;
    public String originalName;
    /**
     * Screen size in pixels, read in onCreate and snapped to 720/1080 height and 1280/1920 width
     * when close to them. Static, so it is shared across instances; here it is only logged.
     */
    public static int screenHeight;
    public static int screenWidth;
    public String contentType;
    public String channelName;
    /**
     * PlaybackStore key captured by resumeChannel (a copy of channelName), so the dialog buttons
     * delete the same entry that was looked up.
     */
    public String channelKey;
    public DisplayMetrics displayMetrics;
    /**
     * Last non-zero position in milliseconds, refreshed by progressUpdater every 500 ms.
     */
    public long lastPosition;
    public String mediaUrl;
    /**
     * Sent as a string, together with mediaUrl, to the session-start request; it is 0 when the
     * Intent has no "vId".
     */
    public int videoId = 0;
    /**
     * Index of the playing episode in episodes, taken from the "epPos" extra.
     */
    public int episodePosition;
    public String positionText = "";
    /**
     * Enables the season/episode bookkeeping: loading episodes from ChannelRepository in onCreate
     * and the TimingStore update in saveProgress.
     */
    public boolean isM3uSeries;
    /**
     * Accumulated seek amounts. backwardSeconds drops by 10 per left press and forwardSeconds
     * rises by 10 per right press. seekApplier converts the value it uses to milliseconds in
     * place, seeks, then resets both to 0; a press in the other direction also resets the opposite
     * counter.
     */
    public int backwardSeconds;
    public int forwardSeconds;
    /**
     * Direction of the pending seek. Only one is true at a time while keys are pressed, and
     * seekApplier clears both after applying.
     */
    public boolean seekingForward;
    /**
     * Key into ChannelRepository.seasonMap and, as a string, the season code written to
     * TimingStore.
     */
    public int seasonIndex;
    public PlaybackStore playbackStore = null;
    public TimingStore timingStore;
    /**
     * Stops clockUpdater and progressUpdater from rescheduling once they see it true. saveProgress
     * sets it and onPause restores the previous value afterwards, so only onDestroy ends the loops
     * for good.
     */
    public boolean isFinished;
    public String durationText = "";
    public String playingEpisode;
    /**
     * Makes resumeChannel act on just one Playing event after each player build; set in onCreate
     * and onResume and cleared by resumeChannel.
     */
    public boolean resumePending;
    public boolean isTablet;
    /**
     * True while the series grid has focus; left and right keys are then swallowed for series
     * content, so they do not seek.
     */
    public boolean seriesFocused;
    public boolean seekingBackward;
    /**
     * Uptime in milliseconds of the latest seek key press; seekApplier waits until more than 1000
     * ms have passed since it.
     */
    public long seekStartTime;
    /**
     * Video geometry from onNewVideoLayout: buffer size, visible size and sample aspect ratio.
     * While width or height is still 0, resizeVideo takes its fallback path and lets VLC scale.
     */
    public int videoHeight = 0;
    public int videoWidth = 0;
    public int visibleHeight = 0;
    public int visibleWidth = 0;
    public int sarNum = 0;
    public int sarDen = 0;
    /**
     * Counts indicatorHider runs. Starting from 0 the runnable reschedules while the count is
     * below 5, so it runs six times: at 100, 150, 200, 250, 300 and 350 ms after onCreate.
     */
    public int hideCounter = 0;
    /**
     * Set by seekApplier when it applies a seek, which stops its 100 ms polling; cleared when a
     * new seek sequence starts.
     */
    public boolean seekCancelled = false;

    public TextView currentTimeView;
    public TextView totalTimeView;
    public ImageView playButton;
    public IndicatorSeekBar progressBar;
    public ImageView playPauseImage;
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    public LinearLayout forwardBackwardLayout;
    public TextView secForwardLabel;
    public TextView vodNameView;
    public ImageView livePoster;
    public ImageView vodLogo;
    public LinearLayout vodLayout;
    public TextView dateTimeView;
    public TextView resolutionView;
    public GridView seriesGrid;
    /**
     * Episode labels shown in seriesGrid; replaced by the "series" extra when present.
     */
    public List<String> seriesNames = new ArrayList<>();

    /**
     * Filled only for M3U series, with one ChannelItem2 per season key holding that season's
     * episode count.
     */
    public Vector<ChannelItem2> channelList = new Vector<>();
    /**
     * Both are filled with the same episodes of the current season; playingEpisode is read from
     * episodes at episodePosition.
     */
    public Vector<EpisodeItem> episodes = new Vector<>();
    public Vector<EpisodeItem> episodesCopy = new Vector<>();
    /**
     * Rebuilt from the player each time the matching dialog opens; the dialog adapters index into
     * these vectors.
     */
    public Vector<SubtitleTrackItem> subtitleTracks = new Vector<>();
    public Vector<AudioTrackItem> audioTracks = new Vector<>();

    /**
     * Writes "time | date" to dateTimeView and reposts itself every 20 seconds on a fresh Handler
     * until isFinished is true at run time. Both formats use the default locale, so weekday and
     * month names follow it.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                // The null check lets the runnable still reschedule if the view lookup in onCreate
                // failed.
                if (dateTimeView != null) dateTimeView.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
                if (!isFinished) new Handler().postDelayed(clockUpdater, 20000);
            } catch (Exception e) {
                Log.d("Rilo", "Exception in setTime");
            }
        }
    };

    /**
     * Sizes the video to the window. It first reports the decor view size to the VLC output. While
     * the video size is unknown it leaves both views at match-parent and picks VLC's own scale and
     * aspect ratio per videoScaleMode. Once onNewVideoLayout has supplied the geometry, it
     * computes the frame size in Java and sizes the surface so the visible part of the buffer
     * fills that frame.
     */
    public final void resizeVideo() {
        int surfaceWidth = getWindow().getDecorView().getWidth();
        int surfaceHeight = getWindow().getDecorView().getHeight();
        // A product of 0 means the decor view has not been laid out yet; VLC is left untouched
        // until a later layout change calls this again.
        if (surfaceWidth * surfaceHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        mediaPlayer.getVLCVout().setWindowSize(surfaceWidth, surfaceHeight);
        ViewGroup.LayoutParams videoLp = videoSurface.getLayoutParams();
        // A width or height of 0 means onNewVideoLayout has not delivered dimensions yet, so VLC
        // does the scaling here.
        if (videoWidth * videoHeight == 0) {
            // -1 is MATCH_PARENT, so the surface and frame cover the window and VLC scales inside
            // them.
            videoLp.width = -1;
            videoLp.height = -1;
            videoSurface.setLayoutParams(videoLp);
            ViewGroup.LayoutParams videoFrameLp = videoFrame.getLayoutParams();
            videoFrameLp.width = -1;
            videoFrameLp.height = -1;
            videoFrame.setLayoutParams(videoFrameLp);
            // Mode 0 leaves VLC at its default fit. Modes 1 and 2 need the current track, and the
            // method returns without scaling when there is none yet.
            int scaleMode = videoScaleMode;
            if (scaleMode != 0) {
                if (scaleMode == 1 || scaleMode == 2) {
                    Media.VideoTrack track = mediaPlayer.getCurrentVideoTrack();
                    if (track == null) return;
                    // Orientation values 5 and 6 are treated as rotated, so track width and height
                    // are swapped before any ratio is computed.
                    boolean rotated = (track.orientation == 5 || track.orientation == 6);
                    if (videoScaleMode == 1) {
                        int trackWidth = track.width;
                        int trackHeight = track.height;
                        if (rotated) {
                            int temp = trackHeight;
                            trackHeight = trackWidth;
                            trackWidth = temp;
                        }
                        float aspectWidth = trackWidth;
                        // Applies the sample aspect ratio with integer arithmetic. For example,
                        // 720x576 with SAR 16:15 gives 720*16/15 = 768, so aspectRatio = 768/576 ≈
                        // 1.333.
                        if (track.sarNum != track.sarDen) aspectWidth = trackWidth * track.sarNum / track.sarDen;
                        float aspectRatio = aspectWidth / trackHeight;
                        float screenRatio = (float) surfaceWidth / (float) surfaceHeight;
                        float scale;
                        // Scales by the side that makes the picture cover the whole screen. With
                        // 1920x1080 (ratio 1.778 ≥ 1.333), scale = 1920/768 = 2.5, so the height
                        // becomes 1440 and the picture is cropped top and bottom.
                        if (screenRatio >= aspectRatio) scale = (float) surfaceWidth / aspectWidth;
                        else scale = (float) surfaceHeight / trackHeight;
                        mediaPlayer.setScale(scale);
                        mediaPlayer.setAspectRatio(null);
                    } else {
                        // Mode 2 passes the screen's own ratio, for example "1920:1080" (reversed
                        // for rotated tracks), with scale 0, so the picture is stretched to the
                        // screen shape.
                        mediaPlayer.setScale(0);
                        mediaPlayer.setAspectRatio(rotated ? "" + surfaceHeight + ":" + surfaceWidth : "" + surfaceWidth + ":" + surfaceHeight);
                    }
                } else {
                    // Modes 3 and 4 force fixed ratios and share the setScale(0) below.
                    if (scaleMode == 3) mediaPlayer.setAspectRatio("16:9");
                    else if (scaleMode == 4) mediaPlayer.setAspectRatio("4:3");
                    else {
                        // Mode 5 sets scale 1, one video pixel per screen pixel, and returns
                        // before setScale(0) could undo it. Any mode above 5 also returns here and
                        // changes nothing in VLC.
                        if (scaleMode == 5) {
                            mediaPlayer.setAspectRatio(null);
                            mediaPlayer.setScale(1);
                        }
                        return;
                    }
                    mediaPlayer.setScale(0);
                }
            } else {
                // A null aspect ratio with scale 0 is VLC's default best fit.
                mediaPlayer.setAspectRatio(null);
                mediaPlayer.setScale(0);
            }
            return;
        }
        // The surface is still match-parent from the fallback path, so VLC's own scaling is reset
        // before the Java layout takes over.
        if (videoLp.width == videoLp.height && videoLp.width == -1) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }
        // Swaps the sides when the decor size disagrees with the configured orientation. For
        // example, decor 1080x1920 while the configuration says landscape is treated as a
        // 1920x1080 display.
        double displayWidth = surfaceWidth;
        double displayHeight = surfaceHeight;
        boolean orientationPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if ((surfaceWidth > surfaceHeight && orientationPortrait) || (surfaceWidth < surfaceHeight && !orientationPortrait)) {
            double temp = displayHeight;
            displayHeight = displayWidth;
            displayWidth = temp;
        }
        double videoAspect;
        double sourceWidthFactor;
        // videoAspect holds the display width of the visible picture and sourceWidthFactor its
        // width-to-height ratio. For example, visible 720x576 with SAR 16:15 gives 768.0 and
        // 768/576 ≈ 1.333.
        if (sarDen == sarNum) {
            videoAspect = visibleWidth;
            sourceWidthFactor = (double) visibleWidth / visibleHeight;
        } else {
            videoAspect = (double) visibleWidth * sarNum / sarDen;
            sourceWidthFactor = videoAspect / visibleHeight;
        }
        // Starts from the full display; each mode then shrinks or grows one side.
        double layoutWidth = displayWidth;
        double layoutHeight = displayHeight;
        double screenAspect = displayWidth / displayHeight;
        int scaleMode = videoScaleMode;
        // Fit inside. On 1920x1080 (1.778 ≥ 1.333) the width becomes 1080*1.333 = 1440 and the
        // height stays 1080, leaving bars left and right.
        if (scaleMode == 0) {
            if (screenAspect < sourceWidthFactor) layoutHeight = displayWidth / sourceWidthFactor;
            else layoutWidth = displayHeight * sourceWidthFactor;
        } else if (scaleMode == 1) {
            // Fill. With the same numbers the height becomes 1920/1.333 = 1440, larger than the
            // screen, so the frame overflows and the picture is cropped.
            if (screenAspect >= sourceWidthFactor) layoutHeight = displayWidth / sourceWidthFactor;
            else layoutWidth = displayHeight * sourceWidthFactor;
        } else if (scaleMode != 2) {
            if (scaleMode != 3) {
                if (scaleMode == 4) {
                    // 4:3 box fitted inside the display, like mode 0 with a fixed ratio of 1.333.
                    if (screenAspect < 1.3333333333333333) layoutHeight = displayWidth / 1.3333333333333333;
                    else layoutWidth = displayHeight * 1.3333333333333333;
                } else if (scaleMode == 5) {
                    // Native size: the SAR-corrected visible width by the visible height,
                    // independent of the screen.
                    layoutWidth = videoAspect;
                    layoutHeight = visibleHeight;
                }
            } else if (screenAspect < 1.7777777777777777) layoutHeight = displayWidth / 1.7777777777777777;
            else layoutWidth = displayHeight * 1.7777777777777777;
        }
        // Scales the whole buffer by layout/visible so that its visible part matches the frame.
        // For example, buffer height 1088 with visible 1080 and layout 1080 gives a surface height
        // of ceil(1088*1080/1080) = 1088, eight rows taller than the frame that holds it.
        int contentWidth = (int) Math.ceil((videoWidth * layoutWidth) / visibleWidth);
        int contentHeight = (int) Math.ceil((videoHeight * layoutHeight) / visibleHeight);
        videoLp.width = contentWidth;
        videoLp.height = contentHeight;
        videoSurface.setLayoutParams(videoLp);
        ViewGroup.LayoutParams frameLp = videoFrame.getLayoutParams();
        // The frame is floored and the surface ceiled, so the surface is never smaller than the
        // frame it fills.
        frameLp.width = (int) Math.floor(layoutWidth);
        frameLp.height = (int) Math.floor(layoutHeight);
        videoFrame.setLayoutParams(frameLp);
        videoSurface.invalidate();
    }

    /**
     * Expects the launching Intent to carry extras; several lookups after the try blocks call
     * getExtras() directly. The order matters: views and stores must exist before playChannel, and
     * timeFormatter before the progress runnable and the seek bar listener use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_movies_mobile);

        // Tablets also get a system UI visibility value, a hidden action bar and
        // HomeActivity.hideSystemUi; both paths keep the screen on and go full screen.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) actionBar.hide();
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        progressBar = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = (ImageView) findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout = (RelativeLayout) findViewById(R.id.player_upper_layout);
        controlsLayout = (LinearLayout) findViewById(R.id.player_controls_layout);
        playButton = (ImageView) findViewById(R.id.btnply);
        currentTimeView = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeView = (TextView) findViewById(R.id.songTotalDurationLabel);
        forwardBackwardLayout = (LinearLayout) findViewById(R.id.forward_backward_layout);
        // The visibility of forwardBackwardLayout marks a seek preview in progress: onKeyDown uses
        // it to tell a first press from a repeat, and progressUpdater skips its refresh while it
        // is visible.
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = (TextView) findViewById(R.id.sec_forward);
        resolutionView = (TextView) findViewById(R.id.channel_resolution);
        vodLayout = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);

        // Resets the seek state, and sets resumePending so the first Playing event offers the
        // saved position. The two shared AppConstants indexes are zeroed as well.
        forwardSeconds = 0;
        backwardSeconds = 0;
        seekingForward = false;
        seekingBackward = false;
        resumePending = true;
        originalName = "";
        seriesFocused = false;
        AppConstants.currentIndex = 0;
        AppConstants.lastIndex = 0;

        // Kept for densityDpi, which the track dialogs pass to HomeActivity.isTvDevice.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d(TAG, "metrics density: " + displayMetrics.density);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        VlcMoviesMobileActivity.screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d(TAG, "Height: " + VlcMoviesMobileActivity.screenHeight);
        // Snaps heights between 1000 and 1400 (exclusive) to 1080 and between 650 and 800 to 720;
        // for example, 1200 becomes 1080.
        if (VlcMoviesMobileActivity.screenHeight > 1000 && VlcMoviesMobileActivity.screenHeight < 1400) VlcMoviesMobileActivity.screenHeight = 1080;
        else if (VlcMoviesMobileActivity.screenHeight > 650 && VlcMoviesMobileActivity.screenHeight < 800) VlcMoviesMobileActivity.screenHeight = 720;
        VlcMoviesMobileActivity.screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d(TAG, "Width: " + VlcMoviesMobileActivity.screenWidth);
        // Snaps widths between 1850 and 2000 to 1920 and between 1200 and 1350 to 1280; other
        // values stay as reported.
        if (VlcMoviesMobileActivity.screenWidth > 1850 && VlcMoviesMobileActivity.screenWidth < 2000) VlcMoviesMobileActivity.screenWidth = 1920;
        else if (VlcMoviesMobileActivity.screenWidth > 1200 && VlcMoviesMobileActivity.screenWidth < 1350) VlcMoviesMobileActivity.screenWidth = 1280;

        videoFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        videoSurface = (SurfaceView) findViewById(R.id.surface);

        // Kept so playChannel can set keep-screen-on on it; onDestroy clears it.
        surfaceHolder = videoSurface.getHolder();
        Log.d(TAG, "onCreate: " + (VlcMoviesMobileActivity.screenWidth * 9) / 16);
        
        // Shows the clock at once, then hands updates to clockUpdater every 20 seconds.
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(timeFormat.format(calendar.getTime()) + " | " + dateFormat.format(calendar.getTime()));
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Each store is bound to this Activity as its Context.
        if (playbackStore == null) playbackStore = new PlaybackStore(this);
        timingStore = new TimingStore(this);

        seriesGrid = (GridView) findViewById(R.id.series_episodes_gridview);
        // Any exception in this block skips the rest of it, including the isM3uSeries read, which
        // then stays false.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId")) getIntent().getExtras().getString("vivaCatId");
            if (getIntent().getExtras().containsKey("vivaChId")) getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd")) getIntent().getExtras().getString("cmd");
            if (getIntent().getExtras().containsKey("epPos")) episodePosition = getIntent().getExtras().getInt("epPos");
            if (getIntent().getExtras().containsKey("seasonNo")) getIntent().getExtras().getInt("seasonNo");
            if (getIntent().getExtras().containsKey("seasonNameNumberIs")) seasonIndex = getIntent().getExtras().getInt("seasonNameNumberIs");
            // The "series" list replaces seriesNames and fills the grid, one row per label.
            if (getIntent().getExtras().containsKey("series")) {
                seriesNames = getIntent().getExtras().getStringArrayList("series");
                seriesNames.size();
                SeriesAdapter seriesAdapter = new SeriesAdapter(this, R.layout.series_player_listitems, seriesNames);
                seriesGrid.setAdapter(seriesAdapter);
                seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
                // When the grid gains focus it sets seriesFocused and selects the first item;
                // onKeyDown then ignores left and right for series content until focus leaves.
                seriesGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            seriesFocused = true;
                            Log.d(TAG, "onFocusChange: " + hasFocus);
                            seriesGrid.requestFocus();
                            seriesGrid.setSelection(0);
                            progressBar.a(true);
                        } else {
                            seriesFocused = false;
                            progressBar.a(false);
                        }
                    }
                });
            }
            isM3uSeries = getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        vodLogo = (ImageView) findViewById(R.id.player_vod_logo);
        vodNameView = (TextView) findViewById(R.id.player_vod_name);
        // A missing "url" gives null, which playChannel passes to Uri.parse inside its own try.
        mediaUrl = getIntent().getStringExtra("url");
        videoId = getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");
        // channelName is the key for saved positions in PlaybackStore; without a "name" extra it
        // is "", so all such titles share one entry.
        if (getIntent().getExtras().containsKey("name")) channelName = getIntent().getStringExtra("name");
        else channelName = "";

        // orgName is both the title on screen and the series name saved to TimingStore.
        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameView.setText(getIntent().getStringExtra("orgName"));
            originalName = getIntent().getStringExtra("orgName");
        } else {
            vodNameView.setText("");
            originalName = "";
        }
        
        // Only the value "series" enables the left/right guard in onKeyDown; a missing extra
        // counts as "vod".
        if (getIntent().getExtras().containsKey("vodOrSeries")) contentType = getIntent().getStringExtra("vodOrSeries");
        else contentType = "vod";

        Log.d(TAG, "onCreate: " + episodePosition);
        
        try {
            // The mere presence of "isTv" selects the live poster; its value is not read.
            // Otherwise the VOD layout shows "logo" or the placeholder.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logoUrl = getIntent().getExtras().getString("logo");
                Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal).into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1).into(vodLogo);
                } else {
                    Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(vodLogo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Copies the season's episodes into both vectors. A season missing from seasonMap
            // throws here, which leaves both lists empty and skips the channelList fill.
            if (isM3uSeries) {
                episodes.clear();
                episodesCopy.clear();
                ProgramSchedule programSchedule = ChannelRepository.seasonMap.get(seasonIndex);
                for (int i = 0; i < programSchedule.episodes.size(); i++) {
                    episodes.add(programSchedule.episodes.get(i));
                    episodesCopy.add(programSchedule.episodes.get(i));
                }
                channelList.clear();
                // Builds one ChannelItem2 per season key, in the map's key iteration order.
                for (Integer channelId : ChannelRepository.seasonMap.keySet()) {
                    int cId = channelId;
                    channelList.add(new ChannelItem2(cId, ChannelRepository.seasonMap.get(cId).episodeCount));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // An out-of-range epPos throws, leaving playingEpisode null; saveProgress then passes
            // null to TimingStore.
            if (isM3uSeries) playingEpisode = episodes.get(episodePosition).episodeNo;
            Log.d(TAG, "onCreate playingEpisode: " + playingEpisode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the six quick indicatorHider runs.
        hideCounter = 0;
        new Handler().postDelayed(indicatorHider, 100);
        // Hides sample100_img one second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView img = (ImageView) findViewById(R.id.sample100_img);
                img.setVisibility(View.GONE);
            }
        }, 1000);
        timeFormatter = new ProgressCalculator();
        // Builds the player and starts playback before the progress loop starts, so its first read
        // already has a player.
        playChannel(mediaUrl);
        progressBar.setProgress(0.0f);
        progressBar.setMax(100.0f);
        startProgressUpdates();
        scheduleControlsHide();
        // When seekParams.c is true, seekParams.a + 1 is converted to milliseconds by
        // progressToTimer against the current duration and the player seeks there. The labels are
        // then refreshed, and the current time is clamped to the duration.
        progressBar.setOnSeekChangeListener(new f_2() {
            @Override
            public void a(k seekParams) {
                if (seekParams.c) {
                    long duration = playerControl.getDuration();
                    Log.d(TAG, "onProgressChanged: " + seekParams.a);
                    int seekPosition = timeFormatter.progressToTimer(seekParams.a + 1, duration);
                    playerControl.seekTo(seekPosition);
                    long newDuration = playerControl.getDuration();
                    long newPosition = playerControl.getCurrentPosition();
                    totalTimeView.setText("" + timeFormatter.formatTime(newDuration));
                    if (newPosition > newDuration) {
                        currentTimeView.setText("" + timeFormatter.formatTime(newDuration));
                    } else {
                        currentTimeView.setText("" + timeFormatter.formatTime(newPosition));
                    }
                }
            }
            @Override
            public void a(IndicatorSeekBar seekBar) {
            }
            @Override
            public void b(IndicatorSeekBar seekBar) {
            }
        });
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int fullscreenFlag = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        });
        progressBar.setFocusable(false);
        try {
            // Reports the start on a background thread; onResume sends it again after each
            // rebuild.
            new StartSessionTask().execute(videoId + "", mediaUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the playback-start report with SessionConfig's portal URL and token off the main
     * thread. params[0] is the video id and params[1] the URL. Failures are only printed, and the
     * empty result is not used.
     */
    public class StartSessionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpHelper.reportPlaybackStart(SessionConfig.portalUrl, null, SessionConfig.token, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * BACK either hides visible controls or opens the exit dialog, and consumes the key in both
     * cases. UP and DOWN show the controls and restart the hide timer, CENTER toggles play/pause,
     * and LEFT and RIGHT build a seek preview that seekApplier applies later. Keys other than BACK
     * still reach super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first BACK only hides the controls; a second BACK with the controls hidden opens
            // the exit dialog, whose buttons are wired to ExitConfirmListener and
            // ExitCancelListener.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ImageView img = (ImageView) findViewById(R.id.sample100_img);
                img.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            } else {
                try {
                    final Dialog dialog = new Dialog(VlcMoviesMobileActivity.this);
                    LayoutInflater inflater = this.getLayoutInflater();
                    View dialoglayout = inflater.inflate(R.layout.exit_player_dialog, null);
                    Button okBut = (Button) dialoglayout.findViewById(R.id.exit_ok_button);
                    Button cancelBut = (Button) dialoglayout.findViewById(R.id.exit_cancel_button);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialoglayout);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    okBut.setOnClickListener(new ExitConfirmListener(this, dialog));
                    cancelBut.setOnClickListener(new ExitCancelListener(this, dialog));
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Each press posts another 5 s controlsHider without cancelling earlier ones, though
            // onUserInteraction has already removed the pending ones.
            Log.d(TAG, "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // While the series grid has focus, left is consumed without seeking.
            if (seriesFocused && contentType.equals("series")) return true;
            // Pressing left clears any forward total, so a change of direction starts a new count.
            forwardSeconds = 0;
            seekingForward = false;
            seekingBackward = true;
            showControls();
            if (progressBar != null) progressBar.getIndicator().l.setVisibility(View.VISIBLE);
            // A visible preview means this is a repeat press: it only moves the timestamp and the
            // preview, because seekApplier is already polling.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                seekStartTime = SystemClock.uptimeMillis();
                // Each press goes back another 10 s from the live position. For example, position
                // 300000 ms after three presses gives -30 s and a preview of 270000 ms.
                backwardSeconds += -10;
                long newPosition = (long) playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                // A preview at or before 0 shows 0:00 and an empty bar; seekApplier also clamps to
                // 0.
                if (newPosition > 0) {
                    String timeFormat = timeFormatter.formatTime(newPosition) + " / ";
                    String totalTime = timeFormatter.formatTime(playerControl.getDuration());
                    secForwardLabel.setText(timeFormat + totalTime);
                    int percentage = timeFormatter.calculate(newPosition, playerControl.getDuration());
                    progressBar.setProgress(percentage);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(newPosition));
                    currentTimeView.setText("" + timeFormatter.formatTime(newPosition));
                } else {
                    secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeView.setText("" + "0:00");
                }
            } else {
                // First press of a sequence: polling starts in 100 ms, and the preview layout
                // becomes the marker that later presses are repeats.
                seekCancelled = false;
                new Handler().postDelayed(seekApplier, 100);
                seekStartTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                backwardSeconds += -10;
                long newPosition = (long) playerControl.getCurrentPosition() + (backwardSeconds * 1000);
                if (newPosition > 0) {
                    String timeFormat = timeFormatter.formatTime(newPosition) + " / ";
                    String totalTime = timeFormatter.formatTime(playerControl.getDuration());
                    secForwardLabel.setText(timeFormat + totalTime);
                    int percentage = timeFormatter.calculate(newPosition, playerControl.getDuration());
                    progressBar.setProgress(percentage);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(newPosition));
                    currentTimeView.setText("" + timeFormatter.formatTime(newPosition));
                } else {
                    secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(0.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    currentTimeView.setText("" + "0:00");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // While the series grid has focus, right is consumed without seeking.
            if (seriesFocused && contentType.equals("series")) return true;
            backwardSeconds = 0;
            seekingForward = true;
            seekingBackward = false;
            showControls();
            if (progressBar != null) progressBar.getIndicator().l.setVisibility(View.VISIBLE);
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                seekStartTime = SystemClock.uptimeMillis();
                // Each press adds 10 s. For example, position 595000 ms of a 600000 ms duration
                // after one press gives 605000, past the end, so the preview shows the duration
                // and 100%.
                forwardSeconds += 10;
                long newPosition = (long) playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                if (newPosition <= playerControl.getDuration()) {
                    String timeFormat = timeFormatter.formatTime(newPosition) + " / ";
                    String totalTime = timeFormatter.formatTime(playerControl.getDuration());
                    secForwardLabel.setText(timeFormat + totalTime);
                    int percentage = timeFormatter.calculate(newPosition, playerControl.getDuration());
                    progressBar.setProgress(percentage);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(newPosition));
                    currentTimeView.setText("" + timeFormatter.formatTime(newPosition));
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    currentTimeView.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                }
            } else {
                // First press of a forward sequence; same start-up as the left key.
                seekCancelled = false;
                new Handler().postDelayed(seekApplier, 100);
                seekStartTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                forwardSeconds += 10;
                long newPosition = (long) playerControl.getCurrentPosition() + (forwardSeconds * 1000);
                if (newPosition <= playerControl.getDuration()) {
                    String timeFormat = timeFormatter.formatTime(newPosition) + " / ";
                    String totalTime = timeFormatter.formatTime(playerControl.getDuration());
                    secForwardLabel.setText(timeFormat + totalTime);
                    int percentage = timeFormatter.calculate(newPosition, playerControl.getDuration());
                    progressBar.setProgress(percentage);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(newPosition));
                    currentTimeView.setText("" + timeFormatter.formatTime(newPosition));
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(playerControl.getDuration()) + " / " + timeFormatter.formatTime(playerControl.getDuration()));
                    progressBar.setProgress(100.0f);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(playerControl.getDuration()));
                    currentTimeView.setText("" + timeFormatter.formatTime(playerControl.getDuration()));
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the seek bar indicator's view on each run, then reschedules every 50 ms until
     * hideCounter reaches 5.
     */
    public Runnable indicatorHider = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) progressBar.getIndicator().l.setVisibility(View.INVISIBLE);
            if (hideCounter < 5) new Handler().postDelayed(indicatorHider, 50);
            hideCounter++;
        }
    };

    // Applies the accumulated seek once no seek key was pressed for a second.
    public Runnable seekApplier = new Runnable() {
        // Polls every 100 ms while seekCancelled is false. Once more than 1000 ms pass after the
        // last press, it seeks from the live position. For example, at 300000 ms with
        // backwardSeconds -30, backwardSeconds becomes -30000 and the player seeks to 270000.
        // Results past the end or below 0 are clamped to the duration or to 0. A null
        // secForwardLabel leaves the state untouched.
        @Override
        public void run() {
            try {
                long currentTime = SystemClock.uptimeMillis();
                long timePassed = currentTime - seekStartTime;
                if (timePassed > 1000) {
                    seekCancelled = true;
                    if (secForwardLabel != null) {
                        if (seekingForward && playerControl != null) {
                            long currentPosition = playerControl.getCurrentPosition();
                            if (currentPosition + forwardSeconds * 1000L <= playerControl.getDuration()) {
                                forwardSeconds = forwardSeconds * 1000;
                                playerControl.seekTo((int) (currentPosition + forwardSeconds));
                            } else {
                                playerControl.seekTo(playerControl.getDuration());
                            }
                        }
                        if (seekingBackward && playerControl != null) {
                            long currentPosition = playerControl.getCurrentPosition();
                            if (currentPosition + backwardSeconds * 1000L >= 0) {
                                backwardSeconds = backwardSeconds * 1000;
                                playerControl.seekTo((int) (currentPosition + backwardSeconds));
                            } else {
                                playerControl.seekTo(0);
                            }
                        }
                        // Clears the counters and the direction flags and hides the preview, so
                        // the next key press starts a new sequence.
                        forwardSeconds = 0;
                        backwardSeconds = 0;
                        seekingForward = false;
                        seekingBackward = false;
                        forwardBackwardLayout.setVisibility(View.GONE);
                        if (progressBar != null) progressBar.getIndicator().l.setVisibility(View.INVISIBLE);
                        // Shows the controls again after the seek and starts their 5 s hide timer.
                        showControls();
                        scheduleControlsHide();
                    }
                } else {
                    // Keeps polling only until a seek has been applied; seekCancelled is cleared
                    // again by the next first press.
                    if (!seekCancelled) new Handler().postDelayed(seekApplier, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Hides only the bottom controls; upperLayout is left as it is.
     */
    public Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Grid adapter for episode labels that reuses recycled rows through a ViewHolder stored as the
     * row's tag.
     */
    public class SeriesAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;
        public SeriesAdapter(Context context, int layoutId, List<String> list) {
            super(context, layoutId, list);
            items = list;
            inflater = LayoutInflater.from(context);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                // Inflated with no parent, so the row is not attached here; the GridView adds it.
                view = inflater.inflate(R.layout.series_player_listitems, null);
                holder.episodeText = (TextView) view.findViewById(R.id.episode_tv);
                view.setTag(holder);
            } else {
                view = convertView;
            }
            // Recycled rows carry the holder set when they were first inflated, so both branches
            // can read the tag.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.episodeText.setText("" + items.get(position).toString());
            return view;
        }
    }
  
    /**
     * Created with the Activity and handed to every MediaPlayer that playChannel builds.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    /**
     * The weak reference is only used as the Context for the error toast; all other calls go
     * through the enclosing Activity instance.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcMoviesMobileActivity> activityRef;
        public PlayerEventListener(VlcMoviesMobileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcMoviesMobileActivity activity = activityRef.get();
            switch (event.type) {
                // Playing shows the track resolution, or clears it when there is no track yet, and
                // then lets resumeChannel offer the saved position; resumePending keeps that to
                // one offer per player build.
                case MediaPlayer.Event.Playing:
                    try {
                        Media.VideoTrack videoTrack = VlcMoviesMobileActivity.this.mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {
                            int screenWidth = videoTrack.width;
                            int screenHeight = videoTrack.height;
                            VlcMoviesMobileActivity.this.resolutionView.setText(screenWidth + " x " + screenHeight);
                        } else {
                            VlcMoviesMobileActivity.this.resolutionView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        VlcMoviesMobileActivity.this.resumeChannel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onEvent: playing");
                    break;
                // At the end of the stream the player is released and its saved position deleted,
                // so the next open starts from the beginning.
                case MediaPlayer.Event.EndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    VlcMoviesMobileActivity.this.releasePlayer();
                    VlcMoviesMobileActivity.this.removeSavedPosition();
                    break;
                // Stream errors only show a centred long toast; the player is neither released nor
                // rebuilt.
                case MediaPlayer.Event.EncounteredError:
                    Log.d(TAG, "onEvent: error");
                    Toast errorToast = Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_LONG);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                    break;
                case MediaPlayer.Event.Buffering:
                    Log.d(TAG, "onEvent: Bufferig");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.d(TAG, "onEvent: Opening ");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.d(TAG, "onEvent: pause");
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.d(TAG, "onEvent: stopped.");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * libVlc doubles as the "player alive" flag: a null value makes this a no-op and makes
     * onResume rebuild. The player is released first, its output callback and views are detached,
     * and the LibVLC instance goes last.
     */
    public final void releasePlayer() {
        if (libVlc == null) return;
        mediaPlayer.release();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        libVlc.release();
        libVlc = null;
    }

    /**
     * Deletes the channelName entry from PlaybackStore only when it exists; errors are printed and
     * ignored.
     */
    public final void removeSavedPosition() {
        try {
            String currentChannelName = channelName;
            if (playbackStore.getNames().contains(currentChannelName)) playbackStore.remove(currentChannelName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts once per player build. If PlaybackStore holds a position for channelName that does not
     * exceed the duration, it pauses and asks whether to resume or start over. For example, a
     * saved "1800000" with a 5400000 ms duration shows the dialog; with the duration still 0 no
     * dialog appears and the flag is still cleared.
     */
    public final void resumeChannel() {
        try {
            if (resumePending) {
                channelKey = channelName;
                if (playbackStore.getNames().contains(channelKey)) {
                    String timeStr = playbackStore.getPosition(channelKey);
                    // A stored value that does not parse as an int throws, skipping the
                    // resumePending reset, so the next Playing event tries again.
                    final int lastTime = Integer.parseInt(timeStr);
                    Log.d("Rilo", "channelTime: " + lastTime + " " + playerControl.getDuration());
                    if (lastTime <= playerControl.getDuration()) {
                        showControls();
                        // Pausing and switching to the play icon keep the video still while the
                        // dialog is open; cancelling the dialog runs neither button, so it stays
                        // paused until play is toggled.
                        if (mediaPlayer != null && playerControl != null) playerControl.pause();
                        playPauseImage.setImageResource(R.drawable.startplay);
                        final Dialog dialog = new Dialog(VlcMoviesMobileActivity.this);
                        LayoutInflater inflater = this.getLayoutInflater();
                        View dialoglayout = inflater.inflate(R.layout.app_player_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialoglayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Button resumeButton = (Button) dialoglayout.findViewById(R.id.dialog_resume);
                        Button startButton = (Button) dialoglayout.findViewById(R.id.dialog_start);
                        dialog.setCancelable(true);
                        // Resume restarts playback and then seeks to the saved milliseconds,
                        // hiding the overlays before showing the controls with a fresh hide timer.
                        resumeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (mediaPlayer != null) {
                                        if (playerControl != null) playerControl.start();
                                    }
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImage.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleControlsHide();
                                    playerControl.seekTo(lastTime);
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Start over deletes the saved entry and continues from the current
                        // position.
                        startButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    playbackStore.remove(channelKey);
                                    if (mediaPlayer != null) {
                                        if (playerControl != null) playerControl.start();
                                    }
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImage.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleControlsHide();
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                // Cleared whether or not an entry existed, so later Playing events, for example
                // after a pause by the user, do not ask again.
                resumePending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh LibVLC and MediaPlayer for url, attaches the video surface and starts
     * playback. Wrapped in a catch, so a failure leaves whatever state was reached and only prints
     * the error.
     */
    public void playChannel(String url) {
        try {
            Log.d("Rilo", "inside play channel ");
            // Any earlier instance is released first, which lets onResume call this again.
            releasePlayer();
            // LibVLC options: OpenSL ES audio output, audio time stretching and verbose logging.
            ArrayList<String> options = new ArrayList<>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");
            options.add("-vvv");
            libVlc = new LibVLC(this, options);
            surfaceHolder.setKeepScreenOn(true);
            // Both setUserAgent calls run on the same LibVLC before any media is created.
            libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(eventListener);
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            // The surface must be set before attachViews; this Activity is both the output
            // callback and the new-video-layout listener that onNewVideoLayout implements.
            vlcVout.setVideoView(videoSurface);
            vlcVout.addCallback(this);
            vlcVout.attachViews(this);
            // The Media is set on the player, released locally, and only then does playback start.
            Media media = new Media(libVlc, Uri.parse(url));
            mediaPlayer.setMedia(media);
            media.release();
            mediaPlayer.play();
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setAnchorView(videoSurface);
            // Changes to the frame's bounds post one resizeVideo to uiHandler, removing any
            // pending one first so a burst of layout passes ends in a single resize.
            if (layoutChangeListener == null) {
                layoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable layoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            resizeVideo();
                        }
                    };
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            uiHandler.removeCallbacks(layoutRunnable);
                            uiHandler.post(layoutRunnable);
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
     * VLC reports the buffer size, visible size and sample aspect ratio here; the values are
     * stored before resizeVideo reads them, and the visible size is shown as the resolution, for
     * example "1920 x 1080" for a 1920x1088 buffer.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionView != null) {
                this.videoWidth = width;
                this.videoHeight = height;
                this.visibleWidth = visibleWidth;
                this.visibleHeight = visibleHeight;
                this.sarNum = sarNum;
                this.sarDen = sarDen;
                resizeVideo();
                // A zero visible width or height clears the resolution text.
                if (this.visibleWidth != 0 && this.visibleHeight != 0) {
                    resolutionView.setText(this.visibleWidth + " x " + this.visibleHeight);
                } else {
                    resolutionView.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    /**
     * Holds the episode label of one grid row.
     */
    public class ViewHolder {
        public TextView episodeText;
    }

    /**
     * A non-null libVlc means the player is still alive, as on the first resume right after
     * onCreate, so nothing is rebuilt or reported twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoMoviesMobilePlayerA", "onResume: exomovies player");
        if (libVlc != null) return;
        try {
            upperLayout.setVisibility(View.INVISIBLE);
            controlsLayout.setVisibility(View.GONE);
            // Rebuilds the player that onPause released, with the controls hidden, and offers the
            // saved position again.
            resumePending = true;
            playChannel(mediaUrl);
            new StartSessionTask().execute(videoId + "", mediaUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            // The position is saved and the player is released on every pause, then rebuilt in
            // onResume. The session-end request runs off the main thread.
            boolean finished = isFinished;
            saveProgress();
            isFinished = finished;
            // The position is read in saveProgress before the player is released, so this order
            // has to stay.
            releasePlayer();
            // Reports the stop on a background thread.
            new PauseTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the position in milliseconds under channelName. Existing entries are updated and new
     * ones added with the duration, but in both cases only when the position is over 60000 ms; a
     * negative duration stores nothing. For example, 45000 ms leaves any existing entry unchanged.
     * It also sets isFinished, which onPause restores afterwards.
     */
    public final void saveProgress() {
        try {
            isFinished = true;
            String eventName = channelName;
            long lastPos = playerControl.getCurrentPosition();
            Log.d("ExoMoviesMobilePlayerA", "back: " + eventName + " " + lastPos + " " + playerControl.getDuration());
            if (playerControl.getDuration() < 0)
                Log.d("ExoMoviesMobilePlayerA", "saveMovieLastTime: do nothing...");
            else if (playbackStore.getNames().contains(eventName)) {
                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: update timing " + lastPos);
                if (lastPos > 60000) playbackStore.updatePosition(eventName, String.valueOf(lastPos));
            } else if (lastPos > 60000) {
                playbackStore.addTime(eventName, String.valueOf(lastPos), String.valueOf(playerControl.getDuration()));
                Log.d("ExoMoviesMobilePlayerA", "onKeyDown: add timing " + String.valueOf(lastPos) + " " + String.valueOf(playerControl.getDuration()));
            }
            // M3U series also record the series, the season index as a string and the playing
            // episode number.
            if (isM3uSeries) {
                saveEpisodeTiming(originalName, seasonIndex + "", playingEpisode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Inserts or updates the TimingStore record keyed by series name; a null store or any failure
     * writes nothing.
     */
    public final void saveEpisodeTiming(String seriesName, String seasonCode, String episodeNo) {
        try {
            if (timingStore != null) {
                if (timingStore.hasSeries(seriesName)) {
                    Log.d("ExoMoviesMobilePlayerA", "update please..." + seriesName + " " + seasonCode + " " + episodeNo);
                    timingStore.updateSeries(seriesName, seasonCode, episodeNo);
                } else {
                    Log.d("ExoMoviesMobilePlayerA", "add please..." + seriesName + " " + seasonCode + " " + episodeNo);
                    timingStore.addSeries(seriesName, seasonCode, episodeNo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the player's audio tracks in a dialog and switches to the chosen one by its track id,
     * then closes the dialog. The layout and adapter come in a TV or a mobile variant, chosen by
     * HomeActivity.isTvDevice from the UI mode manager and densityDpi.
     */
    public void showAudioTrackDialog() {
        try {
            // With no player the vector is not cleared, so the dialog shows whatever the previous
            // call collected.
            if (mediaPlayer != null) {
                audioTracks.clear();
                MediaPlayer.TrackDescription[] tracks = mediaPlayer.getAudioTracks();
                if (tracks != null) {
                    for (int i=0; i<tracks.length; i++) {
                        AudioTrackItem track = new AudioTrackItem(tracks[i].id, tracks[i].name);
                        audioTracks.add(track);
                    }
                    Log.d(TAG, "showAudioTrackDialog: " + mediaPlayer.getAudioTracksCount());
                    Log.d(TAG, "showAudioTrackDialog: " + mediaPlayer.getAudioTrack());
                }
            }
            final Dialog dialog = new Dialog(VlcMoviesMobileActivity.this);
            UiModeManager ui = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            int densityDpi = displayMetrics.densityDpi;
            View dialoglayout;
            if (HomeActivity.isTvDevice(ui, densityDpi)) dialoglayout = getLayoutInflater().inflate(R.layout.new_vlc_tv_audio_track_listview, null);
            else dialoglayout = getLayoutInflater().inflate(R.layout.new_vlc_audio_track_listview, null);
            ListView listView = dialoglayout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialoglayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter adapter;
            if (HomeActivity.isTvDevice(ui, densityDpi)) adapter = new TvAudioTrackAdapter(audioTracks, this);
            else adapter = new AudioTrackListAdapter(audioTracks, this);
            listView.setAdapter(adapter);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The list position indexes audioTracks directly, because the adapter was
                        // built from that same vector.
                        if (!(audioTracks.isEmpty()) && mediaPlayer != null) {
                            int audioTrack = audioTracks.get(position).trackId;
                            mediaPlayer.setAudioTrack(audioTrack);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dialog closes after any pick, even when the switch failed.
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to GONE; controls that are INVISIBLE stay so. Focus moves to the progress bar
     * when they appear.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
        }
    }

    /**
     * Same flow as the audio dialog, but for subtitle tracks; picking a track sets it by id and
     * leaves the dialog open.
     */
    public void showSubtitleDialog() {
        try {
            if (mediaPlayer != null) {
                subtitleTracks.clear();
                MediaPlayer.TrackDescription[] tracks = mediaPlayer.getSpuTracks();
                if (tracks != null) {
                    for (int i=0; i<tracks.length; i++) {
                        Log.d(TAG, "playChannel: " + tracks[i].id + " " + tracks[i].name);
                        SubtitleTrackItem track = new SubtitleTrackItem(tracks[i].id, tracks[i].name);
                        subtitleTracks.add(track);
                    }
                    Log.d(TAG, "showSubtitleDialog: " + mediaPlayer.getSpuTracksCount());
                    Log.d(TAG, "showSubtitleDialog: " + mediaPlayer.getSpuTrack());
                }
            }
            final Dialog dialog = new Dialog(VlcMoviesMobileActivity.this);
            UiModeManager ui = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            int densityDpi = displayMetrics.densityDpi;
            View dialoglayout;
            if (HomeActivity.isTvDevice(ui, densityDpi)) dialoglayout = getLayoutInflater().inflate(R.layout.new_vlc_tv_subtitle_listview, null);
            else dialoglayout = getLayoutInflater().inflate(R.layout.new_vlc_subtitle_listview, null);
            ListView listView = dialoglayout.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialoglayout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ListAdapter adapter;
            if (HomeActivity.isTvDevice(ui, densityDpi)) adapter = new TvSubtitleAdapter(subtitleTracks, this);
            else adapter = new SubtitleListAdapter(subtitleTracks, this);
            listView.setAdapter(adapter);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The list position indexes subtitleTracks directly, because the adapter
                        // was built from that same vector.
                        if (!(subtitleTracks.isEmpty()) && mediaPlayer != null) {
                            int subTrack = subtitleTracks.get(position).trackId;
                            mediaPlayer.setSpuTrack(subTrack);
                        }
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
     * Small menu that opens the audio or subtitle dialog on top of itself; its exit button only
     * closes the menu.
     */
    public void showLanguageMenu() {
        try {
            final Dialog menuDialog = new Dialog(VlcMoviesMobileActivity.this);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.player_mobile_menu, null);
            Button audioTrackBt = (Button) dialoglayout.findViewById(R.id.audio_track_bt);
            Button subtitleTrackBt = (Button) dialoglayout.findViewById(R.id.subtitle_track_bt);
            Button exitBt = (Button) dialoglayout.findViewById(R.id.exit_bt);
            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            menuDialog.setContentView(dialoglayout);
            try {
                menuDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showAudioTrackDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            subtitleTrackBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showSubtitleDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            exitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            menuDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts controlsHider 5 s from now without cancelling earlier posts; cancelControlsHide
     * removes every pending one.
     */
    public void scheduleControlsHide() {
        delayHandler.postDelayed(controlsHider, 5000);
    }

    public void cancelControlsHide() {
        delayHandler.removeCallbacks(controlsHider);
    }

    /**
     * Only ACTION_DOWN shows the controls, and only touches that no view consumed arrive here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                showControls();
                scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called for each key and touch dispatched to the Activity, so any input restarts the 5 s hide
     * timer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelControlsHide();
        scheduleControlsHide();
    }

    /**
     * View-argument handlers that delegate to togglePlayPause or showLanguageMenu and print any
     * exception.
     */
    public void bigPlayButton(View view) {
        try {
            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playPause(View view) {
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
     * Every 500 ms while isFinished is false, copies position and duration to the labels and the
     * bar. A negative duration is shown as 0, and a position past the duration is shown as the
     * duration.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                // Skipped while a seek preview is visible, so the preview values are not
                // overwritten.
                if (forwardBackwardLayout.getVisibility() != View.VISIBLE) {
                    long totalDuration = playerControl.getDuration();
                    long currentDuration = playerControl.getCurrentPosition();
                    if (playerControl.getDuration() < 0) totalDuration = 0;
                    positionText = timeFormatter.formatTime(currentDuration);
                    durationText = timeFormatter.formatTime(totalDuration);
                    totalTimeView.setText("" + durationText);
                    if (currentDuration > totalDuration) {
                        currentTimeView.setText("" + durationText);
                    } else {
                        currentTimeView.setText("" + positionText);
                    }
                    try {
                        // A position of 0 is not stored, so lastPosition keeps the previous
                        // non-zero value.
                        if (playerControl.getCurrentPosition() != 0) lastPosition = playerControl.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int progress = timeFormatter.calculate(currentDuration, totalDuration);
                    progressBar.setProgress(progress);
                    progressBar.setIndicatorTextFormat("${PROGRESS}" + positionText);
                }
                // Reposting happens even when the refresh was skipped, so the loop survives a seek
                // preview.
                if (!isFinished) delayHandler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The first progress refresh comes 500 ms after this call.
     */
    public void startProgressUpdates() {
        delayHandler.postDelayed(progressUpdater, 500);
    }

    /**
     * Sends the playback-stop report with SessionConfig's portal URL and token off the main
     * thread; failures are only printed.
     */
    public class PauseTask extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                HttpHelper.reportPlaybackStop(SessionConfig.portalUrl, null, SessionConfig.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Pausing shows both overlays with the play icon; resuming hides them and shows the pause
     * icon.
     */
    public void togglePlayPause() {
        if (playerControl.isPlaying()) {
            if (playerControl == null) return;
            playerControl.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (playerControl == null) return;
            playerControl.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * isFinished stops the clock and progress loops at their next run; the player is released
     * before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        surfaceHolder = null;
        isFinished = true;
        releasePlayer();
        super.onDestroy();
    }

    /**
     * CENTER is consumed on key up as well, so the superclass never sees it; the toggle itself
     * runs on key down.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Adapts the VLC player to MediaPlayerControl in milliseconds. Every method returns a neutral
     * value (0 or false) or does nothing when there is no player, and catches its own exceptions.
     */
    public MediaController.MediaPlayerControl playerControl = new MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            try {
                if (mediaPlayer != null) mediaPlayer.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void pause() {
            try {
                if (mediaPlayer != null) mediaPlayer.pause();
            } catch (Exception e) {}
        }
        @Override
        public int getCurrentPosition() {
            try {
                if (mediaPlayer != null) {
                    // VLC reports position as a fraction, so it is scaled by the length. For
                    // example, 0.25 of 7200000 ms gives 1800000.
                    return (int) (mediaPlayer.getPosition() * getDuration());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        @Override
        public int getDuration() {
            try {
                if (mediaPlayer != null) {
                    return (int) mediaPlayer.getLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        @Override
        public boolean isPlaying() {
            try {
                if (mediaPlayer != null) {
                    return mediaPlayer.isPlaying();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        @Override
        public int getBufferPercentage() {
            return 0;
        }
        // The inverse of getCurrentPosition. For example, 1800000 / 7200000 sets the fraction
        // 0.25; it depends on a known, non-zero duration.
        @Override
        public void seekTo(int position) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.setPosition((float) position / getDuration());
                }
            } catch (Exception e) {}
        }
        @Override
        public boolean canPause() {
            return true;
        }
        @Override
        public int getAudioSessionId() {
            return 0;
        }
        @Override
        public boolean canSeekBackward() {
            return true;
        }
        @Override
        public boolean canSeekForward() {
            return true;
        }
    };

    /**
     * Wraps the base context with LocaleHelper.wrap before the superclass attaches it.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }
}
