/*
 * Shows an M3U movie library as a category list beside a poster grid, with favourites at row 0,
 * history at row 1 and playlist categories from row 2 onward. Picking a category rebuilds the
 * static movieList and the unfiltered allMovies copy from the favourites store, the history store
 * or a ChannelCategory2. A debounced runnable or a direct click does the loading, with a
 * CategoryLoader token guarding the asynchronous path. Search filters allMovies back into
 * movieList, and sort reorders movieList from a stored preference. Long presses edit favourites or
 * history through dialogs, and a click hands the movie to one of three player activities chosen by
 * a saved preference.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import app.util.LocaleHelper;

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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.core.adapter.TvCategoryAdapter;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.TextItemAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.adapters.MovieAdapter;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;

import com.dalvaria.meplayerib4k.ExoMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkBoxPlayerActivity;
import com.dalvaria.meplayerib4k.VlcMoviesMobileActivity;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Most state sits in public fields shared by the listeners that onCreate installs, so every
 * handler reads and writes the same lists, mode flags and counters. movieList is the adapter's
 * backing list, and every change to it is followed by notifyDataSetChanged so the grid does not go
 * stale.
 */
public class M3uMoviesActivity extends AppCompatActivity {

    /**
     * Static, so it outlives a single instance and is shared with any code that holds a reference
     * to it. onCreate clears it before filling it again, and MovieAdapter is built over this exact
     * Vector, so it must be mutated in place and never reassigned.
     */
    public static Vector<Channel> movieList = new Vector<>();
    /**
     * Created lazily in onCreate only when still null, so one store instance is kept across
     * activity instances. Favourite keys are stored as AppConstants.keyPrefix followed by the
     * channel name.
     */
    public static FavouritesStore favouriteStore = null ;


    // GUI
    public ListView categoryList;
    /**
     * The grid receives focus from the category list on D-pad right and gives it back on back
     * press. It shows movieList through movieAdapter.
     */
    public GridView movieGrid;
    public RelativeLayout topLayout;
    public TextView movieNameText, countText, categoryText, dateTimeText;
    public ImageView sampleImage, posterImage;
    public MovieAdapter movieAdapter;
    public Button sortButton;
    public ImageView searchButton;
    public UiModeManager uiModeManager;
    /**
     * Holds the number of entries in movieList after the last load or filter. It is the right-hand
     * side of the "current / total" text in countText.
     */
    public int totalCount;
    public HorizontalScrollView horizontalScroll;
    public LinearLayout groupInfoLayout;
    public DisplayMetrics displayMetrics;
    /**
     * The grid position is kept 1-based for display. For example, selecting grid position 4 in a
     * list of 120 sets it to 5, and the text reads "5 / 120".
     */
    public int currentIndex = 0;
    /**
     * returnToCategories is set when back is pressed inside the grid, so that onKeyDown swallows
     * that back press instead of finishing. isDestroyed stops clockRunnable from rescheduling
     * itself.
     */
    public boolean returnToCategories, isTablet, isDestroyed;
    /**
     * True while row 1 (history) is shown. The long-press dialog then deletes from history rather
     * than editing favourites.
     */
    public boolean isHistoryMode = false;
    public HistoryStore historyStore;
    /**
     * Set at the start of a long press so that the item click which may follow the same gesture is
     * dropped. It is cleared again by the dialog buttons or by the next category selection.
     */
    public boolean ignoreItemClick = false;
    /**
     * True while row 0 (favourites) is shown. It makes the long-press dialog remove-only and makes
     * onActivityResult rebuild the grid from the store.
     */
    public boolean isFavouriteMode = false;
    /**
     * Holds the name of the long-pressed movie. The favourite dialog's button handlers build the
     * store key from it after the dialog opens.
     */
    public String pendingName = "";
    /**
     * Holds the category list row last selected or clicked. 0 means favourites, 1 means history,
     * and n ≥ 2 means m3uVodCategories.get(n - 2). It is also passed to the player as catIndex.
     */
    public int categoryIndex;
    /**
     * Acts as a token for the newest CategoryLoader. It is set in onPreExecute and nulled whenever
     * a new category starts loading, so a loader that finishes late can tell it was superseded and
     * leave movieList alone.
     */
    private AsyncTask<String, String, String> currentLoadTask;
    /**
     * Keeps the unfiltered contents of the current category, filled alongside movieList.
     * filterMovies always searches this copy, so successive searches do not narrow an already
     * filtered list.
     */
    public Vector<Channel> allMovies = new Vector<>();
    /**
     * False until the first category selection event arrives. That first event, caused by
     * setSelection(2) in onCreate, only sets the flag, because the matching category was already
     * loaded directly.
     */
    public boolean categorySelected;
    /**
     * Holds the uptime in milliseconds of the latest category selection. loadRunnable compares
     * against it to wait until the selection has rested.
     */
    public long lastSelectTime;
    /**
     * Becomes true once loadRunnable has committed to loading. This stops any further reposting of
     * the runnable for the current round.
     */
    public boolean loadStarted;


