/*
 * Shows a TV series detail screen: the series name, poster, release date, rating and id arrive as
 * Intent extras and fill the header views. It then posts a get_series_info form request through
 * Volley. The response's "episodes" object is split per season into the static
 * ChannelRepository.seasonMap, and the season list and the first season's episode list are built
 * from that map. The click listeners and adapters are handed this activity, whose public fields
 * hold the season and episode lists and the selected season. updateWatchlist records the series
 * once in a HistoryStore.
 */
package com.dalvaria.meplayerib4k;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.zara.play1.R;

import app.core.AppConstants;
import app.core.ChannelRepository;
import app.core.EpisodeItemClickListener;
import app.core.SeasonItemClickListener;
import app.core.adapter.EpisodesPhoneAdapter;
import app.core.adapter.SeasonsPhoneAdapter;
import app.core.model.ChannelItem2;
import app.core.model.EpisodeItem;
import app.core.model.ProgramSchedule;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.util.LocaleHelper;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is in public fields, so the adapters and click listeners built with this activity can
 * reach the same lists that loadSeriesInfo fills.
 */
public class TvSeriesMobileDetailActivity extends AppCompatActivity {
    public String username, password;
    /**
     * These defaults are replaced in onCreate by Intent extras, which are null when a key is
     * absent, so later code tests for null before use.
     */
    public String seriesName , seriesImage = "" , seriesRating = "" , releaseDate = "";


    public TextView movieNameView, yearView;
    public ImageView posterView;
    public RatingBar ratingBar;
    /**
     * Static, so it is created on the first onCreate and then reused by every later instance of
     * this activity in the same process.
     */
    public static FavouritesStore mediaHelper;
    /**
     * Despite its name this is a HistoryStore, and it is the store updateWatchlist writes to.
     */
    public HistoryStore favoritesStore;
    public ListView seasonsListView;
    public ListView episodesListView;
    public boolean isTablet;

    public RelativeLayout topRelativeLayout;
    public String streamLabel;
    public EpisodesPhoneAdapter episodesAdapter;
    /**
     * The same Vector is passed to EpisodesPhoneAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    public Vector<EpisodeItem> episodes = new Vector<EpisodeItem>();
    public String seriesStreamId = "";
    /**
     * One ChannelItem2 per key in ChannelRepository.seasonMap, in that map's iteration order,
     * paired with its episode count.
     */
    public Vector<ChannelItem2> seasons = new Vector<ChannelItem2>();
    public int selectedSeasonId;
    /**
     * One-shot flag used only while walking the season keys, so that selectedSeasonId takes the
     * first key and no later one.
     */
    public boolean firstSeasonPending;
    /**
     * The POST form fields; they are filled in onCreate before loadSeriesInfo runs, because
     * getParams reads this field when Volley sends the request.
     */
    public HashMap<String, String> requestParams;

    @Override
    public void attachBaseContext(Context base) {
        // The context is wrapped before it is attached, so resources for this activity are
        // resolved through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      // Results are only logged; nothing on this screen reacts to them.
      Log.d("MoviesVivaDramaDetailAc", "onActivityResult req=" + requestCode + ", res=" + resultCode);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, because this flag decides which window flags are added and
        // whether system bars are re-hidden later.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setContentView(R.layout.activity_tv_series_mobile_detail);
        Log.d("MoviesVivaDramaDetailAc", "onCreate: movies viva drama detail actiivty");
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            int uiOptions =  8;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            // On tablets the system UI is also hidden through the shared helper in HomeActivity.
            HomeActivity.hideSystemUi(this);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);


        favoritesStore = new HistoryStore(this);
        username = AppConstants.username;

        password = AppConstants.password;
        // Each extra is read by key. A missing key gives null, which the poster, rating and
        // background code below checks for.
        seriesName = getIntent().getExtras().getString("seriesName");
        seriesImage = getIntent().getExtras().getString("seriesImage");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        seriesRating = getIntent().getExtras().getString("seriesRating");
        seriesStreamId = getIntent().getExtras().getString("series_stream_id");

