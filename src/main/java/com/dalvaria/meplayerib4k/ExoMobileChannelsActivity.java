/*
 * Runs a live-TV screen that lists channel categories and channels beside a small video preview,
 * plays the chosen stream and shows the current and next programme with a progress bar. A category
 * tap fills visibleChannels from the favourites store, the history store, a repository category or
 * a PIN-gated category. A channel tap goes through playChannel to playUrl, and playChannel then
 * schedules a short-EPG request whose reply fills epgItems and the programme texts. Runnables
 * posted to Handlers hide the controls and the info panel after idle time and refresh the progress
 * every eight seconds, while the flags isFullscreen, dialogOpen and selectedIndex are shared by
 * the click, key and touch handlers. The player is created lazily in playUrl, released in onPause
 * and onDestroy, and rebuilt through playChannel in onResume.
 */
package com.dalvaria.meplayerib4k;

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
import android.view.Display;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import net.http.request.queue.RequestQueueHolder;
import b.d.a.a.a1.e_2;
import b.d.a.a.e1.c0;
import b.d.a.a.e1.d0;
import b.d.a.a.g1.b_2;
import b.d.a.a.g1.d_2;
import b.d.a.a.g1.f_2;
import b.d.a.a.i1.r;
import b.d.a.a.n;
import b.d.a.a.s;
import b.d.a.a.t0;
import b.d.a.a.u;
import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.PlaybackStateListener;
import app.core.PlayerEventsListener;
import app.core.ProgressCalculator;
import app.core.TrackInfo;
import app.core.adapter.CategoryAdapter3;
import app.core.adapter.ChannelAdapter2;
import app.core.adapter.EpgAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.ChannelCategory;
import app.core.model.ChannelItem;
import app.core.model.EpgEntry;

import c.a.a.a.a;

import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.zara.play1.R;

import okhttp3.OkHttpClient;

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

public class ExoMobileChannelsActivity extends Activity {
    /**
     * Static, so one store is shared by every instance of this activity and survives recreation;
     * onCreate builds it only while it is still null. Its keys are the server URL immediately
     * followed by the channel name, which is how the category, long-press and add handlers read
     * and write it.
     */
    public static FavouritesStore favouritesStore = null;

    public SurfaceView surfaceView;
    public d_2 trackSelector;

    public String username;
    public String password;

    /**
     * The channel last passed to playChannel with a non-null value. The EPG callbacks compare
     * their captured item with it by reference, and epgUpdater, epgPoller and reloadRunnable read
     * it at the moment they run, not when they were posted.
     */
    public ChannelItem currentChannel;
    public ChannelAdapter2 channelAdapter;

    public String lastStreamUrl;
    public ProgressCalculator progressCalculator;

    public TextView resolutionText;

    /**
     * Static and overwritten in onCreate with the display size snapped to a common video size, so
     * the last created instance decides the values.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Set on each long press; the dialog buttons read this field rather than the row, so they act
     * on the name of the most recently long-pressed channel.
     */
    public String selectedChannelName = "";
    /**
     * Raised while a long-press dialog is showing; the channel click handler returns early while
     * it is true.
     */
    public boolean dialogOpen = false;
    public boolean isTablet;

    public RelativeLayout topLayout;
    public String currentProgramTitle;
    public String nextProgramTitle;
    public String currentProgramTime;
    public String nextProgramTime;

    /**
     * The title last written to the programme text, copied into the playing channel's row label at
     * the end of an EPG reply; it can be null when the reply has no current programme.
     */
    public String shownProgramTitle;

    public ArrayList<TrackInfo> textTracks;
    public ArrayList<TrackInfo> audioTracks;
    public ArrayList<TrackInfo> videoTracks;

    /**
     * Backing list of channelAdapter; every handler that changes it calls notifyDataSetChanged
     * afterwards, and the vector is cleared and refilled in place rather than replaced so the
     * adapter keeps seeing it.
     */
    public Vector<ChannelItem> visibleChannels = new Vector<>();
    /**
     * Together with showingRecents this selects which of the three long-press dialogs is built; at
     * most one of the two is true, and both are false for a repository category.
     */
    public boolean showingFavourites = false;
    public boolean showingRecents = false;

    /**
     * playUrl hands the media source to the player only while this is true; onPause clears it and
     * onResume and onActivityResult set it again.
     */
    public boolean playbackActive;
    public ListView channelList;
    public ListView categoryList;
    public ListView shortEpgList;
    public EpgAdapter shortEpgAdapter;
    public ImageView loadingImage;
    public SeekBar progressBar;
    public TextView fullProgramText;
    public TextView currentProgramTimeText;
    public TextView nextProgramText;
    public TextView nextProgramTimeText;
    public ImageView nextButton;
    public ImageView prevButton;
    public LinearLayout backArrowLayout;
    public ImageView backArrowIcon;
    /**
     * Shared mode flag: the click, touch, key and timer handlers all branch on it, and only
     * enterFullscreen and exitFullscreen change it.
     */
    public boolean isFullscreen;
    public Animation fadeOutAnimation = null;
    public Animation fadeInAnimation = null;
    public Handler controlsHandler = null;
    public TextClock clock;
    public TextView viewingChannelText;
    public View channelInfoLayout;
    public ImageView channelLogo;
    public TextView channelNameText;
    public String currentDateText;
    public String currentTimeText;
    public String programStartText;
    public String programEndText;
    /**
     * Length of the current programme in milliseconds as last computed by epgUpdater, including
     * the wrap past midnight.
     */
    public long programDurationMs;
    /**
     * Uptime of the latest channel start; epgPoller waits until 700 ms have passed since this
     * value, so each new start pushes the EPG request later.
     */
    public long loadStartTime;
    /**
     * One-shot request to go fullscreen when the next channel starts; playChannel clears it at the
     * end of every call, even for a null channel.
     */
    public boolean fullscreenOnStart;
    public ChannelItem highlightedChannel;
    /**
     * Updated both by the D-pad highlight and by a category change, so it names the highlighted
     * row or the first row of a freshly loaded list, whichever happened last.
     */
    public ChannelItem selectedChannel;

    /**
     * Uptime of the last action that showed or refreshed the info panel; hideInfoRunnable hides
     * the panel once more than five seconds have passed since it.
     */
    public long lastInteractionTime;
    /**
     * Ends the hideInfoRunnable polling loop; code that starts a new loop clears it first, or the
     * loop would stop after one check.
     */
    public boolean infoHidden = false;

    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;

    /**
     * Both zones are only set on Android O and later and are passed to EpgEntry.fromJson for every
     * programme entry.
     */
    public ZoneId localZone;
    public ZoneId serverZone;

    public DateTimeFormatter timeFormatter;
    public DateTimeFormatter dateFormatter;

    /**
     * Shared by shortEpgAdapter and the progress code: loadShortEpg keeps at most two entries
     * here, and epgUpdater only works while it is non-empty, reading entry 0 as the current
     * programme.
     */
    public Vector<EpgEntry> epgItems = new Vector<EpgEntry>();

    /**
     * Set by epgPoller once it has issued the request, which stops the poller from posting itself
     * again.
     */
    public boolean epgRequested;
    public Calendar nowCalendar;
    public Calendar now;

    /**
     * Both patterns are static; shortTimeFormat copies timeFormatPattern when the activity object
     * is built, so changing the field later only affects formatters created afterwards.
     */
    public static String dateFormatPattern = "yyyy-MM-dd";
    public static String timeFormatPattern = "HH:mm";

    static {
        new LinkedList<>();
    }

