package app.core;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.meplayerib4k.TvSeriesOneActivity;

import java.util.Map;

/**
 * TvSeriesOneActivity's get_series_info request: a form POST whose fields are the screen's
 * requestParams when the request is made.
 */
public class SeriesInfoRequest extends StringRequest {
    public final TvSeriesOneActivity activity;
    private final Map<String, String> params;

    public SeriesInfoRequest(TvSeriesOneActivity activity, int method, String url,
                             Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.params = activity.requestParams;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
