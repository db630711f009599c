package app.core;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalvaria.meplayerib4k.TvSeriesOneActivity;

/**
 * Logs a failed get_series_info request of TvSeriesOneActivity; the info pane keeps what it shows.
 */
public class SeriesInfoErrorListener implements Response.ErrorListener {
    public final TvSeriesOneActivity activity;

    public SeriesInfoErrorListener(TvSeriesOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("TvSeriesOneActivity", "Volley error : " + error.getMessage());
    }
}
