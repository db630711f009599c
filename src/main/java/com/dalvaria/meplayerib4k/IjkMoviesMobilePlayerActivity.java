/*
 * Plays one stream url full screen in an IjkVideoView with its own seek bar, time labels, clock
 * and audio-language picker. onCreate reads the intent extras, sizes the view, starts
 * self-reposting Runnables and calls playUrl. onPrepared starts playback, restores a saved
 * position or audio track and, on the first prepare only, offers to resume from the position kept
 * in the static PlaybackStore. DPAD left and right add 10 seconds per press to an offset that
 * seekTask applies one second after the last press. The back key updates the watch history, and
 * isReleased ends the reposting Runnables.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import app.core.AppConstants;
import app.core.ProgressCalculator;
import app.core.storage.PlaybackStore;
import b.h.a.f_2;
import b.h.a.k;

import com.warkiz.widget.IndicatorSeekBar;
import com.zara.play1.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Registered in onCreate as the video view's error, completion and prepared listener, so player
 * events come back to onError, onCompletion and onPrepared on this activity.
 */
public class IjkMoviesMobilePlayerActivity extends Activity
    implements IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener {
    /**
     * Seek offsets in seconds built by the DPAD keys. backwardSeconds goes 0, -10, -20 and
     * forwardSeconds goes 0, 10, 20 per press. seekTask turns them into milliseconds in place and
     * then resets both to 0. episodePosition comes from the epPos extra.
     */
    public int backwardSeconds, forwardSeconds, episodePosition;
    public TextView currentTimeLabel, dateTimeLabel, resolutionLabel, seekTimeLabel, titleLabel;
    public String channelName;
    /**
     * firstPrepare stays true until the first onPrepared has run the resume-prompt check. hasError
     * is set by onError, cleared by playUrl, and keeps onCompletion from touching the watch
     * history. isTablet comes from the isTablet boolean resource.
     */
    public boolean firstPrepare, hasError, isSeries, isTablet, seekingBackward, seekingForward;
    public TextView totalTimeLabel;
    /**
     * Set from the IMediaPlayer handed to the info listener once rendering starts, and used there
     * to read and switch audio tracks.
     */
    public IjkMediaPlayer mediaPlayer;
    public ImageView logoImage, livePoster;
    /**
     * Last non-zero playback position in milliseconds, kept by progressUpdater. onResume reopens
     * the stream at this position.
     */
    public long lastPlayPosition;
    public ImageView playButton, playPauseImage;
    public IndicatorSeekBar seekBar;
    /**
     * Overlay shown while a DPAD seek is pending. Its visibility pauses progressUpdater and tells
     * onKeyDown whether a seek round is already running.
     */
    public LinearLayout seekLayout;
    /**
     * togglePlayback shows upperLayout on pause and hides it on play. controlsLayout is the part
     * that the auto-hide task and the back key hide.
     */
    public RelativeLayout upperLayout;
    public LinearLayout controlsLayout;
    /**
     * vodLayout and livePoster are alternatives, chosen in onCreate by whether the isTv extra is
     * present.
     */
    public LinearLayout vodLayout;
    public MediaController mediaController;
    public IjkVideoView videoView;

    /**
     * Screen size in pixels, snapped in onCreate to 1080 or 720 and to 1920 or 1280 when close to
     * them. Being static, it is shared by all instances.
     */
    public static int screenWidth, screenHeight;
    /**
     * Watch-history store shared by all instances and created on the first onCreate. Entries are
     * keyed by channelName and hold positions as decimal strings of milliseconds.
     */
    public static PlaybackStore watchHistory;

    /**
     * Stream address from the url extra. It is reused by playUrl on resume and by the
     * audio-language switch.
     */
    public String url;
    /**
     * Holds the vodOrSeries extra, defaulting to vod. The DPAD seek keys are ignored when it
     * equals series and isSeries is true.
     */
    public String contentType;
    /**
     * Position in milliseconds to restore after the stream is reopened. onPrepared seeks there
     * only when hasSavedPosition is true and the value does not exceed the duration.
     */
    public int savedPosition;
    public boolean hasSavedPosition;
    /**
     * Index into the getTrackInfo array of the audio track picked in the language list. The info
     * listener selects it after the reopen.
     */
    public int pendingTrackIndex;
    public String videoResolution;
    /**
     * Copy of channelName taken on the first prepare. The start-over button removes this key from
     * the watch history.
     */
    public String pendingChannel;
    /**
     * Set in onDestroy and on a leaving back press. progressUpdater and clockUpdater check it
     * before posting themselves again.
     */
    public boolean isReleased;
    /**
     * Marks that onPause called videoView.d(), so onResume knows to open the stream again.
     */
    private boolean releasedOnPause;
    /**
     * Run counter for hideProgressTask, reset to 0 in onCreate before the first post.
     */
    public int hideAttempts;

    /**
     * Audio track languages in track order, shown by the language dialog and rebuilt together with
     * languageTrackIndexes on each rendering start. If two tracks share a language, both rows
     * appear, but the map keeps only the later track's index, so both rows select that track.
     */
    public ArrayList<String> audioLanguages = new ArrayList<>();
    public HashMap<String, Integer> languageTrackIndexes = new HashMap<>();


    /**
     * Row cache for EpisodeAdapter, stored as the row's tag so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public TextView titleView;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Handler for the controls auto-hide and the progress updates
    // ─────────────────────────────────────────────────────────────────────────
    public Handler handler = new Handler();


    /**
     * Created in onCreate. It turns millisecond positions into label text and into progress on the
     * 0 to 100 scale set by setMax.
     */
    public ProgressCalculator timeFormatter;

    /**
     * Renders each string of the given list with the series_episode_listitems layout.
     * showEpisodeList uses it for audioLanguages.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a new row only when no recycled view is passed in; otherwise the
            // holder is taken back from the tag.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.titleView = convertView.findViewById(R.id.tvtext_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // items is the list passed to the constructor, so each row shows what that list holds
            // when getView runs.
            holder.titleView.setText(items.get(position).toString());
            return convertView;
        }
    }

    /**
     * Called from every player callback. On tablets it reapplies HomeActivity.hideSystemUi; on
     * phones it does nothing.
     */
    public void applyTabletLayout() {
        if (isTablet) {
            HomeActivity.hideSystemUi(IjkMoviesMobilePlayerActivity.this);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Clock update — self-rescheduling after 20 seconds, stops when released
    // ─────────────────────────────────────────────────────────────────────────
    public Runnable clockUpdater = new Runnable() {
        // Each run posts the next one on a new Handler. The label shows the hour and minute, a
        // bar, then the weekday, day, month name and year in the default locale. If anything
        // throws, the catch skips the repost and the clock stops updating.
        @Override public void run() {
            try {
                Calendar currentDate = Calendar.getInstance();
                SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat fullDate    = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeLabel != null)
                    dateTimeLabel.setText(currentTime.format(currentDate.getTime()) + " | "
                        + fullDate.format(currentDate.getTime()));
                // Reposting only while not released lets onDestroy and the back key end the chain.
                if (!isReleased)
                    new Handler().postDelayed(this, 20000);
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };

    // ─────────────────────────────────────────────────────────────────────────
    // Formatted position and duration of the last progress update
    // ─────────────────────────────────────────────────────────────────────────
    public String currentDuration = "";
    public String totalDuration    = "";

    // ─────────────────────────────────────────────────────────────────────────
    // Hide progress indicator — repeated every 50 ms for the first few runs
    // ─────────────────────────────────────────────────────────────────────────
    public Runnable hideProgressTask = new Runnable() {
        // hideAttempts starts at 0, and the task reposts while the counter is below 5 before
        // incrementing. So it runs six times: once 100 ms after onCreate and then every 50 ms,
        // ending with hideAttempts at 6. Each run hides the seek bar's indicator again.
        @Override public void run() {
            if (seekBar != null) seekBar.getIndicator().l.setVisibility(View.INVISIBLE);
            if (hideAttempts < 5) new Handler().postDelayed(hideProgressTask, 50);
            hideAttempts++;
        }
    };

    // ─────────────────────────────────────────────────────────────────────────
    // Seek task — polls every 100 ms, executes seek after 1 s with no input
    // ─────────────────────────────────────────────────────────────────────────
    public boolean seekDone = false;
    /**
     * The first DPAD left or right press starts this task, and it then polls every 100 ms. Each
     * later press moves lastInteractionTime forward, so the seek happens one second after the last
     * press. seekDone stops the polling once the seek has fired.
     */
    public Runnable seekTask = new Runnable() {
        @Override public void run() {
            try {
                // Worked example: forwardSeconds 30 at position 100000 ms of a 600000 ms stream
                // gives 130000, and the player seeks there. backwardSeconds -20 at position 15000
                // would land at -5000, so the player seeks to 0.
                if (SystemClock.uptimeMillis() - lastInteractionTime > 1000) {
                    seekDone = true;
                    // When seekTimeLabel is null nothing is applied. The task still ends without
                    // reposting, since more than a second has passed.
                    if (seekTimeLabel != null) {
                        if (seekingForward && videoView != null) {
                            int pos = videoView.getCurrentPosition();
                            // Clamped to the end: a target past getDuration() seeks to the
                            // duration instead.
                            if (forwardSeconds * 1000 + pos <= videoView.getDuration()) {
                                // The counter is turned into milliseconds in place. It is zeroed
                                // below, so the next round starts again from 0 seconds.
                                forwardSeconds *= 1000;
                                videoView.seekTo(pos + forwardSeconds);
                            } else {
                                videoView.seekTo(videoView.getDuration());
                            }
                        }
                        if (seekingBackward && videoView != null) {
                            int pos = videoView.getCurrentPosition();
                            // backwardSeconds is zero or negative, so adding it moves back. A
                            // target before 0 seeks to 0.
                            if (backwardSeconds * 1000 + pos >= 0) {
                                backwardSeconds *= 1000;
                                videoView.seekTo(pos + backwardSeconds);
                            } else {
                                videoView.seekTo(0);
                            }
                        }
                        // Resets the offsets and direction flags for the next round. The overlay
                        // then closes, the indicator hides, and the controls show with a fresh
                        // auto-hide.
                        forwardSeconds    = 0;
                        backwardSeconds   = 0;
                        seekingForward    = false;
                        seekingBackward   = false;
                        seekLayout.setVisibility(View.GONE);
                        if (seekBar != null) seekBar.getIndicator().l.setVisibility(View.INVISIBLE);
                        showControls();
                        scheduleControlsHide();
                    }
                } else if (!seekDone) {
                    // Still inside the one-second window, so the task polls again in 100 ms.
                    new Handler().postDelayed(this, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // ─────────────────────────────────────────────────────────────────────────
    // Auto-hide controls after 5 seconds
    // ─────────────────────────────────────────────────────────────────────────
    public Runnable hideControlsTask = new Runnable() {
        // Hides only the lower controls. upperLayout keeps whatever visibility togglePlayback gave
        // it.
        @Override public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Acts only when the controls are GONE, so INVISIBLE or VISIBLE controls are left as they are.
     * Showing them also requests focus for the seek bar.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.GONE) {
            controlsLayout.setVisibility(View.VISIBLE);
            seekBar.requestFocus();
        }
    }

    /**
     * An earlier post is not removed, so several hides can be pending at once. onUserInteraction
     * cancels before rescheduling, and removeCallbacks drops every pending instance.
     */
    public void scheduleControlsHide() {
        handler.postDelayed(hideControlsTask, 5000);
    }

    public void cancelControlsHide() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Posts the first progressUpdater run after 500 ms. After that the updater reposts itself.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressUpdater, 500);
    }

    // Progress updater — refreshes the time labels and the seek bar every
    // 500 ms while the seek overlay is hidden.
    public Runnable progressUpdater = new Runnable() {
        // Skipped while the seek overlay is visible, so the previewed seek target in the labels
        // and bar is not overwritten by the real position.
        @Override public void run() {
            try {
                if (seekLayout.getVisibility() != View.VISIBLE) {
                    long mDuration = videoView.getDuration();
                    long mPosition = videoView.getCurrentPosition();
                    // A negative duration is treated as 0 for the labels and the bar.
                    if (videoView.getDuration() < 0) mDuration = 0;
                    currentDuration = timeFormatter.formatTime(mPosition);
                    totalDuration   = timeFormatter.formatTime(mDuration);
                    totalTimeLabel.setText("" + totalDuration);
                    // A position past the duration shows the total instead. For example, a 0
                    // duration with position 5000 shows the total's text in both labels.
                    currentTimeLabel.setText(mPosition > mDuration
                        ? "" + totalDuration : "" + currentDuration);
                    try {
                        // Zero positions are skipped, so lastPlayPosition keeps the last non-zero
                        // value whenever the player reports 0.
                        if (videoView.getCurrentPosition() != 0)
                            lastPlayPosition = videoView.getCurrentPosition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // calculate maps position and duration onto the bar's 0 to 100 scale. The
                    // indicator text shows the formatted position after the progress value.
                    int progress = timeFormatter.calculate(mPosition, mDuration);
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + currentDuration);
                }
                // Self-rescheduling: stops naturally when released
                if (!isReleased) handler.postDelayed(this, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ijk_movies_mobile_player);

        // Both branches keep the screen on and run full screen. Tablets also hide the action bar
        // and the system UI through HomeActivity.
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

        seekBar         = findViewById(R.id.progressBar);
        playPauseImage  = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        upperLayout     = findViewById(R.id.player_upper_layout);
        controlsLayout  = findViewById(R.id.player_controls_layout);
        playButton      = findViewById(R.id.btnply);
        currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel  = findViewById(R.id.songTotalDurationLabel);
        seekLayout      = findViewById(R.id.forward_backward_layout);
        seekLayout.setVisibility(View.GONE);
        seekTimeLabel   = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        vodLayout       = findViewById(R.id.vod_layout);
        livePoster      = findViewById(R.id.live_poster);
        forwardSeconds  = 0;
        backwardSeconds = 0;
        seekingForward  = false;
        seekingBackward = false;
        firstPrepare    = true;
        isSeries        = false;

        // These metrics are only logged; the video sizing below reads its own DisplayMetrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoMoviesMobilePlayerA", "metrics density: " + displayMetrics.density);

        // Heights from 1001 to 1399 become 1080, and heights from 651 to 799 become 720. For
        // example, 1200 becomes 1080, while 1400 stays 1400.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("ExoMoviesMobilePlayerA", "Height: " + screenHeight);
        if      (screenHeight > 1000 && screenHeight < 1400) screenHeight = 1080;
        else if (screenHeight > 650  && screenHeight < 800)  screenHeight = 720;

        // Widths from 1851 to 1999 become 1920, and widths from 1201 to 1349 become 1280. For
        // example, 1900 becomes 1920.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("ExoMoviesMobilePlayerA", "Width: " + screenWidth);
        if      (screenWidth > 1850 && screenWidth < 2000) screenWidth = 1920;
        else if (screenWidth > 1200 && screenWidth < 1350) screenWidth = 1280;

        // These shared static counters are reset on each new player launch.
        AppConstants.retryCount = 0;
        AppConstants.errorCount = 0;

        videoView = findViewById(R.id.movie);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // HomeActivity's player size is multiplied by the display density. For example, 360 at
        // density 3.0 gives 1080 pixels. All margins except the bottom one are zeroed.
        RelativeLayout.LayoutParams lp =
            (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        lp.width       = (int) (HomeActivity.playerWidthDp * dm.density);
        lp.height      = (int) (HomeActivity.playerHeightDp * dm.density);
        lp.leftMargin  = 0;
        lp.topMargin   = 0;
        lp.rightMargin = 0;
        videoView.setLayoutParams(lp);
        // No media controller is attached. The activity's own layouts provide the controls, and
        // the three listeners route player events to this class.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();

        // Shows the clock at once and leaves later updates to clockUpdater, 20 seconds from now.
        try {
            dateTimeLabel = findViewById(R.id.vod_date_time);
            Calendar currentDate = Calendar.getInstance();
            SimpleDateFormat currentTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat fullDate    = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeLabel.setText(currentTime.format(currentDate.getTime()) + " | "
                + fullDate.format(currentDate.getTime()));
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first instance creates the store; later instances reuse the same static object.
        if (watchHistory == null)
            watchHistory = new PlaybackStore(IjkMoviesMobilePlayerActivity.this);
        GridView seriesGridView = findViewById(R.id.series_episodes_gridview);

        // episodePosition comes from epPos. Any exception in this block is caught, so the rest of
        // onCreate still runs.
        try {
            if (getIntent().getExtras().containsKey("vivaCatId"))
                getIntent().getExtras().getString("vivaCatId");
            if (getIntent().getExtras().containsKey("vivaChId"))
                getIntent().getExtras().getInt("vivaChId");
            if (getIntent().getExtras().containsKey("cmd"))
                getIntent().getExtras().getString("cmd");
            if (getIntent().getExtras().containsKey("epPos"))
                episodePosition = getIntent().getExtras().getInt("epPos");
            if (getIntent().getExtras().containsKey("seasonNo"))
                getIntent().getExtras().getInt("seasonNo");
            if (getIntent().getExtras().containsKey("seasonNameNumberIs"))
                getIntent().getExtras().getString("seasonNameNumberIs");
            getIntent().getExtras().containsKey("series");
            if (getIntent().getExtras().containsKey("isM3uSeries"))
                getIntent().getExtras().getBoolean("isM3uSeries");
        } catch (Exception e) {
            e.printStackTrace();
        }

        logoImage  = findViewById(R.id.player_vod_logo);
        titleLabel = findViewById(R.id.player_vod_name);
        url        = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);
        getIntent().getStringExtra("description");

        // channelName is the watch-history key. Without a name extra it is an empty string, so all
        // unnamed streams share one history entry.
        if (getIntent().getExtras().containsKey("name"))
            channelName = getIntent().getStringExtra("name");
        else
            channelName = "";

        // The title shows the orgName extra, or is left empty when that extra is missing.
        if (getIntent().getExtras().containsKey("orgName")) {
            titleLabel.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
        } else {
            titleLabel.setText("");
        }

        // contentType defaults to vod when the vodOrSeries extra is absent.
        if (getIntent().getExtras().containsKey("vodOrSeries"))
            contentType = getIntent().getStringExtra("vodOrSeries");
        else
            contentType = "vod";

        Log.d("ExoMoviesMobilePlayerA", "onCreate: " + episodePosition);

        try {
            // The mere presence of an isTv extra, whatever its value, switches to the live poster
            // loaded from the logo extra and hides the VOD panel. Otherwise the VOD panel shows
            // the logo extra, or the blue placeholder drawable when there is none.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                String logoUrl = getIntent().getExtras().getString("logo");
                Glide.with(IjkMoviesMobilePlayerActivity.this)
                    .load(logoUrl)
                    .placeholder(R.drawable.placefinal)
                    .into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logoUrl = getIntent().getExtras().getString("logo");
                    Glide.with(IjkMoviesMobilePlayerActivity.this)
                        .load(logoUrl)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(logoImage);
                } else {
                    Glide.with(IjkMoviesMobilePlayerActivity.this)
                        .load(Integer.valueOf(R.drawable.placeholderblue1))
                        .into(logoImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the indicator-hiding runs. hideAttempts must be 0 here for the six-run count to
        // hold.
        hideAttempts = 0;
        new Handler().postDelayed(hideProgressTask, 100);

        // sample100_img is hidden one second after start.
        new Handler().postDelayed(() -> {
            ImageView sample100 = findViewById(R.id.sample100_img);
            sample100.setVisibility(View.GONE);
        }, 1000);

        // progressUpdater and the seek listener both need this object, so it is created before
        // playback is opened and the updates are scheduled.
        timeFormatter = new ProgressCalculator();

        Runnable saveAndPlay = new Runnable() {
            @Override public void run() {
                playUrl(url, false);
            }
        };

        // Opens the stream; playback itself begins in onPrepared.
        playUrl(url, true);

        // The bar works on a 0 to 100 scale, shared by calculate and progressToTimer.
        seekBar.setProgress(0.0f);
        seekBar.setMax(100.0f);
        // Starts the progress updates and the first controls auto-hide timer.
        startProgressUpdates();
        scheduleControlsHide();

        // Change listener of the seek bar widget. Only the callback taking a k value acts, and
        // only when its c flag is set.
        seekBar.setOnSeekChangeListener(new f_2() {
            @Override public void a(IndicatorSeekBar indicatorSeekBar) {}
            @Override public void b(IndicatorSeekBar indicatorSeekBar) {}
            @Override public void a(k seekParams) {
                if (seekParams.c) {
                    long mDuration = videoView.getDuration();
                    Log.d("ExoMoviesMobilePlayerA",
                        "onProgressChanged: " + seekParams.a);
                    // seekParams.a plus one goes through progressToTimer with the duration, and
                    // the player seeks to the result. The labels are then refreshed from the
                    // position read after the seek call.
                    int mPosition = timeFormatter.progressToTimer(seekParams.a + 1, mDuration);
                    videoView.seekTo(mPosition);

                    long mDuration2 = videoView.getDuration();
                    long mPosition2 = videoView.getCurrentPosition();
                    totalTimeLabel.setText("" + timeFormatter.formatTime(mDuration2));
                    currentTimeLabel.setText(mPosition2 > mDuration2
                        ? "" + timeFormatter.formatTime(mDuration2)
                        : "" + timeFormatter.formatTime(mPosition2));
                }
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
            new View.OnSystemUiVisibilityChangeListener() {
                @Override public void onSystemUiVisibilityChange(int visibility) {
                    int uiOptions = visibility & View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
            });
        // A non-focusable seek bar cannot hold key focus, so DPAD keys are left to the activity's
        // onKeyDown.
        seekBar.setFocusable(false);
    }

    /**
     * Clears hasError, builds the fixed User-Agent and X-User-Agent request headers, and passes
     * the parsed url with them to videoView.a. isFirstLaunch only goes to the log. Any exception
     * is caught and printed.
     */
    public void playUrl(String url, boolean isFirstLaunch) {
        try {
            Log.d("ExoMoviesMobilePlayerA", "playChannel: " + isFirstLaunch);
            hasError = false;
            Map hashMap = new HashMap();
            hashMap.put("User-Agent",
                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, "
                + "like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            hashMap.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            // The controller is built once per activity. Its show() calls hide(), so it stays
            // hidden.
            if (mediaController == null) {
                mediaController = new MediaController(this, true) {
                    @Override public void show() {
                        super.hide();
                    }
                };
                mediaController.hide();
            }
            videoView.a(Uri.parse(url), hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any touch or key restarts the five-second auto-hide. Removing first leaves a single pending
     * hide.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        cancelControlsHide();
        scheduleControlsHide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Controls appear when a touch starts, and the hide timer is restarted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // showControls only changes anything when the controls are GONE, while the hide timer
            // is posted on every touch start.
            try {
                IjkMoviesMobilePlayerActivity.this.showControls();
                IjkMoviesMobilePlayerActivity.this.scheduleControlsHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The center key's key-up is consumed because onKeyDown already toggles playback on
        // key-down.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER) return super.onKeyUp(keyCode, event);
        Log.d("ExoMoviesMobilePlayerA", "center button is pressed");
        return true;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context is wrapped by LocaleHelper before the activity uses it, so resources
        // load through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Layout click handler for the small play/pause image. Any exception from togglePlayback is
     * caught.
     */
    public void playPause(View view) {
        try {
            IjkMoviesMobilePlayerActivity.this.togglePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as playPause, for the big play button.
     */
    public void bigPlayButton(View view) {
        try {
            IjkMoviesMobilePlayerActivity.this.togglePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pausing shows both the upper and lower layouts and switches both icons to startplay.
     * Starting hides both layouts and switches the icons to pauseplay.
     */
    public void togglePlayback() {
        if (videoView.isPlaying()) {
            if (videoView == null) return;
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            playButton.setBackgroundResource(R.drawable.startplay);
            upperLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
        } else {
            if (videoView == null) return;
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            playButton.setBackgroundResource(R.drawable.pauseplay);
            upperLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler that opens the audio-language list built from the stream's tracks.
     */
    public void languageOptions(View view) {
        try {
            IjkMoviesMobilePlayerActivity.this.showEpisodeList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows audioLanguages in an untitled dialog with a transparent background. The list stays
     * empty until the first frame has rendered and the info listener has filled it.
     */
    public final void showEpisodeList() {
        try {
            final Dialog dialog = new Dialog(this);
            View inflate = getLayoutInflater()
                .inflate(R.layout.series_episode_listview, null);
            ListView listView = inflate.findViewById(R.id.series_ep_listview);
            // It must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(inflate);
            try {
                dialog.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setAdapter(new EpisodeAdapter(this,
                R.layout.series_episode_listitems, audioLanguages));
            listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                            View view, int i, long j) {
                        try {
                            // Switching language reopens the stream. The current position and the
                            // chosen track index are stored, then after videoView.d() the same url
                            // goes back to videoView.a. onPrepared seeks back to savedPosition,
                            // and the info listener selects pendingTrackIndex once rendering
                            // starts.
                            savedPosition    = videoView.getCurrentPosition();
                            hasSavedPosition = true;
                            // The map key is the row's language, so rows with the same language
                            // resolve to the same track index.
                            pendingTrackIndex =
                                languageTrackIndexes.get(audioLanguages.get(i));
                            videoView.d();
                            Map hashMap = new HashMap();
                            hashMap.put("User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) "
                                + "AppleWebKit/533.3 (KHTML, like Gecko) MAG200 "
                                + "stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                            hashMap.put("X-User-Agent",
                                "Model: MAG254; Link: Ethernet");
                            videoView.setAspectRatio(0);
                            videoView.a(
                                Uri.parse(IjkMoviesMobilePlayerActivity.this.url),
                                hashMap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes even when the switch threw.
                        dialog.cancel();
                    }
                });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        applyTabletLayout();
        try {
            if (!hasError) {
                String channelName = this.channelName;
                if (watchHistory.getNames().contains(channelName))
                    watchHistory.remove(channelName);
                hasError = false;
                if (videoView != null) videoView.d();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isReleased is set first, so the self-reposting updaters stop before videoView.d() is called.
     */
    @Override
    public void onDestroy() {
        isReleased = true;
        if (videoView != null) videoView.d();
        super.onDestroy();
    }

    /**
     * Sets hasError so a later onCompletion leaves the history entry alone, shows a short toast,
     * and returns false to report the error as not handled.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        hasError = true;
        applyTabletLayout();
        try {
            Toast.makeText(this,
                "This stream is currently offline. It will be back soon",
                Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls videoView.d() whenever a video view exists and flags releasedOnPause so onResume
     * reopens the stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            Log.d("ExoMoviesMobilePlayerA", "onPause: called");
            if (videoView != null) {
                videoView.d();
                releasedOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The player is released in onPause, so the stream is opened again here at the last
            // known position.
            if (releasedOnPause && videoView != null) {
                releasedOnPause = false;
                // onPrepared only seeks to savedPosition when hasSavedPosition is already true
                // from a language pick. The direct seekTo that follows is the resume path's own
                // seek to the last position.
                savedPosition = (int) lastPlayPosition;
                playUrl(url, false);
                videoView.seekTo((int) lastPlayPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(final IMediaPlayer iMediaPlayer) {
        applyTabletLayout();
        try {
            // The label reads width, an asterisk, then height, for example 1920 * 1080.
            if (resolutionLabel != null) {
                videoResolution = iMediaPlayer.getVideoWidth() + " * "
                    + iMediaPlayer.getVideoHeight();
                resolutionLabel.setText(videoResolution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new info listener is installed on each prepare. It returns true for every info event.
        iMediaPlayer.setOnInfoListener(
            new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer,
                        int what, int extra) {
                    // The track list is rebuilt when the first frame renders, and the pending
                    // audio choice is applied there, not in onPrepared.
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mediaPlayer    = (IjkMediaPlayer) iMediaPlayer;
                        IjkTrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
                        // Both collections are cleared first, so a reopen does not append
                        // duplicate rows.
                        audioLanguages.clear();
                        languageTrackIndexes.clear();
                        StringBuilder sb = new StringBuilder();
                        sb.append("onInfoooo: ");
                        sb.append(trackInfo.length);
                        Log.d("ExoMoviesMobilePlayerA", sb.toString());
                        // i3 is the track's index in the full track array, which is what
                        // selectTrack is given, not its position among the audio tracks. For
                        // example, tracks video, audio en and audio de give en mapped to 1 and de
                        // mapped to 2.
                        for (int i3 = 0; i3 < trackInfo.length; i3++) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("onInfo inside: ");
                            sb2.append(trackInfo[i3].getLanguage());
                            sb2.append(" ");
                            sb2.append(trackInfo[i3].getTrackType());
                            sb2.append(" ");
                            sb2.append(trackInfo[i3].getInfoInline());
                            Log.d("ExoMoviesMobilePlayerA", sb2.toString());
                            // Only audio tracks are listed in the language picker.
                            if (trackInfo[i3].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                                audioLanguages.add(trackInfo[i3].getLanguage());
                                languageTrackIndexes.put(
                                    trackInfo[i3].getLanguage(), i3);
                            }
                        }
                        // Only after a language pick: the current audio track is deselected and
                        // the picked one selected. hasSavedPosition is not cleared here, so later
                        // rendering starts apply the same choice again.
                        if (hasSavedPosition) {
                            Log.d("ExoMoviesMobilePlayerA",
                                "onPrepared: on info"
                                + pendingTrackIndex + " "
                                + mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                            mediaPlayer.deselectTrack(
                                mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                            IjkMoviesMobilePlayerActivity.this.mediaPlayer
                                .selectTrack(pendingTrackIndex);
                        }
                    }
                    return true;
                }
            });

        Log.d("ExoMoviesMobilePlayerA",
            "onPrepared: " + savedPosition + " " + videoView.getDuration());
        // Seeks to savedPosition only when it is flagged and within the duration. For example,
        // 700000 against a 600000 duration just starts playback without a seek.
        if (savedPosition <= videoView.getDuration() && hasSavedPosition) {
            videoView.start();
            videoView.seekTo(savedPosition);
        } else {
            videoView.start();
        }

        scheduleControlsHide();

        // Resume prompt, shown at most once per activity. If the history holds a position no later
        // than the duration, playback pauses and a dialog offers to resume or start over.
        // firstPrepare is cleared afterwards, so reopens never show the prompt.
        if (firstPrepare) {
            pendingChannel = channelName;
            if (watchHistory.getNames().contains(pendingChannel)) {
                // Stored positions are parsed as int milliseconds.
                final int channelTime =
                    Integer.parseInt(watchHistory.getPosition(pendingChannel));
                StringBuilder sb = new StringBuilder();
                sb.append("channelTime: ");
                sb.append(channelTime);
                sb.append(" ");
                sb.append(videoView.getDuration());
                Log.d("Robin", sb.toString());
                if (channelTime <= videoView.getDuration()) {
                    showControls();
                    videoView.pause();
                    playPauseImage.setImageResource(R.drawable.startplay);

                    final Dialog dialog = new Dialog(this);
                    View inflate = getLayoutInflater()
                        .inflate(R.layout.app_player_dialog, null);
                    // Requested before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(inflate);
                    try {
                        dialog.getWindow()
                            .setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Button resumeButton =
                        inflate.findViewById(R.id.dialog_resume);
                    Button startButton  =
                        inflate.findViewById(R.id.dialog_start);
                    // Cancelling the dialog leaves playback paused with the controls showing and
                    // the startplay icon.
                    dialog.setCancelable(true);

                    resumeButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                try {
                                    // Resume starts playback, seeks to the stored time and closes
                                    // the dialog. Both layouts are hidden first, then showControls
                                    // brings the lower controls back because they are GONE, and
                                    // the auto-hide is restarted.
                                    videoView.start();
                                    upperLayout.setVisibility(View.GONE);
                                    controlsLayout.setVisibility(View.GONE);
                                    playPauseImage.setImageResource(R.drawable.pauseplay);
                                    showControls();
                                    scheduleControlsHide();
                                    videoView.seekTo(channelTime);
                                    if (dialog.isShowing()) dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    startButton.setOnClickListener(
                        new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                try {
                                    // Start over removes the history entry so this position is not
                                    // offered again, then plays from the current position without
                                    // seeking.
                                    watchHistory.remove(
                                        IjkMoviesMobilePlayerActivity.this.pendingChannel);
                                    videoView.start();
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
            firstPrepare = false;
        }
    }

    /**
     * Uptime in milliseconds of the last DPAD left or right press. seekTask waits until one second
     * has passed since it.
     */
    public long lastInteractionTime;

    /**
     * A back press with the controls showing and a seek key on series content are consumed. Every
     * other path ends in super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD up and down only show the controls. DPAD left and right drive the deferred seek.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back press with the controls showing only hides them and the sample100 image, and
            // consumes the key.
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                ((ImageView) findViewById(R.id.sample100_img)).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                return true;
            }
            try {
                // Otherwise the activity is leaving. isReleased stops the updaters, and the
                // position is written to the history before super.onKeyDown handles back.
                isReleased = true;
                String channelName  = this.channelName;
                long   currentPosition = videoView.getCurrentPosition();
                StringBuilder sb = new StringBuilder();
                sb.append("back: ");
                sb.append(channelName);
                sb.append(" ");
                sb.append(currentPosition);
                sb.append(" ");
                sb.append(videoView.getDuration());
                Log.d("ExoMoviesMobilePlayerA", sb.toString());

                // History rules, with positions in milliseconds. Within the last minute of a known
                // duration the entry is removed; otherwise it is updated or added, but only past
                // the first minute. For a 600000 duration: 560000 removes the entry, 300000 stores
                // 300000, 45000 stores nothing.
                if (videoView.getDuration() >= 0) {
                    if (currentPosition >= videoView.getDuration() - 60000
                            && videoView.getDuration() != -1) {
                        if (watchHistory.getNames().contains(channelName))
                            watchHistory.remove(channelName);
                        Log.d("ExoMoviesMobilePlayerA", "onKeyDown: last minute...");
                    } else if (watchHistory.getNames().contains(channelName)) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("onKeyDown: update timing ");
                        sb2.append(currentPosition);
                        Log.d("ExoMoviesMobilePlayerA", sb2.toString());
                        // An existing entry keeps its old value when the position is 60000 or
                        // less.
                        if (currentPosition > 60000)
                            watchHistory.updatePosition(channelName, String.valueOf(currentPosition));
                    } else {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("onKeyDown: add timing ");
                        sb3.append(currentPosition);
                        Log.d("ExoMoviesMobilePlayerA", sb3.toString());
                        if (currentPosition > 60000)
                            watchHistory.addTime(channelName, String.valueOf(currentPosition));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
            // Center toggles playback directly on key-down.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                togglePlayback();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // For series content the seek keys are consumed with no effect.
                if (isSeries && contentType.equals("series")) return true;
                // Left drops any forward offset and switches the pending seek to backward.
                forwardSeconds  = 0;
                seekingForward  = false;
                seekingBackward = true;
                showControls();
                if (seekBar != null) seekBar.getIndicator().l.setVisibility(View.VISIBLE);
                // Overlay already open: this press only adds another -10 seconds and refreshes the
                // preview, while the pending seekTask keeps polling.
                if (seekLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                    backwardSeconds    -= 10;
                    // The preview is the current position plus the offset. For example, 25000 ms
                    // with -20 gives 5000. At -30 the result is -5000, which is not above 0, so
                    // the preview shows 0:00 and an empty bar.
                    long position = (long) videoView.getCurrentPosition()
                        + (long) (backwardSeconds * 1000);
                    if (position > 0) {
                        StringBuilder seekSb = new StringBuilder();
                        seekSb.append(timeFormatter.formatTime(position));
                        seekSb.append(" / ");
                        seekSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekTimeLabel.setText(seekSb.toString());
                        seekBar.setProgress(timeFormatter.calculate(
                            position, videoView.getDuration()));
                        StringBuilder barSb = new StringBuilder();
                        barSb.append("${PROGRESS}");
                        barSb.append(timeFormatter.formatTime(position));
                        seekBar.setIndicatorTextFormat(barSb.toString());
                        StringBuilder timeSb = new StringBuilder();
                        timeSb.append("");
                        timeSb.append(timeFormatter.formatTime(position));
                        currentTimeLabel.setText(timeSb.toString());
                    } else {
                        seekTimeLabel.setText("0:00 / "
                            + timeFormatter.formatTime(videoView.getDuration()));
                        seekBar.setProgress(0.0f);
                        seekBar.setIndicatorTextFormat("${PROGRESS}0:00");
                        currentTimeLabel.setText("0:00");
                    }
                } else {
                    // First press: seekDone is cleared and seekTask is posted before the overlay
                    // opens, then the same -10 second preview is computed.
                    this.seekDone = false;
                    new Handler().postDelayed(this.seekTask, 100);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    seekLayout.setVisibility(View.VISIBLE);
                    backwardSeconds    -= 10;
                    long position = (long) videoView.getCurrentPosition()
                        + (long) (backwardSeconds * 1000);
                    if (position > 0) {
                        StringBuilder seekSb = new StringBuilder();
                        seekSb.append(timeFormatter.formatTime(position));
                        seekSb.append(" / ");
                        seekSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekTimeLabel.setText(seekSb.toString());
                        seekBar.setProgress(timeFormatter.calculate(
                            position, videoView.getDuration()));
                        StringBuilder barSb2 = new StringBuilder();
                        barSb2.append("${PROGRESS}");
                        barSb2.append(timeFormatter.formatTime(position));
                        seekBar.setIndicatorTextFormat(barSb2.toString());
                        StringBuilder timeSb2 = new StringBuilder();
                        timeSb2.append("");
                        timeSb2.append(timeFormatter.formatTime(position));
                        currentTimeLabel.setText(timeSb2.toString());
                    } else {
                        seekTimeLabel.setText("0:00 / "
                            + timeFormatter.formatTime(videoView.getDuration()));
                        seekBar.setProgress(0.0f);
                        seekBar.setIndicatorTextFormat("${PROGRESS}0:00");
                        currentTimeLabel.setText("0:00");
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (isSeries && contentType.equals("series")) return true;
                // Right drops any backward offset and switches the pending seek to forward.
                backwardSeconds = 0;
                seekingForward  = true;
                seekingBackward = false;
                showControls();
                if (seekBar != null) seekBar.getIndicator().l.setVisibility(View.VISIBLE);
                if (seekLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                    forwardSeconds     += 10;
                    long position = (long) videoView.getCurrentPosition()
                        + (long) (forwardSeconds * 1000);
                    // Targets past the end preview the duration and a full bar. For example,
                    // position 590000 with +20 in a 600000 stream previews 600000.
                    if (position > videoView.getDuration()) {
                        StringBuilder seekSb = new StringBuilder();
                        seekSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekSb.append(" / ");
                        seekSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekTimeLabel.setText(seekSb.toString());
                        seekBar.setProgress(100.0f);
                        StringBuilder barSb = new StringBuilder();
                        barSb.append("${PROGRESS}");
                        barSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekBar.setIndicatorTextFormat(barSb.toString());
                        StringBuilder timeSb = new StringBuilder();
                        timeSb.append("");
                        timeSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        currentTimeLabel.setText(timeSb.toString());
                    } else {
                        StringBuilder seekSb2 = new StringBuilder();
                        seekSb2.append(timeFormatter.formatTime(position));
                        seekSb2.append(" / ");
                        seekSb2.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekTimeLabel.setText(seekSb2.toString());
                        seekBar.setProgress(timeFormatter.calculate(
                            position, videoView.getDuration()));
                        StringBuilder barSb2 = new StringBuilder();
                        barSb2.append("${PROGRESS}");
                        barSb2.append(timeFormatter.formatTime(position));
                        seekBar.setIndicatorTextFormat(barSb2.toString());
                        StringBuilder timeSb2 = new StringBuilder();
                        timeSb2.append("");
                        timeSb2.append(timeFormatter.formatTime(position));
                        currentTimeLabel.setText(timeSb2.toString());
                    }
                } else {
                    // First press: opens the overlay and starts seekTask, as in the left branch,
                    // then previews the first +10 seconds.
                    this.seekDone = false;
                    new Handler().postDelayed(this.seekTask, 100);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    seekLayout.setVisibility(View.VISIBLE);
                    forwardSeconds     += 10;
                    long position = (long) videoView.getCurrentPosition()
                        + (long) (forwardSeconds * 1000);
                    if (position > videoView.getDuration()) {
                        StringBuilder seekSb = new StringBuilder();
                        seekSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekSb.append(" / ");
                        seekSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekTimeLabel.setText(seekSb.toString());
                        seekBar.setProgress(100.0f);
                        StringBuilder barSb = new StringBuilder();
                        barSb.append("${PROGRESS}");
                        barSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekBar.setIndicatorTextFormat(barSb.toString());
                        StringBuilder timeSb = new StringBuilder();
                        timeSb.append("");
                        timeSb.append(timeFormatter.formatTime(videoView.getDuration()));
                        currentTimeLabel.setText(timeSb.toString());
                    } else {
                        StringBuilder seekSb2 = new StringBuilder();
                        seekSb2.append(timeFormatter.formatTime(position));
                        seekSb2.append(" / ");
                        seekSb2.append(timeFormatter.formatTime(videoView.getDuration()));
                        seekTimeLabel.setText(seekSb2.toString());
                        seekBar.setProgress(timeFormatter.calculate(
                            position, videoView.getDuration()));
                        StringBuilder barSb2 = new StringBuilder();
                        barSb2.append("${PROGRESS}");
                        barSb2.append(timeFormatter.formatTime(position));
                        seekBar.setIndicatorTextFormat(barSb2.toString());
                        StringBuilder timeSb2 = new StringBuilder();
                        timeSb2.append("");
                        timeSb2.append(timeFormatter.formatTime(position));
                        currentTimeLabel.setText(timeSb2.toString());
                    }
                }
            }
        } else {
            // Up and down only show the controls and restart the auto-hide.
            Log.d("ExoMoviesMobilePlayerA", "up/down button is pressed");
            showControls();
            scheduleControlsHide();
        }
        return super.onKeyDown(keyCode, event);
    }
}
