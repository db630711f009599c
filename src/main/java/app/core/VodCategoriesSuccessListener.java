/*
 * Volley success callback for the VOD category request. It takes the vodCategories vector of the
 * activity it was built for and replaces its contents with the category_name of each object in the
 * JSON array answer. Only then does it start that activity's series category load, so the film
 * list is filled before that load begins.
 */
package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import org.json.JSONArray;

import java.util.Vector;

/**
 * Fills the screen's vodCategories with the answer's category names, then loads the series
 * categories.
 */
public class VodCategoriesSuccessListener implements Response.Listener<String> {
    public final HideCatActivity hideCatActivity;
    public final HideMobileCatActivity hideMobileCatActivity;

    public VodCategoriesSuccessListener(HideCatActivity activity) {
        hideCatActivity = activity;
        hideMobileCatActivity = null;
    }

    public VodCategoriesSuccessListener(HideMobileCatActivity activity) {
        hideCatActivity = null;
        hideMobileCatActivity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            Vector<String> categories = hideCatActivity != null ? hideCatActivity.vodCategories : hideMobileCatActivity.vodCategories;
            // Clearing first makes a repeated answer replace the list instead of appending
            // duplicates; if parsing fails midway, the list stays empty or partly filled.
            categories.clear();
            JSONArray result = new JSONArray(response);
            for (int i = 0; i < result.length(); i++) {
                categories.add(result.getJSONObject(i).getString("category_name"));
            }
            if (hideCatActivity != null) {
                // HideCatActivity offers a static loader that takes the activity; the mobile
                // screen uses an instance method.
                HideCatActivity.loadSeriesCategories(hideCatActivity);
            } else {
                hideMobileCatActivity.loadSeriesCategories();
            }
        } catch (Exception e) {
            // On a parse failure the error is only printed and the series load is skipped.
            e.printStackTrace();
        }
    }
}