        seasonsListView = (ListView) findViewById(R.id.seasons_lv);
        episodesListView = (ListView) findViewById(R.id.episodes_lv);
        posterView = (ImageView) findViewById(R.id.poster);
        movieNameView = (TextView) findViewById(R.id.movie_name_is);
        ratingBar =(RatingBar) findViewById(R.id.rating_bar);
        yearView =(TextView) findViewById(R.id.year);
        try {
            // A null or empty image falls back to loading the placeholder resource itself, so the
            // poster view is never left without an image.
            if (seriesImage != null && !seriesImage.isEmpty()) {
                RequestManager requestManager = Glide.with(this);
                RequestBuilder<Drawable> requestBuilder = requestManager.load(seriesImage).placeholder(R.drawable.placeholderblue1);
                requestBuilder.into(posterView);

            } else {
                RequestManager requestManager = Glide.with(this);
                RequestBuilder<Drawable> requestBuilder = requestManager.load(Integer.valueOf(R.drawable.placeholderblue1));
                requestBuilder.into(posterView);
            }

            movieNameView.setText(seriesName);

            yearView.setText(releaseDate);
            try {


                // The rating is halved before it is shown: for example "7.6" becomes 3.8. The text
                // "null", "N/A" or an empty string gives 0. A non-numeric value throws, and the
                // inner catch keeps onCreate running.
                if (seriesRating != null && !seriesRating.equals("null") && !seriesRating.isEmpty()) {
                    if(!seriesRating.equalsIgnoreCase("N/A")) {
                        float rat = Float.parseFloat(seriesRating) / 2;
                        Log.d("MoviesVivaDramaDetailAc", "onCreateView: "+rat);
                        ratingBar.setRating(rat);
                    }
                    else {
                        ratingBar.setRating(0);
                    }
                } else {
                    ratingBar.setRating(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first instance creates the shared store; later screens keep the existing one.
        if (mediaHelper == null) {
            mediaHelper = new FavouritesStore(this);
        }
        try {
            // seasonMap is static, so it is emptied before the request. Otherwise seasons from a
            // previously opened series would be mixed into this one's list.
            ChannelRepository.seasonMap.clear();
            requestParams = new HashMap();
            requestParams.clear();
            requestParams.put("username", username);
            requestParams.put("password", password);
            requestParams.put("action", "get_series_info");
            requestParams.put("series_id", seriesStreamId);
            // Called after requestParams is complete; the request runs asynchronously and the
            // lists stay empty until its response arrives.
            loadSeriesInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            topRelativeLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            // Only null takes the plain colour path; an empty string still goes through Glide and
            // reaches onLoadFailed.
            if(seriesImage == null){
                topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            }else {
                // A tiny 3x5 copy of the poster is stretched over the header as its background
                Glide.with(this).load(seriesImage).override(3, 5).dontAnimate().into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // The target is raw, so the resource arrives as Object and is cast to the
                        // Drawable that Glide delivers here.
                        Drawable drawable = (Drawable) resource;
                        topRelativeLayout.setBackground(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileDetailActivity.this,
                                R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        // The fallback colour is shown while the blurred poster loads, then
                        // replaced in onResourceReady.
                        topRelativeLayout.setBackgroundColor(ContextCompat.getColor(TvSeriesMobileDetailActivity.this,
                                R.color.colorSettingBackground));
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
            }
        }catch (Exception e){
            // Any exception while starting the load leaves the header with the plain setting
            // colour.
            topRelativeLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorSettingBackground));
            e.printStackTrace();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // If either the fullscreen flag or the hide-navigation flag has been cleared, for
                // example by a swipe, the bars are hidden again after 2000 ms, but only on
                // tablets; on phones the posted runnable does nothing.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 || (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isTablet) {
                                HomeActivity.hideSystemUi(TvSeriesMobileDetailActivity.this);
                            }
                        }
                    }, 2000);
                }
            }
        });


    }

    @Override
    public void onDestroy() {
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
     * A new RequestQueue is created on each call and stopped in both the success and the error
     * callback, so its worker threads do not outlive the single request.
     */
    public final void loadSeriesInfo() {
        final RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.serverUrl + AppConstants.apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                try {
                    JSONObject jObj = new JSONObject(response);

                    // Without an "episodes" key, only a toast is shown. The season and episode
                    // lists stay empty and no click listeners are attached.
                    if (!jObj.has("episodes")) {
                        Toast.makeText(TvSeriesMobileDetailActivity.this, TvSeriesMobileDetailActivity.this.getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObj = jObj.getJSONObject("episodes");
                        Iterator<String> iter = jsonObj.keys();
                        while (iter.hasNext()) {
                            // Each key names a season. putSeason receives it as a raw string,
                            // while seasonMap is read back below with Integer keys.
                            String season = iter.next();
                            JSONArray episodeArray = jsonObj.getJSONArray(season);
                            ProgramSchedule seasonEpisodes = new ProgramSchedule();
                            for(int i=0;i<episodeArray.length();i++){
                                EpisodeItem episodeItem = EpisodeItem.fromJson(episodeArray.getJSONObject(i));
                                seasonEpisodes.episodes.add(episodeItem);
                            }
                            // Both branches give episodeCount the array length: 10 entries give
                            // 10, and an empty array gives 0.
                            if (episodeArray.length() > 0) {
                                seasonEpisodes.episodeCount = episodeArray.length();
                            }else {
                                seasonEpisodes.episodeCount = 0;
                            }

                            ChannelRepository.putSeason(season, seasonEpisodes);
                        }
                        seasons.clear();
                        firstSeasonPending = true;

                        // The iteration order of seasonMap decides the order of the season list
                        // and which season is selected first.
                        Iterator<Integer> seasonIter = ChannelRepository.seasonMap.keySet().iterator();
                        while (seasonIter.hasNext()) {
                            int seasonId = seasonIter.next();
                            if (firstSeasonPending) {
                                selectedSeasonId = seasonId;
                                firstSeasonPending = false;
                            }
                            seasons.add(new ChannelItem2(seasonId, ChannelRepository.seasonMap.get(seasonId).episodeCount));
                        }
                        SeasonsPhoneAdapter seasonsAdapter = new SeasonsPhoneAdapter(seasons, TvSeriesMobileDetailActivity.this);
                        seasonsListView.setAdapter(seasonsAdapter);
                        // The focus and the highlighted row start on the first season, which
                        // matches the episodes loaded just below.
                        seasonsListView.requestFocus();
                        seasonsListView.setSelection(0);

                        try {
                            if (seasons == null || seasons.isEmpty()) {

                            } else {
                                // This repeats the first-season choice from the loop and copies
                                // that season's episodes into the shared Vector. With no seasons
                                // the branch is skipped and episodes keeps its previous contents.
                                selectedSeasonId = seasons.get(0).seasonId;
                                episodes.clear();
                                ProgramSchedule seasonEpisodes = ChannelRepository.seasonMap.get(selectedSeasonId);
                                for (int j = 0; j < seasonEpisodes.episodes.size(); j++) {
                                    episodes.add(seasonEpisodes.episodes.get(j));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The adapter gets the series image along with the episodes Vector, so
                        // later changes to that Vector are what it shows.
                        episodesAdapter = new EpisodesPhoneAdapter(seriesImage, episodes, TvSeriesMobileDetailActivity.this);
                        episodesListView.setAdapter(episodesAdapter);
                        // The listeners are attached only after the lists hold data, and each
                        // receives this activity to reach the shared fields.
                        seasonsListView.setOnItemClickListener(new SeasonItemClickListener(TvSeriesMobileDetailActivity.this));
                        episodesListView.setOnItemClickListener(new EpisodeItemClickListener(TvSeriesMobileDetailActivity.this));

                    }

                } catch (Exception e) {
                    // Any JSON or lookup failure in the parsing above ends here with the same
                    // toast as a response that has no episodes.
                    e.printStackTrace();
                    Toast.makeText(TvSeriesMobileDetailActivity.this, TvSeriesMobileDetailActivity.this.getResources().getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or timeout error is only logged; no toast appears and the lists stay
                // empty.
                queue.stop();
                Log.d("MoviesVivaDramaDetailAc", "Volley error : " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The form content type matches the parameters that getParams returns, which
                // Volley encodes as the POST body.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // A null map means the request is sent with no form fields.
                if (requestParams == null) {
                    return null;
                }
                // Volley receives a fresh copy each time it asks, so it never holds the activity's
                // own map.
                HashMap<String, String> params = new HashMap();
                Iterator<String> paramsIter = requestParams.keySet().iterator();
                while (paramsIter.hasNext()) {
                    String key = paramsIter.next();
                    params.put(key, requestParams.get(key));
                }
                return params;
            }
        };

        // Each attempt times out after 10000 ms, with one retry using the default backoff
        // multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every opening of the screen fetches the series info again.
        sr.setShouldCache(false);
        // Adding request to request queue
        queue.add(sr);
    }

    /**
     * The entry key is the server URL string with the series id appended. It is added only when
     * getAll does not already contain it, so repeat calls add nothing, and any exception from the
     * store is swallowed.
     */
    public final void updateWatchlist() {
        try {
            if (favoritesStore != null && !favoritesStore.getAll().contains(AppConstants.serverUrl + seriesStreamId)) {
                favoritesStore.add(AppConstants.serverUrl + seriesStreamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for callers that hold only the activity reference; it simply delegates to
     * updateWatchlist on that instance.
     */
    public static void refreshWatchlist(TvSeriesMobileDetailActivity activity) {
        activity.updateWatchlist();
    }


}
