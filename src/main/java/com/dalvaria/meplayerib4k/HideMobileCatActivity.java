/*
 * Shows three lists of live, movie and series category names fetched from the server, and lets the
 * user block or unblock each one. onCreate sets the window flags and background, links D-pad focus
 * between the lists, fills requestParams for the live call and starts loadLiveCategories. That
 * call's response handler then calls loadVodCategories, so the two requests run one after the
 * other. requestParams is shared state: each load replaces it before queueing, and the live
 * request's getParams copies whatever map is current when Volley builds the body.
 * setupCategoryLists binds the three vectors to CategoryAdapters and records each toggle in a
 * BlockedCategoryStore under a per-type table name.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;
import app.util.StringHelper;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import net.http.request.queue.RequestQueueHolder;
import app.core.AppConstants;
import app.core.SeriesCategoriesErrorListener;
import app.core.SeriesCategoriesSuccessListener;
import app.core.SeriesCategoriesRequest;
import app.core.VodCategoriesErrorListener;
import app.core.VodCategoriesSuccessListener;
import app.core.VodCategoriesRequest;
import app.core.adapter.CategoryAdapter;
import app.core.main.db.BlockedCategoryStore;

import com.zara.play1.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HideMobileCatActivity extends AppCompatActivity {
    /**
     * Read from the R.bool.isTablet resource in onCreate; it picks which window-setup branch runs.
     */
    public boolean isTablet = false;

    public RelativeLayout topLayout;
    public ListView tvListView;
    public ListView moviesListView;
    public ListView seriesListView;

    /**
     * The same Vector instance is passed to liveAdapter, so this list is cleared and refilled in
     * place rather than replaced.
     */
    public Vector<String> liveCategories = new Vector<>();
    public CategoryAdapter liveAdapter;

    public Vector<String> vodCategories = new Vector<>();
    public CategoryAdapter vodAdapter;

    public Vector<String> seriesCategories = new Vector<>();
    public CategoryAdapter seriesAdapter;

    /**
     * Form fields for whichever category request was set up last; onCreate and each load method
     * rebuild it, and the live request's getParams reads it.
     */
    public HashMap<String,String> requestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isTablet = getResources().getBoolean(R.bool.isTablet);

        setContentView(R.layout.activity_hide_mobile_cat);

        // Both branches keep the screen on and go full screen; tablets also set system UI
        // visibility to 8, hide the platform action bar and call HomeActivity.hideSystemUi.
        if(isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);

            // getActionBar returns the framework action bar, which is null when the window has
            // none, hence the check.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(HideMobileCatActivity.this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);

            // Load the background image, falling back to the settings colour
            com.bumptech.glide.Glide.with(this).load(Integer.valueOf(R.drawable.time_format_background))
                    .into(new com.bumptech.glide.request.target.CustomTarget() {
                        @Override
                        public void onResourceReady(Object o, com.bumptech.glide.request.transition.Transition transition) {
                            Drawable drawable = (Drawable) o;
                            topLayout.setBackground(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadStarted(Drawable errorDrawable) {
                            topLayout.setBackgroundColor(ContextCompat.getColor(HideMobileCatActivity.this,R.color.colorSettingBackground));
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            topLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        tvListView = (ListView) findViewById(R.id.tv_list_is);
        moviesListView = (ListView) findViewById(R.id.movies_list_is);
        seriesListView = (ListView) findViewById(R.id.tvseries_list_is);

        // D-pad focus chain across the three columns: right moves from TV to movies to series, and
        // left moves back from series to movies to TV.
        tvListView.setNextFocusRightId(R.id.movies_list_is);
        moviesListView.setNextFocusRightId(R.id.tvseries_list_is);
        seriesListView.setNextFocusLeftId(R.id.movies_list_is);
        moviesListView.setNextFocusLeftId(R.id.tv_list_is);

        liveCategories.clear();
        vodCategories.clear();
        seriesCategories.clear();


        Log.d("HideMobileCatActivity","onCreate: load player categories");
        try {
            // The map must be in place before loadLiveCategories is called, because its getParams
            // reads this field when the body is built rather than taking a copy at queue time.
            requestParams = new HashMap<String, String>();
            requestParams.clear();
            requestParams.put("username", AppConstants.username);
            requestParams.put("password", AppConstants.password);
            requestParams.put("action", "get_live_categories");

            loadLiveCategories();
        }catch (Exception e){
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * Posts the live-category action as a form to serverUrl + apiPath and parses the reply as a
     * JSON array of objects, keeping each category_name in order. Whether parsing succeeds or
     * fails, the handler then starts loadVodCategories. A network error is only logged through
     * StringHelper.logError, so no VOD request follows it.
     */
    public final void loadLiveCategories()
    {
        RequestQueue queue = RequestQueueHolder.getInstance(HideMobileCatActivity.this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath,
                new Response.Listener()
                {
                    @Override
                    public void onResponse(Object result)
                    {
                        String response = (String) result;
                        try
                        {
                            // Cleared before parsing, so calling loadLiveCategories again replaces
                            // the list instead of appending duplicates.
                            liveCategories.clear();
                            JSONArray jsonArray = new JSONArray(response);
                            // If any element lacks "category_name" or the body is not a JSON
                            // array, the exception stops the loop: the live list is emptied, the
                            // user is told, and the VOD load is still started.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                liveCategories.add(jsonObject.getString("category_name"));
                            }
                            // The VOD categories are requested once the live ones are in
                            loadVodCategories();

                        }catch (Exception e){
                            e.printStackTrace();
                            liveCategories.clear();
                            Toast.makeText(HideMobileCatActivity.this, "Could not load live categories.", Toast.LENGTH_SHORT).show();
                            loadVodCategories();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                StringHelper.logError(error, StringHelper.messageBuilder("Volley error : "), "mylog");
            }
        })  {
            @Override
            public Map<String, String> getHeaders() {
                // Marks the body as URL-encoded form data, which is the form the key/value pairs
                // from getParams are sent in.
                Map<String, String> params = StringHelper.singletonMap("Content-Type","application/x-www-form-urlencoded");
                return params;
            }
            @Override
            public Map<String, String> getParams()
            {
                // A null map makes Volley send the POST with no body.
                if(requestParams == null)
                    return null;

                // Copies into a fresh map at the moment Volley encodes the body. loadVodCategories
                // is started only from this request's own response handler, so requestParams still
                // holds the live action when this runs, including on the retry.
                Map<String, String>  params = new HashMap<String, String>();
                for(String key : requestParams.keySet())
                    params.put(key, requestParams.get(key));
                return params;
            }
        };
        // 10 s timeout with one retry and backoff multiplier 1.0: the retry waits 10000 + 10000 ×
        // 1.0 = 20000 ms, so the request fails after about 30 s in total.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Bypasses Volley's response cache so each visit fetches the current categories.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Series categories use AppConstants.apiPath, while the live and VOD loads use playerApi.
     */
    public final void loadSeriesCategories()
    {
        // Replaces requestParams with the series action before queueing, taking the credentials
        // from AppConstants at call time. The request posts to serverUrl + apiPath with the same
        // 10 s, one-retry, uncached setup. SeriesCategoriesSuccessListener and
        // SeriesCategoriesErrorListener receive this activity and handle the reply.
        requestParams = new HashMap<String, String>();
        requestParams.clear();
        requestParams.put("username", AppConstants.username);
        requestParams.put("password", AppConstants.password);
        requestParams.put("action", "get_series_categories");

        RequestQueue queue = RequestQueueHolder.getInstance(HideMobileCatActivity.this).getRequestQueue();
        Request<String> stringRequest = new SeriesCategoriesRequest(HideMobileCatActivity.this, Request.Method.POST, AppConstants.serverUrl+AppConstants.apiPath,
                new SeriesCategoriesSuccessListener(HideMobileCatActivity.this),
                new SeriesCategoriesErrorListener(HideMobileCatActivity.this));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    public final void loadVodCategories()
    {
        // The live response handler calls this whether its parsing worked or not. It swaps
        // requestParams for a map holding the VOD action and queues a VodCategoriesRequest against
        // the same endpoint; the VOD listeners receive this activity.
        requestParams = new HashMap<String, String>();
        requestParams.clear();
        requestParams.put("username", AppConstants.username);
        requestParams.put("password", AppConstants.password);
        requestParams.put("action", "get_vod_categories");

        RequestQueue queue = RequestQueueHolder.getInstance(HideMobileCatActivity.this).getRequestQueue();
        Request<String> stringRequest = new VodCategoriesRequest(HideMobileCatActivity.this, Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath,
                new VodCategoriesSuccessListener(HideMobileCatActivity.this),
                new VodCategoriesErrorListener(HideMobileCatActivity.this));
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    @Override
    public void attachBaseContext(Context base) {
        // The context handed to the framework is the one returned by LocaleHelper.wrap, so
        // resources and strings resolved later come from it.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    // Binds the category lists; tapping an item toggles its blocked state
    public final void setupCategoryLists()
    {
        try {
            // One store is created per call and shared by all three click listeners. Calling this
            // method again builds new adapters over the same vectors and replaces the listeners.
            final BlockedCategoryStore store = new BlockedCategoryStore(this);

            //live
            liveAdapter = new CategoryAdapter(HideMobileCatActivity.this, R.layout.text_item24_mobile, liveCategories, "live");
            tvListView.setAdapter(liveAdapter);

            tvListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                ImageView ivLockIt = (ImageView) view.findViewById(R.id.cat_img);
                                TextView tvCategoryName = (TextView) view.findViewById(R.id.cat_name);

                                // The lock state is read from the row's ImageView content
                                // description: "allowit" means the category is currently allowed,
                                // so the tap blocks it, and any other value unblocks it. A null
                                // description throws here, and the catch leaves everything
                                // unchanged.
                                boolean shouldLock = ivLockIt.getContentDescription().equals("allowit");
                                if (shouldLock) {
                                    Toast.makeText(HideMobileCatActivity.this, tvCategoryName.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                    // The stored key is the playlist name joined directly to the
                                    // category name with no separator, in table "catptable"; for
                                    // playlist "Main" and category "Sports" the key is
                                    // "MainSports".
                                    store.addBlocked(AppConstants.playlistName + tvCategoryName.getText().toString(), "catptable");
                                    // Icon and description change together, so the next tap on
                                    // this row reads the new state.
                                    ivLockIt.setBackgroundResource(R.drawable.lock_pic);
                                    ivLockIt.setContentDescription("lockit");
                                } else {
                                    Toast.makeText(HideMobileCatActivity.this, tvCategoryName.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                    store.removeBlocked(AppConstants.playlistName + tvCategoryName.getText().toString(), "catptable");
                                    ivLockIt.setBackgroundResource(R.drawable.allow_pic);
                                    ivLockIt.setContentDescription("allowit");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            //vod
            vodAdapter = new CategoryAdapter(HideMobileCatActivity.this, R.layout.text_item24_mobile, vodCategories, "vod");
            moviesListView.setAdapter(vodAdapter);
            moviesListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                ImageView ivLockIt = (ImageView) view.findViewById(R.id.cat_img);
                                TextView tvCategoryName = (TextView) view.findViewById(R.id.cat_name);

                                // Same toggle as the live list, but entries go to "movieptable",
                                // so a movie category and a live category with the same name are
                                // blocked independently.
                                boolean shouldLock = ivLockIt.getContentDescription().equals("allowit");
                                if (shouldLock) {
                                    Toast.makeText(HideMobileCatActivity.this, tvCategoryName.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                    store.addBlocked(AppConstants.playlistName + tvCategoryName.getText().toString(), "movieptable");
                                    ivLockIt.setBackgroundResource(R.drawable.lock_pic);
                                    ivLockIt.setContentDescription("lockit");
                                } else {
                                    Toast.makeText(HideMobileCatActivity.this, tvCategoryName.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                    store.removeBlocked(AppConstants.playlistName + tvCategoryName.getText().toString(), "movieptable");
                                    ivLockIt.setBackgroundResource(R.drawable.allow_pic);
                                    ivLockIt.setContentDescription("allowit");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            //series
            seriesAdapter = new CategoryAdapter(HideMobileCatActivity.this, R.layout.text_item24_mobile, seriesCategories, "series");
            seriesListView.setAdapter(seriesAdapter);

            seriesListView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                ImageView ivLockIt = (ImageView) view.findViewById(R.id.cat_img);
                                TextView tvCategoryName = (TextView) view.findViewById(R.id.cat_name);

                                // Same toggle again, with entries kept in table "seriesptable".
                                boolean shouldLock = ivLockIt.getContentDescription().equals("allowit");
                                if (shouldLock) {
                                    Toast.makeText(HideMobileCatActivity.this, tvCategoryName.getText().toString() + " category is blocked.", Toast.LENGTH_SHORT).show();
                                    store.addBlocked(AppConstants.playlistName + tvCategoryName.getText().toString(), "seriesptable");
                                    ivLockIt.setBackgroundResource(R.drawable.lock_pic);
                                    ivLockIt.setContentDescription("lockit");
                                } else {
                                    Toast.makeText(HideMobileCatActivity.this, tvCategoryName.getText().toString() + " category is unblocked.", Toast.LENGTH_SHORT).show();
                                    store.removeBlocked(AppConstants.playlistName + tvCategoryName.getText().toString(), "seriesptable");
                                    ivLockIt.setBackgroundResource(R.drawable.allow_pic);
                                    ivLockIt.setContentDescription("allowit");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
