/*
 * Plays one video stream full screen on an ijkplayer IjkVideoView and drives it from a remote
 * control or touch controls, with a title, logo, clock and progress overlay that hides itself
 * after five seconds. The stream URL and display data arrive as intent extras; onCreate reads
 * them, starts playback through playChannel and starts the self-rescheduling clock, progress and
 * indicator Runnables built in the constructor. Left and right presses or the speed buttons add up
 * a seek offset shown in a preview, and seekTimeout performs the seek once a second passes without
 * a press. Next and previous pick a neighbouring item from a list chosen by the "portal" extra and
 * the category index, resolve its link or details when needed, and start a fresh instance of this
 * activity before finishing the current one. Playback positions go to a static PlaybackStore keyed
 * by the movie name, so a later launch can offer to resume.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.core.AppConstants;
import app.core.BaseMediaItem;
import app.core.CategoryItem;
import app.core.HttpHelper;
import app.core.LockedCategories;
import app.core.MediaItem;
import app.core.ProgressCalculator;
import app.core.SessionConfig;
import app.core.model.Channel;
import app.core.model.VodItem;
import iptv.player.data.storage.FavouritesManager;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import iptv.player.data.storage.StalkerFavouritesManager;

import net.http.request.queue.RequestQueueHolder;

import com.dalvaria.meplayerib4k.M3uVod.M3uMoviesActivity;
import com.dalvaria.meplayerib4k.M3uVod.M3uTvSeriesActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.warkiz.widget.IndicatorSeekBar;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Handles its own control clicks and the player's prepared, completion and error callbacks. All
 * timed behaviour runs as Runnables posted to main-thread Handlers; most of them check a flag or a
 * timestamp on each run and repost themselves until that flag or timestamp says stop.
 */
public class IjkBoxPlayerActivity extends AppCompatActivity implements View.OnClickListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener {

    /**
     * Static, so it outlives each instance and is shared with the instance relaunched on next or
     * previous; onCreate creates it only while it is still null. Entries are keyed by movieName
     * and hold a position in milliseconds as a string.
     */
    public static PlaybackStore resumeStore;
    /**
     * Display height snapped to a standard value in onCreate: anything strictly between 1000 and
     * 1400 becomes 1080 and anything strictly between 650 and 800 becomes 720, so a reported 1104
     * is stored as 1080; other heights are kept as reported.
     */
    public static int screenHeight;
    /**
     * Display width snapped the same way: strictly between 1850 and 2000 becomes 1920, strictly
     * between 1200 and 1350 becomes 1280, and any other width is kept.
     */
    public static int screenWidth;

    /**
     * Speed ladder shared by fast forward and rewind. Code compares playbackSpeed with these using
     * ==, which stays exact because every assignment to playbackSpeed in the class uses one of
     * these values or the equal literal 1.0F.
     */
    public static float speedNormal = 1.0F;
    public static float speedX2 = 2.0F;
    public static float speedX4 = 4.0F;
    public static float speedX8 = 8.0F;
    public static float speedX16 = 16.0F;
    public static float speedX32 = 32.0F;

    public TextView resolutionLabel;
    /**
     * Per-portal MediaItem store that playStalkerStream adds each item to before playing it;
     * category 2 of the non-M3U walkers reads it in reverse.
     */
    public StalkerFavouritesManager stalkerFavourites;
    public IndicatorSeekBar seekBar;
    /**
     * True while the auto-hide countdown for the controls runs. showControls reads it together
     * with the layout's visibility to choose between only refreshing controlsShownAt and starting
     * a new hide loop.
     */
    public boolean controlsVisible;
    /**
     * Set by onError and cleared at the start of playChannel; while set, onCompletion keeps the
     * resume entry instead of deleting it.
     */
    public boolean playbackError;
    public TextView durationLabel;
    /**
     * Formats millisecond values for the labels and converts between positions and seek bar
     * values.
     */
    public ProgressCalculator timeFormatter;
    public String movieName;
    public TextView playbackSpeedText;
    /**
     * Seek preview overlay. Its visibility marks whether a seek session is open, and
     * progressUpdater leaves the bar alone while it shows.
     */
    public LinearLayout forwardBackwardLayout;
    public ImageView playbackSpeedIcon;
    public TextView secForwardLabel;
    public DisplayMetrics displayMetrics;
    /**
     * Seconds added to resumePosition by forward presses in the current seek session; reset to
     * zero by backward presses and when seekTimeout commits.
     */
    public int seekSecondsForward;
    public boolean isTablet;
    /**
     * Backward counterpart, kept at zero or below because each press subtracts its step; three 10
     * s presses leave it at -30.
     */
    public int seekSecondsBack;
    public UiModeManager uiModeManager;
    /**
     * Direction of the pending seek; during a session exactly one of this and seekingBackward is
     * set, and seekTimeout reads both to decide which target to commit.
     */
    public boolean seekingForward;
    public LinearLayout optionsLayout;
    public boolean seekingBackward;
    /**
     * True until the first onPrepared of this instance; only that first preparation checks the
     * resume store and may show the resume dialog.
     */
    public boolean firstPlay;
    /**
     * Playback position in milliseconds saved before the stream is reopened, by onPause or by an
     * audio track choice, so onResume or onPrepared can seek back to it.
     */
    public int resumeTrackPosition;
    /**
     * Set by onPause after it calls the player view's d method; onResume reopens the stream only
     * when it finds this set, and clears it.
     */
    public boolean releasedOnPause;
    /**
     * Set when an audio track is chosen; it makes onPrepared seek to resumeTrackPosition and the
     * info listener switch to resumeTrack once rendering starts.
     */
    public boolean resumeRequested;
    /**
     * Index into the player's track info array of the audio track to select after reopening,
     * looked up through trackIndexes by the chosen language.
     */
    public int resumeTrack;
    public String streamUrl;
    public int episodePosition;
    /**
     * Uptime in milliseconds of the latest seek press or repeater step; seekTimeout commits the
     * pending seek once more than 1000 ms have passed since it.
     */
    public long lastSeekTime;
    public TextView dayLabel;
    public TextView dateLabel;
    public TextView timeLabel;
    /**
     * movieName as captured by the first onPrepared; the Start button of the resume dialog deletes
     * the store entry under this key.
     */
    public String resumeKey;
    public ImageView vodLogo;
    /**
     * Set by saveAndExit and onDestroy. It stops the clock and progress loops from reposting and
     * makes onMovieListDownloaded ignore late download results.
     */
    public boolean exiting;
    public TextView vodNameLabel;
    public TextView upperTitleLabel;
    /**
     * Page download in flight, if any; replaced by startNextDownload, which first flags the old
     * one cancelled.
     */
    public DownloadTask downloadTask;
    public TextView yearGenreLabel;
    /**
     * True from the moment a queued page download starts until onMovieListDownloaded runs, so
     * startNextDownload begins at most one queued download at a time.
     */
    public boolean downloadRunning;
    /**
     * From the vodOrSeries extra, defaulting to "vod". The manual seek methods return at once when
     * it is "series" and isSeries is also set.
     */
    public String vodOrSeries;
    /**
     * Uptime in milliseconds when the controls were last shown or refreshed; controlsHider hides
     * them once 5000 ms have passed since then.
     */
    public long controlsShownAt;
    public boolean isSeries;
    /**
     * Mirrors the seek bar's focus. onKeyDown uses it to decide whether left and right seek or
     * only bring up the controls.
     */
    public boolean seekbarFocused;
    public TextView vodDescLabel;
    /**
     * Base position in milliseconds that the pending forward or backward offset is applied to;
     * captured from the player, or carried over from the other direction's target when the
     * direction changes mid-session.
     */
    public int resumePosition;
    public ImageView livePoster;
    public LinearLayout tvLayout;
    public LinearLayout vodLayout;
    /**
     * Cleared whenever a label above normal speed is shown; the delayed check in setPlaybackSpeed
     * hides the label only when it finds this set.
     */
    public boolean speedLabelHidden;
    public ImageView playPauseIcon;
    public ImageView nextIcon;
    public ImageView prevIcon;
    public ImageView forwardIcon;
    public ImageView backwardIcon;
    /**
     * With rewindPending, gates when a new base position is captured: a backward press rebases
     * only while this is set, a forward press only while rewindPending is set, and each press
     * clears its own flag and sets the other.
     */
    public boolean seekStarted;
    public ImageView movieBackIcon;
    public ImageView audioTrackIcon;
    public ImageView favouriteIcon;
    public IjkVideoView videoView;
    public ImageView subtitleIcon;
    public String genre;
    public MediaController mediaController;
    public ImageView zoomIcon;
    public String year;
    /**
     * Set from the info callback once rendering starts and used there to list and switch audio
     * tracks.
     */
    public IjkMediaPlayer mediaPlayer;
    public ImageView settingsIcon;
    /**
     * Copied, with portalPassword, from AppConstants at creation and used in the path of the movie
     * URL built by fetchVodInfo.
     */
    public String portalUser;
    /**
     * Holds either the add_fav or the remove_fav string; the toggle methods compare it with
     * add_fav to decide whether to add or remove, so one of the updateFavouriteIcon methods must
     * have set it before a toggle has any effect.
     */
    public String favouriteText;
    public String portalPassword;
    /**
     * Item and its category taken from LockedCategories in onCreate; the non-M3U walkers replace
     * currentMovie and write it back to LockedCategories.current before relaunching.
     */
    public MediaItem currentMovie;
    /**
     * Form fields for the next fetchVodInfo POST, rebuilt by the M3U next and previous methods
     * just before each request; getParams copies it at send time.
     */
    public HashMap<String, String> requestParams;
    /**
     * Favourites for the non-M3U portals, looked up by item id and portal id.
     */
    public FavouritesManager favouritesManager;
    public CategoryItem currentSeries;
    public String streamId;
    public RelativeLayout upperLayout;
    /**
     * Index of the playing item inside the list chosen by the portal and categoryIndex. It arrives
     * in the "mIndex" extra, is stepped by next and previous, and is passed on to the relaunched
     * instance.
     */
    public int movieIndex;
    /**
     * String history keys for M3U items, each the server URL followed by a stream id or a channel
     * name.
     */
    public HistoryStore recentStore;
    public LinearLayout controlsLayout;
    /**
     * From the "catIndex" extra; picks the list next and previous walk. For m3uplay, 0 and values
     * above 2 both walk MoviesOneActivity.movieList; for the non-M3U path, 0 walks
     * LockedCategories.items and values above 2 walk currentSeries.items; 1 and 2 select stored
     * lists in both. The abnormal paths only pass it on.
     */
    public int categoryIndex;
    public String resolutionText;
    /**
     * Background link resolver for the item being switched to; a newer one flags the previous one
     * cancelled so only the latest result is played.
     */
    public UrlFetchTask urlLoader;
    /**
     * Target of the M3U next and previous methods; stays null when the index is already at either
     * end, in which case no request is sent.
     */
    public VodItem nextMovie;
    /**
     * Audio track languages in player track order, rebuilt when rendering starts and listed by the
     * audio track dialog.
     */
    public ArrayList<String> trackLanguages = new ArrayList<>();
    /**
     * Language to track index. Two tracks with the same language keep only the later index, so
     * with tracks 1 and 3 both tagged with one language, either list row selects track 3.
     */
    public HashMap<String, Integer> trackIndexes = new HashMap<>();
    /**
     * Main-thread handler used only for the progress loop; the other loops post through handlers
     * created on the spot.
     */
    public Handler handler = new Handler();
    public String description = "";
    public String logoUrl = "";
    public String infoText = "";
    /**
     * Elapsed-realtime of the last manual seek press; a press less than tapWindowMs (500 ms) after
     * it counts as consecutive and may get a larger step.
     */
    public long lastTapTime;
    public long tapWindowMs;
    /**
     * Seconds added per forward step; set from the press cadence in seekForward or from the speed
     * level in the speed repeater, where normal speed gives 0.
     */
    public int forwardStep;
    public int backwardStep;
    /**
     * Consecutive quick presses so far, shared by both directions and reset to zero after any gap
     * of 500 ms or more.
     */
    public int tapCount;
    public Runnable clockTicker;
    public String currentPositionText;
    public String durationText;
    public Runnable progressUpdater;
    /**
     * Number of indicatorHider runs since it was last reset; it stops reposting once this reaches
     * 5.
     */
    public int indicatorHideCount;
    public Runnable indicatorHider;
    /**
     * Set when seekTimeout commits a seek, ending its 100 ms polling; cleared when a new seek
     * session starts the polling again.
     */
    public boolean seekTimedOut;
    public Runnable seekTimeout;
    /**
     * Pending page ranges for the series being browsed. The head is the range in flight and is
     * removed only when its download finishes.
     */
    public List<DownloadItem> downloadQueue;
    /**
     * When set, controlsHider stops polling and leaves the controls as they are; pause, the info
     * key and the speed buttons set it to keep the controls from auto-hiding.
     */
    public boolean controlsHidden;
    public Runnable controlsHider;
    /**
     * Forward target in milliseconds, resumePosition plus seekSecondsForward times 1000; a
     * backward press that follows uses it as its new base.
     */
    public int seekTargetMs;
    /**
     * Backward target in milliseconds, computed the same way from seekSecondsBack; a forward press
     * that follows uses it as its new base.
     */
    public int forwardPosition;
    /**
     * Keep the forward or backward speed repeater reposting every 100 ms; cleared by manual seeks
     * and by resetSeekState.
     */
    public boolean forwardHolding;
    public boolean backwardHolding;
    /**
     * When set, the next press of that speed button first calls resetSeekState. Each button clears
     * only its own flag and resetSeekState sets both again, so switching direction restarts from
     * normal speed.
     */
    public boolean forwardStarted;
    public boolean backwardStarted;
    /**
     * Current speed level, one of the ladder constants. It sets only the repeaters' step size and
     * the speed label; the shown code does not pass it to the player.
     */
    public float playbackSpeed;
    /**
     * Set when the next forward press should capture a new base position; see seekStarted.
     */
    public boolean rewindPending;
    public Runnable forwardRepeater;
    public Runnable backwardRepeater;
    /**
     * String keys of M3U favourites, each the server URL followed by a stream id.
     */
    public FavouritesStore favouritesList;
    /**
     * Reusable list rebuilt from favourites or history by the M3U next and previous methods before
     * they index into it.
     */
    public Vector<VodItem> playlist;

