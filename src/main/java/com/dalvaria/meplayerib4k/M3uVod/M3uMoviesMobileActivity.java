/*
 * Shows VOD channels from ChannelRepository as a category list beside a poster grid, and starts a
 * player activity for the channel the user picks. Clicking a category row rebuilds allItems and
 * displayedItems from the favourites store, the history store or a repository category. A
 * repository category arrives through LoadCategoryTask, or through a PIN dialog for adult names,
 * and sortItems then orders displayedItems by the saved sort preference before the adapter is
 * notified. Search narrows displayedItems from allItems. Long-press dialogs edit history or
 * favourites, then rebuild the lists and the shared ChannelRepository.favouriteNames. Favourite
 * and history entries are AppConstants.keyPrefix plus a channel name, resolved through
 * Channel.channelMap, and a Handler redraws the clock every 20 seconds until onDestroy.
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalvaria.meplayerib4k.ExoMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.dalvaria.meplayerib4k.IjkMoviesMobilePlayerActivity;
import com.dalvaria.meplayerib4k.VlcMoviesMobileActivity;
import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Lists VOD channels by category. Category row 0 is Favourites, row 1 is Last Watched, and row N
 * (N ≥ 2) is ChannelRepository.m3uVodCategories[N - 2]. displayedItems is what the grid shows. allItems
 * is the full set for the current row, and search filters against it.
 */
public class M3uMoviesMobileActivity extends AppCompatActivity {
    /**
     * Set by a grid long-press and cleared when its dialog closes or the category selection moves.
     * While it is true, grid item clicks return at once, so a long-press does not also start
     * playback.
     */
    public boolean suppressClick = false;

    public TextView channelCountView;
    /**
     * Always set to 1 wherever the counter is written, so the text always reads "1 / n", where n
     * is currentPositionCount, the size of displayedItems at that moment.
     */
    public int currentPosition;
    public int currentPositionCount;

    public GridView channelGrid;

    /**
     * The same Vector instance is handed to MovieAdapter, so every change to it must be followed
     * by gridAdapter.notifyDataSetChanged() for the grid to match. allItems is never shown
     * directly; only search reads it.
     */
    public Vector<Channel> displayedItems = new Vector<>();
    public Vector<Channel> allItems = new Vector<Channel>();

    public MovieAdapter gridAdapter;

    /**
     * Only one of these can be true at a time; both false means a repository category is shown.
     * They pick which long-press dialog opens and how onActivityResult reloads.
     */
    public boolean showingHistory=false;
    public boolean showingFavourites=false;
    /**
     * Identifies the one LoadCategoryTask whose result may still be applied. A category click
     * nulls it, so any earlier task finds a mismatch in onPostExecute and drops its result.
     */
    private AsyncTask<String, Void, String> currentLoadTask;
    /**
     * The name of the channel whose favourites dialog was opened last. The dialog buttons read
     * this field at click time, not the channel captured when the dialog was built.
     */
    public String pendingName ="";

    /**
     * The category row last clicked, passed to the player as catIndex. It keeps its default 0
     * until a row is clicked.
     */
    public int categoryIndex;

    public RelativeLayout topLayout;
    public ListView categoryList;

    public TextView dateTimeView;
    public EditText searchEditText;
    public ImageButton searchButton;
    public Button sortButton;

    /**
     * Read by timeUpdater so the 20-second clock loop stops rescheduling itself once the activity
     * is gone.
     */
    public boolean destroyed = false;

    /**
     * Static, so it is created by the first instance and reused by every later one. history, by
     * contrast, is built anew in each onCreate.
     */
    public static FavouritesStore favourites = null;
    public HistoryStore history;

