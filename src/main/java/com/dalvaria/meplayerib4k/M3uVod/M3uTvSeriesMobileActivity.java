/*
 * Shows M3U series entries in a grid beside a category list, where row 0 lists favourites, row 1
 * lists history and every later row loads one repository category. Two vectors hold the state:
 * displayedItems backs the grid adapter and is sorted, filtered and rebuilt in place, while
 * allItems keeps the unfiltered contents of the current view for searching. Favourites and history
 * are stored as AppConstants.keyPrefix plus the entry name and are turned back into Channel
 * objects through Channel.channelMap, so keys whose names are not loaded are dropped. Tapping an
 * entry records it in history, publishes every displayed entry as season "0" in ChannelRepository,
 * and starts the player chosen in preferences. Long presses open dialogs that remove history
 * entries or toggle favourites, and the sort dialog saves a preference that sortItems reads.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.LocaleHelper;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.adapter.CategoryListAdapter;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.adapters.MovieAdapter;
import app.core.model.Channel;
import app.core.model.ChannelCategory2;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;

import com.dalvaria.meplayerib4k.ExoMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.VlcPlayer.VlcMobileTvSeriesPlayerActivity;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Nearly all state is public or instance-wide so that the anonymous listeners created in onCreate
 * and the inner CategoryLoadTask can read and rebuild the same lists, flags and counter.
 */
public class M3uTvSeriesMobileActivity extends AppCompatActivity {
    /**
     * Static, so it is created by the first instance's onCreate and reused by every later instance
     * in the process; its entries are keyPrefix plus an entry name.
     */
    public static FavouritesStore favourites;
    /**
     * True only while the history row is active; the long-press handler uses it to offer deletion
     * from history instead of the favourite dialog.
     */
    public boolean historyMode = false;
    public boolean isTablet;
    public GridView contentGrid;
    public ListView categoryList;
    public EditText searchField;
    public TextView channelsCountView;
    /**
     * Denominator of the "position / total" counter, reset whenever displayedItems is rebuilt;
     * grid selection changes reuse it without recounting.
     */
    public int totalCount;
    public DisplayMetrics displayMetrics;
    public MovieAdapter gridAdapter;
    /**
     * Backing list handed to MovieAdapter in onCreate; after that the shown code only changes it
     * in place with clear, add and sort, then notifies the adapter.
     */
    public Vector<Channel> displayedItems = new Vector<>();
    /**
     * Unfiltered contents of the current view; filterItems searches this list rather than
     * displayedItems, so a second search does not narrow the results of the first.
     */
    public Vector<Channel> allItems = new Vector<>();
    /**
     * True only while the favourites row is active; onActivityResult and the long-press dialog
     * rebuild the visible list from the store in this mode instead of just refreshing names.
     */
    public boolean showingFavourites = false;
    /**
     * Latest category load started; onPostExecute of any other task compares against this and
     * discards its result, and favourites or history clicks null it so a pending category load
     * cannot overwrite them.
     */
    private AsyncTask<String, String, String> currentLoadTask;
    /**
     * Name of the entry last long-pressed in favourite mode; the dialog buttons read it when
     * clicked, not when the dialog is built.
     */
    public String selectedName = "";
    /**
     * One-based index shown before the slash in the counter, so grid position 2 displays as 3.
     */
    public int currentPosition = 0;
    /**
     * Set in onDestroy so clockUpdater stops posting itself again.
     */
    public boolean destroyed;
    /**
     * Set by a long press and cleared by the dialog buttons or a category selection change; while
     * true, grid clicks do not start playback.
     */
    public boolean longPressActive = false;
    public Button sortButton;
    public TextView dateTimeView;
    public ImageButton searchButton;
    public RelativeLayout topLayout;
    /**
     * Passed to the players as the mYear extra; the shown code only ever holds the empty string
     * here.
     */
    public String yearFilter = "";
    public HistoryStore historyManager;
    // Refreshes the clock every 20 seconds until the activity is destroyed.
    public Runnable clockUpdater = new Runnable() {
        public void run() {
            try {
                // Formats are built on each run; the label reads the 24-hour time, a " | "
                // separator, then weekday, day, month name and four-digit year.
                Calendar rightNow = Calendar.getInstance();
                SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
                SimpleDateFormat formatDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (M3uTvSeriesMobileActivity.this.dateTimeView != null) {
                    M3uTvSeriesMobileActivity.this.dateTimeView.setText(formatTime.format(rightNow.getTime()) + " | " + formatDate.format(rightNow.getTime()));
                }
              // A Handler built here binds to the calling thread's looper, which is the main
              // thread because onCreate posts the first run; a run queued before onDestroy still
              // executes once but then stops reposting.
              if (!M3uTvSeriesMobileActivity.this.destroyed) new Handler().postDelayed(clockUpdater, 20000L);
            } catch (Exception e) {
                // Any exception here also skips the repost above, so the clock stops updating
                // after the first failure.
                Log.d("Alex", "Exception in setTime");
            }
        }
    };

