/*
 * Shows one movie's details, its watch progress and a play button, choosing a TV or phone layout
 * at start. onCreate reads the movie's Intent extras and fills the views, rating bar, poster and
 * header. It also shows a progress bar built from the position and duration that PlaybackStore
 * keeps under the movie name. Play records the stream in the history store, picks a player from
 * the "playerPreferences" setting, clears lastStreamId and starts the player with request code 99.
 * When that request returns, onActivityResult takes streamId and movieIndex from the static
 * lastStreamId and lastMovieIndex if a player set them, and rebuilds the progress bar.
 */
package com.dalvaria.meplayerib4k;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zara.play1.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.LocaleHelper;
import app.core.AppConstants;
import app.core.ProgressCalculator;
import app.core.storage.FavouritesStore;
import app.core.storage.HistoryStore;
import app.core.storage.PlaybackStore;

import androidx.appcompat.app.AppCompatActivity;

public class MoviesOneSingleActivity extends AppCompatActivity {

    /**
     * Static and created only while null, so the first instance builds it with its own context and
     * every later instance in the process reuses that object.
     */
    public static FavouritesStore moviesStore;
    public HistoryStore recentStore;
    public RelativeLayout topLayout;
    public String movieImage = "", movieGenre = "", moviePlot = "", movieCast = "", movieRating = "", movieDirector = "", releaseDate = "", duration = "", streamId, movieName, streamExt;

    public TextView movieNameView, genreView, descriptionView, actorsView, yearView, lengthView, directorView;
    public ImageView posterView;
    public Button playButton;
    public RatingBar ratingBar;


    public String username;
    public String password;
    public int movieIndex, categoryIndex;

    public boolean tablet;
    /**
     * Cleared when a player starts and copied into streamId and movieIndex when it returns, so a
     * player that sets none (only IjkBoxPlayerActivity sets them) leaves the film as it was.
     */
    public static String lastStreamId;
    /**
     * Read only when lastStreamId is non-null, so a stale value here is ignored otherwise.
     */
    public static int lastMovieIndex;
    /**
     * Filled in onCreate and used for the log line and for the densityDpi passed to the TV check.
     */
    public DisplayMetrics displayMetrics;

