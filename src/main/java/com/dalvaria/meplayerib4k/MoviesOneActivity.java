/*
 * Movie browsing screen with a category list beside a grid of movies, both inside a horizontal
 * scroll view that slides between them. Choosing a category row fills the static movieList, which
 * the grid's adapter shows. Row 0 holds every movie, row 1 favourites, row 2 history, and row 3
 * onward maps to ChannelRepository.vodCategories at position minus 3. Rows 0 and 3 onward load
 * through AllMoviesTask or CategoryMoviesTask, and currentLoadTask lets a newer load discard an
 * older task's result. Selection changes in the list and the grid are debounced by runnables that
 * re-post themselves until the selection has been still for 500 ms. A grid click fetches
 * get_vod_info and opens MoviesOneSingleActivity with request code 7274, and onActivityResult then
 * refreshes favourites and the saved playback progress.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import app.util.StringHelper;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import net.http.request.queue.RequestQueueHolder;
import app.core.ApiErrorListener;
import app.core.ApiRequest;
import app.core.ApiResponseListener;
import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.ProgressCalculator;
import app.core.TextItemAdapter;
import app.core.adapter.TvCategoryAdapter;
import app.core.adapter.VodItemAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;
import app.core.model.VodCategory;
import app.core.model.VodItem;

import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoviesOneActivity extends AppCompatActivity {
    /**
     * Grid of movies. Its adapter is bound to movieList, so whatever movieList holds after
     * notifyDataSetChanged is what the grid shows.
     */
    public GridView movieGrid;

    /**
     * Created once in onCreate over the static movieList. Every path that rebuilds movieList calls
     * notifyDataSetChanged on it so the grid redraws.
     */
    public VodItemAdapter movieAdapter;


    /**
     * False until the category list's first onItemSelected callback. That first callback only
     * updates the header and sets this flag, so the initial selection made in onCreate does not
     * start a second, debounced category load.
     */
    public boolean categoryReady;

    /**
     * Static, so the same Vector is shared by every instance of this activity and by the adapter.
     * onCreate clears it so a new screen never shows an earlier instance's movies.
     */
    public static Vector<VodItem> movieList = new Vector<VodItem>();

    /**
     * Static and created only when still null, so later instances of the screen reuse the first
     * store instead of building another.
     */
    public static FavouritesStore favouritesStore = null;

    /**
     * POST parameters for the next get_vod_info request. Each caller builds a fresh map with
     * username, password, action and vod_id before sending.
     */
    public HashMap<String, String> requestParams;

    public ListView categoryList;

    /**
     * Set when BACK is pressed on the grid. The grid's key listener returns false, so the same
     * BACK also reaches onKeyDown, which consumes it and clears this flag; the first BACK
     * therefore only scrolls back to the categories instead of closing the screen.
     */
    public boolean returnToCategories;

    /**
     * Holds watched-movie keys, each serverUrl followed by the stream id, read when the history
     * row is shown.
     */
    public HistoryStore historyStore;

    /**
     * True while the grid shows the history row. A long press then offers removal from history
     * instead of the favourites dialog.
     */
    public boolean showingHistory = false;

    /**
     * Shows "selected / total", with the selected index counted from 1.
     */
    public TextView countText;

    /**
     * positionIndex is the 1-based grid selection and totalCount the size of movieList at the last
     * rebuild; together they make the countText label.
     */
    public int totalCount, positionIndex = 0;

    /**
     * Its visibility marks whether a grid debounce is pending: VISIBLE while gridLoadTask is
     * scheduled, GONE once it has fired.
     */
    public ImageView sampleSelectionImage;
    public HorizontalScrollView scrollView;
    /**
     * Read from the isTablet boolean resource; decides which window flags onCreate applies.
     */
    public boolean isTablet;
    /**
     * Filled in onCreate; densityDpi feeds every HomeActivity.isTvDevice check that picks TV or
     * phone layouts.
     */
    public DisplayMetrics displayMetrics;
    public UiModeManager uiModeManager;

    /**
     * Fetched from the RequestQueueHolder singleton on the first sendRequest call and reused after
     * that.
     */
    public RequestQueue requestQueue;

    /**
     * Uptime in ms of the latest grid selection. gridLoadTask compares the clock against it to
     * decide whether the selection has settled.
     */
    public long lastGridTouch;
    /**
     * Set once gridLoadTask fires, so its polling stops; cleared whenever a new debounce is armed.
     */
    public boolean gridLoaded;
    // Requests the selected movie's info once the grid selection has settled for 500 ms
    public Runnable gridLoadTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Trace: a selection at uptime 1000 arms the task for 1100; it re-posts at 1100
                // through 1500 (500 is not greater than 500) and fires at 1600. Each new selection
                // moves lastGridTouch forward and pushes the firing later.
                if (SystemClock.uptimeMillis() - lastGridTouch > 500) {
                    gridLoaded = true;
                    // Hiding the marker lets the next grid selection arm a fresh debounce instead
                    // of only moving the deadline.
                    sampleSelectionImage.setVisibility(View.GONE);

                    // Uses the grid's current selection, not the position from the event that
                    // armed the task. With no selection the position is -1, Vector.get throws, and
                    // the outer catch drops the request.
                    if (movieGrid != null && movieList != null) {
                        VodItem item = movieList.get(movieGrid
                                .getSelectedItemPosition());

                        if (item != null) {
                            // onActivityResult uses movieName as the key for saved playback
                            // progress, so progress follows the last settled selection or
                            // clicked item.
                            movieName = item.name;
                            // A fresh map per request so a request already queued keeps the
                            // parameters it was built with.
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_vod_info");
                            requestParams.put("vod_id", item.streamId);
                            // Goes through the shared Volley queue with ApiRequest; the reply is
                            // handled by ApiResponseListener, not by loadVodInfo's response
                            // handler, so this path does not open the detail screen from here.
                            sendRequest(MoviesOneActivity.this);
                        }
                    }

                } else {
                    // Still inside the 500 ms window: poll again in 100 ms unless an earlier run
                    // already fired.
                    if (!gridLoaded)
                        new Handler().postDelayed(gridLoadTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Row of the category list last chosen, using the 0/1/2/3+ mapping; also sent to the detail
     * screen as "catIndex".
     */
    public int categoryIndex;

    /**
     * Set by a long press. onItemLongClick returns false, so the grid may still deliver the click
     * that follows; onItemClick ignores clicks while this is set. Dialog buttons and a new
     * category selection clear it.
     */
    public boolean itemClickLocked = false;
    /**
     * True only while row 1 is shown. Long press, the favourite key and onActivityResult then
     * remove favourites and rebuild the grid from the store.
     */
    public boolean showingFavourites = false;
    /**
     * Stream id the favourites dialog or the favourite key acts on; set from the pressed or
     * selected item just before use.
     */
    public String selectedVodId = "";
    /**
     * Most recently started load task. A task whose onPostExecute finds a different value here
     * drops its result; setting it to null before a synchronous load makes any task still pending
     * discard its movies.
     */
    private AsyncTask<String, Void, String> currentLoadTask;

    /**
     * Loads every movie into movieList in onPostExecute on the main thread. It only appends, so
     * callers clear movieList first. It then refreshes the grid and resets the count to "1 / N".
     */
    public class AllMoviesTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            // Registering here lets a task started later take over, so only the newest load fills
            // movieList.
            currentLoadTask = this;
            showLoading();
        }

        @Override
        public String doInBackground(String... data) {
            // The result is never used; all loading happens in onPostExecute on the main thread,
            // where the adapter's list may be changed.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Superseded: drop the result. Null means a synchronous load (favourites, history,
                // search) replaced this task, so no task is left to hide the spinner and this one
                // does it; otherwise the newer task will hide it.
                if (currentLoadTask != this) {
                    if (currentLoadTask == null)
                        hideLoading();
                    return;
                }
                // Cleared before loading so a later callback from this same task would be treated
                // as stale.
                currentLoadTask = null;
                showingHistory = false;
                showingFavourites = false;
                // Appends on top of the list cleared by the caller; without that clear, movies
                // from the previous row would stay in front.
                movieList.addAll(ChannelRepository.allMovies);

                // false here because the grid is refreshed just below.
                sortMovies(false);
                hideLoading();
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                // Puts the cursor on the first movie, matching the "1 / N" label written below.
                movieGrid.setSelection(0);
                try {
                    totalCount = movieList.size();
                    if (countText != null)
                        countText.setText("1 / " + totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads one category's movies into movieList in onPostExecute. Like AllMoviesTask it only
     * appends and sorts. It leaves showingHistory and showingFavourites to the caller.
     */
    public class CategoryMoviesTask extends AsyncTask<String, Void, String> {
        /**
         * Category whose movies this task appends; set by the constructor.
         */
        public VodCategory category;

        @Override
        public void onPreExecute() {
            // Same registration as AllMoviesTask: a newer task started afterwards makes this one's
            // result stale.
            currentLoadTask = this;
            showLoading();
        }

        @Override
        public String doInBackground(String... data) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // Same stale-result rule as AllMoviesTask: null means a synchronous load replaced
                // it, so this task hides the spinner itself.
                if (currentLoadTask != this) {
                    if (currentLoadTask == null)
                        hideLoading();
                    return;
                }
                currentLoadTask = null;
                // Appends the category's movies to the list the caller already cleared.
                movieList.addAll(category.movies);

                sortMovies(false);
                hideLoading();
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try {
                    totalCount = movieList.size();
                    if (countText != null)
                        countText.setText("1 / " + totalCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideLoading();
                e.printStackTrace();
            }
        }

        public CategoryMoviesTask(VodCategory cat) {
            category = cat;
        }
    }

    /**
     * Static helper that takes the activity explicitly. It creates the Volley queue on first use
     * and posts an ApiRequest to serverUrl plus apiPath, with listeners bound to this activity.
     */
    public static void sendRequest(MoviesOneActivity mActivity) {
        if (mActivity.requestQueue == null)
            mActivity.requestQueue = RequestQueueHolder.getInstance(mActivity).getRequestQueue();
        ApiRequest request = new ApiRequest(mActivity, Request.Method.POST,
                AppConstants.serverUrl + AppConstants.apiPath, new ApiResponseListener(
                mActivity), new ApiErrorListener(
                mActivity));
        mActivity.requestQueue.add(request);
    }

    /**
     * Refreshes the header clock as "HH:mm | EEEE, dd. MMMM yyyy" every 20 s. It stops re-posting
     * once onDestroy sets destroyed; any failure is logged and ends the loop.
     */
    public Runnable clockTask = new Runnable() {
        @Override
        public void run() {

            try {
                Calendar calendar = Calendar.getInstance();
                String timeformat = "HH:mm";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        timeformat);
                String dateformat = "EEEE, dd. MMMM yyyy";
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
                        dateformat);
                if (dateTimeText != null)
                    dateTimeText.setText(simpleDateFormat.format(calendar
                            .getTime())
                            + " | "
                            + simpleDateFormat1.format(calendar.getTime()));
                // Without this check the runnable would keep re-posting itself for a screen that
                // is gone.
                if (!destroyed)
                    new Handler().postDelayed(clockTask, 20000);
            } catch (Exception e) {
                Log.d("Robin", "Exception in setTime");
            }
        }
    };

    /**
     * Header date and time label; may be null, which clockTask checks.
     */
    public TextView dateTimeText;
    /**
     * Set in onDestroy so clockTask stops scheduling itself.
     */
    public boolean destroyed;

    /**
     * Builds the screen in this order: layout by device type, background, detail views, window
     * flags, clock, buttons, stores, category list, then the grid filled with the first real
     * category. The listeners wired after that drive all later loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resource flag that selects the tablet window setup further down.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("MoviesOneActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi+" "+displayMetrics.density+" "+displayMetrics.widthPixels+" "+displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) this.getSystemService(UI_MODE_SERVICE);


        // A TV check on UI mode and density chooses the TV layout; the same check later picks the
        // adapters and dialog layouts, so they must stay in step.
        setContentView(HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ?
                R.layout.activity_movies_one_tv
                : R.layout.activity_movies_one);

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.ALL;
            // Loads the background drawable into topLayout through Glide, cached on disk but not
            // in memory. Both load start and load failure paint the plain setting colour, so the
            // area is never left blank.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).diskCacheStrategy(diskCacheStrategy).skipMemoryCache(true).into(new CustomTarget() {

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }

                @Override
                public void onLoadFailed(Drawable resource) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));

                }

                @Override
                public void onLoadStarted(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));

                }

                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);

                }

            });
        } catch (Exception e) {
            // If the Glide call itself throws, the plain colour is applied directly.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        movieNameText = (TextView) findViewById(R.id.movie_name_is);
        genreText = (TextView) findViewById(R.id.genre);
        ageText = (TextView) findViewById(R.id.age);
        yearText = (TextView) findViewById(R.id.year);
        lengthText = (TextView) findViewById(R.id.length);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        directorText = (TextView) findViewById(R.id.director);
        actorsText = (TextView) findViewById(R.id.actors);
        descriptionText = (TextView) findViewById(R.id.description);
        posterImage = (ImageView) findViewById(R.id.poster);

        // The static list may still hold movies from an earlier instance of this screen.
        movieList.clear();
        // Reset here so the category list's first selection callback is again treated as the
        // initial one.
        categoryReady = false;

        channelsCategoryText = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
        // Saved playback positions and durations, read in onActivityResult by movie name.
        movieProgressHelper = new PlaybackStore(this);
        movieProgressLayout = (RelativeLayout) findViewById(R.id.movie_progress_layout);
        movieProgressBar = (SeekBar) findViewById(R.id.movie_progressBar);
        movieProgressBar.setPadding(0, 0, 0, 0);
        // Hidden until onActivityResult finds saved progress for the last chosen movie.
        movieProgressLayout.setVisibility(View.GONE);
        movieProgressCalculator = new ProgressCalculator();

        // Both paths keep the screen on and go full screen. Tablets also hide the action bar and
        // call HomeActivity.hideSystemUi.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // hide the action bar
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Writes the clock once right away, then hands over to clockTask every 20 s. If the label
        // is missing the exception is caught and the clock never starts.
        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            Calendar calendar = Calendar.getInstance();
            String timeformat = "HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeformat);

            String dateformat = "EEEE, dd. MMMM yyyy";
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
                    dateformat);

            dateTimeText.setText(simpleDateFormat.format(calendar.getTime())
                    + " | " + simpleDateFormat1.format(calendar.getTime()));
            new Handler().postDelayed(clockTask, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        sampleSelectionImage = (ImageView) findViewById(R.id.sample_selection_img);
        sampleImage = (ImageView) findViewById(R.id.sample_img);
        scrollView = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);
        // Search and sort stay hidden while focus is on the categories. DPAD_RIGHT into the grid
        // shows them after 700 ms, and focus returning to the categories hides them again.
        searchButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.INVISIBLE);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog(MoviesOneActivity.this);
            }
        });

        // Must exist before refreshFavourites below, which reads the store.
        if (favouritesStore == null)
            favouritesStore = new FavouritesStore(
                    this);
        historyStore = new HistoryStore(this);
        // "no" only rebuilds favouriteIds, because the grid and its adapter are not set up yet.
        refreshFavourites("no");

        categoryList = (ListView) findViewById(R.id.cat_list);
        movieGrid = (GridView) findViewById(R.id.vod_chan_list);
        countText = (TextView) findViewById(R.id.channels_count);
        // BACK on the grid slides back to the categories and hides the group info.
        movieGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    returnToCategories = true;
                    scrollView.setSmoothScrollingEnabled(true);
                    // Scrolls the horizontal view left, bringing the category list back into
                    // sight.
                    scrollView.arrowScroll(View.FOCUS_LEFT);
                    LinearLayout linearLayout = groupInfoLayout;
                    if (linearLayout != null)
                        linearLayout.setVisibility(View.GONE);
                }
                // Not consumed, so the same BACK reaches onKeyDown, where returnToCategories makes
                // it do nothing more.
                return false;
            }
        });
        // DPAD_RIGHT on the category list moves focus into the grid and slides the view right.
        categoryList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("MoviesOneActivity", "onKey: calls");
                        // Puts the cursor on the first movie before focus moves, so the grid opens
                        // at the top.
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        scrollView.setSmoothScrollingEnabled(true);
                        scrollView.arrowScroll(View.FOCUS_RIGHT);
                        Handler viewHandler = new Handler();
                        // Shows search and sort 700 ms later, after the slide to the right.
                        viewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);
                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);
                        // After 500 ms, arms the grid debounce the way the grid's own
                        // onItemSelected does. If one is already pending (marker VISIBLE) only its
                        // deadline moves; otherwise gridLoadTask is posted and the marker shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                                        lastGridTouch = SystemClock
                                                .uptimeMillis();
                                    } else {
                                        gridLoaded = false;
                                        new Handler().postDelayed(gridLoadTask,
                                                100);
                                        lastGridTouch = SystemClock
                                                .uptimeMillis();
                                        sampleSelectionImage
                                                .setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Not consumed, so the list's normal DPAD handling still runs.
                return false;
            }
        });

        // When the categories regain focus, the group info and the grid-only buttons are hidden.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    LinearLayout linearLayout = groupInfoLayout;
                    if (linearLayout != null)
                        linearLayout.setVisibility(View.GONE);
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Explicit focus links between the list and the grid so DPAD left and right move between
        // them.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            // TV devices get TvCategoryAdapter, others TextItemAdapter, both over the same
            // category names, so row indexes mean the same on either.
            categoryList.setAdapter(new TvCategoryAdapter(
                    this, ChannelRepository.vodCategoryNames()));
        } else {
            categoryList.setAdapter(new TextItemAdapter(this,
                    ChannelRepository.vodCategoryNames()));
        }
        categoryList.requestFocus();
        // Row 3 is the first real category, vodCategories index 0, which is what the grid is
        // filled with below.
        categoryList.setSelection(3);
        // TV devices use the Android TV cell layout; others use the standard cell layout.
        movieAdapter = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi) ?
                new VodItemAdapter(this,
                        R.layout.category_text_item_androidtv,
                        movieList)
                : new VodItemAdapter(this,
                        R.layout.category_text_item95, movieList);

        try {
            movieGrid.setAdapter(movieAdapter);
            movieList.clear();
            // Initial fill with vodCategories index 0, matching the selected row 3. If there are
            // no categories, get throws, the catch runs and the grid stays empty.
            VodCategory vodCategory = ChannelRepository.vodCategories
                    .get(0);
            movieList.addAll(vodCategory.movies);

            // Applies the stored sort order. No refresh here, because notifyDataSetChanged and
            // setSelection follow.
            sortMovies(false);

            movieAdapter.notifyDataSetChanged();
            movieGrid.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Count label for the initial category; "1 / 0" when it is empty.
            totalCount = movieList.size();
            if (countText != null)
                countText.setText("1 / " + totalCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Category selection by DPAD or touch: updates the header and debounces the actual load
        // through categoryLoadTask.
        categoryList
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {

                        try {
                            // A new category cancels any long-press lock, so clicks in the grid
                            // work again.
                            itemClickLocked = false;
                            TextView parentGroupName = view
                                    .findViewById(R.id.label);
                            TextView textView = channelsCategoryText;
                            if ((parentGroupName != null) && (textView != null)) {
                                // Row 1 always shows "Group  |  Favourite"; other rows use the
                                // label text of the selected row view.
                                if (position == 1) {
                                    textView
                                            .setText(String
                                                    .format("%s%s",
                                                            "Group  |  ",
                                                            "Favourite"));
                                } else {
                                    textView
                                            .setText(String
                                                    .format("%s%s",
                                                            "Group  |  ",
                                                            parentGroupName.getText()
                                                                    .toString()));
                                }
                            }
                            // Skipped on the first callback, the initial selection, because
                            // onCreate already filled the grid.
                            if (categoryReady) {
                                categoryIndex = position;
                                // sampleImage VISIBLE means a category debounce is pending: only
                                // push its deadline. Otherwise arm categoryLoadTask and show the
                                // marker.
                                if (sampleImage.getVisibility() == View.VISIBLE) {
                                    lastCategoryTouch = SystemClock
                                            .uptimeMillis();
                                } else {
                                    categoryLoaded = false;
                                    new Handler().postDelayed(
                                            categoryLoadTask, 100);
                                    lastCategoryTouch = SystemClock
                                            .uptimeMillis();
                                    sampleImage
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                            // From now on every selection change loads a category.
                            categoryReady = true;
                            searchButton.setVisibility(View.INVISIBLE);
                            sortButton.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        // Clicking a movie builds the get_vod_info parameters and opens its detail screen through
        // loadVodInfo.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i,
                                    long l) {

                try {
                    // Ignores the click that may follow a long press.
                    if (itemClickLocked)
                        return;
                    // Remembered so onActivityResult can look up saved progress for this movie
                    // when the detail screen returns.
                    VodItem item = movieList.get(i);
                    movieName = item.name;

                    // loadVodInfo's request keeps the requestParams map found at the call, so the
                    // parameters must be in place before it.
                    requestParams = new HashMap<>();
                    requestParams.clear();
                    requestParams.put("username", AppConstants.username);
                    requestParams.put("password", AppConstants.password);
                    requestParams.put("action", "get_vod_info");
                    requestParams.put("vod_id", item.streamId);

                    loadVodInfo(i);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Long press opens a confirmation dialog: delete from history in the history view,
        // otherwise add to or remove from favourites.
        movieGrid
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int position, long id) {

                        // Locks clicks until a dialog button is pressed; returning false below may
                        // still let the click through.
                        itemClickLocked = true;
                        // History view: offer removal from history.
                        if (showingHistory) {
                            final VodItem item = movieList
                                    .get(position);
                            if (item == null) {
                                return false;
                            }
                            final Dialog d = new Dialog(
                                    MoviesOneActivity.this);
                            View v = getLayoutInflater().inflate(
                                    R.layout.app_history_dialog, null);
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(v);

                            try {
                                d.getWindow()
                                        .setBackgroundDrawableResource(
                                                android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView messageText = (TextView) v.findViewById(R.id.history_text);
                            Button dYes = (Button) v.findViewById(R.id.dialog_yes);
                            Button dNo = (Button) v.findViewById(R.id.dialog_no);


                            // Message reads as the "do you want to delete" string, the movie name,
                            // then the "from history" string.
                            messageText.setText(getResources()
                                    .getString(R.string.do_you_want_to_delete)
                                    + item.name
                                    + getResources().getString(R.string.from_history));

                            // Not cancelable, so the dialog only closes through Yes or No, both of
                            // which clear itemClickLocked.
                            d.setCancelable(false);

                            dYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // History keys are serverUrl followed by the stream id, so
                                        // the item is removed by that same key.
                                        historyStore.remove(AppConstants.serverUrl + item.streamId);
                                        movieList.clear();
                                        // Rebuilds the history grid from the store after removal.
                                        Vector<String> channelUrls = historyStore.getAll();
                                        // Walks the stored keys from last to first, so the grid
                                        // shows them in reverse store order, the same order the
                                        // history row uses.
                                        for (int i = channelUrls.size() - 1; i >= 0; i--) {
                                            String link = channelUrls.get(i);

                                            // Keys saved for another server are skipped.
                                            if (!link.startsWith(AppConstants.serverUrl))
                                                continue;

                                            // Strips the server prefix: with serverUrl S and key
                                            // S+"123", vodId is "123".
                                            String vodId = link.substring(AppConstants.serverUrl.length());

                                            // Skips ids not present in VodItem.byStreamId, such as
                                            // movies no longer in the catalogue.
                                            if (VodItem.byStreamId.get(vodId) == null)
                                                continue;

                                            movieList.add(VodItem.byStreamId.get(vodId));
                                        }
                                        movieAdapter.notifyDataSetChanged();
                                        movieGrid.invalidate();
                                        categoryList.clearFocus();
                                        try {
                                            // The label is reset to "1 / N" for the rebuilt list.
                                            positionIndex = 1;
                                            totalCount = movieList.size();
                                            if (countText != null)
                                                countText.setText(positionIndex + " / " + totalCount);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        itemClickLocked = false;
                                        if (d != null && d.isShowing())
                                            d.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            dNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    try {
                                        itemClickLocked = false;
                                        if (d != null && d.isShowing())
                                            d.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            d.show();

                        } else {

                            // Any other view: favourites dialog.
                            final VodItem item = movieList
                                    .get(position);

                            if (item == null) {
                                return false;
                            }

                            final Dialog d = new Dialog(
                                    MoviesOneActivity.this);

                            View v = getLayoutInflater().inflate(
                                    R.layout.app_fav_dialog, null);
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(v);

                            try {
                                d.getWindow()
                                        .setBackgroundDrawableResource(
                                                android.R.color.transparent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            TextView messageText = (TextView) v.findViewById(R.id.fav_text);
                            Button dYes = (Button) v.findViewById(R.id.dialog_okay);
                            Button dNo = (Button) v.findViewById(R.id.dialog_cancel);

                            // Kept in a field so the dialog's button handlers act on this movie
                            // even after the grid selection moves.
                            selectedVodId = item.streamId;

                            // In the favourites view the only choice is removal.
                            if (showingFavourites) {
                                messageText.setText(getResources()
                                        .getString(
                                                R.string.do_you_want_to_remove)
                                        + item.name
                                        + getResources()
                                        .getString(
                                                R.string.from_favourites));
                                dYes.setText(getResources().getString(
                                        R.string.remove));

                                // Not cancelable, so one of the two buttons must be pressed and
                                // clears the lock.
                                d.setCancelable(false);

                                dYes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Removing from within the favourites view rebuilds both
                                        // the grid list and favouriteIds from the store, so the
                                        // removed movie disappears at once.
                                        favouritesStore.remove(AppConstants.serverUrl
                                                + selectedVodId);
                                        movieList.clear();
                                        ChannelRepository.favouriteIds
                                                .clear();
                                        Vector<String> channelUrls = favouritesStore.getAll();
                                        for (String u : channelUrls) {
                                            try {
                                                if (!u.startsWith(AppConstants.serverUrl))
                                                    continue;

                                                String vodId = u.substring(AppConstants.serverUrl.length());

                                                if (VodItem.byStreamId.get(vodId) == null)
                                                    continue;

                                                movieList.add(VodItem.byStreamId.get(vodId));
                                                ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(vodId).streamId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d("MoviesOneActivity", "onClick: " + movieList.size());
                                        movieAdapter.notifyDataSetChanged();
                                        movieGrid.invalidate();
                                        categoryList.clearFocus();
                                        Toast
                                                .makeText(
                                                        getBaseContext(),
                                                        getResources()
                                                                .getString(
                                                                        R.string.removed_from_favourites),
                                                        Toast.LENGTH_LONG)
                                                .show();
                                        try {
                                            positionIndex = 1;
                                            totalCount = movieList.size();
                                            if (countText != null)
                                                countText.setText(positionIndex + " / " + totalCount);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        itemClickLocked = false;
                                        if (d.isShowing())
                                            d.dismiss();
                                    }
                                });

                                dNo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            itemClickLocked = false;
                                            if (d.isShowing())
                                                d.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Outside the favourites view the dialog toggles: remove if the
                                // key is already stored, add otherwise.
                                Vector<String> channelUrls = favouritesStore
                                        .getAll();

                                // Membership is checked on the full key, serverUrl plus stream id.
                                if (channelUrls
                                        .contains(AppConstants.serverUrl
                                                + selectedVodId)) {
                                    messageText.setText(getResources()
                                            .getString(
                                                    R.string.do_you_want_to_remove)
                                            + item.name
                                            + getResources()
                                            .getString(
                                                    R.string.from_favourites));
                                    dYes.setText(getResources().getString(
                                            R.string.remove));
                                } else {
                                    messageText.setText(getResources()
                                            .getString(
                                                    R.string.do_you_want_to_add)
                                            + item.name
                                            + getResources()
                                            .getString(
                                                    R.string.to_favourite));
                                    dYes.setText(getResources().getString(
                                            R.string.add));
                                }

                                // Not cancelable; Yes or No must be pressed.
                                d.setCancelable(false);

                                dYes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reads the store again at click time, so the toggle
                                        // follows what is stored now rather than what the dialog
                                        // text showed.
                                        Vector<String> channelUrls = favouritesStore
                                                .getAll();

                                        if (channelUrls
                                                .contains(AppConstants.serverUrl
                                                        + selectedVodId)) {
                                            favouritesStore.remove(AppConstants.serverUrl
                                                    + selectedVodId);
                                            Toast
                                                    .makeText(
                                                            getBaseContext(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.removed_from_favourites),
                                                            Toast.LENGTH_LONG)
                                                    .show();
                                        } else {
                                            favouritesStore.add(AppConstants.serverUrl
                                                    + selectedVodId);
                                            Toast
                                                    .makeText(
                                                            getBaseContext(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.added_to_favourites),
                                                            Toast.LENGTH_LONG)
                                                    .show();
                                        }

                                        // Rebuilds favouriteIds from the updated store and redraws
                                        // the grid; movieList itself is not changed here.
                                        refreshFavourites("yes");
                                        itemClickLocked = false;
                                        if (d.isShowing())
                                            d.dismiss();
                                    }
                                });

                                dNo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        try {
                                            itemClickLocked = false;
                                            if (d.isShowing())
                                                d.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            d.show();
                        }

                        // Returning false leaves the long press unconsumed; itemClickLocked is
                        // what keeps a following click from opening the movie.
                        return false;
                    }
                });

        // Grid selection by DPAD: arms the info debounce and updates the count label.
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                try {
                    // Same debounce rule as the category list: VISIBLE marker means pending, so
                    // only move the deadline.
                    if (sampleSelectionImage.getVisibility() == View.VISIBLE) {
                        lastGridTouch = SystemClock.uptimeMillis();
                    } else {
                        gridLoaded = false;
                        new Handler().postDelayed(gridLoadTask, 100);
                        lastGridTouch = SystemClock.uptimeMillis();
                        sampleSelectionImage.setVisibility(View.VISIBLE);
                    }

                    try {
                        // Shown as 1-based: position 4 gives "5 / N", with N from the last
                        // rebuild.
                        positionIndex = position + 1;
                        if (countText != null)
                            countText.setText(positionIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Touch or OK on a category loads it at once, without the debounce used for selection.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                try {
                    categoryIndex = position;
                    // Clearing the list and the current task first means any load task still
                    // pending drops its result, and the task started below appends to an empty
                    // list.
                    movieList.clear();
                    currentLoadTask = null;

                    // Row 0 loads every movie through AllMoviesTask.
                    if (position == 0) {
                        new AllMoviesTask()
                                .execute();
                    } else if (position == 1) {
                        // Row 1: favourites are built here on the main thread from the store, and
                        // favouriteIds is rebuilt alongside.
                        ChannelRepository.favouriteIds.clear();
                        showingHistory = false;
                        showingFavourites = true;
                        Vector<String> channelUrls = favouritesStore.getAll();
                        for (String u : channelUrls) {
                            try {
                                if (!u.startsWith(AppConstants.serverUrl))
                                    continue;

                                String vodId = u.substring(AppConstants.serverUrl.length());

                                if (VodItem.byStreamId.get(vodId) == null)
                                    continue;

                                movieList.add(VodItem.byStreamId.get(vodId));
                                ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(vodId).streamId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else if (position == 2) {
                        // Row 2: history, newest stored key last in the store and first in the
                        // grid.
                        showingHistory = true;
                        showingFavourites = false;
                        try {
                            Vector<String> channelUrls = historyStore.getAll();

                            for (int i = channelUrls.size() - 1; i >= 0; i--) {
                                String link = channelUrls.get(i);

                                if (!link.startsWith(AppConstants.serverUrl))
                                    continue;

                                String vodId = link.substring(AppConstants.serverUrl.length());

                                if (VodItem.byStreamId.get(vodId) == null)
                                    continue;

                                movieList.add(VodItem.byStreamId.get(vodId));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);
                    } else {
                        showingHistory = false;
                        showingFavourites = false;
                        // Rows from 3 up map to vodCategories at position minus 3: position 5
                        // gives index 2.
                        VodCategory vodCategory = ChannelRepository.vodCategories
                                .get(position - 3);

                        /* Lock part */
                        if (vodCategory.name.toLowerCase()
                                .contains("adults")
                                || vodCategory.name.toLowerCase()
                                .contains("adult")) {
                            // Redraws the now-empty grid so no previous movies show behind the PIN
                            // dialog.
                            movieAdapter.notifyDataSetChanged();
                            checkPinAndLoad(vodCategory);
                        } else {
                            new CategoryMoviesTask(
                                    vodCategory).execute();
                        }
                    }

                    // For the asynchronous rows the list may still be filling, so this count can
                    // be low. The task's onPostExecute writes the final "1 / N". checkPinAndLoad
                    // writes it too.
                    try {
                        totalCount = movieList.size();
                        if (countText != null)
                            countText.setText(positionIndex + " / " + totalCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops clockTask from scheduling itself again.
        destroyed = true;

        super.onDestroy();
    }

    /**
     * Name of the movie last settled on or clicked; the key for saved progress in
     * onActivityResult.
     */
    public String movieName;

    /**
     * Static entry point used by the search dialog; forwards the text to filterMovies.
     */
    public static void applySearch(MoviesOneActivity moviesActivity, String text) {
        moviesActivity.filterMovies(text);
    }

    /**
     * Replaces the grid with every movie whose name contains the key, ignoring case; "man" matches
     * a title "Batman". An empty key leaves everything unchanged. Results keep allMovies order; no
     * sort is applied.
     */
    public final void filterMovies(String key) {
        if (key.length() != 0) {

            movieList.clear();
            // Any load task still pending will now discard its result rather than append to the
            // search hits.
            currentLoadTask = null;
            showingHistory = false;
            showingFavourites = false;

            for (VodItem item : ChannelRepository.allMovies) {
                if (item.name.toLowerCase().contains(key.toLowerCase())) {
                    movieList.add(item);
                }
            }

            movieAdapter.notifyDataSetChanged();
            try {
                positionIndex = 1;
                totalCount = movieList.size();
                if (countText != null)
                    countText.setText(positionIndex + " / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the stored keys, keeping only this server's
     * entries whose stream ids are present in VodItem.byStreamId. Only "yes", in any case, also
     * redraws the grid.
     */
    public final void refreshFavourites(String refresh) {
        try {
            // With no store, favouriteIds is left as it was rather than cleared.
            if (favouritesStore != null) {

                // Rebuilt from scratch so removed favourites also drop out.
                ChannelRepository.favouriteIds.clear();
                Vector<String> vodIds = favouritesStore.getAll();
                for (String u : vodIds) {
                    try {
                        if (!u.startsWith(AppConstants.serverUrl))
                            continue;

                        String vodId = u.substring(AppConstants.serverUrl.length());

                        if (VodItem.byStreamId.get(vodId) == null)
                            continue;

                        ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(vodId).streamId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // "no" is used while the grid may not exist yet; the comparison ignores case.
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("MoviesOneActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the detail screen opened by loadVodInfo returns; only request code 7274, the code
     * loadVodInfo uses, refreshes favourites and progress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesOneActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);

        if (requestCode == 7274) {
            try {
                // In the favourites view the grid itself is rebuilt from the store so a change
                // made on the detail screen shows; elsewhere only favouriteIds is rebuilt and the
                // grid redrawn.
                if (showingFavourites) {
                    if (favouritesStore != null) {
                        movieList.clear();
                        ChannelRepository.favouriteIds.clear();
                        Vector<String> channelUrls = favouritesStore.getAll();
                        for (String u : channelUrls) {
                            try {
                                if (!u.startsWith(AppConstants.serverUrl))
                                    continue;

                                String vodId = u.substring(AppConstants.serverUrl.length());

                                if (VodItem.byStreamId.get(vodId) == null)
                                    continue;

                                movieList.add(VodItem.byStreamId.get(vodId));
                                ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(vodId).streamId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        categoryList.clearFocus();
                        try {
                            positionIndex = 1;
                            totalCount = movieList.size();
                            if (countText != null)
                                countText.setText(positionIndex + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Progress is looked up by movieName, which holds the last movie clicked or
                    // settled on.
                    if (movieProgressHelper != null) {
                        //if already movie seen, timeCurrent and timeMax updated
                        if (movieProgressHelper.getNames().contains(movieName)) {
                            // Both values are stored as strings; a non-numeric one throws, is
                            // caught below, and the bar keeps its previous state.
                            long timeCurrent = Long.parseLong(movieProgressHelper.getPosition(movieName));
                            long timeMax = Long.parseLong(movieProgressHelper.getDuration(movieName));
                            int progress = movieProgressCalculator.calculate(timeCurrent,
                                    timeMax);
                            movieProgressBar.setProgress(progress);
                            movieProgressLayout.setVisibility(View.VISIBLE);
                        } else {
                            /*if not found*/
                            movieProgressBar.setProgress(0);
                            movieProgressLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on every result, whatever the request code.
        HomeActivity.hideSystemUi(this);

    }

    /**
     * Sort button, hidden while the categories have focus.
     */
    public Button sortButton;

    /**
     * Saved playback store, keyed by movie name.
     */
    public PlaybackStore movieProgressHelper;
    public RelativeLayout movieProgressLayout;
    public SeekBar movieProgressBar;
    public LinearLayout groupInfoLayout;
    /**
     * Set once categoryLoadTask fires; stops its polling.
     */
    public boolean categoryLoaded;
    /**
     * These fields are filled from the get_vod_info reply in loadVodInfo and passed to the detail
     * screen as extras; "n/a" marks a missing key.
     */
    public String movieImage = "";
    public String movieGenre = "";
    public String moviePlot = "";
    public String movieCast = "";
    public String movieRating = "";
    public String movieDirector = "";
    public String releaseDate = "";
    public String duration = "";
    public String extraInfo = "";
    public String youtubeTrailer = "";
    /**
     * First entry of backdrop_path, or the text "null" when it is absent or unreadable.
     */
    public String backdropPath = "";
    public ProgressCalculator movieProgressCalculator;
    /**
     * Its visibility marks whether a category debounce is pending, as sampleSelectionImage does
     * for the grid.
     */
    public ImageView sampleImage;
    public ImageView searchButton;
    /**
     * Uptime in ms of the latest category selection, read by categoryLoadTask.
     */
    public long lastCategoryTouch;
    // Loads the selected category once the category selection has settled for 500 ms
    public Runnable categoryLoadTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Same timing as gridLoadTask: it fires on the first poll more than 500 ms after
                // the last selection.
                if (SystemClock.uptimeMillis() - lastCategoryTouch > 500) {
                    categoryLoaded = true;
                    sampleImage.setVisibility(View.GONE);

                    try {

                        // Clears the list and any pending task before loading, exactly as a
                        // category click does.
                        movieList.clear();
                        currentLoadTask = null;
                        // Fallback adapter, using the phone cell layout, if none was set yet.
                        if (movieAdapter == null)
                            movieAdapter = new VodItemAdapter(MoviesOneActivity.this,
                                    R.layout.category_text_item95, movieList);

                        // Same row mapping as the category click handler: 0 all movies, 1
                        // favourites, 2 history, 3 and up vodCategories at index minus 3.
                        if (categoryIndex == 0) {
                            new AllMoviesTask().execute();
                        } else if (categoryIndex == 1) {
                            ChannelRepository.favouriteIds.clear();
                            showingHistory = false;
                            showingFavourites = true;
                            Vector<String> channelUrls = favouritesStore.getAll();
                            for (String u : channelUrls) {
                                try {
                                    if (!u.startsWith(AppConstants.serverUrl))
                                        continue;

                                    String vodId = u.substring(AppConstants.serverUrl.length());

                                    if (VodItem.byStreamId.get(vodId) == null)
                                        continue;

                                    movieList.add(VodItem.byStreamId.get(vodId));
                                    ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(vodId).streamId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } else if (categoryIndex == 2) {
                            showingHistory = true;
                            showingFavourites = false;
                            try {
                                Vector<String> channelUrls = historyStore.getAll();

                                for (int i = channelUrls.size() - 1; i >= 0; i--) {
                                    String link = channelUrls.get(i);

                                    if (!link.startsWith(AppConstants.serverUrl))
                                        continue;

                                    String vodId = link.substring(AppConstants.serverUrl.length());

                                    if (VodItem.byStreamId.get(vodId) == null)
                                        continue;

                                    movieList.add(VodItem.byStreamId.get(vodId));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);
                        } else {
                            showingHistory = false;
                            showingFavourites = false;
                            // categoryIndex 4 gives vodCategories index 1.
                            VodCategory vodCategory = ChannelRepository.vodCategories.get(categoryIndex - 3);

                            /* Lock part */
                            if (vodCategory.name.toLowerCase()
                                    .contains("adults")
                                    || vodCategory.name.toLowerCase()
                                    .contains("adult")) {
                                movieAdapter.notifyDataSetChanged();
                                checkPinAndLoad(vodCategory);
                            } else {
                                new CategoryMoviesTask(
                                        vodCategory).execute();
                            }
                        }

                        try {
                            totalCount = movieList.size();
                            if (countText != null)
                                countText.setText(positionIndex + " / " + totalCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Still settling: poll again in 100 ms unless this debounce already fired.
                    if (!categoryLoaded)
                        new Handler().postDelayed(categoryLoadTask, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Screen root; gets the Glide background or the plain colour.
     */
    public RelativeLayout topLayout;
    /**
     * Header showing "Group  |  " and the chosen category's name.
     */
    public TextView channelsCategoryText;

    /**
     * Detail views found in onCreate; nothing here writes to them.
     */
    public TextView movieNameText, genreText, lengthText, yearText, ageText, directorText, actorsText, descriptionText;

    public RatingBar ratingBar;

    public ImageView posterImage;

    /**
     * Wraps the base context with LocaleHelper, applying its locale before any resources are read.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Static entry point used by the sort dialog; forwards to sortMovies.
     */
    public static void applySort(MoviesOneActivity activity, boolean refresh) {
        activity.sortMovies(refresh);
    }

    /**
     * Sorts movieList in place by the choice stored under "stb_sort_Pref_name". Default, or any
     * unknown value, keeps the current order. With refresh true it also redraws the grid and
     * selects the first movie. Collections.sort is stable, so items comparing equal keep their
     * order.
     */
    public final void sortMovies(boolean refresh) {
        try {
            SharedPreferences prefs = getSharedPreferences(
                    "stb_sort_Pref", MODE_PRIVATE);
            String sort = prefs.getString(
                    "stb_sort_Pref_name", "stb_sort_default");
            if (!sort.equals("stb_sort_default")) {
                if (sort.equals("stb_sort_latest")) {
                    Collections.sort(movieList, new Comparator<VodItem>() {
                        public int compare(VodItem o1, VodItem o2) {

                            int compare = 0;
                            try {
                                // Newest first. A date that is null, or fails to parse as
                                // MM-dd-yyyy hh:mm:ss, sorts after every dated film.
                                compare = Long.compare(StringHelper.addedTime(o2.added), StringHelper.addedTime(o1.added));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return compare;

                        }
                    });

                } else if (sort.equals("stb_sort_rating")) {
                    Collections.sort(movieList, new Comparator<VodItem>() {
                        public int compare(VodItem o1, VodItem o2) {
                            int compare = 0;
                            try {
                                // Ratings are compared as numbers, highest first; a missing or
                                // non-numeric rating sorts last.
                                compare = Float.compare(StringHelper.ratingValue(o2.rating), StringHelper.ratingValue(o1.rating));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return compare;
                        }
                    });

                } else if (sort.equals("stb_sort_ascending")) {
                    Collections.sort(movieList, new Comparator<VodItem>() {
                        public int compare(VodItem o1, VodItem o2) {
                            int compare = 0;
                            try {
                                // A null name on either side compares as equal, so such items keep
                                // their place relative to the other.
                                if (o1.name != null
                                        && o2.name != null) {
                                    compare = o1.name.compareToIgnoreCase(o2.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return compare;
                        }
                    });

                } else if (sort.equals("stb_sort_descending")) {
                    Collections.sort(movieList, new Comparator<VodItem>() {
                        public int compare(VodItem o1, VodItem o2) {
                            int compare = 0;
                            try {
                                if (o1.name != null
                                        && o2.name != null) {
                                    // Arguments swapped against the ascending comparator, giving Z
                                    // to A, ignoring case.
                                    compare = o2.name.compareToIgnoreCase(o1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return compare;

                        }
                    });
                }

            }

            // Callers that redraw themselves pass false to avoid a double refresh.
            if (refresh) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the parental PIN before showing a locked category. The caller has already cleared
     * movieList. A matching PIN appends the category's movies, sorted. An empty or wrong
     * PIN shows a toast and keeps the dialog open. Cancel leaves the grid empty.
     */
    public void checkPinAndLoad(final VodCategory vodCategory) {
        // Any failure while building the dialog is logged and no PIN prompt appears, leaving the
        // grid empty.
        try {

            final Dialog d = new Dialog(
                    MoviesOneActivity.this);

            View v = getLayoutInflater().inflate(
                    R.layout.lock_dialog, null);
            final EditText p = (EditText) v.findViewById(R.id.lock_et);
            Button ok = (Button) v.findViewById(R.id.lock_ok_button);
            Button cancel = (Button) v.findViewById(R.id.lock_cancel_button);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(v);

            try {
                d.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry shows a "field cannot be empty" toast and the dialog stays
                    // open.
                    if (p.getText().toString().equals("")
                            || p.getText().toString().length() == 0) {
                        Toast.makeText(
                                MoviesOneActivity.this,
                                getResources().getString(
                                        R.string.field_cannot_empty),
                                Toast.LENGTH_SHORT).show();
                    } else if (p
                            .getText()
                            .toString()
                            .equals(AppConstants.parentalPin)) {

                        // Appends to the list the caller cleared, then sorts it by the stored
                        // order.
                        movieList.addAll(vodCategory.movies);
                        sortMovies(false);
                        totalCount = movieList.size();
                        if (countText != null)
                            countText.setText("1 / " + totalCount);

                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setSelection(0);

                        if (d.isShowing())
                            d.dismiss();
                    } else {
                        Toast.makeText(
                                MoviesOneActivity.this,
                                getResources().getString(
                                        R.string.incorrect_pin),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Cancel only closes the dialog; the grid stays empty until another category is
            // chosen.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (d.isShowing())
                        d.dismiss();
                }
            });

            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the sort button; opens the sort dialog.
     */
    public static void openSortDialog(MoviesOneActivity moviesOneActivity) {
        moviesOneActivity.showSortDialog();
    }

    /**
     * Posts a get_vod_info request and opens MoviesOneSingleActivity with the reply. The POST body
     * comes from requestParams as they stand at the call. Errors are only logged.
     */
    public final void loadVodInfo(final int mIndex) {
        // Captured now, so a later replacement of requestParams cannot change this request's body.
        final HashMap<String, String> sentParams = requestParams;

        StringRequest request = new StringRequest(
                Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d("MoviesOneActivity", "onResponse: " + response);
                            JSONObject json;

                            JSONObject movieObject = null;

                            try {

                                // Unparsable JSON throws here, is caught by the handler's catch,
                                // and no screen opens.
                                json = new JSONObject(response);

                                // If "info" is missing, the catch below skips every assignment in
                                // this block and resets the fields to "n/a".
                                try {
                                    movieObject = json.getJSONObject("info");

                                    if (movieObject.has("youtube_trailer")) {
                                        youtubeTrailer = movieObject
                                                .getString("youtube_trailer");
                                    } else {
                                        youtubeTrailer = "n/a";
                                    }

                                    if (movieObject.has("movie_image")) {
                                        movieImage = movieObject
                                                .getString("movie_image");
                                    } else {
                                        movieImage = "n/a";
                                    }

                                    if (movieObject.has("genre")) {
                                        movieGenre = movieObject
                                                .getString("genre");
                                    } else {
                                        movieGenre = "n/a";
                                    }

                                    if (movieObject.has("plot")) {
                                        moviePlot = movieObject
                                                .getString("plot");
                                    } else {
                                        moviePlot = "n/a";
                                    }

                                    if (movieObject.has("cast")) {
                                        movieCast = movieObject
                                                .getString("cast");
                                    } else {
                                        movieCast = "n/a";
                                    }

                                    if (movieObject.has("rating")) {
                                        movieRating = movieObject
                                                .getString("rating");
                                    } else {
                                        movieRating = "n/a";
                                    }

                                    if (movieObject.has("director")) {
                                        movieDirector = movieObject
                                                .getString("director");
                                    } else {
                                        movieDirector = "n/a";
                                    }

                                    if (movieObject.has("releasedate")) {
                                        releaseDate = movieObject
                                                .getString("releasedate");
                                    } else {
                                        releaseDate = "n/a";
                                    }

                                    if (movieObject.has("duration")) {
                                        duration = movieObject
                                                .getString("duration");
                                    } else {
                                        duration = "n/a";
                                    }

                                    try {
                                        if (movieObject.has("backdrop_path")) {
                                            JSONArray backdrop_path = movieObject
                                                    .getJSONArray("backdrop_path");
                                            // Only the first backdrop entry is kept; an empty
                                            // array or a non-string entry throws and the value
                                            // becomes "null".
                                            backdropPath = (String) backdrop_path
                                                    .get(0);
                                        } else {
                                            backdropPath = "null";
                                        }
                                    } catch (Exception e) {
                                        backdropPath = "null";
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    youtubeTrailer = "n/a";
                                    movieImage = "n/a";
                                    movieGenre = "n/a";
                                    moviePlot = "n/a";
                                    movieCast = "n/a";
                                    movieRating = "n/a";
                                    movieDirector = "n/a";
                                    releaseDate = "n/a";
                                    duration = "n/a";
                                    backdropPath = "null";
                                    e.printStackTrace();
                                }
                                // movie_data with stream_id, name and container_extension is
                                // required; if any is missing the catch below runs and the detail
                                // screen does not open.
                                movieObject = json.getJSONObject("movie_data");
                                String vodId = movieObject.getString("stream_id");
                                String name = movieObject.getString("name");
                                String exten = movieObject.getString("container_extension");

                                Intent intent = new Intent(
                                        MoviesOneActivity.this,
                                        MoviesOneSingleActivity.class);

                                intent.putExtra("movieImage", movieImage);
                                intent.putExtra("movieGenre", movieGenre);
                                intent.putExtra("moviePlot", moviePlot);
                                intent.putExtra("movieCast", movieCast);
                                intent.putExtra("movieRating", movieRating);
                                intent.putExtra("movieDirector", movieDirector);
                                intent.putExtra("releaseDate", releaseDate);
                                intent.putExtra("duration", duration);
                                intent.putExtra("coverback", backdropPath);
                                intent.putExtra("youtube", youtubeTrailer);
                                intent.putExtra("streamId", vodId);
                                intent.putExtra("name", name);
                                intent.putExtra("streamExt", exten);
                                // Tells the detail screen whether the grid was showing favourites,
                                // not whether this movie is a favourite.
                                intent.putExtra("isFav", showingFavourites);
                                intent.putExtra("mIndex", mIndex);
                                intent.putExtra("catIndex", categoryIndex);

                                // Code 7274 is what onActivityResult checks before refreshing
                                // favourites and progress.
                                MoviesOneActivity.this
                                        .startActivityForResult(
                                                intent,
                                                7274);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or server errors are only logged; the user sees nothing.
                Log.d("MoviesOneActivity", "Volley error : " + error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParam = new HashMap<>();
                headerParam.put("Content-Type",
                        "application/x-www-form-urlencoded");
                return headerParam;
            }

            @Override
            public Map<String, String> getParams() {

                // Copies requestParams as they stood when loadVodInfo was called, or returns null
                // if none had been set.
                if (sentParams == null)
                    return null;

                Map<String, String> params = new HashMap<>();
                for (String key : sentParams.keySet()) {
                    params.put(key, sentParams.get(key));
                }

                return params;
            }
        };

        // Queued on the shared singleton queue, not on this activity's requestQueue field.
        RequestQueueHolder.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Search dialog, TV or phone layout. OK with text runs filterMovies over all movies; OK with
     * no text shows a toast and keeps the dialog open.
     */
    public void showSearchDialog() {
        try {
            final Dialog d = new Dialog(
                    this);
            View vodSearchView;
            if (HomeActivity.isTvDevice((UiModeManager) this.getSystemService(UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                vodSearchView = getLayoutInflater().inflate(
                        R.layout.vod_search_dialog_tv, null);
            } else {
                vodSearchView = getLayoutInflater().inflate(
                        R.layout.vod_search_dialog, null);
            }

            final EditText searchEt = vodSearchView.findViewById(R.id.search_et);
            Button searchOkButton = vodSearchView.findViewById(R.id.search_ok_button);
            Button searchCancelButton = vodSearchView.findViewById(R.id.search_cancel_button);

            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(vodSearchView);

            try {
                d.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            searchOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if ((searchEt != null && searchEt.getText().toString().length() == 0)) {
                        Toast.makeText(MoviesOneActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();

                    } else {

                        // Closes the dialog before filtering so the grid is visible when it
                        // updates.
                        if (d.isShowing())
                            d.dismiss();

                        applySearch(MoviesOneActivity.this, searchEt.getText().toString());

                    }
                }
            });

            searchCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (d.isShowing())
                        d.dismiss();

                }
            });

            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the small connecting spinner; load tasks call it in onPreExecute.
     */
    public void showLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player)
                    .setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner; called when a load finishes, fails or is superseded by a synchronous
     * load.
     */
    public void hideLoading() {
        try {
            findViewById(R.id.small_connecting_indicator_player)
                    .setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sort dialog with five check boxes used like radio buttons: p1 default, p2 latest, p3 rating,
     * p4 A to Z, p5 Z to A. Each click unticks the others, stores its choice, and for p2 to p5
     * re-sorts the grid at once.
     */
    public final void showSortDialog() {
        try {
            final Dialog sortDialog = new Dialog(MoviesOneActivity.this, android.R.style.Theme_Holo_Dialog);

            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_dialog_tv);
            } else {
                sortDialog.setContentView(R.layout.sort_option_dialog);
            }


            // Window animation style for showing and closing the dialog.
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                sortDialog.getWindow()
                        .setBackgroundDrawableResource(
                                android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1 = sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2 = sortDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3 = sortDialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4 = sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5 = sortDialog.findViewById(R.id.p5_checkbox);

            // Ticks the box matching the stored choice; with an unknown stored value none is
            // ticked.
            SharedPreferences prefs = getSharedPreferences(
                    "stb_sort_Pref", MODE_PRIVATE);
            String sort = prefs.getString(
                    "stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesOneActivity", "=>: " + sort);
            if (sort.equals("stb_sort_default")) {
                p1.setChecked(true);
            } else if (sort.equals("stb_sort_latest")) {
                p2.setChecked(true);
            } else if (sort.equals("stb_sort_rating")) {
                p3.setChecked(true);
            } else if (sort.equals("stb_sort_ascending")) {
                p4.setChecked(true);
            } else if (sort.equals("stb_sort_descending")) {
                p5.setChecked(true);
            }

            // Default only stores the choice and does not re-sort; the grid keeps its current
            // order until it is next loaded.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences(
                            "stb_sort_Pref",
                            MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("stb_sort_Pref_name",
                            "stb_sort_default");
                    // commit writes synchronously, so sortMovies reads the new value right after.
                    e.commit();
                }
            });

            p2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences(
                            "stb_sort_Pref",
                            MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("stb_sort_Pref_name",
                            "stb_sort_latest");
                    e.commit();
                    // Re-sorts now and jumps to the first movie.
                    applySort(MoviesOneActivity.this, true);
                }
            });

            p3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences(
                            "stb_sort_Pref",
                            MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("stb_sort_Pref_name",
                            "stb_sort_rating");
                    e.commit();
                    applySort(MoviesOneActivity.this, true);
                }
            });

            p4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences(
                            "stb_sort_Pref",
                            MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("stb_sort_Pref_name",
                            "stb_sort_ascending");
                    e.commit();
                    applySort(MoviesOneActivity.this, true);
                }
            });

            p5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences(
                            "stb_sort_Pref",
                            MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString("stb_sort_Pref_name",
                            "stb_sort_descending");
                    e.commit();
                    applySort(MoviesOneActivity.this, true);
                }
            });

            // Unlike the other dialogs this one closes with BACK or an outside tap.
            sortDialog.setCancelable(true);

            sortDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BACK either undoes the grid-to-categories slide or closes the screen; the favourite key
     * toggles the selected movie's favourite state.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This BACK already scrolled to the categories in the grid's key listener, so it is
            // consumed here and the screen stays open.
            if (returnToCategories) {
                returnToCategories = false;
                return true;
            }
            // finish is called, then the key still goes on to super.onKeyDown below.
            finish();

        } else if (keyCode == AppConstants.favouriteKeyCode) {
            try {
                if (movieList != null && movieGrid != null) {
                    // With no selection the position is -1, get throws and the catch logs it.
                    VodItem item = movieList.get(movieGrid
                            .getSelectedItemPosition());

                    if (item != null) {
                        try {
                            selectedVodId = item.streamId;

                            // In the favourites view the key removes the movie and rebuilds the
                            // grid from the store.
                            if (showingFavourites) {
                                favouritesStore.remove(AppConstants.serverUrl
                                        + selectedVodId);
                                movieList.clear();
                                ChannelRepository.favouriteIds
                                        .clear();
                                Vector<String> channelUrls = favouritesStore.getAll();
                                for (String u : channelUrls) {
                                    try {
                                        if (!u.startsWith(AppConstants.serverUrl))
                                            continue;

                                        String vodId = u.substring(AppConstants.serverUrl.length());

                                        if (VodItem.byStreamId.get(vodId) == null)
                                            continue;

                                        movieList.add(VodItem.byStreamId.get(vodId));
                                        ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(vodId).streamId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("MoviesOneActivity", "onClick: " + movieList.size());
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                Toast
                                        .makeText(
                                                getBaseContext(),
                                                getResources()
                                                        .getString(
                                                                R.string.removed_from_favourites),
                                                Toast.LENGTH_LONG)
                                        .show();
                                try {
                                    positionIndex = 1;
                                    totalCount = movieList.size();
                                    if (countText != null)
                                        countText.setText(positionIndex + " / " + totalCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Elsewhere it toggles: remove if stored, add otherwise, then
                                // rebuild favouriteIds and redraw.
                                Vector<String> channelUrls = favouritesStore
                                        .getAll();
                                if (channelUrls
                                        .contains(AppConstants.serverUrl
                                                + selectedVodId)) {
                                    favouritesStore.remove(AppConstants.serverUrl
                                            + selectedVodId);
                                    Toast
                                            .makeText(
                                                    getBaseContext(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.removed_from_favourites),
                                                    Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    favouritesStore.add(AppConstants.serverUrl
                                            + selectedVodId);
                                    Toast
                                            .makeText(
                                                    getBaseContext(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.added_to_favourites),
                                                    Toast.LENGTH_LONG)
                                            .show();
                                }

                                refreshFavourites("yes");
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
        // Reached for every key, including BACK after finish and the favourite key, so default
        // handling still runs.
        return super.onKeyDown(keyCode, event);
    }


}