    /**
     * Only request code 7274 is handled; other results just re-hide the system UI. Favourites may
     * have changed while the other activity was open, so in favourites mode the grid is rebuilt
     * from the store and the count reset to "1 / n". In other modes only the favourite name list
     * is refreshed and the grid redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uMoviesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if (isFavouriteMode) {
                    try {
                        if (favouriteStore != null) {
                            movieList.clear();
                            allMovies.clear();
                            // Every key that starts with keyPrefix has the prefix stripped, and
                            // the rest is looked up in Channel.channelMap by name. Names missing
                            // from the map are skipped, so a favourite whose channel is no longer
                            // in the playlist drops out silently.
                            ChannelRepository.favouriteNames.clear();

                            Vector<String> keys = favouriteStore.getAll();
                            for (String k : keys) {
                                try {
                                    if (k.startsWith(AppConstants.keyPrefix)) {
                                        if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                            movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                            allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            categoryList.clearFocus();
                            try {
                                // The count is reset to the first item, and the total is taken
                                // from the rebuilt list. An empty favourites store therefore shows
                                // "1 / 0".
                                currentIndex = 1;
                                totalCount = movieList.size();
                                if (countText != null) {
                                    countText.setText(currentIndex + " / " + totalCount);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        HomeActivity.hideSystemUi((Activity) this);
    }

    /**
     * The setup order matters. The layout is chosen before any findViewById, the favourite store
     * exists before refreshFavourites, and movieAdapter is built before the listeners that use it
     * can fire. The first playlist category, which is list row 2, is loaded synchronously so the
     * grid is filled on start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uMoviesActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // A TV device, as judged by HomeActivity from the UI mode and screen density, gets the TV
        // layout. The same test later picks the category and movie item layouts.
        boolean tvMode = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
        if (tvMode) {
            this.setContentView(R.layout.activity_m3u_movies_tv);
        } else {
            this.setContentView(R.layout.activity_m3u_movies);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // The background drawable is loaded through Glide with the memory cache skipped. The
            // settings background color shows while loading, stays on failure, and is also used if
            // the request itself throws.
            Glide.with(this).load(Integer.valueOf(R.drawable.back1133))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into(new CustomTarget() {
                @Override
                public void onLoadFailed(Drawable resource) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onResourceReady(Object obj, Transition transition) {
                    Drawable resource = (Drawable) obj;
                    topLayout.setBackground(resource);
                }

                @Override
                public void onLoadStarted(Drawable resource) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable resource) {
                }
            });
        } catch (Exception ex) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesActivity.this, R.color.colorSettingBackground));
            ex.printStackTrace();
        }

        movieNameText = (TextView) findViewById(R.id.movie_name_is);
        TextView genreText = (TextView) findViewById(R.id.genre);
        TextView ageText = (TextView) findViewById(R.id.age);
        TextView yearText = (TextView) findViewById(R.id.year);
        TextView lengthText = (TextView) findViewById(R.id.length);
        RatingBar rating = (RatingBar) findViewById(R.id.rating_bar);
        TextView directorText = (TextView) findViewById(R.id.director);
        TextView actorsText = (TextView) findViewById(R.id.actors);
        TextView descriptionText = (TextView) findViewById(R.id.description);
        posterImage = (ImageView) findViewById(R.id.poster);

        // The static lists may still hold a previous instance's entries, so they are emptied
        // before this screen fills them.
        movieList.clear();
        allMovies.clear();

        categorySelected = false;
        categoryText = (TextView) findViewById(R.id.channels_category);
        groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);


        // Tablets additionally hide the action bar and the system UI. Both branches keep the
        // screen on and go fullscreen.
        if (isTablet) {


            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            HomeActivity.hideSystemUi((Activity) this);

        } else {


            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }


        // The clock is drawn once right away. clockRunnable then takes over after 20 seconds and
        // refreshes every 20 seconds until isDestroyed is set.
        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat df1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String formattedTime = df.format(c.getTime());
            String formattedDate = df1.format(c.getTime());
            dateTimeText.setText("" + formattedTime + " | " + formattedDate);

            Handler handler = new Handler();
            handler.postDelayed(clockRunnable, 20000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        sampleImage = (ImageView) findViewById(R.id.sample_img);

        horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);

        searchButton = (ImageView) findViewById(R.id.search_btn);
        sortButton = (Button) findViewById(R.id.sort_btn);

        // Search and sort start hidden because focus begins on the category list. The D-pad right
        // handler shows them once the grid has focus, and category focus hides them again.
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
                M3uMoviesActivity.this.showSortDialog();
            }
        });



        /************************** MOVIES ***********************************/


        if (favouriteStore == null) {
            // The history store is made fresh for each instance, unlike the static favourite
            // store. The refreshFavourites("no") call that follows only rebuilds the shared name
            // list, because movieAdapter does not exist yet and a grid refresh would fail.
            favouriteStore = new FavouritesStore(M3uMoviesActivity.this);
        }

        historyStore = new HistoryStore(M3uMoviesActivity.this);

        // build map of which are favourites
        refreshFavourites("no");