    /**
     * Sets the seek defaults and builds every Runnable. None of them is posted before onCreate, so
     * the views they use exist by the time they run.
     */
    public IjkBoxPlayerActivity() {
        new Vector<>();
        new Vector<>();
        lastTapTime = 0L;
        tapWindowMs = 500L;
        forwardStep = 10;
        backwardStep = 10;
        tapCount = 0;
        // Refreshes the day, date and time labels and reposts itself on a new Handler every 20 s
        // until exiting is set; an exception ends the chain, since the repost sits inside the same
        // try.
        clockTicker = new Runnable() {
            @Override
            public void run() {
                try {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
                    SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
                    // The labels stay null until onCreate has found them.
                    if (dayLabel != null && dateLabel != null && timeLabel != null) {
                        dayLabel.setText(sdf.format(cal.getTime()));
                        dateLabel.setText(sdf2.format(cal.getTime()));
                        timeLabel.setText(sdf3.format(cal.getTime()));
                    }
                    if (!exiting) {
                        new Handler().postDelayed(clockTicker, 20000L);
                    }
                } catch (Exception e) {
                    Log.d("Devon", "Exception in setTime");
                }
            }
        };
        currentPositionText = "";
        durationText = "";
        // Every 500 ms, unless a seek preview is showing, writes "position/-remaining" to the
        // label and moves the bar. Skipping while the preview is visible keeps the preview's
        // target from being overwritten by the real position.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (forwardBackwardLayout.getVisibility() != View.VISIBLE && videoView != null) {
                        long duration = videoView.getDuration();
                        long currentPosition = videoView.getCurrentPosition();

                        // A negative duration, as for a stream of unknown length, is treated as 0.
                        if (videoView.getDuration() < 0) {
                            duration = 0L;
                        }

                        currentPositionText = timeFormatter.formatTime(currentPosition);
                        durationText = timeFormatter.formatTime(duration);

                        // Past the end the label shows the duration in place of the position.
                        // Example: at 65 000 ms of a 3 600 000 ms movie the label reads the
                        // formatted 65 s, then "/-", then the formatted 3 535 000 ms that remain.
                        if (currentPosition > duration)
                            durationLabel.setText(durationText + "/-" + timeFormatter.formatTime(duration - currentPosition));
                        else
                            durationLabel.setText(currentPositionText + "/-" + timeFormatter.formatTime(duration - currentPosition));

                        // The bar's max is set to 100 in onCreate; calculate turns position and
                        // duration into the value set here.
                        int seekProgress = timeFormatter.calculate(currentPosition, duration);
                        seekBar.setProgress(seekProgress);
                        // ${PROGRESS} is the seek bar library's placeholder, followed here by the
                        // formatted position.
                        seekBar.setIndicatorTextFormat("${PROGRESS}" + currentPositionText);
                    }
                    // Reposts on the shared handler; an exception thrown above skips this line and
                    // ends the updates.
                    if (!exiting)
                        handler.postDelayed(this, 500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        indicatorHideCount = 0;
        // Hides the seek bar's floating indicator again at 50 ms intervals. With the count reset
        // to 0 in onCreate it runs six times: the runs at counts 0 to 4 repost, the run at count 5
        // does not.
        indicatorHider = new Runnable() {
            @Override
            public void run() {
                IndicatorSeekBar bar = seekBar;
                if (bar != null)
                    bar.getIndicator().l.setVisibility(View.INVISIBLE);
                if (indicatorHideCount < 5)
                    new Handler().postDelayed(indicatorHider, 50L);
                indicatorHideCount++;
            }
        };
        seekTimedOut = false;
        // Polls every 100 ms. Once more than 1000 ms pass since lastSeekTime, it commits the
        // pending seek, clears the seek state, hides the preview and indicator, gives the control
        // icons back their focus and shows the controls.
        seekTimeout = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - lastSeekTime > 1000L) {
                        seekTimedOut = true;

                        if (secForwardLabel != null) {

                            Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(resumePosition));

                            // Forward commit: the player is sent to the base position plus the
                            // accumulated seconds times 1000, or to the duration when the check
                            // below fails.
                            if (seekingForward) {
                                Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(seekTargetMs));
                                if (videoView != null) {
                                    if (resumePosition + seekSecondsForward <= videoView.getDuration()) {
                                        seekSecondsForward = seekSecondsForward * 1000;
                                        videoView.seekTo(resumePosition + seekSecondsForward);
                                    } else {
                                        videoView.seekTo(videoView.getDuration());
                                    }
                                }
                            }

                            // Backward commit: seekSecondsBack is zero or negative, so the
                            // position sent to the player lies at or before the base.
                            if (seekingBackward) {
                                Log.d("ExoNewMoviesPlayerAct", "run: " + timeFormatter.formatTime(forwardPosition));
                                if (videoView != null) {
                                    if (resumePosition + seekSecondsBack <= videoView.getDuration()) {
                                        seekSecondsBack = seekSecondsBack * 1000;
                                        videoView.seekTo(resumePosition + seekSecondsBack);
                                    } else {
                                        videoView.seekTo(videoView.getDuration());
                                    }
                                }
                            }

                            // Returns to normal speed and, 150 ms later, re-arms base capture for
                            // both directions.
                            resetSeekState();
                            // Undoes the seek bar's key listener, which points down-focus at the
                            // seek bar itself while the icons are not focusable.
                            seekBar.setNextFocusDownId(R.id.play_pause_icon);
                            enableControlFocus();
                            // Clearing both accumulators makes the next session start from a
                            // freshly captured base.
                            seekSecondsForward = 0;
                            seekSecondsBack = 0;

                            seekingForward = false;
                            seekingBackward = false;

                            forwardBackwardLayout.setVisibility(View.GONE);

                            if (seekBar != null)
                                seekBar.getIndicator().l.setVisibility(View.INVISIBLE);

