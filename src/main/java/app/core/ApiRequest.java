package app.core;

import com.android.volley.toolbox.StringRequest;
import com.dalvaria.meplayerib4k.MoviesOneActivity;

import java.util.Map;

/**
 * MoviesOneActivity's film info request (get_vod_info) for the info pane: a form POST whose
 * fields are the screen's requestParams when the request is made.
 */
public class ApiRequest extends StringRequest {
    public final MoviesOneActivity activity;
    private final Map<String, String> params;

    public ApiRequest(MoviesOneActivity activity, int method, String url,
                      ApiResponseListener listener, ApiErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.params = activity.requestParams;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