    /**
     * Taken lazily from the shared RequestQueueHolder on the first EPG request and reused for
     * every later one.
     */
    public RequestQueue requestQueue;
    public t0 player;
    /**
     * Holds the queued reloadRunnable; playChannel and onPause remove it from this handler, and
     * playUrl passes this same handler to PlaybackStateListener.
     */
    public Handler handler = new Handler();
    public int pendingIndex;
    /**
     * When true, the next exitFullscreen skips restoring the list selection; exitFullscreen clears
     * it, so it covers one exit only.
     */
    public boolean skipSelectionRestore = false;
    public ImageButton searchButton;

    /**
     * Builds the screen in a fixed order: background, window flags, screen size, EPG views, date
     * formatters, stores and surface, lists and their listeners, the first playback and the EPG
     * refresh loop, then layout tweaks for two densities. Everything from the stores onward sits
     * in one try block, so an exception part-way leaves the later views unbound and their
     * listeners unset. The search button is bound after that block and is wired either way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_mobile_channels);
        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background drawable is loaded through Glide into a custom target; while it loads
            // and when it fails the layout gets the plain setting colour instead, and the catch
            // applies the same colour if Glide itself throws.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override
                public void onLoadFailed(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(ExoMobileChannelsActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }


        // isTablet comes from a boolean resource, so its value follows the device's resource
        // qualifiers. Tablets also hide the action bar and ask HomeActivity to hide the system UI,
        // which enterFullscreen and exitFullscreen repeat.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar bar = getActionBar();

            if (bar != null)
                bar.hide();

            notifyHomeIfTablet();
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        progressCalculator = new ProgressCalculator();

        DisplayMetrics metrics2 = new DisplayMetrics();
        Display displayManager = getWindowManager().getDefaultDisplay();
        displayManager.getMetrics(metrics2);
        Log.d("ExoMobileChannelsAct", "metrics density: " + metrics2.density);

        // The raw display size is snapped to a common video size: a height strictly between 1000
        // and 1400 pixels becomes 1080 and one between 650 and 800 becomes 720, a width between
        // 1850 and 2000 becomes 1920 and one between 1200 and 1350 becomes 1280. Other sizes stay
        // as reported; for example a height of 1200 is stored as 1080, while 1440 stays 1440.
        WindowManager manager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        screenHeight = manager.getDefaultDisplay().getHeight();
        Log.d("ExoMobileChannelsAct", "Height: " + screenHeight);

        if (screenHeight > 1000 && screenHeight < 1400) {
            screenHeight = 1080;
        } else if (screenHeight > 650 && screenHeight < 800) {
            screenHeight = 720;
        }

        screenWidth = manager.getDefaultDisplay().getWidth();
        Log.d("ExoMobileChannelsAct", "Width: " + screenWidth);

        if (screenWidth > 1850 && screenWidth < 2000) {
            screenWidth = 1920;
        } else if (screenWidth > 1200 && screenWidth < 1350) {
            screenWidth = 1280;
        }

        // The adapter shows epgItems directly, and loadShortEpg refills that same vector before
        // notifying it, so the vector must stay the same instance.
        shortEpgList = (ListView) findViewById(R.id.short_epg);
        shortEpgAdapter = new EpgAdapter(epgItems, this);
        shortEpgList.setAdapter(shortEpgAdapter);

        loadingImage = (ImageView) findViewById(R.id.playing_sample_img);
        progressBar = (SeekBar) findViewById(R.id.progressBar2);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        fullProgramText = (TextView) findViewById(R.id.channel_full_program);
        currentProgramTimeText = (TextView) findViewById(R.id.current_program_date_time);

        nextProgramText = (TextView) findViewById(R.id.channel_next_full_program);
        nextProgramTimeText = (TextView) findViewById(R.id.next_program_date_time);

        viewingChannelText = (TextView) findViewById(R.id.viewing_channel_text);
        channelInfoLayout = findViewById(R.id.channel_info_layout);
        channelLogo = (ImageView) findViewById(R.id.channel_full_logo);
        channelNameText = (TextView) findViewById(R.id.channel_full_name);

        // Formatters and zones exist only on Android O and later. On older versions dateFormat
        // stays null, so loadShortEpg throws at its first format call, its catch prints the error
        // and no EPG request is ever sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dateFormat = new SimpleDateFormat(dateFormatPattern);
            timeFormat = new SimpleDateFormat(timeFormatPattern);
            serverZone = ZoneId.of(AppConstants.serverTimeZone);
            localZone = ZoneId.of(TimeZone.getDefault().getID());
            timeFormatter = DateTimeFormatter.ofPattern(timeFormatPattern);
            dateFormatter = DateTimeFormatter.ofPattern(dateFormatPattern);

            Log.d("ExoMobileChannelsAct", "onCreate: " + AppConstants.serverTimeZone + " " + serverZone + " " + localZone);
        }

        try {
            skipSelectionRestore = false;
            username = AppConstants.username;
            password = AppConstants.password;
            showingFavourites = false;
            // playbackActive is raised before the first playChannel below, otherwise playUrl would
            // build the source without starting it.
            playbackActive = true;

            if (favouritesStore == null)
                favouritesStore = new FavouritesStore(this);

            // Unlike the static favourites store, the history store is created anew for each
            // activity instance.
            recentChannels = new HistoryStore(this);

            surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            Log.d("ExoMobileChannelsAct", "onCreate: " + (screenWidth * 9) / 16);

            // The preview surface is kept out of focus navigation while small; enterFullscreen
            // makes it focusable and exitFullscreen takes that away again.
            surfaceView.clearFocus();
            surfaceView.setFocusable(false);

            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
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
            resolutionText = (TextView) findViewById(R.id.channel_resolution);

            // The click handler treats rows 0 and 1 as favourites and recents and row n from 2
            // onward as liveCategories[n - 2], so the names returned here must follow that order.
            categoryList.setAdapter(new CategoryAdapter3(this, ChannelRepository.categoryNames()));

            // Under that mapping row 2 is liveCategories[0], the same category whose channels are
            // listed and started just below.
            categoryList.setSelection(2);

            visibleChannels.clear();
            ChannelCategory category = ChannelRepository.liveCategories.get(0);
            visibleChannels.addAll(category.channels);

            channelAdapter = new ChannelAdapter2(this, R.layout.text_item49, visibleChannels);
            channelAdapter.notifyDataSetChanged();

            channelList.setAdapter(channelAdapter);
            channelList.requestFocus();

            channelList.setSelection(0);

            // The first channel of the first category starts at once; with an empty category
            // nothing plays and selectedIndex stays -1.
            if (category.channels != null && !category.channels.isEmpty()) {
                selectedIndex = 0;
                playChannel(category.channels.get(0));
            }

            // Refills visibleChannels from the tapped row and points selectedChannel at its first
            // entry; taps are ignored while fullscreen. The list is cleared before any branch
            // runs, so for a PIN-gated category it stays empty until the right PIN is entered, and
            // stays empty if the PIN dialog is cancelled.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen)
                            return;

                        categoryPicked = true;
                        visibleChannels.clear();

                        if (position == 0) {
                            showingFavourites = true;
                            showingRecents = false;

                            // Only keys that start with the current server URL are kept; the
                            // prefix is cut off and the remaining name is looked up in
                            // ChannelItem.byName, and names no longer found there are skipped. A
                            // key made of serverUrl followed by "Sports 1" therefore lists the
                            // channel named "Sports 1".
                            for (String key : favouritesStore.getAll()) {
                                try {
                                    if (key.startsWith(AppConstants.serverUrl))
                                        if (ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())) != null)
                                            visibleChannels.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else if (position == 1) {
                            showingFavourites = false;
                            showingRecents = true;

                            // The history list is walked from its last element to its first, so
                            // the last stored channel appears at the top; the same server-prefix
                            // filter as for favourites applies.
                            Vector<String> recents = recentChannels.getAll();

                            for (int i = recents.size() - 1; i >= 0; --i) {
                                String recent = recents.get(i);
                                if (recent.startsWith(AppConstants.serverUrl))
                                    if (ChannelItem.byName.get(recent.substring(AppConstants.serverUrl.length())) != null)
                                        visibleChannels.add(ChannelItem.byName.get(recent.substring(AppConstants.serverUrl.length())));
                            }

                            channelAdapter.notifyDataSetChanged();
                            channelList.invalidate();
                            channelList.setSelection(0);
                        } else {
                            showingFavourites = false;
                            showingRecents = false;

                            // position - 2 skips the favourites and recents rows; a position past
                            // the end throws and is only printed by the outer catch.
                            ChannelCategory category1 = ChannelRepository.liveCategories.get(position - 2);

                            // A category whose lowercased name contains "adult" is not listed
                            // directly; showPinDialog appends its channels only after the parental
                            // PIN matches.
                            if (category1.name.toLowerCase().contains("adults") || category1.name.toLowerCase().contains("adult")) {
                                channelAdapter.notifyDataSetChanged();
                                showPinDialog(category1);
                            } else {
                                visibleChannels.addAll(category1.channels);
                                channelAdapter.notifyDataSetChanged();
                                channelList.invalidate();
                                channelList.setSelection(0);
                            }
                        }
                        // selectedChannel changes only when the rebuilt list is non-empty; after
                        // the PIN branch the list is still empty here, so it keeps its previous
                        // value.
                        try {
                            if (!visibleChannels.isEmpty())
                                selectedChannel = visibleChannels.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // In fullscreen a row tap only leaves fullscreen, and while a long-press dialog is up
            // taps are ignored; otherwise the tap either plays the row or, for the channel already
            // playing, may switch to fullscreen.
            channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (isFullscreen) {
                            exitFullscreen();
                            return;
                        }

                        if (dialogOpen) return;

                        ChannelItem current = visibleChannels.get(position);

                        // selectedIndex is stored before the same-channel test, which matches
                        // either on equal numbers ignoring case plus the playing name containing
                        // the tapped name, or on names equal ignoring case. Playing "5" named
                        // "News HD" and tapping "5" named "News" counts as the same channel, so
                        // the stream is not restarted.
                        selectedIndex = position;

                        // Same channel as the one playing: only go fullscreen when the player is ready
                        if (current != null && currentChannel != null && (currentChannel.number != null && currentChannel.number.equalsIgnoreCase(current.number) && currentChannel.name.toLowerCase().contains(current.name.toLowerCase()) || currentChannel.name.equalsIgnoreCase(current.name))) {
                            if (player.k() == 3)
                                enterFullscreen();

                            return;
                        }

                        Log.d("PlayerLog", "ijkVideoView Starts ");

                        current = visibleChannels.get(position);

                        playChannel(current);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // A D-pad or keyboard highlight, not a tap, updates highlightedChannel,
            // selectedChannel and the name under the preview without starting playback.
            channelList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("ExoMobileChannelsAct", "onItemSelected: called...");
                        highlightedChannel = visibleChannels.get(position);
                        selectedChannel = highlightedChannel;
                        viewingChannelText.setText(highlightedChannel.name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Opens a confirm dialog whose action depends on the list mode: remove from recents,
            // remove from favourites, or add to favourites. dialogOpen is raised first so row taps
            // arriving while the dialog is up are ignored; each button clears it, and
            // setCancelable(false) keeps back and outside taps from closing the dialog without a
            // button. Returning false leaves the long click unconsumed.
            channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d("PlayerLog", "long click pressed");

                    dialogOpen = true;

                    final ChannelItem ch = visibleChannels.get(position);

                    if (ch != null) {
                        selectedChannelName = ch.name;

                        final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(dialogView);

                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        TextView titleView = (TextView) dialogView.findViewById(R.id.fav_text);
                        Button okButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);

                        if (showingRecents) {
                            okButton.setText(getResources().getString(R.string.remove));
                            titleView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_recents));
                            dialog.setCancelable(false);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The removed key must be built the way addToRecents
                                        // stored it, server URL plus name; the list is then
                                        // rebuilt in reverse store order, as in the category
                                        // handler.
                                        recentChannels.remove(AppConstants.serverUrl + selectedChannelName);

                                        visibleChannels.clear();
                                        Vector<String> recents = recentChannels.getAll();

                                        for (int i = recents.size() - 1; i >= 0; --i) {
                                            String recent = recents.get(i);
                                            if (recent.startsWith(AppConstants.serverUrl))
                                                if (ChannelItem.byName.get(recent.substring(AppConstants.serverUrl.length())) != null)
                                                    visibleChannels.add(ChannelItem.byName.get(recent.substring(AppConstants.serverUrl.length())));
                                        }

                                        channelAdapter.notifyDataSetChanged();
                                        channelList.invalidate();
                                        channelList.setSelection(0);
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialogOpen = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            if (showingFavourites) {
                                okButton.setText(getResources().getString(R.string.remove));
                                titleView.setText(getResources().getString(R.string.do_you_want_to_remove_channels) + selectedChannelName + getResources().getString(R.string.from_favourites));
                                dialog.setCancelable(false);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // After removal the visible list is rebuilt from the
                                            // favourite keys of this server, with the first
                                            // serverUrl.length() characters stripped to find the
                                            // channel by name.
                                            favouritesStore.remove(AppConstants.serverUrl + selectedChannelName);

                                            visibleChannels.clear();
                                            for (String key : favouritesStore.getAll()) {
                                                if (key.startsWith(AppConstants.serverUrl) && ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())) != null)
                                                visibleChannels.add(ChannelItem.byName.get(key.substring(AppConstants.serverUrl.length())));
                                                Log.d("ExoMobileChannelsAct", "onClick:1 " + key);
                                            }
                                            Log.d("ExoMobileChannelsAct", "onClick: " + visibleChannels.size());

                                            channelAdapter.notifyDataSetChanged();
                                            channelList.invalidate();
                                            categoryList.clearFocus();
                                            Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                            dialogOpen = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            dialogOpen = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                okButton.setText(getResources().getString(R.string.add));
                                titleView.setText(getResources().getString(R.string.do_you_want_to_add_channel) + selectedChannelName + getResources().getString(R.string.to_favourite));
                                dialog.setCancelable(false);

                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {

                                            // The existing keys are checked first, so a name is
                                            // stored once per server; the same name under another
                                            // server URL is a separate key.
                                            if (favouritesStore.getAll().contains(AppConstants.serverUrl + selectedChannelName)) {
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.channel_already_added), Toast.LENGTH_LONG).show();
                                                Log.d("PlayerLog", "exists");
                                            } else {
                                                Log.d("PlayerLog", "channel is added to Db " + AppConstants.serverUrl.length() + " " + AppConstants.serverUrl + selectedChannelName);
                                                favouritesStore.add(AppConstants.serverUrl + selectedChannelName);
                                                Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                            }
                                            dialogOpen = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            dialogOpen = false;
                                            if (dialog.isShowing())
                                                dialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        dialog.show();
                    }
                    return false;
                }
            });

            // First progress tick after three seconds; epgUpdater then posts itself every eight
            // seconds until onDestroy sets isDestroyed.
            new Handler().postDelayed(epgUpdater, 3000);

            nextButton = (ImageView) findViewById(R.id.next);
            prevButton = (ImageView) findViewById(R.id.prev);
            backArrowLayout = (LinearLayout) findViewById(R.id.back_arrow_layout);
            backArrowIcon = (ImageView) findViewById(R.id.back_arrow_iv);
            clock = findViewById(R.id.text_clock);

            fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

            // This handler holds the pending hideControlsRunnable; the next and previous buttons
            // remove it and post it again, pushing the hide five seconds past the latest press.
            controlsHandler = new Handler();

            backArrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (isFullscreen)
                            exitFullscreen();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playNext();
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    playPrevious();
                }
            });

            long tapTime = System.currentTimeMillis();

            // Every MotionEvent of a gesture reaches this listener, not only a tap. The first
            // event in the small view calls enterFullscreen, so later events of the same gesture
            // already see isFullscreen and reveal the next, previous and back controls. Each event
            // in fullscreen posts another hide five seconds ahead, and pending hides are removed
            // only when the controls were already showing. Returning true consumes the events, so
            // the surface's click listener does not receive them.
            surfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (!isFullscreen) {
                        enterFullscreen();
                    } else {
                        if (nextButton.isShown()) {
                            Log.d("ControlsLog", "it is visible");
                            controlsHandler.removeCallbacks(hideControlsRunnable);
                        } else {
                            nextButton.startAnimation(fadeInAnimation);
                            prevButton.startAnimation(fadeInAnimation);
                            backArrowLayout.startAnimation(fadeInAnimation);
                            nextButton.setVisibility(View.VISIBLE);
                            prevButton.setVisibility(View.VISIBLE);
                            backArrowLayout.setVisibility(View.VISIBLE);
                        }
                        controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    }

                    return true;
                }
            });


            // Sizes for two densities are given in dp and multiplied by density; at
            // DENSITY_XXHIGH, density 3.0, the channel list becomes 600 px wide and the preview
            // 600 × 318 px at a left margin of 1185 px. Other densities keep the XML layout, and
            // exitFullscreen must use the same numbers to restore the small view.
            getWindowManager().getDefaultDisplay().getMetrics(metrics2);

            if (metrics2.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {

                ViewGroup.LayoutParams params = channelList.getLayoutParams();
                params.width = (int) (200.0f * metrics2.density);
                channelList.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) clock.getLayoutParams();
                params1.width = (int) (200.0f * metrics2.density);
                params1.leftMargin = (int) (395.0f * metrics2.density);
                clock.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params2.width = (int) (200.0f * metrics2.density);
                params2.height = (int) (106.0f * metrics2.density);
                params2.leftMargin = (int) (395.0f * metrics2.density);
                surfaceView.setLayoutParams(params2);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params4.width = (int) (200.0f * metrics2.density);
                params4.leftMargin = (int) (395.0f * metrics2.density);
                viewingChannelText.setLayoutParams(params4);
            }

            // At DENSITY_560, density 3.5, the preview becomes 270 × 3.5 = 945 by 136 × 3.5 = 476
            // px at a left margin of 1750 px, with the category and channel lists resized beside
            // it.
            if (metrics2.densityDpi == DisplayMetrics.DENSITY_560) {

                ViewGroup.LayoutParams params = categoryList.getLayoutParams();
                params.width = (int) (190.0f * metrics2.density);
                categoryList.setLayoutParams(params);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) clock.getLayoutParams();
                params1.width = (int) (270.0f * metrics2.density);
                params1.leftMargin = (int) (500.0f * metrics2.density);
                clock.setLayoutParams(params1);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                params3.width = (int) (275.0f * metrics2.density);
                params3.leftMargin = (int) (215.0f * metrics2.density);
                channelList.setLayoutParams(params3);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                params2.width = (int) (270.0f * metrics2.density);
                params2.height = (int) (136.0f * metrics2.density);
                params2.leftMargin = (int) (500.0f * metrics2.density);
                surfaceView.setLayoutParams(params2);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                params4.width = (int) (270.0f * metrics2.density);
                params4.leftMargin = (int) (500.0f * metrics2.density);
                params4.topMargin = (int) (190.0f * metrics2.density);
                viewingChannelText.setLayoutParams(params4);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        searchButton = findViewById(R.id.live_search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });

    }

    /**
     * Rebuilds the three track lists by walking each renderer of the mapped info, each track group
     * of that renderer and each track of that group, placing a track by the value player.b returns
     * for its renderer. The lists are replaced before the null check, so a null argument leaves
     * three empty lists instead of stale ones. Tracks whose k field equals "application/cea-608"
     * stay out of the text list, and a non-empty text list gets an extra leading entry with group
     * and renderer -1 and null groups.
     */
    public final void buildTrackLists(f_2.a mappedTrackInfo) {
        textTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        videoTracks = new ArrayList<>();

        if (mappedTrackInfo == null) return;

        for (int renderer = 0; renderer < mappedTrackInfo.a; ++renderer) {
            d0 trackGroups = mappedTrackInfo.c[renderer];

            for (int group = 0; group < trackGroups.c; ++group) {
                c0 trackGroup = trackGroups.d[group];

                for (int track = 0; track < trackGroup.c; ++track) {
                    b.d.a.a.c0 trackFormat = trackGroup.d[track];

                    switch (player.b(renderer)) {

                        case 1: // audio
                            audioTracks.add(new TrackInfo(group, trackGroups, renderer, trackFormat.C));
                            break;
                        case 3: // text
                            if (!trackFormat.k.equals("application/cea-608"))
                                textTracks.add(new TrackInfo(group, trackGroups, renderer, trackFormat.C));
                            break;
                        case 2: // video
                            videoTracks.add(new TrackInfo(group, trackGroups, renderer, String.valueOf(trackFormat.g)));
                            break;
                    }
                }
            }
        }

        if (textTracks.size() > 0) {
            textTracks.add(0, new TrackInfo(-1, null, -1, "dddddd"));
        }
    }

