/*
 * Used by both category manager screens as the series request's success handler. The answer is
 * read as a JSON array whose objects each have a category_name. The names replace the screen's
 * seriesCategories, and then the screen builds its lists: on the TV screen adapters plus hiding
 * the loading view, on the mobile one its category lists.
 */
package app.core;

import com.android.volley.Response;
import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

import org.json.JSONArray;

import java.util.Vector;

/**
 * Fills the screen's seriesCategories with the answer's category names, then shows the three
 * lists.
 */
public class SeriesCategoriesSuccessListener implements Response.Listener<String> {
    public final HideCatActivity hideCatActivity;
    public final HideMobileCatActivity hideMobileCatActivity;

    public SeriesCategoriesSuccessListener(HideCatActivity activity) {
        hideCatActivity = activity;
        hideMobileCatActivity = null;
    }

    public SeriesCategoriesSuccessListener(HideMobileCatActivity activity) {
        hideCatActivity = null;
        hideMobileCatActivity = activity;
    }

    @Override
    public void onResponse(String response) {
        try {
            // The constructor used sets exactly one of the two screens.
            Vector<String> categories = hideCatActivity != null ? hideCatActivity.seriesCategories : hideMobileCatActivity.seriesCategories;
            // Clearing first means a repeated answer replaces the names instead of adding
            // duplicates.
            categories.clear();
            JSONArray result = new JSONArray(response);
            for (int i = 0; i < result.length(); i++) {
                // getString throws on an object without category_name, leaving the names read so
                // far and skipping the list setup below.
                categories.add(result.getJSONObject(i).getString("category_name"));
            }
            if (hideCatActivity != null) {
                hideCatActivity.setupAdapters();
                hideCatActivity.hideLoading();
            } else {
                hideMobileCatActivity.setupCategoryLists();
            }
        } catch (Exception e) {
            // Any parse failure is only logged; the screen keeps whatever state it had, including
            // a loading view still shown.
            e.printStackTrace();
        }
    }
}
