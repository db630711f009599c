package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.List;

/**
 * The category rows of the live TV screens on a phone or tablet: cat_name shows the name (the
 * names begin with the Favourite and History rows).
 */
public class CategoryAdapter2 extends ArrayAdapter<String> {

    public CategoryAdapter2(Context context, List<String> names) {
        super(context, R.layout.live_category_row, R.id.cat_name, names);
    }
}
