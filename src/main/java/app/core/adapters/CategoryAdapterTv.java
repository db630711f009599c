package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.List;

/**
 * The category rows of the live TV screens on a TV: cat_name shows the name in a larger row (the
 * names begin with the Favourite and History rows).
 */
public class CategoryAdapterTv extends ArrayAdapter<String> {

    public CategoryAdapterTv(Context context, List<String> names) {
        super(context, R.layout.live_category_row_tv, R.id.cat_name, names);
    }
}
