/*
 * Plays one stream URL from the launching Intent in an IjkVideoView, with an auto-hiding control
 * bar, a clock label, remote-key seeking and an audio-track chooser. onCreate picks a layout by
 * device type, wires the views and player listeners, calls playChannel, then starts the 500 ms
 * progress loop and the 5 s hide timer on the shared handler. D-pad left/right presses build up an
 * offset in backwardSec/forwardSec that only the seek preview shows; seekCommitRunnable polls
 * every 100 ms and applies it once a second passes with no seek key. Choosing an audio track saves
 * the position and track index and reopens the same URL, and onPrepared with its info listener
 * restores both. onPause saves the position and reports the stop in the background, and onResume
 * reopens the stream and seeks back.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppConstants;
import app.core.HttpHelper;
import app.core.SessionConfig;
import app.core.ProgressCalculator;
import com.bumptech.glide.Glide;
import app.util.LocaleHelper;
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

public class IjkVideoPlayerActivity extends Activity implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Direction of the pending seek. The left/right key handlers set one and clear the other, and
     * seekCommitRunnable reads both and then clears them.
     */
    public boolean isSeekingForward, isSeekingBackward;

    /**
     * Seek bar whose range is set to 0..100 in onCreate. The end-of-stream branches of the key
     * handler set it to exactly 100.
     */
    public IndicatorSeekBar mSB;


    public ImageView playPauseImage;
    public RelativeLayout player_upper_layout;
    public LinearLayout controls_layout;
    public ImageView vod_play_pause;
    public TextView vod_current_time, vod_total_duration;
    public LinearLayout vod_forward_bakward_layout;
    public TextView vod_forward;

    /**
     * Pending seek offsets in seconds: forwardSec only grows and backwardSec only shrinks below
     * zero. seekCommitRunnable turns the one it uses into milliseconds in place and then resets
     * both to 0.
     */
    public int forwardSec, backwardSec;

    public TextView channel_resolution__;
    public long lastKeyTime = 0;          // time of last key press
    public long keyRepeatThreshold = 500; // time for key sequence (ms)
    /**
     * Step sizes in seconds for the next left/right press, chosen from key_count on every press.
     */
    public int fforward = 10;
    public int fbackward = 10;
    public int key_count = 0;             // num repeated keys
    public ImageView vodLogo, livePoster;
    public TextView vodNameLabel;
    public LinearLayout forward_back_ward_vod;

    /**
     * Set by a track pick in the language dialog so onPrepared seeks back to resumePosition (ms).
     * selectedTrack is an index into the full getTrackInfo array, not into the audio-only list.
     */
    public boolean resumeOnPrepare;
    public int resumePosition, selectedTrack;
    /**
     * Read from a resource flag; it decides whether refreshFullscreen does anything and which
     * window setup onCreate uses.
     */
    public boolean isTablet;
    public DisplayMetrics metrics;
    public LinearLayout streamsOption;

    /**
     * Shows each language string as a row of series_episode_listitems. Recycled rows keep their
     * ViewHolder as the view tag, so only new rows are inflated and looked up.
     */
    public class LanguageAdapter extends ArrayAdapter<String> {

        private List<String> items;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context, int resourceId, List<String> objects) {
            super(context, resourceId, objects);

            this.items = objects;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means no row is available for reuse, so a new one is inflated and
            // its holder is attached as the tag for later calls.
            if (convertView == null) {


                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.series_episode_listitems, null);

                holder.label = (TextView) convertView.findViewById(R.id.tvtext_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            holder.label.setText(this.items.get(position).toString());

            return convertView;
        }
    }

    public class ViewHolder {
        public TextView label;
    }

    /**
     * Maps a track's language string to its index in the player's track array. If two audio tracks
     * report the same language, the later index overwrites the earlier, so both list rows select
     * that later track.
     */
    public HashMap<String, Integer> trackIndexes = new HashMap<>();

    /**
     * Set by onError and cleared by playChannel; onCompletion only calls d on the view while it is
     * false.
     */
    public boolean hasError;

    /**
     * Only the tablet layout re-hides the system UI. It is called after keys, touches, visibility
     * changes, prepare, error and completion, so the bars go away again after each of these.
     */
    public void refreshFullscreen() {
        if (isTablet) {
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Set in onDestroy; setTime and handlerTask check it before posting themselves again, which
     * ends both repeating chains.
     */
    public boolean isDestroyed;


    /**
     * Writes the clock label as time, a bar, then the long date, e.g. "HH:mm | EEEE, dd. MMMM
     * yyyy" filled in with the default locale, and posts itself again 20 s later. An exception is
     * only logged and skips the re-post, which ends the chain.
     */
    private void setTime() {

        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sd1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            if (dateTimeLabel != null)
                dateTimeLabel.setText("" + sd.format(c.getTime()) + " | " + sd1.format(c.getTime()));

            if (!isDestroyed) new Handler().postDelayed(setdateTime, 20 * 1000);
        } catch (Exception e) {
            Log.d("Rowan", "Exception in setTime");
        }
    }

    /**
     * Wraps setTime so it can be posted to a Handler; the first post comes from onCreate.
     */
    public Runnable setdateTime = new Runnable() {
        public void run() {
            setTime();
        }
    };

    public IjkVideoView videoView;

    public TextView dateTimeLabel;
    public String resolution;
    public String url1;

    /**
     * Only assigned when the info listener sees rendering start, so it stays null until the first
     * frame is drawn.
     */
    public IjkMediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        UiModeManager uiManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV check comes first, so a TV device gets the TV layout even when the tablet flag is
        // also set; otherwise the tablet flag chooses between the tablet and mobile layouts.
        int layoutResId = HomeActivity.isTvDevice(uiManager, metrics.densityDpi) ? R.layout.activity_ijk_video_player_tv
                : isTablet ? R.layout.activity_ijk_video_player : R.layout.activity_mobile_ijk_video_player;

        setContentView(layoutResId);

        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            refreshFullscreen();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mSB = (IndicatorSeekBar) findViewById(R.id.progressBar);
        playPauseImage = findViewById(R.id.play_pause_img);
        playPauseImage.setImageResource(R.drawable.pauseplay);
        player_upper_layout = findViewById(R.id.player_upper_layout);
        controls_layout = findViewById(R.id.player_controls_layout);
        vod_play_pause = findViewById(R.id.btnply);
        vod_current_time = findViewById(R.id.songCurrentDurationLabel);
        vod_total_duration = findViewById(R.id.songTotalDurationLabel);
        vod_forward_bakward_layout = findViewById(R.id.forward_backward_layout);
        vod_forward_bakward_layout.setVisibility(View.GONE);
        vod_forward = findViewById(R.id.sec_forward);
        channel_resolution__ = findViewById(R.id.channel_resolution);
        forward_back_ward_vod = (LinearLayout) findViewById(R.id.vod_layout);
        livePoster = (ImageView) findViewById(R.id.live_poster);
        forwardSec = 0;
        backwardSec = 0;
        isSeekingForward = false;
        isSeekingBackward = false;
        // Shared counters in AppConstants are reset each time a player activity is created.
        AppConstants.retryCount = 0;
        AppConstants.errorCount = 0;
        videoView = (IjkVideoView) findViewById(R.id.movie);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        // Sizes come from dp values in HomeActivity multiplied by screen density, e.g. 640 dp at
        // density 2.0 gives 1280 px wide.
        params.width = (int) (HomeActivity.playerWidthDp * metrics.density);
        params.height = (int) (HomeActivity.playerHeightDp * metrics.density);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;

        videoView.setLayoutParams(params);
        // No controller is attached to the view; the activity's own layouts act as the controls.
        videoView.setMediaController(null);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.requestFocus();

        // This listener and the two below only re-apply fullscreen and return false, so the events
        // still reach the normal handling.
        videoView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                refreshFullscreen();
                return false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                refreshFullscreen();
                return false;
            }
        });
        videoView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                refreshFullscreen();
            }
        });

        // Fills the clock label once right away, then hands updates to the setTime chain 20 s
        // later.
        try {

            dateTimeLabel = (TextView) findViewById(R.id.vod_date_time);
            Calendar c = Calendar.getInstance();

            SimpleDateFormat sd = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sd1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeLabel.setText("" + sd.format(c.getTime()) + " | " + sd1.format(c.getTime()));

            new Handler().postDelayed(setdateTime, 20 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        vodLogo = findViewById(R.id.player_vod_logo);
        vodNameLabel = findViewById(R.id.player_vod_name);

        try {

            // url1 is the only source URL; playChannel, the track switch and onResume all reopen
            // it.
            url1 = getIntent().getStringExtra("url");
            // With no extras at all, getExtras() returns null and the call throws. The catch logs
            // it, and the name label keeps whatever the layout gave it.
            if (getIntent().getExtras().containsKey("name")) {
                vodNameLabel.setText(getIntent().getStringExtra("name"));
                getIntent().getStringExtra("name");


            } else
                vodNameLabel.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Only the presence of the "isTv" key matters, not its value. It switches to live
            // mode: the poster is shown with the channel logo and the VOD bar is hidden.
            if (getIntent().getExtras().containsKey("isTv")) {
                livePoster.setVisibility(View.VISIBLE);
                forward_back_ward_vod.setVisibility(View.GONE);
                String logo = getIntent().getExtras().getString("logo");

                Glide.with(this)
                        .load(logo)
                        .placeholder(R.drawable.placefinal)
                        .into(livePoster);
            } else {
                livePoster.setVisibility(View.GONE);
                forward_back_ward_vod.setVisibility(View.VISIBLE);
                if (getIntent().getExtras().containsKey("logo")) {
                    String logo = getIntent().getExtras().getString("logo");

                    Glide.with(this)
                            .load(logo)
                            .placeholder(R.drawable.placeholderblue1)
                            .into(vodLogo);
                } else {

                    Glide.with(this)
                            .load(Integer.valueOf(R.drawable.placeholderblue1))
                            .into(vodLogo);
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Runs hideIndexCBarRunnable first at 100 ms and then five more times 50 ms apart (counter
        // 0 to 5), so the seek indicator is hidden six times during the first 350 ms.
        hideIndicatorCount = 0;
        new Handler().postDelayed(hideIndexCBarRunnable, 100);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
            }
        }, 1000);


        // Must exist before startProgressUpdates and before any seek key, since both format times
        // with it.
        timeFormatter = new ProgressCalculator();
        playChannel(url1, true);

        mSB.setProgress(0);
        mSB.setMax(100);
        startProgressUpdates();
        scheduleHideControls();
        mSB.setOnSeekChangeListener(new b.h.a.f_2() {
            @Override
            public void a(k seekParams) {

                // Acts only when the params' c flag is set. It converts a + 1 to a position
                // against the current duration, seeks there, and then refreshes both time labels.
                if (seekParams.c) {
                    long total_duration = videoView.getDuration();

                    //set Progress bar values
                    Log.d("IjkVideoPlayerActivity", "onProgressChanged: " + seekParams.a);
                    int currentProgress = timeFormatter.progressToTimer(seekParams.a + 1, total_duration);
                    videoView.seekTo(currentProgress);
                    total_duration = videoView.getDuration();
                    long current_duration = videoView.getCurrentPosition();
                    vod_total_duration.setText("" + timeFormatter.formatTime(total_duration));
                    // The current-time label never shows more than the total, e.g. a position of
                    // 125 000 ms against a 120 000 ms duration displays the total.
                    if (current_duration > total_duration) {
                        vod_current_time.setText("" + timeFormatter.formatTime(total_duration));
                    } else {
                        vod_current_time.setText("" + timeFormatter.formatTime(current_duration));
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


        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Go back to fullscreen as soon as the status or navigation bar shows again
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            refreshFullscreen();
                        }
                    }
                });

        mSB.setFocusable(false);

        streamsOption = (LinearLayout) findViewById(R.id.language_option);
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // On TV or tablet layouts the play/pause image, play button and language option are also
        // made unfocusable, like the seek bar above.
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi) || isTablet) {
            playPauseImage.setFocusable(false);
            streamsOption.setFocusable(false);
            vod_play_pause.setFocusable(false);
        }

    }

    /**
     * Back only consumes the key while controls are visible, hiding them; otherwise it falls
     * through to the default. Up/down show the controls and restart the hide timer but still call
     * super. Left and right feed the seek preview.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controls_layout.getVisibility() == View.VISIBLE) {
                findViewById(R.id.sample100_img).setVisibility(View.GONE);
                controls_layout.setVisibility(View.GONE);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            showLanguageDialog();
            refreshFullscreen();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.d("IjkVideoPlayerActivity", "up/down button is pressed");
            showControls();
            scheduleHideControls();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            togglePlayPause();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            forwardSec = 0;
            isSeekingForward = false;
            isSeekingBackward = true;
            showControls();
            if (mSB != null) {

                mSB.getIndicator().l.setVisibility(View.VISIBLE);

            }
            // repeated presses within the threshold seek in bigger steps
            long holdTime = SystemClock.elapsedRealtime() - lastKeyTime;
            // Rapid presses less than 500 ms apart escalate the step. For key_count 0..5 it is 10
            // s, 6..10 is 30 s, 11..15 is 60 s, and more is 120 s; the overlaps at 5 and 10 go to
            // the earlier branch. So the 7th rapid press is the first 30 s step and the 17th the
            // first 120 s step.
            if (holdTime < keyRepeatThreshold) {
                if (key_count >= 0 && key_count <= 5)
                    fbackward = 10;
                else if (key_count >= 5 && key_count <= 10)
                    fbackward = 30;
                else if (key_count >= 10 && key_count <= 15)
                    fbackward = 60;
                else
                    fbackward = 120;
            } else {
                // A press after a pause starts the count over at a 10 s step.
                fbackward = 10;
                key_count = 0;
            }
            key_count++;
            lastKeyTime = SystemClock.elapsedRealtime();
            // While the preview is already shown, a press only extends the offset and refreshes
            // lastSeekTime, which pushes the pending commit back.
            if (vod_forward_bakward_layout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                long current_pos = 0;
                // Example: at 95 000 ms with three 10 s presses, backwardSec is -30, giving a
                // preview position of 65 000 ms. The real position only changes when
                // seekCommitRunnable runs.
                backwardSec = backwardSec - fbackward;
                current_pos = (long) videoView.getCurrentPosition() + backwardSec * 1000;
                // Previews that would fall at or before zero are shown as 0:00 with the bar empty.
                if (current_pos > 0) {
                    vod_forward.setText("" + timeFormatter.formatTime(current_pos) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int currentProgress = timeFormatter.calculate(current_pos, videoView.getDuration());
                    mSB.setProgress(currentProgress);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current_pos));
                    vod_current_time.setText("" + timeFormatter.formatTime(current_pos));
                } else {
                    vod_forward.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    mSB.setProgress(0);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    vod_current_time.setText("0:00");
                }
                return super.onKeyDown(keyCode, event);
            } else {
                // The first press of a series arms the commit poll, which checks every 100 ms
                // whether a second has passed since the last press.
                seekFinished = false;
                new Handler().postDelayed(seekCommitRunnable, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                vod_forward_bakward_layout.setVisibility(View.VISIBLE);

                long current_pos = 0;
                backwardSec = backwardSec - fbackward;
                current_pos = (long) videoView.getCurrentPosition() + backwardSec * 1000;
                if (current_pos > 0) {
                    vod_forward.setText("" + timeFormatter.formatTime(current_pos) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int currentProgress = timeFormatter.calculate(current_pos, videoView.getDuration());
                    mSB.setProgress(currentProgress);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current_pos));
                    vod_current_time.setText("" + timeFormatter.formatTime(current_pos));
                } else {
                    vod_forward.setText("0:00" + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    mSB.setProgress(0);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + "0:00");
                    vod_current_time.setText("0:00");
                }
                return super.onKeyDown(keyCode, event);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Pressing right discards any backward offset, just as left discards the forward one,
            // so changing direction restarts the preview from the current position.
            backwardSec = 0;
            isSeekingForward = true;
            isSeekingBackward = false;
            showControls();
            if (mSB != null) {

                mSB.getIndicator().l.setVisibility(View.VISIBLE);

            }
            // repeated presses within the threshold seek in bigger steps
            long holdTime = SystemClock.elapsedRealtime() - lastKeyTime;
            if (holdTime < keyRepeatThreshold) {
                if (key_count >= 0 && key_count <= 5)
                    fforward = 10;
                else if (key_count >= 5 && key_count <= 10)
                    fforward = 30;
                else if (key_count >= 10 && key_count <= 15)
                    fforward = 60;
                else
                    fforward = 120;
            } else {
                fforward = 10;
                key_count = 0;
            }
            key_count++;
            lastKeyTime = SystemClock.elapsedRealtime();
            if (vod_forward_bakward_layout.getVisibility() == View.VISIBLE) {
                lastSeekTime = SystemClock.uptimeMillis();
                long current_pos = 0;
                forwardSec = forwardSec + fforward;
                current_pos = (long) videoView.getCurrentPosition() + forwardSec * 1000;
                // An offset past the end is shown as the full duration with the bar at 100.
                if (current_pos <= videoView.getDuration()) {
                    vod_forward.setText("" + timeFormatter.formatTime(current_pos) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int currentProgress = timeFormatter.calculate(current_pos, videoView.getDuration());
                    mSB.setProgress(currentProgress);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current_pos));
                    vod_current_time.setText("" + timeFormatter.formatTime(current_pos));
                } else {
                    vod_forward.setText("" + timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    mSB.setProgress(100);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    vod_current_time.setText("" + timeFormatter.formatTime(videoView.getDuration()));
                }
                return super.onKeyDown(keyCode, event);
            } else {
                seekFinished = false;
                new Handler().postDelayed(seekCommitRunnable, 100);
                lastSeekTime = SystemClock.uptimeMillis();
                vod_forward_bakward_layout.setVisibility(View.VISIBLE);
                long current_pos = 0;
                forwardSec = forwardSec + fforward;
                current_pos = (long) videoView.getCurrentPosition() + forwardSec * 1000;
                if (current_pos <= videoView.getDuration()) {
                    vod_forward.setText("" + timeFormatter.formatTime(current_pos) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    int currentProgress = timeFormatter.calculate(current_pos, videoView.getDuration());
                    mSB.setProgress(currentProgress);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(current_pos));
                    vod_current_time.setText("" + timeFormatter.formatTime(current_pos));
                } else {
                    vod_forward.setText("" + timeFormatter.formatTime(videoView.getDuration()) + " / " + timeFormatter.formatTime(videoView.getDuration()));
                    mSB.setProgress(100);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + timeFormatter.formatTime(videoView.getDuration()));
                    vod_current_time.setText("" + timeFormatter.formatTime(videoView.getDuration()));
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public IjkVideoPlayerActivity() {
        new Runnable() {
            @Override
            public void run() {
                playChannel(url1, false);
            }
        };
    }

    public ProgressCalculator timeFormatter;

    /**
     * Created with the activity on the main thread. It runs both the progress loop and the hide
     * timer; cancelHideControls removes only hideControlsRunnable.
     */
    public Handler handler = new Handler();

    public String currentPosition = "", totalDuration = "";
    /**
     * Every 500 ms while not destroyed it refreshes the labels and bar. It skips the refresh while
     * the seek preview is visible so preview values are not overwritten. The re-post sits inside
     * the try, so an exception ends the loop.
     */
    public Runnable handlerTask = new Runnable() {
        @Override
        public void run() {
            try {
                // updating progress bar
                if (vod_forward_bakward_layout.getVisibility() != View.VISIBLE) {
                    long total_duration = videoView.getDuration();
                    long current_duration = videoView.getCurrentPosition();
                    // A negative duration is treated as 0 for the labels and the progress
                    // calculation.
                    if (videoView.getDuration() < 0)
                        total_duration = 0;
                    //set Progress bar values
                    currentPosition = "" + timeFormatter.formatTime(current_duration);
                    totalDuration = "" + timeFormatter.formatTime(total_duration);
                    vod_total_duration.setText("" + totalDuration);
                    if (current_duration > total_duration) {
                        vod_current_time.setText("" + totalDuration);
                    } else {
                        vod_current_time.setText("" + currentPosition);
                    }
                    int currentProgress = timeFormatter.calculate(current_duration, total_duration);
                    mSB.setProgress(currentProgress);
                    mSB.setIndicatorTextFormat("${PROGRESS}" + currentPosition);
                }
                if (!isDestroyed) {
                    handler.postDelayed(this, 500);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    @Override
    public void attachBaseContext(Context newBase) {
        // Every resource and string lookup in this activity goes through the context returned by
        // LocaleHelper.wrap.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


    /**
     * Counts runs of hideIndexCBarRunnable; the runnable stops re-posting once it reaches 5.
     */
    public int hideIndicatorCount;
    public Runnable hideIndexCBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSB != null) {
                mSB.getIndicator().l.setVisibility(View.INVISIBLE);
            }
            if (hideIndicatorCount < 5) {
                new Handler().postDelayed(hideIndexCBarRunnable, 50);
            }
            hideIndicatorCount++;
        }
    };
    /**
     * False while a commit poll is pending and set true once the seek is applied, which stops
     * further polling.
     */
    public boolean seekFinished = false;

    // Applies the collected seek once no seek key was pressed for a second
    public Runnable seekCommitRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                // lastSeekTime is refreshed on every left/right press. With 100 ms polling, the
                // seek is applied between 1.0 and 1.1 s after the last press.
                if ((SystemClock.uptimeMillis() - lastSeekTime) > 1000) {
                    seekFinished = true;
                    if (vod_forward != null) {
                        if (isSeekingForward) {
                            if (videoView != null) {
                                int currentPosition = videoView.getCurrentPosition();
                                // Example: at 60 000 ms with forwardSec 30, the target is 90 000
                                // ms if that is within the duration; otherwise it seeks to the
                                // end.
                                if (forwardSec * 1000 + currentPosition <= videoView.getDuration()) {
                                    forwardSec = forwardSec * 1000;
                                    videoView.seekTo(currentPosition + forwardSec);
                                } else
                                    videoView.seekTo(videoView.getDuration());

                            }
                        }
                        if (isSeekingBackward) {

                            if (videoView != null) {
                                int currentPosition = videoView.getCurrentPosition();
                                // Backward targets below zero seek to 0 instead.
                                if (backwardSec * 1000 + currentPosition >= 0) {
                                    backwardSec = backwardSec * 1000;
                                    videoView.seekTo(currentPosition + backwardSec);
                                } else
                                    videoView.seekTo(0);

                            }
                        }
                        // Resets both offsets and direction flags so the next press starts a new
                        // series. The preview is hidden, then the controls are shown again with a
                        // fresh 5 s hide timer.
                        forwardSec = 0;
                        backwardSec = 0;
                        isSeekingForward = false;
                        isSeekingBackward = false;

                        vod_forward_bakward_layout.setVisibility(View.GONE);

                        if (mSB != null) {
                            mSB.getIndicator().l.setVisibility(View.INVISIBLE);
                        }
                        showControls();
                        scheduleHideControls();
                    }
                } else if (!seekFinished) {
                    new Handler().postDelayed(seekCommitRunnable, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Clears hasError, builds fixed User-Agent and X-User-Agent headers, creates the
     * MediaController on first use, and passes the parsed URL and headers to the view's a method.
     * isForFirst is only logged. Any exception is logged and nothing is retried.
     */
    public void playChannel(final String url, boolean isForFirst) {
        try {
            Log.d("IjkVideoPlayerActivity", "playChannel: " + isForFirst);
            hasError = false;
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
            headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");

            if (mediaController == null) {
                // Its show() hides instead, so this controller never becomes visible. It is
                // created once and kept for later calls.
                mediaController = new MediaController(this, true) {
                    @Override
                    public void show() {

                        super.hide();
                    }
                };
                mediaController.hide();
            }

            videoView.a(Uri.parse(url), headers);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MediaController mediaController;

    public long lastSeekTime;

    /**
     * Pausing switches both play icons to the start image and shows the upper and control layouts.
     * Resuming does the reverse and hides them.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            if (videoView == null) {
                return;
            }
            videoView.pause();
            playPauseImage.setImageResource(R.drawable.startplay);
            vod_play_pause.setBackgroundResource(R.drawable.startplay);
            player_upper_layout.setVisibility(View.VISIBLE);
            controls_layout.setVisibility(View.VISIBLE);
        } else {
            if (videoView == null) {
                return;
            }
            videoView.start();
            playPauseImage.setImageResource(R.drawable.pauseplay);
            vod_play_pause.setBackgroundResource(R.drawable.pauseplay);
            player_upper_layout.setVisibility(View.GONE);
            controls_layout.setVisibility(View.GONE);
        }
    }


    /**
     * Click handler that toggles playback; any exception is only logged.
     */
    public void bigPlayButton(View v) {
        try {

            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the audio languages collected at the last rendering start; before that the list is
     * empty. A pick saves the current position and the track's full-array index, calls d on the
     * view, resets the aspect ratio and reopens url1 with the same headers. onPrepared and the
     * info listener then seek back and select the track.
     */
    public final void showLanguageDialog() {
        try {
            Dialog dialog = new Dialog(this);
            LayoutInflater layoutInflator = this.getLayoutInflater();
            View layout = layoutInflator.inflate(R.layout.series_episode_listview, null);
            ListView listview = (ListView) layout.findViewById(R.id.series_ep_listview);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ArrayAdapter<String> arrayAdapter = new LanguageAdapter(this, R.layout.series_episode_listitems, language_streams);
            listview.setAdapter(arrayAdapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    try {

                        resumePosition = videoView.getCurrentPosition();
                        resumeOnPrepare = true;

                        // A language missing from trackIndexes unboxes null and throws. The
                        // exception is logged, the stream is not reopened, and the dialog still
                        // closes.
                        selectedTrack = trackIndexes.get(language_streams.get(position));

                        videoView.d();

                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
                        headers.put("X-User-Agent", "Model: MAG254; Link: Ethernet");
                        videoView.setAspectRatio(0);
                        videoView.a(Uri.parse(url1), headers);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs after the try, so the dialog closes whether or not the switch worked.
                    dialog.cancel();
                }
            });

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only acts when the controls are hidden, so repeated calls do not move focus to the seek bar
     * again.
     */
    public void showControls() {
        if (controls_layout.getVisibility() == View.GONE) {
            controls_layout.setVisibility(View.VISIBLE);
            mSB.requestFocus();
        }
    }

    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controls_layout.setVisibility(View.GONE);
        }
    };
    /**
     * Does not remove an earlier pending hide. onUserInteraction cancels first; other callers only
     * add a post, so the earliest pending one hides the controls.
     */
    public void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 5000); // Hide controls after 5 seconds
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }
    /**
     * The first progress tick runs 500 ms after this call; handlerTask then keeps itself going.
     */
    public void startProgressUpdates() {
        handler.postDelayed(this.handlerTask, 500);
    }


    /**
     * Click handler for the language option; any exception is only logged.
     */
    public void languageOptions(View v) {
        try {
            showLanguageDialog();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cleared and refilled at each rendering start. The dialog's adapter is built on this same
     * list, so it shows the current contents.
     */
    public ArrayList<String> language_streams = new ArrayList<>();

    @Override
    public void onCompletion(IMediaPlayer mp) {
        refreshFullscreen();
        try {
            if (!hasError) {
                hasError = false;
                if (videoView != null)
                    videoView.d();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        isDestroyed = true;
        if (videoView != null)
            videoView.d();
        super.onDestroy();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d("IjkVideoPlayerActivity", "onError: " + videoView.getCurrentPosition());
        hasError = true;
        refreshFullscreen();
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d("IjkVideoPlayerActivity", "center button is pressed");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            Log.d("IjkVideoPlayerActivity", "onPause: called");
            if (videoView != null) {
                if (videoView.getDuration() > 0) resumePosition = videoView.getCurrentPosition();
                videoView.d();
                releasedOnPause = true;
            }

            new PauseReportTask().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean releasedOnPause;

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the stream that was released in onPause, at the position it had.
        if (releasedOnPause) {
            releasedOnPause = false;
            playChannel(url1, false);
            // A position of 0 or less skips the seek; this seek is issued right after the reopen
            // call, before onPrepared runs.
            if (resumePosition > 0) videoView.seekTo(resumePosition);
        }
    }

    /**
     * Reports the stop to SessionConfig.portalUrl on a background thread. Failures
     * are only logged and the result is an empty string.
     */
    public class PauseReportTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {

            try {
                HttpHelper.reportPlaybackStop(SessionConfig.portalUrl, null, SessionConfig.token);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "";

        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        refreshFullscreen();

        try {
            if (channel_resolution__ != null) {

                resolution = mp.getVideoWidth() + " * " + mp.getVideoHeight();

                channel_resolution__.setText(resolution);


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // At rendering start it rebuilds the audio list. Example: tracks [video, audio
                // "eng", audio "deu"] give the list ["eng", "deu"] and indexes eng→1 and deu→2,
                // i.e. positions in the full array, which selectTrack expects.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    mediaPlayer = (IjkMediaPlayer) mp;

                    IjkTrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
                    language_streams.clear();
                    trackIndexes.clear();
                    Log.d("IjkVideoPlayerActivity", "onInfoooo: " + trackInfo.length);

                    for (int i = 0; i < trackInfo.length; i++) {
                        Log.d("IjkVideoPlayerActivity", "onInfo inside: " + trackInfo[i].getLanguage() + " " + trackInfo[i].getTrackType() + " " + trackInfo[i].getInfoInline());
                        if (trackInfo[i].getTrackType() == IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                            language_streams.add(trackInfo[i].getLanguage());
                            trackIndexes.put(trackInfo[i].getLanguage(), i);
                        }
                    }
                    // After a track switch, the player's current audio track is swapped for the
                    // saved index.
                    if (resumeOnPrepare) {
                        Log.d("IjkVideoPlayerActivity", "onPrepared: on info" + selectedTrack + " " + mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.deselectTrack(mediaPlayer.getSelectedTrack(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                        mediaPlayer.selectTrack(selectedTrack);
                    }
                }
                return true;

            }
        });

        Log.d("IjkVideoPlayerActivity", "onPrepared: " + resumePosition + " " + videoView.getDuration());
        // Seeks to the saved position only after a track switch and only when it lies within the
        // duration; otherwise playback starts wherever the player starts.
        if (resumePosition <= videoView.getDuration() && resumeOnPrepare) {


            videoView.start();
            videoView.seekTo(resumePosition);
        } else {
            videoView.start();
        }
        scheduleHideControls();


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            try {

                showControls();
                scheduleHideControls();
            } catch (Exception ex) {
                ex.printStackTrace();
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

    /**
     * Click handler for the play/pause button; any exception is only logged.
     */
    public void playPause(View v) {
        try {

            togglePlayPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
