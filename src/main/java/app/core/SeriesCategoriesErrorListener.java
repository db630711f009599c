package app.core;

import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;

/**
 * Logs a failed series categories request, as for the films.
 */
public class SeriesCategoriesErrorListener extends VodCategoriesErrorListener {

    public SeriesCategoriesErrorListener(HideCatActivity activity) {
        super(activity);
    }

    public SeriesCategoriesErrorListener(HideMobileCatActivity activity) {
        super(activity);
    }
}