    /**
     * Read from a boolean resource, so its value depends on the resource qualifiers of the device
     * configuration.
     */
    public boolean isTablet;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        setContentView(R.layout.activity_m3u_movies_mobile);

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // The background drawable is loaded asynchronously into a CustomTarget. The bar shows
            // the fallback colour while loading or after a failure, and the drawable replaces it
            // once it is ready.
            Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new CustomTarget() {
                @Override public void onResourceReady(Object resource, Transition transition) {
                    Drawable drawable = (Drawable) resource;
                    topLayout.setBackground(drawable);
                }

                @Override public void onLoadFailed(Drawable placeholder) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));
                }

                // Called when the load begins, so the bar has a solid colour before the drawable
                // arrives.
                @Override public void onLoadStarted(Drawable errorDrawable) {
                    topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override public void onLoadCleared(Drawable placeholder) {
                }
            });
        } catch (Exception e) {
            // Reached only if starting the Glide request throws. The same fallback colour is used
            // as in the failure callback.
            topLayout.setBackgroundColor(ContextCompat.getColor(M3uMoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView name =  findViewById(R.id.movie_name_is);
        TextView genre =  findViewById(R.id.genre);
        TextView age =  findViewById(R.id.age);
        TextView year =  findViewById(R.id.year);
        TextView length =  findViewById(R.id.length);
        RatingBar ratingBar =  findViewById(R.id.rating_bar);
        TextView director = findViewById(R.id.director);
        TextView actor =  findViewById(R.id.actors);
        TextView description =  findViewById(R.id.description);
        ImageView poster =  findViewById(R.id.poster);

        displayedItems.clear();
        allItems.clear();
        // Both branches keep the screen on and go fullscreen. Tablets also change the decor view's
        // system UI flags, hide any framework action bar and call HomeActivity.hideSystemUi.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(this);
        }else{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        try{
            dateTimeView = findViewById(R.id.vod_date_time);

            Calendar c = Calendar.getInstance();

            // A 24-hour "HH:mm" time joined with the full weekday, day, month name and year by " |
            // ". timeUpdater repeats the same formatting every time it runs.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            dateTimeView.setText(timeFormat.format(c.getTime())+ " | "+dateFormat.format(c.getTime()));
            Handler mHandler = new Handler();
            // The first refresh comes 20 seconds after creation. Each run of timeUpdater then
            // schedules the next until destroyed is true.
            mHandler.postDelayed(timeUpdater, 20000);
        }catch (Exception e){
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The null check keeps the store that an earlier instance created, since the field is
        // static.
        if(favourites==null){ favourites = new FavouritesStore(this); }
        history = new HistoryStore(this);

        // Must stay "no" here: gridAdapter is not built yet, and "yes" would call
        // notifyDataSetChanged on it. Only the shared favouriteNames list is rebuilt.
        refreshFavourites("no");

        categoryList =  findViewById(R.id.cat_list);
        channelGrid =  findViewById(R.id.vod_chan_list);
        channelCountView =  findViewById(R.id.channels_count);

        // Links the two views for focus navigation, so moving right from the category list lands
        // on the grid and moving left returns.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        channelGrid.setNextFocusLeftId(R.id.cat_list);

        categoryList.setAdapter(new CategoryListAdapter(this, ChannelRepository.m3uVodCategoryNames()));
        categoryList.requestFocus();
        // Row 2 is the first repository category, because rows 0 and 1 are Favourites and Last
        // Watched. This highlights the same category that the grid is filled with just below,
        // m3uVodCategories.get(0) (2 - 2 = 0).
        categoryList.setSelection(2);

        displayedItems.clear();
        allItems.clear();
        // ChannelRepository.m3uVodCategories must not be empty. get(0) throws outside any catch and
        // onCreate fails.
        ChannelCategory2 firstCategory = ChannelRepository.m3uVodCategories.get(0);
        displayedItems.addAll(firstCategory.channels);
        allItems.addAll(firstCategory.channels);
        // false, because gridAdapter is still null here. The adapter built next wraps the already
        // sorted displayedItems, so no separate notify is needed.
        sortItems(false);

        // The adapter keeps a reference to displayedItems, so later clears and refills in this
        // class show up in the grid after each notify.
        gridAdapter = new MovieAdapter(this, R.layout.category_text_item96, displayedItems);
        gridAdapter.notifyDataSetChanged();

        channelGrid.setAdapter(gridAdapter);
        // Shows "1 / n" for the first category, for example "1 / 40" for 40 channels.
        showCount();

        // Every row click first empties both lists. Rows 0 and 1 refill them at once; other rows
        // refill later, through LoadCategoryTask or after a correct PIN.
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try{
                    displayedItems.clear();
                    allItems.clear();
                    // Nulling the current task before any new one starts means a category load
                    // still pending from an earlier click fails its identity check and never
                    // appends to the lists just cleared.
                    currentLoadTask = null;

                    // Stored before the switch so that a later playMovie reports the row clicked,
                    // including rows 0 and 1.
                    categoryIndex=position;
                    switch (position) {
                        case 0: // Favorites
                            // The shared name list is rebuilt alongside the grid, so it matches
                            // exactly the favourites that still resolve.
                            ChannelRepository.favouriteNames.clear();
                            showingHistory = false;
                            showingFavourites = true;
                            // Stored entries are KEY_PREFIX plus a channel key. Entries without
                            // the prefix, or whose channel is no longer in Channel.channelMap, are
                            // skipped. The per-entry try keeps one bad entry from stopping the
                            // rest.
                            for(String fav: favourites.getAll()){
                                try{
                                    if (fav.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())) != null) {
                                        displayedItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                        ChannelRepository.favouriteNames.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())).name);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            // Selection goes back to the first item because the grid contents have
                            // been replaced.
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                            break;
                        case 1: // Last Watched
                            showingHistory = true;
                            showingFavourites = false;
                            try{
                                // The loop runs from the last stored entry to the first, so the
                                // most recently added entry shows first. Entries that no longer
                                // resolve through channelMap are skipped.
                                Vector<String> items = history.getAll();
                                for (int j = items.size() - 1; j >= 0; j--) {
                                    String fav = items.get(j);
                                    if (fav.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length()))!=null) {
                                        displayedItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Last Watched
                            gridAdapter.notifyDataSetChanged();
                            channelGrid.invalidate();
                            channelGrid.setSelection(0);
                            break;
                        default: // Specific category
                            showingHistory = false;
                            showingFavourites = false;
                            // If category name is Adults or Adult, show pin
                            ChannelCategory2 cat = ChannelRepository.m3uVodCategories.get(position - 2);
                            // The test is a case-insensitive substring match, so any name
                            // containing "adult", such as "ADULT Movies", asks for the PIN.
                            if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                                // The lists were cleared above, so notifying now empties the grid
                                // while the PIN dialog is open.
                                gridAdapter.notifyDataSetChanged();
                                showPinDialog(cat);
                            } else {
                                // The lists stay empty until onPostExecute appends this category's
                                // channels, sorts them and notifies the grid.
                                new LoadCategoryTask(cat).execute();
                            }
                            break;
                    }
                    try{
                        // This runs before an asynchronous load or a PIN entry fills the lists, so
                        // for those rows it shows "1 / 0" until showCount runs after the fill.
                        currentPosition = 1;
                        currentPositionCount = displayedItems.size();
                        if(channelCountView!=null){
                            channelCountView.setText(currentPosition+" / "+currentPositionCount);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Moving the category selection clears any long-press block left on grid
                    // clicks.
                    suppressClick = false;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                try{
                    // Blocks the click that can follow a long-press, because the long-press
                    // listener does not consume the event.
                    if(suppressClick){ return; }
                    // position indexes displayedItems, so after a search it refers to the filtered
                    // list, not to allItems.
                    Channel mCurrentChannel = displayedItems.get(position);
                    if (mCurrentChannel != null) playMovie(mCurrentChannel, position);
                    else Toast.makeText(M3uMoviesMobileActivity.this, "Play Error...", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before any dialog is built. The dialog buttons clear it again, and so does
                // the early return for a null channel.
                suppressClick = true;
                // In Last Watched the long-press offers deletion from history. In every other view
                // it offers adding to or removing from favourites.
                if(showingHistory) {
                    TextView mFeatureText;
                    Button mBtnOkay,mBtnCancel;
                    Dialog mDialog;
                    final Channel mCurrentChannel = displayedItems.get(position);
                    if (mCurrentChannel == null) return false;

                    mDialog = new Dialog(M3uMoviesMobileActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    final View view1 = inflater.inflate(R.layout.app_history_dialog,null);

                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(view1);
                    try {
                        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mFeatureText = view1.findViewById(R.id.history_text);
                    mBtnOkay = view1.findViewById(R.id.dialog_yes);
                    mBtnCancel = view1.findViewById(R.id.dialog_no);

                    // Not cancelable, so only the two buttons close it, and both reset
                    // suppressClick.
                    mDialog.setCancelable(false);

                    mFeatureText.setText("Do you want to delete " + mCurrentChannel.name+" from history?");

                    final Dialog finalMDialog1 = mDialog;
                    mBtnOkay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try{
                                // History entries are KEY_PREFIX plus the channel name, and
                                // lookups strip the prefix to query Channel.channelMap. Entries resolve
                                // only if that map is keyed by name.
                                history.remove(AppConstants.keyPrefix+ mCurrentChannel.name);
                                // After the removal, both lists are rebuilt from the store in the
                                // same newest-first order as the Last Watched row, so the grid
                                // drops the deleted entry.
                                displayedItems.clear();
                                allItems.clear();
                                // Last Watched
                                Vector<String> items = history.getAll();
                                for (int j = items.size() - 1; j >= 0; j--) {
                                    String fav = items.get(j);
                                    if (fav.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length()))!=null) {
                                        displayedItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                        allItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                    }
                                }


                                gridAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                // Focus is taken off the category list so the rebuilt grid is not
                                // left behind a focused category row.
                                categoryList.clearFocus();

                                try{
                                    currentPosition = 1;
                                    currentPositionCount = displayedItems.size();
                                    if(channelCountView!=null){
                                        channelCountView.setText(currentPosition+" / "+currentPositionCount);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                // Cleared only after a successful rebuild; if the rebuild throws,
                                // the flag stays set and the dialog stays open.
                                suppressClick = false;
                                if (finalMDialog1 !=null && finalMDialog1.isShowing()) {
                                    finalMDialog1.dismiss();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    final Dialog finalMDialog = mDialog;
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                suppressClick = false;
                                if (finalMDialog !=null && finalMDialog.isShowing()) { finalMDialog.dismiss(); }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                    mDialog.show();
                }else{
                    TextView mFeatureText;
                    Button mBtnOkay, mBtnCancel;
                    Dialog mDialog;

                    final Channel mCurrentChannel = displayedItems.get(position);
                    if (mCurrentChannel == null) return false;

                    mDialog = new Dialog(M3uMoviesMobileActivity.this);

                    LayoutInflater inflater = getLayoutInflater();
                    final View view1 = inflater.inflate(R.layout.app_fav_dialog,null);

                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mDialog.setContentView(view1);
                    try {
                        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mFeatureText = view1.findViewById(R.id.fav_text);
                    mBtnOkay = view1.findViewById(R.id.dialog_okay);
                    mBtnCancel = view1.findViewById(R.id.dialog_cancel);

                    // Stored in a field because the button listeners below read pendingName when
                    // they run.
                    pendingName = mCurrentChannel.name;

                    // Captured once, so the button text and actions match the view in which the
                    // dialog was opened.
                    boolean finFav = showingFavourites;

                    mDialog.setCancelable(false);
                    if(finFav){
                        mFeatureText.setText(new StringBuilder()
                            .append("Do you want to remove ")
                            .append(mCurrentChannel.name)
                            .append(" from Favorite?")
                            .toString()
                        );
                        mBtnOkay.setText("Remove");

                        final Dialog finalMDialog1 = mDialog;
                        mBtnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In the Favourites view the entry is removed and both lists and
                                // favouriteNames are rebuilt in store order, so the grid no longer
                                // shows it.
                                favourites.remove(AppConstants.keyPrefix+pendingName);
                                displayedItems.clear();
                                allItems.clear();
                                // Cleared together with the grid lists, so the shared name list
                                // matches the favourites that still resolve.
                                ChannelRepository.favouriteNames.clear();
                                for(String fav: favourites.getAll()){
                                    try{
                                        if (fav.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())) != null) {
                                            displayedItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                            allItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())).name);
                                        }

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                Log.d("M3uMoviesMobileActivity", "onClick: "+displayedItems.size());
                                gridAdapter.notifyDataSetChanged();
                                channelGrid.invalidate();
                                categoryList.clearFocus();
                                Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();

                                try{
                                    currentPosition = 1;
                                    currentPositionCount = displayedItems.size();
                                    if(channelCountView!=null){
                                        channelCountView.setText(currentPosition+" / "+currentPositionCount);
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }




                                // This button has no try block, so an exception during the rebuild
                                // would leave suppressClick set.
                                suppressClick = false;
                                if (finalMDialog1.isShowing()) {
                                    finalMDialog1.dismiss();
                                }
                            }
                        });

                        final Dialog finalMDialog = mDialog;
                        mBtnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    suppressClick = false;
                                    if (finalMDialog.isShowing()) {
                                        finalMDialog.dismiss();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        // The label depends on whether the entry is already stored. For example, a
                        // channel already stored gets "Remove"; any other gets "Add".
                        if(favourites.getAll().contains(AppConstants.keyPrefix+pendingName)) {
                            mFeatureText.setText(new StringBuilder()
                                .append("Do you want to remove ")
                                .append(mCurrentChannel.name)
                                .append(" from Favourite?")
                                .toString()
                            );
                            mBtnOkay.setText("Remove");
                        }else{
                            mFeatureText.setText(new StringBuilder()
                                .append("Do you want to add ")
                                .append(mCurrentChannel.name)
                                .append(" to Favourite?")
                                .toString()
                            );
                            mBtnOkay.setText("Add");
                        }

                        final Dialog finalMDialog1 = mDialog;
                        mBtnOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The store is checked again at click time, so the button toggles
                                // according to the current store content, whatever the label said.
                                Vector<String> items = favourites.getAll();
                                if(items.contains(AppConstants.keyPrefix+pendingName)) {
                                    favourites.remove(AppConstants.keyPrefix+pendingName);
                                    Toast.makeText(getBaseContext(),"Removed From Favorites.", Toast.LENGTH_LONG).show();
                                }else{
                                    favourites.add(AppConstants.keyPrefix+pendingName);
                                    Toast.makeText(getBaseContext(),"Added To Favorites.", Toast.LENGTH_LONG).show();
                                }

                                // Outside the Favourites view the grid's lists do not change; only
                                // favouriteNames is rebuilt and the grid is notified to redraw.
                                refreshFavourites("yes");

                                suppressClick = false;
                                if (finalMDialog1.isShowing()) {
                                    finalMDialog1.dismiss();
                                }
                            }
                        });

                        final Dialog finalMDialog = mDialog;
                        mBtnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    suppressClick = false;
                                    if (finalMDialog.isShowing()) {
                                        finalMDialog.dismiss();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    mDialog.show();
                }

                // The event is left unconsumed, which is why suppressClick is needed to stop the
                // item click that may follow.
                return false;

            }
        });

        channelGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       final int position, long id) {
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sortButton =  findViewById(R.id.sort_btn);
        // Opens the sort choice dialog through the static helper on this activity.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog(M3uMoviesMobileActivity.this);
            }
        });

        searchEditText =  findViewById(R.id.search_et);
        searchButton =  findViewById(R.id.movie_drama_search_button);
        LinearLayout searchLayout =  findViewById(R.id.search_dialog);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trim;
                // Only text of length zero gets the toast. For text of spaces only, trim below
                // returns "", and filterBySearch then leaves the grid unchanged.
                if ((searchEditText != null && searchEditText.getText().toString().isEmpty())) {
                    Toast.makeText(M3uMoviesMobileActivity.this, "no text found to search", Toast.LENGTH_SHORT).show();
                } else {
                    // Trimming removes outer spaces only; for example, "  star wars " becomes
                    // "star wars" and still matches the inner space.
                    trim = searchEditText.getText().toString().trim();
                    filterBySearch(trim);
                }


            }
        });

    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so the next timeUpdater run does not schedule another.
        destroyed = true;
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        Log.d("M3uMoviesMobileActivity", "onActivityResult req=" + reqCode + ", res=" + resCode);
        // Only request code 7274 is acted on; any other result is just logged.
        switch (reqCode) {
            case 7274:
                try{
                    // In the Favourites view the grid is rebuilt from the store, so removals made
                    // elsewhere are reflected. In other views only the favouriteNames list is
                    // refreshed.
                    if(showingFavourites){
                        // Inside the try, so this return skips the rebuild and the counter update.
                        if(favourites==null) return;
                        displayedItems.clear();
                        allItems.clear();
                        ChannelRepository.favouriteNames.clear();
                        for(String fav: favourites.getAll()) {
                            try {
                                if (fav.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())) != null) {
                                    displayedItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                    allItems.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())));
                                    ChannelRepository.favouriteNames.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())).name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        gridAdapter.notifyDataSetChanged();
                        channelGrid.invalidate();
                        categoryList.clearFocus();

                        try{
                            currentPosition = 1;
                            currentPositionCount = displayedItems.size();
                            if(channelCountView!=null){
                                channelCountView.setText(currentPosition+" / "+currentPositionCount);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        try{
                            // Refreshes favouriteNames and redraws the grid without changing its
                            // contents.
                            refreshFavourites("yes");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

    public final void playMovie(Channel mCurrentChannel, int position) {

        try {
            // History is written before the player is chosen, so an entry is kept even if starting
            // the player fails later.
            addToHistory(mCurrentChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the preference "appplayer", defaulting to "vodexoplayer". "vodijkplayer" picks
        // IjkMoviesMobilePlayerActivity, "vodexoplayer" picks ExoMoviesMobilePlayerActivity, and
        // any other value picks VlcMoviesMobileActivity.
        String appPlayerName = getSharedPreferences("playerPreferences", MODE_PRIVATE).getString("appplayer", "vodexoplayer");
        Class clazz;
        if(appPlayerName.equals("vodijkplayer")){
            clazz = IjkMoviesMobilePlayerActivity.class;
            Intent intent = new Intent(M3uMoviesMobileActivity.this, clazz);
            intent.putExtra("url", mCurrentChannel.url);
            intent.putExtra("name", mCurrentChannel.name);
            // streamId and orgName both carry the channel name. description, mGenre and mYear are
            // sent empty, and the extras are the same in all three branches.
            intent.putExtra("streamId", mCurrentChannel.name);
            intent.putExtra("description", "");
            intent.putExtra("orgName", mCurrentChannel.name);
            intent.putExtra("logo", mCurrentChannel.logo);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mGenre", "");
            intent.putExtra("mYear", "");
            // mIndex is the position in displayedItems, so after a search or sort it refers to
            // that filtered or sorted order. catIndex is the row number, so 0 and 1 mean
            // Favourites and Last Watched.
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", categoryIndex);
            intent.putExtra("sFocus", "natural");
            // All three branches start the player with request code 99, which onActivityResult
            // does not handle.
            startActivityForResult(intent, 99);
        }else if(appPlayerName.equals("vodexoplayer")){
            clazz = ExoMoviesMobilePlayerActivity.class;
            Intent intent = new Intent(M3uMoviesMobileActivity.this, clazz);
            intent.putExtra("url", mCurrentChannel.url);
            intent.putExtra("name", mCurrentChannel.name);
            intent.putExtra("streamId", mCurrentChannel.name);
            intent.putExtra("description", "");
            intent.putExtra("orgName", mCurrentChannel.name);
            intent.putExtra("logo", mCurrentChannel.logo);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mGenre", "");
            intent.putExtra("mYear", "");
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", categoryIndex);
            intent.putExtra("sFocus", "natural");
            startActivityForResult(intent, 99);
        }else{
            clazz = VlcMoviesMobileActivity.class;
            Intent intent = new Intent(M3uMoviesMobileActivity.this, clazz);
            intent.putExtra("url", mCurrentChannel.url);
            intent.putExtra("name", mCurrentChannel.name);
            intent.putExtra("streamId", mCurrentChannel.name);
            intent.putExtra("description", "");
            intent.putExtra("orgName", mCurrentChannel.name);
            intent.putExtra("logo", mCurrentChannel.logo);
            intent.putExtra("vodOrSeries", "vod");
            intent.putExtra("mGenre", "");
            intent.putExtra("mYear", "");
            intent.putExtra("mIndex", position);
            intent.putExtra("catIndex", categoryIndex);
            intent.putExtra("sFocus", "natural");
            startActivityForResult(intent, 99);
        }
    }

    /**
     * Loads one category into the lists. The caller must clear both lists first, because
     * onPostExecute only appends. The grid is notified there too.
     */
    public class LoadCategoryTask extends AsyncTask<String, Void, String> {

        public ChannelCategory2 category;

        public LoadCategoryTask(ChannelCategory2 category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread when execute is called, making this task the only one whose
            // result will be applied.
            currentLoadTask = this;
        }

        @Override
        protected String doInBackground(String... params) {
            // No work is done off the main thread. The task only defers the list fill to
            // onPostExecute on the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A later category click nulls currentLoadTask or replaces it, so a stale task ends
            // here. Clearing the field afterwards also stops the same task from applying twice.
            if (currentLoadTask != this)
                return;
            currentLoadTask = null;
            try {
                displayedItems.addAll(category.channels);
                allItems.addAll(category.channels);
                // false: notification and reset to the top happen just below.
                sortItems(false);
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
                showCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The counter once a list has loaded: "1 / size".
     */
    public final void showCount() {
        // Used after a list fill so the counter reads "1 / size", for example "1 / 0" for an empty
        // category.
        currentPosition = 1;
        currentPositionCount = displayedItems.size();
        if (channelCountView != null) {
            channelCountView.setText(currentPosition + " / " + currentPositionCount);
        }
    }

    public final void addToHistory(Channel mCurrentChannel) {
        try{
            // Entries are keyed by keyPrefix plus the name. Since duplicates are skipped,
            // replaying a channel does not move it within history.
            if (mCurrentChannel != null && history!=null && !history.getAll().contains(AppConstants.keyPrefix+ mCurrentChannel.name)) {
                history.add(AppConstants.keyPrefix+ mCurrentChannel.name);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void filterBySearch(String filter) {
        // An empty filter leaves displayedItems as it is, so clearing the search text does not
        // restore the full list.
        if (filter.length() != 0) {
            displayedItems.clear();
            for (Channel movieStream: allItems) {
                // Case-insensitive substring match on the name; for example, "MAN" matches
                // "Batman". Items with a null name would throw here.
                if (movieStream.name.toLowerCase().contains(filter.toLowerCase())) {
                    displayedItems.add(movieStream);
                }
            }
            // Results follow allItems order, which sortItems never reorders, so a search result is
            // not in the chosen sort order.
            gridAdapter.notifyDataSetChanged();

            try{
                currentPosition = 1;
                currentPositionCount = displayedItems.size();
                if(channelCountView!=null){
                    channelCountView.setText(currentPosition+" / "+currentPositionCount);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /**
     * Asks for the PIN before showing a protected category. The caller has already cleared both
     * lists. On a correct PIN the channels are appended, sorted and counted.
     * Cancel leaves the grid empty.
     */
    public void showPinDialog(ChannelCategory2 cat) {
        try{
            // The entered PIN is compared with AppConstants.parentalPin only when OK is pressed.
            // The dialog stays open after a wrong PIN so the user can retry.
            final Dialog d = new Dialog(M3uMoviesMobileActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.lock_dialog, null);
            EditText lock_et = view.findViewById(R.id.lock_et);
            Button mOk_btn = view.findViewById(R.id.lock_ok_button);
            Button mCancel_btn = view.findViewById(R.id.lock_cancel_button);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(view);

            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mOk_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both conditions test for an empty string, so an empty field shows a toast
                    // and never reaches the PIN comparison.
                    if (lock_et.getText().toString().equals("") || lock_et.getText().toString().isEmpty()) {
                        Toast.makeText(M3uMoviesMobileActivity.this, "Field cannot be empty",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Exact comparison with AppConstants.parentalPin, with no trimming, so
                    // surrounding spaces fail.
                    if (lock_et.getText().toString().equals(AppConstants.parentalPin)) {
                        // Appends to lists the caller cleared, then sorts by the saved preference
                        // and resets the grid to the top.
                        displayedItems.addAll(cat.channels);
                        allItems.addAll(cat.channels);
                        sortItems(false);
                        gridAdapter.notifyDataSetChanged();
                        channelGrid.setSelection(0);
                        showCount();
                        if (d.isShowing()) {
                            d.dismiss();
                        }
                        return;
                    }
                    Toast.makeText(M3uMoviesMobileActivity.this, "Incorrect Pin",Toast.LENGTH_SHORT).show();
                }
            });

            // Closes the dialog without touching the lists, which stay empty as cleared by the
            // category click.
            mCancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (d.isShowing()) {
                        d.dismiss();
                    }
                }
            });

            d.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public static void openSortDialog(M3uMoviesMobileActivity activity) {
        // Static entry point that forwards to the instance method on the given activity.
        activity.showSortOptions();
    }

    public final void showSortOptions() {
        try{
            // The three checkboxes act as a single choice. Each click unchecks the other two and
            // saves its choice in the "stb_sort_Pref" preferences.
            Dialog d = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(R.layout.sort_option_m3u_mobile_dialog);
            d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            try {
                d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CheckBox p1 =  d.findViewById(R.id.p1_checkbox);
            final CheckBox p4 =  d.findViewById(R.id.p4_checkbox);
            final CheckBox p5 =  d.findViewById(R.id.p5_checkbox);

            SharedPreferences mSharedPreferences = getSharedPreferences("stb_sort_Pref", Activity.MODE_PRIVATE);
            String mSortState = mSharedPreferences.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("M3uMoviesMobileActivity", "=>: "+mSortState);
            // "stb_sort_latest" and "stb_sort_rating" check no box, because this dialog offers
            // only default, ascending and descending.
            if(mSortState.equals("stb_sort_default"))
            { p1.setChecked(true); }
            else if(mSortState.equals("stb_sort_latest")||mSortState.equals("stb_sort_rating"))
            {

            }
            else if(mSortState.equals("stb_sort_ascending"))
            { p4.setChecked(true); }
            else if(mSortState.equals("stb_sort_descending"))
            { p5.setChecked(true); }

            // Saves the default choice without reordering, so the current order stays until a
            // category is loaded again.
            p1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p4.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", Activity.MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    // commit writes synchronously, so sortItems, called right after in the other
                    // two handlers, reads the new value.
                    editor.commit();
                }
            });
            p4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p5.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", Activity.MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();

                    // true makes sortItems notify the grid and scroll to the top, because the list
                    // is already on screen.
                    sortAndRefresh(M3uMoviesMobileActivity.this, true);
                }
            });
            p5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p1.setChecked(false);
                    p4.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("stb_sort_Pref", Activity.MODE_PRIVATE).edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();

                    sortAndRefresh(M3uMoviesMobileActivity.this, true);
                }
            });



            d.setCancelable(true);
            d.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sortAndRefresh(M3uMoviesMobileActivity activity, boolean isRefresh) {
        // Static forwarder to the instance sortItems on the given activity.
        activity.sortItems(isRefresh);
    }

    public final void sortItems(boolean isRefresh) {
        try{
            SharedPreferences mSharedPreferences = getSharedPreferences("stb_sort_Pref", Activity.MODE_PRIVATE);
            // The default "stb_sort_default" applies when nothing has been saved, and it leaves
            // displayedItems in load order.
            String mSortState = mSharedPreferences.getString("stb_sort_Pref_name", "stb_sort_default");

            // Only ascending and descending reorder the list. Default, latest and rating keep the
            // current order, and any unknown value does too.
            if(mSortState.equals("stb_sort_default"))
            {

            }
            else if(mSortState.equals("stb_sort_latest")||mSortState.equals("stb_sort_rating"))
            {

            }
            else if(mSortState.equals("stb_sort_ascending"))
            {
                // Sorts displayedItems in place by name, ignoring case; for example, "beta, Alpha,
                // gamma" becomes "Alpha, beta, gamma".
                Collections.sort(displayedItems, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        int result = 0;
                        try{
                            Channel p1 = (Channel) o1; Channel p2 = (Channel) o2;
                            // A pair in which either name is null compares as equal, so those
                            // items keep their places relative to that item. Exceptions in the
                            // comparator are also turned into 0.
                            if(p1.name !=null && p2.name!=null){
                                result = p1.name.compareToIgnoreCase(p2.name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return result;

                    }
                });
            }
            else if(mSortState.equals("stb_sort_descending"))
            {
                // The arguments are swapped compared with the ascending case; for example, "beta,
                // Alpha, gamma" becomes "gamma, beta, Alpha".
                Collections.sort(displayedItems, new Comparator() {
                    public int compare(Object o1, Object o2) {

                        int result = 0;
                        try{
                            Channel p1 = (Channel) o1; Channel p2 = (Channel) o2;
                            if(p1.name !=null && p2.name!=null){
                                result = p2.name.compareToIgnoreCase(p1.name);
                            }
                        } catch (Exception e) { e.printStackTrace(); }

                        return result;
                    }
                });
            }

            // Callers pass false when they notify the grid themselves, or when gridAdapter does
            // not exist yet, as in onCreate.
            if(isRefresh){
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
                channelGrid.setSelection(0);
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Rebuilds ChannelRepository.favouriteNames from the store, keeping only entries with
     * keyPrefix that resolve in channelMap. The argument is compared with "yes" ignoring case; any
     * other value skips the grid redraw.
     */
    public final void refreshFavourites(String yes) {
        try {
            if(favourites!=null) {
                ChannelRepository.favouriteNames.clear();
                for (String fav : favourites.getAll()) {
                    try {
                        if (fav.startsWith(AppConstants.keyPrefix) && Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())) != null) {
                            ChannelRepository.favouriteNames.add(Channel.channelMap.get(fav.substring(AppConstants.keyPrefix.length())).name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Passing "yes" requires gridAdapter and channelGrid to exist. Otherwise the exception
            // is caught and only logged.
            if(yes.equalsIgnoreCase("yes")) {
                Log.d("M3uMoviesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteNames.size());
                gridAdapter.notifyDataSetChanged();
                channelGrid.invalidate();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run rebuilds the formatters, updates the clock text and schedules itself again 20
     * seconds later, so the loop ends only when destroyed is set.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            try{
                Calendar c = Calendar.getInstance();
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                if(dateTimeView!=null){
                    dateTimeView.setText(timeFormat.format(c.getTime())+ " | "+dateFormat.format(c.getTime()));
                }
                // Each run posts through a new Handler created on the thread running it, which is
                // the main thread here.
                if(!destroyed){ new Handler().postDelayed(timeUpdater, 20000); }
            }catch (Exception e){
                Log.d("DevLog", "Exception in setTime"); }
        }
    };

    @Override
    public boolean onKeyDown(int key_code, KeyEvent key_event) {
        // Back finishes the activity, and the event is still passed on to super.onKeyDown
        // afterwards.
        switch (key_code) {
            case KeyEvent.KEYCODE_BACK: {
                finish();
                break;
            }
            default:
                break;
        }
        return super.onKeyDown(key_code, key_event);
    }
}
