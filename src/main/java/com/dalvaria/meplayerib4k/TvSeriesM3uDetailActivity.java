/*
 * Shows the detail screen for one series and loads its seasons and episodes from the server.
 * onCreate fills the header from intent extras, clears the shared ChannelRepository.seasonMap,
 * builds requestParams and calls loadSeriesInfo. loadSeriesInfo posts those params as a form and,
 * on success, stores each season's episodes in ChannelRepository, then binds the season and
 * episode lists with TV or phone adapters. The adapters and click listeners get the activity
 * itself, along with the public seasons and episodes vectors and selectedSeason. saveSeries, also
 * reachable through the static saveSeriesOf, records the series id in HistoryStore.
 */
package com.dalvaria.meplayerib4k;

import app.util.LocaleHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import app.core.adapter.EpisodesPhoneAdapter;
import app.core.adapter.EpisodesTvAdapter;
import app.core.adapter.SeasonsPhoneAdapter;
import app.core.adapter.SeasonsTvAdapter;
import app.core.ChannelRepository;
import app.core.AppConstants;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.SeasonItemClickListener;
import app.core.EpisodeItemClickListener;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;
import app.core.model.ChannelItem2;

import com.zara.play1.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TvSeriesM3uDetailActivity extends AppCompatActivity {

    public String seriesImage = "", seriesRating = "", releaseDate = "";

    /**
     * Set from the first key that seasonMap yields after a response, and used to choose which
     * season's episodes fill the list.
     */
    public int selectedSeason;

    /**
     * One instance handed to the episode adapters; it is cleared and refilled rather than
     * replaced.
     */
    public Vector<EpisodeItem> episodes = new Vector<>();
    /**
     * Built in onCreate before loadSeriesInfo runs, and copied into the form body when Volley asks
     * for params.
     */
    public HashMap<String, String> requestParams;
    public DisplayMetrics displayMetrics;
    public EpisodesTvAdapter episodesAdapterTv;
    public EpisodesPhoneAdapter episodesAdapterPhone;
    public SeasonsTvAdapter seasonsAdapterTv;
    public SeasonsPhoneAdapter seasonsAdapterPhone;

    public ListView seasonsList, episodesList;
    /**
     * Only marks the first pass of the loop while seasons are rebuilt.
     */
    public boolean firstSeason;
    /**
     * One row per season, built from each seasonMap key and that season's episode count.
     */
    public Vector<ChannelItem2> seasons = new Vector<>();
    public TextView titleView;
    public RatingBar ratingBar;
    public ImageView posterView;
    public TextView yearView;
    public RelativeLayout topLayout;
    /**
     * Static, so the first instance to run onCreate creates it and every later instance reuses it.
     */
    public static FavouritesStore requestHelper;
    public String unusedText, seriesName;
    /**
     * The HistoryStore that saveSeries writes to; it is created in onCreate.
     */
    public HistoryStore favoriteStore;

    public boolean isTablet;


    /**
     * Read from the "series_stream_id" extra; sent as series_id and appended to the history key.
     */
    public String seriesStreamId = "";

    /**
     * A new queue is created on each loadSeriesInfo call and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Sends one POST to AppConstants.serverUrl plus apiPath, and does all parsing and list binding
     * in the response callback, which Volley runs on the main thread. requestParams,
     * displayMetrics and both list views must be set before this is called.
     */
    public final void loadSeriesInfo() {
        requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject seriesData = new JSONObject(response);
                    // A response without "episodes" only shows a toast and leaves both lists
                    // unbound. A non-JSON body throws and shows the same toast.
                    if (!seriesData.has("episodes")) {
                        // Series data is missing, show a friendly message
                        Toast.makeText(TvSeriesM3uDetailActivity.this,
                                getResources().getString(R.string.no_data_available),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject episodesObj = seriesData.getJSONObject("episodes");
                        // "episodes" maps season keys to arrays, e.g. {"1":[...],"2":[...]}; each
                        // array becomes one ProgramSchedule.
                        Iterator<String> episodeKeys = episodesObj.keys();
                        while (episodeKeys.hasNext()) {
                            String key = episodeKeys.next();
                            JSONArray episodesArray = episodesObj.getJSONArray(key);
                            ProgramSchedule schedule = new ProgramSchedule();
                            for (int i = 0; i < episodesArray.length(); i++) {
                                EpisodeItem episodeItem = EpisodeItem.fromJson(episodesArray.getJSONObject(i));
                                schedule.episodes.add(episodeItem);
                            }
                            // Both branches store the array length: 3 entries give 3 and an empty
                            // array gives 0.
                            if (episodesArray.length() > 0)
                                schedule.episodeCount = episodesArray.length();
                            else
                                schedule.episodeCount = 0;
                            // Stored under the JSON key; seasons are then read back below through
                            // seasonMap's Integer keys.
                            ChannelRepository.putSeason(key, schedule);
                        }

                        // Cleared so that a second response does not add duplicate rows.
                        seasons.clear();
                        firstSeason = true;
                        for (Integer seasonNum : ChannelRepository.seasonMap.keySet()) {
                            if (firstSeason) {
                                selectedSeason = seasonNum;
                                firstSeason = false;
                            }
                            // Row order and the default season both follow seasonMap's key
                            // iteration order.
                            seasons.add(new ChannelItem2(seasonNum, ChannelRepository.seasonMap.get(seasonNum).episodeCount));
                        }

                        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                        // The same TV check picks the episode adapter below, so both lists always
                        // use the same adapter family.
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            seasonsAdapterTv = new SeasonsTvAdapter(seasons, TvSeriesM3uDetailActivity.this);
                            seasonsList.setAdapter(seasonsAdapterTv);
                        } else {
                            seasonsAdapterPhone = new SeasonsPhoneAdapter(seasons, TvSeriesM3uDetailActivity.this);
                            seasonsList.setAdapter(seasonsAdapterPhone);
                        }
                        // Row 0 is the season stored in selectedSeason, since both come from the
                        // first key; focus lets a remote move through the list at once.
                        seasonsList.requestFocus();
                        seasonsList.setSelection(0);

                        // The episodes vector is reused and cleared first, so the adapter sees
                        // only the selected season's episodes. If no schedule exists for
                        // selectedSeason, the exception shows a toast and the click listeners
                        // stay unset.
                        episodes.clear();
                        ProgramSchedule schedule = ChannelRepository.seasonMap.get(selectedSeason);
                        for (int i = 0; i < schedule.episodes.size(); i++) {
                            episodes.add(schedule.episodes.get(i));
                        }
                        Log.d("MoviesVivaDramaDetailAc", "onResponse: " + selectedSeason);
                        Log.d("MoviesVivaDramaDetailAc", "onResponse: " + episodes.size());
                        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
                            // Each episode adapter receives seriesImage along with the shared
                            // episodes vector.
                            episodesAdapterTv = new EpisodesTvAdapter(seriesImage, episodes, TvSeriesM3uDetailActivity.this);
                            episodesList.setAdapter(episodesAdapterTv);
                        } else {
                            episodesAdapterPhone = new EpisodesPhoneAdapter(seriesImage, episodes, TvSeriesM3uDetailActivity.this);
                            episodesList.setAdapter(episodesAdapterPhone);
                        }

                        // Listeners are attached only after a successful parse, so taps on either
                        // list do nothing before that or after a failure.
                        seasonsList.setOnItemClickListener(new SeasonItemClickListener(TvSeriesM3uDetailActivity.this, uiModeManager));
                        episodesList.setOnItemClickListener(new EpisodeItemClickListener(TvSeriesM3uDetailActivity.this));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TvSeriesM3uDetailActivity.this,
                            getResources().getString(R.string.no_data_available),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, including a timeout after the retry, are only logged; no toast
                // appears and the lists stay empty.
                Log.e("MoviesVivaDramaDetailAc", "Volley error : " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Matches the form-encoded body that Volley builds from getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {

                // Returning null makes Volley send the request with no body.
                if (requestParams == null) return null;

                Map<String, String> params = new HashMap<>();
                for (String key : requestParams.keySet()) {
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };

        // With DefaultRetryPolicy, 1 retry and multiplier 1.0, the first attempt waits 10 s and
        // the retry waits 10 + 10 × 1.0 = 20 s.
        int socketTimeout = 10000;//10 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(policy);
        // Not cached, so each opening of the screen fetches fresh data.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Copied from AppConstants in onCreate and sent as form fields.
     */
    public String username, password;

    /**
     * Static entry point that keeps the given activity's series in History when an episode is played.
     */
    public static void saveSeriesOf(TvSeriesM3uDetailActivity activity) {
        // Lets callers holding only the activity reference record its series in History.
        activity.saveSeries();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int req, int res, Intent intent) {
        super.onActivityResult(req, res, intent);
        // Only logs the request and result codes; nothing is read from the returned intent.
        Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + req + ", res=" + res);
    }

    /**
     * The order matters: extras and views are read, the season map is cleared and requestParams is
     * built before loadSeriesInfo runs, because the response callback uses these fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = this;
        isTablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("MoviesVivaDramaDetailAc", "onCreate: " + isTablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
        int layout;
        // The layout depends only on the TV check; isTablet selects the same layout in both
        // branches.
        if (HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi)) {
            if (isTablet) {

                layout = R.layout.activity_tv_series_m3u_detail_tv;
            }else {
                layout = R.layout.activity_tv_series_m3u_detail_tv;

            }

        } else {
            if (isTablet) {

                layout = R.layout.activity_tv_series_m3u_detail;
            } else {
                layout = R.layout.activity_tv_series_m3u_detail;
            }
        }
        setContentView(layout);
        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");

        // Tablets also get the system bars hidden; other devices only get the fullscreen and
        // keep-screen-on flags.
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(8);
            ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            HomeActivity.hideSystemUi(activity);
        } else {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        // Created before any episode can be played, so saveSeries has a store to write to.
        favoriteStore = new HistoryStore(this);
        username = AppConstants.username;
        password = AppConstants.password;
        // Runs outside any try, so the intent must carry extras; keys that are missing give null
        // strings.
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesStreamId = getIntent().getExtras().getString("series_stream_id");
        seasonsList = findViewById(R.id.seasons_lv);
        episodesList = findViewById(R.id.episodes_lv);
        posterView = findViewById(R.id.poster);
        titleView = findViewById(R.id.movie_name_is);
        ratingBar = findViewById(R.id.rating_bar);
        yearView = findViewById(R.id.year);

        try {
            // A non-empty URL loads with the placeholder shown meanwhile; a null or empty one
            // shows only the placeholder.
            if (seriesImage != null && !seriesImage.isEmpty()) {
                com.bumptech.glide.Glide.with(this)
                        .load(seriesImage)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(posterView);
            } else {
                com.bumptech.glide.Glide.with(this)
                        .load(Integer.valueOf(R.drawable.placeholderblue1))
                        .into(posterView);

            }
            titleView.setText(seriesName);
            yearView.setText(releaseDate);
            try {
                // A value of null, the text "null", empty or "N/A" gives zero stars; otherwise the
                // value is halved, e.g. "7.4" gives 3.7 stars. Non-numeric text throws and leaves
                // the bar unchanged.
                if (seriesRating != null && !seriesRating.equals("null") && !seriesRating.isEmpty() && !seriesRating.equalsIgnoreCase("N/A")) {
                    float rating = Float.parseFloat(seriesRating);
                    rating = rating / 2;
                    Log.d("MoviesVivaDramaDetailAc", "onCreateView: " + rating);
                    ratingBar.setRating(rating);
                } else {
                    ratingBar.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Created only when no earlier instance has done so.
        if (requestHelper == null) {
            requestHelper = new FavouritesStore(this);
        }

        try {
            // Cleared first because putSeason adds to a shared map; otherwise seasons of a series
            // opened earlier would appear here as well.
            ChannelRepository.seasonMap.clear();
            requestParams = new HashMap<>();
            requestParams.clear();
            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesStreamId);
            loadSeriesInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            topLayout = findViewById(R.id.top_relative_layout);
            // Only null takes the plain colour path; an empty string still goes through Glide.
            if (seriesImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            } else {
                com.bumptech.glide.Glide.with(this)
                        .load(seriesImage)
                        .override(3, 5)
                        .dontAnimate()
                        .into(new com.bumptech.glide.request.target.CustomTarget() {

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadStarted(Drawable errorDrawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                                topLayout.setBackground((Drawable) resource);
                            }
                        });
            }
        } catch (Exception e) {
            // A failure while starting the load falls back to the same colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorSettingBackground));
            e.printStackTrace();
        }


        // The listener is set on every device, but the delayed re-hide acts only on tablets, two
        // seconds after either the navigation or fullscreen flag clears.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Detect when the UI is no longer in immersive mode.
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                                || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            // Hide the system UI again after a delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isTablet) {
                                        HomeActivity.hideSystemUi(activity);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Stopping the queue ends its dispatchers, so requests still waiting in it are not
        // processed after the activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The History key is AppConstants.serverUrl followed by seriesStreamId, e.g. id "42" appends
     * "42". It is added only if not already present. A null stream id appends "null". Nothing
     * happens when favoriteStore is null, and errors are only logged.
     */
    public final void saveSeries() {
        try {
            if (favoriteStore != null) {
                if (!favoriteStore.getAll().contains(AppConstants.serverUrl + seriesStreamId)) {
                    favoriteStore.add(AppConstants.serverUrl + seriesStreamId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
