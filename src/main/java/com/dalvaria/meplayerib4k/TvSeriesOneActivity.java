/*
 * Shows a two-pane screen for browsing series: a category list and a poster grid inside a
 * horizontal scroll view that the D-pad moves between. List positions 0, 1 and 2 show all series,
 * favourites and history. These are built from ChannelRepository.allSeries, favouriteStore and
 * historyStore. A position n of 3 or more shows ChannelRepository.seriesCategories.get(n - 3).
 * Moving the selection in either pane starts a runnable that polls every 100 ms and acts only
 * after more than 500 ms without a move: the category one reloads displayedSeries, and the grid
 * one sends a series info request. Clicking a poster opens the detail screen with request code
 * 7274, and on its return the favourites and the last watched episode bar are refreshed.
 */
package com.dalvaria.meplayerib4k;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import net.http.request.queue.RequestQueueHolder;
import app.util.LocaleHelper;
import app.util.StringHelper;
import app.core.adapter.SeriesGridAdapter;
import app.core.adapter.TvCategoryAdapter;
import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.SeriesInfoErrorListener;
import app.core.SeriesInfoRequest;
import app.core.SeriesInfoResponseListener;
import app.core.TextItemAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import app.core.storage.TimingStore;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;

import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class TvSeriesOneActivity extends AppCompatActivity {
    /**
     * Rebuilt by channelOverlayRunnable right before each fetchSeriesInfo call. It holds the
     * username and password from AppConstants, the action get_series_info and the selected series'
     * streamId under series_id.
     */
    public HashMap<String, String> requestParams;
    public TextView movieNameView;
    public TextView genreView;
    public TextView ageView;
    public TextView yearView;
    public TextView lengthView;
    public RatingBar ratingBar;
    public TextView directorView;
    public TextView actorsView;
    public TextView descriptionView;
    public ImageView posterView;
    /**
     * Uptime in ms of the latest category selection change. categoryOverlayRunnable loads only
     * once more than 500 ms have passed since this value, so fast scrolling through the list
     * triggers a single load at the end.
     */
    public long lastCategoryMoveTime;
    /**
     * False until the first category selection event has run. That event is for the entry chosen
     * by setSelection(3) in onCreate, whose series onCreate already put in the grid. So the first
     * event only sets the group title and starts no reload.
     */
    public boolean categoryInitialized;
    /**
     * Uptime in ms of the latest grid selection change, read by channelOverlayRunnable for its own
     * 500 ms wait before sending a request.
     */
    public long lastChannelMoveTime;
    /**
     * Holds the name, not the stream id, of the series last opened from the grid. onActivityResult
     * uses it as the TimingStore key and as the first part of the PlaybackStore key.
     */
    public String seriesId;
    public RelativeLayout topLayout;
    public RelativeLayout lastEpisodeLayout;
    public TextView dateTimeView;
    public SeekBar progressBar;
    /**
     * Set in onDestroy. clockRunnable reads it to stop posting itself again.
     */
    public boolean destroyed;
    public TextView episodeInfoView;
    public ImageView searchButton;
    public ImageView categoryOverlay;
    public Button sortButton;
    public TextView countView;
    public GridView seriesGrid;
    public ListView categoryList;
    /**
     * False while the grid overlay is shown and its runnable is polling. While it stays false, a
     * run that finds the grid moved too recently posts itself again after 100 ms.
     */
    public boolean channelOverlayHidden;
    public ImageView channelOverlay;
    /**
     * Same role as channelOverlayHidden, for the category overlay and categoryOverlayRunnable.
     */
    public boolean categoryOverlayHidden;
    public TextView groupTitleView;
    public LinearLayout groupInfoLayout;
    /**
     * Gives the last watched season and episode per series name. onActivityResult reads it after
     * the detail screen returns.
     */
    public TimingStore seriesRepository;
    /**
     * Holds a saved position and duration per key of series name, season and episode.
     * onActivityResult turns them into the progress bar value.
     */
    public PlaybackStore progressStore;
    public ProgressCalculator progressCalculator;
    public DisplayMetrics displayMetrics;
    /**
     * True while the history entry is shown. A long press then offers removal from history instead
     * of the favourites dialog.
     */
    public boolean historyMode = false;
    /**
     * Static and created in onCreate only while still null, so later instances of this activity
     * reuse the first store. Its keys are AppConstants.serverUrl followed by a stream id, and the
     * loops below strip that prefix to look the id up in SeriesItem.byId.
     */
    public static FavouritesStore favouriteStore;
    /**
     * Uses the same key form as favouriteStore: AppConstants.serverUrl followed by a stream id.
     */
    public HistoryStore historyStore;
    /**
     * The list the grid adapter is built on. Code here only changes it in place (clear, add, sort)
     * and never assigns a new Vector, so the adapter keeps reading the same object and needs only
     * notifyDataSetChanged after a change.
     */
    public Vector<SeriesItem> displayedSeries = new Vector<>();

    /**
     * Set by the grid's key listener on a back press down and cleared by onKeyDown. onKeyDown then
     * consumes that press instead of finishing.
     */
    public boolean gridScrolledOut;
    /**
     * The 1-based number shown left of the slash in the counter. totalCount is the number on the
     * right, normally the size of displayedSeries.
     */
    public int currentPosition;
    public int totalCount;
    public UiModeManager uiModeManager;
    public HorizontalScrollView horizontalScroll;
    public boolean isTablet;
    public SeriesGridAdapter seriesAdapter;
    public RequestQueue requestQueue;
    /**
     * Set by a long press so the click that may follow it does not open the detail screen. The
     * dialog buttons and any category selection clear it again.
     */
    public boolean itemClickBlocked;
    public boolean favouriteMode;
    /**
     * Stream id that the favourite dialog or the favourite key acts on. The dialog's button
     * listeners read this field when pressed, not a copy taken when the dialog was built.
     */
    public String selectedSeriesId;
    /**
     * List position of the chosen category: 0 all, 1 favourites, 2 history, and from 3 on the
     * entry at index minus 3 in ChannelRepository.seriesCategories. For example, position 4 maps
     * to seriesCategories.get(1).
     */
    public int selectedCategoryIndex;
    /**
     * The one load task whose result may still be shown. Setting it to null, or starting another
     * task, makes a pending task's onPostExecute drop its result.
     */
    private AsyncTask<String, Void, String> currentLoadTask;
    public Runnable categoryOverlayRunnable;
    public Runnable channelOverlayRunnable;
    public String textBuffer1;
    public String textBuffer2;
    public String textBuffer3;
    public String textBuffer4;
    public String textBuffer5;
    public String textBuffer6;
    public String textBuffer7;
    public Runnable clockRunnable;

    // Sends the series info POST request built from requestParams.
    public static void fetchSeriesInfo(TvSeriesOneActivity tvSeriesOneActivity) {
        // The queue is taken from RequestQueueHolder on the first call and kept in the field, so
        // later requests reuse it.
        if (tvSeriesOneActivity.requestQueue == null) {
            tvSeriesOneActivity.requestQueue = RequestQueueHolder.getInstance(tvSeriesOneActivity).getRequestQueue();
        }
        // Posts to AppConstants.serverUrl plus AppConstants.apiPath. The activity is handed to the
        // request and to both listeners, and those classes handle the result.
        SeriesInfoRequest request = new SeriesInfoRequest(tvSeriesOneActivity, Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new SeriesInfoResponseListener(tvSeriesOneActivity), new SeriesInfoErrorListener(tvSeriesOneActivity));
        tvSeriesOneActivity.requestQueue.add(request);
    }

    /**
     * Static entry point used by the search dialog's OK button. It only forwards the query to
     * searchSeries.
     */
    public static void filterSeries(TvSeriesOneActivity activity, String query) {
            activity.searchSeries(query);
    }

    public final void searchSeries(String query) {
        // Empty text leaves the grid unchanged. The match is a case-insensitive substring over
        // ChannelRepository.allSeries, whatever category is shown, so "BREAK" matches "Breaking".
        // The mode flags are cleared, since the results are neither favourites nor history.
        if (query.length() != 0) {
            this.displayedSeries.clear();
            // Dropping the task reference makes a load still in flight discard its result in
            // onPostExecute, so it cannot overwrite the search results once it finishes.
            this.currentLoadTask = null;
            this.historyMode = false;
            this.favouriteMode = false;
            Iterator<SeriesItem> it = ChannelRepository.allSeries.iterator();
            while (it.hasNext()) {
                SeriesItem seriesModel = it.next();
                if (seriesModel.name.toLowerCase().contains(query.toLowerCase())) {
                    this.displayedSeries.add(seriesModel);
                }
            }
            this.seriesAdapter.notifyDataSetChanged();
            try {
                // The counter restarts at 1 / N, with N the number of matches. With no match it
                // reads 1 / 0.
                this.currentPosition = 1;
                this.totalCount = this.displayedSeries.size();
                if (this.countView != null) {
                    this.countView.setText(this.currentPosition + " / " + this.totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds, the stream ids of the stored favourites, from
     * favouriteStore in store order. A key counts only if it starts with AppConstants.serverUrl
     * and the rest is a key of SeriesItem.byId, and other keys are skipped. Only the argument yes,
     * in any case, also redraws the grid. onCreate passes no because seriesAdapter and seriesGrid
     * are not set yet at that point.
     */
    public final void refreshFavouriteIds(String str) {
        try {
            if (favouriteStore != null) {
                ChannelRepository.favouriteIds.clear();
                Iterator<String> it = favouriteStore.getAll().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    try {
                        // For example, a key made of serverUrl followed by 42 looks up
                        // byId.get("42") and, when found, adds that item's streamId. The inner try
                        // lets one bad key fail on its own without ending the loop.
                        if (key.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                            ChannelRepository.favouriteIds.add(SeriesItem.byId.get(key.substring(AppConstants.serverUrl.length())).streamId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (str.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesOneActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                this.seriesAdapter.notifyDataSetChanged();
                this.seriesGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 7274, which the grid click uses for the detail screen, refreshes anything
     * here. resultCode is not checked, so leaving the detail screen by back refreshes too. The
     * system UI is hidden again for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TvSeriesOneActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                // In favourites mode the grid is rebuilt from the store, so a series removed from
                // favourites on the detail screen drops out of the grid. The counter also restarts
                // at 1 / N. In other modes only the favourite ids are rebuilt and the grid
                // redrawn.
                if (favouriteMode) {
                    this.displayedSeries.clear();
                    ChannelRepository.favouriteIds.clear();
                    Iterator<String> it = favouriteStore.getAll().iterator();
                    while (it.hasNext()) {
                        String strBuilder = it.next();
                        try {
                            if (strBuilder.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(strBuilder.substring(AppConstants.serverUrl.length())) != null) {
                                this.displayedSeries.add(SeriesItem.byId.get(strBuilder.substring(AppConstants.serverUrl.length())));
                                ChannelRepository.favouriteIds.add(SeriesItem.byId.get(strBuilder.substring(AppConstants.serverUrl.length())).streamId);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesOneActivity", "onClick: " + this.displayedSeries.size());
                    this.seriesAdapter.notifyDataSetChanged();
                    this.seriesGrid.invalidate();
                    this.categoryList.clearFocus();
                    try {
                        this.currentPosition = 1;
                        this.totalCount = this.displayedSeries.size();
                        if (this.countView != null) {
                            this.countView.setText(this.currentPosition + " / " + this.totalCount);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                } else {
                    refreshFavouriteIds("yes");
                }
                // Last watched episode and its progress
                try {
                    // The bar starts hidden and at 0. It is shown only when both a season and an
                    // episode are stored, non-null and non-empty, for seriesId, the name of the
                    // series just opened.
                    this.lastEpisodeLayout.setVisibility(View.GONE);
                    progressBar.setPadding(0, 0, 0, 0);
                    progressBar.setProgress(0);
                    String season = seriesRepository.getSeason(seriesId);
                    String episode = seriesRepository.getEpisode(seriesId);
                    if (season != null && !season.isEmpty() && episode != null && !episode.isEmpty()) {
                        lastEpisodeLayout.setVisibility(View.VISIBLE);

                        try {
                            // For example, season 2 and episode 5 give S02E05, and season 12 with
                            // episode 5 gives S12E05. A non-numeric value throws here, which
                            // leaves the text as it was while the layout stays visible.
                            int seasonNumber = Integer.parseInt(season);
                            int episodeNumber = Integer.parseInt(episode);
                            String seasonPad = seasonNumber < 10 ? "0" : "";
                            String episodePad = episodeNumber < 10 ? "0" : "";
                            episodeInfoView.setText("S" + seasonPad + season + "E" + episodePad + episode);

                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                        try {
                            // The key is a plain concatenation: series Alpha, season 2 and episode
                            // 5 give Alpha25.
                            String progressKey = seriesId + season + episode;
                            Log.d("TvSeriesOneActivity", "getView: " + progressKey);
                            if (progressStore != null) {
                                if (progressStore.getNames().contains(progressKey)) {
                                    // Position and duration are stored as strings and parsed to
                                    // long. ProgressCalculator turns them into the value set on
                                    // the bar. A key that is not stored leaves the bar at 0, and a
                                    // non-numeric value throws and is caught the same way.
                                    long position = Long.parseLong(progressStore.getPosition(progressKey));
                                    long duration = Long.parseLong(progressStore.getDuration(progressKey));
                                    int percent = progressCalculator.calculate(position, duration);
                                    progressBar.setProgress(percent);
                                } else {
                                    progressBar.setProgress(0);
                                }
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
            } catch (Exception e7) {
                e7.printStackTrace();
            }

        }
        HomeActivity.hideSystemUi((Activity) this);

    }

    /**
     * Builds the screen in this order: window flags, background, view lookups, stores, clock,
     * focus and key listeners, adapters, the first category's series in the grid, then the
     * selection and click listeners. The later steps rely on the views found earlier.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read from a boolean resource, so it can differ by device configuration. Here it only
        // decides which window flags are set below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("TvSeriesOneActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // HomeActivity.isTvDevice picks the TV layout or the other one. The same test later picks
        // the category adapter, the grid item layout, and the search and sort dialog layouts.
        setContentView(
                HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)
                        ? R.layout.activity_tv_series_one_tv
                        : R.layout.activity_tv_series_one);
        // Both branches keep the screen on and go full screen. The tablet branch also hides the
        // action bar and the system UI.
        if(isTablet){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = this.getActionBar();
            if(actionBar != null){
                actionBar.hide();
            }
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads the drawable resource and hands it to a CustomTarget that sets it as the
            // top layout's background. While the load runs, and if it fails, the layout shows the
            // plain setting background colour instead. A cleared load leaves the background as it
            // was.
            com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new com.bumptech.glide.request.target.CustomTarget() {
                @Override
                public void onResourceReady(Object obj, com.bumptech.glide.request.transition.Transition transition) {
                    Drawable drawable = (Drawable) obj;
                    TvSeriesOneActivity.this.topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    TvSeriesOneActivity tvSeriesOneActivity = TvSeriesOneActivity.this;
                    tvSeriesOneActivity.topLayout.setBackgroundColor(ContextCompat.getColor(tvSeriesOneActivity, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    TvSeriesOneActivity tvSeriesOneActivity = TvSeriesOneActivity.this;
                    tvSeriesOneActivity.topLayout.setBackgroundColor(ContextCompat.getColor(tvSeriesOneActivity, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }
            });
        } catch (Exception e) {
            // Used when starting the load throws: the same plain colour is applied and the error
            // logged.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        movieNameView = (TextView) findViewById(R.id.movie_name_is);
        genreView = (TextView) findViewById(R.id.genre);
        ageView = (TextView) findViewById(R.id.age);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        directorView = (TextView) findViewById(R.id.director);
        actorsView = (TextView) findViewById(R.id.actors);
        descriptionView = (TextView) findViewById(R.id.description);
        posterView = (ImageView) findViewById(R.id.poster);
        // The list is empty here. It is filled from the first category below, once the grid
        // adapter is attached to it.
        displayedSeries.clear();
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        groupTitleView = (TextView) findViewById(R.id.channels_category);
        categoryInitialized = false;

        // Last watched episode UI
        lastEpisodeLayout = (RelativeLayout) findViewById(R.id.last_ep_layout);
        progressBar = (SeekBar) findViewById(R.id.series_progressBar);
        episodeInfoView = (TextView) findViewById(R.id.season_episode_info_tv);
        // These stores feed onActivityResult, which shows the last watched episode and its
        // progress for the series just closed.
        progressStore = new PlaybackStore(this);
        progressCalculator = new ProgressCalculator();

        seriesRepository = new TimingStore(this);
		historyStore = new HistoryStore(this);
		if (favouriteStore == null) {
			favouriteStore = new FavouritesStore(this);
		}
        refreshFavouriteIds("no");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            // The clock text is set once now. clockRunnable, created in the constructor, then
            // updates it after 20 s and every 20 s after that until the activity is destroyed.
            Calendar instance = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            dateTimeView.setText(simpleDateFormat.format(instance.getTime()) + " | " + simpleDateFormat2.format(instance.getTime()));
            new Handler().postDelayed(clockRunnable, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        channelOverlay = (ImageView) findViewById(R.id.sample_selection_img);
        categoryOverlay = (ImageView) findViewById(R.id.sample_img);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);
        // Search and sort start invisible. They appear 700 ms after D-pad right moves focus into
        // the grid, and hide again when the category list gains focus or changes selection.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);
        searchButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                TvSeriesOneActivity.this.showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                TvSeriesOneActivity.openSortDialog(TvSeriesOneActivity.this);
            }
        });
        categoryList = (ListView) findViewById(R.id.cat_list);
        seriesGrid = (GridView) findViewById(R.id.vod_chan_list);
        countView = (TextView) findViewById(R.id.channels_count);
        seriesGrid.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // This listener returns false, so the same press then reaches onKeyDown.
                // onKeyDown sees gridScrolledOut, clears it and consumes the key. The net effect
                // is that back from the grid scrolls to the category list instead of closing the
                // screen.
                if (i == KeyEvent.KEYCODE_BACK) {
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					TvSeriesOneActivity tvSeriesOneActivity = TvSeriesOneActivity.this;
						tvSeriesOneActivity.gridScrolledOut = true;
						tvSeriesOneActivity.horizontalScroll.setSmoothScrollingEnabled(true);
						// Scrolls the horizontal view back toward the category list.
						tvSeriesOneActivity.horizontalScroll.arrowScroll(View.FOCUS_LEFT);
						// The group info panel shows only while the grid pane is in use, so it is
						// hidden as the view scrolls back.
						LinearLayout linearLayout = tvSeriesOneActivity.groupInfoLayout;
						if (linearLayout != null) {
							linearLayout.setVisibility(View.GONE);
						}
					}
                }
                return false;
            }
        });
        categoryList.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // D-pad right selects the first grid item and shows the group info. The search
                // and sort buttons appear 700 ms later, and the series info poll starts after
                // 500 ms. Returning false lets the list's own focus handling run as well.
                if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("TvSeriesOneActivity", "onKey: calls");
                            TvSeriesOneActivity.this.seriesGrid.setSelection(0);
                            TvSeriesOneActivity.this.seriesGrid.requestFocus();
                            horizontalScroll.setSmoothScrollingEnabled(true);
                            // Scrolls toward the grid.
                            horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                            if (TvSeriesOneActivity.this.groupInfoLayout != null) {
                                TvSeriesOneActivity.this.groupInfoLayout.setVisibility(View.VISIBLE);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TvSeriesOneActivity tvSeriesOneActivity = TvSeriesOneActivity.this;
                                    if (tvSeriesOneActivity.searchButton != null && tvSeriesOneActivity.sortButton != null) {
                                        tvSeriesOneActivity.searchButton.setVisibility(View.VISIBLE);
                                        tvSeriesOneActivity.sortButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 700);

                            //Overlay Block
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the grid overlay is already up, its runnable is
                                        // polling, so only the move time moves forward. Otherwise
                                        // the debounce starts here, and the info for poster 0 is
                                        // requested once the grid has stayed still for more than
                                        // 500 ms.
                                        if (TvSeriesOneActivity.this.channelOverlay.getVisibility() == View.VISIBLE) {
                                            TvSeriesOneActivity.this.lastChannelMoveTime = SystemClock.uptimeMillis();
                                            return;
                                        }
                                        TvSeriesOneActivity.this.channelOverlayHidden = false;
                                        new Handler().postDelayed(TvSeriesOneActivity.this.channelOverlayRunnable, 100);
                                        TvSeriesOneActivity.this.lastChannelMoveTime = SystemClock.uptimeMillis();
                                        TvSeriesOneActivity.this.channelOverlay.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        categoryList.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    LinearLayout linearLayout = TvSeriesOneActivity.this.groupInfoLayout;
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.GONE);
                    }
                    TvSeriesOneActivity.this.searchButton.setVisibility(View.INVISIBLE);
                    TvSeriesOneActivity.this.sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // These focus links let D-pad right and left move between the two panes.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        seriesGrid.setNextFocusLeftId(R.id.cat_list);
        // Both adapters take the same category names. The rest of this class treats positions 0, 1
        // and 2 of this list as all, favourites and history, and position n of 3 or more as
        // seriesCategories.get(n - 3).
        categoryList.setAdapter(
                HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ?
                        new TvCategoryAdapter(this, ChannelRepository.seriesCategoryNames())
                        :
                        new TextItemAdapter(this, ChannelRepository.seriesCategoryNames()));
        categoryList.requestFocus();
        // Position 3 is the first real category, seriesCategories.get(0), which is the one put
        // into the grid just below.
        categoryList.setSelection(3);
        seriesAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ? new SeriesGridAdapter(this, R.layout.category_text_item_android_tv_poster, displayedSeries) : new SeriesGridAdapter(this, R.layout.category_text_item_box_poster, displayedSeries);
        try {
            seriesGrid.setAdapter(seriesAdapter);
            // If seriesCategories is empty, get(0) throws and the catch logs it. The grid then
            // stays empty and the counter reads 1 / 0.
            SeriesCategory seriesCategory = ChannelRepository.seriesCategories.get(0);
            displayedSeries.addAll(seriesCategory.series);
            // Passing false skips the refresh inside sortSeries, since notifyDataSetChanged and
            // the selection reset follow here anyway.
            sortSeries(false);
            seriesAdapter.notifyDataSetChanged();
            seriesGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //set Series Grid Item Count
        try {
            totalCount = displayedSeries.size();
            if (countView != null) {
                countView.setText("1 / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryList.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, final View view, int i, long j) {
                try {
                    // Any category selection also clears a click block left by a long press.
                    itemClickBlocked = false;
                    //Category Name Copy block
                    TextView textView = (TextView) view.findViewById(R.id.label);
                    if (!(textView == null || groupTitleView == null)) {
                        // Position 1 gets a fixed title. Other positions copy the row's label, so
                        // a label Drama gives Group  |  Drama.
                        if (i == 1) {
                            groupTitleView.setText("Group  |  Favourite");
                        } else {
                            groupTitleView.setText("Group  |  " + textView.getText().toString());
                        }
                    }
                    // After the first event, each selection records its index and starts or
                    // extends the debounce, so a category is loaded only when the list stops
                    // moving.
                    if (categoryInitialized) {
                        TvSeriesOneActivity.this.selectedCategoryIndex = i;

                        //Overlay Block
                        if (TvSeriesOneActivity.this.categoryOverlay.getVisibility() == View.VISIBLE) {
                            // A visible overlay means categoryOverlayRunnable is already polling,
                            // so pushing the move time forward is enough to delay the load.
                            TvSeriesOneActivity.this.lastCategoryMoveTime = SystemClock.uptimeMillis();
                        } else {
                            TvSeriesOneActivity.this.categoryOverlayHidden = false;
                            // For example, with moves at 0 ms and 300 ms, the polls from 100 to
                            // 800 ms find at most 500 ms of stillness, which is not more than 500,
                            // so they post again. The poll at 900 ms finds 600 ms and loads.
                            new Handler().postDelayed(TvSeriesOneActivity.this.categoryOverlayRunnable, 100);
                            TvSeriesOneActivity.this.lastCategoryMoveTime = SystemClock.uptimeMillis();
                            TvSeriesOneActivity.this.categoryOverlay.setVisibility(View.VISIBLE);
                        }
                    }
                    TvSeriesOneActivity.this.categoryInitialized = true;
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seriesGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // Skipped after a long press, until a dialog button or a category selection
                    // clears the block.
                    if (!TvSeriesOneActivity.this.itemClickBlocked) {
                        SeriesItem seriesModel = TvSeriesOneActivity.this.displayedSeries.get(i);
                        // The name, not the stream id, is kept. onActivityResult reads the last
                        // watched episode and progress under it.
                        TvSeriesOneActivity.this.seriesId = seriesModel.name;
                        Intent intent = new Intent(TvSeriesOneActivity.this, TvSeriesM3uDetailActivity.class);
                        intent.putExtra("seriesName", seriesModel.name);
                        intent.putExtra("seriesImage", seriesModel.cover);
                        intent.putExtra("releaseDate", seriesModel.releaseDate);
                        intent.putExtra("seriesRating", seriesModel.rating);
                        intent.putExtra("youtube", seriesModel.youtube);
                        intent.putExtra("series_stream_id", seriesModel.streamId);
                        TvSeriesOneActivity.this.startActivityForResult(intent, 7274);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        seriesGrid.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Blocks the click that may follow this long press. Both dialogs below are not
                // cancelable, so one of their buttons is what clears the block.
                TvSeriesOneActivity.this.itemClickBlocked = true;
                // History mode offers removal from history. Any other mode gets the favourites
                // dialog.
                if (TvSeriesOneActivity.this.historyMode) {
                    SeriesItem seriesModel = TvSeriesOneActivity.this.displayedSeries.get(i);
                    if (seriesModel == null) {
                        return false;
                    }
                    /////Dialog Code
                    final Dialog d = new Dialog(TvSeriesOneActivity.this);
                    View dialogView = TvSeriesOneActivity.this.getLayoutInflater().inflate(R.layout.app_history_dialog,null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(dialogView);
                    try {
                        d.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView infoText = (TextView) dialogView.findViewById(R.id.history_text);
                    Button yesButton = (Button) dialogView.findViewById(R.id.dialog_yes);
                    Button noButton = (Button) dialogView.findViewById(R.id.dialog_no);
                    d.setCancelable(false);
                    // The prompt is two string resources placed around the series name.
                    infoText.setText(TvSeriesOneActivity.this.getResources().getString(R.string.do_you_want_to_delete)+ seriesModel.name + TvSeriesOneActivity.this.getResources().getString(R.string.from_history));
                    yesButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The history entry is removed under the same prefixed key form as
                                // favourites. The grid is then rebuilt from the store in reverse
                                // order, last entry first, and the counter restarts at 1 / N.
                                historyStore.remove(AppConstants.serverUrl + seriesModel.streamId);
                                displayedSeries.clear();
                                Vector<String> historyIds = historyStore.getAll();
                                // Runs from the last index down to 0, so the store's last entry is
                                // shown first.
                                for (int i = (historyIds.size() - 1); i >= 0; i--) {
                                    String seriesId = historyIds.get(i);
                                    try {
                                        if (seriesId.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(seriesId.substring(AppConstants.serverUrl.length())) != null) {
                                            displayedSeries.add(SeriesItem.byId.get(seriesId.substring(AppConstants.serverUrl.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                TvSeriesOneActivity.this.seriesAdapter.notifyDataSetChanged();
                                TvSeriesOneActivity.this.seriesGrid.invalidate();
                                TvSeriesOneActivity.this.categoryList.clearFocus();
                                try {
                                    TvSeriesOneActivity.this.currentPosition = 1;
                                    TvSeriesOneActivity.this.totalCount = TvSeriesOneActivity.this.displayedSeries.size();
                                    if (TvSeriesOneActivity.this.countView != null) {
                                        TvSeriesOneActivity.this.countView.setText(TvSeriesOneActivity.this.currentPosition + " / " + TvSeriesOneActivity.this.totalCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemClickBlocked = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    noButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                itemClickBlocked = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    d.show();
                } else {
                    SeriesItem tvModelClass = TvSeriesOneActivity.this.displayedSeries.get(i);
                    if (tvModelClass == null) {
                        return false;
                    }
                    /////Dialog Code
                    final Dialog d = new Dialog(TvSeriesOneActivity.this);
                    View dialogView = TvSeriesOneActivity.this.getLayoutInflater().inflate(R.layout.app_fav_dialog,null);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.setContentView(dialogView);
                    try {
                        d.getWindow().setBackgroundDrawableResource(17170445);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TextView favText = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button okayButton = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel);
                    selectedSeriesId = tvModelClass.streamId;
                    // In favourites mode the dialog can only remove. Elsewhere it toggles, and its
                    // text and button label match the state of the store when the dialog is built.
                    boolean isFavourite = favouriteMode;
                    d.setCancelable(false);
                    if (isFavourite) {
                        /////Remove Logic

                        favText.setText(TvSeriesOneActivity.this.getResources().getString(R.string.do_you_want_to_remove)+ tvModelClass.name + TvSeriesOneActivity.this.getResources().getString(R.string.from_favourites));
                        okayButton.setText(TvSeriesOneActivity.this.getResources().getString(R.string.remove));
                        okayButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The grid and favouriteIds are rebuilt from the store rather
                                    // than by removing one item, so both keep the store's order
                                    // and drop keys that no longer resolve.
                                    favouriteStore.remove(AppConstants.serverUrl + selectedSeriesId);
                                    displayedSeries.clear();
                                    ChannelRepository.favouriteIds.clear();
                                    Iterator<String> it = TvSeriesOneActivity.favouriteStore.getAll().iterator();
                                    while (it.hasNext()) {
                                        String str = it.next();
                                        try {
                                            if (str.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                                displayedSeries.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())));
                                                ChannelRepository.favouriteIds.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())).streamId);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();
                                    Toast.makeText(TvSeriesOneActivity.this.getBaseContext(), TvSeriesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    try {
                                        currentPosition = 1;
                                        totalCount = displayedSeries.size();
                                        if (countView != null) {
                                            countView.setText(currentPosition + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                itemClickBlocked = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        /////Add Logic
                        Vector<String> favIds = TvSeriesOneActivity.favouriteStore.getAll();
                        // This check only sets the dialog text. The okay button checks the store
                        // again when pressed, and adds or removes based on that state.
                        if (favIds.contains(AppConstants.serverUrl + selectedSeriesId)) {
                            favText.setText(TvSeriesOneActivity.this.getResources().getString(R.string.do_you_want_to_remove)+ tvModelClass.name + TvSeriesOneActivity.this.getResources().getString(R.string.from_favourites));
                            okayButton.setText(TvSeriesOneActivity.this.getResources().getString(R.string.remove));
                        } else {
                            favText.setText(TvSeriesOneActivity.this.getResources().getString(R.string.do_you_want_to_add)+ tvModelClass.name + TvSeriesOneActivity.this.getResources().getString(R.string.to_favourite));
                            okayButton.setText(TvSeriesOneActivity.this.getResources().getString(R.string.add));
                        }
                        okayButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Vector<String> favIds = favouriteStore.getAll();
                                if(favIds.contains(AppConstants.serverUrl + selectedSeriesId)){
                                    favouriteStore.remove(AppConstants.serverUrl + selectedSeriesId);
                                    Toast.makeText(TvSeriesOneActivity.this.getBaseContext(), TvSeriesOneActivity.this.getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                }else{
                                    favouriteStore.add(AppConstants.serverUrl + selectedSeriesId);
                                    Toast.makeText(TvSeriesOneActivity.this.getBaseContext(), TvSeriesOneActivity.this.getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }
                                // Rebuilds favouriteIds and redraws the grid. Outside favourites
                                // mode displayedSeries itself does not change.
                                refreshFavouriteIds("yes");
                                itemClickBlocked = false;
                                if (d != null && d.isShowing()) {
                                    d.dismiss();
                                }
                            }
                        });
                        cancelButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    itemClickBlocked = false;
                                    if (d != null && d.isShowing()) {
                                        d.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    d.show();
                }
                // Returning false reports the long press as not consumed for both dialog paths.
                return false;
            }
        });


        seriesGrid.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // Same debounce as the category list, except channelOverlayRunnable sends a
                    // series info request once the grid has stayed still for more than 500 ms.
                    if (channelOverlay.getVisibility() == View.VISIBLE) {
                        lastChannelMoveTime = SystemClock.uptimeMillis();
                    } else {
                        channelOverlayHidden = false;
                        new Handler().postDelayed(channelOverlayRunnable, 100);
                        lastChannelMoveTime = SystemClock.uptimeMillis();
                        channelOverlay.setVisibility(View.VISIBLE);
                    }
                    //Series Grid Item Count
                    try {
                        // For example, the fifth poster, position 4, shows 5 / totalCount.
                        currentPosition = i + 1;
                        if (countView != null) {
                            countView.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        categoryList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                try {
                    // A click loads at once, without the 500 ms wait that a selection change goes
                    // through.
                    TvSeriesOneActivity.this.selectedCategoryIndex = i;
                    TvSeriesOneActivity.this.displayedSeries.clear();
                    TvSeriesOneActivity.this.currentLoadTask = null;
                    // All series and real categories load through a task, so their grid is filled
                    // later in onPostExecute. Favourites and history are filled here,
                    // synchronously.
                    if (i == 0){ //Select All Option
                        new TvSeriesOneActivity.AllSeriesTask().execute(new String[0]);
                    } else {
                        if (i == 1){ //Favourites Option
                            ChannelRepository.favouriteIds.clear();
                            TvSeriesOneActivity.this.historyMode = false;
                            TvSeriesOneActivity.this.favouriteMode = true;
                            Iterator<String> it = TvSeriesOneActivity.favouriteStore.getAll().iterator();
                            while (it.hasNext()) {
                                String str = it.next();
                                try {
                                    if (str.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedSeries.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())));
                                        ChannelRepository.favouriteIds.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())).streamId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);
                        } else if (i == 2){ //History Option
                            TvSeriesOneActivity.this.historyMode = true;
                            TvSeriesOneActivity.this.favouriteMode = false;
                            Vector<String> historyIds = historyStore.getAll();
                            // Runs from the end, so the last entry of the history store is shown
                            // first.
                            for (int i2 = (historyIds.size() - 1); i2 >= 0; i2--) {
                                String seriesId = historyIds.get(i2);
                                try {
                                    if (seriesId.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(seriesId.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedSeries.add(SeriesItem.byId.get(seriesId.substring(AppConstants.serverUrl.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);
                        } else {
                            new TvSeriesOneActivity.CategorySeriesTask().execute(new String[0]);
                        }
                    }
                    //Series Grid Item Count
                    try {
                        // For the two task cases the list was just cleared, so the total shown
                        // here is 0 until onPostExecute writes 1 / N.
                        totalCount = displayedSeries.size();
                        if (countView != null) {
                            countView.setText(currentPosition  + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back first undoes a scroll out of the grid and otherwise finishes. The favourite key code
     * from AppConstants toggles the selected poster in favourites. In both cases the event then
     * goes on to super.onKeyDown, except for the consumed back press.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            // The grid's key listener set this flag for the same press, so that press only scrolls
            // back to the categories. The next back press finishes the activity.
            if (gridScrolledOut) {
                gridScrolledOut = false;
                return true;
            }
            finish();
        } else if (i == AppConstants.favouriteKeyCode) {
            // Toggles the selected series in the favourites
            try {
                if (displayedSeries != null && seriesGrid != null) {
                    // getSelectedItemPosition returns -1 when nothing is selected. get(-1) then
                    // throws, and the catch below ignores the key.
                    SeriesItem seriesModel = displayedSeries.get(seriesGrid.getSelectedItemPosition());
                    if (seriesModel != null) {
                        selectedSeriesId = seriesModel.streamId;
                        // In favourites mode the key only removes, and the grid is rebuilt from
                        // the store with the counter back at 1 / N. Elsewhere it adds or removes
                        // according to the store, and only the favourite ids are refreshed.
                        if (favouriteMode) {
                            favouriteStore.remove(AppConstants.serverUrl + selectedSeriesId);
                            displayedSeries.clear();
                            ChannelRepository.favouriteIds.clear();
                            Iterator<String> it = favouriteStore.getAll().iterator();
                            while (it.hasNext()) {
                                String str = it.next();
                                try {
                                    if (str.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                        displayedSeries.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())));
                                        ChannelRepository.favouriteIds.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())).streamId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("TvSeriesOneActivity", "onClick: " + displayedSeries.size());
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                currentPosition = 1;
                                totalCount = displayedSeries.size();
                                if (countView != null) {
                                    countView.setText(currentPosition + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast toast;
                            if (favouriteStore.getAll().contains(AppConstants.serverUrl + selectedSeriesId)) {
                                favouriteStore.remove(AppConstants.serverUrl + selectedSeriesId);
                                toast = Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG);
                            } else {
                                favouriteStore.add(AppConstants.serverUrl + selectedSeriesId);
                                toast = Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG);
                            }
                            toast.show();
                            refreshFavouriteIds("yes");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(i, keyEvent);
    }

    public static void applySortOrder(TvSeriesOneActivity activity, boolean refresh) {
        activity.sortSeries(refresh);
    }

    public static void openSortDialog(TvSeriesOneActivity activity) {
        activity.showSortDialog();
    }

    // Sorts the displayed series by the order saved in the sort preference
    public final void sortSeries(boolean refresh) {
        try {
            // Known values are default, latest, rating, ascending and descending. Default and any
            // other value leave the list in load order. Latest and rating put a missing or
            // unparseable value last; the name comparators return 0 when either name is null.
            // Because Collections.sort is stable, such items keep their relative place.
            String name = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (!name.equals("stb_series_sort_default")) {
                if (name.equals("stb_series_sort_latest")) {
                    // Each branch sorts displayedSeries in place, so the adapter shows the new
                    // order as soon as it is notified.
                    Collections.sort(displayedSeries, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem first, SeriesItem second) {
                            int i = 0;
                            try {
                                // second is compared to first, so the newest comes first; a
                                // missing or unparseable date goes last.
                                i = Long.compare(StringHelper.addedTime(second.addedDate), StringHelper.addedTime(first.addedDate));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return i;
                        }
                    });
                } else if (name.equals("stb_series_sort_rating")) {
                    Collections.sort(displayedSeries, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem first, SeriesItem second) {
                            int i = 0;
                            try {
                                // Ratings are compared as numbers, with the higher first; a
                                // missing or non-numeric rating goes last.
                                i = Float.compare(StringHelper.ratingValue(second.rating), StringHelper.ratingValue(first.rating));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return i;
                        }
                    });
                } else if (name.equals("stb_series_sort_ascending")) {
                    Collections.sort(displayedSeries, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem first, SeriesItem second) {
                            int i = 0;
                            try {
                                if (first.name != null && second.name != null) {
                                    i = first.name.compareToIgnoreCase(second.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return i;
                        }
                    });
                } else if (name.equals("stb_series_sort_descending")) {
                    Collections.sort(displayedSeries, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem first, SeriesItem second) {
                            int i = 0;
                            try {
                                if (first.name != null && second.name != null) {
                                    i = second.name.compareToIgnoreCase(first.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return i;
                        }
                    });
                }
            }
            // Passing false is for callers that notify the adapter themselves. Passing true also
            // moves the grid selection back to the first poster.
            if (refresh) {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base context is set here before onCreate, so every resource lookup of this activity goes
     * through the context returned by LocaleHelper.wrap.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }

    @Override
    public void onDestroy() {
        // Stops clockRunnable from posting itself again.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Builds a dialog with a text field and two buttons, using the TV layout when
     * HomeActivity.isTvDevice is true. A non-empty query searches all series through filterSeries.
     */
    public void showSearchDialog() {
        try {
            final Dialog d = new Dialog(this);
            View dialogView;
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.series_search_dialog, null);
            }
            final EditText searchText = (EditText) dialogView.findViewById(R.id.search_et);
            Button okButton = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) dialogView.findViewById(R.id.search_cancel_button);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(dialogView);
            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty text keeps the dialog open and shows a toast. Any other text, spaces
                    // included, closes it and runs the search over all series.
                    if (searchText != null && searchText.getText().toString().isEmpty()) {
                        Toast.makeText(TvSeriesOneActivity.this, TvSeriesOneActivity.this.getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                    } else {
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                        TvSeriesOneActivity.filterSeries(TvSeriesOneActivity.this, searchText.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showSortDialog() {
        try {
            // Uses a Holo dialog theme, a custom window animation and a transparent window
            // background.
            Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                dialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_dialog);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox default_Checkbox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox latest_Checkbox = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
            final CheckBox rated_Checkbox = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
            final CheckBox asc_Checkbox = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox desc_Checkbox = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
            //Checked Checkbox action
            String name = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesOneActivity", "=>: " + name);
            // The stored choice pre-checks its box. A value outside the five known ones leaves
            // every box unchecked.
            if (name.equals("stb_series_sort_default")) {
                default_Checkbox.setChecked(true);
            } else if (name.equals("stb_series_sort_latest")) {
                latest_Checkbox.setChecked(true);
            } else if (name.equals("stb_series_sort_rating")) {
                rated_Checkbox.setChecked(true);
            } else if (name.equals("stb_series_sort_ascending")) {
                asc_Checkbox.setChecked(true);
            } else if (name.equals("stb_series_sort_descending")) {
                desc_Checkbox.setChecked(true);
            }
            // Each box unchecks the other four, so they act as one radio group, and saves its key
            // with commit, which writes before returning. Default only saves the choice. The grid
            // keeps its current order until the next load, where sortSeries leaves the load order.
            default_Checkbox.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    latest_Checkbox.setChecked(false);
                    rated_Checkbox.setChecked(false);
                    asc_Checkbox.setChecked(false);
                    desc_Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = TvSeriesOneActivity.this.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    edit.commit();
                }
            });
            latest_Checkbox.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    default_Checkbox.setChecked(false);
                    rated_Checkbox.setChecked(false);
                    asc_Checkbox.setChecked(false);
                    desc_Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = TvSeriesOneActivity.this.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    edit.commit();
                    // Re-sorts displayedSeries at once with the new key and moves the selection to
                    // the first poster.
                    TvSeriesOneActivity.applySortOrder(TvSeriesOneActivity.this, true);
                }
            });
            rated_Checkbox.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    default_Checkbox.setChecked(false);
                    latest_Checkbox.setChecked(false);
                    asc_Checkbox.setChecked(false);
                    desc_Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = TvSeriesOneActivity.this.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    edit.commit();
                    TvSeriesOneActivity.applySortOrder(TvSeriesOneActivity.this, true);
                }
            });
            asc_Checkbox.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    default_Checkbox.setChecked(false);
                    latest_Checkbox.setChecked(false);
                    rated_Checkbox.setChecked(false);
                    desc_Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = TvSeriesOneActivity.this.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    edit.commit();
                    TvSeriesOneActivity.applySortOrder(TvSeriesOneActivity.this, true);
                }
            });
            desc_Checkbox.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    default_Checkbox.setChecked(false);
                    latest_Checkbox.setChecked(false);
                    rated_Checkbox.setChecked(false);
                    asc_Checkbox.setChecked(false);
                    SharedPreferences.Editor edit = TvSeriesOneActivity.this.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    edit.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    edit.commit();
                    TvSeriesOneActivity.applySortOrder(TvSeriesOneActivity.this, true);
                }
            });
            // No choice closes the dialog, so it stays open after a pick until the user backs out
            // of it.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator before it runs. When it finishes and is still the current task,
     * it replaces displayedSeries with every series in ChannelRepository.allSeries, sorted by the
     * saved order.
     */
    public class AllSeriesTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            // execute calls this on the UI thread, so currentLoadTask points at this task before
            // any later click, search or debounce can replace or clear it.
            currentLoadTask = this;
            showLoading();
        }

        @Override
        public String doInBackground(String... strings) {
            // The list is filled and sorted in onPostExecute, on the UI thread, so the adapter
            // never sees it change from here.
            return null;
        }

        @Override
        public void onPostExecute(String str) {
            try {
                // A result is stale when a newer task took the reference, or when a search, click
                // or debounce cleared it. Only a null reference hides the indicator here. A newer
                // task hides the indicator itself when it finishes.
                if (currentLoadTask != this) {
                    if (currentLoadTask == null)
                        TvSeriesOneActivity.this.hideLoading();
                    return;
                }
                currentLoadTask = null;
                // The mode flags are reset so that long press and the favourite key act as in a
                // normal category.
                historyMode = false;
                favouriteMode = false;
                TvSeriesOneActivity.this.hideLoading();
                TvSeriesOneActivity.this.displayedSeries.clear();
                // The list is rebuilt fully here, after the staleness check, so a stale task never
                // touches it.
                TvSeriesOneActivity.this.displayedSeries.addAll(ChannelRepository.allSeries);
                TvSeriesOneActivity.this.sortSeries(false);
                TvSeriesOneActivity.this.seriesAdapter.notifyDataSetChanged();
                TvSeriesOneActivity.this.seriesGrid.invalidate();
                TvSeriesOneActivity.this.seriesGrid.setSelection(0);

                //Series Grid Item Count
                try {
                    TvSeriesOneActivity.this.totalCount = TvSeriesOneActivity.this.displayedSeries.size();
                    if (TvSeriesOneActivity.this.countView != null) {
                        TvSeriesOneActivity.this.countView.setText("1 / " + TvSeriesOneActivity.this.totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                TvSeriesOneActivity.this.hideLoading();
                e.printStackTrace();
            }
        }

    }

    /**
     * Follows the same flow as AllSeriesTask, but loads the category picked by
     * selectedCategoryIndex.
     */
    public class CategorySeriesTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            currentLoadTask = this;
            showLoading();
        }

        @Override
        public String doInBackground(String... strings) {
            // The list is filled and sorted in onPostExecute, on the UI thread.
            return null;
        }

        @Override
        public void onPostExecute(String str) {
            try {
                if (currentLoadTask != this) {
                    if (currentLoadTask == null)
                        TvSeriesOneActivity.this.hideLoading();
                    return;
                }
                currentLoadTask = null;
                historyMode = false;
                favouriteMode = false;
                // selectedCategoryIndex is read when the task finishes, not when it started. Index
                // 5 gives seriesCategories.get(2), and that category's series replace the grid
                // contents.
                TvSeriesOneActivity.this.hideLoading();
                // The first three list entries are All, Favourites and History
                SeriesCategory seriesCategory = ChannelRepository.seriesCategories.get(TvSeriesOneActivity.this.selectedCategoryIndex - 3);
                TvSeriesOneActivity.this.displayedSeries.clear();
                TvSeriesOneActivity.this.displayedSeries.addAll(seriesCategory.series);
                TvSeriesOneActivity.this.sortSeries(false);
                TvSeriesOneActivity.this.seriesAdapter.notifyDataSetChanged();
                TvSeriesOneActivity.this.seriesGrid.invalidate();
                TvSeriesOneActivity.this.seriesGrid.setSelection(0);

                //Series Grid Item Count
                try {
                    TvSeriesOneActivity.this.totalCount = TvSeriesOneActivity.this.displayedSeries.size();
                    if (TvSeriesOneActivity.this.countView != null) {
                        TvSeriesOneActivity.this.countView.setText("1 / " + TvSeriesOneActivity.this.totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                TvSeriesOneActivity.this.hideLoading();
                e.printStackTrace();
            }
        }
    }

    public void hideLoading() {
        try {
            // The indicator view is looked up on each call, and showLoading does the same. A
            // missing view throws and is caught.
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * Runs before onCreate, so the three runnables already exist when onCreate and the listeners post
 * them.
 */
public TvSeriesOneActivity() {
    new Vector<>();
    this.itemClickBlocked = false;
    this.favouriteMode = false;
    this.selectedSeriesId = "";
    this.currentPosition = 0;
    // Loads the selected category once the category list has stopped moving for 500 ms
    this.categoryOverlayRunnable = new Runnable() {
        // Each run either acts, once more than 500 ms have passed since the last move, or posts
        // itself again after 100 ms while the overlay is still marked shown.
        public void run() {
            try {
                if (SystemClock.uptimeMillis() - TvSeriesOneActivity.this.lastCategoryMoveTime > 500) {
                    TvSeriesOneActivity.this.categoryOverlayHidden = true;
                    TvSeriesOneActivity.this.categoryOverlay.setVisibility(View.GONE);
                    try {
                        TvSeriesOneActivity.this.displayedSeries.clear();
                        TvSeriesOneActivity.this.currentLoadTask = null;
                        // Acts like the category click listener, but reads selectedCategoryIndex,
                        // which the selection listener set, instead of a click position.
                        if (TvSeriesOneActivity.this.selectedCategoryIndex == 0) {
                            //Select All Option
                            new TvSeriesOneActivity.AllSeriesTask().execute(new String[0]);
                        } else {
                            if (TvSeriesOneActivity.this.selectedCategoryIndex == 1) {
                                //Favourites Option
                                ChannelRepository.favouriteIds.clear();
                                TvSeriesOneActivity.this.historyMode = false;
                                TvSeriesOneActivity.this.favouriteMode = true;
                                Iterator<String> it = TvSeriesOneActivity.favouriteStore.getAll().iterator();
                                while (it.hasNext()) {
                                    String str = it.next();
                                    try {
                                        if (str.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())) != null) {
                                            TvSeriesOneActivity.this.displayedSeries.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())));
                                            ChannelRepository.favouriteIds.add(SeriesItem.byId.get(str.substring(AppConstants.serverUrl.length())).streamId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                TvSeriesOneActivity.this.seriesAdapter.notifyDataSetChanged();
                                TvSeriesOneActivity.this.seriesGrid.invalidate();
                                TvSeriesOneActivity.this.seriesGrid.setSelection(0);
                            } else if (TvSeriesOneActivity.this.selectedCategoryIndex == 2) {
                                //History Option
                                TvSeriesOneActivity.this.historyMode = true;
                                TvSeriesOneActivity.this.favouriteMode = false;
                                Vector<String> historyIds = TvSeriesOneActivity.this.historyStore.getAll();
                                for (int i3 = (historyIds.size() - 1); i3 >= 0; i3--) {
                                    String seriesId = historyIds.get(i3);
                                    try {
                                        if (seriesId.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(seriesId.substring(AppConstants.serverUrl.length())) != null) {
                                            TvSeriesOneActivity.this.displayedSeries.add(SeriesItem.byId.get(seriesId.substring(AppConstants.serverUrl.length())));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                TvSeriesOneActivity.this.seriesAdapter.notifyDataSetChanged();
                                TvSeriesOneActivity.this.seriesGrid.invalidate();
                                TvSeriesOneActivity.this.seriesGrid.setSelection(0);
                            } else {
                                new TvSeriesOneActivity.CategorySeriesTask().execute(new String[0]);
                            }
                        }
                        //Series Grid Item Count
                        try {
                            TvSeriesOneActivity.this.totalCount = TvSeriesOneActivity.this.displayedSeries.size();
                            if (TvSeriesOneActivity.this.countView != null) {
                                // The left side is currentPosition as the grid listener last set
                                // it. For the task cases the total is 0 here until onPostExecute
                                // writes 1 / N.
                                TvSeriesOneActivity.this.countView.setText(TvSeriesOneActivity.this.currentPosition + " / " + TvSeriesOneActivity.this.totalCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TvSeriesOneActivity.this.categoryOverlayHidden) {
                    new Handler().postDelayed(TvSeriesOneActivity.this.categoryOverlayRunnable, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Requests the selected series' info once the grid selection has stopped moving for 500 ms
    this.channelOverlayRunnable = new Runnable() {
        public void run() {
            try {
                // After more than 500 ms without a grid move, the overlay hides and a request goes
                // out for the selected series. A selection of -1 makes get throw, and the catch
                // means nothing is sent.
                if (SystemClock.uptimeMillis() - TvSeriesOneActivity.this.lastChannelMoveTime > 500) {
                    TvSeriesOneActivity.this.channelOverlayHidden = true;
                    TvSeriesOneActivity.this.channelOverlay.setVisibility(View.GONE);
                    try {
                        if (TvSeriesOneActivity.this.seriesGrid != null && TvSeriesOneActivity.this.displayedSeries != null) {
                            SeriesItem seriesModel = TvSeriesOneActivity.this.displayedSeries.get(TvSeriesOneActivity.this.seriesGrid.getSelectedItemPosition());
                            if (seriesModel != null) {
                                TvSeriesOneActivity.this.requestParams = new HashMap<String, String>();
                                TvSeriesOneActivity.this.requestParams.clear();
                                TvSeriesOneActivity.this.requestParams.put("username", AppConstants.username);
                                TvSeriesOneActivity.this.requestParams.put("password", AppConstants.password);
                                TvSeriesOneActivity.this.requestParams.put("action", "get_series_info");
                                TvSeriesOneActivity.this.requestParams.put("series_id", seriesModel.streamId);

                                fetchSeriesInfo(TvSeriesOneActivity.this);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (!TvSeriesOneActivity.this.channelOverlayHidden) {
                    new Handler().postDelayed(TvSeriesOneActivity.this.channelOverlayRunnable, 100);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    };
    seriesId = "";
    textBuffer1 = "";
    textBuffer2 = "";
    textBuffer3 = "";
    textBuffer4 = "";
    textBuffer5 = "";
    textBuffer6 = "";
    textBuffer7 = "";
    clockRunnable = new Runnable() {
        public void run() {
            try {
                // Uses the same format as the first text set in onCreate: 24 hour time, a bar,
                // then the full weekday, day, full month name and year in the default locale.
                Calendar instance = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (TvSeriesOneActivity.this.dateTimeView != null) {
                    TvSeriesOneActivity.this.dateTimeView.setText(simpleDateFormat.format(instance.getTime()) + " | " + simpleDateFormat2.format(instance.getTime()));
                }
                // Stops posting once onDestroy has set destroyed. A run that was already posted
                // still updates the view once more.
                if (!TvSeriesOneActivity.this.destroyed) {
                    new Handler().postDelayed(TvSeriesOneActivity.this.clockRunnable, 20000);
                }
            } catch (Exception e) {
                Log.d("Morgan", "Exception in setTime");
            }
        }
    };
}

}
