package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

/**
 * The series categories request of the category managers: the same form POST as the film one.
 */
public class SeriesCategoriesRequest extends VodCategoriesRequest {

    public SeriesCategoriesRequest(HideCatActivity activity, int method, String url,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(activity, method, url, listener, errorListener);
    }

    public SeriesCategoriesRequest(HideMobileCatActivity activity, int method, String url,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(activity, method, url, listener, errorListener);
    }
}