        categoryList = (ListView) findViewById(R.id.cat_list);
        movieGrid = (GridView) findViewById(R.id.vod_chan_list);
        countText = (TextView) findViewById(R.id.channels_count);

        // handle back pressed event from GridView, return focus to list
        movieGrid.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back pressed inside the grid scrolls the split view left and hides the group
                // info panel. It returns false so the same key still reaches onKeyDown, which sees
                // returnToCategories and consumes the press instead of finishing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    returnToCategories = true;
                    horizontalScroll.setSmoothScrollingEnabled(true);
                    horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                    if (groupInfoLayout != null)
                        groupInfoLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // D-pad right moves focus into the grid at its first item and scrolls the view right. The
        // search and sort buttons appear 700 ms later, which lets the scroll settle first.
        categoryList.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        Log.d("M3uMoviesActivity", "onKey: calls");
                        movieGrid.setSelection(0);
                        movieGrid.requestFocus();
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_RIGHT);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (searchButton != null && sortButton != null) {
                                    searchButton.setVisibility(View.VISIBLE);
                                    sortButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 700);


                        if (groupInfoLayout != null)
                            groupInfoLayout.setVisibility(View.VISIBLE);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
                return false;
            }
        });

        // Whenever the category list regains focus, the grid-only controls and the group info
        // panel are hidden again.
        categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (groupInfoLayout != null) {
                        groupInfoLayout.setVisibility(View.GONE);
                    }
                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        movieGrid.setNextFocusLeftId(R.id.cat_list);


        // Both adapters get the same category names from ChannelRepository.m3uVodCategoryNames().
        // Row 0 and row 1 must correspond to favourites and history, because the selection
        // handlers map row n ≥ 2 to m3uVodCategories.get(n - 2).
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            categoryList.setAdapter(new TvCategoryAdapter(this, ChannelRepository.m3uVodCategoryNames()));
        } else {
            categoryList.setAdapter(new TextItemAdapter(this, ChannelRepository.m3uVodCategoryNames()));
        }
        categoryList.requestFocus();
        // Row 2 is the first real playlist category, which matches m3uVodCategories.get(0) loaded
        // just below. This selection raises the first onItemSelected while categorySelected is
        // still false.
        categoryList.setSelection(2);

        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            movieAdapter = new MovieAdapter(this, R.layout.category_text_item_androidtv, movieList);
        } else {
            movieAdapter = new MovieAdapter(this, R.layout.category_text_item95, movieList);
        }

        // The first category is loaded synchronously, sorted by the stored preference, and
        // selected at its first item. If m3uVodCategories is empty, get(0) throws, the exception
        // is caught, and the grid stays empty.
        try {
            movieGrid.setAdapter(movieAdapter);
            movieList.clear();
            allMovies.clear();
            ChannelCategory2 vodCategory = ChannelRepository.m3uVodCategories.get(0);
            movieList.addAll(vodCategory.channels);
            allMovies.addAll(vodCategory.channels);
            sortMovies(false);
            movieAdapter.notifyDataSetChanged();
            movieGrid.setSelection(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The starting count is fixed at "1 / n" because the grid was just set to its first
            // item. For example, 42 movies show "1 / 42".
            totalCount = movieList.size();
            if (countText != null) {
                countText.setText("1 / " + totalCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Selecting a row, by D-pad or touch, updates the group label and may schedule a debounced
        // load through loadRunnable. Loading only happens after the first selection event, and the
        // grid-only buttons are hidden.
        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {

                try {
                    ignoreItemClick = false;
                    TextView label = (TextView) view.findViewById(R.id.label);

                    if (label != null) {
                        if (categoryText != null) {
                            categoryText.setText("Group" + "  |  " + label.getText().toString());
                        }
                    }


                    // sampleImage works as the "load pending" marker. If it is visible, a
                    // loadRunnable round is already polling, so only the timestamp moves forward.
                    // Otherwise a new round starts 100 ms out and the marker is shown. This keeps
                    // quick D-pad scrolling through categories from loading every row passed.
                    if (categorySelected) {
                        categoryIndex = pos;

                        if (sampleImage.getVisibility() == View.VISIBLE) {
                            lastSelectTime = SystemClock.uptimeMillis();
                        } else {
                            lastSelectTime = SystemClock.uptimeMillis();
                            loadStarted = false;
                            Handler handler2 = new Handler();
                            handler2.postDelayed(loadRunnable, 100);
                            sampleImage.setVisibility(View.VISIBLE);
                        }
                    }
                    categorySelected = true;


                    searchButton.setVisibility(View.INVISIBLE);
                    sortButton.setVisibility(View.INVISIBLE);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click plays the movie at that grid position unless a long press just happened. A null
        // entry shows "Play Error..." instead of starting a player.
        movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (ignoreItemClick) return;
                    Channel movie = movieList.get(position);
                    if (movie == null) {
                        Toast.makeText(M3uMoviesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    playMovie(movie, position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });


        movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The flag is set before any dialog opens, so the tap that ends the long press
                // cannot also start playback. Returning false at the end leaves the event
                // unconsumed.
                ignoreItemClick = true;


                // In history mode the dialog offers deletion from history. Otherwise it offers to
                // add or remove the movie as a favourite.
                if (isHistoryMode) {
                    final Channel data = movieList.get(position);
                    if (data == null) return false;


                    final Dialog dialog = new Dialog(M3uMoviesActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    TextView dialogText = (TextView) dialogView.findViewById(R.id.history_text);
                    Button dialogYes = (Button) dialogView.findViewById(R.id.dialog_yes);
                    Button dialogNo = (Button) dialogView.findViewById(R.id.dialog_no);

                    dialog.setCancelable(false);

                    dialogText.setText("Do you want to delete " + data.name + " from history?");

                    dialogYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            try {
                                // After the key is removed, the grid is rebuilt from the remaining
                                // history keys rather than by removing one entry. This keeps
                                // movieList and allMovies in step with the store.
                                historyStore.remove(AppConstants.keyPrefix + data.name);
                                movieList.clear();
                                allMovies.clear();

                                Vector<String> keys = historyStore.getAll();
                                // Keys are walked from last to first, so the grid shows history in
                                // the reverse of the order getAll returns. The category-click and
                                // loadRunnable history branches walk it the same way.
                                for (int i = keys.size() - 1; i >= 0; i--) {
                                    String k = keys.get(i);
                                    if (k.startsWith(AppConstants.keyPrefix)) {
                                        if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                            movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                            allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                        }
                                    }
                                }
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                try {
                                    currentIndex = 1;
                                    totalCount = movieList.size();
                                    if (countText != null) {
                                        countText.setText(currentIndex + " / " + totalCount);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                ignoreItemClick = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    dialogNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            try {
                                ignoreItemClick = false;
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    dialog.show();

                } else {
                    final Channel data = movieList.get(position);
                    if (data == null) return false;

                    final Dialog dialog = new Dialog(M3uMoviesActivity.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(dialogView);
                    try {
                        dialog.getWindow().setBackgroundDrawableResource(
                                android.R.color.transparent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    TextView dialogText = (TextView) dialogView.findViewById(R.id.fav_text);
                    Button dialogOk = (Button) dialogView.findViewById(R.id.dialog_okay);
                    Button dialogCancel = (Button) dialogView.findViewById(R.id.dialog_cancel);

                    // The name is kept in a field so the button handlers below, which run later,
                    // build the same store key as the check done here.
                    pendingName = data.name;
                    boolean isFav = isFavouriteMode;
                    dialog.setCancelable(false);
                    // Inside favourites every entry is already a favourite, so the dialog only
                    // removes. It then rebuilds the grid from the store, because the removed movie
                    // must disappear from the visible list.
                    if (isFav) {
                        dialogText.setText("Do you want to remove " + data.name + " from Favorite?");
                        dialogOk.setText("Remove");
                        dialogOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {

                                favouriteStore.remove(AppConstants.keyPrefix + pendingName);
                                movieList.clear();
                                allMovies.clear();
                                ChannelRepository.favouriteNames.clear();

                                Vector<String> keys = favouriteStore.getAll();
                                for (String k : keys) {
                                    try {
                                        if (k.startsWith(AppConstants.keyPrefix)) {
                                            if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                                movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                                allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                                ChannelRepository.favouriteNames.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())).name);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                Log.d("M3uMoviesActivity", "onClick: " + movieList.size());
                                movieAdapter.notifyDataSetChanged();
                                movieGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(M3uMoviesActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                try {
                                    currentIndex = 1;
                                    totalCount = movieList.size();
                                    if (countText != null) {
                                        countText.setText(currentIndex + " / " + totalCount);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                ignoreItemClick = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        dialogCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                try {
                                    ignoreItemClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // Outside favourites the dialog toggles. If the store already holds
                        // keyPrefix plus the name, it offers Remove, otherwise Add.
                        Vector<String> keys = favouriteStore.getAll();
                        String name = AppConstants.keyPrefix + pendingName;
                        if (keys.contains(name)) {
                            dialogText.setText("Do you want to remove " + data.name + " from Favourite?");
                            dialogOk.setText("Remove");
                        } else {
                            dialogText.setText("Do you want to add " + data.name + " to Favourite?");
                            dialogOk.setText("Add");
                        }
                        dialogOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                // The store is read again at click time rather than reusing the
                                // earlier check, so the add or remove matches the store's contents
                                // when the button is pressed. The grid itself is not rebuilt;
                                // refreshFavourites("yes") only updates the favourite names and
                                // redraws.
                                Vector<String> keys = favouriteStore.getAll();
                                String name = AppConstants.keyPrefix + pendingName;
                                if (keys.contains(name)) {
                                    favouriteStore.remove(AppConstants.keyPrefix + pendingName);

                                    Toast.makeText(M3uMoviesActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                } else {
                                    favouriteStore.add(AppConstants.keyPrefix + pendingName);

                                    Toast.makeText(M3uMoviesActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                }
                                refreshFavourites("yes");
                                ignoreItemClick = false;
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        dialogCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view2) {
                                try {
                                    ignoreItemClick = false;
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    dialog.show();
                }

                return false;
            }
        });

        // Moving through the grid updates the title and poster and turns the 0-based position into
        // the 1-based counter. For example, position 0 shows "1 / total".
        movieGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                try {
                    Channel movie = movieList.get(pos);

                    if (movie != null) {
                        movieNameText.setText(movie.name);

                        try {
                            // A logo is loaded only when it is non-null, non-empty and not "n/a"
                            // in any letter case. Otherwise the placeholder drawable fills the
                            // poster directly.
                            if (movie.logo != null && !movie.logo.isEmpty() && !movie.logo.equalsIgnoreCase("n/a")) {
                                Glide.with(M3uMoviesActivity.this).load(movie.logo).placeholder(R.drawable.placeholderblue1).into(posterImage);
                            } else {
                                Glide.with(M3uMoviesActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterImage);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    /*updating category count*/
                    currentIndex = pos + 1;
                    if (countText != null) {
                        countText.setText(currentIndex + " / " + totalCount);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView adapterView, View view, final int position, long id) {
                try {

                    // A click loads immediately, without the debounce used on selection. Clearing
                    // currentLoadTask first makes any CategoryLoader still running find it is no
                    // longer current, so it cannot add its channels to this new list.
                    categoryIndex = position;
                    movieList.clear();
                    allMovies.clear();
                    currentLoadTask = null;
                    movieAdapter.notifyDataSetChanged();

                    // Row 0 rebuilds from the favourites store. Each stored name found in
                    // Channel.channelMap adds the same Channel to movieList and allMovies and its
                    // name to the shared favouriteNames.
                    if (position == 0) {
                        // favourites
                        ChannelRepository.favouriteNames.clear();
                        isHistoryMode = false;
                        isFavouriteMode = true;

                        Vector<String> keys = favouriteStore.getAll();
                        for (String k : keys) {
                            try {
                                if (k.startsWith(AppConstants.keyPrefix)) {
                                    if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                        movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                        allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                        ChannelRepository.favouriteNames.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())).name);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);

                    } else if (position == 1) {
                        // history
                        isHistoryMode = true;
                        isFavouriteMode = false;

                        try {
                            Vector<String> keys = historyStore.getAll();
                            for (int i = keys.size() - 1; i >= 0; i--) {
                                String k = keys.get(i);
                                if (k.startsWith(AppConstants.keyPrefix)) {
                                    if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                        movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                        allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        movieAdapter.notifyDataSetChanged();
                        movieGrid.invalidate();
                        movieGrid.setSelection(0);

                    } else {
                        isHistoryMode = false;
                        isFavouriteMode = false;
                        // Row n ≥ 2 maps to playlist category n - 2. For example, row 5 loads
                        // m3uVodCategories.get(3).
                        final ChannelCategory2 category = ChannelRepository.m3uVodCategories.get(position - 2);
                        // Any category whose name contains "adult" in any letter case needs the
                        // parental PIN. Others are loaded through a CategoryLoader, which adds the
                        // channels in onPostExecute.
                        if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                            showPinDialog(category);
                        } else {
                            new CategoryLoader(category).execute();
                        }
                    }


                    // For playlist categories the loader or the PIN dialog fills the list later,
                    // so this total can read 0 until onPostExecute or a correct PIN rewrites the
                    // text. currentIndex keeps its previous value here.
                    try {
                        totalCount = movieList.size();
                        if (countText != null) {
                            countText.setText(currentIndex + " / " + totalCount);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }


    /**
     * Rebuilds ChannelRepository.favouriteNames from the favourite store, keeping only names still
     * found in Channel.channelMap. Passing "yes", in any letter case, also redraws the grid.
     * onCreate passes "no" because movieAdapter and movieGrid are still null at that point.
     */
    public final void refreshFavourites(String type) {
        try {
            if (favouriteStore != null) {
                ChannelRepository.favouriteNames.clear();

                Vector<String> keys = favouriteStore.getAll();
                for (String k : keys) {
                    try {
                        if (k.startsWith(AppConstants.keyPrefix)) {
                            if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                ChannelRepository.favouriteNames.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())).name);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Any other value of type skips the redraw. A null type would throw here, but the
            // exception is caught and only logged.
            if (type.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records a played movie as keyPrefix plus its name. A key already present is not added again,
     * so replaying a movie leaves the history store unchanged. A null channel or a missing store
     * is ignored.
     */
    public final void addToHistory(Channel channel) {
        try {
            if (channel == null) return;
            if (historyStore != null) {
                Vector<String> keys = historyStore.getAll();
                if (!keys.contains(AppConstants.keyPrefix + channel.name)) {
                    historyStore.add(AppConstants.keyPrefix + channel.name);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * History is recorded before the player starts, so a failure in addToHistory is logged without
     * blocking playback. The intent carries the URL, name, logo, grid position and categoryIndex.
     * The name doubles as streamId, and genre, year and description are sent empty.
     */
    public final void playMovie(Channel movieData, int pos) {
        try {
            addToHistory(movieData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The "appplayer" value in "playerPreferences" picks the player. "vodijkplayer" gives
            // IjkBoxPlayerActivity, "vodexoplayer" or a missing value gives
            // ExoMoviesMobilePlayerActivity, and any other stored value falls through to
            // VlcMoviesMobileActivity.
            String moviePlayerName = getSharedPreferences("playerPreferences", MODE_PRIVATE).getString("appplayer", "vodexoplayer");

            Intent intent;
            if (moviePlayerName.equals("vodijkplayer")) {
                intent = new Intent(M3uMoviesActivity.this, IjkBoxPlayerActivity.class);
                intent.putExtra("url", movieData.url);
                intent.putExtra("name", movieData.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", movieData.name);
                intent.putExtra("logo", movieData.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", pos);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", movieData.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal");
            } else if (moviePlayerName.equals("vodexoplayer")) {
                intent = new Intent(this, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", movieData.url);
                intent.putExtra("name", movieData.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", movieData.name);
                intent.putExtra("logo", movieData.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", pos);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", movieData.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal");
            } else {
                intent = new Intent(this, VlcMoviesMobileActivity.class);
                intent.putExtra("url", movieData.url);
                intent.putExtra("name", movieData.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", movieData.name);
                intent.putExtra("logo", movieData.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", pos);
                intent.putExtra("catIndex", categoryIndex);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", movieData.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal");
            }
            // Request code 99 is used here. onActivityResult handles only 7274, so returning from
            // this player only re-hides the system UI.
            startActivityForResult(intent, 99);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A static entry point that opens the sort dialog on the given activity.
     */
    public static void onSortClicked(final M3uMoviesActivity activity) {
        activity.showSortDialog();
    }

    /**
     * A static entry point for search. The search dialog's OK button calls it with the entered
     * text, and it goes straight on to filterMovies.
     */
    public static void applySearch(final M3uMoviesActivity activity, final String term) {
        activity.filterMovies(term);
    }

    /**
     * A static entry point for re-sorting. The sort checkboxes call it with true, so the grid is
     * refreshed and moved back to its first item.
     */
    public static void resortMovies(final M3uMoviesActivity activity, boolean setAdapter) {
        activity.sortMovies(setAdapter);
    }

    /**
     * Shows a PIN prompt for a locked category. The category's channels are added only when the
     * entered text exactly matches AppConstants.parentalPin. The caller has already cleared both
     * lists, so a cancelled or failed prompt leaves the grid empty.
     */
    public void showPinDialog(final ChannelCategory2 category) {
        try {
            final Dialog dialog = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.lock_dialog, null);
            final EditText pinField = (EditText) dialogView.findViewById(R.id.lock_et);
            Button dialogOk = (Button) dialogView.findViewById(R.id.lock_ok_button);
            Button dialogCancel = (Button) dialogView.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dialogOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empty input is refused with a toast and leaves the dialog open.
                    if (pinField.getText().toString().equals("") || pinField.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesActivity.this, "Field cannot be empty", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String str = AppConstants.parentalPin;
                    if (pinField.getText().toString().equals(str)) {
                        // On a correct PIN the channels are added to both lists, sorted by the
                        // stored preference, and shown from the first item. A wrong PIN shows a
                        // toast and returns before the dismiss, so the user can try again.
                        movieList.addAll(category.channels);
                        allMovies.addAll(category.channels);
                        sortMovies(false);
                        totalCount = movieList.size();
                        if (countText != null) {
                            countText.setText("1 / " + totalCount);
                        }

                        movieAdapter.notifyDataSetChanged();
                        movieGrid.setSelection(0);
                    } else {
                        Toast.makeText(M3uMoviesActivity.this, "Incorrect Pin", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Rebuilds movieList with each allMovies entry whose name contains the query, both sides
     * lower-cased. For example, "mat" matches "The Matrix". An empty query returns at once and
     * leaves the current list as it is.
     */
    public final void filterMovies(String query) {
        if (query.length() == 0) {
            return;
        }
        movieList.clear();
        for (Channel ch : allMovies) {
            // Results follow allMovies' load order, because sortMovies reorders only movieList. A
            // filtered list therefore does not keep an ascending or descending sort.
            if (ch.name.toLowerCase().contains(query.toLowerCase())) {
                movieList.add(ch);
            }
        }
        movieAdapter.notifyDataSetChanged();
        try {
            currentIndex = 1;
            totalCount = movieList.size();
            if (countText != null) {
                countText.setText(currentIndex + " / " + totalCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts movieList in place by name, ignoring case, in ascending or descending order according
     * to the "stb_sort_Pref_name" preference. "stb_sort_default" or any other value leaves the
     * load order as it is. setAdapter also refreshes the grid and moves it to its first item,
     * which callers skip when they refresh the grid themselves.
     */
    public final void sortMovies(boolean setAdapter) {
        try {
            SharedPreferences sortPref = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String stb_sort_pref = sortPref.getString("stb_sort_Pref_name", "stb_sort_default");
            if (stb_sort_pref.equals("stb_sort_ascending")) {
                Collections.sort(movieList, new Comparator<Channel>() {
                    @Override
                    public int compare(final Channel object1, final Channel object2) {
                        int ascending = 0;
                        try {
                            // A pair where either name is null compares as equal. Collections.sort
                            // is stable, so such entries keep their relative order.
                            if (object1.name != null && object2.name != null) {
                                ascending = object1.name.compareToIgnoreCase(object2.name);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return ascending;
                    }
                });
            } else if (stb_sort_pref.equals("stb_sort_descending")) {
                Collections.sort(movieList, new Comparator<Channel>() {
                    @Override
                    public int compare(final Channel object1, final Channel object2) {
                        int descending = 0;
                        try {
                            if (object1.name != null && object2.name != null) {
                                descending = object2.name.compareToIgnoreCase(object1.name);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return descending;
                    }
                });
            }
            // allMovies is not touched here, so it keeps the unsorted load order for later
            // searches.
            if (setAdapter) {
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a three-checkbox dialog that acts as a radio group: each click unchecks the other two
     * and commits its choice to "stb_sort_Pref". The stored value decides which box starts
     * checked.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            boolean isTv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);
            if (isTv) {
                dialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                dialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; //style id

            try {
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            final CheckBox defaultRadio = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox ascendingRadio = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox descendingRadio = (CheckBox) dialog.findViewById(R.id.p5_checkbox);

            SharedPreferences sp = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
            String stb_sort_pref = sp.getString("stb_sort_Pref_name", "stb_sort_default");

            Log.d("M3uMoviesActivity", "=>: " + stb_sort_pref);
            // An unrecognised stored value leaves all three boxes unchecked.
            if (stb_sort_pref.equals("stb_sort_default")) {
                defaultRadio.setChecked(true);
            } else if (stb_sort_pref.equals("stb_sort_ascending")) {
                ascendingRadio.setChecked(true);
            } else if (stb_sort_pref.equals("stb_sort_descending")) {
                descendingRadio.setChecked(true);
            }

            // Choosing default only stores the preference and does not re-sort. The current order
            // stays until a category is loaded again, because sortMovies does nothing for the
            // default value.
            defaultRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ascendingRadio.setChecked(false);
                    descendingRadio.setChecked(false);
                    SharedPreferences sp = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();
                }
            });

            // The preference is committed before resortMovies runs, because sortMovies reads it
            // back from SharedPreferences rather than taking it as an argument.
            ascendingRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    defaultRadio.setChecked(false);
                    descendingRadio.setChecked(false);
                    SharedPreferences sp = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();

                    resortMovies(M3uMoviesActivity.this, true);
                }
            });

            descendingRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    defaultRadio.setChecked(false);
                    ascendingRadio.setChecked(false);
                    SharedPreferences sp = getSharedPreferences("stb_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();

                    resortMovies(M3uMoviesActivity.this, true);
                }
            });

            dialog.setCancelable(true);

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps the base context with LocaleHelper before the activity is attached, so resources
     * resolve in the locale that helper selects.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    /**
     * The flag is set so clockRunnable stops scheduling itself on its next run. A run already
     * queued still fires once.
     */
    @Override
    public void onDestroy() {
        this.isDestroyed = true;
        super.onDestroy();

    }

    /**
     * Back is consumed once after the grid sent focus back to the categories, and only a later
     * back press finishes the activity. Menu opens the search dialog. Every key, except the
     * consumed back, is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The flag is cleared here, so the next back press, now on the category list,
                // takes the finish() branch.
                if (returnToCategories) {
                    returnToCategories = false;
                    return true;
                } else {
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                showSearchDialog();
                break;
            default:
                int customKey = AppConstants.customKeyCode;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the small connecting indicator once a CategoryLoader finishes. A missing view throws,
     * which is caught and logged.
     */
    public void hideLoadingIndicator() {
        try {
            View nameView = findViewById(R.id.small_connecting_indicator_player);
            nameView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens a search prompt whose layout follows the TV check. OK with text closes the dialog and
     * filters through applySearch, while empty text shows a toast and keeps the dialog open.
     */
    public void showSearchDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            final View dialogView;

            boolean isTv = HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi);

            if (isTv) {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog_tv, null);
            } else {
                dialogView = getLayoutInflater().inflate(R.layout.vod_search_dialog, null);
            }

            final EditText searchField = (EditText) dialogView.findViewById(R.id.search_et);
            Button dialogOk = (Button) dialogView.findViewById(R.id.search_ok_button);
            Button dialogCancel = (Button) dialogView.findViewById(R.id.search_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            dialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check is skipped when searchField is null, but the applySearch line
                    // below still reads it.
                    if (searchField != null && searchField.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    applySearch(M3uMoviesActivity.this, searchField.getText().toString());
                }
            });

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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


    // Loads the selected category once the selection has stayed unchanged for 500 ms
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Polls every 100 ms while the selection keeps moving and loads once more than 500
                // ms have passed since lastSelectTime. For example, a selection at 0 ms and
                // another at 300 ms give checks at 100, 200 … 800 that all fail, since 800 − 300
                // is not greater than 500. The load happens at the 900 ms check. Hiding
                // sampleImage ends the round so the next selection starts a new one.
                if ((SystemClock.uptimeMillis() - lastSelectTime) > 500) {
                    loadStarted = true;
                    sampleImage.setVisibility(View.GONE);

                    try {
                        movieList.clear();
                        allMovies.clear();
                        // The body mirrors the category click handler but uses categoryIndex,
                        // which onItemSelected set to the resting row. Nulling the token first
                        // makes any older loader drop its result.
                        currentLoadTask = null;
                        movieAdapter.notifyDataSetChanged();

                        if (categoryIndex == 0) {
                            // favourites
                            ChannelRepository.favouriteNames.clear();
                            isHistoryMode = false;
                            isFavouriteMode = true;

                            Vector<String> keys = favouriteStore.getAll();
                            for (String k : keys) {
                                try {
                                    if (k.startsWith(AppConstants.keyPrefix)) {
                                        if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                            movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                            allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())).name);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);

                        } else if (categoryIndex == 1) {
                            // history
                            isHistoryMode = true;
                            isFavouriteMode = false;

                            try {
                                Vector<String> keys = historyStore.getAll();
                                for (int i = keys.size() - 1; i >= 0; i--) {
                                    String k = keys.get(i);
                                    if (k.startsWith(AppConstants.keyPrefix)) {
                                        if (Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())) != null) {
                                            movieList.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                            allMovies.add(Channel.channelMap.get(k.substring(AppConstants.keyPrefix.length())));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            movieAdapter.notifyDataSetChanged();
                            movieGrid.invalidate();
                            movieGrid.setSelection(0);

                        } else {
                            isHistoryMode = false;
                            isFavouriteMode = false;
                            // As in the click handler, row n ≥ 2 uses category n - 2, and names
                            // containing "adult" go through the PIN dialog.
                            final ChannelCategory2 category = ChannelRepository.m3uVodCategories.get(categoryIndex - 2);
                            if (category.name.toLowerCase().contains("adults") || category.name.toLowerCase().contains("adult")) {
                                showPinDialog(category);
                            } else {
                                new CategoryLoader(category).execute();
                            }
                        }

                        try {
                            totalCount = movieList.size();
                            if (countText != null) {
                                countText.setText(currentIndex + " / " + totalCount);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // The runnable is reposted only while no load has begun for this round.
                    if (!loadStarted) {
                        Handler handler = new Handler();
                        handler.postDelayed(loadRunnable, 100);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows the small connecting indicator while a CategoryLoader runs. It is called from
     * onPreExecute on the UI thread.
     */
    public void showLoadingIndicator() {
        try {
            View nameView = findViewById(R.id.small_connecting_indicator_player);
            nameView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds an already parsed category's channels to the grid after an asynchronous round.
     * doInBackground does no work, so the channels are added in onPostExecute on the UI thread.
     * currentLoadTask ties each run to the selection that started it.
     */
    public class CategoryLoader extends AsyncTask<String, String, String> {

        public ChannelCategory2 category;

        public CategoryLoader(ChannelCategory2 category) {
            this.category = category;
        }

        @Override
        public void onPreExecute() {
            // execute() runs onPreExecute on the calling thread before returning. The caller has
            // just nulled currentLoadTask, so this assignment makes the new loader the current
            // one.
            currentLoadTask = this;
            showLoadingIndicator();
        }

        @Override
        public String doInBackground(String... params) {

            // Returns null, and the result is never read in onPostExecute.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                // If a newer selection has replaced this loader, its channels are dropped. When
                // the token is null, no newer loader will hide the indicator, so this one does.
                // When another loader holds the token, that loader hides it.
                if (currentLoadTask != this) {
                    if (currentLoadTask == null)
                        hideLoadingIndicator();
                    return;
                }
                currentLoadTask = null;
                hideLoadingIndicator();
                // The channels are added to both lists, sorted by the stored preference, and shown
                // from the first item with the count reset to "1 / n".
                movieList.addAll(category.channels);
                allMovies.addAll(category.channels);
                sortMovies(false);
                movieAdapter.notifyDataSetChanged();
                movieGrid.invalidate();
                movieGrid.setSelection(0);
                try {
                    totalCount = movieList.size();
                    if (countText != null) {
                        countText.setText("1 / " + totalCount);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                hideLoadingIndicator();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Redraws the clock as "HH:mm | " followed by the weekday, day, month name and year, then
     * reposts itself every 20 seconds until isDestroyed is set. Any exception is logged, and the
     * failing run does not reschedule itself.
     */
    public Runnable clockRunnable = new Runnable() {
        public void run() {
            try {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat df1 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String formattedTime = df.format(c.getTime());
                String formattedDate = df1.format(c.getTime());

                if (dateTimeText != null) {
                    dateTimeText.setText("" + formattedTime + " | " + formattedDate);
                }

                // Each run schedules the next one, so stopping depends entirely on this flag being
                // set in onDestroy.
                if (!isDestroyed) {
                    Handler handler = new Handler();
                    handler.postDelayed(this, 20000);
                }

            } catch (Exception te) {
                Log.d("Alex", "Exception in setTime");
            }

        }
    };

}
