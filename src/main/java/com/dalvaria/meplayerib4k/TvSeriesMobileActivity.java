/*
 * Shows a browsable grid of series beside a category list, with a detail panel that fills from a
 * server call as the grid selection moves. Clicking a category row picks the grid's contents. Row
 * 0 loads all series and rows from 3 load one category through small AsyncTasks, while rows 1 and
 * 2 rebuild the list on the spot from the favourites and history stores. Every mode refills the
 * one shared seriesList and then notifies the adapter, and a saved sort preference read by
 * applySort reorders it. Long-pressing a grid item opens a dialog to add or remove a favourite or
 * delete a history entry, a plain click opens the detail activity, and its return triggers a
 * refresh.
 */
package com.dalvaria.meplayerib4k;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import app.util.LocaleHelper;
import app.util.StringHelper;
import net.http.request.queue.RequestQueueHolder;
import app.core.adapter.CategoryListAdapter;
import app.core.adapter.SeriesGridAdapter;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.SeriesCategory;
import app.core.model.SeriesItem;

import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Most state lives in public fields that the listeners, the two load tasks' pre and post steps and
 * the network callback all read and write. The view-mode flags, seriesList and currentLoadTask
 * together decide what the grid shows and which dialog a long press opens.
 */
public class TvSeriesMobileActivity extends AppCompatActivity {

    /**
     * Rows 0, 1 and 2 are the all, favourites and history entries. Row n from 3 upward maps to
     * ChannelRepository.seriesCategories index n minus 3, so row 3 is category 0.
     */
    public ListView categoryList;
    public GridView seriesGrid;
    /**
     * channelsCountText shows "selectedPosition / channelCount", for example "4 / 120" when the
     * fourth of 120 items is selected.
     */
    public TextView channelsCountText, dateTimeText;
    /**
     * Static, so the first instance that finds it null builds it, and every later instance of this
     * activity reuses the same store.
     */
    public static FavouritesStore favourites;
    public HistoryStore historyStore;
    public SeriesGridAdapter seriesAdapter;
    /**
     * Every view mode clears and refills this same Vector rather than assigning a new one. It is
     * the instance handed to the grid adapter in onCreate, and positions from grid callbacks index
     * into it.
     */
    public Vector<SeriesItem> seriesList = new Vector<>();
    /**
     * Set by a long press and cleared by either dialog button or by a category row selection.
     * While it is true, plain grid clicks return at once instead of opening the detail screen.
     */
    public boolean clickSuppressed = false;

    public ImageButton searchButton;
    public Button sortButton;
    /**
     * True only while the history row's contents are shown. It makes a long press offer deletion
     * from history instead of the favourites toggle.
     */
    public boolean isHistoryView = false;
    /**
     * Set in onDestroy. The clock runnable stops rescheduling itself once it reads true.
     */
    public boolean isDestroyed;
    /**
     * Size of seriesList as last counted, shown after the slash in the counter text.
     */
    public int channelCount;
    /**
     * Stream id of the item last long-pressed outside history view. The favourites dialog buttons
     * read this field when clicked; the item itself is not captured.
     */
    public String selectedSeriesId = "";

    public RelativeLayout topLayout;

    /**
     * One-based position for the counter: grid position 0 is shown as 1.
     */
    public int selectedPosition = 0;
    public EditText searchEditText;

    public TextView movieNameText;
    public TextView genreText;
    public TextView ageText;
    public TextView yearText;
    public TextView lengthText;
    public RatingBar ratingBar;
    public TextView directorText;
    public TextView actorsText;
    public TextView descriptionText;
    public ImageView posterImage;


    /**
     * Filled by loadSeriesInfo from the reply's info object, each falling back to "n/a" when its
     * key is absent, and then copied into the detail views.
     */
    public String seriesName = "";
    public String seriesGenre = "";
    public String seriesCover = "";
    public String seriesPlot = "";
    public String seriesCast = "";
    public String seriesDirector = "";
    public String seriesReleaseDate = "";
    public String seriesRating = "";

    /**
     * A new map is assigned on every grid selection, so its identity also marks which request is
     * the latest; loadSeriesInfo compares against it.
     */
    public HashMap<String, String> requestParams;

    /**
     * True only while the favourites row's contents are shown. It changes what a long press offers
     * and how onActivityResult refreshes.
     */
    public boolean showingFavourites=false;
    /**
     * Points at the load task whose result is still wanted. Any later mode change sets it to null
     * or to a newer task, so an older task's onPostExecute sees it is stale and returns.
     */
    private AsyncTask<String, Integer, String> currentLoadTask;
    public boolean isTablet;
    public DisplayMetrics dm;

