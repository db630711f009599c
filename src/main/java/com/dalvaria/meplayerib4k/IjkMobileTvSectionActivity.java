/*
 * Runs a live TV screen with a category list, a channel list, a small preview player that can
 * switch to full screen, and a short programme guide for the playing channel. Category clicks
 * refill displayedChannels, which the channel adapter shares. A channel click goes through
 * playChannel, which opens the stream, records it in recents and schedules a delayed guide fetch.
 * fetchShortEpg fills epgEntries and the now/next labels, and updateProgress and the eight-second
 * epgRefreshTask turn the first entry's HH:mm times into the progress bar. retryTask replays
 * currentChannel after errors, long buffering or completion, and the lifecycle methods reopen the
 * stream when the screen comes back.
 */
package com.dalvaria.meplayerib4k;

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
import android.view.Display;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import net.http.request.queue.RequestQueueHolder;
import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.HttpHelper;
import app.core.ProgressCalculator;
import app.core.adapter.CategoryAdapter3;
import app.core.adapter.ChannelAdapter2;
import app.core.adapter.EpgAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.EpgEntry;

import com.zara.play1.R;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Most fields are public and are read and written from list listeners, dialog buttons, player
 * callbacks, Volley callbacks and posted runnables. The Handlers are all built with the
 * no-argument constructor from code on the UI thread, so their runnables run on that thread too.
 */
public class IjkMobileTvSectionActivity extends Activity {

    public IjkVideoView videoView;
    public ListView categoryList, channelList;
    /**
     * Holds the rows the channel list shows. The adapter is built over this same Vector in
     * onCreate, so every filter, category switch or dialog action clears and refills it in place
     * and then calls notifyDataSetChanged, instead of assigning a new list.
     */
    public Vector<ChannelItem> displayedChannels = new Vector<>();
    ArrayList<ChannelItem> qDuplicate = new ArrayList<>();
    public ChannelAdapter2 channelAdapter;
    public boolean channelListOpened;
    public boolean hasError;
    /**
     * Position in displayedChannels of the channel last picked by a click or by next/previous. It
     * starts at -1 and is set to 0 in onCreate when the first category has channels.
     * exitFullscreen scrolls the list back to it.
     */
    public int selectedIndex = -1;
    /**
     * Owns retryTask, so removeCallbacks on this handler cancels every pending replay at once.
     * Runnables posted on the throwaway Handler instances elsewhere in this class are not affected
     * by it.
     */
    public Handler handler = new Handler();
    public TextView resolutionView, viewingChannelText;
    public String resolutionText;

    public String username, password;
    public ChannelItem currentChannel, selectedChannel;
    public HistoryStore recentStore;
    public boolean isFullscreen;
    public boolean isTablet;
    public ImageView backArrow;
    public ImageView nextButton;
    public ImageView prevButton;
    public ImageButton searchButton;
    public LinearLayout backArrowLayout;
    public TextClock clockView;
    public TextView currentProgramView;
    public TextView currentProgramTimeView;
    public SeekBar progressBar;
    public ImageView sampleImage;
    /**
     * uptimeMillis of the latest playChannel call while a guide fetch is waiting. epgPollTask only
     * fetches once more than 700 ms have passed since this value.
     */
    public long channelStartTime;
    public TextView nextProgramView;
    public TextView nextProgramTimeView;
    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView channelNameView;
    public RelativeLayout topLayout;

