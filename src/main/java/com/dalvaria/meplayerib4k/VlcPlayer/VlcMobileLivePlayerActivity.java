/*
 * Runs a live-TV screen that plays one channel's stream through LibVLC in a preview surface, next
 * to a category list and a channel list. A tap on the surface, or a second click on the playing
 * channel, switches the surface to fullscreen. Picking a channel builds a stream URL from the
 * server address, the credentials and the stream id, and startPlayback releases the old LibVLC
 * instance and builds a new one on each call. About 700 ms after the last switch, a short-EPG
 * request fills in the current and next programme. A timer that reposts itself every 8 seconds
 * moves the progress bar and refetches once the current programme's end minute is reached.
 * Favourites and recents are stored as server address plus channel name and mapped back through
 * ChannelItem.byName, and pausing releases the player so the lifecycle callbacks can replay
 * playingChannel later.
 */
package com.dalvaria.meplayerib4k.VlcPlayer;

import app.util.LocaleHelper;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import net.http.request.queue.RequestQueueHolder;
import app.core.adapter.CategoryAdapter3;
import app.core.adapter.ChannelAdapter2;
import app.core.adapter.EpgAdapter;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.ProgressCalculator;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.EpgEntry;

import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

import androidx.core.content.ContextCompat;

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

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implements the VLC video-output callbacks so startPlayback can register the activity on the
 * player's output. Screen state is kept in public fields that the runnables, list listeners and
 * dialogs below read and write, mostly from handlers posted on the main looper.
 */