    /**
     * Adds the entry only when its key is absent, so one name is stored at most once through this
     * method and replaying an item does not move it in the history list.
     */
    public final void addToHistory(Channel channel) {
        try {
            if (historyManager != null && !historyManager.getAll().contains(AppConstants.keyPrefix + channel.name)) {
                historyManager.add(AppConstants.keyPrefix + channel.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty query returns without touching the lists; otherwise displayedItems becomes every
     * entry of allItems whose name contains the query in any case, e.g. "lost" matches "Lost S01".
     * Results follow allItems order, which sortItems never reorders, so a saved sort is not
     * reapplied here.
     */
    public final void filterItems(String query) {
        if (query.length() != 0) {
            Channel item;
            this.displayedItems.clear();
            for (Channel channel : this.allItems) {
                item = channel;
                if (item.name.toLowerCase().contains(query.toLowerCase())) {
                    this.displayedItems.add(item);
                }
            }
            this.gridAdapter.notifyDataSetChanged();
            try {
                // The counter restarts at 1 whatever the match count, so zero matches shows "1 /
                // 0".
                this.currentPosition = 1;
                this.totalCount = this.displayedItems.size();
                if (this.channelsCountView != null) {
                    this.channelsCountView.setText(this.currentPosition + " / " + this.totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds favouriteNames from stored keys. A key counts only if it starts with keyPrefix and
     * the remaining name resolves in Channel.channelMap, so entries no longer loaded are skipped. Only
     * "yes" (any case) also refreshes the grid.
     */
    public final void refreshFavourites(String update) {
        try {
            if (favourites != null) {
                // Cleared first so removed favourites do not linger; the loop then re-adds only
                // keys that still resolve.
                ChannelRepository.favouriteNames.clear();
                for (String pos : favourites.getAll()) {
                    try {
                        // The key minus its prefix is the lookup name: keyPrefix followed by
                        // "Lost" is looked up as "Lost", and a key lacking the prefix is skipped.
                        if (pos.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())) != null) {
                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // onCreate passes "no" because gridAdapter and contentGrid are not built yet at that
            // point; notifying them there would throw.
            if (update.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesMobileA", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                this.gridAdapter.notifyDataSetChanged();
                this.contentGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only request code 7274 causes work; other codes, including 99 used by playItem, are only
     * logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesMobileA", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                // In the favourites view the list itself is rebuilt from the store so entries
                // changed elsewhere appear or disappear; other views keep their contents and only
                // refresh favouriteNames below.
                if (showingFavourites) {
                    this.displayedItems.clear();
                    this.allItems.clear();
                    ChannelRepository.favouriteNames.clear();
                    for (String pos : favourites.getAll()) {
                        try {
                            if (pos.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())) != null) {
                                this.displayedItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                this.allItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                ChannelRepository.favouriteNames.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())).name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesMobileA", "onClick: " + this.displayedItems.size());
                    this.gridAdapter.notifyDataSetChanged();
                    this.contentGrid.invalidate();
                    this.categoryList.clearFocus();
                    try {
                        this.currentPosition = 1;
                        this.totalCount = this.displayedItems.size();
                        if (this.channelsCountView != null) {
                            this.channelsCountView.setText(this.currentPosition + " / " + this.totalCount);
                            // Returns early on every path so the refreshFavourites call below runs
                            // only outside the favourites view, where the names were not already
                            // rebuilt.
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                refreshFavourites("yes");
            } catch (Exception e22) {
                e22.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the layout is set before any findViewById, favourites are loaded before the
     * adapter exists, and the grid's list is filled and sorted before MovieAdapter wraps it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chosen by a resource qualifier, so the value depends on the device configuration rather
        // than on runtime checks.
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uTvSeriesMobileA", "onCreate: " + this.isTablet + " " + this.displayMetrics.densityDpi + " " + this.displayMetrics.density + " " + this.displayMetrics.widthPixels + " " + this.displayMetrics.heightPixels);
        setContentView(R.layout.activity_m3u_tv_series_mobile);
        if (isTablet) {
            // Phones get the same two flags without the extra UI changes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi((Activity) this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        TextView movieNameIs;
        TextView movieGenre;
        TextView movieAge;
        TextView movieYear;
        TextView movieLength;
        RatingBar movieRating;
        TextView movieDirector;
        TextView movieActors;
        TextView movieDescription;
        ImageView moviePoster;
        try {
            this.topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Glide loads a drawable resource into the top bar background; onLoadStarted paints a
            // plain colour first so the bar is not blank while loading, and a failed load keeps
            // that colour.
            com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new com.bumptech.glide.request.target.CustomTarget() {
                public void onLoadFailed(Drawable drawable) {
                    M3uTvSeriesMobileActivity.this.topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                public void onResourceReady(Object o1, com.bumptech.glide.request.transition.Transition transition) {
                    final Drawable drawable = (Drawable) o1;
                    topLayout.setBackground(drawable);
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable errorDrawable) {

                }
            });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        movieNameIs = (TextView) findViewById(R.id.movie_name_is);
        movieGenre = (TextView) findViewById(R.id.genre);
        movieAge = (TextView) findViewById(R.id.age);
        movieYear = (TextView) findViewById(R.id.year);
        movieLength = (TextView) findViewById(R.id.length);
        movieRating = (RatingBar) findViewById(R.id.rating_bar);
        movieDirector = (TextView) findViewById(R.id.director);
        movieActors = (TextView) findViewById(R.id.actors);
        movieDescription = (TextView) findViewById(R.id.description);
        moviePoster = (ImageView) findViewById(R.id.poster);
        this.displayedItems.clear();
        this.allItems.clear();
        this.historyManager = new HistoryStore(this);
        // Only the first instance creates the store; later instances reuse the static one.
        if (favourites == null) {
            favourites = new FavouritesStore(this);
        }
        // Fills ChannelRepository.favouriteNames before the grid is built, without a UI refresh
        // because no adapter exists yet.
        refreshFavourites("no");
        // Keeps the keyboard closed on entry even though the search field exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            this.dateTimeView = (TextView) findViewById(R.id.vod_date_time);
            Calendar rightNow = Calendar.getInstance();
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
            SimpleDateFormat formatDate = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            this.dateTimeView.setText(formatTime.format(rightNow.getTime()) + " | " + formatDate.format(rightNow.getTime()));
            // Starts the 20-second cycle; clockUpdater then reposts itself after each run.
            new Handler().postDelayed(this.clockUpdater, 20000L);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.categoryList = (ListView) findViewById(R.id.cat_list);
        this.contentGrid = (GridView) findViewById(R.id.vod_chan_list);
        this.channelsCountView = (TextView) findViewById(R.id.channels_count);
        // Always returns false, so no key is consumed here and Back still reaches onKeyDown.
        this.contentGrid.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.getAction();
                }
                return false;
            }
        });
        // Pairs the two views for D-pad navigation: right from the categories enters the grid and
        // left from the grid returns.
        this.categoryList.setNextFocusRightId(R.id.vod_chan_list);
        this.contentGrid.setNextFocusLeftId(R.id.cat_list);
        // The click handler treats rows 0 and 1 as favourites and history and maps row n to
        // m3uSeriesCategories.get(n - 2).
        this.categoryList.setAdapter(new CategoryListAdapter(this, ChannelRepository.m3uSeriesCategoryNames()));
        this.categoryList.requestFocus();
        // Row 2 is the first category row, matching the category index 0 contents loaded just
        // below (2 - 2 = 0).
        this.categoryList.setSelection(2);
        this.displayedItems.clear();
        this.allItems.clear();
        // Same contents a tap on row 2 would load, so the screen opens on the first repository
        // category.
        ChannelCategory2 all = ChannelRepository.m3uSeriesCategories.get(0);
        this.displayedItems.addAll(all.channels);
        this.allItems.addAll(all.channels);
        this.totalCount = this.displayedItems.size();
        // Passes false because gridAdapter is still null; the saved sort is applied to the list
        // before the adapter first reads it.
        sortItems(false);
        this.gridAdapter = new MovieAdapter(this, R.layout.category_text_item96, this.displayedItems);
        this.gridAdapter.notifyDataSetChanged();
        this.contentGrid.setAdapter(this.gridAdapter);
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    displayedItems.clear();
                    allItems.clear();
                    // Dropping the pending task means a category load still in flight is ignored
                    // when it finishes, so it cannot replace the favourites or history just shown.
                    currentLoadTask = null;
                    int indexTo;
                    Vector<String> favs;
                    // Position 0 is favourites, 1 is history, the rest are categories offset by two.
                    if (position == 0) {
                        // Rebuilt alongside the lists so favourite marks match the store as it is
                        // now.
                        ChannelRepository.favouriteNames.clear();
                        historyMode = false;
                        showingFavourites = true;
                        favs = M3uTvSeriesMobileActivity.favourites.getAll();
                        for (String pos : favs) {
                            try {
                                if (pos.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())) != null) {
                                    displayedItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                    allItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                    ChannelRepository.favouriteNames.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())).name);
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                        contentGrid.invalidate();
                        contentGrid.setSelection(0);
                    } else if (position == 1) {
                        historyMode = true;
                        showingFavourites = false;
                        favs = historyManager.getAll();
                        // Walks getAll from the last element to the first, so if it returns [A, B,
                        // C] the grid shows C, B, A.
                        for (indexTo = favs.size() - 1; indexTo >= 0; indexTo--) {
                            String pos = favs.get(indexTo);
                            try {
                                if (pos.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())) != null) {
                                    displayedItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                    allItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                }
                            } catch (Exception e22) {
                                e22.printStackTrace();
                            }
                        }
                        gridAdapter.notifyDataSetChanged();
                        contentGrid.invalidate();
                        contentGrid.setSelection(0);
                    } else {
                        // For a category row the lists stay empty here; the task fills them later
                        // in onPostExecute on the UI thread.
                        new CategoryLoadTask(position).execute(new String[0]);
                    }
                    // For a category row this sets totalCount to 0 because the lists were just
                    // cleared; the task later overwrites the label with "1 / n". The position part
                    // is not reset here.
                    try {
                        totalCount = displayedItems.size();
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e222) {
                        e222.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        });
        // Any selection change in the category list clears a stuck long-press flag so grid taps
        // work again.
        this.categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    longPressActive = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // A long press returns false below, so a click can follow it; this guard keeps
                    // that click from also starting playback.
                    if (!longPressActive) {
                        Channel item = displayedItems.get(position);
                        if (item != null) {
                            playItem(item, position);
                        } else {
                            Toast.makeText(M3uTvSeriesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Builds a one-off dialog per long press; the dialog is not cancelable, so one of its
        // buttons must run and reset longPressActive.
        this.contentGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                Button noBtn;
                longPressActive = true;
                // A one-element array lets the button listeners, which need an effectively final
                // variable, reach the dialog assigned after they are declared.
                final Dialog[] dialogItem = new Dialog[1];
                LayoutInflater inflater;
                View dialoglayout;
                final Channel item;
                if (historyMode) {
                    item = displayedItems.get(position);
                    if (item != null) {
                        dialogItem[0] = new Dialog(M3uTvSeriesMobileActivity.this);
                        inflater = getLayoutInflater();
                        dialoglayout = inflater.inflate(R.layout.app_history_dialog, null);
                        dialogItem[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogItem[0].setContentView(dialoglayout);
                        try {
                            dialogItem[0].getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView historyText = (TextView) dialoglayout.findViewById(R.id.history_text);
                        Button yesBtn = (Button) dialoglayout.findViewById(R.id.dialog_yes);
                        noBtn = (Button) dialoglayout.findViewById(R.id.dialog_no);
                        // Back or an outside tap cannot dismiss it; otherwise longPressActive
                        // would stay true and block every later tap on the grid.
                        dialogItem[0].setCancelable(false);
                        historyText.setText("Do you want to delete " + item.name + " from history?");
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    // Removes the stored key, then rebuilds the history view in
                                    // the same newest-last-read-first order used by row 1.
                                    historyManager.remove(AppConstants.keyPrefix + item.name);
                                    displayedItems.clear();
                                    allItems.clear();
                                    Vector<String> favs = historyManager.getAll();
                                    for (int indexTo = favs.size() - 1; indexTo >= 0; indexTo--) {
                                        String pos = favs.get(indexTo);
                                        try {
                                            if (pos.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())) != null) {
                                                displayedItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                                allItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    gridAdapter.notifyDataSetChanged();
                                    contentGrid.invalidate();
                                    categoryList.clearFocus();
                                    try {
                                        // Counter restarts at 1 of the new history size.
                                        currentPosition = 1;
                                        totalCount = displayedItems.size();
                                        if (channelsCountView != null) {
                                            channelsCountView.setText(currentPosition + " / " + totalCount);
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    longPressActive = false;
                                    if (dialogItem[0] != null && dialogItem[0].isShowing()) {
                                        dialogItem[0].dismiss();
                                    }
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        });
                        noBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialogItem[0] != null && dialogItem[0].isShowing()) {
                                        dialogItem[0].dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogItem[0].show();
                    }
                } else {
                    final Channel item2 = displayedItems.get(position);
                    if (item2 != null) {
                        dialogItem[0] = new Dialog(M3uTvSeriesMobileActivity.this);
                        inflater = getLayoutInflater();
                        dialoglayout = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialogItem[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogItem[0].setContentView(dialoglayout);
                        try {
                            dialogItem[0].getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        TextView appText = (TextView) dialoglayout.findViewById(R.id.fav_text);
                        Button okBtn = (Button) dialoglayout.findViewById(R.id.dialog_okay);
                        noBtn = (Button) dialoglayout.findViewById(R.id.dialog_cancel);
                        // Stored in the field rather than captured; because the dialog is modal
                        // and not cancelable, no other long press can change it before a button is
                        // pressed.
                        selectedName = item2.name;
                        dialogItem[0].setCancelable(false);
                        // In the favourites view the only action is removal, and the visible list
                        // is rebuilt so the removed entry leaves the grid at once.
                        if (showingFavourites) {
                            appText.setText("Do you want to remove " + item2.name + " from Favorite?");
                            okBtn.setText("Remove");
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        favourites.remove(AppConstants.keyPrefix + selectedName);
                                        displayedItems.clear();
                                        allItems.clear();
                                        // Rebuilt with the lists so the favourite marks drawn by
                                        // the adapter match the store.
                                        ChannelRepository.favouriteNames.clear();
                                        Vector<String> favs = favourites.getAll();
                                        for (String pos : favs) {
                                            try {
                                                if (pos.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())) != null) {
                                                    displayedItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                                    allItems.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())));
                                                    ChannelRepository.favouriteNames.add(Channel.channelMap.get(pos.substring(AppConstants.keyPrefix.length())).name);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d("M3uTvSeriesMobileA", "onClick: " + displayedItems.size());
                                        gridAdapter.notifyDataSetChanged();
                                        contentGrid.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        try {
                                            currentPosition = 1;
                                            totalCount = displayedItems.size();
                                            if (channelsCountView != null) {
                                                channelsCountView.setText(currentPosition + " / " + totalCount);
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                    longPressActive = false;
                                    if (dialogItem[0].isShowing()) {
                                        dialogItem[0].dismiss();
                                    }
                                }
                            });
                        } else {
                            // The text reflects membership when the dialog opens; the OK handler
                            // checks membership again when clicked and toggles according to that.
                            Vector<String> favs = favourites.getAll();
                            if (favs.contains(AppConstants.keyPrefix + selectedName)) {
                                appText.setText("Do you want to remove " + item2.name + " from Favourite?");
                                okBtn.setText("Remove");
                            } else {
                                appText.setText("Do you want to add " + item2.name + " to Favourite?");
                                okBtn.setText("Add");
                            }
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (favourites.getAll().contains(AppConstants.keyPrefix + selectedName)) {
                                        favourites.remove(AppConstants.keyPrefix + selectedName);
                                        Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favourites.add(AppConstants.keyPrefix + selectedName);
                                        Toast.makeText(M3uTvSeriesMobileActivity.this.getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();
                                    }
                                    // Outside the favourites view the list contents stay the same;
                                    // only favouriteNames and the grid drawing are refreshed.
                                    refreshFavourites("yes");
                                    longPressActive = false;
                                    if (dialogItem[0].isShowing()) {
                                        dialogItem[0].dismiss();
                                    }
                                }
                            });
                        }
                        noBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    longPressActive = false;
                                    if (dialogItem[0].isShowing()) {
                                        dialogItem[0].dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        dialogItem[0].show();
                    }
                }
                // Returning false leaves the event unconsumed, which is why the click handler
                // relies on longPressActive.
                return false;
            }
        });
        // Tracks focus movement in the grid, so the counter shows position plus one, e.g. the
        // third cell reads "3 / totalCount".
        this.contentGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Channel item = displayedItems.get(position);
                    try {
                        currentPosition = position + 1;
                        if (channelsCountView != null) {
                            channelsCountView.setText(currentPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.sortButton = (Button) findViewById(R.id.sort_btn);
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                M3uTvSeriesMobileActivity.openSortDialog(M3uTvSeriesMobileActivity.this);
            }
        });
        this.searchField = (EditText) findViewById(R.id.search_et);
        this.searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout searchBox = (LinearLayout) findViewById(R.id.search_dialog);
        // Whitespace-only text passes this empty check but is trimmed to "", which filterItems
        // ignores, so nothing changes.
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (searchField != null && searchField.getText().toString().isEmpty()) {
                    Toast.makeText(M3uTvSeriesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    M3uTvSeriesMobileActivity.this.filterItems(searchField.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Playback always records history first, then publishes the visible entries as one season
     * before starting the player, so the player can step through exactly what the grid showed.
     */
    public final void playItem(Channel channel, int position) {
        try {
            addToHistory(channel);
            // The players step on through the entries shown, as season 0 (seasonNameNumberIs).
            ProgramSchedule shown = new ProgramSchedule();
            // Episodes are added in displayedItems order, so the position passed as epPos indexes
            // the clicked entry in shown.episodes; after sorting or filtering, that order is the
            // current visible order.
            for (Channel entry : displayedItems) {
                shown.episodes.add(EpisodeItem.fromUrl(entry.name, entry.url));
            }
            shown.episodeCount = shown.episodes.size();
            // Cleared so season "0" is the only season held while this list plays.
            ChannelRepository.seasonMap.clear();
            ChannelRepository.putSeason("0", shown);
            // "vodijkplayer" selects the Ijk player and "vodexoplayer" (also the default when
            // nothing is saved) selects Exo; any other stored value falls through to the VLC
            // player.
            String playerType = getSharedPreferences("playerPreferences", MODE_PRIVATE).getString("appplayer", "vodexoplayer");
            Intent intent;
            if (playerType.equals("vodijkplayer")) {
                intent = new Intent(this, IjkMoviesMobilePlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("description", "");
                intent.putExtra("logo", channel.logo);
                intent.putExtra("name", channel.name);
                intent.putExtra("orgName", channel.name);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                // seasonNo and seasonNameNumberIs are 0 to match the "0" key used in putSeason
                // above; the three branches pass the same extras and differ only in the target
                // activity.
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", position);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", this.yearFilter);
                intent.putExtra("mGenre", "");
                intent.putExtra("series_stream_id", "");
                // Launched with request code 99, which onActivityResult only logs.
                startActivityForResult(intent, 99);
            } else if (playerType.equals("vodexoplayer")) {
                intent = new Intent(this, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("description", "");
                intent.putExtra("logo", channel.logo);
                intent.putExtra("name", channel.name);
                intent.putExtra("orgName", channel.name);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", position);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", this.yearFilter);
                intent.putExtra("mGenre", "");
                intent.putExtra("series_stream_id", "");
                startActivityForResult(intent, 99);
            } else {
                intent = new Intent(this, VlcMobileTvSeriesPlayerActivity.class);
                intent.putExtra("url", channel.url);
                intent.putExtra("description", "");
                intent.putExtra("logo", channel.logo);
                intent.putExtra("name", channel.name);
                intent.putExtra("orgName", channel.name);
                intent.putExtra("vodOrSeries", "series");
                intent.putExtra("isM3uSeries", true);
                intent.putExtra("seasonNo", 0);
                intent.putExtra("seasonNameNumberIs", 0);
                intent.putExtra("epPos", position);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("mYear", this.yearFilter);
                intent.putExtra("mGenre", "");
                intent.putExtra("series_stream_id", "");
                startActivityForResult(intent, 99);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the sort button's listener.
     */
    public static void openSortDialog(M3uTvSeriesMobileActivity activity) {
        activity.showSortDialog();
    }

    /**
     * Static entry point used by the sort dialog's checkboxes to re-sort and redraw.
     */
    public static void sortItemsFor(M3uTvSeriesMobileActivity activity, boolean updateUI) {
        activity.sortItems(updateUI);
    }

    /**
     * Reads the saved sort choice; the default, latest and rating choices leave the order as
     * loaded, while ascending and descending sort displayedItems only, leaving allItems in load
     * order. With updateUI true it needs gridAdapter and contentGrid to exist.
     */
    public final void sortItems(final boolean updateUI) {
        try {
            String sortType = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            // Only the ascending and descending values reach a sort; the three listed values and
            // any unknown value skip it.
            if (!(sortType.equals("stb_series_sort_default") || sortType.equals("stb_series_sort_latest") || sortType.equals("stb_series_sort_rating"))) {
                if (sortType.equals("stb_series_sort_ascending")) {
                    Collections.sort(this.displayedItems, new Comparator<Channel>() {
                        public int compare(Channel object1, Channel object2) {
                            try {
                                // A pair with a null name compares equal and keeps its relative
                                // order.
                                if (object1.name == null || object2.name == null) {
                                    return 0;
                                }
                                // Case is ignored, so "alpha" sorts before "Beta"; a plain
                                // compareTo would place "Beta" first because 'B' (66) is below 'a'
                                // (97).
                                return object1.name.compareToIgnoreCase(object2.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });
                } else if (sortType.equals("stb_series_sort_descending")) {
                    Collections.sort(this.displayedItems, new Comparator<Channel>() {
                        public int compare(Channel object1, Channel object2) {
                            try {
                                if (object1.name == null || object2.name == null) {
                                    return 0;
                                }
                                // Swapping the arguments reverses the ascending order: "Beta" now
                                // comes before "alpha".
                                return object2.name.compareToIgnoreCase(object1.name);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                        }
                    });
                }
            }
            // Redraws and moves the selection to the top so the first sorted entry is in view.
            if (updateUI) {
                this.gridAdapter.notifyDataSetChanged();
                this.contentGrid.invalidate();
                this.contentGrid.setSelection(0);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Wraps the base context through LocaleHelper before any resources are read, so this screen's
     * strings use the locale that helper applies.
     */
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Flags the clock to stop before the activity is torn down.
     */
    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish, and super still handles the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows three checkboxes that act as one choice: p1 for default, p4 for ascending and p5 for
     * descending, each click unchecking the other two.
     */
    public final void showSortDialog() {
        try {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final CheckBox p1CB = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox p4CB = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5CB = (CheckBox) dialog.findViewById(R.id.p5_checkbox);
            String sortType = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesMobileA", "=>: " + sortType);
            // A saved latest or rating choice, which this dialog cannot set, leaves every checkbox
            // unchecked.
            if (sortType.equals("stb_series_sort_default")) {
                p1CB.setChecked(true);
            } else if (!sortType.equals("stb_series_sort_latest") && !sortType.equals("stb_series_sort_rating")) {
                if (sortType.equals("stb_series_sort_ascending")) {
                    p4CB.setChecked(true);
                } else if (sortType.equals("stb_series_sort_descending")) {
                    p5CB.setChecked(true);
                }
            }
            // Saves the default choice without calling sortItems, because the default applies no
            // sort and the current order remains until a list is loaded again.
            p1CB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p4CB.setChecked(false);
                    p5CB.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    editor.commit();
                }
            });
            p4CB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p1CB.setChecked(false);
                    p5CB.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    // Written before sortItemsFor runs, which reads the same preference to pick
                    // the comparator.
                    editor.commit();
                    M3uTvSeriesMobileActivity.sortItemsFor(M3uTvSeriesMobileActivity.this, true);
                }
            });
            p5CB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    p1CB.setChecked(false);
                    p4CB.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    M3uTvSeriesMobileActivity.sortItemsFor(M3uTvSeriesMobileActivity.this, true);
                }
            });
            // Unlike the item dialogs, dismissing this one leaves no flag to reset.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Defers filling a category until the UI thread is free; doInBackground does no work, so the
     * task only orders the rebuild after the click and lets a later click supersede an earlier
     * one.
     */
    public class CategoryLoadTask
            extends AsyncTask<String, String, String> {
        public int categoryIndex;

        public CategoryLoadTask(int index) {
            categoryIndex = index;
        }

        @Override
        public void onPreExecute() {
            // Registers this task as the current one before it runs, so only the most recent
            // category click can apply its result.
            currentLoadTask = this;
        }

        @Override
        public String doInBackground(String... params) {
            return null;
        }

        @Override
        public void onPostExecute(String string) {
            // A later category click, or a favourites or history click, has replaced or cleared
            // currentLoadTask, so this stale result is dropped.
            if (currentLoadTask != this)
                return;
            currentLoadTask = null;
            try {
                // Runs on the UI thread, so the lists are rebuilt and the adapter notified here;
                // clearing first keeps quick repeated taps from appending twice.
                historyMode = false;
                showingFavourites = false;
                // Row index minus two gives the category index, so row 2 loads category 0 and row
                // 5 loads category 3.
                ChannelCategory2 catGroup = ChannelRepository.m3uSeriesCategories.get(categoryIndex - 2);
                displayedItems.clear();
                allItems.clear();
                displayedItems.addAll(catGroup.channels);
                allItems.addAll(catGroup.channels);
                // updateUI is false here; the grid is refreshed just below.
                sortItems(false);
                gridAdapter.notifyDataSetChanged();
                contentGrid.invalidate();
                contentGrid.setSelection(0);
                totalCount = displayedItems.size();
                // The counter is set directly to 1 of the new size; a missing count view throws
                // here and is caught below, after the grid has already been refreshed.
                channelsCountView.setText("1 / " + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
