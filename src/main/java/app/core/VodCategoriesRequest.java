/*
 * Volley StringRequest for the category screens that takes its POST fields from the activity that
 * built it. Each constructor sets one of the two activity fields and leaves the other null.
 * getParams reads requestParams from whichever field is set.
 */
package app.core;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import java.util.Map;

/**
 * A category request of the category managers: a form POST whose fields are the
 * screen's requestParams when the request is sent.
 */
public class VodCategoriesRequest extends StringRequest {
    public final HideCatActivity hideCatActivity;
    public final HideMobileCatActivity hideMobileCatActivity;

    public VodCategoriesRequest(HideCatActivity activity, int method, String url,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        hideCatActivity = activity;
        hideMobileCatActivity = null;
    }

    public VodCategoriesRequest(HideMobileCatActivity activity, int method, String url,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        hideCatActivity = null;
        hideMobileCatActivity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        // A null hideCatActivity means the mobile constructor was used, so hideMobileCatActivity
        // is the one set.
        return hideCatActivity != null ? hideCatActivity.requestParams : hideMobileCatActivity.requestParams;
    }
}
