package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.TvSeriesOneActivity;

import org.json.JSONObject;

import java.util.Map;

import app.core.adapter.VodItemAdapter;

/**
 * Fills TvSeriesOneActivity's info pane from a get_series_info answer's "info": name, genre,
 * year, director, cast, plot, the cover (placeholder while it loads or when there is none) and
 * the rating out of 10 as stars out of 5. A missing field shows "n/a"; age and length are blanked.
 */
public class SeriesInfoResponseListener implements Response.Listener<String> {
    public final TvSeriesOneActivity activity;
    private final Map<String, String> sentParams;

    public SeriesInfoResponseListener(TvSeriesOneActivity activity) {
        this.activity = activity;
        this.sentParams = activity.requestParams;
    }

    @Override
    public void onResponse(String response) {
        // A reply for a series that is no longer selected is ignored.
        if (sentParams != activity.requestParams) return;
        try {
            JSONObject info = new JSONObject(response).optJSONObject("info");
            // A reply without "info" is taken as one with every field missing.
            if (info == null)
                info = new JSONObject();
            VodItemAdapter.showPoster(activity, info.optString("cover", ""), activity.posterView);
            activity.movieNameView.setText(info.optString("name", "n/a"));
            activity.genreView.setText(info.optString("genre", "n/a"));
            activity.ageView.setText("");
            activity.yearView.setText(info.optString("releaseDate", "n/a"));
            activity.lengthView.setText("");
            activity.directorView.setText(info.optString("director", "n/a"));
            activity.actorsView.setText(info.optString("cast", "n/a"));
            activity.descriptionView.setText(info.optString("plot", "n/a"));
            String rating = info.optString("rating", "");
            try {
                activity.ratingBar.setRating(Float.parseFloat(rating) / 2);
            } catch (NumberFormatException e) {
                activity.ratingBar.setRating(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