    /**
     * Requests the short EPG for one channel; when the reply belongs to the channel still playing
     * it keeps at most two entries in epgItems, writes the current and next programme texts,
     * updates the bar and labels the channel's row. The method is synchronized, but the response
     * and error callbacks run later on Volley's delivery thread, the main thread by default,
     * outside that lock. item is captured so a late reply can be recognised by comparing it with
     * currentChannel by reference.
     */
    public final synchronized void loadShortEpg(String url, final ChannelItem item) {

        try {
            // The date snapshot taken here, not the time of the reply, is what EpgEntry.fromJson
            // receives for every entry.
            nowCalendar = Calendar.getInstance();
            now = Calendar.getInstance();
            currentDateText = dateFormat.format(now.getTime());
            timeFormat.format(now.getTime());

            if (requestQueue == null)
                requestQueue = RequestQueueHolder.getInstance(this).getRequestQueue();

            // These fields are cleared before the request. The visible texts are only rewritten
            // when a response or, for the playing channel, an error arrives.
            currentProgramTitle = null;
            currentProgramTime = null;
            nextProgramTitle = null;
            nextProgramTime = null;

            shownProgramTitle = "";

            Request request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Below Android O the reply is dropped, since the zones and formatters
                        // passed to EpgEntry.fromJson exist only on O and later.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            return;

                        JSONObject obj = new JSONObject(response);
                        JSONArray entries = obj.getJSONArray("epg_listings");

                        // A late reply, for a channel no longer playing, only labels that
                        // channel's row.
                        if (item != currentChannel) {
                            EpgEntry first = entries.length() > 0 ? EpgEntry.fromJson(entries.getJSONObject(0), serverZone, localZone, nowCalendar, timeFormatter, currentDateText, dateFormatter) : null;
                            item.currentProgram = first != null ? first.title : null;
                            channelAdapter.notifyDataSetChanged();
                            return;
                        }

                        epgItems.clear();
                        EpgEntry entry;

                        // The index i, not the count of kept entries, bounds the loop: entries 0
                        // and 1 are used and the loop stops once entry 2 has been parsed. If entry
                        // 0 parses to null, only entry 1 is kept and it fills the next-programme
                        // fields while the current ones stay null.
                        for (int i = 0; i < entries.length(); i++) {
                            entry = EpgEntry.fromJson(entries.getJSONObject(i), serverZone, localZone, nowCalendar, timeFormatter, currentDateText, dateFormatter);

                            if (entry == null)
                                continue;

                            if (i > 1)
                                break;

                            epgItems.add(entry);

                            if (i == 0) {
                                currentProgramTitle = entry.title;
                                currentProgramTime = entry.start + " - " + entry.end;
                                // The bar is computed right away from the new current programme
                                // rather than waiting for the next epgUpdater tick.
                                updateProgress(entry);
                            }
                            if (i == 1) {
                                nextProgramTitle = entry.title;
                                nextProgramTime = entry.start + " - " + entry.end;
                            }
                        }

                        shortEpgAdapter.notifyDataSetChanged();
                        shortEpgList.invalidate();

                        // With no current programme the texts are blanked and the bar reset to 0;
                        // shownProgramTitle is then null, and that null is what the row label
                        // receives below.
                        if (fullProgramText == null || currentProgramTimeText == null
                                || currentProgramTitle == null || currentProgramTime == null) {
                            shownProgramTitle = currentProgramTitle;
                            fullProgramText.setText("");
                            currentProgramTimeText.setText("");
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                        } else {
                            fullProgramText.setText(currentProgramTitle);
                            currentProgramTimeText.setText(currentProgramTime);
                            shownProgramTitle = currentProgramTitle;
                        }

                        if (nextProgramText == null || nextProgramTimeText == null
                                || nextProgramTitle == null || nextProgramTime == null) {
                            nextProgramText.setText("");
                            nextProgramTimeText.setText("");
                        } else {
                            nextProgramText.setText(nextProgramTitle);
                            nextProgramTimeText.setText(nextProgramTime);
                        }

                        // Show the current program in the channel list row
                        try {
                            // The playing channel's row shows the current programme title through
                            // item.currentProgram.
                            if (item != null) {
                                if (channelAdapter != null) {
                                    item.currentProgram = shownProgramTitle;
                                    channelAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // For the playing channel a failure blanks the short EPG, both programme texts and
                // the bar; failures for a channel no longer playing are ignored so they cannot
                // wipe the newer channel's data.
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    if (item != currentChannel) return;
                    epgItems.clear();
                    shortEpgAdapter.notifyDataSetChanged();
                    fullProgramText.setText("");
                    currentProgramTimeText.setText("");
                    nextProgramText.setText("");
                    nextProgramTimeText.setText("");
                    progressBar.setProgress(0);
                }
            });

            // Timeout 4000 ms with zero retries and backoff multiplier 1, and caching off, so a
            // slow server fails the request after about four seconds and every call reaches the
            // network.
            request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } catch (Exception ex) {
                ex.printStackTrace();
        }
    }