    // Replays the current channel after an error, a stall or the end of the stream
    public Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };
    /**
     * When true, the next exitFullscreen leaves the channel list where it is instead of scrolling
     * to selectedIndex. exitFullscreen sets it back to false every time it runs.
     */
    public boolean suppressSelection = false;
    /**
     * Set in onDestroy. epgRefreshTask checks it before posting itself again, which ends the
     * eight-second refresh loop.
     */
    public boolean destroyed;
    /**
     * Set in onPause so that onResume reopens the stream. onRestart clears it when it has already
     * reopened the stream itself.
     */
    public boolean replayOnResume;

    /////////CATEGORY VARIABLES///////////////
    public ChannelItem hoveredChannel;

    ///////////FAV AND REC VARIABLES//////////////////
    public static FavouritesStore favourites;
    /**
     * True from a long press until one of the favourites/recents dialog buttons is pressed. While
     * it is set, channel clicks are ignored.
     */
    public boolean longPressing = false;
    public boolean favouritesMode = false;
    public boolean recentsMode = false;
    public String pendingChannelName = "";

    /**
     * One-shot request for playChannel to go full screen after it opens a stream. playChannel
     * clears it at its end whether or not it was given an item.
     */
    public boolean pendingFullscreen;


    /**
     * Display size in pixels, snapped in onCreate to 1920/1280 wide and 1080/720 high when the
     * reported value is close. Because it is static, each onCreate overwrites the values for all
     * instances.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * uptimeMillis when the info panel was last shown or refreshed. hideInfoTask hides the panel
     * once more than 5000 ms have passed since this time.
     */
    public long lastTouchTime;
    public Runnable hideInfoTask;
    /**
     * Set by hideInfoTask when it hides the info panel. While it is false, that task keeps
     * checking once a second.
     */
    public boolean controlsHidden = false;
    public Animation fadeOutAnim = null, fadeInAnim = null;
    public Handler hideHandler = null;
    public Runnable hideControlsTask;
    public EpgAdapter epgAdapter;
    public ListView shortEpgList;
    /**
     * Waits until the channel has stayed the same for more than 700 ms, then hides sampleImage and
     * requests the short guide for currentChannel. Until then it checks again every 100 ms, so
     * rapid zapping produces one request for the last channel rather than one per channel.
     */
    public Runnable epgPollTask = new Runnable() {
        @Override
        public void run() {

            try {
                // Example: playChannel at uptime 10 000 sets channelStartTime to 10 000. Checks at
                // 10 100 through 10 700 find no more than 700 ms and repost, and the check at
                // about 10 800 fetches.
                if(SystemClock.uptimeMillis() - channelStartTime > 700){

                    epgRequestDone = true;
                    // Hiding the image ends the wait. playChannel only starts a new poll loop
                    // while the image is not visible, so at most one loop runs at a time.
                    sampleImage.setVisibility(View.GONE);
                    try {
                        // The request URL carries the account from AppConstants and asks for up to
                        // 50 guide entries for the playing stream. The reply handler keeps only
                        // the first two of them.
                        fetchShortEpg(AppConstants.serverUrl+AppConstants.apiPath+"?username="+
                                AppConstants.username+"&password="+ AppConstants.password+
                                "&action=get_short_epg&stream_id="+currentChannel.streamId+"&limit=50", currentChannel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    if(!epgRequestDone){
                        // Reposts only while no fetch has been sent. A playChannel call during the
                        // wait moves channelStartTime forward, which pushes the fetch later.
                        new Handler().postDelayed(epgPollTask, 100);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    /**
     * False while a poll loop is waiting to fetch and set true just before the fetch. The loop
     * only reposts itself while this is false.
     */
    public boolean epgRequestDone;

    /**
     * Shared with EpgAdapter, which is built over this Vector in onCreate. After a reply for the
     * playing channel it holds at most two entries, the current programme and the next one.
     */
    public Vector<EpgEntry> epgEntries = new Vector<>();
    public String currentProgramTitle;
    public String currentProgramStart;
    public String currentProgramTime;
    public String nextProgramTitle;
    public String nextProgramTime;

    public static String datePattern = "yyyy-MM-dd";
    public static String timePattern = "HH:mm";

    /**
     * Formats the clock and parses guide times as HH:mm only, so every parsed Date falls on the
     * same base day and their differences are time-of-day gaps. Being lenient by default, it also
     * accepts 24:00 as one day after 00:00.
     */
    public SimpleDateFormat timeParser = new SimpleDateFormat(
            timePattern);
    public String programEndText;
    public String programStartText;
    public String nowText;
    public ProgressCalculator progressCalculator;

    public Runnable epgRefreshTask;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar calendar;
    public Calendar calendarNow;

    public String currentDate1;
    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;
    /**
     * Passed to EpgEntry.fromJson to convert guide times. The zones are set only on API 26 and
     * later, which matches the version check around all guide parsing.
     */
    public ZoneId serverZone;
    public ZoneId localZone;
    /**
     * Length in ms of the first guide entry as last computed by epgRefreshTask, including the
     * split-at-midnight case. updateProgress computes the same length but does not store it here.
     */
    public long programLength;
    /**
     * Taken lazily from RequestQueueHolder on the first guide fetch and reused afterwards.
     */
    public RequestQueue requestQueue;

    /**
     * Sends one uncached GET to host, which is the full request URL, and applies the reply in the
     * callbacks for channel. The now/next title fields are nulled before sending. Replies are
     * compared with currentChannel when they arrive, because playChannel may have moved to another
     * channel while the request was in flight. The method is synchronized, but the work it
     * protects only builds and queues the request.
     */
    public final synchronized void fetchShortEpg(final String host, final ChannelItem channel){

        try {
            calendar = Calendar.getInstance();
            calendarNow = Calendar.getInstance();

            // Today's date in yyyy-MM-dd, taken when the request is built and handed to
            // EpgEntry.fromJson for every entry of the reply.
            currentDate1 =
                    dateFormat.format(calendarNow.getTime());

            timeFormat.format(calendarNow.getTime());

            if(requestQueue==null){
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();
            }
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;
            currentProgramStart = "";

            StringRequest stringRequest = new StringRequest(Request.Method.GET, host, new Response.Listener(){

                @Override
                public void onResponse(Object result) {
                    String response = (String) result;

                    try {
                        // Parsing uses the java.time formatters and zones that onCreate only
                        // creates on API 26+, so on older devices the whole reply is ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            JSONArray listings = new JSONObject(response)
                                    .getJSONArray("epg_listings");

                            // A late reply, for a channel no longer playing, only labels that
                            // channel's row.
                            if (channel != currentChannel) {
                                EpgEntry first = listings.length() > 0 ? EpgEntry.fromJson(listings.getJSONObject(0), serverZone, localZone, calendar, timeFormatter, currentDate1, dateFormatter) : null;
                                channel.currentProgram = first != null ? first.title : null;
                                channelAdapter.notifyDataSetChanged();
                                return;
                            }

                            // Cleared only inside the reply handlers. The previous channel's
                            // entries stay in the list until a reply or an error arrives.
                            epgEntries.clear();
                            // Keeps entries at index 0 and 1 only. A null parse is skipped, but
                            // the index still advances. If entry 0 fails and entry 1 parses, the
                            // list holds one entry, it is shown as the next programme, and the
                            // current title stays null. The break triggers on the first parsed
                            // entry at index 2 or later.
                            for (int i = 0; i < listings.length(); i++) {
                                EpgEntry entry = EpgEntry.fromJson(listings.getJSONObject(i), serverZone, localZone, calendar, timeFormatter, currentDate1, dateFormatter);

                                if (entry != null) {

                                    if (i > 1) {
                                        break;
                                    }

                                    epgEntries.add(entry);

                                    if (i == 0) {
                                        currentProgramTitle = entry.title;
                                        currentProgramTime = entry.start + " - " + entry.end;
                                        // Sets the progress bar right away from the current
                                        // programme, without waiting up to eight seconds for
                                        // epgRefreshTask.
                                        updateProgress(entry);
                                    }

                                    if (i == 1) {
                                        nextProgramTitle = entry.title;
                                        nextProgramTime = entry.start + " - " + entry.end;
                                    }
                                }
                            }

                            // EpgAdapter reads the shared epgEntries Vector, so notifying it is
                            // enough to show the new two rows.
                            epgAdapter.notifyDataSetChanged();
                            shortEpgList.invalidate();

                            // The current programme is shown only when both label views and both
                            // values are present. Otherwise the labels are blanked and the bar
                            // goes back to 0.
                            if (currentProgramView != null && currentProgramTimeView != null && currentProgramTitle != null && currentProgramTime != null) {
                                currentProgramView.setText(currentProgramTitle);
                                currentProgramTimeView.setText(currentProgramTime);
                                // currentProgramStart carries the current title to the playing
                                // channel's row further down, so the channel list shows what is on
                                // now.
                                currentProgramStart = currentProgramTitle;

                            } else {
                                currentProgramStart = currentProgramTitle;
                                currentProgramView.setText("");
                                currentProgramTimeView.setText("");
                                if (progressBar != null) {
                                    progressBar.setProgress(0);
                                }
                            }
                            // Same rule for the next programme: both views and both values must be
                            // present, or the next labels are cleared.
                            if (nextProgramView != null && nextProgramTimeView != null && nextProgramTitle != null && nextProgramTime != null) {
                                nextProgramView.setText(nextProgramTitle);
                                nextProgramTimeView.setText(nextProgramTime);
                            } else {
                                nextProgramView.setText("");
                                nextProgramTimeView.setText("");
                            }
                            try {
                                // channel is the item the request was built for. A late reply
                                // labelled its row above.
                                if (channel != null && channelAdapter != null) {
                                    channel.currentProgram = currentProgramStart;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A failed request for a channel that is no longer playing leaves the screen
                    // alone. Only a failure for the playing channel clears the guide list, the
                    // labels and the progress bar.
                    if (channel != currentChannel) return;
                    epgEntries.clear();
                    epgAdapter.notifyDataSetChanged();
                    currentProgramView.setText("");
                    currentProgramTimeView.setText("");
                    nextProgramView.setText("");
                    nextProgramTimeView.setText("");
                    progressBar.setProgress(0);
                }
            });
            // Timeout of 4000 ms, zero retries and a backoff multiplier of 1.0. A slow guide
            // server fails after about four seconds instead of being asked again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            // Caching is off, so each fetch, including the repeated ones from epgRefreshTask, goes
            // to the server rather than reusing an earlier reply.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the search dialog. It forwards the text to filterChannels on the
     * given instance.
     */
    public static void searchChannels(IjkMobileTvSectionActivity ijkMobileTvSectionActivity, String s) {

        ijkMobileTvSectionActivity.filterChannels(s);
    }

    /**
     * Replaces the shown channels with every channel in ChannelRepository.allChannels whose name
     * contains s, ignoring case. Example: s "news" keeps "World News" and "NEWS 24" but drops
     * "Sports". The favourites and recents flags are left unchanged, so a later long press still
     * uses the mode of the last category picked.
     */
    public final void filterChannels(String s) {

        try{
            // An empty search returns before clearing, so the current list stays as it was.
            if(s.length() == 0) {
                return;
            }
            displayedChannels.clear();
            for(ChannelItem item : ChannelRepository.allChannels) {
                if (item.name.toLowerCase().contains(s.toLowerCase())) {
                    displayedChannels.add(item);
                }
            }
            channelAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_mobile_tv_section);

        try {
            topLayout = findViewById(R.id.top_relative_layout);

            // The background drawable loads asynchronously. The plain setting colour is shown
            // while it loads and is kept if loading fails. The catch below applies the same colour
            // if the load call itself throws.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(IjkMobileTvSectionActivity.this, R.color.colorSettingBackground));
                }

            });

        } catch (Exception e){
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // isTablet comes from a boolean resource, so the value depends on which resource
        // qualifiers match the device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if(actionBar !=null){
                actionBar.hide();
            }

            showHomeIfTablet();

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        progressCalculator = new ProgressCalculator();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        Log.d("IjkMobileTvSectionAct", "metrics density: "+density);

        WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowmanager.getDefaultDisplay();
        // A reported height of 1200 becomes 1080, and 700 becomes 720. Heights outside both open
        // ranges, such as 1440 or exactly 1000, are kept as reported.
        screenHeight = display.getHeight();
        Log.d("IjkMobileTvSectionAct", "Height: "+screenHeight);
        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }
        screenWidth = display.getWidth();
        Log.d("IjkMobileTvSectionAct", "Width: "+screenWidth);
        // A width of 1900 becomes 1920, and 1300 becomes 1280. Exactly 1850 or 2000 fall outside
        // the open ranges and stay unchanged.
        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        // The adapter is built over epgEntries itself, which is why fetchShortEpg clears and
        // refills that Vector instead of replacing it.
        epgAdapter = new EpgAdapter(epgEntries, this);
        shortEpgList.setAdapter(epgAdapter);

        // Shown while a guide fetch is waiting. playChannel also uses its visibility to tell
        // whether a poll loop is already running.
        sampleImage = (ImageView) findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar)findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        // The bar runs from 0 to 100, and the progress code writes progressCalculator's result
        // straight into it.
        progressBar.setMax(100);
        currentProgramView = findViewById(R.id.channel_full_program);
        currentProgramTimeView = findViewById(R.id.current_program_date_time);
        nextProgramView = findViewById(R.id.channel_next_full_program);
        nextProgramTimeView = findViewById(R.id.next_program_date_time);
        viewingChannelText = findViewById(R.id.viewing_channel_text);

        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = findViewById(R.id.channel_full_logo);
        channelNameView = findViewById(R.id.channel_full_name);

        // The formatters and zones are created only on API 26+. Every method that uses them checks
        // the same version first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(
                    datePattern);
            timeFormat = new SimpleDateFormat(
                    timePattern);

            serverZone = ZoneId.of(AppConstants.serverTimeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());

            timeFormatter = DateTimeFormatter.ofPattern(timePattern);
            dateFormatter = DateTimeFormatter.ofPattern(datePattern);
            Log.d("IjkMobileTvSectionAct", "onCreate: "+AppConstants.serverTimeZone+" "+serverZone+" "+localZone);
        }

        try {
            suppressSelection = false;
            username = AppConstants.username;
            password = AppConstants.password;
            favouritesMode = false;

            // Created only once across instances because the field is static. The recents store
            // below is recreated on every onCreate.
            if (favourites == null) {
                favourites = new FavouritesStore(this);
            }
            recentStore = new HistoryStore(this);

            videoView = (IjkVideoView) findViewById(R.id.video_window);
            // The preview is not focusable in the normal layout, so D-pad focus stays on the
            // lists. enterFullscreen makes it focusable and exitFullscreen takes that back.
            videoView.clearFocus();
            videoView.setFocusable(false);
            // Runs when a stream is ready. It shows the size as width x height, for example "1920
            // x 1080", then appends HttpHelper's label for the width, and HEVC when the channel
            // name contains it. The info listener is attached here, for each player that gets
            // prepared.
            videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    try {
                        if (resolutionView != null) {
                            resolutionText = mp.getVideoWidth() + " x " + mp.getVideoHeight()+"";
                            resolutionView.setText(resolutionText);
                        }
                        try {
                            String quality = HttpHelper.resolutionLabel(mp.getVideoWidth());
                            if(currentChannel.name.contains("HEVC")){
                                quality += "  HEVC";
                            }
                            resolutionView.setText(resolutionText + "  " + quality);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // Attached to each prepared player, so it watches only the stream that just
                    // opened.
                    mp.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                            switch (what) {

                                // Any sign of video or audio output, or the end of buffering,
                                // cancels every pending replay.
                                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:

                                    runOnUiThread(new Runnable() {

                                        @Override

                                        public void run() {

                                            handler.removeCallbacks(retryTask);

                                        }

                                    });
                                    break;

                                // Buffering start schedules a replay in 20 s. If playback resumes
                                // first, the cases above cancel it; otherwise currentChannel is
                                // reopened. Several buffering starts in a row each post a replay,
                                // and one removeCallbacks clears them all.
                                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:

                                    runOnUiThread(new Runnable() {

                                        @Override

                                        public void run() {

                                            handler.postDelayed(retryTask, 20*1000);

                                        }

                                    });
                                    break;
                            }

                            Log.d("CHANNEL", "\n\n========= onInfo what="+what+" extra="+extra);
                            return false;

                        }
                    });

                }
            });
            // On a playback error it flags hasError and schedules a replay 4 s later. It also
            // flashes the channel info panel for 2 s if the panel was hidden, and calls
            // HomeActivity.hideSystemUi for this screen after 3 s.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // hasError stops onCompletion from adding its own 200 ms replay on top of this
                    // one. playChannel clears it for the next stream.
                    hasError=true;

                    handler.postDelayed(retryTask, 4*1000);
                    // The panel is flashed only when hidden. If it is already visible, its own
                    // hide timer is left in charge.
                    if (channelInfoLayout.getVisibility() == View.GONE) {
                        channelInfoLayout.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                channelInfoLayout.setVisibility(View.GONE);
                            }
                        }, 2*1000);
                    }

                    Log.d("CHANNEL", "\n\n========= onError what="+what+" extra="+extra);
                    runOnUiThread(new Runnable() {

                        @Override

                        public void run() {

                            new Handler().postDelayed(new Runnable() {

                                @Override

                                public void run() {

                                    HomeActivity.hideSystemUi(IjkMobileTvSectionActivity.this);

                                }

                            }, 3 * 1000);

                        }

                    });

                    return false;

                }

            });
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    Log.d("CHANNEL", "\n\n========= onCompletion "+hasError);
                    // After a clean end of stream the channel is reopened 200 ms later. If an
                    // error has already been seen, only the 4 s replay from onError stays pending.
                    if(!hasError) {
                        handler.postDelayed(retryTask, 200);
                    }

                }
            });
            // Toggles between the preview and full screen. Whether a click reaches this listener
            // depends on the touch listener set further down.
            videoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (!isFullscreen) {

                        enterFullscreen();

                    } else {

                        exitFullscreen();

                    }

                }

            });

            categoryList = (ListView) findViewById(R.id.cat_list);
            channelList = (ListView) findViewById(R.id.chan_list);
            resolutionView = (TextView) findViewById(R.id.channel_resolution);

            // The category rows come from ChannelRepository.categoryNames(). The click handler
            // below treats rows 0 and 1 as favourites and recents and every later row as a live
            // category.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.categoryNames()));
            categoryList.setSelection(2);

            displayedChannels.clear();
            // The screen starts on the first live category and plays its first channel, so it
            // opens already playing. liveCategories must hold at least one category, or get(0)
            // throws and the catch at the end of this block skips all remaining setup in it.
            ChannelCategory category0 = ChannelRepository.liveCategories.get(0);
            displayedChannels.addAll(category0.channels);
            channelAdapter = new ChannelAdapter2(this, R.layout.text_item49, displayedChannels);
            channelAdapter.notifyDataSetChanged();
            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();
            channelList.setSelection(0);
            if(category0.channels!=null && !category0.channels.isEmpty()){
                selectedIndex=0;
                playChannel(category0.channels.get(0));
            }

            // Rebuilds the channel list for the tapped category and sets the favourites and
            // recents flags in pairs, so at most one of them is true. Taps are ignored while in
            // full screen.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        if(isFullscreen){
                            return ;
                        }

                        channelListOpened = true;
                        displayedChannels.clear();
                        if(position == 0){

                            favouritesMode = true;
                            recentsMode = false;
                            // Favourite keys are the server URL followed by the channel name. Keys
                            // for another server are skipped, and the rest are looked up by name
                            // in ChannelItem.byName, dropping names with no channel. Example: with
                            // serverUrl S, the key S+"News" shows the channel named News.
                            for (String key : favourites.getAll()) {
                                try {
                                    if (key.startsWith(AppConstants.serverUrl)) {
                                        if (ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedChannels.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else if(position == 1){
                            favouritesMode = false;
                            recentsMode = true;
                            Vector rev = recentStore.getAll();
                            for(int i=rev.size()-1; i>=0; i--) {
                                String key = (String) rev.get(i);
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    if (ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedChannels.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);

                        } else {
                            favouritesMode = false;
                            recentsMode = false;
                            // Offset by two because rows 0 and 1 are favourites and recents. Row 2
                            // maps to liveCategories[0].
                            ChannelCategory category = ChannelRepository.liveCategories.get(position - 2);

                            //Show pin dialog box
                            if(category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")){
                                channelAdapter.notifyDataSetChanged();
                                showPinDialog(category);
                            } else {
                                displayedChannels.addAll(category.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        // Points selectedChannel at the new first row. For a locked category the
                        // list is still empty here, so selectedChannel keeps its previous value.
                        try {
                            if(!displayedChannels.isEmpty()) {
                                selectedChannel = displayedChannels.get(0);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // In full screen a channel click only returns to the normal layout and
                        // does not change the channel.
                        if(isFullscreen){
                            exitFullscreen();
                            return ;
                        }

                        // The long-click handler returns false, so the list can also deliver a
                        // click for the same press. This flag makes that click do nothing until a
                        // dialog button clears it.
                        if (longPressing) {
                            return;
                        }

                        ChannelItem item = displayedChannels.get(position);
                        selectedIndex = position;
                        // The clicked row counts as the playing channel when the numbers match
                        // ignoring case and the playing name contains the clicked name, or when
                        // the two names are equal ignoring case. Example: with 5 "Sport HD"
                        // playing, clicking 5 "Sport" matches, so a playing stream goes full
                        // screen instead of restarting.
                        if (item != null && currentChannel != null && ((currentChannel.number != null && currentChannel.number.equalsIgnoreCase(item.number) && currentChannel.name.toLowerCase().contains(item.name.toLowerCase())) || (currentChannel.name.equalsIgnoreCase(item.name)))) {
                            if (videoView.isPlaying()) {
                                enterFullscreen();
                            } else {
                                videoView.start();
                            }
                        } else {
                            Log.d("Orin", "ijkVideoView Starts ");
                            ChannelItem item2 = displayedChannels.get(position);
                            playChannel(item2);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Fires when D-pad or trackball moves the highlight. It records the hovered channel
            // and shows its name above the preview without playing it.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        Log.d("IjkMobileTvSectionAct", "onItemSelected: called...");
                        hoveredChannel = displayedChannels.get(position);
                        selectedChannel = hoveredChannel;
                        viewingChannelText.setText(hoveredChannel.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Opens a confirm dialog whose action depends on the list mode: remove from recents,
            // remove from favourites, or add to favourites. pendingChannelName is a field, so the
            // button listeners read the name that is current when they run.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    Log.d("Orin", "long click pressed");
                    longPressing = true;
                    final ChannelItem item = displayedChannels.get(position);

                    if (item != null) {

                        pendingChannelName = item.name;

                        final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);

                        View view2 = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                        dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
                        dialog.setContentView (view2);
                        try {
                            dialog.getWindow ().setBackgroundDrawableResource (android.R.color.transparent);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        TextView favText = (TextView) view2.findViewById(R.id.fav_text);
                        Button dialogOk = (Button) view2.findViewById(R.id.dialog_okay);
                        Button dialogCancel = (Button) view2.findViewById(R.id.dialog_cancel);
                        View.OnClickListener cancelListener;

                        /////////RECENTS MODE ///////////////////
                        if(recentsMode){

                            dialogOk.setText(getResources().getString(R.string.remove));
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+""+ pendingChannelName +getResources().getString(R.string.from_recents));
                            // The dialog cannot be cancelled, so only its buttons close it. Those
                            // buttons are the only code that resets longPressing; a back-press
                            // dismissal would leave channel clicks blocked.
                            dialog.setCancelable(false);

                            dialogOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // Removes the key, then rebuilds the list newest first
                                        // with the same prefix and lookup rules as the category
                                        // handler.
                                        recentStore.remove(AppConstants.serverUrl + pendingChannelName);
                                        displayedChannels.clear();
                                        Vector rev = recentStore.getAll();
                                        for (int i = rev.size() - 1; i >= 0; i--) {
                                            String key = (String) rev.get(i);
                                            if (key.startsWith(AppConstants.serverUrl)) {
                                                if (ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                                    displayedChannels.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                                }
                                            }
                                        }
                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            cancelListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        longPressing = false;
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                        } else {

                            if (favouritesMode) {
                                dialogOk.setText(getResources().getString(R.string.remove));
                                favText.setText(getResources().getString(R.string.do_you_want_to_remove_channels)+""+ pendingChannelName +getResources().getString(R.string.from_favourites));
                                dialog.setCancelable(false);

                                dialogOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Removes the key and rebuilds the favourites list
                                            // from the store's remaining keys for this server.
                                            favourites.remove(AppConstants.serverUrl + pendingChannelName);
                                            displayedChannels.clear();

                                            for (String key : favourites.getAll()) {
                                                if (key.startsWith(AppConstants.serverUrl) && ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())) != null)
                                                displayedChannels.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                                Log.d("IjkMobileTvSectionAct", "onClick:1 " + key);
                                            }

                                            Log.d("IjkMobileTvSectionAct", "onClick: " + displayedChannels.size());

                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            categoryList.clearFocus();
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            longPressing = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressing = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            } else {
                                dialogOk.setText(getResources().getString(R.string.add));
                                favText.setText(getResources().getString(R.string.do_you_want_to_add_channel)+""+ pendingChannelName +""+getResources().getString(R.string.to_favourite));
                                dialog.setCancelable(false);

                                dialogOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // Adds the key only if the store does not already hold
                                            // it. Otherwise it shows the already-added toast.
                                            if (favourites.getAll().contains(AppConstants.serverUrl + pendingChannelName)) {
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                                Log.d("Orin", "exists");
                                            } else {
                                                Log.d("Orin", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + pendingChannelName);
                                                favourites.add(AppConstants.serverUrl + pendingChannelName);
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                            }
                                            longPressing = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                cancelListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            longPressing = false;
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                };
                            }
                        }
                        dialogCancel.setOnClickListener(cancelListener);
                        dialog.show();
                    }
                    return false;
                }
            });

            // First guide refresh 3 s after onCreate. epgRefreshTask then reposts itself every 8 s
            // until destroyed is set.
            new Handler().postDelayed(epgRefreshTask, 3000);

            nextButton = findViewById(R.id.next);
            prevButton = findViewById(R.id.prev);
            backArrowLayout = findViewById(R.id.back_arrow_layout);
            backArrow = findViewById(R.id.back_arrow_iv);
            clockView = findViewById(R.id.text_clock);
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            hideHandler = new Handler();

            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Each press restarts the 5 s countdown that fades the fullscreen buttons out, so they
            // stay while the user keeps changing channels.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000);
                    nextChannel();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000);
                    previousChannel();
                }
            });


            System.currentTimeMillis();
            // Runs for every motion event, not only taps, and returns true. One tap on the small
            // preview enters full screen on the down event, and the up event then finds full
            // screen with hidden buttons and fades them in.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (!isFullscreen) {

                        enterFullscreen();

                    } else {
                        // Buttons already showing: only the 5 s hide countdown is restarted.
                        if (nextButton.isShown()) {
                            Log.d("KAEL", "it is visible");
                            hideHandler.removeCallbacks(hideControlsTask);
                            hideHandler.postDelayed(hideControlsTask, 5000);

                        } else {
                            // Hidden buttons fade in together and are scheduled to fade out again
                            // after 5 s.
                            nextButton.startAnimation(fadeInAnim);
                            prevButton.startAnimation(fadeInAnim);
                            backArrowLayout.startAnimation(fadeInAnim);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                            hideHandler.postDelayed(hideControlsTask, 5000);
                        }
                    }
                    return true;

                }

            });

            // At exactly xxhdpi (480 dpi, density 3.0) and at 560 dpi the normal-mode sizes are
            // set in dp times density. For example, 200 dp at density 3.0 gives 600 px. Other
            // densities keep the sizes from the layout file. exitFullscreen reapplies the same
            // numbers, so a change here needs the same change there.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {

                //Changing the width of the channel list
                ViewGroup.LayoutParams relativeLayoutParams = channelList.getLayoutParams();
                relativeLayoutParams.width = (int) (200.0f * displayMetrics.density);
                channelList.setLayoutParams(relativeLayoutParams);


                //Changing the width and position of the clock
                RelativeLayout.LayoutParams rView = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                rView.width = (int) (200.0f * displayMetrics.density);
                rView.leftMargin = (int) (395.0f * displayMetrics.density);
                clockView.setLayoutParams(rView);

                //Changing the width and height of video
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params.width = (int) (200.0f * displayMetrics.density);
                params.height = (int) (106.0f * displayMetrics.density);
                params.leftMargin = (int) (395.0f * displayMetrics.density);
                videoView.setLayoutParams(params);

                //Change the parameters of viewingChannelText
                RelativeLayout.LayoutParams chan_params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                chan_params.width = (int) (200.0f * displayMetrics.density);
                chan_params.leftMargin = (int) (395.0f * displayMetrics.density);
                viewingChannelText.setLayoutParams(chan_params);


            } else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_560) {


                //Changing the width of Catlists
                ViewGroup.LayoutParams relativeLayoutParams = categoryList.getLayoutParams();
                relativeLayoutParams.width = (int) (190.0f * displayMetrics.density);
                categoryList.setLayoutParams(relativeLayoutParams);

                RelativeLayout.LayoutParams rView = (RelativeLayout.LayoutParams) clockView.getLayoutParams();
                rView.width = (int) (270.0f * displayMetrics.density);
                rView.leftMargin = (int) (500.0f * displayMetrics.density);
                clockView.setLayoutParams(rView);


                //Changing the width and position of the channel list
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                params1.width = (int) (275.0f * displayMetrics.density);
                params1.leftMargin = (int) (215.0f * displayMetrics.density);
                channelList.setLayoutParams(params1);

                //Changing the width and height of video
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                params.width = (int) (270.0f * displayMetrics.density);
                params.height = (int) (136.0f * displayMetrics.density);
                params.leftMargin = (int) (500.0f * displayMetrics.density);
                videoView.setLayoutParams(params);

                //Change the parameters of viewingChannelText
                RelativeLayout.LayoutParams chan_params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                chan_params.width = (int) (270.0f * displayMetrics.density);
                chan_params.leftMargin = (int) (500.0f * displayMetrics.density);
                chan_params.topMargin = (int) (190.0f * displayMetrics.density);
                viewingChannelText.setLayoutParams(chan_params);

            }




        } catch (Exception e) {
            e.printStackTrace();
        }

        searchButton = (ImageButton)findViewById(R.id.live_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    /**
     * Switches playback to item and updates everything tied to the playing channel: error state,
     * stream, guide poll, recents, name label and logo. The stream URL is
     * serverUrl/username/password/streamId, using the account copied in onCreate. A null item does
     * nothing except clear pendingFullscreen.
     */
    public void playChannel(ChannelItem item) {

        if (item != null) {
            if (progressBar != null){
                progressBar.setProgress(0);
            }
            // Clears the error flag and every pending replay, so a retry queued for the previous
            // stream does not fire after the switch.
            hasError = false;
            handler.removeCallbacks(retryTask);

            String streamId = item.streamId;
            // Example: serverUrl S, username u, password p and streamId 42 give S/u/p/42.
            String videoUrl = AppConstants.serverUrl+"/" +username+"/"+password+"/"+streamId;

            try{
                if(videoView.isPlaying()) {
                    videoView.d();
                }

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "cardimumtea");
                videoView.a(Uri.parse(videoUrl), headers);
                videoView.start();
                
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Orin", "ijkVideoView Actually Starts ");
            // currentChannel is assigned only after the stream is opened. Guide replies, the poll
            // loop and retryTask all read it, so from here on they follow the new channel.
            currentChannel = item;

            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // If the image is already showing, a poll loop is waiting, so only its start
                    // time moves; otherwise a new loop starts. Example: channel switches at 0 ms
                    // and 400 ms produce one guide request, for the second channel, at about 1200
                    // ms.
                    if (sampleImage.getVisibility() == View.VISIBLE) {
                        channelStartTime = SystemClock.uptimeMillis();
                    } else {
                        epgRequestDone = false;
                        new Handler().postDelayed(epgPollTask, 100);
                        channelStartTime = SystemClock.uptimeMillis();
                        sampleImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            try{
                // Recorded in recents on every play, including replays from retryTask. addRecent
                // skips keys that are already stored.
                addRecent(item.name);
            } catch (Exception ex){
                ex.printStackTrace();
            }

            // Shown as number, dot, name, for example "7. News".
            channelNameView.setText(item.number + ". " + item.name);

            try{
                RequestBuilder load;
                // An empty logo URL loads the placeholder directly. Otherwise the same placeholder
                // is shown while loading and if the load fails.
                if (item.logoUrl.isEmpty()) {
                    load = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
                } else {
                    load = Glide.with(this).load(item.logoUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2);
                }

                load.into(channelLogo);
            } catch (Exception e){
                e.printStackTrace();
            }

            // Honours a queued request to open full screen once the new stream is started.
            if (pendingFullscreen) {
                enterFullscreen();
            }
        }
        pendingFullscreen = false;

    }

    /**
     * Stretches the video to fill its parent with no margins, moves focus from the lists to the
     * video, and shows the channel info panel for at least five seconds.
     */
    public void enterFullscreen() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.alignWithParent = true;
        params.leftMargin=0;
        params.topMargin=0;
        params.rightMargin=0;

        videoView.setLayoutParams(params);
        videoView.setFocusable(true);
        videoView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);

        isFullscreen = true;

        // If the panel is already visible, only the timestamp moves, so a running hideInfoTask
        // waits 5 s from now. Otherwise a new check starts 1 s later. Example: panel shown at t=0;
        // the checks at 1 s to 5 s see at most 5000 ms and repost, and the check at 6 s hides it.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastTouchTime = SystemClock.uptimeMillis();
        } else {

            controlsHidden = false;
            new Handler().postDelayed(hideInfoTask, 1000);
            lastTouchTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        showHomeIfTablet();
    }

    /**
     * Asks for the parental PIN before adding category's channels to the list. A blank entry only
     * shows a toast. A wrong PIN shows a toast and keeps the dialog open. The right PIN adds the
     * channels and closes the dialog, and Cancel closes it with the list left empty.
     */
    public void showPinDialog(final ChannelCategory category) {

        try{
            final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);

            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) dialogView.findViewById(R.id.lock_et);
            Button dialogOk = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button dialogCancel = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rejects empty text and text made only of whitespace.
                    if (pinField.getText().toString().trim().equals("") || pinField.getText().toString().isEmpty()) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The untrimmed text must equal AppConstants.parentalPin exactly, so
                    // surrounding spaces make an otherwise correct PIN fail.
                    if (pinField.getText().toString().equals(AppConstants.parentalPin)) {

                        displayedChannels.addAll(category.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds serverUrl+name to the recents store unless that key is already there. Replaying a
     * channel therefore neither duplicates it nor moves it to the front of the newest-first
     * recents list.
     */
    public final void addRecent(String name) {

        try {

        if (recentStore != null) {

            Vector currentRecents = recentStore.getAll();
            if (!currentRecents.contains(AppConstants.serverUrl + name)) {
                recentStore.add(AppConstants.serverUrl + name);

            }

        }
        }catch (Exception e){
          e.printStackTrace();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Returns to the normal layout. It scrolls the channel list back to selectedIndex, restores
     * the density-specific preview size, gives focus back to the lists and hides the fullscreen
     * buttons.
     */
    public void exitFullscreen() {


        if (!suppressSelection) {
            try {
                // An index past the end, for example after a search shrank the list, skips the
                // scroll.
                if (selectedIndex < displayedChannels.size()) {
                    channelList.setSelection(selectedIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        suppressSelection = false;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams params;
        // Same sizes as in onCreate for the two special densities, plus a 50 dp top margin so the
        // preview returns to its place below the top bar.
        if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {

            //Changing the width of the channel list
            ViewGroup.LayoutParams relativeLayoutParams = channelList.getLayoutParams();
            relativeLayoutParams.width = (int) (200.0f * displayMetrics.density);
            channelList.setLayoutParams(relativeLayoutParams);


            //Changing the Positions of Videoview in NORMAL MODE
            //Changing the width and height of video
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params1.width = (int) (200.0f * displayMetrics.density);
            params1.height = (int) (106.0f * displayMetrics.density);
            params1.leftMargin = (int) (395.0f * displayMetrics.density);
            params1.topMargin = (int) (50.0f * displayMetrics.density);
            videoView.setLayoutParams(params1);

            //Change the parameters of viewingChannelText
            RelativeLayout.LayoutParams chan_params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            chan_params.width = (int) (200.0f * displayMetrics.density);
            chan_params.leftMargin = (int) (395.0f * displayMetrics.density);
            viewingChannelText.setLayoutParams(chan_params);


        } else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_560) {

            //Changing the width of Catlists
            ViewGroup.LayoutParams relativeLayoutParams = categoryList.getLayoutParams();
            relativeLayoutParams.width = (int) (190.0f * displayMetrics.density);
            categoryList.setLayoutParams(relativeLayoutParams);


            //Changing the width and position of the channel list
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
            params1.width = (int) (275.0f * displayMetrics.density);
            params1.leftMargin = (int) (215.0f * displayMetrics.density);
            channelList.setLayoutParams(params1);


            //Changing the Positions of Videoview in NORMAL MODE
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params2.width = (int) (270.0f * displayMetrics.density);
            params2.height = (int) (136.0f * displayMetrics.density);
            params2.leftMargin = (int) (500.0f * displayMetrics.density);
            params2.topMargin = (int) (50.0f * displayMetrics.density);
            videoView.setLayoutParams(params2);

            //Change the parameters of viewingChannelText
            RelativeLayout.LayoutParams chan_params = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
            chan_params.width = (int) (270.0f * displayMetrics.density);
            chan_params.leftMargin = (int) (500.0f * displayMetrics.density);
            chan_params.topMargin = (int) (190.0f * displayMetrics.density);
            viewingChannelText.setLayoutParams(chan_params);

        } else {

            params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            params.width = (int) (230.0f * displayMetrics.density);
            params.height = (int) (116.0f * displayMetrics.density);
            params.leftMargin = (int) (430.0f * displayMetrics.density);
            params.topMargin = (int) (50.0f * displayMetrics.density);

            channelInfoLayout.setVisibility(View.GONE);
            videoView.setLayoutParams(params);
        }


        videoView.clearFocus();
        videoView.setFocusable(false);

        categoryList.setFocusable(true);
        channelList.setFocusable(true);

        isFullscreen = false;

        channelList.requestFocus();

        // Leaving full screen hides the buttons outright. hideControlsTask only fades them while
        // still in full screen.
        if(nextButton != null && prevButton != null && backArrowLayout != null) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
            backArrowLayout.setVisibility(View.GONE);
        }
        showHomeIfTablet();
    }
    /**
     * Calls HomeActivity.hideSystemUi only on tablets. It runs in onCreate and after each switch
     * between layouts.
     */
    public void showHomeIfTablet() {
        if(isTablet){
            HomeActivity.hideSystemUi(this);
        }
    }

    /**
     * Plays the row after the current channel in displayedChannels. On the last row the index
     * stays and the current channel is reopened. If the current channel is not in the list,
     * indexOf gives -1 and the first row plays, since 0 is less than the size.
     */
    public void nextChannel(){
        try {
            ChannelItem item = currentChannel;
            selectedIndex = displayedChannels.indexOf(currentChannel);
            if (selectedIndex + 1 < displayedChannels.size()) {
                selectedIndex++;
                item = displayedChannels.get(selectedIndex);
            }
            playChannel(item);
            // In full screen the info panel is shown or kept visible for another 5 s, with the
            // same rule as enterFullscreen.
            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {

                    controlsHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the row before the current channel. On the first row, or when the current channel is
     * not in the list (index -1 gives -2), the current channel is reopened.
     */
    public void previousChannel(){

        try {
            ChannelItem item = currentChannel;
            selectedIndex = displayedChannels.indexOf(currentChannel);
            if (selectedIndex - 1 >= 0) {
                selectedIndex--;
                item = displayedChannels.get(selectedIndex);
            }

            playChannel(item);

            if (isFullscreen) {

                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastTouchTime = SystemClock.uptimeMillis();
                } else {

                    controlsHidden = false;
                    new Handler().postDelayed(hideInfoTask, 1000);
                    lastTouchTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with a search field. Empty text shows a toast and keeps the dialog open;
     * otherwise the dialog closes and the list is filtered. Only an empty string is rejected, so
     * text made of spaces is searched as typed.
     */
    public void showSearchDialog(){
        try {
            final Dialog dialog = new Dialog(IjkMobileTvSectionActivity.this);

            View view = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);
            final EditText searchField = (EditText) view.findViewById(R.id.search_et);
            Button dialogOk = (Button) view.findViewById(R.id.search_ok_button);
            Button dialogCancel = (Button) view.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e){
                e.printStackTrace();
            }


            dialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(IjkMobileTvSectionActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    searchChannels(IjkMobileTvSectionActivity.this, searchField.getText().toString());
                }
            });
            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        Log.d("IjkMobileTvSectionAct", "onActivityResult req="+req+", res="+res);

        // Only request code 12219 reopens the current channel when a started activity returns.
        // Other codes are only logged.
        if (req == 12219) {
            playChannel(currentChannel);
        }

    }
    @Override
    public void onDestroy() {
        // Stops the guide refresh loop from posting again.
        destroyed = true;

        if(videoView != null) {
            videoView.d();
        }
        super.onDestroy();
    }

    /**
     * In full screen, D-pad up plays the next channel and down plays the previous one, and both
     * keys still fall through to the default handling. In full screen, Back first hides the info
     * panel and a second Back leaves full screen. Outside full screen, Back finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && isFullscreen) {

            nextChannel();

        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && isFullscreen) {

            previousChannel();

        }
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

    @Override
    public void onPause() {
        super.onPause();
        // Lets onResume reopen the stream. The pending replay is cancelled so it cannot fire while
        // the activity is paused.
        replayOnResume = true;
        handler.removeCallbacks(retryTask);
        try {
            if (videoView != null) {
                videoView.d();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Clearing the flag here stops onResume, which follows onRestart, from opening the channel
        // a second time. After a pause without a stop, the flag is still set and onResume does the
        // reopening.
        replayOnResume = false;
        // Reopens the current channel when coming back from stopped; onResume reopens it after a
        // pause without a stop.
        if (currentChannel != null) {
            playChannel(currentChannel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before playing, so each pause leads to at most one reopen.
        if (replayOnResume) {
            replayOnResume = false;
            if (currentChannel != null) playChannel(currentChannel);
        }
    }

    {
        // Hides the channel info panel once more than 5000 ms have passed since lastTouchTime,
        // checking once a second. Callers that show the panel move lastTouchTime forward to keep
        // it up longer.
        hideInfoTask = new Runnable() {
            @Override
            public void run() {

                try {
                    if (SystemClock.uptimeMillis() - lastTouchTime > 5000) {

                        controlsHidden = true;
                        if (channelInfoLayout != null) {
                            channelInfoLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Once controlsHidden is true the loop stops reposting. enterFullscreen
                        // and next/previous reset it when they start a new loop.
                        if (!controlsHidden) {
                            new Handler().postDelayed(hideInfoTask, 1000);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

        };
    }

    {
        // Fades out the next, previous and back controls 5 s after they were last shown or used.
        // It does nothing outside full screen, because exitFullscreen has already hidden them.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                Log.d("KAEL", "here");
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
    }

    {
        // Runs every 8 s while the activity lives. It refetches the guide when the first entry's
        // end time equals the current HH:mm, then recomputes that entry's progress. Because it
        // runs every 8 s, a matching minute can start several fetches, and each one replaces
        // epgEntries when it returns. Until a reply arrives, the old first entry is still used for
        // the progress bar.
        epgRefreshTask = new Runnable() {
            @Override
            public void run() {

                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        if(currentChannel != null && epgEntries != null && !epgEntries.isEmpty()){
                            Log.d("IjkMobileTvSectionAct", "run: called...1");
                            Calendar now = Calendar.getInstance();

                            // Example: the first entry ends at "21:00" and the clock reads 21:00,
                            // so a new guide is requested for currentChannel.
                            if (epgEntries.get(0).end.equalsIgnoreCase(timeParser.format(now
                                    .getTime()))) {
                                Log.d("IjkMobileTvSectionAct", "run: update please...");
                                fetchShortEpg(AppConstants.serverUrl+AppConstants.apiPath+"?username="+
                                        AppConstants.username+"&password="+ AppConstants.password+
                                        "&action=get_short_epg&stream_id="+currentChannel.streamId+"&limit=50", currentChannel);
                            }
                            if (!epgEntries.isEmpty()){
                                Log.d("IjkMobileTvSectionAct", "run: run 222...");
                                programStartText = String.valueOf(epgEntries.get(0).start);
                                nowText = timeParser.format(now.getTime());
                                programEndText = String.valueOf(epgEntries.get(0).end);


                                Date programStartTime, currentT, programEndTime;

                                programStartTime = timeParser.parse(programStartText);
                                currentT = timeParser.parse(nowText);
                                programEndTime = timeParser.parse(programEndText);

                                int progressPercentage;
                                long currentlyPlayingPositionInSeconds, endTimeOfPrograminSeconds;
                                if ((programStartText.contains("PM") || programStartText.contains("pm")) && (nowText.contains("AM") || nowText.contains("am"))) {
                                    //needs to add 24 hours in seconds to current
                                    long diff = programStartTime.getTime() - currentT.getTime();
                                    long diffSeconds1 = diff / 1000 % 60;
                                    long diffMinutes1 = diff / (60 * 1000) % 60;
                                    long diffHours1 = diff / (60 * 60 * 1000);

                                    currentlyPlayingPositionInSeconds = (TimeUnit.HOURS.toSeconds(diffHours1) + TimeUnit.MINUTES.toSeconds(diffMinutes1) + diffSeconds1) + 86400L;

                                    long difference = programEndTime.getTime() - programStartTime.getTime();
                                    long differenceSeconds = difference / 1000 % 60;
                                    long differenceMinutes = difference / (60 * 1000) % 60;
                                    long differenceHours = difference / (60 * 60 * 1000);

                                    endTimeOfPrograminSeconds = (TimeUnit.HOURS.toSeconds(differenceHours) + TimeUnit.MINUTES.toSeconds(differenceMinutes) + differenceSeconds + 86400L) * 1000;
                                    currentlyPlayingPositionInSeconds *= 1000;

                                    programLength = endTimeOfPrograminSeconds;
                                    progressPercentage = progressCalculator.calculate(currentlyPlayingPositionInSeconds, endTimeOfPrograminSeconds);

                                } else {

                                    // Elapsed time since the programme started, as a time-of-day
                                    // difference in ms.
                                    long diff = currentT.getTime() - programStartTime.getTime();
                                    // A programme that crosses midnight and is already past it
                                    // reads as negative. Example: start 23:30, now 00:10 gives
                                    // minus 23 h 20 min, and adding one day makes it 40 min.
                                    if (diff < 0 && programEndTime.getTime() < programStartTime.getTime()) {
                                        diff += TimeUnit.DAYS.toMillis(1);
                                    }
                                    // Splitting into hours, minutes and seconds and adding them
                                    // back gives the same span truncated to whole seconds, which
                                    // is then turned back into ms below.
                                    long diffSeconds1 = diff / 1000 % 60;
                                    long diffMinutes1 = diff / (60 * 1000) % 60;
                                    long diffHours1 = diff / (60 * 60 * 1000);

                                    currentlyPlayingPositionInSeconds = TimeUnit.HOURS.toSeconds(diffHours1) + TimeUnit.MINUTES.toSeconds(diffMinutes1) + diffSeconds1;

                                    long difference = programEndTime.getTime() - programStartTime.getTime();
                                    long differenceSeconds = difference / 1000 % 60;
                                    long differenceMinutes = difference / (60 * 1000) % 60;
                                    long differenceHours = difference / (60 * 60 * 1000);

                                    endTimeOfPrograminSeconds = TimeUnit.HOURS.toSeconds(differenceHours) + TimeUnit.MINUTES.toSeconds(differenceMinutes) + differenceSeconds;
                                    endTimeOfPrograminSeconds *= 1000;
                                    currentlyPlayingPositionInSeconds *= 1000;
                                    // A negative length means the programme ends after midnight.
                                    // It is measured as start to 24:00 plus 00:00 to end. Example:
                                    // 23:30 to 00:30 gives 30 min plus 30 min, so 3 600 000 ms.
                                    if (endTimeOfPrograminSeconds < 0) {
                                        // The lenient parser turns "24:00" into the base day plus
                                        // 24 hours, so the difference from the start time stays
                                        // positive.
                                        Date nightDate = timeParser.parse("24:00");
                                        Date morningDate = timeParser.parse("00:00");

                                        long morningDiff = nightDate.getTime() - programStartTime.getTime();
                                        long nightDiff = programEndTime.getTime() - morningDate.getTime();

                                        programLength = morningDiff + nightDiff;
                                        progressPercentage = progressCalculator.calculate(currentlyPlayingPositionInSeconds, morningDiff + nightDiff);
                                    } else {
                                        programLength = endTimeOfPrograminSeconds;
                                        progressPercentage = progressCalculator.calculate(currentlyPlayingPositionInSeconds, endTimeOfPrograminSeconds);
                                    }
                                }
                                // progressCalculator receives elapsed and total time, both in ms,
                                // and its result goes straight into the 0 to 100 bar.
                                progressBar.setProgress(progressPercentage);
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Reposts itself on a fresh Handler even after an exception in the block above, so
                // one bad guide time does not stop the loop.
                if (!destroyed){
                    new Handler().postDelayed(epgRefreshTask, 8000);
                }
            }

        };
    }

    /**
     * Sets the progress bar from item's HH:mm start and end and the current time. It uses the same
     * arithmetic as epgRefreshTask but does not update programLength. Example: start 20:00, end
     * 21:00 and now 20:30 give 1 800 000 ms elapsed and 3 600 000 ms total, both passed to
     * progressCalculator.
     */
    public final void updateProgress(EpgEntry item) {
        try{
            if(item!=null){

                Calendar calendar = Calendar.getInstance();

                programStartText = String.valueOf(item.start);

                nowText = timeParser.format(calendar
                        .getTime());

                programEndText = String.valueOf(item.end);

                Date programStartTime, currentT, programEndTime;

                int progressPercentage;

                programStartTime = timeParser.parse(programStartText);
                currentT = timeParser.parse(nowText);
                programEndTime = timeParser.parse(programEndText);

                if ((programStartText.contains("PM") || programStartText.contains("pm")) && (nowText.contains("AM") || nowText.contains("am"))) {
                    //needs to add 24 hours in seconds to current
                    long diff = programStartTime.getTime() - currentT.getTime();
                    long diffSeconds1 = diff / 1000 % 60;
                    long diffMinutes1 = diff / (60 * 1000) % 60;
                    long diffHours1 = diff / (60 * 60 * 1000);

                    long currentPlayingPositionInSeconds = (TimeUnit.HOURS.toSeconds(diffHours1) + TimeUnit.MINUTES.toSeconds(diffMinutes1) + diffSeconds1) + 86400;

                    long difference = programEndTime.getTime() - programStartTime.getTime();
                    long differenceSeconds = difference / 1000 % 60;
                    long differenceMinutes = difference / (60 * 1000) % 60;
                    long differenceHours = difference / (60 * 60 * 1000);

                    long endTimeOfProgramInSeconds = TimeUnit.HOURS.toSeconds(differenceHours) + TimeUnit.MINUTES.toSeconds(differenceMinutes) + differenceSeconds + 86400;

                    currentPlayingPositionInSeconds *= 1000;
                    endTimeOfProgramInSeconds *= 1000;

                    progressPercentage = progressCalculator.calculate(currentPlayingPositionInSeconds, endTimeOfProgramInSeconds);
                } else {
                    // Elapsed time since the start. The same one-day correction as in
                    // epgRefreshTask applies when the programme crosses midnight and the clock is
                    // already past it.
                    long diff = currentT.getTime() - programStartTime.getTime();
                    if (diff < 0 && programEndTime.getTime() < programStartTime.getTime()) {
                        diff += TimeUnit.DAYS.toMillis(1);
                    }
                    long diffSeconds1 = diff / 1000 % 60;
                    long diffMinutes1 = diff / (60 * 1000) % 60;
                    long diffHours1 = diff / (60 * 60 * 1000);

                    long currentPlayingPositionInSeconds = TimeUnit.HOURS.toSeconds(diffHours1) + TimeUnit.MINUTES.toSeconds(diffMinutes1) + diffSeconds1;

                    long difference = programEndTime.getTime() - programStartTime.getTime();
                    long differenceSeconds = difference / 1000 % 60;
                    long differenceMinutes = difference / (60 * 1000) % 60;
                    long differenceHours = difference / (60 * 60 * 1000);

                    long endTimeOfProgramInSeconds = TimeUnit.HOURS.toSeconds(differenceHours) + TimeUnit.MINUTES.toSeconds(differenceMinutes) + differenceSeconds;

                    endTimeOfProgramInSeconds *= 1000;
                    currentPlayingPositionInSeconds *= 1000;

                    // Negative length means the end is after midnight. Example: start 23:30, end
                    // 00:30, now 00:10 give 2 400 000 ms elapsed out of 1 800 000 plus 1 800 000
                    // ms total.
                    if (endTimeOfProgramInSeconds < 0) {

                        Date nightDate = timeParser.parse("24:00");
                        Date morningDate = timeParser.parse("00:00");

                        long morningDiff = nightDate.getTime() - programStartTime.getTime();
                        long nightDiff = programEndTime.getTime() - morningDate.getTime();
                        progressPercentage = progressCalculator.calculate(currentPlayingPositionInSeconds,
                                (morningDiff + nightDiff));


                    } else {

                        progressPercentage = progressCalculator.calculate(currentPlayingPositionInSeconds,
                                endTimeOfProgramInSeconds);

                    }
                }
                // Any parse failure above jumps to the catch and leaves the bar at its previous
                // value.
                progressBar.setProgress(progressPercentage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