    @Override
    public void attachBaseContext(Context base) {
        // The base context is passed through LocaleHelper.wrap before the superclass stores it, so
        // later resource lookups go through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }


    /**
     * Static entry point used by the sort button's listener; it delegates to the instance method
     * of the same name.
     */
    public static void showSortDialog(TvSeriesMobileActivity activity){
        activity.showSortDialog();
    }

    /**
     * Static entry point used by the sort dialog's checkboxes; refresh is passed through
     * unchanged.
     */
    public static void applySort(TvSeriesMobileActivity activity, boolean refresh) {
        activity.applySort(refresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from a boolean resource. It picks which window flags and UI hiding are applied
        // below.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        dm = new DisplayMetrics();
        // dm is handed to StringHelper.displayMetricsBuilder together with the default display
        // before its density and size fields are appended to the log line.
        Log.d("TvSeriesMobileActivity", StringHelper.displayMetricsBuilder(getWindowManager().getDefaultDisplay(),
                dm, "onCreate: ")
                .append(isTablet).append(" ")
                .append(dm.densityDpi).append(" ")
                .append(dm.density).append(" ")
                .append(dm.widthPixels).append(" ")
                .append(dm.heightPixels).toString());
        setContentView(R.layout.activity_tv_series_mobile);


       // Both branches add fullscreen and keep-screen-on. Only the tablet branch also sets the
       // decor view's UI visibility flags, hides the framework action bar when one exists and
       // calls HomeActivity.hideSystemUi.
       if(isTablet) {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           getWindow().getDecorView().setSystemUiVisibility(8);
           ActionBar actionBar = getActionBar();
           if (actionBar != null)
               actionBar.hide();
           HomeActivity.hideSystemUi(this);
       } else {
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
           getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
       }

        try{
            topLayout=findViewById(R.id.top_relative_layout);
            // The header background is a drawable loaded through Glide into a custom target, so
            // the layout can be painted in the callbacks below.
            com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background)).into(new com.bumptech.glide.request.target.CustomTarget() {
                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                    topLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    // On failure the header keeps the flat setting-background color, the same one
                    // used while loading.
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadStarted(Drawable drawable) {
                    // The flat color shows while Glide is still loading, so the header is never
                    // left blank in between.
                    topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
                }

                @Override
                public void onLoadCleared(Drawable drawable) {
                }

            });

        }catch (Exception e){
            // If anything in the Glide setup throws, the header falls back to the same flat color.
            topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();

        }

        movieNameText = findViewById(R.id.movie_name_is);
        genreText = findViewById(R.id.genre);
        ageText = findViewById(R.id.age);
        yearText = findViewById(R.id.year);
        lengthText = findViewById(R.id.length);
        ratingBar = findViewById(R.id.rating_bar);
        directorText = findViewById(R.id.director);
        actorsText = findViewById(R.id.actors);
        descriptionText = findViewById(R.id.description);
        posterImage = findViewById(R.id.poster);

        // The list is emptied before the stores are opened and before the first category is loaded
        // into it below.
        seriesList.clear();
        historyStore = new HistoryStore(TvSeriesMobileActivity.this);
        if (favourites == null)
            favourites = new FavouritesStore( TvSeriesMobileActivity.this);
        // Passing "no" only rebuilds ChannelRepository.favouriteIds. The adapter and grid are not
        // touched because seriesAdapter is not created until later in onCreate.
        refreshFavourites("no");

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        try {
            dateTimeText = (TextView) findViewById(R.id.vod_date_time);

            // The clock is written once here. The first timed refresh is posted 1000 * 20 = 20,000
            // ms later, and the runnable then reschedules itself.
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat time24 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat date =  new SimpleDateFormat("EEEE, dd. MMMM yyyy");
            String onlyTime = time24.format(c.getTime());
            String onlyDate = date.format(c.getTime());
            dateTimeText.setText(onlyTime + " | " + onlyDate);
            Handler time = new Handler();
            time.postDelayed(timeUpdater, 1000 * 20);
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryList = findViewById(R.id.cat_list);
        seriesGrid = findViewById(R.id.vod_chan_list);
        channelsCountText = findViewById(R.id.channels_count);

        // Returning false lets every key, back included, carry on to the grid's normal handling.
        seriesGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                    }
                }
                return false;
            }
        });

        // These two focus links let right and left key presses move between the category list and
        // the grid.
        categoryList.setNextFocusRightId(R.id.vod_chan_list);
        seriesGrid.setNextFocusLeftId(R.id.cat_list);
        CategoryListAdapter catAdapter = new CategoryListAdapter( TvSeriesMobileActivity.this,  ChannelRepository.seriesCategoryNames());
        categoryList.setAdapter(catAdapter);
        categoryList.requestFocus();
        // Row 3 is selected because it maps to seriesCategories index 0, the same category whose
        // series are loaded into the grid just below.
        categoryList.setSelection(3);

        sortButton = (Button) findViewById(R.id.sort_btn);
        sortButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                TvSeriesMobileActivity.showSortDialog( TvSeriesMobileActivity.this);
            }
        });

        seriesList.clear();
        // The grid starts with the first category's series, matching the row selected above.
        SeriesCategory sc1 = ChannelRepository.seriesCategories.get(0);

            seriesList.addAll(sc1.series);
            channelCount = seriesList.size();

        // refresh is false because seriesAdapter does not exist yet. The adapter created next is
        // built from the already sorted list.
        applySort(false);

        // The adapter is given seriesList itself, which is why every later mode refills that
        // Vector in place.
        seriesAdapter = new SeriesGridAdapter( TvSeriesMobileActivity.this, R.layout.category_text_item96, seriesList);
        seriesAdapter.notifyDataSetChanged();
        seriesGrid.setAdapter(seriesAdapter);


        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clearing currentLoadTask makes any load task still in flight drop its
                    // result, because its onPostExecute checks that it is still current.
                    seriesList.clear();
                    currentLoadTask = null;

                    // Rows 0 and 3 upward fill the list later in a task's onPostExecute. Rows 1
                    // and 2 fill it right here.
                    if (position == 0) {
                            new AllSeriesLoadTask().execute(new String[0]);
                    } else {
                        if (position == 1) {
                            // favouriteIds is rebuilt alongside the list, so both hold the same
                            // resolvable entries in store order.
                            ChannelRepository.favouriteIds.clear();
                            TvSeriesMobileActivity.this.isHistoryView = false;
                            showingFavourites = true;
                            Vector<String> al = favourites.getAll();
                            for (String it : al) {
                                try {
                                    // Only entries that carry AppConstants.serverUrl and whose id
                                    // still resolves in SeriesItem.byId are shown; anything else
                                    // is skipped without error.
                                    if (it.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())) != null) {
                                        seriesList.add(SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())));
                                        ChannelRepository.favouriteIds.add(SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())).streamId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);
                        } else if (position == 2) {
                            TvSeriesMobileActivity.this.isHistoryView = true;
                            showingFavourites = false;
                            Vector<String> al2 = historyStore.getAll();
                            // The history vector is walked from its last index down to 0, so the
                            // entry stored last is shown first.
                            for (int i = al2.size() - 1; i >= 0; i--) {
                                String it2 = al2.get(i);
                                try {
                                    if (it2.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(it2.substring(AppConstants.serverUrl.length())) != null) {
                                        seriesList.add(SeriesItem.byId.get(it2.substring(AppConstants.serverUrl.length())));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            seriesAdapter.notifyDataSetChanged();
                            seriesGrid.invalidate();
                            seriesGrid.setSelection(0);
                        } else {
                            // The row position, not a category index, is passed; the task
                            // subtracts 3 itself.
                            new CategoryLoadTask(position).execute(new String[0]);
                        }
                    }

                    try {
                        // For rows 1 and 2 this counts the list just built. For rows 0 and 3
                        // upward the list is still empty at this point, so the text reads
                        // "selectedPosition / 0" until the task's onPostExecute writes "1 / n".
                        channelCount = seriesList.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedPosition + " / " + channelCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            });

        categoryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    try {
                        // A new category row selection clears the long-press flag, so grid clicks
                        // work again even if no dialog button was pressed.
                        clickSuppressed = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try  {
                    // After a long press the flag stays set until a dialog button or a category
                    // selection clears it, so a click in that window opens nothing.
                    if(clickSuppressed) {
                        return;
                    }

                    SeriesItem si = seriesList.get(position);


                    // Only the fields listed are passed to the detail screen. The request code
                    // 7274 is the one onActivityResult checks before refreshing.
                    Intent intent = new Intent(TvSeriesMobileActivity.this, TvSeriesMobileDetailActivity.class);
                    intent.putExtra("seriesName",si.name);
                    intent.putExtra("seriesImage",si.cover);
                    intent.putExtra("releaseDate",si.releaseDate);
                    intent.putExtra("seriesRating",si.rating);
                    intent.putExtra("youtube",si.youtube);
                    intent.putExtra("series_stream_id", si.streamId);

                    startActivityForResult(intent, 7274);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            });

        seriesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // Set before either dialog is built. Each button below clears it again.
                    clickSuppressed = true;

                    // History view offers only deletion. Every other mode, search results
                    // included, offers the favourites toggle.
                    if(isHistoryView) {

                        SeriesItem si = seriesList.get(position);
                        if(si == null)
                            return false;

                        final Dialog dialog = new Dialog(TvSeriesMobileActivity.this);
                        View contents = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(contents);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView alert = (TextView) contents.findViewById(R.id.history_text);
                        Button yes = (Button) contents.findViewById(R.id.dialog_yes);
                        Button no = (Button) contents.findViewById(R.id.dialog_no);
                        // The dialog cannot be dismissed by back or outside taps, so it closes
                        // only through its two buttons, which are also where clickSuppressed is
                        // cleared.
                        dialog.setCancelable(false);

                        alert.setText(getResources().getString(R.string.do_you_want_to_delete) + si.name + getResources().getString(R.string.from_history));

                        yes.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // History keys are serverUrl followed by the stream id, the
                                    // same form the rebuild loop below strips with substring.
                                    historyStore.remove(AppConstants.serverUrl+si.streamId);
                                    seriesList.clear();

                                    Vector<String> al = historyStore.getAll();
                                    // The list is rebuilt newest-first, the same way the history
                                    // row builds it, so the remaining entries keep their order.
                                    for(int i = al.size()-1; i>=0; i--)  {
                                        String it = al.get(i);
                                        try {
                                            if (it.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())) != null) {
                                                seriesList.add(SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    seriesAdapter.notifyDataSetChanged();
                                    seriesGrid.invalidate();
                                    categoryList.clearFocus();

                                    try {
                                        // The counter is reset to "1 / n" with n the size after
                                        // deletion.
                                        selectedPosition = 1;
                                        channelCount = seriesList.size();
                                        if (channelsCountText != null) {
                                            channelsCountText.setText(selectedPosition + " / " + channelCount);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    clickSuppressed = false;
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                try  {
                                    clickSuppressed = false;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        dialog.show();




                    } else {

                        SeriesItem si = seriesList.get(position);
                        if(si == null)
                            return false;

                        final Dialog dialog = new Dialog(TvSeriesMobileActivity.this);
                        View contents = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(contents);
                        try {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView alert = (TextView) contents.findViewById(R.id.fav_text);
                        Button yes = (Button) contents.findViewById(R.id.dialog_okay);
                        Button no = (Button) contents.findViewById(R.id.dialog_cancel);
                        // The id is stored in the field because the yes handlers read
                        // selectedSeriesId when clicked, not when the dialog is built.
                        selectedSeriesId = si.streamId;
                        // The mode is captured once, when the dialog opens. Its value decides
                        // which set of button handlers is installed.
                        boolean isFavourites = showingFavourites;
                        dialog.setCancelable(false);
                        if (isFavourites) {
                            alert.setText(getResources().getString(R.string.do_you_want_to_remove) + si.name + getResources().getString(R.string.from_favourites));
                            yes.setText(getResources().getString(R.string.remove));
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // Removal is followed by rebuilding both seriesList and
                                        // favouriteIds from the store, so the removed item leaves
                                        // the grid at once.
                                        favourites.remove(AppConstants.serverUrl + selectedSeriesId);
                                        seriesList.clear();
                                        ChannelRepository.favouriteIds.clear();
                                        Vector<String> al2 = favourites.getAll();
                                        for (String it2 : al2) {
                                            try {
                                                if (it2.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(it2.substring(AppConstants.serverUrl.length())) != null) {
                                                    seriesList.add(SeriesItem.byId.get(it2.substring(AppConstants.serverUrl.length())));
                                                    ChannelRepository.favouriteIds.add(SeriesItem.byId.get(it2.substring(AppConstants.serverUrl.length())).streamId);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Log.d("TvSeriesMobileActivity", "onClick: " + seriesList.size());
                                        seriesAdapter.notifyDataSetChanged();
                                        seriesGrid.invalidate();
                                        categoryList.clearFocus();
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                        try {
                                            // After removal the counter reads "1 / n", where n is
                                            // the number of favourites that still resolve.
                                            selectedPosition = 1;
                                            channelCount = seriesList.size();
                                            if (channelsCountText != null) {
                                                channelsCountText.setText(selectedPosition + " / " + channelCount);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    clickSuppressed = false;

                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        clickSuppressed = false;

                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            Vector<String> favs = favourites.getAll();
                            // The result only chooses the dialog's wording and the yes button's
                            // label. The yes handler checks again when clicked.
                            boolean isInFavourites = StringHelper.containsAppended(new StringBuilder().append(AppConstants.serverUrl), selectedSeriesId, favs);
                            if (isInFavourites) {
                                alert.setText(getResources().getString(R.string.do_you_want_to_remove) + si.name + getResources().getString(R.string.from_favourites));
                                yes.setText(getResources().getString(R.string.remove));
                            } else {
                                alert.setText(getResources().getString(R.string.do_you_want_to_add) + si.name + getResources().getString(R.string.to_favourite));
                                yes.setText(getResources().getString(R.string.add));
                            }
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The store is checked again at click time, so the toggle acts
                                    // on the favourites as they are then, not as they were when
                                    // the dialog opened.
                                    Vector<String> favs = favourites.getAll();
                                    boolean isInFavourites = StringHelper.containsAppended(new StringBuilder().append(AppConstants.serverUrl), selectedSeriesId, favs);
                                    if (isInFavourites) {
                                        favourites.remove(AppConstants.serverUrl + selectedSeriesId);
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                    } else {

                                        favourites.add(AppConstants.serverUrl + selectedSeriesId);
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                    }
                                    // In this branch the grid's contents stay the same. Only
                                    // favouriteIds is rebuilt and the grid redrawn.
                                    refreshFavourites("yes");
                                    clickSuppressed = false;

                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        clickSuppressed = false;

                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        dialog.show();
                    }
                    // Returning false reports the long press as not consumed; clickSuppressed is
                    // what keeps the matching click from opening the detail screen.
                    return false;
                }
            });

        seriesGrid.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                try {

                    // Each selection builds a fresh parameter map with the stored credentials and
                    // this series' stream id, then starts the detail request.
                    SeriesItem si = seriesList.get(position);
                    if (si != null) {
                        try {
                            requestParams = new HashMap<String, String>();
                            requestParams.clear();
                            requestParams.put("username", AppConstants.username);
                            requestParams.put("password", AppConstants.password);
                            requestParams.put("action", "get_series_info");
                            requestParams.put("series_id", si.streamId);
                            loadSeriesInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The grid position is zero-based and the counter one-based, so position 0
                        // of 120 shows "1 / 120".
                        selectedPosition = position + 1;
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedPosition + " / " + channelCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        //Search

        searchEditText = findViewById(R.id.search_et);
        searchButton = findViewById(R.id.movie_drama_search_button);
        LinearLayout lout=findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank search box only shows a toast. Otherwise the trimmed text goes to
                // filterSeries.
                if(searchEditText !=null && StringHelper.isBlank(searchEditText)){
                    Toast.makeText(TvSeriesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search),
                            Toast.LENGTH_SHORT).show();
                }else {
                    filterSeries(searchEditText.getText().toString().trim());
                }
            }
        });

    }

    /**
     * An empty term leaves everything as it is. Otherwise it clears the favourites and history
     * modes and drops any pending load task before filling the grid with matches.
     */
    public final void filterSeries(String movieToSearch) {
        if(movieToSearch.length()!=0){
            seriesList.clear();
            currentLoadTask = null;
            isHistoryView = false;
            showingFavourites=false;
            // Matching is a case-insensitive substring test over ChannelRepository.allSeries,
            // whatever row was shown before: "war" matches "Star Wars". The matches are not passed
            // through applySort.
            for (SeriesItem item : ChannelRepository.allSeries) {
                if (item.name.toLowerCase().contains(movieToSearch.toLowerCase())) {
                    seriesList.add(item);
                }
            }
            seriesAdapter.notifyDataSetChanged();
            try {

                selectedPosition = 1;
                channelCount = seriesList.size();
                if (channelsCountText != null) {
                    channelsCountText.setText(selectedPosition + " / " + channelCount);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Refreshes the clock text every 20 seconds until the activity is destroyed
    public Runnable timeUpdater = new Runnable() {
        // Each run formats the time as HH:mm and the date as weekday, day, month name and year,
        // joined by " | ".
        @Override
        public void run() {
            try {

                final Calendar c = Calendar.getInstance();
                SimpleDateFormat time24 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat date =  new SimpleDateFormat("EEEE, dd. MMMM yyyy");
                String onlyTime = time24.format(c.getTime());
                String onlyDate = date.format(c.getTime());

                // The null check guards a run that happens before the clock view has been found.
                if(dateTimeText!=null)
                    dateTimeText.setText(onlyTime + " | " + onlyDate);

                // The runnable posts itself again 20,000 ms later. The loop ends only after
                // onDestroy has set isDestroyed.
                if (!TvSeriesMobileActivity.this.isDestroyed) {
                    Handler mainHandler = new Handler();
                    mainHandler.postDelayed(TvSeriesMobileActivity.this.timeUpdater, 1000 * 20);
                }

            } catch (Exception e) {
                Log.d("Tomas", "Exception in setTime");
            }
        }
    };

    /**
     * Defers filling the grid with one category's series to onPostExecute on the main thread.
     */
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {
        public int categoryIndex = 0;


        @Override public void onPreExecute() {
            // This runs on the calling thread during execute, so this task becomes current before
            // the click handler finishes.
            currentLoadTask = this;
        }

        @Override public String doInBackground(String... arg0) {
            // No work happens in the background; the task exists so the list fill runs after the
            // click handler returns.
            return null;
        }

        /**
         * The list is filled here on the main thread; this is where the grid learns of it and
         * jumps back to the first item.
         */
        @Override public void onPostExecute(String result) {
            // A later row click, search or newer task has replaced currentLoadTask, so this result
            // is dropped unchanged.
            if (currentLoadTask != this)
                return;
            currentLoadTask = null;
            isHistoryView = false;
            showingFavourites=false;
            // Row 5, for example, reads seriesCategories index 2. If get throws, seriesList stays
            // as the click handler left it, already cleared.
            try {
                // The first three list entries are "all", favourites and history
                SeriesCategory sc = ChannelRepository.seriesCategories.get(categoryIndex - 3);
                seriesList.clear();
                seriesList.addAll(sc.series);
                // Sorted with refresh false; the adapter is notified just below.
                applySort(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                channelCount = seriesList.size();
                // The counter starts at "1 / n" to match setSelection(0) just above.
                channelsCountText.setText("1 / " + channelCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Receives the clicked list position, not a category index; onPostExecute subtracts 3.
         */
        public CategoryLoadTask(int i) {
            categoryIndex = i;
        }
    }

    /**
     * Same flow as CategoryLoadTask, but it fills the grid with ChannelRepository.allSeries for
     * row 0.
     */
    public class AllSeriesLoadTask extends AsyncTask<String, Integer, String> {

        @Override public void onPreExecute() {
            currentLoadTask = this;
        }

        @Override public String doInBackground(String... arg0) {
            return null;
        }

        @Override public void onPostExecute(String result) {
            // Only the task still registered in currentLoadTask may fill the list.
            if (currentLoadTask != this)
                return;
            currentLoadTask = null;
            isHistoryView = false;
            showingFavourites=false;
            try {
                    seriesList.clear();
                    seriesList.addAll(ChannelRepository.allSeries);
                    // Same as the category task: sort without a refresh, and redraw just
                    // below.
                    applySort(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
                channelCount = seriesList.size();
                // The counter starts at "1 / n" to match the first item being selected.
                channelsCountText.setText("1 / " + channelCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds ChannelRepository.favouriteIds from the favourites store, keeping only keys that
     * start with serverUrl and whose stripped id resolves in SeriesItem.byId. Any needUpdate equal
     * to "yes", case ignored, also redraws the grid; any other value skips that.
     */
    public final void refreshFavourites(String needUpdate) {

        try {
            // If the static store has not been created, favouriteIds is left untouched.
            if (favourites != null) {
                ChannelRepository.favouriteIds.clear();
                Vector<String> al = favourites.getAll();
                for (String it : al) {
                    try {
                        if (it.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())) != null) {
                            ChannelRepository.favouriteIds.add(SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())).streamId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The "no" caller in onCreate relies on this test, because seriesAdapter is still null
            // at that point.
            if(needUpdate.equalsIgnoreCase("yes")) {
                Log.d("TvSeriesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        StringHelper.logIntPair("onActivityResult req=", requestCode, ", res=", resultCode, "TvSeriesMobileActivity");
        // Only returns from the detail screen, started with request code 7274, lead to a refresh.
        // The result code is logged but not checked.
        if (requestCode == 7274)
        {
            try
            {
                // In favourites view the list itself is rebuilt, so items no longer in the store
                // disappear. In any other view only favouriteIds and the grid drawing are
                // refreshed.
                if(showingFavourites) {
                    seriesList.clear();
                    ChannelRepository.favouriteIds.clear();
                    Vector<String> al = favourites.getAll();
                    for (String it : al) {
                        try {
                            if (it.startsWith(AppConstants.serverUrl) && SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())) != null) {
                                seriesList.add(SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())));
                                ChannelRepository.favouriteIds.add(SeriesItem.byId.get(it.substring(AppConstants.serverUrl.length())).streamId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("TvSeriesMobileActivity", "onClick: "+seriesList.size());
                    seriesAdapter.notifyDataSetChanged();
                    seriesGrid.invalidate();
                    categoryList.clearFocus();

                    try {
                        // As after a dialog removal, the counter is reset to "1 / n" for the
                        // rebuilt favourites list.
                        selectedPosition = 1;
                        channelCount = seriesList.size();
                        if (channelsCountText != null) {
                            channelsCountText.setText(selectedPosition + " / " + channelCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a series-info request for the parameters last placed in requestParams and, on reply,
     * fills the detail panel's fields, poster and rating bar.
     */
    public final void loadSeriesInfo() {

        RequestQueueHolder requestQueue2 = RequestQueueHolder.getInstance(this);
        // The map in place when the request is made is kept so onResponse can tell whether a newer
        // selection has replaced requestParams since.
        final HashMap<String, String> sentParams = requestParams;
        // The endpoint is serverUrl followed by apiPath, sent as a POST with a form-encoded body.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // A reply for a series that is no longer selected is ignored.
                if (sentParams != requestParams) return;
                String response = (String) o;
                try {
                    // A reply that is not a JSON object throws here. The catch below then logs it
                    // and leaves the panel as it was.
                    JSONObject json = new JSONObject(response);
                   // A reply without "info" is taken as one with every key missing.
                   JSONObject result = json.optJSONObject("info");
                   if (result == null)
                       result = new JSONObject();


                    // Android's JSONObject.getString turns a JSON null into the text "null", which
                    // the rating check below screens out.
                    if (result.has("name")) {
                        seriesName = result.getString("name");
                    } else
                        seriesName = "n/a";

                    if (result.has("cover")) {
                        seriesCover = result.getString("cover");
                    } else
                        seriesCover = "n/a";

                    if (result.has("genre")) {
                        seriesGenre = result.getString("genre");
                    } else
                        seriesGenre = "n/a";

                    if (result.has("plot")) {
                        seriesPlot = result.getString("plot");
                    } else
                        seriesPlot = "n/a";
                    if (result.has("cast")) {
                        seriesCast = result.getString("cast");
                    } else
                        seriesCast = "n/a";

                    if (result.has("rating")) {
                        seriesRating = result.getString("rating");
                    } else
                        seriesRating = "n/a";
                    if (result.has("director")) {
                        seriesDirector = result.getString("director");
                    } else
                        seriesDirector = "n/a";
                    if (result.has("releaseDate")) {
                        seriesReleaseDate = result.getString("releaseDate");
                    } else
                        seriesReleaseDate = "n/a";


                    try {
                        // Only a null or empty cover takes the second branch. Any other string,
                        // the "n/a" default included, is handed to Glide with the placeholder
                        // shown meanwhile.
                        if (seriesCover != null && !seriesCover.isEmpty()) {
                            com.bumptech.glide.Glide.with(TvSeriesMobileActivity.this).load(seriesCover)
                                    .placeholder(R.drawable.placeholderblue1).into(posterImage);
                        } else {
                            com.bumptech.glide.Glide.with(TvSeriesMobileActivity.this).load(Integer.valueOf(R.drawable.placeholderblue1)).into(posterImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    movieNameText.setText(seriesName);
                    // The series reply fills neither field, so age and length are blanked rather
                    // than left from the previous selection.
                    ageText.setText("");
                    genreText.setText(seriesGenre);
                    yearText.setText(seriesReleaseDate);
                    lengthText.setText("");
                    directorText.setText("" + seriesDirector);
                    actorsText.setText("" + seriesCast);
                    descriptionText.setText(seriesPlot);

                    try {
                        Log.d("TvSeriesMobileActivity", "onCreateView: " + seriesRating);
                        // The API rates out of 10, the bar shows 5 stars
                        if (seriesRating != null && !"null".equals(seriesRating) && !seriesRating.isEmpty() && !seriesRating.equalsIgnoreCase("N/A")) {
                            // A rating of "7.6" gives 7.6 / 2 = 3.8 stars. A missing rating is
                            // "n/a", which the case-insensitive test sends to 0 stars.
                            float numberRating = Float.parseFloat(seriesRating) / 2;
                            Log.d("TvSeriesMobileActivity", "onCreateView: " + numberRating);
                            ratingBar.setRating(numberRating);
                        } else {
                            ratingBar.setRating(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Errors are only logged, so the panel keeps whatever the last successful reply
                // put there.
                StringHelper.logError(error, StringHelper.messageBuilder("Volley error : "), "TvSeriesMobileActivity");
            }
        })
        {
            // Request parameters
            @Override
            public Map<String, String> getParams() {
                // When no parameter map has been set, null is returned and the request goes out
                // without a body.
                if(requestParams ==null) return null;
                Map<String, String> params = new HashMap<String, String>();
                // The entries are copied into a new map from requestParams as it stands when the
                // request asks for its parameters.
                for (String key : requestParams.keySet()) {
                    params.put(key,requestParams.get(key));
                }
                return params;
            }

            // Request headers
            @Override
            public Map<String, String> getHeaders() {
                // The header declares the same form encoding that a POST with getParams uses for
                // its body.
                return StringHelper.singletonMap("Content-Type", "application/x-www-form-urlencoded");
            }
        };
        // The request is handed to the queue and returns at once; onResponse runs when the reply
        // arrives.
        requestQueue2.addToRequestQueue(strReq);
    }

    @Override
    public void onDestroy() {
        // The flag is set before the superclass teardown so a clock run after this point stops
        // rescheduling.
        this.isDestroyed = true;
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The activity finishes, and the key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            // finish is called first, then the key is passed on to the default handling as well.
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the sort dialog with the saved choice checked. Each checkbox acts like a radio button:
     * it unchecks the others and stores its own key.
     */
    public final void showSortDialog() {
        try {
            // A Holo dialog theme is used without a title, with the slide animation style and a
            // transparent window background.
            final Dialog settingsDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
            settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setContentView(R.layout.sort_option_dialog_tv);
            WindowManager.LayoutParams wmlp = settingsDialog.getWindow().getAttributes();
            wmlp.windowAnimations = R.style.DialogAnimation;
            try {
                settingsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox p1 = (CheckBox) settingsDialog.findViewById(R.id.p1_checkbox);
            final CheckBox p2 = (CheckBox) settingsDialog.findViewById(R.id.p2_checkbox);
            final CheckBox p3 = (CheckBox) settingsDialog.findViewById(R.id.p3_checkbox);
            final CheckBox p4 = (CheckBox) settingsDialog.findViewById(R.id.p4_checkbox);
            final CheckBox p5 = (CheckBox) settingsDialog.findViewById(R.id.p5_checkbox);

            // With nothing saved yet the default key is returned, so the first checkbox starts
            // checked.
            SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String selectedText = sortPref.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            Log.d("TvSeriesMobileActivity", "=>: " + selectedText);
            // A stored value matching none of these five leaves every box unchecked.
            if (selectedText.equals("stb_series_sort_default")) {
                p1.setChecked(true);
            } else if (selectedText.equals("stb_series_sort_latest")) {
                p2.setChecked(true);
            } else if (selectedText.equals("stb_series_sort_rating")) {
                p3.setChecked(true);
            } else if (selectedText.equals("stb_series_sort_ascending")) {
                p4.setChecked(true);
            } else if (selectedText.equals("stb_series_sort_descending")) {
                p5.setChecked(true);
            }

            // This box only stores the default key, which makes applySort leave later fills in
            // their source order.
            p1.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPref.edit();

                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_default");
                    editor.commit();

                }
            });


            // commit returns after the in-memory value is updated, so the applySort call below
            // reads this new key and reorders the grid at once.
            p2.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    p1.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPref.edit();

                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_latest");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });
            // Stores the rating key and reorders the current grid right away with refresh true.
            p3.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    p1.setChecked(false);
                    p2.setChecked(false);
                    p4.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPref.edit();

                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_rating");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });
            // Stores the ascending-name key and re-sorts the grid in place.
            p4.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p5.setChecked(false);

                    SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPref.edit();

                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_ascending");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });
            // Stores the descending-name key and re-sorts the grid in place.
            p5.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {

                    p1.setChecked(false);
                    p2.setChecked(false);
                    p3.setChecked(false);
                    p4.setChecked(false);

                    SharedPreferences sortPref = getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sortPref.edit();

                    editor.putString("stb_series_sort_Pref_name", "stb_series_sort_descending");
                    editor.commit();
                    applySort(TvSeriesMobileActivity.this, true);
                }
            });
            // The dialog may be closed by back or an outside tap; choices were already saved on
            // each click.
            settingsDialog.setCancelable(true);
            settingsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reorders seriesList in place according to the saved sort key. With refresh true it also
     * tells the adapter, redraws the grid and selects position 0.
     */
    public final void applySort(boolean refresh) {
        try {
            SharedPreferences sortPref = TvSeriesMobileActivity.this.getSharedPreferences("stb_series_sort_Pref", MODE_PRIVATE);
            String selectedSort = sortPref.getString("stb_series_sort_Pref_name", "stb_series_sort_default");
            // The default key skips sorting, leaving the list in the order it was filled.
            if (!selectedSort.equals("stb_series_sort_default")) {
                Vector vector;
                if (selectedSort.equals("stb_series_sort_latest")) {
                    // vector refers to seriesList itself, so Collections.sort reorders the list
                    // the adapter shows.
                    vector = seriesList;
                    Collections.sort(vector, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem channelA, SeriesItem channelB) {
                            int result = 0;
                            try {
                                // Dates must be month-day-year with time; a missing or
                                // unparseable date sorts after every dated series.
                                // B compared with A puts the most recently added series first.
                                result = Long.compare(StringHelper.addedTime(channelB.addedDate), StringHelper.addedTime(channelA.addedDate));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (selectedSort.equals("stb_series_sort_rating")) {
                    vector = seriesList;
                    Collections.sort(vector, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem channelA, SeriesItem channelB) {
                            int result = 0;
                            try {
                                // Ratings are compared as numbers, highest first; a missing or
                                // non-numeric rating sorts last.
                                result = Float.compare(StringHelper.ratingValue(channelB.rating), StringHelper.ratingValue(channelA.rating));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (selectedSort.equals("stb_series_sort_ascending")) {
                    vector = seriesList;
                    Collections.sort(vector, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem channelA, SeriesItem channelB) {
                            int result = 0;
                            try {
                                // If either name is null the pair compares as equal. Otherwise
                                // "alpha" sorts before "Beta", case ignored.
                                if (channelA.name != null && channelB.name != null) {
                                    result = channelA.name.compareToIgnoreCase(channelB.name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                } else if (selectedSort.equals("stb_series_sort_descending")) {
                    vector = seriesList;
                    Collections.sort(vector, new Comparator<SeriesItem>() {
                        @Override
                        public int compare(SeriesItem channelA, SeriesItem channelB) {
                            int result = 0;
                            try {
                                if (channelA.name != null && channelB.name != null) {
                                    // Arguments are swapped compared with the ascending case, so
                                    // "Beta" sorts before "alpha".
                                    result = channelB.name.compareToIgnoreCase(channelA.name);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return result;
                        }
                    });
                }
            }
            // Callers that are about to notify the adapter themselves pass false and skip this
            // step.
            if (refresh) {
                seriesAdapter.notifyDataSetChanged();
                seriesGrid.invalidate();
                seriesGrid.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
