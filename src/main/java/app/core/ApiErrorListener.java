package app.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.MoviesOneActivity;

/**
 * Logs a failed film info request of MoviesOneActivity; the info pane keeps what it showed.
 */
public class ApiErrorListener implements Response.ErrorListener {
    public final MoviesOneActivity activity;

    public ApiErrorListener(MoviesOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d("MoviesOneActivity", "Volley error for " + activity.movieName + ": " + error);
    }
}