public class VlcMobileLivePlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {
    public MediaPlayer mediaPlayer = null;
    /**
     * Set from the display size in onCreate and snapped to 1080/720 and 1920/1280 when close to
     * those values. Static, so the last created instance's values are the ones left.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Static and created only when still null, so one store outlives each activity instance and is
     * shared by every later onCreate.
     */
    public static FavouritesStore favouritesStore;
    /**
     * The date pattern and the 24-hour time pattern below feed both the SimpleDateFormat and
     * DateTimeFormatter fields. EPG start and end text is therefore compared and parsed as HH:mm.
     */
    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    public RelativeLayout topLayout;
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Uptime of the most recent playChannel call while the sample image was showing.
     * sampleCheckRunnable measures the 700 ms settle delay from here.
     */
    public long lastTouchMillis;
    /**
     * Set once the settle delay has passed, which stops the 100 ms polling chain. playChannel
     * clears it before it starts a new chain.
     */
    public boolean sampleCheckDone;
    /**
     * Debounces EPG loading during fast zapping. It polls every 100 ms, and because each
     * playChannel call moves lastTouchMillis forward, only a channel left playing for more than
     * 700 ms hides the sample image and triggers a loadEpg for playingChannel.
     */
    public Runnable sampleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastTouchMillis > 700) {
                    sampleCheckDone = true;
                    sampleImageView.setVisibility(View.GONE);
                    try {
                        // Asks for up to 50 listings, but the response handler keeps only the
                        // entries at index 0 and 1.
                        String epgUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + playingChannel.streamId + "&limit=" + 50;
                        loadEpg(epgUrl, playingChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!sampleCheckDone) {
                        // Reposts itself only while no earlier run has finished the check, so one
                        // chain of polls is active at a time.
                        new Handler().postDelayed(sampleCheckRunnable, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public Handler uiHandler = new Handler();
    /**
     * Replays the current channel. playChannel removes any pending post of it from uiHandler
     * before it starts a new stream.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(playingChannel);
        }
    };
    /**
     * The same Vector instance is handed to ChannelAdapter2, so the list is cleared and refilled
     * in place and each change must be followed by notifyDataSetChanged.
     */
    public Vector<ChannelItem> channelItems = new Vector<>();
    public TextView resolutionView;
    public ChannelItem selectedChannel;
    public ListView categoryList,channelList;
    public boolean categorySelected;
    public ChannelAdapter2 channelAdapter;
    public String username;
    public String password;
    /**
     * When true, the next exitFullscreen leaves the list selection alone. exitFullscreen resets it
     * to false afterwards, so it covers one call only.
     */
    public boolean skipSelectionRestore = false;
    /**
     * Position in channelItems of the channel last clicked or zapped to. exitFullscreen scrolls
     * the list back to it.
     */
    public int selectedIndex = -1;
    /**
     * Set while the favourites/recents dialog from a long press is open. The item click handler
     * ignores clicks until a dialog button clears it.
     */
    public boolean isLongPressActive = false;
    /**
     * Together with showingRecents, records which category view is on screen. The long-press
     * dialog uses them to decide between adding to favourites, removing from favourites and
     * removing from recents.
     */
    public boolean showingFavourites = false;
    public HistoryStore recentsStore;
    public boolean showingRecents = false;
    public String selectedName = "";
    public View channelInfoLayout;
    public boolean infoHidden = false;
    /**
     * Hides the channel info panel once 5 seconds pass without lastTouchTime being refreshed. It
     * checks once per second and stops reposting after the panel is hidden.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - lastTouchTime > 5000) {
                    infoHidden = true;
                    if (channelInfoLayout != null) {
                        channelInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!infoHidden) {
                        new Handler().postDelayed(hideInfoRunnable, 1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Uptime of the last action that showed or kept the info panel visible. The enter-fullscreen
     * and zap paths refresh it.
     */
    public long lastTouchTime;
    public Animation fadeOutAnim = null, fadeInAnim = null;
    public Handler controlsHandler = null;
    /**
     * Fades out and hides the zap and back controls, but only in fullscreen. The touch and button
     * handlers reschedule it 5 seconds ahead on controlsHandler.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("ControlsLog","here");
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
    public TextClock clockView;
    public ChannelItem lastFocusedChannel;
    /**
     * One-shot request for playChannel to enter fullscreen after starting. playChannel resets it
     * on every call, even for a null channel.
     */
    public boolean fullscreenOnPlay;
    public boolean isTablet;
    /**
     * Shared with EpgAdapter by reference. loadEpg refills it with at most two entries, the
     * current and the next programme.
     */
    public Vector<EpgEntry> epgItems = new Vector<>();
    /**
     * Parsing HH:mm text with it yields a time on the epoch day. Subtracting two parsed values
     * therefore gives their time-of-day gap in milliseconds, which the progress code relies on.
     */
    public SimpleDateFormat epgTimeFormat = new SimpleDateFormat(timePattern);
    /**
     * These formatters and both zones are created only on API 26 and higher. The EPG code that
     * uses them checks the same version first.
     */
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public ZoneId serverZone;
    public ZoneId localZone;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;

    public EpgAdapter epgAdapter;

    public ListView epgListView;
    /**
     * Set in onDestroy. epgRefreshRunnable checks it before it reposts, which ends the 8-second
     * loop.
     */
    public boolean isDestroyed;
    /**
     * Set by onPause. Whichever of onRestart or onResume runs first after a pause replays the
     * channel and clears it, so the stream is not started twice.
     */
    public boolean replayOnResume;

    public RequestQueue requestQueue;
    public LibVLC libVlc;

    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public ChannelItem playingChannel;
    public int windowWidth;
    public int windowHeight;
    public ImageView prevButton, nextButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowImage;

    public ImageView sampleImageView;
    public String programEnd;
    public Calendar epgCalendar;
    public String currentProgramTitle,currentProgramTime,nextProgramTitle,nextProgramTime,currentProgramName;
    public Calendar nowCalendar;
    public String todayDate;
    public ImageButton searchButton;
    public String programStart,currentTimeText;
    public SeekBar progressBar;
    /**
     * Length of the current programme in milliseconds, as last computed by epgRefreshRunnable.
     */
    public long programDurationMillis;
    public TextView currentProgramView,currentTimeView,nextProgramView,nextTimeView;
    public ImageView channelLogo;
    public TextView channelNameView,viewingChannelText;

    public ProgressCalculator seekMapper;
    public boolean isFullscreen;

    /**
     * Progress timer: first posted 3 seconds after onCreate, then every 8 seconds until the
     * activity is destroyed. Each run refetches the EPG when the first entry's end minute equals
     * the current minute, then recomputes the progress bar from the first entry's start and end.
     */
    public Runnable epgRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Both the EPG fields and the progress work need API 26+. On older devices the
                // runnable only reschedules itself.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (playingChannel != null && epgItems != null && !epgItems.isEmpty()) {
                    Log.d("VlcMobileLivePlay", "run: called...1");
                    Calendar now = Calendar.getInstance();
                    // Compares minute-resolution text, for example end "21:00" against now
                    // "21:00". The refetch therefore fires on every 8-second run within that
                    // minute, until a response replaces the entry.
                    if (epgItems.get(0).end.equalsIgnoreCase(epgTimeFormat.format(now.getTime()))) {
                        Log.d("VlcMobileLivePlay", "run: update please...");
                        String epgUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password +"&action=get_short_epg&stream_id=" + playingChannel.streamId +"&limit=" + 50;
                        loadEpg(epgUrl, playingChannel);
                    }
                    // loadEpg only queues a request, so the old entries are still here during this
                    // run and the bar keeps using them until the response arrives.
                    if (!epgItems.isEmpty()) {
                        Log.d("VlcMobileLivePlay", "run: run 222...");

                        programStart = String.valueOf(
                                epgItems.get(0).start
                        );
                        currentTimeText = epgTimeFormat.format(now.getTime());
                        programEnd = String.valueOf(epgItems.get(0).end);
                        Date positionTime = epgTimeFormat.parse(programStart);
                        Date currentTime = epgTimeFormat.parse(currentTimeText);
                        Date stopTime = epgTimeFormat.parse(programEnd);
                        // Taken only when the start text contains a PM marker and the current-time
                        // text an AM marker. The gap is then folded into one day with the modulo.
                        if ((programStart.contains("PM") || programStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))) {
                            long diff = positionTime.getTime() - currentTime.getTime();
                            long diffHours = diff / (60 * 60 * 1000);
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffSeconds = diff / 1000 % 60;

                            long progressInSeconds = (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds)
                                    % (TimeUnit.DAYS.toSeconds(1));

                            diff = stopTime.getTime() - positionTime.getTime();
                            diffHours = diff / (60 * 60 * 1000);
                            diffMinutes = diff / (60 * 1000) % 60;
                            diffSeconds = diff / 1000 % 60;

                            long endTimeInSeconds = (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds)
                                    % (TimeUnit.DAYS.toSeconds(1));

                            programDurationMillis = endTimeInSeconds * 1000;
                            int progress = seekMapper.calculate(progressInSeconds * 1000, endTimeInSeconds * 1000);
                            progressBar.setProgress(progress);
                        } else {
                            // Example: start 20:00, end 21:00, now 20:15 gives 900 seconds elapsed
                            // and a duration of 3,600,000 ms, both passed to seekMapper.calculate
                            // in milliseconds.
                            long diff = currentTime.getTime() - positionTime.getTime();
                            // Wraps "now" past midnight. For start 23:50, end 00:30 and now 00:05,
                            // the raw gap is minus 23h45m, and since end is before start one day
                            // is added, giving 15 minutes elapsed.
                            if (diff < 0 && stopTime.getTime() < positionTime.getTime()) {
                                diff += TimeUnit.DAYS.toMillis(1);
                            }
                            long diffHours = diff / (60 * 60 * 1000);
                            long diffMinutes = diff / (60 * 1000) % 60;
                            long diffSeconds = diff / 1000 % 60;

                            long progressInSeconds = (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds);
                            diff = stopTime.getTime() - positionTime.getTime();
                            diffHours = diff / (60 * 60 * 1000);
                            diffMinutes = diff / (60 * 1000) % 60;
                            diffSeconds = diff / 1000 % 60;
                            long durationMillis = (TimeUnit.HOURS.toSeconds(diffHours) +
                                    TimeUnit.MINUTES.toSeconds(diffMinutes) +
                                    diffSeconds) * 1000;
                            // For start 22:30 and end 00:15, the raw duration is -80,100,000 ms.
                            // Lenient parsing turns "24:00" into the next day's midnight, so the
                            // span is 90 minutes before midnight plus 15 after, giving 6,300,000
                            // ms.
                            if (durationMillis < 0) {
                                // the programme runs past midnight
                                Date nextMidnight = epgTimeFormat.parse("24:00");
                                Date twelveAM = epgTimeFormat.parse("00:00");

                                diff = nextMidnight.getTime() - positionTime.getTime();
                                long spanMillis = stopTime.getTime() - twelveAM.getTime() + diff;
                                programDurationMillis = spanMillis;
                                int progress = seekMapper.calculate(progressInSeconds * 1000, spanMillis);
                                progressBar.setProgress(progress);

                            } else {
                                programDurationMillis = durationMillis;
                                int progress = seekMapper.calculate(progressInSeconds * 1000, durationMillis);
                                progressBar.setProgress(progress);
                            }
                        }
                    }
                }
            }
            }
                catch (Exception e) {
                e.printStackTrace();
            }
            // Reposted even after an exception, so one bad EPG entry does not stop the loop.
            if (!isDestroyed) {
                new Handler().postDelayed(this, 8000);
            }
        }
    };

    /**
     * Created along with the activity and attached to each new MediaPlayer in startPlayback.
     */
    public MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    public VlcMobileLivePlayerActivity() {
        new Handler();
    }

    /**
     * Reacts to player events: it shows the decoded resolution once playback starts, frees the
     * player at end of stream and shows a toast on a stream error. The activity is held through a
     * WeakReference and read again on each event.
     */
    public class PlayerEventListener implements MediaPlayer.EventListener {
        public WeakReference<VlcMobileLivePlayerActivity> activityRef;

        public PlayerEventListener(VlcMobileLivePlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onEvent(MediaPlayer.Event event) {
            VlcMobileLivePlayerActivity activity = activityRef.get();

            switch (event.type) {
                // The current video track may be null when the stream has no video yet, in which
                // case the resolution label is cleared.
                case MediaPlayer.Event.Playing:

                    try {
                        Media.VideoTrack  videoTrack=mediaPlayer.getCurrentVideoTrack();
                        if (videoTrack != null) {
                            int width = videoTrack.width;
                            int height = videoTrack.height;
                            Log.d("VlcMobileLivePlay", "ssf: sdfa"+videoTrack.width);

                            resolutionView.setText("" + width + " x " + height);

                        }
                        else{
                            resolutionView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Frees both the player and LibVLC, and nothing here restarts them. A later click
                // on the same channel sees libVlc as null and calls playChannel.
                case MediaPlayer.Event.EndReached:
                    activity.releasePlayer();
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Toast.makeText(activity, getResources().getString(R.string.stream_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Stretches the surface to the whole parent, gives it focus and makes both lists unfocusable
     * so D-pad keys reach onKeyDown for zapping. It also shows the info panel for 5 seconds, or
     * just extends the timer if the panel is already visible.
     */
    public void enterFullscreen() {
        RelativeLayout.LayoutParams surfaceParams;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        surfaceParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        surfaceParams.alignWithParent = true;
        surfaceParams.leftMargin = 0;
        surfaceParams.topMargin = 0;
        surfaceParams.rightMargin = 0;
        surfaceView.setLayoutParams(surfaceParams);
        surfaceView.setFocusable(true);
        surfaceView.requestFocus();
        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            // Only refreshes the timestamp while the panel is visible. The hide runnable already
            // running then sees the new time, and no second chain is started.
            lastTouchTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);

        }

        notifyHomeUi();
    }
    /**
     * Replaces the channel list in place with every channel from ChannelRepository.allChannels
     * whose name contains the text, ignoring case. For example "news" matches "World News HD".
     * Empty text leaves the list unchanged.
     */
    public final void filterChannels(String text){
        try{
            if(text.length()!=0){
              channelItems.clear();
              for(ChannelItem channelItem : ChannelRepository.allChannels){
                  if (channelItem.name.toLowerCase().contains(text.toLowerCase())) {
                      channelItems.add(channelItem);
                  }
              }
              channelAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a PIN dialog for a restricted category. The caller has already cleared channelItems,
     * so the list stays empty until the correct parental PIN is entered, and a cancel keeps it
     * empty.
     */
    public void promptPinForCategory(ChannelCategory iMenu) {
        try {
            Dialog pinDialog = new Dialog(this);
            View pinView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            EditText pinInput = pinView.findViewById(R.id.lock_et);
            Button okCategBtn = pinView.findViewById(R.id.lock_ok_button);
            Button cancelCatBtn = pinView.findViewById(R.id.lock_cancel_button);

            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pinDialog.setContentView(pinView);
            try {
                pinDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okCategBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // An empty entry only shows a toast and keeps the dialog open for another try.
                    if (pinInput.getText().toString().equals("") || pinInput.getText().toString().isEmpty()) {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (pinInput.getText().toString().equals(AppConstants.parentalPin)) {
                        channelItems.addAll(iMenu.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (pinDialog.isShowing()) {
                            pinDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelCatBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (pinDialog.isShowing()) {
                        pinDialog.dismiss();
                    }
                }
            });
            pinDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a viewed channel under the key server address plus channel name. A key that is
     * already stored is skipped, so a channel viewed again keeps its existing entry.
     */
    public final void addToRecents(String code) {
        try {
            if (recentsStore != null) {
                Vector<String> channelsAdded = recentsStore.getAll();
                if (!channelsAdded.contains(AppConstants.serverUrl + code)) {
                    recentsStore.add(AppConstants.serverUrl + code);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * Returns from fullscreen to the preview layout: restores the list selection, resizes the
     * surface for the screen density, gives focus back to the lists and hides the overlay
     * controls.
     */
    public void exitFullscreen() {
        if (!skipSelectionRestore) {
            try {
                // Guards against an index left from a longer list, for example after a category
                // switch shrinks channelItems.
                if (selectedIndex < channelItems.size()) {
                    channelList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        skipSelectionRestore = false;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams surfaceParams;
        // Sizes are given in dp and multiplied by density. At DENSITY_XXHIGH (480 dpi, density
        // 3.0) the preview becomes 200×106 dp, which is 600×318 px, placed 395 dp (1185 px) from
        // the left.
        int densityDpi = displayMetrics.densityDpi;

        if (densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            ViewGroup.LayoutParams dynamicParams = channelList.getLayoutParams();
            dynamicParams.width = (int) (200 * displayMetrics.density);
            channelList.setLayoutParams(dynamicParams);
            surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParams.width = (int) (200 * displayMetrics.density);
            surfaceParams.height = (int) (106 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (395 * displayMetrics.density);
            surfaceParams.topMargin = (int) (50 * displayMetrics.density);
            surfaceView.setLayoutParams(surfaceParams);
            surfaceParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            surfaceParams.width = (int) (200 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (395 * displayMetrics.density);
            viewingChannelText.setLayoutParams(surfaceParams);
        } else if (densityDpi == DisplayMetrics.DENSITY_560) {
            ViewGroup.LayoutParams dynamicParams = categoryList.getLayoutParams();
            dynamicParams.width = (int) (190 * displayMetrics.density);
            categoryList.setLayoutParams(dynamicParams);
            surfaceParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            surfaceParams.width = (int) (275 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (215 * displayMetrics.density);
            channelList.setLayoutParams(surfaceParams);
            surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParams.width = (int) (270 * displayMetrics.density);
            surfaceParams.height = (int) (136 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (500 * displayMetrics.density);
            surfaceParams.topMargin = (int) (50 * displayMetrics.density);
            surfaceView.setLayoutParams(surfaceParams);
            surfaceParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            surfaceParams.width = (int) (270 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (500 * displayMetrics.density);
            surfaceParams.topMargin = (int) (190 * displayMetrics.density);
            viewingChannelText.setLayoutParams(surfaceParams);
        } else {
            surfaceParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            surfaceParams.width = (int) (230 * displayMetrics.density);
            surfaceParams.height = (int) (116 * displayMetrics.density);
            surfaceParams.leftMargin = (int) (430 * displayMetrics.density);
            surfaceParams.topMargin = (int) (50 * displayMetrics.density);
            channelInfoLayout.setVisibility(View.GONE);
            surfaceView.setLayoutParams(surfaceParams);

        }

        // Focus leaves the surface and goes to the channel list, so D-pad keys move the list again
        // instead of zapping.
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
        notifyHomeUi();
    }

    /**
     * Starts streaming a channel and refreshes the overlay: resets the progress bar, builds the
     * stream URL, starts playback, records playingChannel, arms the EPG settle check, adds the
     * channel to recents and loads its logo. A null channel does nothing except clear
     * fullscreenOnPlay.
     */
    public void playChannel(ChannelItem channel) {
        if (channel != null) {
            if(progressBar!=null){
                progressBar.setProgress(0);
            }
            uiHandler.removeCallbacks(reloadRunnable);
            // The stream URL is server address, username, password and stream id joined with
            // slashes.
            String url = AppConstants.serverUrl + "/" + username + "/" + password + "/" + channel.streamId;
            startPlayback(url);
            Log.d("PlayerLog","ijkVideoView Actually Starts ");
            // Set only after startPlayback returns. Callbacks queued earlier, such as the EPG
            // settle check, read it later and see the new channel.
            playingChannel = channel;

            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // While the sample image is already showing, a poll chain is already running,
                    // so only the timestamp moves and the EPG wait restarts. Otherwise a new chain
                    // is armed.
                    if(sampleImageView.getVisibility()==View.VISIBLE){
                        lastTouchMillis=SystemClock.uptimeMillis();
                    }
                    else{
                        sampleCheckDone = false;
                        new Handler().postDelayed(sampleCheckRunnable, 100);
                        lastTouchMillis=SystemClock.uptimeMillis();
                        sampleImageView.setVisibility(View.VISIBLE);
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
            channelNameView.setText(channel.number + ". " + channel.name);
            try {
                // An empty logo URL loads the placeholder directly. Otherwise the placeholder is
                // shown while loading and again on failure.
                if (channel.logoUrl.isEmpty()) {
                    Glide.with(this).load(R.drawable.placefinal2).into(channelLogo);
                } else {
                    Glide.with(this).load(channel.logoUrl).placeholder( R.drawable.placefinal2).error( R.drawable.placefinal2).into(channelLogo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fullscreenOnPlay) {
                enterFullscreen();
            }
        }
        // Always cleared, so the fullscreen request applies to this one call only.
        fullscreenOnPlay = false;
    }

    /**
     * Requests the short EPG for a channel and, for the playing channel, refills epgItems, the
     * current and next programme labels and the progress bar. A reply for any other channel only
     * updates that channel's label in the list. Calendars and today's date are captured here,
     * before the request is sent.
     */
    public final synchronized void loadEpg(String url, final ChannelItem channelItem) {

        try {
            epgCalendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
            todayDate = dateFormat.format(nowCalendar.getTime());
            timeFormat.format(nowCalendar.getTime());

            if (requestQueue == null) {
                // The request queue is fetched lazily from the shared holder on first use and
                // reused afterwards.
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }
            // These values are cleared before the request is sent, but the labels on screen keep
            // their old text until the response or error handler overwrites them.
            currentProgramTitle = null;currentProgramTime = null;nextProgramTitle = null;nextProgramTime = null;currentProgramName = "";
            StringRequest programsVolleyRequest = new StringRequest(Request.Method.GET, url, response -> {
                try {
                    // The response is parsed only on API 26+, since EpgEntry.fromJson takes the
                    // java.time zones and formatters. On older devices it is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JSONArray listings = new JSONObject(response).getJSONArray("epg_listings");

                        // A late reply, for a channel no longer playing, only labels that
                        // channel's row.
                        if (channelItem != playingChannel) {
                            // Compares by reference with playingChannel at reply time. If the user
                            // zapped from A to B before A's reply arrived, only A's row gets A's
                            // first programme title.
                            EpgEntry first = listings.length() > 0 ? EpgEntry.fromJson(listings.getJSONObject(0),serverZone,localZone,epgCalendar,timeFormatter,todayDate,dateFormatter) : null;
                            channelItem.currentProgram = first != null ? first.title : null;
                            channelAdapter.notifyDataSetChanged();
                            return;
                        }

                        // Cleared inside the response, so the old entries stay on screen until new
                        // data or an error arrives.
                        epgItems.clear();

                        // The index bound stops after position 1, so at most the first two
                        // listings are kept. If index 0 parses to null, only index 1 is added and
                        // no current-programme text is set.
                        for (int i = 0; i < listings.length(); ++i) {
                            EpgEntry epgItem = EpgEntry.fromJson(listings.getJSONObject(i),serverZone,localZone,epgCalendar,timeFormatter,todayDate,dateFormatter);
                            if (epgItem != null) {
                                if (i > 1) break;
                                epgItems.add(epgItem);

                                if (i == 0) {
                                    currentProgramTitle = epgItem.title;
                                    currentProgramTime = epgItem.start + " - " + epgItem.end;
                                    // The bar is updated right away from the first entry, without
                                    // waiting for the next 8-second run.
                                    updateEpgProgress(epgItem);
                                }
                                if (i == 1) {
                                    nextProgramTitle = epgItem.title;
                                    nextProgramTime = epgItem.start + " - " + epgItem.end;
                                }
                            }
                        }
                        epgAdapter.notifyDataSetChanged();
                        epgListView.invalidate();
                        if (currentProgramView == null || currentTimeView == null || currentProgramTitle == null  || currentProgramTime == null) {
                            currentProgramName = currentProgramTitle;
                            currentProgramView.setText("");currentTimeView.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                        } else {
                            currentProgramView.setText(currentProgramTitle);
                            currentTimeView.setText(currentProgramTime);
                            currentProgramName = currentProgramTitle;
                        }
                        if (nextProgramView == null || nextTimeView == null || nextProgramTitle == null || nextProgramTime == null) {
                             nextProgramView.setText("");nextTimeView.setText("");
                        } else {
                            nextProgramView.setText(nextProgramTitle);
                            nextTimeView.setText(nextProgramTime);
                        }
                        try {
                            if ((channelItem != null)) {
                                if ((channelAdapter != null)) {
                                    // The current title is copied onto the channel item so the
                                    // channel list row can show it.
                                    channelItem.currentProgram = currentProgramName;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, volleyError -> {
                volleyError.printStackTrace();
                // Failures for a channel that is no longer playing are ignored. For the playing
                // channel all EPG text and the bar are cleared.
                if (channelItem != playingChannel) return;
                epgItems.clear();
                epgAdapter.notifyDataSetChanged();
                currentProgramView.setText("");
                currentTimeView.setText("");
                nextProgramView.setText("");
                nextTimeView.setText("");
                progressBar.setProgress(0);
            });
            // A 4000 ms timeout with zero retries and a backoff multiplier of 1.0, so a slow
            // server fails fast instead of holding up zapping. Caching is turned off so each call
            // fetches fresh listings.
            programsVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(4000,
                    0,
                    1.0F));
            programsVolleyRequest.setShouldCache(false);
            requestQueue.add(programsVolleyRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vlc_mobile_live_player);
        try{
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background image loads asynchronously. The plain settings colour is shown while
            // it loads and also if it fails.
            Glide.with(this).load(R.drawable.time_format_background)
                    .into(new CustomTarget() {
                        @Override
                        public void onResourceReady(Object p0, Transition p1) {
                            Drawable resource = (Drawable) p0;
                            topLayout.setBackground(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable p0) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable p0) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable p0) {

                        }
                    });
        }catch (Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(VlcMobileLivePlayerActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        isTablet=getResources().getBoolean(R.bool.isTablet);
        // Both branches keep the screen on and go fullscreen. Tablets also hide the system UI and
        // the action bar.
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) { // hide action bar
                actionBar.hide();
            }
            notifyHomeUi();
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        seekMapper=new ProgressCalculator();
        DisplayMetrics displayMetrics = new DisplayMetrics();getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("VlcMobileLivePlay", "metrics density: "+displayMetrics.density);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        Log.d("VlcMobileLivePlay", "Height: " + screenHeight);
        // Snaps sizes near common resolutions, for example a height of 1200 becomes 1080 and 700
        // becomes 720, a width of 1900 becomes 1920 and 1300 becomes 1280. Other values are kept
        // as measured.
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        Log.d("VlcMobileLivePlay", "Width: " + screenWidth);
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        epgListView = (ListView) findViewById(R.id.short_epg);
        epgAdapter = new EpgAdapter(this.epgItems,this);
        epgListView.setAdapter(epgAdapter);

        sampleImageView=findViewById(R.id.playing_sample_img);
        progressBar=findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        currentProgramView=findViewById(R.id.channel_full_program);
        currentTimeView=findViewById(R.id.current_program_date_time);
        nextProgramView=findViewById(R.id.channel_next_full_program);
        nextTimeView=findViewById(R.id.next_program_date_time);
        viewingChannelText=findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById((R.id.channel_info_layout));
        channelLogo=findViewById(R.id.channel_full_logo);
        channelNameView=findViewById(R.id.channel_full_name);

        // Server and device zones are resolved once here. EpgEntry.fromJson uses them to convert
        // listing times into local time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(datePattern);
            timeFormat = new SimpleDateFormat(timePattern);
            serverZone = ZoneId.of(AppConstants.serverTimeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());
            timeFormatter = DateTimeFormatter.ofPattern(timePattern);
            dateFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("VlcMobileLivePlay", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
        }

        try {
            skipSelectionRestore = false;
            username =AppConstants.username;
            password = AppConstants.password;
            showingFavourites=false;

            if(favouritesStore==null){
                favouritesStore = new FavouritesStore(this);
            }
            recentsStore = new HistoryStore(this);
            surfaceView = (SurfaceView) findViewById(R.id.surface);
            surfaceHolder=surfaceView.getHolder();
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);
            // Toggles fullscreen on click.
            surfaceView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(!isFullscreen){
                        enterFullscreen();
                    }else{
                        exitFullscreen();
                    }
                }
            });
            this.categoryList = (ListView) findViewById(R.id.cat_list);
            this.channelList = (ListView) findViewById(R.id.chan_list);
            resolutionView=(TextView)findViewById(R.id.channel_resolution);
            // Category positions 0 and 1 are favourites and recents, so selecting position 2
            // matches liveCategories.get(0), which fills the channel list below.
            this.categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.categoryNames()));
            this.categoryList.setSelection(2);
            channelItems.clear();
            // An empty liveCategories throws here. The surrounding catch then skips every later
            // step in this block, listeners included.
            ChannelCategory firstCategory = ChannelRepository.liveCategories.get(0);
            channelItems.addAll(firstCategory.channels);
            channelAdapter = new ChannelAdapter2(this,  R.layout.text_item49,channelItems);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            this.channelList.requestFocus();
            channelList.setSelection(0);
            // The first channel is autoplayed only when the category has channels. selectedIndex
            // is set first so a later exitFullscreen restores position 0.
            if (firstCategory.channels != null) {
                if (!firstCategory.channels.isEmpty()) {
                    selectedIndex = 0;
                    playChannel(firstCategory.channels.get(0));
                }
            }


            this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                     try {
                         // Category clicks are ignored while the video fills the screen.
                         if (isFullscreen) { return; }
                         categorySelected=true;
                         channelItems.clear();
                          // Category positions: 0 is favourites, 1 is recents, and position n ≥ 2
                          // maps to ChannelRepository.liveCategories.get(n - 2).
                          if (arg2 == 0) { // Favorites
                             showingFavourites=true;
                             showingRecents=false;
                             // Only keys that start with the current server address are used, and
                             // those whose name is no longer in ChannelItem.byName are dropped.
                             // The list follows the store's order.
                             Vector<String> channelsAdded = favouritesStore.getAll();
                             for (String key : channelsAdded) {
                                 try {
                                     if (key.startsWith(AppConstants.serverUrl)) {
                                         ChannelItem channel = ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length()));
                                         if (channel != null) {
                                             channelItems.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                         }
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                             channelAdapter.notifyDataSetChanged();
                             channelList.invalidate();
                              channelList.setSelection(0);
                         }
                         else if(arg2 == 1){//Recently viewing
                             showingFavourites=false; showingRecents=true;
                             Vector<String> channelsAdded = recentsStore.getAll();
                             // Walks the stored list from last to first, so the most recently
                             // added channel is listed first.
                             for (int i = channelsAdded.size() - 1; i >= 0; --i) {
                                 String c = channelsAdded.get(i);
                                 if (c.startsWith(AppConstants.serverUrl)) {
                                     ChannelItem channel = ChannelItem.byName.get(c.substring(AppConstants.serverUrl.length()));
                                     if (channel != null) {
                                         channelItems.add(ChannelItem.byName.get(c.substring(AppConstants.serverUrl.length())));
                                     }
                                 }
                             }
                             channelAdapter.notifyDataSetChanged();
                             channelList.invalidate();
                              channelList.setSelection(0);
                          }
                         else {
                             showingFavourites=false;
                             showingRecents=false;
                            ChannelCategory iMenu = ChannelRepository.liveCategories.get(arg2 - 2);
                             // Any category whose lower-case name contains "adult" goes through
                             // the PIN dialog. The list is emptied and redrawn first so no
                             // channels show behind the dialog.
                             if (iMenu.name.toLowerCase().contains("adults") || iMenu.name.toLowerCase().contains("adult")) {
                                     channelAdapter.notifyDataSetChanged();
                                     promptPinForCategory(iMenu);
                             } else {
                                 channelItems.addAll(iMenu.channels);
                                 channelAdapter.notifyDataSetChanged();
                                  channelList.invalidate();
                                 channelList.setSelection(0);
                             }
                         }
                           try {
                             if (!channelItems.isEmpty()) {
                                 // Remembers the first channel of the new list, and only when the
                                 // list is not empty.
                                 lastFocusedChannel = channelItems.get(0);
                             }
                         }catch (Exception e){
                               e.printStackTrace();
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             });
            // A click in fullscreen only leaves fullscreen. An active long-press dialog blocks the
            // click. A click on the playing channel goes fullscreen or resumes, and any other
            // channel starts a new stream.
            this.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }
                        if (isLongPressActive) {
                            return;
                        }

                        ChannelItem channel = channelItems.get(arg2);
                        selectedIndex=arg2;
                        // Counts as the same channel when numbers match and the playing name
                        // contains the clicked one, or the names match ignoring case. A playing
                        // stream then goes fullscreen, otherwise play() resumes it without
                        // reconnecting, or playChannel restarts a released player.
                        if (channel != null && playingChannel != null
                                && ((playingChannel.number!=null && playingChannel.number.equalsIgnoreCase(channel.number) && playingChannel.name.toLowerCase().contains(channel.name.toLowerCase())) || playingChannel.name.equalsIgnoreCase(channel.name))) {
                            // Still playing: go fullscreen. Player released (libVlc null): full
                            // restart through playChannel. Otherwise the existing player is
                            // resumed with play().
                            if(mediaPlayer != null && mediaPlayer.isPlaying()){
                                enterFullscreen();
                            }
                            else if (libVlc == null) {
                                playChannel(channel);
                            }
                            else{
                                mediaPlayer.play();
                            }
                            return;
                        }
                        Log.d("PlayerLog","ijkVideoView Starts ");
                        channel = channelItems.get(arg2);
                        playChannel(channel);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
             // D-pad focus on a row only updates the label under the preview. It does not change
             // the stream.
             this.channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                 public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                     try {
                                         Log.d("VlcMobileLivePlay", "onItemSelected: called...");
                                         selectedChannel = channelItems.get(arg2);
                                         lastFocusedChannel = selectedChannel;
                                         viewingChannelText.setText(selectedChannel.name);
                                     }catch(Exception e){
                                         e.printStackTrace();
                                     }
                                 }

                                 @Override
                                 public void onNothingSelected(AdapterView<?> parent) {

                                 }
                             });
            // Opens a dialog for the pressed channel: add it to favourites, or remove it when the
            // favourites or recents view is showing. selectedName holds the channel name used by
            // the button handlers.
            this.channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    Log.d("PlayerLog","long click pressed");
                    isLongPressActive=true;
                    final ChannelItem channelItem = channelItems.get(position);

                    if (channelItem != null) {
                        selectedName = channelItem.name;
                    Dialog dialog = new Dialog(VlcMobileLivePlayerActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.app_fav_dialog, null);
                       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                       dialog.setContentView(dialogView);
                       try{
                           dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                       }catch (Exception e){
                           e.printStackTrace();
                       }


                        final TextView appFavText = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button dialog_okay = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button dialog_cancel = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    if (showingRecents) {
                        dialog_okay.setText(getResources().getString(R.string.remove));
                            appFavText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_recents));
                            // The dialog cannot be cancelled, so isLongPressActive is only cleared
                            // by one of its two buttons.
                            dialog.setCancelable(false);
                            dialog_okay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                    // After removal the recents list is rebuilt newest first,
                                    // matching the order used when the recents category is opened.
                                    recentsStore.remove(AppConstants.serverUrl + selectedName);
                                    channelItems.clear();
                                    Vector<String> channelsAdded = recentsStore.getAll();
                                    for (int i = channelsAdded.size() - 1; i >= 0; --i) {
                                        String c = channelsAdded.get(i);
                                        if (c.startsWith(AppConstants.serverUrl)) {
                                            ChannelItem channel = ChannelItem.byName.get(c.substring(AppConstants.serverUrl.length()));
                                            if (channel != null) {
                                                channelItems.add(ChannelItem.byName.get(c.substring(AppConstants.serverUrl.length())));
                                            }
                                        }
                                    }
                                    channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        isLongPressActive=false;
                                        if (dialog.isShowing()) {dialog.dismiss();}
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            });
                            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        isLongPressActive=false;
                                        if (dialog.isShowing()) {dialog.dismiss();}
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                        if (showingFavourites) {
                            dialog_okay.setText(getResources().getString(R.string.remove));
                    appFavText.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedName + getResources().getString(R.string.from_favourites));
                    dialog.setCancelable(false);
                    dialog_okay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                            // Removes the entry and rebuilds the favourites view from the store,
                            // keeping only keys for the current server that still resolve to a
                            // channel.
                            favouritesStore.remove(AppConstants.serverUrl + selectedName);
                            channelItems.clear();
                            Vector<String> channelsAdded = favouritesStore.getAll();
                            for (String c : channelsAdded) {
                                if (c.startsWith(AppConstants.serverUrl) && ChannelItem.byName.get(c.substring(AppConstants.serverUrl.length())) != null)
                                channelItems.add(ChannelItem.byName.get(c.substring(AppConstants.serverUrl.length())));
                                Log.d("VlcMobileLivePlay", "onClick:1 "+c);
                            }
                             Log.d("VlcMobileLivePlay", "onClick: "+channelItems.size());
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(),getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                isLongPressActive=false;
                                if (dialog.isShowing()) {dialog.dismiss();}
                             }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                    dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                isLongPressActive=false;
                                if (dialog.isShowing()) {dialog.dismiss();}
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });

                        } else {
                    dialog_okay.setText(getResources().getString(R.string.add));
                    appFavText.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedName +  getResources().getString(R.string.to_favourite));
                    dialog.setCancelable(false);
                    dialog_okay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                            // A channel already stored under this server's key only gets a toast,
                            // so no duplicate entry is written.
                            if (favouritesStore.getAll().contains(AppConstants.serverUrl + selectedName)) {
                                Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                Log.d("PlayerLog","exists");
                            } else {
                                Log.d("PlayerLog","channel is added to Db "+AppConstants.serverUrl.length() +" "+AppConstants.serverUrl + selectedName );
                                favouritesStore.add(AppConstants.serverUrl + selectedName);
                                Toast.makeText(VlcMobileLivePlayerActivity.this.getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                            }
                            isLongPressActive=false;
                            if (dialog.isShowing()) {dialog.dismiss();}
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    dialog_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                isLongPressActive=false;
                                if (dialog.isShowing()) {dialog.dismiss();}
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
                        }


                        dialog.show();
                    }
                // Returning false leaves the long press unconsumed, so the list can still deliver
                // a click. isLongPressActive turns that click into a no-op.
                return false;
            }
        });
            // Starts the progress loop. From here epgRefreshRunnable reposts itself every 8
            // seconds.
            new Handler().postDelayed(epgRefreshRunnable, 3000);
            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowImage = (ImageView) findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            controlsHandler = new Handler();
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Each zap press pushes the auto-hide of the controls 5 seconds further before
            // switching channel.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playNextChannel();
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playPreviousChannel();
                }
            });

            long clickTime = System.currentTimeMillis();
            // Every touch event runs this, not only a tap. Outside fullscreen the first event
            // enters fullscreen, and later events of the same gesture then find it active and show
            // the controls. Returning true consumes the event.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {

                    // Visible controls only get their 5-second hide timer restarted. Hidden
                    // controls fade in and get a new timer.
                    if (nextButton.isShown()) {
                        Log.d("ControlsLog", "it is visible");
                        controlsHandler.removeCallbacks(hideControlsRunnable);
                        controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    } else {
                        nextButton.startAnimation(fadeInAnim);
                        prevButton.startAnimation(fadeInAnim);
                        backArrowLayout.startAnimation(fadeInAnim);
                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                        backArrowLayout.setVisibility(View.VISIBLE);
                        controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    }

                }

                return true;
            }
        });

            // Applies the same density-specific widths and margins as exitFullscreen, so the first
            // layout matches the one restored after fullscreen, and also moves the clock above the
            // preview.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_XXHIGH){
                ViewGroup.LayoutParams listAdapterParams = channelList.getLayoutParams();
                listAdapterParams.width=(int) (200 * displayMetrics.density);
                channelList.setLayoutParams(listAdapterParams);

                RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                timeParams.width=(int) (200 * displayMetrics.density);
                timeParams.leftMargin=(int) (395 * displayMetrics.density);
                clockView.setLayoutParams(timeParams);

                RelativeLayout.LayoutParams surfaceLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceLayoutParams.width=(int) (200 * displayMetrics.density);
                surfaceLayoutParams.height=(int) (106 * displayMetrics.density);
                surfaceLayoutParams.leftMargin=(int) (395 * displayMetrics.density);
                surfaceView.setLayoutParams(surfaceLayoutParams);

                RelativeLayout.LayoutParams viewingTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                viewingTextParams.width=(int) (200 * displayMetrics.density);
                viewingTextParams.leftMargin=(int) (395 * displayMetrics.density);
                viewingChannelText.setLayoutParams(viewingTextParams);
            }
            if(displayMetrics.densityDpi==DisplayMetrics.DENSITY_560){
                ViewGroup.LayoutParams categoryAdapterParams = categoryList.getLayoutParams();
                categoryAdapterParams.width=(int) (190 * displayMetrics.density);
                categoryList.setLayoutParams(categoryAdapterParams);

                RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                timeParams.width=(int) (270 * displayMetrics.density);
                timeParams.leftMargin=(int) (500 * displayMetrics.density);
                clockView.setLayoutParams(timeParams);

                RelativeLayout.LayoutParams listAdapterParams = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                listAdapterParams.width=(int) (275 * displayMetrics.density);
                listAdapterParams.leftMargin=(int) (215 * displayMetrics.density);
                channelList.setLayoutParams(listAdapterParams);

                RelativeLayout.LayoutParams surfaceLayoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceLayoutParams.width=(int) (270 * displayMetrics.density);
                surfaceLayoutParams.height=(int) (136 * displayMetrics.density);
                surfaceLayoutParams.leftMargin=(int) (500 * displayMetrics.density);
                surfaceView.setLayoutParams(surfaceLayoutParams);

                RelativeLayout.LayoutParams viewingTextParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                viewingTextParams.width=(int) (270 * displayMetrics.density);
                viewingTextParams.leftMargin=(int) (500 * displayMetrics.density);
                viewingTextParams.topMargin=(int) (190 * displayMetrics.density);
                viewingChannelText.setLayoutParams(viewingTextParams);
            }
            } catch (Exception e) {
            e.printStackTrace();
        }
        searchButton = (ImageButton) findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    /**
     * Shows a dialog that passes non-empty text to filterChannels. Empty text shows a toast and
     * leaves the dialog open.
     */
    public void showSearchDialog() {
        try {
            Dialog searchDialog = new Dialog(VlcMobileLivePlayerActivity.this);
            View diagView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            EditText searchET = diagView.findViewById(R.id.search_et);
            Button okBtn = diagView.findViewById(R.id.search_ok_button);
            Button cancelBtn = diagView.findViewById(R.id.search_cancel_button);
            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(diagView);
            try{
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }catch (Exception e){
                e.printStackTrace();
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchET != null && searchET.getText().toString().isEmpty()) {
                        Toast.makeText(VlcMobileLivePlayerActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (searchDialog.isShowing()) {
                            searchDialog.dismiss();
                        }
                        filterChannels(searchET.getText().toString());
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing()) {
                        searchDialog.dismiss();
                    }
                }
            });
            searchDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down any running player and builds a new LibVLC instance and MediaPlayer for the URL.
     * It attaches the event listener and the surface, then starts playback. A null URL returns
     * before anything is released.
     */
    public void startPlayback(String url) {
        if (url == null) {
            return;
        }
        releasePlayer();
        ArrayList<String> libVlcOptions = new ArrayList<>();
        libVlcOptions.add("--aout=opensles");
        libVlcOptions.add("--audio-time-stretch"); // time stretching
        libVlcOptions.add("-vvv"); // verbosity
        libVlcOptions.add("--vout=android-display");
        libVlc = new LibVLC(this, libVlcOptions);
        surfaceHolder.setKeepScreenOn(true);
        // Sets two user-agent strings that LibVLC sends with its network requests for the stream.
        libVlc.setUserAgent("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 874 Mobile Safari/533.3");
        libVlc.setUserAgent("X-User-Agent", "Model: MAG250; Link: Ethernet");
        /* Create a new media player */
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(eventListener);
        mediaPlayer.setAspectRatio("16:9");
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.setVideoView(surfaceView);
        // Output size comes from windowWidth and windowHeight, and the activity is registered for
        // layout callbacks through onNewVideoLayout.
        vlcVout.setWindowSize(windowWidth, windowHeight);
        vlcVout.addCallback(this);
        vlcVout.attachViews(this);
        Media m = new Media(libVlc, Uri.parse(url));
        mediaPlayer.setMedia(m);
        // setMedia gives the player its own hold on the media, so the local reference is released
        // right away.
        m.release();
        mediaPlayer.play();
    }

    /**
     * On tablets, asks HomeActivity to hide the system bars again after layout changes. Phones are
     * left as they are.
     */
    public void notifyHomeUi() {
        if(isTablet){
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Moves to the next channel in the current list. At the end of the list the current channel is
     * replayed. Example: with five channels and index 4 playing, 4+1 is not below 5, so index 4
     * plays again, while a channel not in the list (index -1) moves to index 0.
     */
    public void playNextChannel() {
        try {
            selectedIndex = channelItems.indexOf(playingChannel);
        ChannelItem channel = playingChannel;
            if (selectedIndex + 1 < channelItems.size()) {
                selectedIndex = selectedIndex + 1;
                channel = channelItems.get(selectedIndex);

            }
        playChannel(channel);
            // In fullscreen the info panel is shown again for 5 seconds, or its timer is extended,
            // so the new channel's name appears.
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
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirror of playNextChannel. At index 0 the same channel is replayed. If the playing channel
     * is not in the list, selectedIndex is left at -1 and the current channel restarts.
     */
    public void playPreviousChannel() {
        try {
            selectedIndex = channelItems.indexOf(playingChannel);
            ChannelItem channel = playingChannel;
            if (selectedIndex - 1 >= 0) {
                selectedIndex = selectedIndex - 1;
                channel = channelItems.get(selectedIndex);
            }
            playChannel(channel);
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
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        surfaceHolder=null;
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }
    /**
     * libVlc doubles as the "player exists" flag, so repeated calls return at once. The order is
     * stop, detach the output, release the player, then release LibVLC.
     */
    public final void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        mediaPlayer = null;
        libVlc.release();
        libVlc = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen, D-pad up and down zap to the next and previous channel. These keys still
        // reach super afterwards.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (isFullscreen) {
                playNextChannel();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isFullscreen) {
                playPreviousChannel();
            }
        }

        // In fullscreen the first Back hides the info panel and a second Back leaves fullscreen,
        // and both are consumed. Outside fullscreen Back finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    channelInfoLayout.setVisibility(View.GONE);
                } else {
                    exitFullscreen();
                }
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shows the visible video size reported by VLC. A zero width or height clears the label.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            if (resolutionView != null) {
                videoWidth = visibleWidth;
                videoHeight = visibleHeight;
                Log.d("VlcMobileLivePlay", "onNewVideoLayout: " + videoWidth + " " + videoHeight);
                if (videoWidth != 0 && videoHeight != 0) {
                    resolutionView.setText("" + videoWidth + " x " + videoHeight);
                } else {
                    resolutionView.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        replayOnResume = true;
        try {
            releasePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRestart() {
        super.onRestart();
        replayOnResume = false;
        // Plays the channel again that onPause released.
        playChannel(playingChannel);
    }
    @Override
    public void onResume() {
        super.onResume();
        // After a pause without a stop, onRestart is skipped, so the channel is played here.
        if (replayOnResume) {
            replayOnResume = false;
            playChannel(playingChannel);
        }
    }
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("VlcMobileLivePlay", "onActivityResult req=" + req + ", res=" + res);
        // Only this request code replays the current channel. Any other result is just logged.
        if (req == 12219) {
            playChannel(this.playingChannel);
        }
    }
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Sets the progress bar from one programme's HH:mm start and end and the current time. It
     * handles programmes and clock times that cross midnight. Unlike epgRefreshRunnable, it does
     * not store programDurationMillis.
     */
    public final void updateEpgProgress(EpgEntry epgItem) {
        if (epgItem != null) {
            try {
                Calendar now = Calendar.getInstance();
                this.programStart = String.valueOf(epgItem.start);
                currentTimeText=epgTimeFormat.format(now.getTime());
                this.programEnd = String.valueOf(epgItem.end);
                Date positionTime = epgTimeFormat.parse(this.programStart);
                Date currentTime = epgTimeFormat.parse(currentTimeText);
                Date stopTime = epgTimeFormat.parse(this.programEnd);
                if((this.programStart.contains("PM") || this.programStart.contains("pm")) && (currentTimeText.contains("AM") || currentTimeText.contains("am"))){
                    long diff = positionTime.getTime() - currentTime.getTime();
                    long diffHours = diff / (60 * 60 * 1000);
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffSeconds = diff / 1000 % 60;

                    long progressInSeconds = (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds)
                            % (TimeUnit.DAYS.toSeconds(1));

                    diff = stopTime.getTime() - positionTime.getTime();
                    diffHours = diff / (60 * 60 * 1000);
                    diffMinutes = diff / (60 * 1000) % 60;
                    diffSeconds = diff / 1000 % 60;

                    long endTimeInSeconds = (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds)
                            % (TimeUnit.DAYS.toSeconds(1));
                    long durationMillis = endTimeInSeconds * 1000;
                    int progress = seekMapper.calculate(progressInSeconds * 1000, durationMillis);
                    progressBar.setProgress(progress);

                }
                else{
                    // Example: start 18:00, end 19:30, now 18:45 gives 2700 seconds elapsed over a
                    // 5,400,000 ms duration. When now is before start and end is before start, one
                    // day is added first.
                    long diff = currentTime.getTime() - positionTime.getTime();
                    if (diff < 0 && stopTime.getTime() < positionTime.getTime()) {
                        diff += TimeUnit.DAYS.toMillis(1);
                    }
                    long diffHours = diff / (60 * 60 * 1000);
                    long diffMinutes = diff / (60 * 1000) % 60;
                    long diffSeconds = diff / 1000 % 60;

                    long progressInSeconds = (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds

                    );
                    diff = stopTime.getTime() - positionTime.getTime();
                    diffHours = diff / (60 * 60 * 1000);
                    diffMinutes = diff / (60 * 1000) % 60;
                    diffSeconds = diff / 1000 % 60;

                    long durationMillis =
                            (TimeUnit.HOURS.toSeconds(diffHours) + TimeUnit.MINUTES.toSeconds(diffMinutes) + diffSeconds

                            ) * 1000;
                    // For a programme that crosses midnight, such as 23:00 to 01:00, the raw
                    // duration is minus 22 hours. It is rebuilt as 1 hour before the lenient
                    // "24:00" plus 1 hour after "00:00", giving 7,200,000 ms.
                    if (durationMillis < 0) {
                        // the programme runs past midnight
                        Date nextMidnight = epgTimeFormat.parse("24:00");
                        Date twelveAM = epgTimeFormat.parse("00:00");
                        diff = nextMidnight.getTime() - positionTime.getTime();
                        durationMillis = stopTime.getTime() - twelveAM.getTime() + diff;
                    }
                    int progress = seekMapper.calculate(progressInSeconds * 1000, durationMillis);
                    progressBar.setProgress(progress);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
