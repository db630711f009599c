/*
 * Lists M3U series entries for browsing and playback: a category list on the left picks what the
 * grid on the right shows, where list position 0 is the saved favourites, position 1 is the watch
 * history and every later position is one playlist category from ChannelRepository. Favourites and
 * history sit in two stores as keyPrefix plus channel name and are turned back into Channel
 * objects through Channel.channelMap, skipping names that no longer resolve. Moving the selection
 * through categories is debounced by delayedLoader, while clicking a category loads it at once,
 * with playlist categories filled through LoadCategoryTask. The grid adapter renders the static
 * visibleItems vector, so every reload clears and refills it and then notifies the adapter;
 * allItems keeps the unfiltered set for search, and the saved sort preference reorders
 * visibleItems. Playing an item records it in history and opens one of three player activities
 * picked by a stored preference.
 */
package com.dalvaria.meplayerib4k.M3uVod;

import app.util.LocaleHelper;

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
import android.view.LayoutInflater;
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

import app.core.ChannelRepository;
import app.core.TextItemAdapter;
import app.core.adapters.MovieAdapter;
import app.core.model.ChannelCategory2;
import app.core.model.Channel;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.adapter.TvCategoryAdapter;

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

import static app.core.AppConstants.keyPrefix;
import static app.core.AppConstants.favouriteKeyCode;
import static app.core.AppConstants.KEY_SEARCH;

/**
 * All screen state is held in public fields that the anonymous listeners, the two Runnables and
 * the inner LoadCategoryTask read and write directly. These callbacks are UI listeners,
 * main-thread Handler posts and onPostExecute, so they all run on the main thread and never touch
 * the fields concurrently.
 */
public class M3uTvSeriesActivity extends AppCompatActivity {