    /**
     * Turns a stored position and duration into the value given to progressBar.setProgress; used
     * both in onCreate and after the player returns.
     */
    public ProgressCalculator progressCalculator;
    public SeekBar progressBar;
    public PlaybackStore watchProgressStore;
    public RelativeLayout progressLayout;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set, but the window flags that depend on it are applied only
        // after setContentView.
        tablet = getResources().getBoolean(R.bool.isTablet);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.d("MoviesOneSingleActivity", "onCreate: " + tablet + " " + displayMetrics.densityDpi + " " + displayMetrics.density + " " + displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // The TV check combines the UI mode service with the screen density. Both layouts must
        // define every view id looked up below, because the same findViewById calls follow either
        // choice.
        boolean tv = HomeActivity.isTvDevice(uiModeManager, displayMetrics.densityDpi);

        if (tv) {
            setContentView(R.layout.activity_movies_one_single_tv);

        } else {
            setContentView(R.layout.activity_movies_one_single);

        }


        // Both branches add fullscreen and keep-screen-on; only the tablet branch also hides the
        // action bar and the system UI.
        if (tablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(MoviesOneSingleActivity.this);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Log.d("MoviesOneSingleActivity", "onCreate: movies single activity");
        // The credentials are copied once here and reused each time play builds the URL.
        username = AppConstants.username;
        password = AppConstants.password;
        // A missing String extra yields null and a missing int extra yields 0, so the display code
        // below checks the image and rating strings for null before using them.
        movieImage = getIntent().getExtras().getString("movieImage");
        movieGenre = getIntent().getExtras().getString("movieGenre");
        moviePlot = getIntent().getExtras().getString("moviePlot");
        movieCast = getIntent().getExtras().getString("movieCast");
        movieRating = getIntent().getExtras().getString("movieRating");
        movieDirector = getIntent().getExtras().getString("movieDirector");
        releaseDate = getIntent().getExtras().getString("releaseDate");
        duration = getIntent().getExtras().getString("duration");
        streamId = getIntent().getExtras().getString("streamId");
        movieName = getIntent().getExtras().getString("name");
        streamExt = getIntent().getExtras().getString("streamExt");
        getIntent().getExtras().getBoolean("isFav");
        movieIndex = getIntent().getExtras().getInt("mIndex");
        categoryIndex = getIntent().getExtras().getInt("catIndex");


        // Must exist before the progress check below, which reads from it.
        watchProgressStore = new PlaybackStore(this);


        progressLayout = (RelativeLayout) findViewById(R.id.movie_progress_layout);
        progressBar = (SeekBar) findViewById(R.id.movie_progressBar);
        // Zero padding lets the track span the layout's full width instead of leaving the
        // SeekBar's default inset.
        progressBar.setPadding(0,0,0,0);
        // Hidden first and shown only when a stored entry for this movie parses cleanly below.
        progressLayout.setVisibility(View.GONE);
        progressCalculator = new ProgressCalculator();


        try {
            // Show how far this movie has been watched, if at all
            if (watchProgressStore!=null){
                // Progress is keyed by movie name, not by stream id. Position and duration are
                // stored as strings and parsed as long, so a non-numeric value throws
                // NumberFormatException before setVisibility runs, and the catch below leaves the
                // layout hidden.
                if (watchProgressStore.getNames().contains(movieName)) {
                    long durationPos = Long.parseLong(watchProgressStore.getPosition(movieName));
                    long durationTot = Long.parseLong(watchProgressStore.getDuration(movieName));
                    int progress = progressCalculator.calculate(durationPos, durationTot);
                    progressBar.setProgress(progress);
                    progressLayout.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setProgress(0);
                    progressLayout.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        movieNameView = (TextView) findViewById(R.id.movie_name_is);
        posterView = (ImageView) findViewById(R.id.poster);
        playButton = (Button) findViewById(R.id.play_movie_button);
        ratingBar = (RatingBar) findViewById(R.id.rating_bar);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        actorsView = (TextView) findViewById(R.id.actors);
        descriptionView = (TextView) findViewById(R.id.description);

        // Created only on first use; later instances skip this and share the existing store.
        if (moviesStore == null) {
            moviesStore = new FavouritesStore(this);
        }
        // Created in onCreate before play can be pressed, so addRecentStream finds it set.
        recentStore = new HistoryStore(this);


        // The back arrow closes this screen without setting a result.
        ImageView backImg=(ImageView) findViewById(R.id.back_btn);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            movieNameView.setText(movieName);
            // The URL is used only when it is non-null, non-empty and not "n/a" in any case;
            // otherwise the placeholder drawable is loaded directly.
            if (movieImage!=null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")){
                Glide.with(MoviesOneSingleActivity.this)
                        .load(movieImage)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(posterView);
            }else{
                Glide.with(MoviesOneSingleActivity.this)
                        .load(R.drawable.placeholderblue1)
                        .into(posterView);
            }
            try {
                // The rating is read only if it is not null, "null", empty or "N/A" in any case.
                // It is halved for the bar, so "7.4" becomes 3.7 stars. Text that parseFloat
                // rejects throws and is caught, leaving the bar as the layout defines it.
                if (movieRating!=null && !movieRating.equals("null") && !movieRating.isEmpty() && !movieRating.equalsIgnoreCase("N/A")){
                    Log.d("MoviesOneSingleActivity", "onCreateView: "+(Float.parseFloat(movieRating)/2));
                    ratingBar.setRating(Float.parseFloat(movieRating)/2);
                }else{
                    ratingBar.setRating(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            genreView.setText(movieGenre);
            yearView.setText(releaseDate);
            lengthView.setText(duration);
            directorView.setText(movieDirector);
            actorsView.setText(movieCast);
            descriptionView.setText(moviePlot);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            topLayout = (RelativeLayout) findViewById(R.id.top_relative_layout);
            getIntent().getExtras().getString("coverback");
            // Only null takes the plain colour here; any other string goes to Glide, and a failed
            // load ends in onLoadFailed with the same colour.
            if (movieImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
            } else {
                // The poster, loaded at a tiny size, becomes the blurred header background
                Glide.with(MoviesOneSingleActivity.this)
                        .load(movieImage)
                        .override(3,5)
                        .dontAnimate()
                        .into(new CustomTarget() {
                            @Override
                            public void onResourceReady(Object resource, Transition transition) {
                                // The cast holds because load() on Glide.with() builds a Drawable
                                // request by default.
                                final Drawable drawable = (Drawable) resource;
                                topLayout.setBackground(drawable);
                            }

                            @Override
                            public void onLoadStarted(Drawable drawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                        });
            }
        }catch (Exception e){
            // Any exception during the header setup falls back to the same plain colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesOneSingleActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // History is written before the player starts; a failure is swallowed so
                    // playback still launches.
                    addRecentStream();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Intent m3uPlayerIntent;
                String recordUrl;
                SharedPreferences settings_player = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                // "vodijkplayer" opens IjkBoxPlayerActivity here, "vodexoplayer" or no saved value
                // opens the Exo player, and any other value opens VLC. The URL is
                // "serverUrl/movie/username/password/streamId.streamExt" in every branch; for
                // example, S, u, p, 12 and mp4 give "S/movie/u/p/12.mp4".
                String playerStr = settings_player.getString("appplayer", "vodexoplayer");
                if (playerStr.equals("vodijkplayer")) {
                    recordUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." +streamExt;
                    m3uPlayerIntent = new Intent(MoviesOneSingleActivity.this, IjkBoxPlayerActivity.class);

                } else if (playerStr.equals("vodexoplayer")) {
                    recordUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." +streamExt;
                    m3uPlayerIntent = new Intent(MoviesOneSingleActivity.this, ExoMoviesMobilePlayerActivity.class);

                } else {
                    recordUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." +streamExt;
                    m3uPlayerIntent = new Intent(MoviesOneSingleActivity.this, VlcMoviesMobileActivity.class);
                }
                m3uPlayerIntent.putExtra("url", recordUrl);
                m3uPlayerIntent.putExtra("name", movieName);
                m3uPlayerIntent.putExtra("description", moviePlot);
                m3uPlayerIntent.putExtra("orgName", movieName);
                m3uPlayerIntent.putExtra("logo", movieImage);
                m3uPlayerIntent.putExtra("vodOrSeries", "vod");
                m3uPlayerIntent.putExtra("mIndex", movieIndex);
                m3uPlayerIntent.putExtra("catIndex", categoryIndex);
                m3uPlayerIntent.putExtra("sFocus", "natural");
                m3uPlayerIntent.putExtra("streamId", streamId);
                m3uPlayerIntent.putExtra("mGenre", movieGenre);
                m3uPlayerIntent.putExtra("mYear", releaseDate);
                // Only this screen adds the "portal" extra.
                m3uPlayerIntent.putExtra("portal", "m3uplay");
                // Cleared right before the player starts so onActivityResult can tell whether the
                // returned player wrote a new id. Without this, an id left by an earlier play
                // would overwrite streamId.
                lastStreamId = null;
                startActivityForResult(m3uPlayerIntent, 99);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MoviesOneSingleActivity", "onActivityResult req=" + requestCode + ", res=" + resultCode);
        // Back from the player: restore the selection and refresh the watch progress
        if (requestCode == 99) {
            try{
                // If lastStreamId is "45" and lastMovieIndex is 3, then streamId becomes "45" and
                // movieIndex becomes 3; if lastStreamId is null, both keep their values. movieName
                // is not changed, so the progress lookup below still uses the name this screen
                // opened with.
                movieIndex = lastStreamId != null ? lastMovieIndex : movieIndex;
                streamId = lastStreamId != null ? lastStreamId : streamId;
                try {
                    // The same lookup as in onCreate; a parse failure is caught here and leaves
                    // the bar and its visibility as they were before the player started.
                    if (watchProgressStore!=null){
                        if (watchProgressStore.getNames().contains(movieName)) {
                            long durationPos = Long.parseLong(watchProgressStore.getPosition(movieName));
                            long durationTot = Long.parseLong(watchProgressStore.getDuration(movieName));
                            int progress = progressCalculator.calculate(durationPos, durationTot);
                            progressBar.setProgress(progress);
                            progressLayout.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setProgress(0);
                            progressLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * The history key is serverUrl joined directly to streamId, so "S" and "12" give "S12". It is
     * added only if getAll lacks it, so repeated plays of one stream store it once.
     */
    public final void addRecentStream() {
        try {
            if (recentStore!=null && !recentStore.getAll().contains(AppConstants.serverUrl+streamId)){
                recentStore.add(AppConstants.serverUrl+streamId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
