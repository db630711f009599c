/*
 * Lets the user hide live, movie and series categories of the current playlist by ticking rows in
 * three lists. Each choice is stored in BlockedCategoryStore under one of three table names, keyed
 * by the playlist name joined to the category name. onCreate picks a layout for TV, tablet or
 * phone. It then takes live category names from CategoryDb, or from the server when none are
 * cached, and chains into the movie category request, whose parsing is handled by separate
 * listener classes that receive this activity. The three Vectors and requestParams are shared
 * state: each loader overwrites requestParams before it queues its request, and the header rows
 * stay invisible until setupAdapters fills the lists and shows them.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;

import androidx.core.content.ContextCompat;

import android.app.UiModeManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import net.http.request.queue.RequestQueueHolder;
import androidx.appcompat.app.AppCompatActivity;
import app.core.main.adapter.CategoryAdapter4;
import app.core.AppConstants;
import app.core.main.db.RecentChannelDb;
import app.core.main.db.CategoryDb;
import app.core.main.db.BlockedCategoryStore;
import app.core.VodCategoriesRequest;
import app.core.VodCategoriesSuccessListener;
import app.core.VodCategoriesErrorListener;
import app.core.SeriesCategoriesRequest;
import app.core.SeriesCategoriesSuccessListener;
import app.core.SeriesCategoriesErrorListener;
import app.core.main.model.CategoryItem;
import com.zara.play1.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideCatActivity extends AppCompatActivity
{
    /**
     * One list per section. setupAdapters gives them adapters, and the header clicks and clear
     * tasks treat a null list or adapter as "not set up yet".
     */
    public ListView tvList, moviesList, seriesList;
    /**
     * These stay null until setupAdapters runs, so every use outside it checks for null first or
     * sits inside a try.
     */
    public CategoryAdapter4 tvAdapter, vodAdapter, seriesAdapter;
    /**
     * Category names for each section. They are handed to the adapters in setupAdapters and walked
     * by the clear tasks, which block every name in them.
     */
    public Vector<String> tvCategories = new Vector<>();
    public Vector<String> vodCategories = new Vector<>();
    public Vector<String> seriesCategories = new Vector<>();
    /**
     * Form fields for the next POST. Each loader replaces this map, and the live request reads it
     * only when Volley builds the body, so it must not be replaced before then.
     */
    public HashMap<String, String> requestParams;
    public CategoryDb categoryDb;
    /**
     * Header rows that toggle a whole section. They start INVISIBLE and become VISIBLE only at the
     * end of setupAdapters.
     */
    public LinearLayout tvCatLayout, vodCatLayout, seriesCatLayout;
    /**
     * Header checkboxes. At start each is checked only when its section's blocked table is empty,
     * and blocking any single row unchecks it.
     */
    public CheckBox tvCheckbox, vodCheckbox, seriesCheckbox;
    public DisplayMetrics displayMetrics;
    /**
     * Read from a bool resource, so its value depends on which resource qualifiers match the
     * device. It picks the layouts and the window handling.
     */
    public boolean isTablet = false;
    public RelativeLayout topRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before the layout choice below and before setupAdapters, which both branch
        // on it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("HideCatActivity", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        int resId;
        // The TV test comes first, so a TV device gets the TV layout even when isTablet is true.
        // setupAdapters repeats this order for the row layouts.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
            resId = R.layout.activity_hide_cat_tv;
        else if (isTablet)
            resId = R.layout.activity_hide_cat;
        else
            resId = R.layout.activity_hide_cat_mobile;

        setContentView(resId);

        // Both branches keep the screen on and go fullscreen. Only the tablet branch also hides
        // the action bar and the system bars.
        if (isTablet)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            if (getActionBar() != null)
            {
                getActionBar().hide();
            }
            HomeActivity.hideSystemUi(HideCatActivity.this);
        } else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        try
        {
            topRelativeLayout = findViewById(R.id.top_relative_layout);
            // Glide loads the background drawable asynchronously into a CustomTarget. The plain
            // setting colour is shown while it loads and if it fails, and the drawable replaces it
            // once ready.
            com.bumptech.glide.Glide.with(HideCatActivity.this).load(Integer.valueOf(R.drawable.time_format_background)).into(new com.bumptech.glide.request.target.CustomTarget()
            {

                @Override
                public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition)
                {
                    topRelativeLayout.setBackground((Drawable) resource);
                }

                @Override
                public void onLoadStarted(Drawable placeholder)
                {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                }

                // The background is left as it is when Glide clears the target.
                @Override
                public void onLoadCleared(Drawable errorDrawable)
                {

                }

                @Override
                public void onLoadFailed(Drawable errorDrawable)
                {
                    topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
                }
            });
        } catch (Exception e)
        {
            // Fallback used when setting up the Glide request itself throws.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(HideCatActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        categoryDb = new CategoryDb(this);
        tvCatLayout = findViewById(R.id.man_tv_cat_layout);
        vodCatLayout = findViewById(R.id.man_vod_cat_layout);
        seriesCatLayout = findViewById(R.id.man_series_cat_layout);
        // INVISIBLE keeps the rows' space in the layout while hiding them until all three adapters
        // exist.
        tvCatLayout.setVisibility(View.INVISIBLE);
        vodCatLayout.setVisibility(View.INVISIBLE);
        seriesCatLayout.setVisibility(View.INVISIBLE);
        tvCheckbox = findViewById(R.id.cat_tv_checkbox);
        vodCheckbox = findViewById(R.id.cat_vod_checkbox);
        seriesCheckbox = findViewById(R.id.cat_series_checkbox);
        // A click on a checked header blocks the whole live section: ClearLiveTask rewrites
        // catptable so it holds every live category. A click on an unchecked header checks it and
        // empties catptable at once on the UI thread, but only when the adapter exists; the
        // checkbox is checked either way.
        tvCatLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (tvCheckbox.isChecked())
                {
                    tvCheckbox.setChecked(false);
                    new ClearLiveTask().execute();
                } else
                {
                    tvCheckbox.setChecked(true);
                    // Without an adapter there are no rows to refresh, so the table is left
                    // untouched.
                    if (tvList != null && tvAdapter != null)
                    {
                        BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
                        blockedCategoryStore.clearBlocked("catptable");
                        tvAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Same toggle as the live header, applied to movieptable and the movie list.
        vodCatLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (vodCheckbox.isChecked())
                {
                    vodCheckbox.setChecked(false);
                    // Blocks every movie category on a background task.
                    new ClearVodTask().execute();
                } else
                {
                    vodCheckbox.setChecked(true);
                    if (moviesList != null && vodAdapter != null)
                    {
                        BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
                        // Unblocks every movie category at once.
                        blockedCategoryStore.clearBlocked("movieptable");
                        vodAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        // Same toggle as the live header, applied to seriesptable and the series list.
        seriesCatLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (seriesCheckbox.isChecked())
                {
                    seriesCheckbox.setChecked(false);
                    // Blocks every series category on a background task.
                    new ClearSeriesTask().execute();
                } else
                {
                    seriesCheckbox.setChecked(true);
                    if (seriesList != null && seriesAdapter != null)
                    {
                        BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
                        // Unblocks every series category at once.
                        blockedCategoryStore.clearBlocked("seriesptable");
                        seriesAdapter.notifyDataSetChanged();
                    }

                }
            }
        });

        tvList = findViewById(R.id.tv_list_is);
        moviesList = findViewById(R.id.movies_list_is);
        seriesList = findViewById(R.id.tvseries_list_is);

        // Sets the D-pad chain: Right moves live → movies → series and Left moves series → movies
        // → live. The outer ends keep default focus behaviour.
        tvList.setNextFocusRightId(R.id.movies_list_is);
        moviesList.setNextFocusRightId(R.id.tvseries_list_is);
        seriesList.setNextFocusLeftId(R.id.movies_list_is);
        moviesList.setNextFocusLeftId(R.id.tv_list_is);

        // Starts this instance with empty lists, so names come only from the cache or server
        // below.
        tvCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();
        Log.d("HideCatActivity", "onCreate: load player categories");
        try
        {
            // Sorts ascending by sortOrder. For values 3 and 1 the lambda returns 2, so the item
            // with 1 comes first.
            Comparator<CategoryItem> comparator = (abc, xyz) -> abc.sortOrder - xyz.sortOrder;
            // Cached live categories stored for the current playlist name.
            Vector<CategoryItem> vector = categoryDb.getLiveCategories(AppConstants.playlistName);
            Collections.sort(vector, comparator);
            // An empty cache means a network fetch. requestParams is filled first because the
            // request's getParams reads that field when the body is built.
            if (vector.isEmpty())
            {
                requestParams = new HashMap<>();
                requestParams.clear();
                requestParams.put("username", AppConstants.username);
                requestParams.put("password", AppConstants.password);
                requestParams.put("action", "get_live_categories");
                loadLiveCategories();
            } else
            {
                for (CategoryItem categoryItem : vector)
                {
                    // Exact, case-sensitive name match. The server-fetched list in
                    // loadLiveCategories is not filtered this way.
                    if (!categoryItem.name.equals("Favourite") && !categoryItem.name.equals("History"))
                        tvCategories.add(categoryItem.name);
                }
                // The cache path skips the live network request and goes straight to the movie
                // request.
                loadVodCategories();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }


        // Runs right after the requests are queued, before any response, and reads only the stored
        // tables. One blocked entry in a table is enough to leave that header unchecked.
        BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(this);
        Vector<String> liveBlocked = blockedCategoryStore.getBlocked("catptable");
        Vector<String> vodBlocked = blockedCategoryStore.getBlocked("movieptable");
        Vector<String> seriesBlocked = blockedCategoryStore.getBlocked("seriesptable");
        if (liveBlocked.isEmpty())
            tvCheckbox.setChecked(true);

        if (vodBlocked.isEmpty())
            vodCheckbox.setChecked(true);

        if (seriesBlocked.isEmpty())
            seriesCheckbox.setChecked(true);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility ->
        {
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {

                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        try
        {
            // On every pause, the row with pk_id 1 is deleted from recentChannel, provided the
            // database exists and opens. Any failure is only printed.
            RecentChannelDb recentChannelDb = new RecentChannelDb(HideCatActivity.this);
            if (recentChannelDb.checkDatabase() && recentChannelDb.openDatabase() != null)
            {
                recentChannelDb.database.execSQL("DELETE FROM recentChannel WHERE pk_id=1");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches live categories by POST. The response must be a JSON array of objects, each with
     * "category_name". A parse failure empties the list, tells the user and still requests the
     * movie categories; a network error only logs, so the header rows then stay hidden.
     */
    public final void loadLiveCategories()
    {
        RequestQueue queue = RequestQueueHolder.getInstance(this).getRequestQueue();
        // An anonymous StringRequest subclass that supplies its own headers and form body. The
        // success path always moves on to the movie request.
        Request<String> request = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener()
        {
            @Override
            public void onResponse(Object responseObj)
            {
                // The raw Listener type delivers an Object, which is cast back to the String body.
                String response = (String) responseObj;
                try
                {
                    // Cleared first so the list holds only names from this response.
                    tvCategories.clear();
                    JSONArray result = new JSONArray(response);
                    for (int i = 0; i < result.length(); i++)
                    {
                        JSONObject categoryObj = result.getJSONObject(i);
                        tvCategories.add(categoryObj.getString("category_name"));

                    }
                    // The movie request starts only after the live list is complete, so
                    // requestParams is free to be replaced.
                    loadVodCategories();
                } catch (Exception e)
                {
                    e.printStackTrace();
                    tvCategories.clear();
                    Toast.makeText(HideCatActivity.this, "Could not load live categories.", Toast.LENGTH_SHORT).show();
                    loadVodCategories();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Only logs. There is no toast and no movie request, so the chain stops here.
                Log.e("mylog", "Volley error : " + error.getMessage());
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                // This map becomes the request's full header set, declaring the body as
                // URL-encoded form fields.
                Map<String, String> authorParams = new HashMap<>();
                authorParams.put("Content-Type", "application/x-www-form-urlencoded");
                return authorParams;
            }

            //Pass Your Parameters here
            @Override
            public Map<String, String> getParams()
            {
                // A null map makes Volley send no body.
                if (requestParams == null) return null;
                // The copy is made when Volley builds the body, from whatever requestParams holds
                // at that moment.
                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet())
                {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };

        int socketTimeout = 10000;// 10 seconds
        // Waits 10 s on the first attempt, then allows one retry. With a multiplier of 1 the
        // timeout grows by 10000 × 1 to 20 s, so up to about 30 s can pass before the error
        // listener runs.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        request.setRetryPolicy(policy);

        // Volley neither stores nor reuses a response, so each visit gets a fresh list.
        request.setShouldCache(false);
        queue.add(request);
    }


    public final void loadVodCategories()
    {

        // Shows connecting_indicator_player; hideLoading hides it again.
        showLoading();
        // Safe to overwrite here because the live request has already finished, or never ran on
        // the cache path.
        requestParams = new HashMap<>();
        requestParams.clear();
        requestParams.put("username", AppConstants.username);
        requestParams.put("password", AppConstants.password);
        requestParams.put("action", "get_vod_categories");
        RequestQueue queue = RequestQueueHolder.getInstance(HideCatActivity.this).getRequestQueue();
        // The request and both listener objects receive this activity. Parsing of the movie
        // response and any follow-up live in those classes.
        Request<String> request = new VodCategoriesRequest(this, Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new VodCategoriesSuccessListener(this), new VodCategoriesErrorListener(this));

        int socketTimeout = 10000;// 10 seconds
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        request.setRetryPolicy(policy);

        request.setShouldCache(false);
        queue.add(request);
    }

    @Override
    public void attachBaseContext(Context newBase)
    {
        // The base context is wrapped before the activity attaches, so resources resolve through
        // the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Series categories are asked of the same player API path as the others. The activity is
     * passed in because the method is static.
     */
    public static void loadSeriesCategories(HideCatActivity activity)
    {
        // Same pattern as loadVodCategories, applied to an explicit activity.
        activity.showLoading();
        activity.requestParams = new HashMap<>();
        activity.requestParams.clear();
        activity.requestParams.put("username", AppConstants.username);
        activity.requestParams.put("password", AppConstants.password);
        // Overwrites the activity's shared requestParams, as the other loaders do.
        activity.requestParams.put("action", "get_series_categories");
        RequestQueue queue = RequestQueueHolder.getInstance(activity).getRequestQueue();
        // Parsing and any follow-up of the series response live in the listener classes, which
        // receive the activity.
        Request<String> request = new SeriesCategoriesRequest(activity, Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new SeriesCategoriesSuccessListener(activity), new SeriesCategoriesErrorListener(activity));

        int socketTimeout = 10000;// 10 seconds
        // Same timing as the other loaders: 10 s first, then one 20 s retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
        request.setRetryPolicy(policy);

        request.setShouldCache(false);
        queue.add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The toast is shown, and the event still goes on to normal Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Toast.makeText(HideCatActivity.this, "Please Restart Application To Update Changes...", Toast.LENGTH_LONG).show();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideLoading()
    {
        try
        {
            // If the chosen layout lacks this view, findViewById returns null and the resulting
            // exception is caught.
            findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setupAdapters()
    {
        try
        {
            // One store instance is captured by all three row listeners.
            BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            // Uses the same device order as onCreate, so the row layout matches the screen layout.
            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                tvAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24_tv, tvCategories, "live");
            else if (isTablet)
                tvAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24, tvCategories, "live");
            else
                tvAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24_mobile, tvCategories, "live");

            tvList.setAdapter(tvAdapter);
            tvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // The row's own checkbox. Its text is the category name used in the stored
                        // key.
                        CheckBox categoryCheckBox = view.findViewById(R.id.cat_checkbox);
                        // A checked row means the category is shown, so tapping it blocks it. For
                        // example, playlist "Home" and category "News" store "HomeNews" in
                        // catptable. Unblocking does not re-check the header.
                        if (categoryCheckBox.isChecked())
                        {
                            Toast.makeText(HideCatActivity.this, categoryCheckBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            categoryCheckBox.setChecked(false);
                            // Any single block means the section is no longer fully shown.
                            tvCheckbox.setChecked(false);
                            blockedCategoryStore.addBlocked(AppConstants.playlistName + categoryCheckBox.getText().toString(), "catptable");
                        } else
                        {
                            Toast.makeText(HideCatActivity.this, categoryCheckBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            categoryCheckBox.setChecked(true);
                            blockedCategoryStore.removeBlocked(AppConstants.playlistName + categoryCheckBox.getText().toString(), "catptable");
                        }

                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                vodAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24_tv, vodCategories, "vod");
            else if (isTablet)
                vodAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24, vodCategories, "vod");
            else
                vodAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24_mobile, vodCategories, "vod");

            moviesList.setAdapter(vodAdapter);
            moviesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // Same toggle as the live list, keyed in movieptable.
                        CheckBox categoryCheckBox = view.findViewById(R.id.cat_checkbox);
                        if (categoryCheckBox.isChecked())
                        {
                            Toast.makeText(HideCatActivity.this, categoryCheckBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            categoryCheckBox.setChecked(false);
                            // Any single block means the movie section is no longer fully shown.
                            vodCheckbox.setChecked(false);
                            blockedCategoryStore.addBlocked(AppConstants.playlistName + categoryCheckBox.getText().toString(), "movieptable");
                        } else
                        {
                            Toast.makeText(HideCatActivity.this, categoryCheckBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            categoryCheckBox.setChecked(true);
                            blockedCategoryStore.removeBlocked(AppConstants.playlistName + categoryCheckBox.getText().toString(), "movieptable");
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });

            if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi))
                seriesAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24_tv, seriesCategories, "series");
            else if (isTablet)
                seriesAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24, seriesCategories, "series");
            else
                seriesAdapter = new CategoryAdapter4(HideCatActivity.this, R.layout.text_item24_mobile, seriesCategories, "series");

            seriesList.setAdapter(seriesAdapter);
            seriesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    try
                    {
                        // Same toggle as the live list, keyed in seriesptable.
                        CheckBox categoryCheckBox = view.findViewById(R.id.cat_checkbox);
                        if (categoryCheckBox.isChecked())
                        {
                            Toast.makeText(HideCatActivity.this, categoryCheckBox.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                            categoryCheckBox.setChecked(false);
                            // Any single block means the series section is no longer fully shown.
                            seriesCheckbox.setChecked(false);
                            blockedCategoryStore.addBlocked(AppConstants.playlistName + categoryCheckBox.getText().toString(), "seriesptable");
                        } else
                        {
                            Toast.makeText(HideCatActivity.this, categoryCheckBox.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                            categoryCheckBox.setChecked(true);
                            blockedCategoryStore.removeBlocked(AppConstants.playlistName + categoryCheckBox.getText().toString(), "seriesptable");
                        }
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });
            // Reached only when all three adapters were set without an exception. Otherwise the
            // headers stay hidden.
            tvCatLayout.setVisibility(View.VISIBLE);
            vodCatLayout.setVisibility(View.VISIBLE);
            seriesCatLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Blocks every live category. doInBackground runs off the UI thread and clears catptable, then
     * adds the playlist name plus each name. onPreExecute and onPostExecute run on the UI thread
     * and show and hide connecting_indicator, which is a different view from
     * connecting_indicator_player.
     */
    public class ClearLiveTask extends AsyncTask<String, String, String>
    {

        @Override
        public String doInBackground(String... f_url)
        {
            try
            {
                // Nothing is written until setupAdapters has run.
                if (tvList != null && tvAdapter != null)
                {
                    BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
                    blockedCategoryStore.clearBlocked("catptable");
                    // Clearing first means the table ends up holding the names of the current
                    // list.
                    if (tvCategories != null && !tvCategories.isEmpty())
                    {
                        for (String category : tvCategories)
                        {
                            blockedCategoryStore.addBlocked(AppConstants.playlistName + category, "catptable");
                        }
                    }
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The result string is not used by onPostExecute.
            return "";
        }

        /**
         * After completing background task hide the loading indicator
         **/
        @Override
        public void onPostExecute(String r)
        {
            try
            {
                // Makes the list rebind its rows after the table changed.
                tvAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as ClearLiveTask, for movieptable and the movie list.
     */
    public class ClearVodTask extends AsyncTask<String, String, String>
    {

        @Override
        public String doInBackground(String... f_url)
        {
            try
            {
                // Nothing is written until setupAdapters has run.
                if (moviesList != null && vodAdapter != null)
                {
                    BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
                    blockedCategoryStore.clearBlocked("movieptable");
                    if (vodCategories != null && !vodCategories.isEmpty())
                    {
                        for (String category : vodCategories)
                        {
                            blockedCategoryStore.addBlocked(AppConstants.playlistName + category, "movieptable");
                        }
                    }
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return "";
        }

        /**
         * After completing background task hide the loading indicator
         **/
        @Override
        public void onPostExecute(String r)
        {
            try
            {
                // Makes the movie list rebind its rows after the table changed.
                vodAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as ClearLiveTask, for seriesptable and the series list.
     */
    public class ClearSeriesTask extends AsyncTask<String, String, String>
    {

        @Override
        public String doInBackground(String... f_url)
        {
            try
            {
                // Nothing is written until setupAdapters has run.
                if (seriesList != null && seriesAdapter != null)
                {
                    BlockedCategoryStore blockedCategoryStore = new BlockedCategoryStore(HideCatActivity.this);
                    blockedCategoryStore.clearBlocked("seriesptable");
                    if (seriesCategories != null && !seriesCategories.isEmpty())
                    {
                        for (String category : seriesCategories)
                        {
                            blockedCategoryStore.addBlocked(AppConstants.playlistName + category, "seriesptable");
                        }
                    }
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return "";
        }

        /**
         * After completing background task hide the loading indicator
         **/
        @Override
        public void onPostExecute(String r)
        {
            try
            {
                // Makes the series list rebind its rows after the table changed.
                seriesAdapter.notifyDataSetChanged();
                findViewById(R.id.connecting_indicator).setVisibility(View.GONE);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            findViewById(R.id.connecting_indicator).setVisibility(View.VISIBLE);
        }
    }

    public void showLoading()
    {
        try
        {
            // Uses the player loading indicator, not the connecting_indicator shown by the clear
            // tasks.
            findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