                            showControls();
                        }

                    } else {
                        // Keeps polling only while no commit has happened in this session.
                        if (!seekTimedOut) {
                            new Handler().postDelayed(seekTimeout, 100L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        downloadQueue = new ArrayList<>();
        controlsHidden = false;
        // Polls every 200 ms; once 5000 ms pass since controlsShownAt it hides the controls and
        // title area and clears controlsVisible. Setting controlsHidden stops the polling, which
        // is how pause keeps the controls on screen.
        controlsHider = new Runnable() {
            @Override
            public void run() {
                try {
                    if (SystemClock.uptimeMillis() - controlsShownAt > 5000L) {
                        controlsHidden = true;
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.setVisibility(View.GONE);
                        controlsVisible = false;
                    } else {
                        if (!controlsHidden) {
                            new Handler().postDelayed(controlsHider, 200L);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        seekTargetMs = 0;
        forwardPosition = 0;
        forwardHolding = false;
        backwardHolding = false;
        // Both speed buttons start armed to reset state on their first press, and the first
        // forward press captures its base.
        forwardStarted = true;
        backwardStarted = true;
        playbackSpeed = 1.0F;
        rewindPending = true;
        // Applies one speed step every 100 ms while forwardHolding stays set. At x4 each run adds
        // 4 s to the pending offset, so a second of holding moves the preview 40 s past the base;
        // each run also refreshes lastSeekTime, so seekTimeout does not commit while the repeater
        // runs.
        forwardRepeater = new Runnable() {
            @Override
            public void run() {
                try {
                    forwardThePlaybackSpeedPlease();
                    if (forwardHolding) {
                        new Handler().postDelayed(forwardRepeater, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Rewind counterpart, subtracting speed-many seconds on each 100 ms run while
        // backwardHolding stays set.
        backwardRepeater = new Runnable() {
            @Override
            public void run() {
                try {
                    backwardThePlaybackSpeedPlease();
                    if (backwardHolding) {
                        new Handler().postDelayed(backwardRepeater, 100L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        favouritesList = null;
        playlist = new Vector<>();
        new Runnable() {
            @Override
            public void run() {
                playChannel(streamUrl, false);
            }
        };
    }

    /**
     * Handles one right press while seeking; series playback is excluded. It captures the base
     * when due, picks a step from the press cadence, adds it to seekSecondsForward and shows the
     * target in the preview; seekTimeout later performs the actual seek.
     */
    public final void seekForward() {
        try {
            if (isSeries && vodOrSeries.equals("series"))
                return;

            seekStarted = true;
            seekSecondsBack = 0;
            // Captures the base only when a forward press is due to rebase: after backward presses
            // it continues from the backward target, otherwise it starts from the current playback
            // position.
            if (rewindPending) {
                if (seekingBackward) {
                    resumePosition = forwardPosition;
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                } else {
                    resumePosition = videoView.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }
                rewindPending = false;
            }

            seekingForward = true;
            seekingBackward = false;
            // A manual press stops both speed repeaters.
            forwardHolding = false;
            backwardHolding = false;
            showControls();

            if (seekBar != null) {
                seekBar.getIndicator().l.setVisibility(View.VISIBLE);
            }

            long nowForward = SystemClock.elapsedRealtime();

            // Step from cadence. Example with presses 300 ms apart after a pause: the first press
            // resets the count and gets 10 s, the presses that see counts 1 to 5 also get 10 s,
            // and the one that sees count 6 gets 30 s, so seven presses add 90 s.
            if ((nowForward - lastTapTime) < tapWindowMs) {
                // consecutive tap
                if (tapCount >= 0 && tapCount <= 5) {
                    forwardStep = 10;
                } else if (tapCount >= 5 && tapCount <= 10) {
                    forwardStep = 30;
                } else if (tapCount >= 15 && tapCount <= 20) {
                    forwardStep = 60;
                } else {
                    forwardStep = 120;
                }
            } else {
                // Reset on a long pause so single clicks reset to baseline
                forwardStep = 10;
                tapCount = 0;
            }
            tapCount += 1;
            lastTapTime = SystemClock.elapsedRealtime();

            // With the preview already up, only the offset and labels change; otherwise this press
            // opens a session, clearing seekTimedOut and starting the 100 ms commit poll.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                seekSecondsForward = seekSecondsForward + forwardStep;
                // Example: a base of 120 000 ms with 30 s accumulated gives a target of 150 000
                // ms.
                seekTargetMs = resumePosition + (seekSecondsForward * 1000);

                // Beyond the duration, the preview, bar and label are pinned to the end.
                if (seekTargetMs <= videoView.getDuration()) {
                    secForwardLabel.setText(timeFormatter.formatTime(seekTargetMs) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.calculate(seekTargetMs, videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetMs));
                    durationLabel.setText(timeFormatter.formatTime(seekTargetMs) + "/-" + timeFormatter.formatTime(videoView.getDuration() - seekTargetMs));
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    seekBar.setProgress(100.0F);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
            } else {
                seekTimedOut = false;
                new Handler().postDelayed(seekTimeout, 100L);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                seekSecondsForward = seekSecondsForward + forwardStep;
                seekTargetMs = resumePosition + (seekSecondsForward * 1000);

                if (seekTargetMs <= videoView.getDuration()) {
                    secForwardLabel.setText(timeFormatter.formatTime(seekTargetMs) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.calculate(seekTargetMs, videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetMs));
                    durationLabel.setText(timeFormatter.formatTime(seekTargetMs) + "/-" + timeFormatter.formatTime(videoView.getDuration() - seekTargetMs));
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    seekBar.setProgress(100.0F);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speed-repeater step forward. It rebases like seekForward but takes its step from the current
     * speed level, 0 at normal and 2 to 32 seconds above it, has no series check, and leaves the
     * holding flags alone so the repeater keeps going.
     */
    public final void forwardThePlaybackSpeedPlease() {
        try {
            if (videoView == null) return;

            seekStarted = true;
            seekSecondsBack = 0;

            if (rewindPending) {
                if (seekingBackward) {
                    resumePosition = forwardPosition;
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: if");
                } else {
                    resumePosition = videoView.getCurrentPosition();
                    Log.d("ExoNewMoviesPlayerAct", "forwardThePlaybackSpeedPlease: else");
                }
                rewindPending = false;
            }

            seekingForward = true;
            seekingBackward = false;

            if (seekBar != null) {
                seekBar.getIndicator().l.setVisibility(View.VISIBLE);
            }

            if (playbackSpeed == speedNormal) {
                forwardStep = 0;
            } else if (playbackSpeed == speedX2) {
                forwardStep = 2;
            } else if (playbackSpeed == speedX4) {
                forwardStep = 4;
            } else if (playbackSpeed == speedX8) {
                forwardStep = 8;
            } else if (playbackSpeed == speedX16) {
                forwardStep = 16;
            } else if (playbackSpeed == speedX32) {
                forwardStep = 32;
            }

            // Same session handling as seekForward: extend an open preview, or open one and start
            // the commit poll.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                seekSecondsForward = seekSecondsForward + forwardStep;
                seekTargetMs = resumePosition + (seekSecondsForward * 1000);

                if (seekTargetMs <= videoView.getDuration()) {
                    secForwardLabel.setText(timeFormatter.formatTime(seekTargetMs) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.calculate(seekTargetMs, videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetMs));

                    durationLabel.setText(timeFormatter.formatTime(seekTargetMs) + "/-" + timeFormatter.formatTime(videoView.getDuration() - seekTargetMs));
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    seekBar.setProgress(100.0F);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));

                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
            } else {
                seekTimedOut = false;
                new Handler().postDelayed(seekTimeout, 100L);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                seekSecondsForward = seekSecondsForward + forwardStep;
                seekTargetMs = resumePosition + (seekSecondsForward * 1000);

                if (seekTargetMs <= videoView.getDuration()) {
                    secForwardLabel.setText(timeFormatter.formatTime(seekTargetMs) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.calculate(seekTargetMs, videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(seekTargetMs));

                    durationLabel.setText(timeFormatter.formatTime(seekTargetMs) + "/-" + timeFormatter.formatTime(videoView.getDuration() - seekTargetMs));
                } else {
                    secForwardLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    seekBar.setProgress(100.0F);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));

                    durationLabel.setText(timeFormatter.formatTime(videoView.getDuration()) + "/-00:00:00");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes currentMovie in favouritesManager for the current portal id. It needs both
     * currentMovie and currentSeries and refuses with a toast when the category's
     * favouritesDisabled equals 1; favouriteText picks the direction and is switched together with
     * the icon.
     */
    public final void toggleFavourite() {
        try {
            if (currentMovie != null && currentSeries != null) {
                if (currentSeries.favouritesDisabled == 1) {
                    Toast.makeText(IjkBoxPlayerActivity.this, "Cannot add to favorites...", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (favouriteText.equals(getResources().getString(R.string.add_fav))) {
                    if (favouritesManager != null) {
                        favouriteText = getResources().getString(R.string.remove_fav);
                        favouritesManager.add(currentMovie, AppConstants.portalId);
                        favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                        Toast.makeText(IjkBoxPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        if (favouritesManager != null) {
                            favouriteText = getResources().getString(R.string.add_fav);
                            favouritesManager.remove(currentMovie, AppConstants.portalId);
                            favouriteIcon.setBackgroundResource(R.drawable.favourite);
                            Toast.makeText(IjkBoxPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread from DownloadTask.onPostExecute. It drops the finished head of the
     * queue, clears downloadRunning and starts the next queued range; once exiting is set the
     * queue is left as it is.
     */
    public void onMovieListDownloaded() {
        if (exiting)
            return;

        try {
            Log.d("ExoNewMoviesPlayerAct", "onMovieListDownloaded: movies");

            downloadQueue.remove(0);
            downloadRunning = false;
            startNextDownload();
            int status = HttpHelper.statusCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next item for the m3uplay portal. It advances movieIndex within the list chosen by
     * categoryIndex and, when there is a next item, posts a get_vod_info request whose response
     * relaunches the player on it; at the last index nothing happens.
     */
    public final void playNextM3uMovie() {
        try {
            if (MoviesOneActivity.movieList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    int size = MoviesOneActivity.movieList.size();
                    if (movieIndex + 1 < size) {
                        movieIndex++;
                        nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                    }
                } else if (categoryIndex == 1) {
                    playlist.clear();
                    if (favouritesList != null) {
                        // Only keys for the current server whose id is known to VodItem.byStreamId
                        // enter the playlist, so its order follows the stored keys minus those
                        // skipped.
                        Iterator<String> iter = favouritesList.getAll().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                // Example: a key made of the server URL followed by 123 is looked
                                // up as 123.
                                if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    playlist.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (playlist != null && !playlist.isEmpty()) {
                            if (movieIndex + 1 < playlist.size()) {
                                movieIndex++;
                                nextMovie = playlist.get(movieIndex);
                            }
                        }
                    }
                } else if (categoryIndex == 2) {
                    playlist.clear();
                    if (recentStore != null) {
                        Vector<String> items = recentStore.getAll();
                        // History keys are walked from last to first, so the playlist is in
                        // reverse stored order, filtered as favourites are.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            String key = items.get(i);
                            if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                playlist.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                            }
                        }

                        if (playlist != null && !playlist.isEmpty()) {
                            if (movieIndex + 1 < playlist.size()) {
                                movieIndex++;
                                nextMovie = playlist.get(movieIndex);
                            }
                        }
                    }
                } else {
                    int size = MoviesOneActivity.movieList.size();
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndex + " " + size);
                    if (movieIndex + 1 < size){
                        movieIndex++;
                        nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                    }
                }

                if (nextMovie != null) {
                    // Fresh parameters each time: the account credentials, the get_vod_info action
                    // and the target's stream id.
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.streamId);

                    // The source tag ends up in the "sFocus" extra, so the relaunched player puts
                    // focus back on the next button.
                    fetchVodInfo("nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next item for the non-M3U portals. Each branch steps movieIndex within its list and either
     * resolves a play link in the background or relaunches with the item's command directly; at
     * the last loaded item nothing happens.
     */
    public final void playNextStalkerMovie() {
        try {
            if (categoryIndex == 0) {
                if (currentSeries == null || currentMovie == null)
                    return;

                int totalSize = LockedCategories.items.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + movieIndex + " " + totalSize + " " + currentSeries.totalCount);
                if (movieIndex + 1 >= totalSize)
                    return;

                movieIndex++;
                // Loads more when stepping onto the last loaded item while the server reports
                // more. Example: with pageSize 14, 28 items loaded and a total of 100, moving to
                // index 27 gives page 28 / 14 = 2 and queues pages 2 to 3.
                if (totalSize < currentSeries.totalCount && movieIndex + 1 == totalSize) {
                    int page = (movieIndex + 1) / currentSeries.pageSize;
                    queueDownload(currentSeries, page, page + 1);
                }

                MediaItem nextItem = currentMovie = LockedCategories.items.get(movieIndex);
                LockedCategories.current = nextItem;
                Log.d("ExoNewMoviesPlayerAct", ": " + nextItem.cmd);
                // Items that need a link are resolved by UrlFetchTask on a new thread, and the
                // previous loader is flagged cancelled so its result is dropped; other items play
                // their cmd as it is.
                if (nextItem.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, nextItem.cmd, nextItem, "nextmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(nextItem.cmd, nextItem.description, nextItem.logo, nextItem.name, "nextmovie");
                }
            } else if (categoryIndex == 1) {
                if (favouritesManager == null)
                    return;

                // Category 1 walks the favourites stored for the current portal id.
                Vector<MediaItem> items = favouritesManager.getItems(AppConstants.portalId);

                if (items.isEmpty())
                    return;

                int totalSize = items.size();
                if (movieIndex + 1 >= totalSize)
                    return;

                movieIndex++;
                currentMovie = items.get(movieIndex);
                LockedCategories.current = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, currentMovie.cmd, currentMovie, "nextmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(currentMovie.cmd, currentMovie.description, currentMovie.logo, currentMovie.name, "nextmovie");
                }
            } else if (categoryIndex == 2) {
                if (stalkerFavourites == null)
                    return;

                // Category 2 walks stalkerFavourites in reverse; playStalkerStream adds each item
                // it is about to play to that store.
                Vector<MediaItem> items = new Vector<MediaItem>();
                items.clear();
                Vector<MediaItem> backItems = stalkerFavourites.getItems(AppConstants.portalId);
                for (int i = backItems.size() - 1; i >= 0; i--) {
                    items.add(backItems.get(i));
                }

                if (items.isEmpty())
                    return;

                int totalSize = items.size();
                if (movieIndex + 1 >= totalSize)
                    return;

                movieIndex++;
                currentMovie = items.get(movieIndex);
                LockedCategories.current = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, currentMovie.cmd, currentMovie, "nextmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(currentMovie.cmd, currentMovie.description, currentMovie.logo, currentMovie.name, "nextmovie");
                }
            } else {
                // Other categories walk currentSeries.items, loading further pages the same way as
                // category 0.
                if (currentSeries == null || currentMovie == null)
                    return;

                int totalSize = currentSeries.items.size();
                Log.d("ExoNewMoviesPlayerAct", ": " + movieIndex + " " + totalSize + " " + currentSeries.totalCount);
                if (movieIndex + 1 >= totalSize)
                    return;

                movieIndex++;
                if (totalSize < currentSeries.totalCount && movieIndex + 1 == totalSize) {
                    Log.d("ExoNewMoviesPlayerAct", ": load new chunk please....");
                    int page = (movieIndex + 1) / currentSeries.pageSize;
                    queueDownload(currentSeries, page, page + 1);
                }

                MediaItem nextItem = currentMovie = currentSeries.items.get(movieIndex);
                LockedCategories.current = nextItem;
                Log.d("ExoNewMoviesPlayerAct", ": " + nextItem.cmd);
                if (nextItem.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, nextItem.cmd, nextItem, "nextmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(nextItem.cmd, nextItem.description, nextItem.logo, nextItem.name, "nextmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Next item for the abnormal portal, walking M3uMoviesActivity.movieList. It saves the resume
     * position, records the channel in history and relaunches the player on the next channel with
     * the same portal.
     */
    public final void playNextNonStalkerM3uMovie() {
        try {
            if (M3uMoviesActivity.movieList != null && !M3uMoviesActivity.movieList.isEmpty()) {
                int size = M3uMoviesActivity.movieList.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uMoviePlease: " + movieIndex + " " + size);
                if (movieIndex + 1 < size) {
                    movieIndex++;
                    Channel ch = M3uMoviesActivity.movieList.get(movieIndex);
                    if (ch != null) {

                        try {
                            // saveAndExit already calls finish; the code after it still runs, so
                            // the new instance is started from an activity that is finishing.
                            saveAndExit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (recentStore != null) {
                            // History keys here use the channel name in place of a stream id,
                            // matching the streamId extra sent below.
                            if (!recentStore.getAll().contains(AppConstants.serverUrl + ch.name)) {
                                recentStore.add(AppConstants.serverUrl + ch.name);
                            }
                        }

                        Intent playerIntent = new Intent(IjkBoxPlayerActivity.this, IjkBoxPlayerActivity.class);
                        playerIntent.putExtra("url", ch.url);
                        playerIntent.putExtra("name", ch.name);
                        playerIntent.putExtra("description", "");
                        playerIntent.putExtra("orgName", ch.name);
                        playerIntent.putExtra("logo", ch.logo);
                        playerIntent.putExtra("vodOrSeries", "vod");
                        playerIntent.putExtra("mIndex", movieIndex);
                        playerIntent.putExtra("catIndex", categoryIndex);
                        playerIntent.putExtra("sFocus", "natural");
                        playerIntent.putExtra("streamId", ch.name);
                        playerIntent.putExtra("mGenre", "");
                        playerIntent.putExtra("mYear", "");
                        playerIntent.putExtra("portal", "abnormal");
                        startActivity(playerIntent);

                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Series counterpart walking M3uTvSeriesActivity.visibleItems; the relaunch keeps the
     * abnormal_series portal so the next press comes back here.
     */
    public final void playNextNonStalkerM3uSeries() {
        try {
            if (M3uTvSeriesActivity.visibleItems != null && !M3uTvSeriesActivity.visibleItems.isEmpty()) {
                int size = M3uTvSeriesActivity.visibleItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playNextNonStalkerM3uSeriesPlease: " + movieIndex + " " + size);
                if(movieIndex + 1 < size) {
                    movieIndex++;
                    Channel ch = M3uTvSeriesActivity.visibleItems.get(movieIndex);
                    if (ch != null) {

                        try {
                            saveAndExit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (recentStore != null) {
                            if (!recentStore.getAll().contains(AppConstants.serverUrl + ch.name)) {
                                recentStore.add(AppConstants.serverUrl + ch.name);
                            }
                        }

                        Intent playerIntent = new Intent(IjkBoxPlayerActivity.this, IjkBoxPlayerActivity.class);
                        playerIntent.putExtra("url", ch.url);
                        playerIntent.putExtra("name", ch.name);
                        playerIntent.putExtra("description", "");
                        playerIntent.putExtra("orgName", ch.name);
                        playerIntent.putExtra("logo", ch.logo);
                        playerIntent.putExtra("vodOrSeries", "vod");
                        playerIntent.putExtra("mIndex", movieIndex);
                        playerIntent.putExtra("catIndex", categoryIndex);
                        playerIntent.putExtra("sFocus", "natural");
                        playerIntent.putExtra("streamId", ch.name);
                        playerIntent.putExtra("mGenre", "");
                        playerIntent.putExtra("mYear", "");
                        playerIntent.putExtra("portal", "abnormal_series");
                        startActivity(playerIntent);

                        finish();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextM3uMovie that steps movieIndex down; at index 0 nothing happens.
     */
    public final void playPreviousM3uMovie() {
        try {
            if (MoviesOneActivity.movieList != null) {
                nextMovie = null;
                if (categoryIndex == 0) {
                    Log.d("ExoNewMoviesPlayerAct", "playNextMoviePlease: " + movieIndex);
                    if (movieIndex - 1 >= 0) {
                        movieIndex--;
                        nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                    }
                } else if (categoryIndex == 1) {

                    if (favouritesList != null) {
                        playlist.clear();
                        Iterator<String> iter = favouritesList.getAll().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    playlist.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (playlist != null && !playlist.isEmpty()) {
                            if (movieIndex - 1 >= 0) {
                                movieIndex--;
                                nextMovie = playlist.get(movieIndex);
                            }
                        }
                    }
                } else if (categoryIndex == 2) {

                    if (recentStore != null) {
                        playlist.clear();
                        Vector<String> items = recentStore.getAll();
                        for (int i = items.size() - 1; i >= 0; i--) {
                            String key = items.get(i);
                            if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                playlist.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                            }
                        }

                        if (playlist != null && !playlist.isEmpty()) {
                            if (movieIndex - 1 >= 0) {
                                movieIndex--;
                                nextMovie = playlist.get(movieIndex);
                            }
                        }
                    }
                } else {
                    if (movieIndex - 1 >= 0) {
                        movieIndex--;
                        nextMovie = MoviesOneActivity.movieList.get(movieIndex);
                    }
                }

                if (nextMovie != null) {
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", nextMovie.streamId);

                    // previousmovie puts focus on the previous button in the relaunched player.
                    fetchVodInfo("previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextStalkerMovie that steps movieIndex down; it queues no page downloads.
     */
    public final void playPreviousStalkerMovie() {
        try {
            // Category 0 still requires both currentSeries and currentMovie before it moves,
            // although it walks LockedCategories.items.
            if (categoryIndex == 0) {
                if (currentSeries == null || currentMovie == null)
                    return;

                if (movieIndex - 1 < 0)
                    return;

                movieIndex--;
                currentMovie = LockedCategories.items.get(movieIndex);
                LockedCategories.current = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(currentMovie.cmd, currentMovie.description, currentMovie.logo, currentMovie.name, "previousmovie");
                }
            } else if (categoryIndex == 1) {
                if (favouritesManager == null)
                    return;

                Vector<MediaItem> items = favouritesManager.getItems(AppConstants.portalId);

                if (items.isEmpty())
                    return;

                if (movieIndex - 1 < 0)
                    return;

                movieIndex--;
                currentMovie = items.get(movieIndex);
                LockedCategories.current = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(currentMovie.cmd, currentMovie.description, currentMovie.logo, currentMovie.name, "previousmovie");
                }
            } else if (categoryIndex == 2) {
                if (stalkerFavourites == null)
                    return;

                Vector<MediaItem> items = new Vector<MediaItem>();
                items.clear();
                Vector<MediaItem> backItems = stalkerFavourites.getItems(AppConstants.portalId);
                for (int i = backItems.size() - 1; i >= 0; i--) {
                    items.add(backItems.get(i));
                }

                if (items.isEmpty())
                    return;

                if (movieIndex - 1 < 0)
                    return;

                movieIndex--;
                currentMovie = items.get(movieIndex);
                LockedCategories.current = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(currentMovie.cmd, currentMovie.description, currentMovie.logo, currentMovie.name, "previousmovie");
                }
            } else {
                if (currentSeries == null || currentMovie == null)
                    return;

                if (movieIndex - 1 < 0)
                    return;

                movieIndex--;
                currentMovie = currentSeries.items.get(movieIndex);
                LockedCategories.current = currentMovie;
                Log.d("ExoNewMoviesPlayerAct", ": " + currentMovie.cmd);
                if (currentMovie.needsLink()) {
                    if (urlLoader != null)
                        urlLoader.cancelled = true;
                    urlLoader = new UrlFetchTask(IjkBoxPlayerActivity.this, currentMovie.cmd, currentMovie, "previousmovie");
                    new Thread(urlLoader).start();
                } else {
                    playStalkerStream(currentMovie.cmd, currentMovie.description, currentMovie.logo, currentMovie.name, "previousmovie");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextNonStalkerM3uMovie stepping down through M3uMoviesActivity.movieList.
     */
    public final void playPreviousNonStalkerM3uMovie() {
        try {
            if (M3uMoviesActivity.movieList != null && !M3uMoviesActivity.movieList.isEmpty()) {
                int size = M3uMoviesActivity.movieList.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uMoviePlease: " + movieIndex + " " + size);
                if(movieIndex - 1 >= 0) {
                    movieIndex--;
                    Channel ch = M3uMoviesActivity.movieList.get(movieIndex);
                    if (ch != null) {

                        try {
                            saveAndExit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (recentStore != null) {
                            if (!recentStore.getAll().contains(AppConstants.serverUrl + ch.name)) {
                                recentStore.add(AppConstants.serverUrl + ch.name);
                            }
                        }

                        Intent playerIntent = new Intent(IjkBoxPlayerActivity.this, IjkBoxPlayerActivity.class);
                        playerIntent.putExtra("url", ch.url);
                        playerIntent.putExtra("name", ch.name);
                        playerIntent.putExtra("description", "");
                        playerIntent.putExtra("orgName", ch.name);
                        playerIntent.putExtra("logo", ch.logo);
                        playerIntent.putExtra("vodOrSeries", "vod");
                        playerIntent.putExtra("mIndex", movieIndex);
                        playerIntent.putExtra("catIndex", categoryIndex);
                        playerIntent.putExtra("sFocus", "natural");
                        playerIntent.putExtra("streamId", ch.name);
                        playerIntent.putExtra("mGenre", "");
                        playerIntent.putExtra("mYear", "");
                        playerIntent.putExtra("portal", "abnormal");
                        startActivity(playerIntent);

                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextNonStalkerM3uSeries stepping down through
     * M3uTvSeriesActivity.visibleItems.
     */
    public final void playPreviousNonStalkerM3uSeries() {
        try {
            if (M3uTvSeriesActivity.visibleItems != null && !M3uTvSeriesActivity.visibleItems.isEmpty()) {
                int size = M3uTvSeriesActivity.visibleItems.size();
                Log.d("ExoNewMoviesPlayerAct", "playPreviousNonStalkerM3uSeriesPlease: " + movieIndex + " " + size);
                if (movieIndex - 1 >= 0) {
                    movieIndex--;
                    Channel ch = M3uTvSeriesActivity.visibleItems.get(movieIndex);
                    if (ch != null) {

                        try {
                            saveAndExit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (recentStore != null) {
                            if (!recentStore.getAll().contains(AppConstants.serverUrl + ch.name)) {
                                recentStore.add(AppConstants.serverUrl + ch.name);
                            }
                        }

                        Intent playerIntent = new Intent(IjkBoxPlayerActivity.this, IjkBoxPlayerActivity.class);
                        playerIntent.putExtra("url", ch.url);
                        playerIntent.putExtra("name", ch.name);
                        playerIntent.putExtra("description", "");
                        playerIntent.putExtra("orgName", ch.name);
                        playerIntent.putExtra("logo", ch.logo);
                        playerIntent.putExtra("vodOrSeries", "vod");
                        playerIntent.putExtra("mIndex", movieIndex);
                        playerIntent.putExtra("catIndex", categoryIndex);
                        playerIntent.putExtra("sFocus", "natural");
                        playerIntent.putExtra("streamId", ch.name);
                        playerIntent.putExtra("mGenre", "");
                        playerIntent.putExtra("mYear", "");
                        playerIntent.putExtra("portal", "abnormal_series");
                        startActivity(playerIntent);

                        finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets favouriteText and the heart icon from whether favouritesManager holds currentMovie's id
     * for the current portal; nothing changes when the manager or the movie is null.
     */
    public final void updateFavouriteIcon() {
        FavouritesManager manager = favouritesManager;
        if (manager != null) {
            BaseMediaItem item = this.currentMovie;
            if (item != null) {
                if (manager.contains(item.id, AppConstants.portalId)) {
                    this.favouriteText = getResources().getString(R.string.remove_fav);
                    this.favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                } else {
                    this.favouriteText = getResources().getString(R.string.add_fav);
                    this.favouriteIcon.setBackgroundResource(R.drawable.favourite);
                }
            }
        }
    }

    /**
     * Called on the main thread when a UrlFetchTask finishes. It does nothing when the last HTTP
     * status recorded in HttpHelper is non-zero, and falls back to the item's own cmd when the
     * resolved link is null or empty.
     */
    public void playItem(MediaItem item, String link, String source) {
        if (HttpHelper.statusCode != 0)
            return;

        String url = item.cmd;
        if (link != null && !link.isEmpty())
            url = link;

        playStalkerStream(url, item.description, item.logo, item.name, source);
    }

    /**
     * Builds the screen, reads the launch extras, fills the overlay and starts playback together
     * with the clock, progress and indicator loops. The intent must carry an extras bundle, as
     * several reads below call getExtras() outside any try.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

        // TV devices and other boxes get different layouts; both must provide every view id looked
        // up below.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
            setContentView(R.layout.activity_ijk_tv_movies_player);
        else
            setContentView(R.layout.activity_ijk_box_movies_player);

        // Tablets also hide the action bar and system bars; restoreSystemUi hides the bars again
        // whenever they come back.
        if (isTablet) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi(IjkBoxPlayerActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        timeFormatter = new ProgressCalculator();

        playbackSpeedText = findViewById(R.id.playback_speed);
        playbackSpeedIcon = findViewById(R.id.playback_speed_img);
        // The speed label stays hidden until a level above normal is chosen.
        hideSpeedLabel();

        optionsLayout = findViewById(R.id.options_layout);
        // Tapping the options area opens the audio track chooser, as the Menu key does.
        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showAudioTracksDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seekBar = findViewById(R.id.progressBar);
        ImageView downArrow = findViewById(R.id.down_arrow);

        // After one second the seek bar is stretched to its parent's width; the cast requires that
        // parent to be a LinearLayout in both layouts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                seekBar.setLayoutParams(lp);
            }
        }, 1000L);

        // Tracks seek bar focus in seekbarFocused and passes the opposite state to the bar's a
        // method.
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: " + true);
                    seekbarFocused = true;

                    seekBar.a(false);
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "onFocusChange seekbar: " + false);
                    seekbarFocused = false;
                    seekBar.a(true);
                }
            }
        });

        upperLayout = findViewById(R.id.player_upper_layout);
        controlsLayout = findViewById(R.id.player_controls_layout);
        durationLabel = findViewById(R.id.durationLabel);

        forwardBackwardLayout = findViewById(R.id.forward_backward_layout);
        forwardBackwardLayout.setVisibility(View.GONE);
        secForwardLabel = findViewById(R.id.sec_forward);
        resolutionLabel = findViewById(R.id.channel_resolution);
        TextView tvLabel = findViewById(R.id.channel_tv_resolution);

        livePoster = findViewById(R.id.live_poster);
        tvLayout = findViewById(R.id.tv_layout);
        vodLayout = findViewById(R.id.vod_layout);
        vodDescLabel = findViewById(R.id.vod_desc);
        TextView vodQualF = findViewById(R.id.vod_quality_full);
        TextView vodQualHD = findViewById(R.id.vod_quality_hd);
        TextView vodQual4K = findViewById(R.id.vod_quality_4k);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);
        prevIcon = findViewById(R.id.prev_icon);
        forwardIcon = findViewById(R.id.forward_icon);
        backwardIcon = findViewById(R.id.backward_icon);
        movieBackIcon = findViewById(R.id.movie_back);
        audioTrackIcon = findViewById(R.id.movie_audiotrack);
        favouriteIcon = findViewById(R.id.movie_favourite);
        subtitleIcon = findViewById(R.id.movie_subtitle);
        zoomIcon = findViewById(R.id.movie_zoom);
        settingsIcon = findViewById(R.id.movie_settings);

        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        forwardIcon.setOnClickListener(this);
        backwardIcon.setOnClickListener(this);
        movieBackIcon.setOnClickListener(this);
        audioTrackIcon.setOnClickListener(this);
        favouriteIcon.setOnClickListener(this);
        subtitleIcon.setOnClickListener(this);
        zoomIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);

        // Focus map for the remote: down from the seek bar goes to play/pause and right stays on
        // it, up from any icon returns to the seek bar, and previous, next and the options area
        // wrap around horizontally.
        seekBar.setNextFocusDownId(R.id.play_pause_icon);
        seekBar.setNextFocusRightId(R.id.progressBar);

        playPauseIcon.setNextFocusUpId(R.id.progressBar);
        nextIcon.setNextFocusUpId(R.id.progressBar);
        prevIcon.setNextFocusUpId(R.id.progressBar);
        forwardIcon.setNextFocusUpId(R.id.progressBar);
        backwardIcon.setNextFocusUpId(R.id.progressBar);
        movieBackIcon.setNextFocusUpId(R.id.progressBar);
        audioTrackIcon.setNextFocusUpId(R.id.progressBar);
        favouriteIcon.setNextFocusUpId(R.id.progressBar);
        subtitleIcon.setNextFocusUpId(R.id.progressBar);
        zoomIcon.setNextFocusUpId(R.id.progressBar);
        settingsIcon.setNextFocusUpId(R.id.progressBar);

        prevIcon.setNextFocusLeftId(R.id.options_layout);
        nextIcon.setNextFocusRightId(R.id.options_layout);
        optionsLayout.setNextFocusLeftId(R.id.next_icon);
        optionsLayout.setNextFocusRightId(R.id.prev_icon);
        optionsLayout.setNextFocusUpId(R.id.progressBar);

        // While the icons are not focusable during a seek, a down press keeps focus on the seek
        // bar; seekTimeout points it back at play/pause.
        seekBar.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN
                        && !playPauseIcon.isFocusable()) {
                    seekBar.setNextFocusDownId(R.id.progressBar);
                }
                return false;
            }
        });

        portalUser = AppConstants.username;
        portalPassword = AppConstants.password;

        playPauseIcon.setBackgroundResource(R.drawable.play_back);

        // Clears seek counters and flags and empties genre, year and streamId, so extras missing
        // below leave them empty.
        resetState();

        currentMovie = LockedCategories.current;
        currentSeries = LockedCategories.currentSeries;

        favouritesManager = new FavouritesManager(this);
        stalkerFavourites = new StalkerFavouritesManager(this);
        favouritesList = new FavouritesStore(this);
        recentStore = new HistoryStore(this);

        // Both shared session values are reset to 0 for every new player instance.
        AppConstants.playerSessionState = 0;
        AppConstants.playerSessionIndex = 0;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("ExoNewMoviesPlayerAct", "metrics density: " + metrics.density);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.d("ExoNewMoviesPlayerAct", "Height: " + screenHeight);
        // Example: a reported height of 1104 is stored as 1080 and one of 768 as 720.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = wm.getDefaultDisplay().getWidth();
        Log.d("ExoNewMoviesPlayerAct", "Width: " + screenWidth);

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        videoView = findViewById(R.id.movie);
        // No media controller is attached; the player's callbacks come back to this activity, and
        // keeping the view unfocusable leaves D-pad focus on the overlay controls.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setFocusable(false);

        try {
            dayLabel = findViewById(R.id.vod_day);
            dateLabel = findViewById(R.id.vod_date);
            timeLabel = findViewById(R.id.vod_time);

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMMM yyyy");
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

            dayLabel.setText(sdf.format(cal.getTime()));
            dateLabel.setText(sdf2.format(cal.getTime()));
            timeLabel.setText(sdf3.format(cal.getTime()));

            // The labels are filled now; clockTicker takes over after 20 s.
            new Handler().postDelayed(clockTicker, 20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(resumeStore == null)
            resumeStore = new PlaybackStore(this);

        // Of these extras only epPos is kept; the others are read and discarded.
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // mIndex and catIndex place this item in the list that next and previous walk.
            if (getIntent().getExtras().containsKey("mIndex"))
                movieIndex = getIntent().getExtras().getInt("mIndex");

            if (getIntent().getExtras().containsKey("catIndex"))
                categoryIndex = getIntent().getExtras().getInt("catIndex");

            Log.d("ExoNewMoviesPlayerAct", "onCreate: " + categoryIndex + " " + movieIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().getExtras().containsKey("streamId"))
                streamId = getIntent().getExtras().getString("streamId");

            if (getIntent().getExtras().containsKey("mGenre"))
                genre = getIntent().getExtras().getString("mGenre");

            if (getIntent().getExtras().containsKey("mYear"))
                year = getIntent().getExtras().getString("mYear");
        } catch (Exception e) {
            e.printStackTrace();
        }

        vodLogo = findViewById(R.id.player_vod_logo);
        vodNameLabel = findViewById(R.id.player_vod_name);
        upperTitleLabel = findViewById(R.id.upper_movie_name);
        yearGenreLabel = findViewById(R.id.player_vod_year_genre);

        // Kept for reopening the stream after onPause and after an audio track change.
        streamUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("vId", 0);

        description = getIntent().getStringExtra("description");
        // An empty or missing description shows N/A and is stored as an empty string.
        if (description != null && !description.isEmpty())
            vodDescLabel.setText(description);
        else {
            vodDescLabel.setText("N/A");
            description = "";
        }

        // movieName is the key into the resume store; without the extra, the empty name serves as
        // that key.
        if (getIntent().getExtras().containsKey("name"))
            movieName = getIntent().getStringExtra("name");
        else
            movieName = "";

        if (getIntent().getExtras().containsKey("orgName")) {
            vodNameLabel.setText(getIntent().getStringExtra("orgName"));
            getIntent().getStringExtra("orgName");
            upperTitleLabel.setText(getIntent().getStringExtra("orgName") + " - Summary and Details");
        } else {
            vodNameLabel.setText("");
            upperTitleLabel.setText("");
        }

        if (getIntent().getExtras().containsKey("vodOrSeries"))
            vodOrSeries = getIntent().getStringExtra("vodOrSeries");
        else
            vodOrSeries = "vod";

        Log.d("ExoNewMoviesPlayerAct", "onCreate: " + episodePosition);

        try {
            RequestBuilder<Drawable> imageRequest;
            ImageView target;
            // With an isTv extra the live layout shows the poster; otherwise the VOD layout shows
            // the logo, or the placeholder when no logo extra is present.
            if (getIntent().getExtras().containsKey("isTv")) {
                tvLayout.setVisibility(View.VISIBLE);
                vodLayout.setVisibility(View.GONE);
                logoUrl = getIntent().getExtras().getString("logo");
                imageRequest = Glide.with(this).load(logoUrl).placeholder(R.drawable.placefinal);
                target = livePoster;
            } else {
                tvLayout.setVisibility(View.GONE);
                vodLayout.setVisibility(View.VISIBLE);

                if (getIntent().getExtras().containsKey("logo")) {
                    logoUrl = getIntent().getExtras().getString("logo");
                    imageRequest = Glide.with(this).load(logoUrl).placeholder(R.drawable.placeholderblue1);
                } else {
                    imageRequest = Glide.with(this).load(Integer.valueOf(R.drawable.placeholderblue1));
                }
                target = vodLogo;
            }
            imageRequest.into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // m3uplay items are matched in the string favourites by server URL plus streamId,
            // every other portal by id through favouritesManager; without a portal extra the icon
            // and favouriteText are left unset.
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    updateFavouriteIconFromList();
                } else
                    updateFavouriteIcon();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (getIntent().getExtras().containsKey("portal")) {
                String portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    // Year and genre come from extras for m3uplay and from currentMovie otherwise.
                    infoText = year + "   " + genre;
                    yearGenreLabel.setText(infoText);
                } else {
                    if (currentMovie != null) {
                        infoText = currentMovie.year + "   " + currentMovie.genre;
                        yearGenreLabel.setText(infoText);
                    } else {
                        infoText = "";
                        yearGenreLabel.setText(infoText);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restarts the indicator-hiding burst: six hides 50 ms apart, beginning after 100 ms.
        indicatorHideCount = 0;
        new Handler().postDelayed(indicatorHider, 100L);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
            }
        }, 1000L);

        // Starts the stream; the bar runs from 0 to 100 and is refreshed every 500 ms from here
        // on.
        playChannel(streamUrl, true);
        seekBar.setProgress(0.0F);
        seekBar.setMax(100.0F);

        startProgressUpdates();

        // For changes flagged in the params object, the params value plus one is turned into a
        // position by ProgressCalculator.progressToTimer against the duration, the player seeks
        // there, and the label is refreshed at once instead of on the next progress tick.
        seekBar.setOnSeekChangeListener(new b.h.a.f_2() {
            @Override
            public void a(b.h.a.k seekParams) {
                if (seekParams.c) {
                    long duration = videoView.getDuration();
                    Log.d("ExoNewMoviesPlayerAct", "onProgressChanged: " + seekParams.a);
                    int setPos = timeFormatter.progressToTimer(seekParams.a + 1, duration);
                    videoView.seekTo(setPos);
                    long total = videoView.getDuration();
                    long currentTime = videoView.getCurrentPosition();
                    if(currentTime > total)
                        durationLabel.setText("" + timeFormatter.formatTime(total) + "/-" + timeFormatter.formatTime(total - currentTime));
                    else
                        durationLabel.setText("" + timeFormatter.formatTime(currentTime) + "/-" + timeFormatter.formatTime(total - currentTime));
                }
            }

            @Override
            public void a(IndicatorSeekBar bar) {
            }

            @Override
            public void b(IndicatorSeekBar bar) {
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int flags) {
                        // If either the fullscreen or the hide-navigation flag is cleared, the
                        // bars are hidden again on tablets.
                        if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            restoreSystemUi();
                        }
                    }
                });

        try {
            // Players started by next or previous restore focus to that button so repeated presses
            // keep working; any other source focuses the seek bar and returns early.
            String info = getIntent().getExtras().getString("sFocus", "natural");
            if (info.equals("nextmovie")) {
                nextIcon.requestFocus();
            } else if (info.equals("previousmovie")) {
                prevIcon.requestFocus();
            } else {
                seekBar.requestFocus();
                return;
            }

            seekBar.a(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one left press while seeking: mirror of seekForward with a negative offset. Example:
     * a base of 300 000 ms and three quick 10 s presses give seekSecondsBack -30 and a target of
     * 270 000 ms.
     */
    public final void seekBackward() {
        try {
            if (isSeries && vodOrSeries.equals("series"))
                return;

            rewindPending = true;
            seekSecondsForward = 0;

            // Rebases only when due: after forward presses it continues from the forward target,
            // otherwise from the current position.
            if (seekStarted) {
                if (seekingForward) {
                    resumePosition = seekTargetMs;
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(resumePosition));
                } else {
                    Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                    resumePosition = videoView.getCurrentPosition();
                }
                seekStarted = false;
            }

            seekingForward = false;
            seekingBackward = true;
            forwardHolding = false;
            backwardHolding = false;
            showControls();

            if (seekBar != null) {
                seekBar.getIndicator().l.setVisibility(View.VISIBLE);
            }

            long nowBackward = SystemClock.elapsedRealtime();

            // Same cadence rule as seekForward, sharing tapCount and lastTapTime, so quick presses
            // that alternate direction keep growing the step.
            if ((nowBackward - lastTapTime) < tapWindowMs) {
                // consecutive tap
                if (tapCount >= 0 && tapCount <= 5) {
                    backwardStep = 10;
                } else if (tapCount >= 5 && tapCount <= 10) {
                    backwardStep = 30;
                } else if (tapCount >= 15 && tapCount <= 20) {
                    backwardStep = 60;
                } else {
                    backwardStep = 120;
                }
            } else {
                backwardStep = 10;
                tapCount = 0;
            }

            tapCount += 1;
            lastTapTime = SystemClock.elapsedRealtime();

            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                seekSecondsBack = seekSecondsBack - backwardStep;
                forwardPosition = resumePosition + (seekSecondsBack * 1000);
                // At or before the start, the preview, bar and label show 0:00.
                if (forwardPosition > 0) {
                    secForwardLabel.setText(timeFormatter.formatTime(forwardPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.calculate(forwardPosition, videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardPosition));

                    durationLabel.setText(timeFormatter.formatTime(forwardPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - forwardPosition));
                } else {
                    secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    seekBar.setProgress(0.0F);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    durationLabel.setText("0:00");
                }
            } else {
                seekTimedOut = false;
                new Handler().postDelayed(seekTimeout, 100L);
                lastSeekTime = SystemClock.uptimeMillis();
                forwardBackwardLayout.setVisibility(View.VISIBLE);
                seekSecondsBack = seekSecondsBack - backwardStep;
                forwardPosition = resumePosition + (seekSecondsBack * 1000);
                if (forwardPosition > 0) {
                    secForwardLabel.setText(timeFormatter.formatTime(forwardPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int progress = timeFormatter.calculate(forwardPosition, videoView.getDuration());
                    seekBar.setProgress(progress);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardPosition));
                    durationLabel.setText(timeFormatter.formatTime(forwardPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - forwardPosition));
                } else {
                    secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    seekBar.setProgress(0.0F);
                    seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    durationLabel.setText("0:00");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speed-repeater step backward: mirror of forwardThePlaybackSpeedPlease, subtracting 2 to 32
     * seconds per run by speed level, or nothing at normal speed.
     */
    public final void backwardThePlaybackSpeedPlease() {
        try {
            if (videoView != null) {
                rewindPending = true;
                seekSecondsForward = 0;

                if (seekStarted) {
                    if (seekingForward) {
                        resumePosition = seekTargetMs;
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in if " + timeFormatter.formatTime(resumePosition));
                    } else {
                        Log.d("ExoNewMoviesPlayerAct", "backwardThePlaybackSpeedPlease: in else");
                        resumePosition = videoView.getCurrentPosition();
                    }
                    seekStarted = false;
                }

                seekingForward = false;
                seekingBackward = true;

                if (seekBar != null) {
                    seekBar.getIndicator().l.setVisibility(View.VISIBLE);
                }

                if (playbackSpeed == speedNormal) {
                    backwardStep = 0;
                } else if (playbackSpeed == speedX2) {
                    backwardStep = 2;
                } else if (playbackSpeed == speedX4) {
                    backwardStep = 4;
                } else if (playbackSpeed == speedX8) {
                    backwardStep = 8;
                } else if (playbackSpeed == speedX16) {
                    backwardStep = 16;
                } else if (playbackSpeed == speedX32) {
                    backwardStep = 32;
                }

                if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    lastSeekTime = SystemClock.uptimeMillis();
                    seekSecondsBack = seekSecondsBack - backwardStep;
                    forwardPosition = resumePosition + (seekSecondsBack * 1000);
                    if (forwardPosition > 0) {
                        secForwardLabel.setText(timeFormatter.formatTime(forwardPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                        int progress = timeFormatter.calculate(forwardPosition, videoView.getDuration());
                        seekBar.setProgress(progress);
                        seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardPosition));

                        durationLabel.setText(timeFormatter.formatTime(forwardPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - forwardPosition));
                    } else {
                        secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                        seekBar.setProgress(0.0F);
                        seekBar.setIndicatorTextFormat("${PROGRESS}" + "00:00");
                        durationLabel.setText("0:00");
                    }
                } else {
                    seekTimedOut = false;
                    new Handler().postDelayed(seekTimeout, 100L);
                    lastSeekTime = SystemClock.uptimeMillis();
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                    seekSecondsBack = seekSecondsBack - backwardStep;
                    forwardPosition = resumePosition + (seekSecondsBack * 1000);
                    if (forwardPosition > 0) {
                        secForwardLabel.setText(timeFormatter.formatTime(forwardPosition) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                        int progress = timeFormatter.calculate(forwardPosition, videoView.getDuration());
                        seekBar.setProgress(progress);
                        seekBar.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(forwardPosition));

                        durationLabel.setText(timeFormatter.formatTime(forwardPosition) + "/-" + timeFormatter.formatTime(videoView.getDuration() - forwardPosition));
                    } else {
                        secForwardLabel.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                        seekBar.setProgress(0.0F);
                        seekBar.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                        durationLabel.setText("0:00");
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the head of the queue when nothing is running. The head stays queued until
     * onMovieListDownloaded removes it, so queueDownload cannot add the same range again
     * meanwhile.
     */
    public void startNextDownload() {
        if (!downloadQueue.isEmpty() && !downloadRunning) {
            DownloadItem item = downloadQueue.get(0);
            downloadRunning = true;

            DownloadTask task = downloadTask;
            if (task != null)
                task.cancelled = true;
            Log.d("ExoNewMoviesPlayerAct", "dequeueDownload: ");
            downloadTask = new DownloadTask(IjkBoxPlayerActivity.this, item.category, item.pageStart, item.pageEnd);
            downloadTask.execute();
        }
    }

    /**
     * Moves to another item on the non-M3U portals: saves the resume position, stores currentMovie
     * in stalkerFavourites if not yet present, and relaunches with portal stalkerplay and the
     * given focus source. No streamId is passed, so the new instance keeps the empty value from
     * resetState.
     */
    public void playStalkerStream(String url, String description, String logo, String name, String source) {
        try {
            saveAndExit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (stalkerFavourites != null && currentMovie != null && !stalkerFavourites.contains(currentMovie.id, AppConstants.portalId)) {
                stalkerFavourites.add(currentMovie, AppConstants.portalId);
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        Intent intent = new Intent(IjkBoxPlayerActivity.this, IjkBoxPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("description", description);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        intent.putExtra("orgName", name);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", source);
        intent.putExtra("portal", "stalkerplay");
        startActivity(intent);
        finish();
    }

    /**
     * Makes the overlay icons focusable again once a seek commits, undoing disableControlFocus.
     */
    public final void enableControlFocus() {
        try {
            playPauseIcon.setFocusable(true);
            nextIcon.setFocusable(true);
            prevIcon.setFocusable(true);
            forwardIcon.setFocusable(true);
            backwardIcon.setFocusable(true);
            movieBackIcon.setFocusable(true);
            audioTrackIcon.setFocusable(true);
            favouriteIcon.setFocusable(true);
            subtitleIcon.setFocusable(true);
            zoomIcon.setFocusable(true);
            settingsIcon.setFocusable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tablets hide the system bars here; other devices keep just the fullscreen window flag
     * set in onCreate.
     */
    public void restoreSystemUi() {
        if (isTablet)
            HomeActivity.hideSystemUi(IjkBoxPlayerActivity.this);
    }

    public final void hideSpeedLabel() {
        try {
            playbackSpeedIcon.setVisibility(View.GONE);
            playbackSpeedText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the string-key favourites for m3uplay and favouritesManager for every other portal;
     * without a portal extra nothing happens.
     */
    public final void toggleFavouritePortal() {
        try {
            String portal = "no";
            if (getIntent().getExtras().containsKey("portal")) {
                portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("m3uplay")) {
                    toggleM3uFavourite();
                } else {
                    toggleFavourite();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles server URL plus streamId in the string favourites, choosing the direction from
     * favouriteText and updating icon and text together.
     */
    public final void toggleM3uFavourite() {
        try {
            if (favouriteText.equals(getResources().getString(R.string.add_fav))) {
                if (favouritesList != null) {
                    favouriteText = getResources().getString(R.string.remove_fav);
                    favouritesList.add(AppConstants.serverUrl + streamId);
                    favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
                    Toast.makeText(IjkBoxPlayerActivity.this, "Added To Favorites.", Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (favouritesList != null) {
                        favouriteText = getResources().getString(R.string.add_fav);
                        favouritesList.remove(AppConstants.serverUrl + streamId);
                        favouriteIcon.setBackgroundResource(R.drawable.favourite);
                        Toast.makeText(IjkBoxPlayerActivity.this, "Removed From Favorites.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses before speed seeking so the steps move over a still picture; setting controlsHidden
     * keeps the controls from auto-hiding while paused.
     */
    public final void pauseIfPlaying() {
        try {
            if (videoView != null && videoView.isPlaying() && videoView != null) {
                videoView.pause();
                playPauseIcon.setBackgroundResource(R.drawable.play_back);
                controlsLayout.setVisibility(View.VISIBLE);
                controlsHidden = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any seek or speed state, then flips the player. Pausing shows both control areas and
     * stops auto-hide; playing hides the title area and, with controlsVisible cleared, makes
     * showControls start a fresh five-second countdown.
     */
    public void togglePlayPause() {
        try {
            resetSeekState();

            if (videoView != null) {
                if (videoView.isPlaying()) {
                    if (videoView != null) {
                        videoView.pause();
                        playPauseIcon.setBackgroundResource(R.drawable.play_back);
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                } else {
                    if (videoView != null) {
                        videoView.start();
                        playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsVisible = false;
                        showControls();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes next by the portal extra: abnormal_series, abnormal and m3uplay go to their own
     * walkers, anything else to the non-M3U walker unless a vivaVod extra is present. With no
     * portal extra nothing happens.
     */
    public final void playNext() {
        try {
            String portal = "no";
            if (getIntent().getExtras().containsKey("portal")) {
                portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playNextNonStalkerM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playNextNonStalkerM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playNextM3uMovie();
                } else {
                    if (!getIntent().getExtras().containsKey("vivaVod")) {
                        playNextStalkerMovie();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as playNext, for the previous item.
     */
    public final void playPrevious() {
        try {
            String portal = "no";
            if (getIntent().getExtras().containsKey("portal")) {
                portal = getIntent().getExtras().getString("portal", "no");
                if (portal.equals("abnormal_series")) {
                    playPreviousNonStalkerM3uSeries();
                } else if (portal.equals("abnormal")) {
                    playPreviousNonStalkerM3uMovie();
                } else if (portal.equals("m3uplay")) {
                    playPreviousM3uMovie();
                } else {
                    if (!getIntent().getExtras().containsKey("vivaVod")) {
                        playPreviousStalkerMovie();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a seek or speed session: direction flags and speed drop back at once, both speed
     * buttons are re-armed, the repeaters stop and the speed label hides. Base capture is re-armed
     * only after 150 ms, so a press inside that window still sees the old flags.
     */
    public final void resetSeekState() {
        seekingForward = false;
        seekingBackward = false;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                seekStarted = true;
                rewindPending = true;
                Log.d("ExoNewMoviesPlayerAct", "run: reseet please");
            }
        }, 150L);

        playbackSpeed = speedNormal;
        forwardStarted = true;
        backwardStarted = true;
        forwardHolding = false;
        backwardHolding = false;

        hideSpeedLabel();
    }

    /**
     * Updates the resume entry for movieName and finishes. Within the last 60 s the entry is
     * removed; an existing entry is updated, and a new one added, only past the first minute; with
     * a negative duration nothing is stored. Example: at 45 000 ms nothing is saved, and at 5 350
     * 000 ms of a 5 400 000 ms movie the entry is removed.
     */
    public final void saveAndExit() {
        try {
            exiting = true;
            String key = movieName;
            long position = videoView.getCurrentPosition();
            Log.d("ExoNewMoviesPlayerAct", "back: " + key + " " + position + " " + videoView.getDuration());
            if (videoView.getDuration() >= 0) {
                if (position >= videoView.getDuration() - 60000 && videoView.getDuration() != -1) {
                    if (resumeStore.getNames().contains(key)) {
                        resumeStore.remove(key);
                    }
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: last minute...");
                } else if (resumeStore.getNames().contains(key)) {
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: update timing " + position);
                    if (position > 60000L) {
                        resumeStore.updatePosition(key, String.valueOf(position));
                    }
                } else if (position > 60000L) {
                    resumeStore.addTime(key, String.valueOf(position), String.valueOf(videoView.getDuration()));
                    Log.d("ExoNewMoviesPlayerAct", "onKeyDown: add timing " + String.valueOf(position) + " " + String.valueOf(videoView.getDuration()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Leaves the stream id and index in static fields of MoviesOneSingleActivity, even when
        // the save above failed.
        MoviesOneSingleActivity.lastStreamId = streamId;
        MoviesOneSingleActivity.lastMovieIndex = movieIndex;
        finish();
    }

    /**
     * Puts seek counters and flags back to their starting values and empties the descriptive
     * fields; onCreate calls it before reading the extras.
     */
    public final void resetState() {
        controlsVisible = false;

        forwardStep = 10;
        backwardStep = 10;
        tapCount = 0;
        seekSecondsForward = 0;
        seekSecondsBack = 0;

        seekingForward = false;
        seekingBackward = false;
        firstPlay = true;
        isSeries = false;
        seekbarFocused = false;

        genre = "";
        year = "";
        streamId = "";
    }

    /**
     * Sets favouriteText and the icon from whether the string favourites contain server URL plus
     * streamId.
     */
    public final void updateFavouriteIconFromList() {
        FavouritesStore favourites = this.favouritesList;
        if (favourites != null) {
            Vector<String> keys = favourites.getAll();
            if (keys.contains(AppConstants.serverUrl + streamId)) {
                this.favouriteText = getResources().getString(R.string.remove_fav);
                this.favouriteIcon.setBackgroundResource(R.drawable.favorite_red);
            } else {
                this.favouriteText = getResources().getString(R.string.add_fav);
                this.favouriteIcon.setBackgroundResource(R.drawable.favourite);
            }
        }
    }

    /**
     * Records the speed level and updates its label; the movement itself comes from the repeaters.
     * Normal speed shows x 1 and schedules a check 1.5 s later; a value off the ladder is stored
     * but leaves the label untouched.
     */
    public final void setPlaybackSpeed(float speed) {
        if (videoView != null) {
            playbackSpeed = speed;
            if (playbackSpeed == speedNormal) {
                playbackSpeedText.setText(" x 1");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (speedLabelHidden) {
                            hideSpeedLabel();
                            speedLabelHidden = true;
                        }
                    }
                }, 1500L);
            } else {
                String label;
                if (playbackSpeed == speedX2) {
                    speedLabelHidden = false;
                    label = " x 2";
                } else if (playbackSpeed == speedX4) {
                    speedLabelHidden = false;
                    label = " x 4";
                } else if (playbackSpeed == speedX8) {
                    speedLabelHidden = false;
                    label = " x 8";
                } else if (playbackSpeed == speedX16) {
                    speedLabelHidden = false;
                    label = " x 16";
                } else {
                    if (playbackSpeed != speedX32) {
                        return;
                    }
                    speedLabelHidden = false;
                    label = " x 32";
                }
                playbackSpeedText.setText(label);
                showSpeedLabel();
            }
        }
    }

    /**
     * Adds the range unless an equal one is already queued, then tries to start the queue; a
     * dropped duplicate still triggers that start attempt.
     */
    public void queueDownload(CategoryItem category, int pageStart, int pageEnd) {
        DownloadItem item = new DownloadItem(category, pageStart, pageEnd);
        Iterator<DownloadItem> iterator = downloadQueue.iterator();
        boolean found = false;
        while (iterator.hasNext()) {
            if (iterator.next().equals(item)) {
                found = true;
                Log.d("downloads", "found same download item " + pageStart + " " + pageEnd);
                break;
            }
        }
        if (!found) {
            downloadQueue.add(item);
        }
        startNextDownload();
    }

    /**
     * Finishes the current item and relaunches on a resolved M3U movie. The current streamId goes
     * to history before the new one replaces it, so history records the item being left.
     */
    public void playM3uStream(String url, String description, String logo, String name, String source, String streamId, String genre, String year) {
        try {
            saveAndExit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            addToRecent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(IjkBoxPlayerActivity.this, IjkBoxPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("description", description);
        intent.putExtra("orgName", name);
        intent.putExtra("logo", logo);
        intent.putExtra("vodOrSeries", "vod");
        intent.putExtra("mIndex", movieIndex);
        intent.putExtra("catIndex", categoryIndex);
        intent.putExtra("sFocus", source);
        intent.putExtra("streamId", streamId);
        intent.putExtra("mGenre", genre);
        intent.putExtra("mYear", year);
        intent.putExtra("portal", "m3uplay");
        startActivity(intent);
        finish();
    }

    /**
     * Clears the error flag and hands the URL, with fixed User-Agent and X-User-Agent headers, to
     * the player view; the audio track dialog sends the same headers when it reopens the stream.
     */
    public void playChannel(String url, boolean firstStart) {
        try {
            Log.d("ExoNewMoviesPlayerAct", "playChannel: " + firstStart);
            playbackError = false;
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent",
                    "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
            if (mediaController == null) {
                // controller that never shows itself
                mediaController = new MediaController(this, true) {
                    @Override
                    public void show() {
                        super.hide();
                    }
                };
                mediaController.hide();
            }
            videoView.a(Uri.parse(url), headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewind button. The first press after other activity resets seek state; each press pauses and
     * moves up the ladder 2, 4, 8, 16, 32 and back to 2. Only the first press from normal speed
     * starts backwardRepeater, after 300 ms; later presses change the step it reads.
     */
    public final void rewindPlayback() {
        try {
            if (backwardStarted) {
                resetSeekState();
                backwardStarted = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedIcon.setBackgroundResource(R.drawable.backward_color);
            if (playbackSpeed == speedNormal) {
                setPlaybackSpeed(speedX2);
                backwardHolding = true;
                new Handler().postDelayed(backwardRepeater, 300L);
            } else {
                float nextSpeed;
                if (playbackSpeed == speedX2) {
                    nextSpeed = speedX4;
                } else if (playbackSpeed == speedX4) {
                    nextSpeed = speedX8;
                } else if (playbackSpeed == speedX8) {
                    nextSpeed = speedX16;
                } else if (playbackSpeed == speedX16) {
                    nextSpeed = speedX32;
                } else {
                    if (playbackSpeed != speedX32) {
                        return;
                    }
                    nextSpeed = speedX2;
                }
                setPlaybackSpeed(nextSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    /**
     * Posts requestParams as a form to the server's API path. On success it reads image, genre,
     * plot and release date from info, each n/a when absent, builds the movie URL from movie_data
     * and switches to it through playM3uStream with source passed on for focus; errors are only
     * logged.
     */
    public final void fetchVodInfo(final String source) {
        RequestQueueHolder.getInstance(this).addToRequestQueue(new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response = (String) result;
                JSONObject object;
                try {
                    object = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                String image = "";
                String genre = "";
                String plot = "";
                String releaseDate = "";
                try {
                    JSONObject info = object.getJSONObject("info");
                    if (info.has("movie_image")) {
                        image = info.getString("movie_image");
                    } else {
                        image = "n/a";
                    }
                    if (info.has("genre")) {
                        genre = info.getString("genre");
                    } else {
                        genre = "n/a";
                    }
                    if (info.has("plot")) {
                        plot = info.getString("plot");
                    } else {
                        plot = "n/a";
                    }
                    if (info.has("releasedate")) {
                        releaseDate = info.getString("releasedate");
                    } else {
                        releaseDate = "n/a";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject movieData = object.getJSONObject("movie_data");
                    String id = movieData.getString("stream_id");
                    String name = movieData.getString("name");
                    String extension = movieData.getString("container_extension");
                    // Example: stream id 123 with container extension mkv gives the server URL
                    // followed by /movie/, the user, the password and 123.mkv.
                    String url = AppConstants.serverUrl + "/movie/" + portalUser + "/" + portalPassword
                            + "/" + id + "." + extension;
                    playM3uStream(url, plot, image, name, source, id, genre, releaseDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ExoNewMoviesPlayerAct", "Volley error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Sends a copy of requestParams as it stands when the request goes out; with no
                // map, no parameters.
                if (requestParams == null) {
                    return null;
                }
                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        });
    }

    /**
     * Fast-forward button: mirror of rewindPlayback on the forward side, starting forwardRepeater
     * on the first press from normal speed.
     */
    public final void fastForwardPlayback() {
        try {
            if (forwardStarted) {
                resetSeekState();
                forwardStarted = false;
            }
            try {
                pauseIfPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlsHidden = true;
            playbackSpeedIcon.setBackgroundResource(R.drawable.forward_color);
            if (playbackSpeed == speedNormal) {
                setPlaybackSpeed(speedX2);
                forwardHolding = true;
                new Handler().postDelayed(forwardRepeater, 300L);
            } else {
                float nextSpeed;
                if (playbackSpeed == speedX2) {
                    nextSpeed = speedX4;
                } else if (playbackSpeed == speedX4) {
                    nextSpeed = speedX8;
                } else if (playbackSpeed == speedX8) {
                    nextSpeed = speedX16;
                } else if (playbackSpeed == speedX16) {
                    nextSpeed = speedX32;
                } else {
                    if (playbackSpeed != speedX32) {
                        return;
                    }
                    nextSpeed = speedX2;
                }
                setPlaybackSpeed(nextSpeed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the detected audio languages. Choosing one remembers the position and track, calls the
     * player view's d method and reopens streamUrl; onPrepared seeks back and the info listener
     * selects the track once rendering starts.
     */
    public final void showAudioTracksDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            View view;
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.series_tv_episode_listview, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.series_episode_listview, null);
            }
            ListView listView = view.findViewById(R.id.series_ep_listview);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            listView.setAdapter(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                    ? new TvEpisodeAdapter(this, R.layout.series_tv_episode_listitems, trackLanguages)
                    : new EpisodeAdapter(this, R.layout.series_episode_listitems, trackLanguages));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    try {
                        resumeTrackPosition = videoView.getCurrentPosition();
                        resumeRequested = true;
                        // The row's language is mapped back to its track index; see trackIndexes
                        // for repeated languages.
                        resumeTrack = trackIndexes.get(trackLanguages.get(position)).intValue();
                        videoView.d();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("User-Agent",
                                "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.a(Uri.parse(streamUrl), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSpeedLabel() {
        try {
            playbackSpeedIcon.setVisibility(View.VISIBLE);
            playbackSpeedText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving: OK saves the resume position and finishes, Cancel only closes the
     * dialog.
     */
    public final void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            View view;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                view = getLayoutInflater().inflate(R.layout.exit_player_dialog_tv, null);
            } else {
                view = getLayoutInflater().inflate(R.layout.exit_player_dialog, null);
            }
            Button okButton = view.findViewById(R.id.exit_ok_button);
            Button cancelButton = view.findViewById(R.id.exit_cancel_button);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        saveAndExit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the countdown is already running, only restarts it by refreshing controlsShownAt;
     * otherwise shows the controls and starts controlsHider. As the hider checks every 200 ms, the
     * controls go between 5.0 and about 5.2 s after the last refresh.
     */
    public void showControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE && controlsVisible) {
            controlsShownAt = SystemClock.uptimeMillis();
        } else {
            controlsHidden = false;
            controlsVisible = true;
            new Handler().postDelayed(controlsHider, 200L);
            controlsShownAt = SystemClock.uptimeMillis();
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First progress tick after 500 ms; the updater then reposts itself.
     */
    public void startProgressUpdates() {
        Log.d("ExoNewMoviesPlayerAct", "updateProgressBar: called...");
        handler.postDelayed(progressUpdater, 500L);
    }

    /**
     * Routes clicks from the overlay icons. The audio, subtitle, zoom and settings icons are
     * registered but have no branch, so clicking them does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();

            if (viewId == R.id.backward_icon) {
                rewindPlayback();
            }
            else if (viewId == R.id.forward_icon) {
                fastForwardPlayback();
            }
            else if (viewId == R.id.movie_back) {
                showExitDialog();
            }
            else if (viewId == R.id.movie_favourite) {
                try {
                    toggleFavouritePortal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (viewId == R.id.next_icon) {
                playNext();
            }
            else if (viewId == R.id.play_pause_icon) {
                togglePlayPause();
            }
            else if (viewId == R.id.prev_icon) {
                playPrevious();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After a normal end the resume entry for movieName is dropped; after an error it is kept.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        restoreSystemUi();
        try {
            if (!playbackError) {
                String key = movieName;
                if (resumeStore.getNames().contains(key)) {
                    resumeStore.remove(key);
                }
                playbackError = false;
                if (videoView != null) {
                    videoView.d();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets exiting first so the clock and progress loops stop, then calls the player view's d
     * method.
     */
    @Override
    public void onDestroy() {
        exiting = true;
        IjkVideoView view = videoView;
        if (view != null) {
            view.d();
        }
        super.onDestroy();
    }

    /**
     * Records the failure so onCompletion keeps the resume entry, and hides the system bars again.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d("ExoNewMoviesPlayerAct", "onError: " + videoView.getCurrentPosition());
        playbackError = true;
        restoreSystemUi();
        return false;
    }

    /**
     * Back first cancels a speed session, then hides visible controls, and only then asks to exit;
     * Menu opens the audio tracks. Left and right seek when the controls are hidden or the seek
     * bar has focus, otherwise they show the controls; other keys are matched against configurable
     * codes in AppConstants. Branches that do not return fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (playbackSpeedIcon.getVisibility() == View.VISIBLE) {
                togglePlayPause();
                return true;
            }
            if (controlsLayout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                upperLayout.setVisibility(View.INVISIBLE);
                controlsVisible = false;
                controlsHidden = true;
                return true;
            }
            showExitDialog();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                showAudioTracksDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("ExoNewMoviesPlayerAct", "up/down button is pressed");
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // When a control icon holds focus, centre is consumed without toggling playback.
            if (playPauseIcon.isFocused() || nextIcon.isFocused() || prevIcon.isFocused() || forwardIcon.isFocused()
                    || backwardIcon.isFocused() || favouriteIcon.isFocused() || audioTrackIcon.isFocused()
                    || subtitleIcon.isFocused() || zoomIcon.isFocused() || settingsIcon.isFocused()
                    || movieBackIcon.isFocused()) {
                return true;
            }
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (controlsLayout.getVisibility() == View.GONE || seekbarFocused) {
                // Icons lose focusability during the seek so the arrows keep arriving here;
                // seekTimeout restores it.
                disableControlFocus();
                seekBackward();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Left comes in seekbar else");
                showControls();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (controlsLayout.getVisibility() == View.GONE) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: GONE");
                disableControlFocus();
                seekForward();
            } else if (!seekbarFocused) {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: Right comes in seekbar else");
                showControls();
            } else {
                Log.d("ExoNewMoviesPlayerAct", "onKeyDown: is seekbar");
                disableControlFocus();
                seekForward();
            }
        } else if (keyCode != AppConstants.keyPassThroughFirst && keyCode != AppConstants.keyPassThroughSecond) {
            if (keyCode == AppConstants.keyExit) {
                try {
                    if (videoView != null) {
                        showExitDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyInfo) {
                try {
                    // The info key toggles both control areas; either way auto-hide is stopped, so
                    // shown controls stay until hidden again.
                    if (upperLayout.getVisibility() == View.VISIBLE && controlsLayout.getVisibility() == View.VISIBLE) {
                        upperLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.setVisibility(View.GONE);
                        controlsHidden = true;
                    } else {
                        upperLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        controlsHidden = true;
                    }
                    controlsVisible = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.favouriteKeyCode) {
                try {
                    toggleFavouritePortal();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyNext) {
                try {
                    playNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyPrevious) {
                try {
                    playPrevious();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyFastForward) {
                try {
                    fastForwardPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (keyCode == AppConstants.keyRewind) {
                try {
                    rewindPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Centre key releases are consumed here and do not reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("ExoNewMoviesPlayerAct", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Ends any seek session, remembers the position when the duration is known, calls the player
     * view's d method and flags onResume to reopen the stream.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            resetSeekState();
            if (videoView != null) {
                if (videoView.getDuration() > 0) resumeTrackPosition = videoView.getCurrentPosition();
                videoView.d();
                releasedOnPause = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the video size, installs the info listener, starts playback and, on the first
     * preparation only, offers to resume from a saved position.
     */
    @Override
    public void onPrepared(IMediaPlayer player) {
        restoreSystemUi();
        try {
            if (resolutionLabel != null) {
                resolutionText = player.getVideoWidth() + " x " + player.getVideoHeight();
                resolutionLabel.setText(resolutionText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Track info is read once rendering starts and only audio tracks are listed. After
                // a track change the current audio track is deselected and resumeTrack selected.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) mp;
                    IjkTrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
                    trackLanguages.clear();
                    trackIndexes.clear();
                    Log.d("ExoNewMoviesPlayerAct", "onInfoooo: " + trackInfo.length);
                    for (int i = 0; i < trackInfo.length; i++) {
                        Log.d("ExoNewMoviesPlayerAct",
                                "onInfo inside: " + trackInfo[i].getLanguage() + " "
                                        + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());
                        if (trackInfo[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            trackLanguages.add(trackInfo[i].getLanguage());
                            trackIndexes.put(trackInfo[i].getLanguage(), i);
                        }
                    }
                    if (resumeRequested) {
                        Log.d("ExoNewMoviesPlayerAct",
                                "onPrepared: on info" + resumeTrack + " " + mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.selectTrack(resumeTrack);
                    }
                }
                return true;
            }
        });
        Log.d("ExoNewMoviesPlayerAct", "onPrepared: " + resumeTrackPosition + " " + videoView.getDuration());
        // After a track change, seeks back to the saved position when it lies within the duration;
        // otherwise plays from wherever the player starts.
        if (resumeTrackPosition <= videoView.getDuration() && resumeRequested) {
            videoView.start();
            videoView.seekTo(resumeTrackPosition);
        } else {
            videoView.start();
        }
        if (firstPlay) {
            resetSeekState();
            try {
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resumeKey = movieName;
            // A saved position within the duration pauses playback and shows the dialog: Resume
            // seeks there, Start deletes the entry and plays from the beginning.
            if (resumeStore.getNames().contains(resumeKey)) {
                final int savedPosition = Integer.parseInt(resumeStore.getPosition(resumeKey));
                Log.d("Devon", "channelTime: " + savedPosition + " " + videoView.getDuration());
                if (savedPosition <= videoView.getDuration()) {
                    videoView.pause();
                    controlsHidden = true;
                    playPauseIcon.setBackgroundResource(R.drawable.play_back);
                    final Dialog dialog = new Dialog(this);
                    LayoutInflater layoutInflater;
                    int layoutId;
                    if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                        layoutInflater = getLayoutInflater();
                        layoutId = R.layout.app_player_dialog_tv;
                    } else {
                        layoutInflater = getLayoutInflater();
                        layoutId = R.layout.app_player_dialog;
                    }
                    View view = layoutInflater.inflate(layoutId, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button resumeButton = view.findViewById(R.id.dialog_resume);
                    Button startButton = view.findViewById(R.id.dialog_start);
                    dialog.setCancelable(true);
                    resumeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                resetSeekState();
                                videoView.start();
                                upperLayout.setVisibility(View.INVISIBLE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControls();
                                videoView.seekTo(savedPosition);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                resumeStore.remove(resumeKey);
                                videoView.start();
                                upperLayout.setVisibility(View.INVISIBLE);
                                controlsLayout.setVisibility(View.GONE);
                                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                                showControls();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no saved position, playback runs and the controls show for the usual five
                // seconds.
                playPauseIcon.setBackgroundResource(R.drawable.pause_back);
                showControls();
            }
            // Later preparations, after onResume or a track change, skip this block.
            firstPlay = false;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExoNewMoviesPlayerAct", "onResume: exomovies player");
        // Reopens the stream that was released in onPause, at the position it had.
        if (releasedOnPause) {
            releasedOnPause = false;
            playChannel(streamUrl, false);
            // A zero position, as when the duration was unknown at pause time, reopens without
            // seeking.
            if (resumeTrackPosition > 0) videoView.seekTo(resumeTrackPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }

    /**
     * Records the current streamId, prefixed with the server URL, in history unless already
     * present.
     */
    public final void addToRecent() {
        try {
            if (recentStore != null && !recentStore.getAll().contains(AppConstants.serverUrl + streamId)) {
                recentStore.add(AppConstants.serverUrl + streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes focus away from every overlay icon so left and right keep reaching onKeyDown during a
     * seek.
     */
    public final void disableControlFocus() {
        try {
            playPauseIcon.setFocusable(false);
            nextIcon.setFocusable(false);
            prevIcon.setFocusable(false);
            forwardIcon.setFocusable(false);
            backwardIcon.setFocusable(false);
            movieBackIcon.setFocusable(false);
            audioTrackIcon.setFocusable(false);
            favouriteIcon.setFocusable(false);
            subtitleIcon.setFocusable(false);
            zoomIcon.setFocusable(false);
            settingsIcon.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row adapter for the audio track dialog on non-TV devices; rows are recycled through a
     * ViewHolder stored as the view's tag.
     */
    public class EpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public EpisodeAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row;
            if (convertView == null) {
                holder = new ViewHolder();
                row = inflater.inflate(R.layout.series_tv_episode_listitems, null);
                holder.textView = row.findViewById(R.id.tvtext_item);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }
            holder.textView.setText(items.get(position).toString());
            return row;
        }
    }

    /**
     * TV variant of the same adapter, differing only in the row layout it inflates.
     */
    public class TvEpisodeAdapter extends ArrayAdapter<String> {
        public List<String> items;
        public LayoutInflater inflater;

        public TvEpisodeAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            items = objects;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row;
            if (convertView == null) {
                holder = new ViewHolder();
                row = inflater.inflate(R.layout.series_episode_listitems, null);
                holder.textView = row.findViewById(R.id.tvtext_item);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            }
            holder.textView.setText(items.get(position).toString());
            return row;
        }
    }

    /**
     * Caches a row's text view so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView textView;
    }

    /**
     * Resolves a playable link for a MediaItem on a background thread and hands it to playItem on
     * the main thread unless cancelled first.
     */
    public class UrlFetchTask implements Runnable {
        public boolean cancelled;
        public String link;
        public Context context;
        public MediaItem item;
        public String source;

        @Override
        public void run() {
            link = "";
            boolean retry = false;
            int attempts = 0;
            do {
                // A session token is fetched by handshake and authentication when none exists yet
                // or when a retry was requested; a non-zero result other than 2 ends the loop with
                // an empty link.
                if (retry || SessionConfig.token == null) {
                    String token = SessionConfig.token = HttpHelper.handshake(SessionConfig.portalUrl, null);
                    int result = HttpHelper.authenticate(SessionConfig.portalUrl, null, token, context);
                    if (result == 2) {
                        throw null;
                    }
                    if (result != 0) {
                        break;
                    }
                }
                // For commands that start with http, https, rtmp or rtsp the request uses a
                // /media/ path built from the item's media id; any other command is sent as it is.
                String cmd = "/media/" + item.mediaId + ".mpg";
                MediaItem current = item;
                String param = current.linkParam;
                if (!current.cmd.startsWith("http://") && !item.cmd.startsWith("https://") && !item.cmd.startsWith("rtmp://")
                        && !item.cmd.startsWith("rtsp://")) {
                    cmd = item.cmd;
                }
                link = HttpHelper.createLink(SessionConfig.portalUrl, null, SessionConfig.token, cmd, param, "");
                // one more attempt with a fresh token on 403
                if (HttpHelper.statusCode == 403 && ++attempts < 2) {
                    // Example: the first 403 raises attempts to 1 and retries; a second 403 raises
                    // it to 2 and the loop ends, keeping that second link.
                    retry = true;
                } else {
                    retry = false;
                }
            } while (retry && !cancelled);
            // A cancelled loader drops its link, as a newer loader was started for another item.
            if (cancelled) {
                return;
            }
            IjkBoxPlayerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IjkBoxPlayerActivity.this.playItem(item, link, source);
                }
            });
        }

        /**
         * The cmd argument is not kept; run reads item.cmd, which is what every caller shown
         * passes here.
         */
        public UrlFetchTask(Context context, String cmd, MediaItem item, String source) {
            this.context = context;
            this.item = item;
            this.source = source;
        }
    }

    /**
     * Fetches a range of pages for a category in the background and reports back through
     * onMovieListDownloaded.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {
        public boolean cancelled;
        public IjkBoxPlayerActivity activity;
        public int pageStart;
        public int pageEnd;
        public CategoryItem category;

        @Override
        public String doInBackground(String... params) {
            activity.downloadRunning = true;
            Log.d("ExoNewMoviesPlayerAct", "doInBackground: called movies");
            // Same token setup as UrlFetchTask; a non-zero result other than 2 returns early.
            if (SessionConfig.token == null) {
                String token = SessionConfig.token = HttpHelper.handshake(SessionConfig.portalUrl, null);
                int result = HttpHelper.authenticate(SessionConfig.portalUrl, null, token, activity);
                if (result == 2) {
                    throw null;
                }
                if (result != 0) {
                    return null;
                }
            }
            try {
                if (category != null) {
                    // Fetched items go to LockedCategories.appendItems; a failure is only logged,
                    // and onPostExecute still advances the queue.
                    LockedCategories.appendItems(HttpHelper.getOrderedList(SessionConfig.portalUrl, null, SessionConfig.token, category, pageStart, pageEnd));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs after every completed run, including the early return, so the queue moves on
            // even when a download fails.
            activity.onMovieListDownloaded();
        }

        public DownloadTask(IjkBoxPlayerActivity activity, CategoryItem category, int pageStart, int pageEnd) {
            this.activity = activity;
            this.pageStart = pageStart;
            this.pageEnd = pageEnd;
            this.category = category;
        }

        @Override
        public void onProgressUpdate(String... values) {
        }
    }

    /**
     * A page range of a category; its equality lets queueDownload drop repeats.
     */
    public class DownloadItem {
        public CategoryItem category;
        public int pageStart;
        public int pageEnd;

        @Override
        public boolean equals(Object other) {
            if (other instanceof DownloadItem) {
                DownloadItem item = (DownloadItem) other;
                if (item.category == null && category == null) {
                    return true;
                }
                CategoryItem otherCategory = item.category;
                if (otherCategory != null) {
                    CategoryItem ownCategory = category;
                    if (ownCategory != null) {
                        if (otherCategory.type != ownCategory.type) {
                            return false;
                        }
                        if (otherCategory.id.equalsIgnoreCase(ownCategory.id) && item.pageStart == pageStart && item.pageEnd == pageEnd) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public DownloadItem(CategoryItem category, int pageStart, int pageEnd) {
            this.category = category;
            this.pageStart = pageStart;
            this.pageEnd = pageEnd;
        }
    }
}