    /**
     * Row index of the channel last chosen by a tap, by next or previous, or at start; -1 until
     * then. exitFullscreen scrolls the list back to it when it is below the list size.
     */
    public int selectedIndex = -1;

    /**
     * Starts the given channel: cancels a queued reload, joins serverUrl, username, password and
     * streamId with "/" into the stream URL and passes it to playUrl, then makes the channel
     * current, records it in history, shows its number, name and logo and, on Android O and later,
     * schedules the EPG load. currentChannel is assigned after playUrl returns. A null item does
     * nothing except clear fullscreenOnStart.
     */
    public void playChannel(ChannelItem item) {
        if (item != null) {

            if(progressBar!=null)
                    progressBar.setProgress(0);

            // A reload queued for the previous start is removed so it cannot start the stream a
            // second time after this switch.
            handler.removeCallbacks(reloadRunnable);
            String streamId = item.streamId;
            String streamUrl = AppConstants.serverUrl + "/" + username + "/" + password + "/" + streamId;

            playUrl(streamUrl);

            Log.d("PlayerLog", "ijkVideoView Actually Starts ");

            // Update current channel and UI
            currentChannel = item;

            try {
                // If the loading image is already visible, an epgPoller run is already pending, so
                // only loadStartTime moves forward; otherwise a new poll starts. The poller waits
                // for 700 ms without a new start, so fast zapping sends one request, for the
                // channel reached last. With starts at 0 and 500 ms, the poll at about 1300 ms is
                // the first to pass the test.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (loadingImage.getVisibility() == View.VISIBLE) {
                        loadStartTime = SystemClock.uptimeMillis();
                    } else {
                        epgRequested = false;

                        new Handler().postDelayed(epgPoller, 100);
                        loadStartTime = SystemClock.uptimeMillis();
                        loadingImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // History keeps only the first entry for each name, as addToRecents skips existing
                // keys.
                addToRecents(item.name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The info panel title reads number, dot, name, for example "7. Sports".
            channelNameText.setText(item.number + ". " + item.name);

            try {
                RequestBuilder request;

                // An empty logo URL loads the bundled placeholder; otherwise that drawable shows
                // while the logo loads and when it fails. Any exception here, such as a null
                // logoUrl, is printed and leaves the previous logo.
                if (item.logoUrl.isEmpty())
                    request = Glide.with(this).load(Integer.valueOf(R.drawable.placefinal2));
                else
                    request = Glide.with(this).load(item.logoUrl).placeholder(R.drawable.placefinal2).error(R.drawable.placefinal2);

                request.into(channelLogo);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (fullscreenOnStart)
                enterFullscreen();
        }

        fullscreenOnStart = false;
    }

    /**
     * Stretches the preview surface to fill its parent, moves focus to it and takes both lists out
     * of focus navigation, then shows the channel info panel with its hide timer and asks for the
     * system UI to be hidden on tablets. The small-view sizes are not saved; exitFullscreen
     * recomputes them from the screen density.
     */
    public void enterFullscreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display displayManager = getWindowManager().getDefaultDisplay();
        displayManager.getMetrics(metrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.alignWithParent = true;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.rightMargin = 0;
        surfaceView.setLayoutParams(layoutParams);

        surfaceView.setFocusable(true);
        surfaceView.requestFocus();

        categoryList.setFocusable(false);
        channelList.setFocusable(false);
        isFullscreen = true;

        // When the panel is already visible only the idle start time is refreshed; otherwise
        // infoHidden is cleared, a check is posted for one second later and the panel is shown, so
        // it disappears about five seconds after the last refresh.
        if (channelInfoLayout.getVisibility() == View.VISIBLE) {
            lastInteractionTime = SystemClock.uptimeMillis();
        } else {
            infoHidden = false;
            new Handler().postDelayed(hideInfoRunnable, 1000);
            lastInteractionTime = SystemClock.uptimeMillis();
            channelInfoLayout.setVisibility(View.VISIBLE);
        }

        notifyHomeIfTablet();
    }

    /**
     * Fades out and hides the next, previous and back controls, but only while fullscreen; after
     * leaving fullscreen a queued run does nothing, since exitFullscreen already hid them.
     */
    public Runnable hideControlsRunnable = new Runnable() {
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
     * Checks once per second and hides the info panel when more than 5000 ms have passed since
     * lastInteractionTime. Started one second after a refresh at t=0, the checks at 1 to 5 s fail
     * the strict comparison and the check at about 6 s hides the panel. The loop stops once
     * infoHidden is set, which is why callers clear it before posting a new loop.
     */
    public Runnable hideInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (android.os.SystemClock.uptimeMillis() - lastInteractionTime > 5000) {
                    infoHidden = true;

                    if (channelInfoLayout != null)
                        channelInfoLayout.setVisibility(View.GONE);
                } else if (!infoHidden)
                    new Handler().postDelayed(hideInfoRunnable, 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Every eight seconds, while a channel is current and epgItems has entries on Android O or
     * later, refetches the short EPG when the first entry's end time equals the current HH:mm
     * text, then recomputes the progress bar from that entry. The math matches updateProgress but
     * also stores programDurationMs. Each tick posts the next one on a new Handler, even when it
     * did nothing, until onDestroy.
     */
    public Runnable epgUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && currentChannel != null && epgItems != null && !epgItems.isEmpty()) {
                    Log.d("ExoMobileChannelsAct", "run: called...1");

                    final Calendar calendar = Calendar.getInstance();
                    // The end time is compared as text with the current minute, so a refetch can
                    // only happen during the minute in which the programme ends.
                    if (epgItems.get(0).end
                            .equalsIgnoreCase(shortTimeFormat.format(calendar.getTime()))) {
                        final String shortEpgUrl = AppConstants.serverUrl + AppConstants.apiPath +
                                "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" +
                                currentChannel.streamId + "&limit=50";
                        Log.d("ExoMobileChannelsAct", "run: update please...");
                        loadShortEpg(shortEpgUrl, currentChannel);
                    }

                    if (!epgItems.isEmpty()) {
                        Log.d("ExoMobileChannelsAct", "run: run 222...");

                        programStartText = String.valueOf(epgItems.get(0).start);
                        currentTimeText = shortTimeFormat.format(calendar.getTime());
                        programEndText = String.valueOf(epgItems.get(0).end);

                        // All three values are parsed with the "HH:mm" pattern only, so they fall
                        // on the same default date, 1 January 1970, and comparisons see only the
                        // clock time; the branches below rebuild the wrap past midnight by hand.
                        Date start = shortTimeFormat.parse(programStartText);
                        Date currentTime = shortTimeFormat.parse(currentTimeText);
                        Date end = shortTimeFormat.parse(programEndText);
                        int hours;
                        int minutes;
                        long seconds;
                        String time;
                        int progress;

                        // Example for this branch: start 23:00, now 00:30, end 01:00, so now and
                        // end are both before start. start − now is 22 h 30 min, giving elapsed =
                        // 86400 − 81000 = 5400 s; end − start is −22 h, giving −79200 + 86400 =
                        // 7200 s. The calculator gets 5,400,000 ms of 7,200,000 ms.
                        if (currentTime.before(start) && end.before(start)) {
                            // The program started before midnight and the current time is after it
                            long difference = start.getTime() - currentTime.getTime();

                            hours = (int) (difference / (1000 * 60 * 60));
                            minutes = (int) (difference / (1000 * 60)) % 60;
                            seconds = (int) (difference / 1000) % 60;
                            time = hours + ":" + minutes + ":" + seconds;

                            long elapsed = 86400L - ((TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds);

                            difference = end.getTime() - start.getTime();
                            hours = (int) (difference / (1000 * 60 * 60));
                            minutes = (int) (difference / (1000 * 60)) % 60;
                            seconds = (int) (difference / 1000) % 60;

                            long duration = ((TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds + 86400L) * 1000L;

                            programDurationMs = duration;

                            progress = progressCalculator.calculate(elapsed * 1000L, duration);
                        } else {
                            // Splitting a difference into hours, minutes and seconds and adding
                            // them back gives it in whole seconds. For start 20:00, now 20:15 and
                            // end 21:00 the calculator gets 900,000 ms of 3,600,000 ms.
                            long difference = currentTime.getTime() - start.getTime();

                            hours = (int) (difference / (1000 * 60 * 60));
                            minutes = (int) (difference / (1000 * 60)) % 60;
                            seconds = (int) (difference / 1000) % 60;
                            time = hours + ":" + minutes + ":" + seconds;

                            long elapsed = (TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds;

                            difference = end.getTime() - start.getTime();
                            hours = (int) (difference / (1000 * 60 * 60));
                            minutes = (int) (difference / (1000 * 60)) % 60;
                            seconds = (int) (difference / 1000) % 60;
                            long duration = ((TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds) * 1000L;
                            long elapsedMs = elapsed * 1000L;

                            // A negative duration means the end is earlier on the clock than the
                            // start. With SimpleDateFormat's default lenient parsing "24:00" rolls
                            // over to the next day's 00:00, so beforeMidnight is the time from
                            // start to midnight. For start 22:00, now 23:00 and end 00:30, 2 h
                            // plus 30 min gives wrapped = 9,000,000 ms against elapsed 3,600,000
                            // ms.
                            if (duration < 0L) {
                                // The program ends after midnight
                                Date midnight = shortTimeFormat.parse("24:00");
                                Date dayStart = shortTimeFormat.parse("00:00");
                                long beforeMidnight = midnight.getTime() - start.getTime();
                                long wrapped = end.getTime() - dayStart.getTime() + beforeMidnight;
                                programDurationMs = wrapped;
                                progress = progressCalculator.calculate(elapsedMs, wrapped);
                            } else {
                                programDurationMs = duration;
                                progress = progressCalculator.calculate(elapsedMs, duration);
                            }
                        }

                        progressBar.setProgress(progress);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // isDestroyed is the only condition that ends this loop.
            if (!isDestroyed) {
                new Handler().postDelayed(epgUpdater, 8000);
            }
        }
    };

    /**
     * Computes the bar for one entry the same way as epgUpdater, so the bar is right as soon as an
     * EPG reply arrives; it also writes programStartText, currentTimeText and programEndText but
     * leaves programDurationMs alone. A null entry does nothing, and a parse failure is printed
     * and leaves the bar unchanged.
     */
    public final void updateProgress(EpgEntry entry) {
        if (entry != null) {
            try {
                Calendar cal = Calendar.getInstance();
                programStartText = String.valueOf(entry.start);
                currentTimeText = shortTimeFormat.format(cal.getTime());
                programEndText = String.valueOf(entry.end);
                Date start = shortTimeFormat.parse(programStartText);
                Date currentTime = shortTimeFormat.parse(currentTimeText);
                Date end = shortTimeFormat.parse(programEndText);
                int hours;
                int minutes;
                long seconds;
                String time;
                int progress;

                if (currentTime.before(start) && end.before(start)) {
                    // The program started before midnight and the current time is after it
                    long difference = start.getTime() - currentTime.getTime();
                    hours = (int) (difference / (1000 * 60 * 60));
                    minutes = (int) (difference / (1000 * 60)) % 60;
                    seconds = (int) (difference / 1000) % 60;
                    time = hours + ":" + minutes + ":" + seconds;
                    long elapsed = 86400L - ((TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds);

                    difference = end.getTime() - start.getTime();
                    hours = (int) (difference / (1000 * 60 * 60));
                    minutes = (int) (difference / (1000 * 60)) % 60;
                    seconds = (int) (difference / 1000) % 60;
                    long duration = ((TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds + 86400L) * 1000L;

                    progress = progressCalculator.calculate(elapsed * 1000L, duration);
                } else {
                    long difference = currentTime.getTime() - start.getTime();
                    hours = (int) (difference / (1000 * 60 * 60));
                    minutes = (int) (difference / (1000 * 60)) % 60;
                    seconds = (int) (difference / 1000) % 60;
                    time = hours + ":" + minutes + ":" + seconds;
                    long elapsed = (TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds;

                    difference = end.getTime() - start.getTime();
                    hours = (int) (difference / (1000 * 60 * 60));
                    minutes = (int) (difference / (1000 * 60)) % 60;
                    seconds = (int) (difference / 1000) % 60;
                    long duration = ((TimeUnit.HOURS.toSeconds(hours)) + (TimeUnit.MINUTES.toSeconds(minutes)) + seconds) * 1000L;
                    long elapsedMs = elapsed * 1000L;

                    if (duration < 0L) {
                        // The program ends after midnight
                        Date midnight = shortTimeFormat.parse("24:00");
                        Date dayStart = shortTimeFormat.parse("00:00");
                        long beforeMidnight = midnight.getTime() - start.getTime();
                        long wrapped = end.getTime() - dayStart.getTime() + beforeMidnight;
                        progress = progressCalculator.calculate(elapsedMs, wrapped);
                    } else {
                        progress = progressCalculator.calculate(elapsedMs, duration);
                    }
                }

                progressBar.setProgress(progress);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for the parental PIN before a locked category is listed. An empty field shows a toast;
     * text equal to AppConstants.parentalPin appends the category's channels to visibleChannels,
     * which the category handler left empty, and closes the dialog; any other text shows a toast
     * and keeps the dialog open for another try. Cancel closes it and the list stays empty.
     */
    public void showPinDialog(final ChannelCategory finalCat) {
        try {
            final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText passwordEditText = (EditText) dialogView.findViewById(R.id.lock_et);
            Button okButton = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passwordEditText.getText().toString().equals("") || passwordEditText.getText().toString().isEmpty())
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    else if (passwordEditText.getText().toString().equals(AppConstants.parentalPin)) {
                        visibleChannels.addAll(finalCat.channels);
                        channelAdapter.notifyDataSetChanged();
                        channelList.invalidate();
                        channelList.setSelection(0);

                        if (dialog.isShowing())
                            dialog.dismiss();
                    } else
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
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
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Loads the short EPG once the loading image has been shown for a while
    public Runnable epgPoller = new Runnable() {
        // Runs every 100 ms while epgRequested is false; once more than 700 ms have passed since
        // loadStartTime it hides the loading image, marks the request as issued and loads the EPG
        // for the channel current at that moment, which may not be the one that started the poll.
        @Override
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - loadStartTime > 700) {
                    epgRequested = true;
                    loadingImage.setVisibility(View.GONE);
                    try {
                        // The query carries the account name and password, the get_short_epg
                        // action, the stream id and a limit of 50, the same form epgUpdater
                        // builds.
                        final String getShortEpgUrl = AppConstants.serverUrl + AppConstants.apiPath + "?username=" + AppConstants.username + "&password=" + AppConstants.password + "&action=get_short_epg&stream_id=" + currentChannel.streamId + "&limit=50";
                        loadShortEpg(getShortEpgUrl, currentChannel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (!epgRequested) {
                    new Handler().postDelayed(epgPoller, 100);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Replaces the visible list with every channel from ChannelRepository.allChannels whose name
     * contains the query, ignoring case; for example "news" matches "World News". An empty query
     * returns before clearing, so the list stays as it was. The favourites and recents flags are
     * left as they were, so a later long press still follows the previous list mode.
     */
    public final void filterChannels(String query) {
        try {
            if (query.length() == 0) return;

            visibleChannels.clear();

            for (ChannelItem movie : ChannelRepository.allChannels) {
                if (movie.name.toLowerCase().contains(query.toLowerCase()))
                    visibleChannels.add(movie);
            }

            channelAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static entry point used by the search dialog; it only forwards to filterChannels on the
     * given activity.
     */
    public static void runSearch(ExoMobileChannelsActivity main, String query) {
        main.filterChannels(query);
    }


    /**
     * Stores the channel under serverUrl plus name and skips the add when that exact key is
     * already present, so replaying a channel adds no second copy; with no history store nothing
     * is recorded.
     */
    public final void addToRecents(String pName) {
        try {

            if (recentChannels != null) {
                if (!recentChannels.getAll().contains(AppConstants.serverUrl + pName))
                    recentChannels.add(AppConstants.serverUrl + pName);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Restarts the current channel. It is handed to PlaybackStateListener together with handler in
     * playUrl, and playChannel and onPause remove queued copies from that handler.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            playChannel(currentChannel);
        }
    };

    /**
     * Returns the preview to its small size for the screen density, restores the list selection
     * and focus, and hides the overlay controls. Unless skipSelectionRestore was set, the list
     * scrolls back to selectedIndex when that index is below the list size; the flag is then
     * cleared, so it skips a single restore.
     */
    public void exitFullscreen() {
        if (!skipSelectionRestore) {
            try {
                if (selectedIndex < visibleChannels.size())
                    channelList.setSelection(selectedIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        skipSelectionRestore = false;

        DisplayMetrics metrics = new DisplayMetrics();
        Display displayManager = getWindowManager().getDefaultDisplay();
        displayManager.getMetrics(metrics);

        RelativeLayout.LayoutParams layoutParams;
        // DENSITY_560 and DENSITY_XXHIGH get the same dp sizes as in onCreate plus a 50 dp top
        // margin for the preview. Any other density gets a 230 × 116 dp preview 430 dp from the
        // left, which at density 2.0 is 460 × 232 px at 860 px, and only this branch also hides
        // the info panel.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_560:
                ViewGroup.LayoutParams params = categoryList.getLayoutParams();
                params.width = (int) (190.0f * metrics.density);
                categoryList.setLayoutParams(params);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) channelList.getLayoutParams();
                params3.width = (int) (275.0f * metrics.density);
                params3.leftMargin = (int) (215.0f * metrics.density);
                channelList.setLayoutParams(params3);

                layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = (int) (270.0f * metrics.density);
                layoutParams.height = (int) (136.0f * metrics.density);
                layoutParams.leftMargin = (int) (500.0f * metrics.density);
                layoutParams.topMargin = (int) (50.0f * metrics.density);
                surfaceView.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                layoutParams.width = (int) (270.0f * metrics.density);
                layoutParams.leftMargin = (int) (500.0f * metrics.density);
                layoutParams.topMargin = (int) (190.0f * metrics.density);
                viewingChannelText.setLayoutParams(layoutParams);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                params = channelList.getLayoutParams();
                params.width = (int) (200.0f * metrics.density);
                channelList.setLayoutParams(params);

                layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = (int) (200.0f * metrics.density);
                layoutParams.height = (int) (106.0f * metrics.density);
                layoutParams.leftMargin = (int) (395.0f * metrics.density);
                layoutParams.topMargin = (int) (50.0f * metrics.density);
                surfaceView.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewingChannelText.getLayoutParams();
                layoutParams.width = (int) (200.0f * metrics.density);
                layoutParams.leftMargin = (int) (395.0f * metrics.density);
                viewingChannelText.setLayoutParams(layoutParams);

                break;
            default:
                layoutParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = (int) (230.0f * metrics.density);
                layoutParams.height = (int) (116.0f * metrics.density);
                layoutParams.leftMargin = (int) (430.0f * metrics.density);
                layoutParams.topMargin = (int) (50.0f * metrics.density);
                channelInfoLayout.setVisibility(View.GONE);
                surfaceView.setLayoutParams(layoutParams);
                break;
        }

        // Focus moves back from the surface to the channel list, the reverse of enterFullscreen.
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
        notifyHomeIfTablet();
    }

    public void notifyHomeIfTablet() {
        if (isTablet)
            HomeActivity.hideSystemUi(this);
    }

    /**
     * Plays the row after the current channel. indexOf finds it by equals; when the channel is not
     * in the current list it returns -1 and row 0 plays, and on the last row the current channel
     * is started again. With three rows and the current one at index 2, index 2 stays and the same
     * channel restarts. In fullscreen the info panel is then shown with the same timer logic as
     * enterFullscreen.
     */
    public void playNext() {
        try {
            selectedIndex = visibleChannels.indexOf(currentChannel);
            ChannelItem next = currentChannel;

            if (selectedIndex + 1 < visibleChannels.size()) {
                ++selectedIndex;

                next = visibleChannels.get(selectedIndex);
            }

            playChannel(next);

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of playNext: plays the row before the current channel, and at row 0, or when the
     * channel is not in the list, starts the current channel again, leaving selectedIndex at 0 or
     * -1.
     */
    public void playPrevious() {
        try {
            selectedIndex = visibleChannels.indexOf(currentChannel);
            ChannelItem next = currentChannel;

            if (selectedIndex - 1 >= 0) {
                --selectedIndex;

                next = visibleChannels.get(selectedIndex);
            }

            playChannel(next);

            if (isFullscreen) {
                if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                    lastInteractionTime = SystemClock.uptimeMillis();
                } else {
                    infoHidden = false;
                    new Handler().postDelayed(hideInfoRunnable, 1000);
                    lastInteractionTime = SystemClock.uptimeMillis();
                    channelInfoLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built in the instance initializer, so it exists before onCreate and on every Android
     * version, unlike timeFormat; all progress code formats and parses clock times with it.
     */
    public SimpleDateFormat shortTimeFormat;

    {
        String timeFormatPattern1 = timeFormatPattern;
        shortTimeFormat = new SimpleDateFormat(timeFormatPattern1);
    }

    /**
     * Empty text keeps the dialog open with a toast; otherwise the dialog is closed and the text
     * is passed to runSearch.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(ExoMobileChannelsActivity.this);
            View dialogView = getLayoutInflater().inflate(R.layout.live_mobile_search_dialog, null);

            final EditText searchEditText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEditText != null && searchEditText.getText().toString().isEmpty()) {
                        Toast.makeText(ExoMobileChannelsActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        runSearch(ExoMobileChannelsActivity.this, searchEditText.getText().toString());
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
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only request code 12219 is handled: playback is re-enabled and the current channel is
     * started again; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExoMobileChannelsAct", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 12219) {
            playbackActive = true;
            playChannel(currentChannel);
        }
    }

    /**
     * The queued reload is removed before the player is released, so a reload cannot build a new
     * player while the activity is paused, as playUrl creates one whenever the field is null.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            playbackActive = false;
            handler.removeCallbacks(reloadRunnable);
            releasePlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onResume also runs right after onCreate, when the player already exists, so the null check
     * prevents a second start of the first channel.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resuming re-enables playback and restarts the stream that onPause released.
        playbackActive = true;
        if (player == null && currentChannel != null) playChannel(currentChannel);
    }

    /**
     * Creates the player once and reuses it, builds a media source for the URL and hands it over
     * only while playbackActive is true. The source type follows the URL's last path segment: one
     * containing m3u8 or m3u in lower or upper case gives an HLS source, one containing mpd or MPD
     * a DASH source, and anything else the third kind. A segment "1234.m3u8" is HLS and a bare
     * "1234" falls to the last case.
     */
    public final void playUrl(String url) {
        if (player == null) {
            b_2.d_2 factory = new b_2.d_2();

            trackSelector = new d_2(factory);

            s defaultLoadControl = new s();

            // Surface and listeners are attached only when the player is created, so later calls
            // do not add them twice; PlaybackStateListener gets handler and reloadRunnable, and
            // PlayerEventsListener gets the resolution text view.
            player = a.a(this, new u(this, 2), trackSelector, defaultLoadControl);
            player.c(1);

            player.a(surfaceView);

            t0 listenerTarget = player;
            PlaybackStateListener stateListener = new PlaybackStateListener(handler, reloadRunnable);
            listenerTarget.x();
            listenerTarget.c.h.addIfAbsent(new n.a(stateListener));

            player.f.add(new PlayerEventsListener(resolutionText));
        }

        player.c(false);

        // A fresh bandwidth meter, OkHttp client with default settings and data source factory are
        // built on every call and used only for this source.
        b.d.a.a.i1.p bandwidthMeter = new b.d.a.a.i1.p();
        r dataSourceFactory = new r(
                this,
                bandwidthMeter,
                new b.d.a.a.z0.b.b_2(
                        new OkHttpClient.Builder().build(),
                        "cardimumtea"));

        new e_2().a(9);
        b.d.a.a.e1.l videoSource;

        String d = Uri.parse(url).getLastPathSegment();
        if (d.contains("m3u8") || d.contains("m3u") || d.contains("M3U8") || d.contains("M3U")) {
            b.d.a.a.e1.i0.f_2 extractorFactory = new b.d.a.a.e1.i0.f_2();
            videoSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .a(extractorFactory)
                    .createMediaSource(Uri.parse(url));
        } else if (d.contains("mpd") || d.contains("MPD")) {
            videoSource = new DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(url));
        } else {
            e_2 extractorsFactory = new e_2();
            videoSource = new b.d.a.a.e1.w(Uri.parse(url),
                    dataSourceFactory,
                    extractorsFactory,
                    new b.d.a.a.i1.s(),
                    null,
                    1024 * 1024, null);
        }

        // With playbackActive false the source is built but never passed to the player.
        if (playbackActive) {
            player.a(videoSource);
            player.a(true);
        }
    }

    /**
     * The field is cleared after the two calls on the player, so playUrl creates a new player next
     * time and onResume's null check knows the stream must be started again.
     */
    public void releasePlayer() {
        if (player != null) {
            player.c(false);
            player.v();
            player = null;
        }
    }

    /**
     * isDestroyed stops epgUpdater from posting further ticks; the other runnables end through
     * their own conditions.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        releasePlayer();
        super.onDestroy();
    }

    public boolean isDestroyed;

    public HistoryStore recentChannels;
    /**
     * Set on every category tap.
     */
    public boolean categoryPicked;

    /**
     * Up and down on the D-pad switch to the next and previous channel only in fullscreen, then
     * fall through to the default handling. Back in fullscreen first hides a visible info panel
     * and otherwise leaves fullscreen, and is consumed either way. Back outside fullscreen
     * finishes the activity and is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_UP && isFullscreen)
            playNext();
        else if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN && isFullscreen)
            playPrevious();

        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && isFullscreen) {
            if (channelInfoLayout.getVisibility() == View.VISIBLE) {
                channelInfoLayout.setVisibility(View.GONE);
            } else
                exitFullscreen();
            return true;
        } else if (keyCode == android.view.KeyEvent.KEYCODE_BACK && !isFullscreen) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base context is wrapped before any resources are read, so strings and layouts resolve
     * through the configuration LocaleHelper.wrap returns.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }


}
