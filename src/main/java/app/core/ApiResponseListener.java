package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.MoviesOneActivity;

import org.json.JSONObject;

import java.util.Map;

import app.core.adapter.VodItemAdapter;

/**
 * Fills MoviesOneActivity's info pane with the selected film's get_vod_info answer: name, poster,
 * genre, year, length, director, cast, plot and the rating as stars (out of 10, shown halved);
 * a field the answer lacks reads "n/a".
 */
public class ApiResponseListener implements Response.Listener<String> {
    public final MoviesOneActivity activity;
    private final Map<String, String> sentParams;

    public ApiResponseListener(MoviesOneActivity activity) {
        this.activity = activity;
        this.sentParams = activity.requestParams;
    }

    @Override
    public void onResponse(String response) {
        try {
            // A reply for a film that is no longer selected is ignored.
            if (!sentParams.equals(activity.requestParams))
                return;
            JSONObject info = new JSONObject(response).optJSONObject("info");
            if (info == null)
                info = new JSONObject();
            activity.movieNameText.setText(info.optString("name", activity.movieName));
            VodItemAdapter.showPoster(activity, info.optString("movie_image"), activity.posterImage);
            activity.genreText.setText(info.optString("genre", "n/a"));
            activity.yearText.setText(info.optString("releasedate", "n/a"));
            activity.lengthText.setText(info.optString("duration", "n/a"));
            activity.directorText.setText(info.optString("director", "n/a"));
            activity.actorsText.setText(info.optString("cast", "n/a"));
            activity.descriptionText.setText(info.optString("plot", "n/a"));
            activity.ratingBar.setRating((float) info.optDouble("rating", 0) / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
