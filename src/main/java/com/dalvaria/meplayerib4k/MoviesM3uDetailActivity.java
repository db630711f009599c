/*
 * Shows the details of one movie passed in through Intent extras and opens a player for it.
 * onCreate copies the extras into fields, fills the text views and the poster, sets the header
 * background from the same image URL, applies the window flags, and wires the two buttons.
 * Pressing play first records the stream with addRecentStream. It then reads the saved player
 * choice from the "playerPreferences" file and starts that player for a result with request code
 * 99, passing the stream URL and the movie's metadata. The login values are copied from
 * AppConstants once in onCreate and reused whenever the URL is built.
 */
package com.dalvaria.meplayerib4k;

import androidx.core.content.ContextCompat;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zara.play1.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.LocaleHelper;
import app.core.AppConstants;
import app.core.storage.HistoryStore;

import androidx.appcompat.app.AppCompatActivity;

public class MoviesM3uDetailActivity extends AppCompatActivity {

    /**
     * Received as "mIndex" and "catIndex" and handed to the player unchanged under the same keys;
     * getInt gives 0 when the extra is absent.
     */
    public int movieIndex, categoryIndex;
    public RelativeLayout topLayout;
    /**
     * The "" defaults are replaced in onCreate by getString, which returns null for a missing key,
     * so any of these can be null once onCreate has run.
     */
    public String movieImage = "", movieGenre = "", moviePlot = "", movieCast = "", movieRating = "", movieDirector = "", releaseDate = "", duration = "", streamId, movieName, streamExt;
    public boolean isTablet;

    public TextView movieNameView, genreView, descriptionView, actorsView, ratingView, directorView, yearView, lengthView;
    public ImageView posterView;
    public Button playButton;

    /**
     * Created in onCreate before the play button gets its listener, so addRecentStream finds it
     * set whenever play is pressed.
     */
    public HistoryStore recentStore;
    public String username, password;

    @Override
    public void attachBaseContext(Context base) {
        // Resources read later in onCreate, such as the layout and colours, resolve through the
        // wrapped base context installed here.
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_m3u_detail);
        Log.d("MoviesM3uDetailActivity", "onCreate: movies single activity");
        // The credentials are copied once here, so a later change in AppConstants does not reach
        // the URL built on play.
        username = AppConstants.username;
        password = AppConstants.password;
        recentStore = new HistoryStore(this);
        // A String key missing from the extras yields null and an int key yields 0; these keys
        // must match the ones the launching screen puts.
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
        movieNameView = (TextView) findViewById(R.id.movie_name_is);
        posterView = (ImageView) findViewById(R.id.poster);
        playButton = (Button) findViewById(R.id.play_movie_button);
        ratingView = (TextView) findViewById(R.id.rating);
        genreView = (TextView) findViewById(R.id.genre);
        yearView = (TextView) findViewById(R.id.year);
        lengthView = (TextView) findViewById(R.id.length);
        directorView = (TextView) findViewById(R.id.director);
        actorsView = (TextView) findViewById(R.id.actors);
        descriptionView = (TextView) findViewById(R.id.description);
        // Closes this screen without setting a result.
        Button finishR=(Button) findViewById(R.id.finish_movie_button);
        finishR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A single try wraps all the view updates, so an exception skips the rest of this block
        // but not the header and play-button setup after it.
        try {
            movieNameView.setText(movieName);
            // The URL is used only when it is non-null, non-empty and not "n/a" in any case; for
            // example "N/A" loads the placeholder drawable directly.
            if (movieImage!=null && !movieImage.isEmpty() && !movieImage.equalsIgnoreCase("n/a")){
                Glide.with(MoviesM3uDetailActivity.this)
                        .load(movieImage)
                        .placeholder(R.drawable.placeholderblue1)
                        .into(posterView);
            }else{
                Glide.with(MoviesM3uDetailActivity.this)
                        .load(R.drawable.placeholderblue1)
                        .into(posterView);
            }
            try {
                // The rating is shown as raw text, so "7.4" stays "7.4", unlike the other screen,
                // which halves it for a rating bar.
                ratingView.setText(movieRating);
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
            // Only null takes the plain colour here; an empty or "n/a" string still goes to Glide,
            // and any failed load ends in onLoadFailed, which sets the same colour.
            if (movieImage == null) {
                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
            } else {
                // The poster, loaded at a tiny size, becomes the blurred header background
                Glide.with(MoviesM3uDetailActivity.this)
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
                                // The plain colour shows while the small image loads, so the
                                // header is not left bare in the meantime.
                                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadFailed(Drawable drawable) {
                                topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
                            }

                            @Override
                            public void onLoadCleared(Drawable drawable) {
                            }

                        });
            }
        }catch (Exception e){
            // Any exception during the header setup falls back to the same plain colour.
            topLayout.setBackgroundColor(ContextCompat.getColor(MoviesM3uDetailActivity.this, R.color.colorSettingBackground));
            e.printStackTrace();
        }

        // isTablet comes from a resource boolean, so its value follows the resource qualifiers of
        // the current configuration. Both branches add fullscreen and keep-screen-on; only the
        // tablet branch also hides the action bar and the system UI.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            HomeActivity.hideSystemUi(MoviesM3uDetailActivity.this);

        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    try {
                        // History is written before the player starts, and a failure there is
                        // swallowed so that playback still launches.
                        addRecentStream();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent m3uPlayerIntent;

                    SharedPreferences settings_player = getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
                    // "vodijkplayer" opens the Ijk player, "vodexoplayer" or no saved value opens
                    // the Exo player, and any other value opens VLC; the URL is the same in every
                    // branch.
                    String playerStr = settings_player.getString("appplayer", "vodexoplayer");
                    String recordUrl = null;
                    if (playerStr.equals("vodijkplayer")) {
                        // For serverUrl S, username u, password p, streamId 12 and streamExt mp4,
                        // this gives "S/movie/u/p/12.mp4".
                        recordUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                        m3uPlayerIntent = new Intent(MoviesM3uDetailActivity.this, IjkMoviesMobilePlayerActivity.class);
                    } else if (playerStr.equals("vodexoplayer")) {
                        recordUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                        m3uPlayerIntent = new Intent(MoviesM3uDetailActivity.this, ExoMoviesMobilePlayerActivity.class);

                    } else {
                        recordUrl = AppConstants.serverUrl + "/movie/" + username + "/" + password + "/" + streamId + "." + streamExt;
                        m3uPlayerIntent = new Intent(MoviesM3uDetailActivity.this, VlcMoviesMobileActivity.class);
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
                    // Request code 99 is the code MoviesOneSingleActivity checks in its
                    // onActivityResult.
                    startActivityForResult(m3uPlayerIntent, 99);
            }
        });
    }
    /**
     * The history key is serverUrl joined directly to streamId with no separator; for example, "S"
     * and "12" give "S12". The key is added only if getAll does not already contain it, so
     * replaying a movie adds no duplicate.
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