	public RelativeLayout topRelativeLayout;
    /**
     * Static, so it outlives a single activity instance; onCreate clears it before use. The
     * MovieAdapter is handed this same Vector, so whatever is in it is what the grid draws, and
     * each change must be followed by notifyDataSetChanged.
     */
    public static Vector<Channel> visibleItems = new Vector<Channel>();
    public HorizontalScrollView horizontalScroll;
    public TextView movieNameText;
    public ImageView posterImage;
    public ListView categoryList;
    public GridView channelGrid;
    public MovieAdapter gridAdapter;
    public TextView countText, categoryLabel;
    /**
     * cardPosition is one-based for display, so grid position 0 shows as "1 / N"; totalCount is
     * the size of visibleItems at the last point the counter was rebuilt.
     */
    public int cardPosition, totalCount;
    public ImageView sampleImage;
    public TextView dateTimeText;
    /**
     * Position in the category list: 0 is favourites, 1 is history, and 2 or more is a playlist
     * category whose index in ChannelRepository.m3uSeriesCategories is the position minus 2. It is
     * also passed to the player as catIndex.
     */
    public int selectedCategory;
    /**
     * Unfiltered copy of the current category's items. filterItems always matches against this
     * list, so a second search starts from the full set rather than from the previous search's
     * result.
     */
    public Vector<Channel> allItems = new Vector<Channel>();
    /**
     * False until the category list reports its first selection, which comes from the setSelection
     * call in onCreate. That first callback only flips the flag and skips a reload, because
     * onCreate has already filled the grid with that category.
     */
    public boolean categoriesReady;
    /**
     * Set while a long-press dialog is open so that a tap reaching the grid meanwhile does not
     * start playback; the dialog buttons and any new category selection clear it again.
     */
    public boolean itemClickBlocked = false;
    public HistoryStore historyStore;
    /**
     * Static and created only when still null, so one store instance is shared by every later
     * instance of this activity.
     */
    public static FavouritesStore favouriteStore = null;
    /**
     * True only while the favourites entry (position 0) is shown. In that mode the long-press
     * dialog and the favourite key remove the item and reload the grid from the store, instead of
     * toggling it.
     */
    public boolean favouritesMode = false;
    /**
     * Name of the item a favourite action targets. It is written when the dialog opens or the key
     * is pressed and read later inside the click handlers.
     */
    public String selectedName = "";
    public UiModeManager uiModeManager;
    public DisplayMetrics displayMetrics;
    public ImageView searchButton;
    public Button sortButton;
    /**
     * Set when Back is pressed inside the grid; onKeyDown then consumes one Back press and clears
     * it instead of finishing the activity.
     */
    public boolean sidebarVisible, isTablet;
    public LinearLayout groupInfoLayout;

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping the base context here, before onCreate, means every resource this activity
        // loads resolves through whatever LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read from a boolean resource, so its value follows the resource qualifiers that match
        // the device.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        // densityDpi from these metrics is passed to HomeActivity.isTvDevice here and again when
        // the adapters and dialogs choose TV or mobile layouts.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("M3uTvSeriesActivity", new StringBuilder("onCreate: ").append(isTablet).append(" ").append(displayMetrics.densityDpi).append(" ")
                .append(displayMetrics.density).append(" ").append(displayMetrics.widthPixels).append(" ").append(displayMetrics.heightPixels).toString());
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // The TV and mobile layouts are both searched for the same view ids below, so each layout
        // has to define every id this activity looks up.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            setContentView(R.layout.activity_m3u_tv_series_tv);
        } else {
            setContentView(R.layout.activity_m3u_tv_series);
        }

            // Both branches keep the screen on and request fullscreen; tablets also hide the
            // action bar and the system UI through HomeActivity.hideSystemUi.
            if(isTablet){
                // Hide the status bar.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(View.GONE);
                ActionBar actionBar = getActionBar();
                if (actionBar != null)
                    actionBar.hide();
                HomeActivity.hideSystemUi(this);
            }
            else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            try {
                topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
                // Glide loads the background drawable asynchronously into a CustomTarget. The
                // settings colour is shown while the load runs and stays if the load fails; on
                // success the drawable replaces it.
                com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.back1133)).into(new com.bumptech.glide.request.target.CustomTarget() {
                    @Override
                    public void onResourceReady(Object obj, com.bumptech.glide.request.transition.Transition transition) {
                        Drawable resource = (Drawable) obj;
                        topRelativeLayout.setBackground(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));

                    }

                    // Nothing is done when Glide clears the target, so the last background set
                    // stays on the layout.
                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }
                });
            }catch (Exception e){
                // Reached only if starting the Glide request throws; the layout then falls back to
                // the plain settings colour.
                topRelativeLayout.setBackgroundColor(ContextCompat.getColor(M3uTvSeriesActivity.this, R.color.colorSettingBackground));
                e.printStackTrace();
            }
            movieNameText = (TextView) findViewById(R.id.movie_name_is);
            TextView genreText = (TextView) findViewById(R.id.genre);
            TextView yearText = (TextView) findViewById(R.id.age);
            TextView resolutionText = (TextView) findViewById(R.id.year);
            TextView fpsText = (TextView) findViewById(R.id.length);
            RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
            TextView directorText = (TextView) findViewById(R.id.director);
            TextView actorsText = (TextView) findViewById(R.id.actors);
            TextView descriptionText = (TextView) findViewById(R.id.description);
            posterImage = (ImageView) findViewById(R.id.poster);
            // The static list may still hold items from a previous instance of this screen, so
            // both lists start empty before the first category is loaded.
            visibleItems.clear();
            allItems.clear();

            groupInfoLayout = (LinearLayout) findViewById(R.id.group_info_layout);
            categoryLabel = (TextView) findViewById(R.id.channels_category);

            categoriesReady = false;
            historyStore = new HistoryStore(this);
            if (favouriteStore == null) {
                favouriteStore = new FavouritesStore(M3uTvSeriesActivity.this);
            }
            // "no" only rebuilds ChannelRepository.favouriteNames from the store; the grid adapter
            // does not exist yet at this point, so there is nothing to redraw.
            refreshFavourites("no");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            try {
                dateTimeText = (TextView) findViewById(R.id.vod_date_time);
                Calendar cal = Calendar.getInstance();
                // First pattern gives hours and minutes on a 24-hour clock, the second the
                // weekday, day, month name and four-digit year; both use the default locale, so
                // names follow the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                dateTimeText.setText(sdf.format(cal.getTime()) + " | " + sdf2.format(cal.getTime()));
                // Starts the clockUpdater chain: it rewrites the text and reposts itself every 20
                // seconds until destroyed is set.
                new Handler().postDelayed(clockUpdater, 20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            horizontalScroll = (HorizontalScrollView) findViewById(R.id.hor_scroll_view);
            sampleImage = (ImageView) findViewById(R.id.sample_img);
            searchButton = (ImageView) findViewById(R.id.search_btn);
            sortButton = (Button) findViewById(R.id.sort_btn);
            // Search and sort start hidden. They appear 700 ms after D-pad Right moves focus into
            // the grid and are hidden again whenever the category list gains focus or a category
            // is selected.
            searchButton.setVisibility(View.INVISIBLE);
            sortButton.setVisibility(View.INVISIBLE);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSearchDialog();
                }
            });
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSortDialog(M3uTvSeriesActivity.this);
                }
            });
            categoryList = (ListView) findViewById(R.id.cat_list);
            channelGrid = (GridView) findViewById(R.id.vod_chan_list);
            countText = (TextView) findViewById(R.id.channels_count);

            // Back inside the grid scrolls the view left to reveal the sidebar and hides the group
            // info. Returning false lets the same press reach onKeyDown, which sees
            // sidebarVisible, clears it and consumes the press, so Back from the grid returns to
            // the sidebar instead of closing the screen.
            channelGrid.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        sidebarVisible = true;
                        horizontalScroll.setSmoothScrollingEnabled(true);
                        horizontalScroll.arrowScroll(View.FOCUS_LEFT);
                        if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            categoryList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // D-pad Right from the category list selects the first grid cell, moves focus
                    // to the grid and scrolls right; false is returned so the list's own key
                    // handling still runs afterwards.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        try {
                            Log.d("M3uTvSeriesActivity", "onKey: calls");
                            channelGrid.setSelection(0);
                            channelGrid.requestFocus();
                            horizontalScroll.setSmoothScrollingEnabled(true);
                            horizontalScroll.arrowScroll(View.FOCUS_RIGHT);
                            if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.VISIBLE);
                            // The buttons are revealed after a 700 ms delay, once the scroll
                            // toward the grid is under way.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (searchButton != null && sortButton != null) {
                                        searchButton.setVisibility(View.VISIBLE);
                                        sortButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 700);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return false;
                }
            });
            // Gaining focus means the user is back on the category list, so the grid-only controls
            // (group info, search, sort) are hidden.
            categoryList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        if (groupInfoLayout != null) groupInfoLayout.setVisibility(View.GONE);
                        searchButton.setVisibility(View.INVISIBLE);
                        sortButton.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Explicit focus links so D-pad Right and Left move between the list and the grid.
            categoryList.setNextFocusRightId(R.id.vod_chan_list);
            channelGrid.setNextFocusLeftId(R.id.cat_list);
            // Both adapters get the same category names; only the row style differs between TV and
            // other devices.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                categoryList.setAdapter(new TvCategoryAdapter(this, ChannelRepository.m3uSeriesCategoryNames()));
            else
                categoryList.setAdapter(new TextItemAdapter(this, ChannelRepository.m3uSeriesCategoryNames()));
            categoryList.requestFocus();
            // Position 2 is the first playlist category, which matches the category loaded into
            // the grid below. Selecting it fires the first onItemSelected, which only sets
            // categoriesReady.
            categoryList.setSelection(2);

            // The adapter is given visibleItems itself, not a copy, so later changes to that
            // Vector show up after notifyDataSetChanged.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                gridAdapter = new MovieAdapter(this, R.layout.category_text_item_androidtv, visibleItems);
            else
                gridAdapter = new MovieAdapter(this, R.layout.category_text_item95, visibleItems);

            try {
                channelGrid.setAdapter(gridAdapter);
                // Throws when no playlist categories exist; the catch leaves both lists empty and
                // the counter below then reads "1 / 0".
                ChannelCategory2 category = ChannelRepository.m3uSeriesCategories.get(0);
                visibleItems.addAll(category.channels);
                allItems.addAll(category.channels);
                // false sorts visibleItems by the saved preference without refreshing the grid;
                // the refresh follows on the next line.
                sortItems(false);
                gridAdapter.notifyDataSetChanged();
                channelGrid.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                totalCount = visibleItems.size();
                if (countText != null) {
                    // The counter always starts at "1 / N" after a load, whatever N is.
                    countText.setText("1" + " / " + totalCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Category selection through the D-pad is debounced. Every selection stores
            // lastSelectTime; sampleImage being visible marks a delayedLoader run as already
            // pending, so then only the time is refreshed. Otherwise a run is posted 100 ms later
            // and sampleImage is shown. The loader waits until selection has rested for more than
            // 500 ms, so scrolling past five categories 200 ms apart loads only the last one.
            categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        itemClickBlocked = false;
                        // The header shows the row's label text, for example "Group  |  Drama" for
                        // a row labelled Drama.
                        TextView label = (TextView) view.findViewById(R.id.label);
                        if (label != null && categoryLabel != null)
                            categoryLabel.setText("Group  |  " + label.getText().toString());
                        // Skipped on the very first callback, since onCreate already filled the
                        // grid with this category.
                        if (categoriesReady) {
                            selectedCategory = position;
                            if (sampleImage.getVisibility() == View.VISIBLE) {
                                lastSelectTime = SystemClock.uptimeMillis();
                            } else {
                                // Reset so that the newly posted loader run is free to keep
                                // reposting itself until the selection settles.
                                loadInProgress = false;
                                new Handler().postDelayed(delayedLoader, 100);
                                lastSelectTime = SystemClock.uptimeMillis();
                                sampleImage.setVisibility(View.VISIBLE);
                            }
                        }
                        categoriesReady = true;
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
            // A tap plays the item at the same position in visibleItems, so the position refers to
            // the current filtered and sorted order.
            channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        if (itemClickBlocked) {
                            return; // Ignore if dialogue is active
                        }
                        // Vector.get throws for a position outside the list; the catch below then
                        // ignores the tap.
                        Channel item = visibleItems.get(position);
                        if (item != null) {
                            playItem(item, position);
                        } else
                            Toast.makeText(M3uTvSeriesActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            // Long click -> delete from history, or mark/unmark favourite
            channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Blocks plain clicks before any dialog is built; the listener returns false,
                    // so a click can still be delivered after the long press.
                    itemClickBlocked = true;
                    final Dialog dialog;

                    // In the history view a long press offers deletion from history; every other
                    // view gets the favourites dialog.
                    if (showingHistory) {
                        final Channel selected = visibleItems.get(position);
                        if (selected == null) return false;
                        dialog = new Dialog(M3uTvSeriesActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.app_history_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alertLayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView message = (TextView) alertLayout.findViewById(R.id.history_text);
                        Button yesBtn = (Button) alertLayout.findViewById(R.id.dialog_yes);
                        Button noBtn = (Button) alertLayout.findViewById(R.id.dialog_no);

                        // Not cancelable, so the dialog closes only through its two buttons, which
                        // both clear itemClickBlocked.
                        dialog.setCancelable(false);
                        message.setText("Do you want to delete " + selected.name + " from history?");
                        yesBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The name must use the same keyPrefix form that
                                    // recordHistory stores, or nothing is removed.
                                    historyStore.remove(keyPrefix + selected.name);
                                    // The grid is rebuilt from the store after the removal rather
                                    // than by removing the single item, which also drops any
                                    // entries that no longer resolve.
                                    visibleItems.clear();
                                    allItems.clear();
                                    Vector<String> temp = historyStore.getAll();
                                    // Walks the store backwards, so its last entries appear first;
                                    // a store holding A, B, C shows C, B, A.
                                    for (int i = temp.size() - 1; i >= 0; i--) {
                                        String url = temp.get(i);
                                        try {
                                            // Store entries are keyPrefix + channel name. Only
                                            // entries with the prefix whose name still resolves in
                                            // Channel.channelMap are shown, and stale entries are
                                            // skipped without being removed from the store.
                                            if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                                visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                                allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    gridAdapter.notifyDataSetChanged();
                                    channelGrid.invalidate();
                                    // Clearing focus on the category list keeps the grid as the
                                    // active area after the rebuild.
                                    categoryList.clearFocus();
                                    try {
                                        // The counter restarts at 1 over the new size, since the
                                        // rebuilt grid is not reselected here.
                                        cardPosition = 1;
                                        totalCount = visibleItems.size();
                                        if (countText != null) {
                                            countText.setText(cardPosition + " / " + totalCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    itemClickBlocked = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        noBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    itemClickBlocked = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Channel item = visibleItems.get(position);
                        if (item == null) return false;
                        dialog = new Dialog(M3uTvSeriesActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(alertLayout);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        TextView message = (TextView) alertLayout.findViewById(R.id.fav_text);
                        Button okBtn = (Button) alertLayout.findViewById(R.id.dialog_okay);
                        Button cancelBtn = (Button) alertLayout.findViewById(R.id.dialog_cancel);
                        // Kept in a field because the button handlers below run later and read it
                        // from there.
                        selectedName = item.name;
                        boolean favo = favouritesMode;
                        dialog.setCancelable(false);
                        // In the favourites view the only action is removal, after which the grid
                        // is reloaded from the store.
                        if (favo) {
                            message.setText("Do you want to remove " + item.name + " from Favorite?");
                            okBtn.setText("Remove");
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // keyPrefix plus the name matches the form in which
                                        // favourites are added, so the same string is removed.
                                        favouriteStore.remove(keyPrefix + selectedName);
                                        visibleItems.clear();
                                        allItems.clear();
                                        // ChannelRepository.favouriteNames is cleared and refilled
                                        // together with the grid so it stays in step with the
                                        // store.
                                        ChannelRepository.favouriteNames.clear();
                                        for (String url : favouriteStore.getAll()) {
                                            try {
                                                if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                                    visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                                    allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                                    ChannelRepository.favouriteNames.add(Channel.channelMap.get(url.substring(keyPrefix.length())).name);

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d("M3uTvSeriesActivity", "onClick: " + visibleItems.size());
                                        gridAdapter.notifyDataSetChanged();
                                        channelGrid.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                        try {
                                            cardPosition = 1;
                                            totalCount = visibleItems.size();
                                            if (countText != null) {
                                                countText.setText(cardPosition + " / " + totalCount);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    itemClickBlocked = false;
                                    // The dialog is dismissed whether or not the removal threw, so
                                    // the screen never stays behind an open dialog.
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        itemClickBlocked = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Outside the favourites view the button label depends on whether the
                            // store already holds keyPrefix plus this name: "Remove" when it does,
                            // "Add" when it does not.
                            Vector<String> historyList = favouriteStore.getAll();
                            if (historyList.contains(keyPrefix + selectedName)) {
                                message.setText("Do you want to remove " + item.name + " from Favourite?");
                                okBtn.setText("Remove");
                            } else {
                                message.setText("Do you want to add " + item.name + " to Favourite?");
                                okBtn.setText("Add");

                            }
                            okBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The store is read again at click time, so the action follows
                                    // its current contents rather than what the label showed when
                                    // the dialog opened.
                                    Vector<String> historyList = favouriteStore.getAll();
                                    if (historyList.contains(keyPrefix + selectedName)) {
                                        favouriteStore.remove(keyPrefix + selectedName);
                                        Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                                    } else {
                                        favouriteStore.add(keyPrefix + selectedName);
                                        Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();

                                    }
                                    // Rebuilds the favourite names and redraws the grid; the grid
                                    // keeps its items, since this view is not the favourites list.
                                    refreshFavourites("yes");
                                    itemClickBlocked = false;
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            });
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        itemClickBlocked = false;
                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    dialog.show();
                    // Returning false leaves the long press unconsumed, which is why
                    // itemClickBlocked has to guard the click listener.
                    return false;
                }
            });

            // Moving the grid selection updates the title, the poster and the "position / total"
            // counter for the selected item.
            channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Channel item = visibleItems.get(position);
                        if (item != null) {
                            movieNameText.setText(item.name);
                            try {
                                // A missing, empty or "n/a" logo, in any letter case, shows the
                                // placeholder drawable instead of attempting a load.
                                if (item.logo == null || item.logo.isEmpty() || item.logo.equalsIgnoreCase("n/a")) {
                                    com.bumptech.glide.Glide.with(M3uTvSeriesActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterImage);
                                } else {
                                    com.bumptech.glide.Glide.with(M3uTvSeriesActivity.this)
                                            .load(item.logo).placeholder(R.drawable.placeholderblue1).into(posterImage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Grid positions are zero-based, so selecting position 4 shows "5 /
                            // N".
                            cardPosition = position + 1;
                            if (countText != null) {
                                countText.setText(cardPosition + " / " + totalCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A click loads the category at once, without the debounce used by selection; the
            // three branches match those in delayedLoader.
            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        selectedCategory = position;
                        visibleItems.clear();
                        allItems.clear();

                        // Favourites view: favourites are listed in the store's order and
                        // favouritesMode switches the long-press action to removal.
                        if (selectedCategory == 0) {
                            ChannelRepository.favouriteNames.clear();
                            showingHistory = false;
                            favouritesMode = true;
                            for (String url : favouriteStore.getAll()) {
                                try {
                                    if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                        visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        ChannelRepository.favouriteNames.add(Channel.channelMap.get(url.substring(keyPrefix.length())).name);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else if (selectedCategory == 1) {
                            // History view: entries are listed newest first by walking the store
                            // backwards.
                            showingHistory = true;
                            favouritesMode = false;
                            Vector<String> temp = historyStore.getAll();
                            for (int i = temp.size() - 1; i >= 0; i--) {
                                String url = temp.get(i);
                                try {
                                    if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                        visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else {
                            // Playlist categories are filled by LoadCategoryTask, whose
                            // onPostExecute runs after this handler returns and writes its own
                            // counter.
                            new LoadCategoryTask().execute();
                        }
                        try {
                            totalCount = visibleItems.size();
                            if (countText != null) {
                                // The counter keeps the cardPosition of the last grid selection;
                                // only totalCount is refreshed here.
                                countText.setText(cardPosition + " / " + totalCount);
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
     * Adds keyPrefix plus the name only when the store does not already hold it, so replaying an
     * item leaves its history entry where it was, and two items with the same name share one
     * entry.
     */
    public final void recordHistory(Channel item) {
        try {
            if (historyStore != null && !historyStore.getAll().contains(keyPrefix + item.name)) {
                historyStore.add(keyPrefix + item.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back consumes one press while sidebarVisible is set and otherwise finishes; Menu or
     * KEY_SEARCH opens the search dialog; favouriteKeyCode changes the favourite state of the
     * selected grid cell without a dialog. Every path still ends in the call to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sidebarVisible){
                sidebarVisible = false;
                return true;
            }else finish();
        } else if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KEY_SEARCH)) {
            showSearchDialog();
        } else if (keyCode == favouriteKeyCode) {
            try {
                if (visibleItems != null && channelGrid != null) {
                    // With no cell selected this is AdapterView.INVALID_POSITION, -1, so the get
                    // below throws and the outer catch leaves everything unchanged.
                    int selectedPosition = channelGrid.getSelectedItemPosition();
                    Channel item = visibleItems.get(selectedPosition);
                    if (item != null) {
                        selectedName = item.name;
                        boolean favo = favouritesMode;
                        // Same two actions as the long-press dialog, applied immediately: removal
                        // and reload in the favourites view, add or remove toggle elsewhere.
                        if (favo) {
                            favouriteStore.remove(keyPrefix + selectedName);
                            visibleItems.clear();
                            allItems.clear();
                            ChannelRepository.favouriteNames.clear();
                            for (String url : favouriteStore.getAll()) {
                                try {
                                    if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                        visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        ChannelRepository.favouriteNames.add(Channel.channelMap.get(url.substring(keyPrefix.length())).name);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("M3uTvSeriesActivity", "onClick: " + visibleItems.size());
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            categoryList.clearFocus();
                            Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            try {
                                cardPosition = 1;
                                totalCount = visibleItems.size();
                                if (countText != null) {
                                    countText.setText(cardPosition + " / " + totalCount);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Vector<String> historyList = favouriteStore.getAll();
                            if (historyList.contains(keyPrefix + selectedName)) {
                                favouriteStore.remove(keyPrefix + selectedName);
                                Toast.makeText(getBaseContext(), "Removed From Favorites.", Toast.LENGTH_LONG).show();
                            } else {
                                favouriteStore.add(keyPrefix + selectedName);
                                Toast.makeText(getBaseContext(), "Added To Favorites.", Toast.LENGTH_LONG).show();

                            }
                            // The grid keeps its items; only the favourite names and the drawn
                            // cells are refreshed.
                            refreshFavourites("yes");

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after finish(), after handling the other keys and for keys not handled here, so
        // the superclass still sees the press.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("M3uTvSeriesActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Only request code 7274 reloads anything: the favourites view is rebuilt from the store,
        // and other views only refresh the favourite names.
        if (requestCode == 7274) {
            try {
                if (favouritesMode) {
                    visibleItems.clear();
                    allItems.clear();
                    ChannelRepository.favouriteNames.clear();
                    for (String url : M3uTvSeriesActivity.favouriteStore.getAll()) {
                        try {
                            if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                ChannelRepository.favouriteNames.add(Channel.channelMap.get(url.substring(keyPrefix.length())).name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("M3uTvSeriesActivity", "onClick: " + visibleItems.size());
                    gridAdapter.notifyDataSetChanged();
                    channelGrid.invalidate();
                    categoryList.clearFocus();
                    try {
                        cardPosition = 1;
                        totalCount = visibleItems.size();
                        if (countText != null) {
                            countText.setText(cardPosition + " / " + totalCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        refreshFavourites("yes");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every returning result, restoring the hidden system UI.
        HomeActivity.hideSystemUi(this);
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the store, keeping only entries that start
     * with keyPrefix and still resolve in Channel.channelMap. "yes", in any letter case, also
     * redraws the grid; any other value only rebuilds the names. A null argument throws inside the
     * try and is only printed.
     */
    public final void refreshFavourites(String refresh) {
        try {
            if (favouriteStore != null) {
                ChannelRepository.favouriteNames.clear();
                for (String url : favouriteStore.getAll()) {
                    try {
                        if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(url.substring(keyPrefix.length())).name);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (refresh.equalsIgnoreCase("yes")) {
                Log.d("M3uTvSeriesActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Posted on the main thread by the category selection listener. Once more than 500 ms have
     * passed since the last selection it loads selectedCategory; otherwise it reposts itself every
     * 100 ms. With a selection at time 0, the runs at 100 through 500 ms wait and the run near 600
     * ms loads.
     */
    public Runnable delayedLoader = new Runnable() {
        @Override
        public void run() {
            try {
                // Strictly greater than, so a run exactly 500 ms after the selection still waits
                // another round.
                if ((SystemClock.uptimeMillis() - lastSelectTime) > 500) {
                    loadInProgress = true;
                    // Hiding sampleImage clears the pending marker, so the next selection posts a
                    // fresh loader run.
                    sampleImage.setVisibility(View.GONE);
                    try {
                        visibleItems.clear();
                        allItems.clear();
                        if (selectedCategory == 0) {
                            ChannelRepository.favouriteNames.clear();
                            showingHistory = false;
                            favouritesMode = true;
                            for (String url : favouriteStore.getAll()) {
                                try {
                                    if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                        visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        ChannelRepository.favouriteNames.add(Channel.channelMap.get(url.substring(keyPrefix.length())).name);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else if (selectedCategory == 1) {
                            showingHistory = true;
                            favouritesMode = false;
                            Vector<String> temp = historyStore.getAll();
                            for (int i = temp.size() - 1; i >= 0; i--) {
                                String url = temp.get(i);
                                try {
                                    if (url.startsWith(keyPrefix) && Channel.channelMap.get(url.substring(keyPrefix.length())) != null) {
                                        visibleItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(url.substring(keyPrefix.length())));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                        } else {
                            // The counter written just after this reflects the emptied list until
                            // the task's onPostExecute fills it and writes the real total.
                            new LoadCategoryTask().execute();
                        }
                        try {
                            totalCount = visibleItems.size();
                            if (countText != null) {
                                countText.setText(cardPosition + " / " + totalCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // onItemSelected resets loadInProgress before posting, so this only stops
                    // reposting once a load has begun.
                    if (!loadInProgress)
                        new Handler().postDelayed(delayedLoader, 100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Rewrites the header clock with the same two formats used in onCreate and reposts itself
     * every 20 seconds.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if (dateTimeText != null)
                    dateTimeText.setText(sdf.format(cal.getTime()) + " | " + sdf2.format(cal.getTime()));
                // destroyed is set in onDestroy, so the chain ends at the first run after the
                // activity is destroyed.
                if (!destroyed)
                    new Handler().postDelayed(clockUpdater, 20000);
            } catch (Exception e) {
                // An exception before the repost ends the clock chain, since the next run is only
                // posted inside the try.
                Log.d("Robin", "Exception in setTime");
            }
        }
    };
    /**
     * showingHistory is true only while position 1, the history view, is shown; it decides which
     * long-press dialog appears.
     */
    public boolean destroyed, showingHistory = false;
    /**
     * SystemClock.uptimeMillis at the last category selection; this clock is not moved by changes
     * to the wall-clock time.
     */
    public long lastSelectTime;
    /**
     * Set when delayedLoader starts a load and reset by onItemSelected when it posts a new run.
     */
    public boolean loadInProgress;

    /**
     * The indicator view is looked up on each call; if the layout lacks it the
     * NullPointerException is caught and printed.
     */
    public void hideLoadingIndicator() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so the next clockUpdater run sees it and stops reposting.
        destroyed = true;
        super.onDestroy();
    }
    /**
     * An empty filter returns at once and leaves the grid as it is. Otherwise visibleItems is
     * rebuilt from allItems with a case-insensitive substring match on the name, so "the" matches
     * both "The Office" and "Breathe". Results follow allItems' order, which is the load order
     * rather than the sorted order, and the counter restarts at 1.
     */
    public final void filterItems(String filter) {
        if (filter.length() == 0) {
            return;
        }
        visibleItems.clear();
        for (Channel item : allItems) {
            // Both sides are lower-cased with the default locale before comparing.
            if (item.name.toLowerCase().contains(filter.toLowerCase()))
                visibleItems.add(item);
        }
        gridAdapter.notifyDataSetChanged();
        try {
            cardPosition = 1;
            totalCount = visibleItems.size();
            if (countText != null) {
                countText.setText(cardPosition + " / " + totalCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK button shows a toast and keeps the dialog open when the text is empty; otherwise it
     * closes the dialog and filters the grid. Cancel only closes it.
     */
    public void showSearchDialog() {
        try {
            final Dialog searchDialog = new Dialog(M3uTvSeriesActivity.this);
            LayoutInflater inflater;
            View updateLayout;
            // The search layout is chosen by the same TV check used for the screen layout.
            if (HomeActivity.isTvDevice((UiModeManager) getSystemService(Context.UI_MODE_SERVICE), displayMetrics.densityDpi)) {
                inflater = getLayoutInflater();
                updateLayout = inflater.inflate(R.layout.series_search_dialog_tv, null);
            } else {
                inflater = getLayoutInflater();
                updateLayout = inflater.inflate(R.layout.series_search_dialog, null);
            }
            final EditText input = (EditText) updateLayout.findViewById(R.id.search_et);
            Button searchButton = (Button) updateLayout.findViewById(R.id.search_ok_button);
            Button cancelButton = (Button) updateLayout.findViewById(R.id.search_cancel_button);

            searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            searchDialog.setContentView(updateLayout);
            try {
                searchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (input != null && input.getText().toString().isEmpty()) {
                        Toast.makeText(M3uTvSeriesActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                    } else {
                        if (searchDialog.isShowing())
                            searchDialog.dismiss();
                        searchItems(M3uTvSeriesActivity.this, input.getText().toString());
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchDialog.isShowing())
                        searchDialog.dismiss();
                }
            });
            searchDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * doInBackground does no work and returns null; the task shows the loading indicator in
     * onPreExecute and fills the grid in onPostExecute, both on the main thread.
     */
    public class LoadCategoryTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... urls) {
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            try {
                hideLoadingIndicator();
                try {
                    // List positions 0 and 1 are the Favourites and History entries, so position p
                    // maps to ChannelRepository.m3uSeriesCategories index p - 2; position 5, for example, loads
                    // categories.get(3). This task is started only for positions of 2 or more; if the
                    // selection has moved to Favourites or History since, the index error is caught
                    // here, leaving the lists and flags as they were.
                    ChannelCategory2 category = ChannelRepository.m3uSeriesCategories.get(selectedCategory - 2);
                    // Both flags are cleared because a playlist category is neither the favourites
                    // nor the history view.
                    showingHistory = false;
                    favouritesMode = false;
                    visibleItems.clear();
                    allItems.clear();
                    // Both lists receive the category's Channel references; only visibleItems is
                    // reordered by the sort that follows.
                    visibleItems.addAll(category.channels);
                    allItems.addAll(category.channels);
                    // false because the grid is refreshed unconditionally just below, even when
                    // this fill failed.
                    sortItems(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                try {
                    // The list is filled just above, so the total is only correct here,
                    // after that fill has finished.
                    totalCount = visibleItems.size();
                    if (countText != null) {
                        countText.setText("1" + " / " + totalCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                hideLoadingIndicator();
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            // The indicator is shown on the UI thread before the task runs, and
            // onPostExecute hides it again even when the refresh fails.
            showLoadingIndicator();
        }
    }

    /**
     * Shown before LoadCategoryTask runs; a layout without the indicator view only prints the
     * caught exception.
     */
    public void showLoadingIndicator() {
        try {
            findViewById(R.id.small_connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * p1 stands for the default order, p4 for ascending and p5 for descending by name. Each
     * checkbox unchecks the other two and commits its value under stb_series_sort_Pref_name. p4
     * and p5 also re-sort and refresh the grid; p1 only saves the choice, and sortItems leaves the
     * default order as loaded on the next category load.
     */
    public final void showSortDialog() {
        try {
            final Dialog sortDialog = new Dialog(M3uTvSeriesActivity.this, android.R.style.Theme_Holo_Dialog);
            sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog_tv);
            } else {
                sortDialog.setContentView(R.layout.sort_option_m3u_dialog);
            }
            // The dialog enter and exit animations come from R.style.DialogAnimation.
            sortDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1CheckBox = (CheckBox) sortDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p4CheckBox = (CheckBox) sortDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5CheckBox = (CheckBox) sortDialog.findViewById(R.id.p5_checkbox);

            // -- Restore previous selection
            SharedPreferences seriesSortPrefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String seriesSortPrefName = seriesSortPrefs.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("M3uTvSeriesActivity", "=>: " + seriesSortPrefName);
            // Saved values "stb_series_sort_latest" and "stb_series_sort_rating" leave every
            // checkbox unchecked, and so does any unknown value.
            if (seriesSortPrefName.equals("stb_series_sort_default"))
                p1CheckBox.setChecked(true);
            else if (!(seriesSortPrefName.equals("stb_series_sort_latest") || seriesSortPrefName.equals("stb_series_sort_rating"))) {
                if (seriesSortPrefName.equals("stb_series_sort_ascending"))
                    p4CheckBox.setChecked(true);
                else if (seriesSortPrefName.equals("stb_series_sort_descending"))
                    p5CheckBox.setChecked(true);
            }

            // -- Set new value on check
            p1CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p4CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    // commit writes synchronously, so sortItems reads the new value when it runs
                    // right after.
                    editor.commit();
                }
            });
            p4CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1CheckBox.setChecked(false);
                    p5CheckBox.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    resortItems(M3uTvSeriesActivity.this, true);
                }
            });
            p5CheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p1CheckBox.setChecked(false);
                    p4CheckBox.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE).edit();
                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    resortItems(M3uTvSeriesActivity.this, true);
                }
            });
            sortDialog.setCancelable(true);
            sortDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static forwarders that call the instance method on the passed activity.
     */
    public static void openSortDialog(M3uTvSeriesActivity obj) {
        obj.showSortDialog();
    }

    public static void searchItems(M3uTvSeriesActivity obj, String searchKey) {
        obj.filterItems(searchKey);
    }

    public static void resortItems(M3uTvSeriesActivity obj, boolean readd) {
        obj.sortItems(readd);
    }


    /**
     * Reads the saved sort choice. The default, latest and rating values leave visibleItems in
     * load order; ascending and descending sort it by name ignoring case, so "b", "A", "c" become
     * A, b, c or c, b, A. Collections.sort is stable, so equal names keep their relative order.
     * readd also refreshes the grid and selects the first cell.
     */
    public final void sortItems(boolean readd) {
        try {
            // -- Retrieve sort preference
            SharedPreferences seriesSortPrefs = getSharedPreferences("stb_series_sort_Pref", Context.MODE_PRIVATE);
            String seriesSortPrefName = seriesSortPrefs.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            if (!(seriesSortPrefName.equals("stb_series_sort_default") || seriesSortPrefName.equals("stb_series_sort_latest")
                    || seriesSortPrefName.equals("stb_series_sort_rating"))) {
                if (seriesSortPrefName.equals("stb_series_sort_ascending")) {
                    // A raw Comparator is used, so each element is cast to Channel inside compare.
                    Collections.sort(visibleItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Channel p1 = (Channel) o1;
                            Channel p2 = (Channel) o2;
                            int result = 0;
                            try {
                                // When either name is null the pair compares as equal, leaving
                                // those items in their current relative order.
                                if (p1.name != null && p2.name != null) {
                                    result = p1.name.compareToIgnoreCase(p2.name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (seriesSortPrefName.equals("stb_series_sort_descending")) {
                    Collections.sort(visibleItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Channel p1 = (Channel) o1;
                            Channel p2 = (Channel) o2;
                            int result = 0;
                            try {
                                if (p1.name != null && p2.name != null) {
                                    // The arguments are swapped compared with the ascending
                                    // comparator, which reverses the order.
                                    result = p2.name.compareToIgnoreCase(p1.name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
            }
            if (readd) {
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the item in history, then picks a player from the "appplayer" value in
     * playerPreferences: "vodijkplayer" opens IjkBoxPlayerActivity, "vodexoplayer" or a missing
     * value opens ExoMoviesMobilePlayerActivity, and any other value opens
     * VlcMoviesMobileActivity. All three receive the same extras.
     */
    public final void playItem(Channel item, int position) {
        try {
            // recordHistory catches its own exceptions, so a history failure never stops playback.
            recordHistory(item);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            SharedPreferences vodPrefs = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
            String vodMethod = vodPrefs.getString("appplayer", "vodexoplayer");
            Intent intent;
            if (vodMethod.equals("vodijkplayer")) {
                intent = new Intent(this, IjkBoxPlayerActivity.class);
                // mIndex is the position in the current filtered and sorted grid and catIndex is
                // the category list position, so favourites and history send 0 and 1. streamId and
                // orgName both carry the item name.
                intent.putExtra("url", item.url);
                intent.putExtra("name", item.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", item.name);
                intent.putExtra("logo", item.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", position);
                intent.putExtra("catIndex", selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", item.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");
            } else if (vodMethod.equals("vodexoplayer")) {
                intent = new Intent(M3uTvSeriesActivity.this, ExoMoviesMobilePlayerActivity.class);
                intent.putExtra("url", item.url);
                intent.putExtra("name", item.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", item.name);
                intent.putExtra("logo", item.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", position);
                intent.putExtra("catIndex", selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", item.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");
            } else {
                intent = new Intent(M3uTvSeriesActivity.this, VlcMoviesMobileActivity.class);
                intent.putExtra("url", item.url);
                intent.putExtra("name", item.name);
                intent.putExtra("description", "");
                intent.putExtra("orgName", item.name);
                intent.putExtra("logo", item.logo);
                intent.putExtra("vodOrSeries", "vod");
                intent.putExtra("mIndex", position);
                intent.putExtra("catIndex", selectedCategory);
                intent.putExtra("sFocus", "natural");
                intent.putExtra("streamId", item.name);
                intent.putExtra("mGenre", "");
                intent.putExtra("mYear", "");
                intent.putExtra("portal", "abnormal_series");
            }
            // Every player is started for a result with request code 99.
            startActivityForResult(intent, 99);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
