/*
 * Shows the movie catalogue as a category list beside a poster grid, with favourites, watch
 * history, a search box, a sort dialog and a PIN-locked adult category. Each view change clears
 * the shared vodList Vector and refills it from ChannelRepository, the favourites store or the
 * history store. It then sorts the list by the saved preference where the path calls for it,
 * notifies vodAdapter and resets the "index / total" counter. Category loads run through small
 * AsyncTasks whose results are dropped unless they are still the latest request, tracked in
 * currentLoadTask. A grid tap posts a get_vod_info request and opens MoviesM3uDetailActivity with
 * the parsed fields; on return, the favourite ids and, in favourites view, the list are rebuilt.
 * Stored favourite and history keys are AppConstants.serverUrl followed by a stream id.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import net.http.request.queue.RequestQueueHolder;

import app.util.LocaleHelper;
import app.util.StringHelper;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.model.VodCategory;
import app.core.model.VodItem;
import app.core.adapter.CategoryListAdapter;
import app.core.adapter.VodItemAdapter;

import com.zara.play1.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class MoviesMobileActivity extends AppCompatActivity {
    public EditText searchField;
    public ImageButton searchButton;
    public ListView catList;

    public GridView vodChanList;
    public TextView channelsCount;
    public VodItemAdapter vodAdapter;
    /**
     * Left side of the "index / total" counter. Every path that finishes filling the grid sets it
     * to 1, while a category tap prints it with whatever value it already had.
     */
    public int index = 0;
    /**
     * Size of vodList at the last counter update.
     */
    public int total;
    /**
     * Long-press guard. It is set on a grid long press so the ordinary tap handler returns early
     * while the favourites or history dialog is open; every dialog button and any selection change
     * in the category list set it back to false.
     */
    public boolean was = false;
    public boolean isTablet;
    /**
     * True while the grid shows watch history, which picks the delete-from-history dialog on long
     * press. Every path that sets one of historyMode and favMode also sets the other, and never
     * both to true.
     */
    public boolean historyMode = false;
    /**
     * Form fields for the next get_vod_info request. The grid tap fills it just before calling
     * openMovieDetail, which reads it once at call time.
     */
    public HashMap<String, String> params;

    public TextView tvDateTime;
    /**
     * Set in onDestroy; clockUpdater stops rescheduling itself once this is true.
     */
    public boolean isDestroyed;

    /**
     * Backing list for the grid. Every view change edits this Vector in place and then calls
     * vodAdapter.notifyDataSetChanged, so each path clears it first to keep two categories from
     * mixing.
     */
    public Vector<VodItem> vodList = new Vector<VodItem>();

    /**
     * Static, so the favourites store is created by the first onCreate and reused by every later
     * instance of this activity.
     */
    public static FavouritesStore fav;
    public HistoryStore mHistory;
    public RelativeLayout topMainLayout;
    public Button sort_btn;
    /**
     * Row last tapped in catList; it is sent to the detail screen as catIndex.
     */
    public int highlightedCategory;

    /**
     * True while the grid shows favourites. A long press then offers removal only, and
     * onActivityResult reloads the list from the store.
     */
    public boolean favMode = false;
    /**
     * The load task whose result may still be shown. A task stores itself here in onPreExecute and
     * only shows its movies if it is still stored in onPostExecute; a category tap or a search
     * sets this to null so that an earlier task's movies are discarded.
     */
    private AsyncTask<String, Void, String> currentLoadTask;
    /**
     * Stream id of the movie whose favourites dialog was last opened. The dialog's confirm button
     * reads it at click time.
     */
    public String id = "";


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Branch flag read from a boolean resource, so the resource qualifier that defines
        // R.bool.isTablet decides which window setup runs below.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        setContentView(R.layout.activity_movies_mobile);

        // The header background loads through Glide into a custom target. The plain setting colour
        // is shown while the image loads and is kept if the load fails.
        try {
            topMainLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            Glide.with(this)
                    .load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new CustomTarget() {

                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            topMainLayout.setBackground((Drawable) resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            topMainLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            topMainLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                        }
                    });
        } catch (Exception e) {
            topMainLayout.setBackgroundColor(ContextCompat.getColor(MoviesMobileActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        TextView movie_name_is = (TextView) findViewById(R.id.movie_name_is);
        TextView genre = (TextView) findViewById(R.id.genre);
        TextView age = (TextView) findViewById(R.id.age);
        TextView year = (TextView) findViewById(R.id.year);
        TextView length = (TextView) findViewById(R.id.length);
        RatingBar rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        TextView director = (TextView) findViewById(R.id.director);
        TextView actors = (TextView) findViewById(R.id.actors);
        TextView description = (TextView) findViewById(R.id.description);
        ImageView poster = (ImageView) findViewById(R.id.poster);


        vodList.clear();

        // Tablets also hide the action bar and go through HomeActivity.hideSystemUi. Both
        // branches keep the screen on and fullscreen.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);

            ActionBar decorView = getActionBar();
            if (decorView != null) {
                decorView.hide();
            }
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // Draws the clock once now in the "HH:mm | weekday, day. month year" form and schedules
        // clockUpdater to redraw it 20000 ms, 20 seconds, later.
        try {
            tvDateTime = (TextView) findViewById(R.id.vod_date_time);
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            SimpleDateFormat da = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

            tvDateTime.setText(df.format(c.getTime()) + " | " + da.format(c.getTime()));
            new Handler().postDelayed(clockUpdater, 20000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Only the first instance creates the store; later instances reuse the static one.
        if (fav == null) {
            fav = new FavouritesStore(MoviesMobileActivity.this);
        }

        // Unlike fav, the history store is created anew for each instance.
        mHistory = new HistoryStore(MoviesMobileActivity.this);

        // Fills ChannelRepository.favouriteIds before the grid exists. "no" keeps
        // refreshFavourites from touching vodAdapter, which is still null at this point.
        refreshFavourites("no");


        sort_btn = (Button) findViewById(R.id.sort_btn);
        sort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog(MoviesMobileActivity.this);
            }
        });

        catList = (ListView) findViewById(R.id.cat_list);
        vodChanList = (GridView) findViewById(R.id.vod_chan_list);
        channelsCount = (TextView) findViewById(R.id.channels_count);

        // Left and right focus moves go straight between the category list and the grid.
        catList.setNextFocusRightId(R.id.vod_chan_list);
        vodChanList.setNextFocusLeftId(R.id.cat_list);

        // The click handler below treats rows 0, 1 and 2 as all movies, favourites and history,
        // and any row n of 3 or more as ChannelRepository.vodCategories.get(n - 3).
        catList.setAdapter(new CategoryListAdapter(this, ChannelRepository.vodCategoryNames()));
        catList.requestFocus();
        catList.setSelection(3);
        vodList.clear();
        // The grid opens on the first entry of vodCategories. That entry is added directly here
        // rather than through a load task.
        VodCategory cat = ChannelRepository.vodCategories.get(0);
        vodList.addAll(cat.movies);
        // notify is false because vodAdapter is only created on the next line; the adapter is then
        // built over the already sorted list.
        sortMovies(false);
        vodAdapter = new VodItemAdapter(this, R.layout.category_text_item96, vodList);
        vodAdapter.notifyDataSetChanged();

        vodChanList.setAdapter(vodAdapter);
        showCount();

        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Clearing before any branch means every async load and the PIN dialog start
                    // from an empty grid. Setting currentLoadTask to null discards the result of
                    // any load still pending from an earlier tap.
                    vodList.clear();
                    currentLoadTask = null;
                    highlightedCategory = position;
                    if (position == 0) {
                        new AllMoviesLoadTask().execute();
                    } else if (position == 1) {
                        ChannelRepository.favouriteIds.clear();
                        historyMode = false;
                        favMode = true;

                        // Only keys that start with VOD_KEY_PREFIX and whose remainder is a known
                        // id in VodItem.byStreamId are shown. Other stored keys are skipped but stay in
                        // the store. Order follows fav.getAll().
                        for (String key : fav.getAll())
                            try {
                                // Example: with serverUrl S, the stored key S + "1234" looks up id
                                // "1234" in VodItem.byStreamId. A key without the prefix, or with
                                // an unknown id, adds nothing. favouriteIds is rebuilt alongside
                                // the list so the two match the store.
                                if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                    vodList.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                    ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())).streamId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        vodAdapter.notifyDataSetChanged();
                        vodChanList.invalidate();
                        vodChanList.setSelection(0);
                    } else if (position == 2) {
                        // historyMode switches the long-press dialog to deleting from history.
                        historyMode = true;
                        favMode = false;

                        try {
                            Vector<String> list = mHistory.getAll();

                            // newest history entries first
                            for (int i = (list.size() - 1); i >= 0; i--) {
                                String key = list.get(i);
                                if (key.startsWith(AppConstants.serverUrl)) {
                                    if (VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                        vodList.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        vodAdapter.notifyDataSetChanged();
                        vodChanList.invalidate();
                        vodChanList.setSelection(0);
                    } else {
                        historyMode = false;
                        favMode = false;

                        // Example: row 5 opens vodCategories.get(2), because the first three rows
                        // are the fixed entries.
                        final VodCategory cat = ChannelRepository.vodCategories.get(position - 3);
                        // Names are lowercased first, so any name containing "adult" in any letter
                        // case, such as "ADULTS", goes to the PIN dialog instead of loading.
                        if (cat.name.toLowerCase().contains("adults") || cat.name.toLowerCase().contains("adult")) {
                            // Redraws the now empty grid while the PIN dialog is open; pressing
                            // cancel in that dialog leaves the grid empty.
                            vodAdapter.notifyDataSetChanged();
                            showLockDialog(cat);
                        } else {
                            new CategoryLoadTask(cat).execute();
                        }
                    }
                    // For row 0 and rows of 3 or more the tasks fill vodList later, so total is 0
                    // here. The counter shows that until the task's showCount runs; index keeps
                    // its previous value.
                    try {
                        total = vodList.size();

                        if (channelsCount != null)
                            channelsCount.setText(index + " / " + total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        catList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Moving the selection in the category list also clears the long-press guard.
                    was = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        vodChanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A long press leaves was true until one of its dialog buttons resets it, so
                    // taps during that time open nothing.
                    if (was) {
                        return;
                    }

                    // position indexes vodList directly, because vodList is the list the grid was
                    // built over.
                    VodItem m = vodList.get(position);

                    // Built before openMovieDetail, which keeps the map found in this field for
                    // its own request.
                    params = new HashMap<String, String>();
                    params.clear();
                    params.put("username", AppConstants.username);
                    params.put("password", AppConstants.password);
                    params.put("action", "get_vod_info");
                    params.put("vod_id", m.streamId);

                    // The detail screen receives position as mIndex.
                    openMovieDetail(position);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        vodChanList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Returning false below leaves the press unconsumed. was is set so that a tap
                // reaching the grid's click handler is ignored while the dialog is open.
                was = true;

                if (historyMode) {
                    final VodItem item = vodList.get(position);
                    if (item == null)
                        return false;

                    final Dialog dialog = new Dialog(MoviesMobileActivity.this);
                    View v = getLayoutInflater().inflate(R.layout.app_history_dialog, null);
                    TextView historyText;
                    Button hisYes, hisNo;

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(v);

                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    historyText = (TextView) v.findViewById(R.id.history_text);
                    hisYes = (Button) v.findViewById(R.id.dialog_yes);
                    hisNo = (Button) v.findViewById(R.id.dialog_no);

                    // Not cancelable, so the dialog closes only through its yes or no button, and
                    // both reset was.
                    dialog.setCancelable(false);

                    historyText.setText(getResources().getString(R.string.do_you_want_to_delete) + item.name + getResources().getString(R.string.from_history));

                    hisYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The history key has the same serverUrl-plus-stream-id form that
                                // the list was built from.
                                mHistory.remove(AppConstants.serverUrl + item.streamId);
                                // After the removal the whole history list is rebuilt newest
                                // first, the same way row 2 builds it, so the deleted movie drops
                                // out of the grid.
                                vodList.clear();
                                Vector<String> list = mHistory.getAll();

                                for (int i = (list.size() - 1); i >= 0; i--) {
                                    String key = list.get(i);
                                    if (key.startsWith(AppConstants.serverUrl))
                                        if (VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null)
                                            vodList.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                }
                                vodAdapter.notifyDataSetChanged();
                                vodChanList.invalidate();
                                catList.clearFocus();
                                try {
                                    // Resets the counter to "1 / new size" for the rebuilt list.
                                    index = 1;
                                    total = vodList.size();

                                    if (channelsCount != null)
                                        channelsCount.setText(index + " / " + total);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                was = false;

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    hisNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                was = false;

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.show();

                } else {
                    final VodItem item = vodList.get(position);
                    if (item == null)
                        return false;

                    final Dialog dialog = new Dialog(MoviesMobileActivity.this);
                    View v = getLayoutInflater().inflate(R.layout.app_fav_dialog, null);
                    TextView favText;
                    Button favYes, favNo;

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(v);

                    try {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    favText = (TextView) v.findViewById(R.id.fav_text);
                    favYes = (Button) v.findViewById(R.id.dialog_okay);
                    favNo = (Button) v.findViewById(R.id.dialog_cancel);

                    // The id goes into a field, and the confirm buttons below read that field at
                    // click time rather than capturing item.
                    id = item.streamId;
                    // In favourites view the dialog can only remove. In any other view it toggles,
                    // depending on whether the key is already in the store.
                    boolean isFavourite = favMode;

                    dialog.setCancelable(false);

                    if (isFavourite) {
                        favText.setText(getResources().getString(R.string.do_you_want_to_remove) + item.name + getResources().getString(R.string.from_favourites));
                        favYes.setText(getResources().getString(R.string.remove));

                        favYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // After the removal, the favourites list and favouriteIds are
                                // rebuilt from the store in store order, so the removed movie
                                // leaves the grid and the counter shows the new total.
                                fav.remove(AppConstants.serverUrl + id);
                                vodList.clear();
                                ChannelRepository.favouriteIds.clear();

                                for (String key : fav.getAll())
                                    try {
                                        if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                            vodList.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                            ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())).streamId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                Log.d("MoviesMobileActivity", "onClick: " + vodList.size());
                                vodAdapter.notifyDataSetChanged();
                                vodChanList.invalidate();
                                catList.clearFocus();
                                Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();
                                try {
                                    index = 1;
                                    total = vodList.size();

                                    if (channelsCount != null)
                                        channelsCount.setText(index + " / " + total);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                was = false;

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        favNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    was = false;

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // The label is chosen once, when the dialog opens. The click handler below
                        // checks the store again and toggles whichever way it finds.
                        Vector<String> list = fav.getAll();

                        if (list.contains(AppConstants.serverUrl + id)) {
                            favText.setText(getResources().getString(R.string.do_you_want_to_remove) + item.name + getResources().getString(R.string.from_favourites));
                            favYes.setText(getResources().getString(R.string.remove));

                        } else {
                            favText.setText(getResources().getString(R.string.do_you_want_to_add) + item.name + getResources().getString(R.string.to_favourite));
                            favYes.setText(getResources().getString(R.string.add));

                        }

                        favYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Example: if serverUrl + id is in the store it is removed and the
                                // removed toast shows; otherwise it is added and the added toast
                                // shows.
                                Vector<String> list = fav.getAll();

                                if (list.contains(AppConstants.serverUrl + id)) {
                                    fav.remove(AppConstants.serverUrl + id);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed_from_favourites), Toast.LENGTH_LONG).show();

                                } else {
                                    fav.add(AppConstants.serverUrl + id);
                                    Toast.makeText(getBaseContext(), getResources().getString(R.string.added_to_favourites), Toast.LENGTH_LONG).show();
                                }

                                // Only favouriteIds and the grid drawing are refreshed here;
                                // vodList itself is unchanged outside favourites view.
                                refreshFavourites("yes");

                                was = false;

                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                        favNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    was = false;

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    dialog.show();
                }

                return false;
            }
        });

        vodChanList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        searchField = (EditText) findViewById(R.id.search_et);
        searchButton = (ImageButton) findViewById(R.id.movie_drama_search_button);
        LinearLayout ll = (LinearLayout) findViewById(R.id.search_dialog);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input only shows a toast. Any other text is trimmed and
                // then searched.
                if (searchField != null && searchField.getText().toString().trim().isEmpty()) {
                    Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.no_text_found_to_search), Toast.LENGTH_SHORT).show();
                } else {
                    String searchedText = searchField.getText().toString().trim();
                    searchMovies(searchedText);
                }
            }
        });
    }

    /**
     * Posts a form request with action get_vod_info to serverUrl + apiPath. On a reply that
     * parses, it starts MoviesM3uDetailActivity for result with request code 7274, carrying the
     * movie's details, favMode, the grid position as mIndex and the highlighted row as catIndex.
     */
    public final void openMovieDetail(final int position) {
        // Read into a local at call time, so a later tap that replaces params does not change the
        // fields this request sends.
        final HashMap<String, String> reqParams = params;
        StringRequest vodDetSReq = new StringRequest(
                Request.Method.POST,
                AppConstants.serverUrl + AppConstants.apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("MoviesMobileActivity", "onResponse: " + response);

                            String movie_image, genre, plot, cast, rating, subDir, youtube, releasedate, duration_secs;

                            JSONObject jObj = new JSONObject(response);
                            // Both "info" and "movie_data" must be objects. If either is missing,
                            // getJSONObject throws, the catch below logs it and no screen opens.
                            JSONObject jinfo = jObj.getJSONObject("info");


                            // Each optional info field falls back to the string "n/a" when its key
                            // is absent; a key that is present is passed on as returned.
                            if (jinfo.has("youtube_trailer")) {
                                youtube = jinfo.getString("youtube_trailer");
                            } else {
                                youtube = "n/a";
                            }


                            if (jinfo.has("movie_image")) {
                                movie_image = jinfo.getString("movie_image");
                            } else {
                                movie_image = "n/a";
                            }
                            if (jinfo.has("genre")) {
                                genre = jinfo.getString("genre");
                            } else {
                                genre = "n/a";
                            }
                            if (jinfo.has("plot")) {
                                plot = jinfo.getString("plot");
                            } else {
                                plot = "n/a";
                            }


                            if (jinfo.has("cast")) {
                                cast = jinfo.getString("cast");
                            } else {
                                cast = "n/a";
                            }
                            if (jinfo.has("rating")) {
                                rating = jinfo.getString("rating");
                            } else {
                                rating = "n/a";
                            }


                            if (jinfo.has("director")) {
                                subDir = jinfo.getString("director");
                            } else {
                                subDir = "n/a";
                            }


                            if (jinfo.has("releasedate")) {
                                releasedate = jinfo.getString("releasedate");
                            } else {
                                releasedate = "n/a";
                            }


                            if (jinfo.has("duration")) {
                                duration_secs = jinfo.getString("duration");
                            } else {
                                duration_secs = "n/a";
                            }


                            // The detail screen receives the literal string "null" when there is
                            // no backdrop. Only the first entry of backdrop_path is used, and an
                            // empty array or a non-array value also leaves "null".
                            String bg = "null";
                            try {
                                if (jinfo.has("backdrop_path")) {
                                    bg = (String) jinfo.getJSONArray("backdrop_path").get(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // stream_id, name and container_extension are required. getString
                            // throws when any of them is missing, and then the detail screen is
                            // not opened.
                            JSONObject jmovie_data = jObj.getJSONObject("movie_data");
                            String stream_id = jmovie_data.getString("stream_id");
                            String name = jmovie_data.getString("name");

                            String stream_extension = jmovie_data.getString("container_extension");

                            Intent intent = new Intent(MoviesMobileActivity.this, MoviesM3uDetailActivity.class);

                            intent.putExtra("movieImage", movie_image);
                            intent.putExtra("movieGenre", genre);
                            intent.putExtra("moviePlot", plot);
                            intent.putExtra("movieCast", cast);
                            intent.putExtra("movieRating", rating);
                            intent.putExtra("movieDirector", subDir);
                            intent.putExtra("releaseDate", releasedate);
                            intent.putExtra("duration", duration_secs);
                            intent.putExtra("coverback", bg);
                            intent.putExtra("youtube", youtube);
                            intent.putExtra("streamId", stream_id);
                            intent.putExtra("name", name);
                            intent.putExtra("streamExt", stream_extension);
                            // favMode is read when the reply arrives, not when the movie was
                            // tapped.
                            intent.putExtra("isFav", favMode);
                            intent.putExtra("mIndex", position);
                            intent.putExtra("catIndex", highlightedCategory);

                            // 7274 is the request code that onActivityResult checks for.
                            startActivityForResult(intent, 7274);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; the grid stays as it is and no message is
                // shown.
                Log.d("MoviesMobileActivity", "Volley error : " + error);
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Declares the form encoding in the request headers; the fields themselves come
                // from getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                // Reads the params map the grid click had filled when this request was queued.
                // A null map sends no form fields.
                if (reqParams == null)
                    return null;

                // Copies the captured map entry by entry, so the request gets its own map.
                Map<String, String> obj = new HashMap<String, String>();

                for (String key : reqParams.keySet()) {
                    obj.put(key, reqParams.get(key));
                }

                return obj;
            }
        };
        // Queued on the queue from RequestQueueHolder.getInstance; the listeners above run when
        // the request completes.
        RequestQueueHolder.getInstance(this).addToRequestQueue(vodDetSReq);
    }

    /**
     * Case-insensitive substring search over ChannelRepository.allMovies. For example, "star"
     * matches both "Lone Star" and "STARGATE". The matches keep the allMovies order and are not
     * sorted by the saved preference. The search also leaves favourites and history mode and drops
     * any pending category load.
     */
    public final void searchMovies(String searchStr) {
        // An empty string returns before vodList is touched, so the grid keeps its current
        // contents.
        if (searchStr.length() == 0) {
            return;
        }
        vodList.clear();
        currentLoadTask = null;
        historyMode = false;
        favMode = false;
        for (VodItem item : ChannelRepository.allMovies) {
            if (item.name.toLowerCase().contains(searchStr.toLowerCase())) {
                vodList.add(item);
            }
        }
        vodAdapter.notifyDataSetChanged();

        try {
            index = 1;
            total = vodList.size();

            if (channelsCount != null)
                channelsCount.setText(index + " / " + total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static entry point for the sort dialog; it only forwards to openSortDialog on the given
     * activity.
     */
    public static void showSortDialog(MoviesMobileActivity m) {
        m.openSortDialog();
    }

    /**
     * Shows five checkboxes that act as radio buttons for the sort order. The choice is saved
     * under stb_sort_Pref_name in the stb_sort_Pref preferences, the same key that sortMovies
     * reads.
     */
    public final void openSortDialog() {
        try {

            final Dialog dialog = new Dialog(MoviesMobileActivity.this, android.R.style.Theme_Holo_Dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_option_dialog_tv);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final CheckBox defaultBox = (CheckBox) dialog.findViewById(R.id.p1_checkbox);
            final CheckBox latestBox = (CheckBox) dialog.findViewById(R.id.p2_checkbox);
            final CheckBox ratingBox = (CheckBox) dialog.findViewById(R.id.p3_checkbox);
            final CheckBox ascendingBox = (CheckBox) dialog.findViewById(R.id.p4_checkbox);
            final CheckBox descendingBox = (CheckBox) dialog.findViewById(R.id.p5_checkbox);

            // The box matching the saved value starts checked, with default used when nothing is
            // saved. A saved value outside the five names leaves all boxes unchecked.
            SharedPreferences sortPref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String preference = sortPref.getString("stb_sort_Pref_name", "stb_sort_default");
            Log.d("MoviesMobileActivity", "=>: " + preference);
            if (preference.equals("stb_sort_default")) {
                defaultBox.setChecked(true);
            } else if (preference.equals("stb_sort_latest")) {
                latestBox.setChecked(true);
            } else if (preference.equals("stb_sort_rating")) {
                ratingBox.setChecked(true);
            } else if (preference.equals("stb_sort_ascending")) {
                ascendingBox.setChecked(true);
            } else if (preference.equals("stb_sort_descending")) {
                descendingBox.setChecked(true);
            }

            // Each box clears the other four and commits its own value. Choosing default only
            // saves the preference; the next load then keeps the source order.
            defaultBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    latestBox.setChecked(false);
                    ratingBox.setChecked(false);
                    ascendingBox.setChecked(false);
                    descendingBox.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_default");
                    editor.commit();

                }
            });

            latestBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultBox.setChecked(false);
                    ratingBox.setChecked(false);
                    ascendingBox.setChecked(false);
                    descendingBox.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_latest");
                    editor.commit();
                    // Each non-default box writes the preference before calling applySort, so the
                    // sort reads the new value. notify true also redraws the grid and selects its
                    // first item.
                    applySort(MoviesMobileActivity.this, true);

                }
            });

            ratingBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultBox.setChecked(false);
                    latestBox.setChecked(false);
                    ascendingBox.setChecked(false);
                    descendingBox.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_rating");
                    editor.commit();
                    applySort(MoviesMobileActivity.this, true);

                }
            });

            ascendingBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultBox.setChecked(false);
                    latestBox.setChecked(false);
                    ratingBox.setChecked(false);
                    descendingBox.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_ascending");
                    editor.commit();
                    applySort(MoviesMobileActivity.this, true);

                }
            });

            descendingBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultBox.setChecked(false);
                    latestBox.setChecked(false);
                    ratingBox.setChecked(false);
                    ascendingBox.setChecked(false);

                    SharedPreferences prefs = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("stb_sort_Pref_name", "stb_sort_descending");
                    editor.commit();
                    applySort(MoviesMobileActivity.this, true);
                }
            });

            // Unlike the favourites and history dialogs, this one closes on back or an outside
            // tap.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws the clock and reposts itself 20 seconds later on a new Handler until isDestroyed is
     * set. The repost sits inside the try, so an exception before it ends the cycle after logging.
     */
    public Runnable clockUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                final Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("HH:mm");
                SimpleDateFormat da = new SimpleDateFormat("EEEE, dd. MMMM yyyy");

                if (tvDateTime != null) {
                    tvDateTime.setText(df.format(c.getTime()) + " | " + da.format(c.getTime()));
                }

                if (!isDestroyed) {
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(clockUpdater, 20000);
                }
            } catch (Exception e) {
                Log.d("Orin", "Exception in setTime");
            }
        }
    };

    @Override
    public void onDestroy() {
        // A callback that is already queued still runs once after this, and then does not schedule
        // another.
        isDestroyed = true;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity, and the key event is still passed to the superclass
        // afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * The counter once a list has loaded: "1 / total".
     */
    public final void showCount() {
        // Uses 1 even when the list is empty, so an empty grid reads "1 / 0".
        index = 1;
        total = vodList.size();
        if (channelsCount != null)
            channelsCount.setText(index + " / " + total);
    }

    /**
     * Static entry point used by the sort checkboxes; it forwards to sortMovies with the given
     * notify flag.
     */
    public static void applySort(MoviesMobileActivity m, boolean notify) {
        m.sortMovies(notify);
    }

    /**
     * doInBackground does no work. The task only defers appending ChannelRepository.allMovies to
     * onPostExecute, after the click handler has already cleared vodList. It also resets both view
     * modes.
     */
    public class AllMoviesLoadTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            // onPreExecute runs inside execute(), so the task is registered before the click
            // handler returns. A later tap that sets currentLoadTask to null invalidates it.
            currentLoadTask = this;
            historyMode = false;
            favMode = false;
        }

        @Override
        protected String doInBackground(String... uri) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Example: tap "all", then "favourites" before this runs. The favourites tap set
            // currentLoadTask to null, so this returns and all movies are not mixed into the
            // favourites list.
            if (currentLoadTask != this)
                return;
            currentLoadTask = null;
            try {
                vodList.addAll(ChannelRepository.allMovies);
                sortMovies(false);
                vodAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
                vodChanList.setSelection(0);
                showCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like AllMoviesLoadTask, but for one category. The caller has already reset historyMode and
     * favMode.
     */
    public class CategoryLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Category whose movies are appended when the task completes.
         */
        public VodCategory cat;

        public CategoryLoadTask(VodCategory cat) {
            this.cat = cat;
        }

        @Override
        protected void onPreExecute() {
            currentLoadTask = this;
        }

        @Override
        protected String doInBackground(String... uri) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (currentLoadTask != this)
                return;
            currentLoadTask = null;
            try {
                // Appends to vodList, which the category click cleared before starting this task;
                // the result is then sorted and the counter reset.
                vodList.addAll(cat.movies);
                sortMovies(false);
                vodAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
                vodChanList.setSelection(0);
                showCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for the parental PIN before showing an adult category. The entered text must equal
     * AppConstants.parentalPin exactly, without trimming. Blank input or a wrong PIN shows a toast
     * and keeps the dialog open; cancel closes it and leaves the grid empty.
     */
    public void showLockDialog(final VodCategory category) {
        try {
            final Dialog dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.lock_dialog, null);

            final EditText lock_et = (EditText) view.findViewById(R.id.lock_et);
            Button lockOk_Button = (Button) view.findViewById(R.id.lock_ok_button);
            Button lockCancel_Button = (Button) view.findViewById(R.id.lock_cancel_button);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);

            try {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }


            lockOk_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lock_et.getText().toString().equals("") || lock_et.getText().toString().trim().isEmpty()) {
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.field_cannot_empty), Toast.LENGTH_SHORT).show();
                    } else if (lock_et.getText().toString().equals(AppConstants.parentalPin)) {
                        // Appends to vodList, which the category tap cleared before opening this
                        // dialog, then sorts and resets the counter as a category load does.
                        vodList.addAll(category.movies);
                        sortMovies(false);
                        vodAdapter.notifyDataSetChanged();
                        vodChanList.setSelection(0);
                        showCount();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } else {
                        Toast.makeText(MoviesMobileActivity.this, getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lockCancel_Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts vodList in place by the saved preference, keeping the current order for
     * "stb_sort_default" and for any unrecognised value. notify true also redraws the grid and
     * selects its first item; pass false when the caller notifies the adapter itself or the
     * adapter does not exist yet.
     */
    public final void sortMovies(boolean notify) {
        try {
            SharedPreferences sortPref = getSharedPreferences("stb_sort_Pref", Context.MODE_PRIVATE);
            String preference = sortPref.getString("stb_sort_Pref_name", "stb_sort_default");

            if (!preference.equals("stb_sort_default")) {
                if (preference.equals("stb_sort_latest")) {
                    Collections.sort(vodList, new Comparator<VodItem>() {
                        public int compare(VodItem ch1, VodItem ch2) {
                            int b = 0;
                            try {
                                // Dates are expected as "MM-dd-yyyy hh:mm:ss". A null or
                                // unparseable value sorts after every dated film. Comparing
                                // date2 to date1 puts the newest first.
                                b = Long.compare(StringHelper.addedTime(ch2.added), StringHelper.addedTime(ch1.added));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return b;
                        }
                    });
                } else if (preference.equals("stb_sort_rating")) {
                    Collections.sort(vodList, new Comparator<VodItem>() {
                        public int compare(VodItem ch1, VodItem ch2) {
                            int b = 0;
                            try {
                                // Ratings compare as numbers, highest first. A missing or
                                // non-numeric rating sorts last.
                                b = Float.compare(StringHelper.ratingValue(ch2.rating), StringHelper.ratingValue(ch1.rating));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return b;
                        }
                    });
                } else if (preference.equals("stb_sort_ascending")) {
                    Collections.sort(vodList, new Comparator<VodItem>() {
                        public int compare(VodItem ch1, VodItem ch2) {
                            int b = 0;
                            try {
                                // Names compare ignoring case, so "alien" sorts before "Brave". If
                                // either name is null the pair counts as equal.
                                if (ch1.name != null && ch2.name != null) {
                                    b = ch1.name.compareToIgnoreCase(ch2.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return b;
                        }
                    });
                } else if (preference.equals("stb_sort_descending")) {
                    Collections.sort(vodList, new Comparator<VodItem>() {
                        public int compare(VodItem ch1, VodItem ch2) {
                            int b = 0;
                            try {
                                // Same comparison with the arguments swapped, so "Brave" comes
                                // before "alien".
                                if (ch1.name != null && ch2.name != null) {
                                    b = ch2.name.compareToIgnoreCase(ch1.name);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return b;
                        }
                    });
                }
            }
            if (notify) {
                vodAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
                vodChanList.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds ChannelRepository.favouriteIds from the favourites store. Keys without
     * VOD_KEY_PREFIX or with ids missing from VodItem.byStreamId are skipped, and the rebuild is skipped
     * entirely when fav is null. The grid is redrawn only when isNotify equals "yes", ignoring
     * case.
     */
    public final void refreshFavourites(String isNotify) {
        try {
            if (fav != null) {
                // Cleared before the refill, so ids that left the store also leave the set.
                ChannelRepository.favouriteIds.clear();
                for (String key : fav.getAll())
                    try {
                        if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null)
                            ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())).streamId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            if (isNotify.equalsIgnoreCase("yes")) {
                Log.d("MoviesMobileActivity", "updateFavouriteChIdsList: called... " + ChannelRepository.favouriteIds.size());
                vodAdapter.notifyDataSetChanged();
                vodChanList.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request 7274, whatever the result code. In favourites view the list is rebuilt
     * from the store, since favourites can change while the detail screen is open; in any other
     * view only favouriteIds and the grid drawing are refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesMobileActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        if (requestCode == 7274) {
            try {
                if (favMode) {
                    // With no store there is nothing to rebuild, and the grid stays as it was.
                    if (fav == null)
                        return;

                    vodList.clear();
                    ChannelRepository.favouriteIds.clear();

                    for (String key : fav.getAll())
                        try {
                            if (key.startsWith(AppConstants.serverUrl) && VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())) != null) {
                                vodList.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())));
                                ChannelRepository.favouriteIds.add(VodItem.byStreamId.get(key.substring(AppConstants.serverUrl.length())).streamId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    vodAdapter.notifyDataSetChanged();
                    vodChanList.invalidate();
                    catList.clearFocus();

                    try {
                        // Resets the counter to "1 / new size" for the rebuilt favourites list.
                        index = 1;
                        total = vodList.size();

                        if (channelsCount != null)
                            channelsCount.setText(index + " / " + total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    refreshFavourites("yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
