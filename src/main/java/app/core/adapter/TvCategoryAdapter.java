package app.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

/**
 * The TV category lists: one row per name in the larger TV row, its text in R.id.label (the
 * screens read the selected row's label).
 */
public class TvCategoryAdapter extends ArrayAdapter<String> {

    public TvCategoryAdapter(Context context, Vector<String> names) {
        super(context, R.layout.category_list_item_tv, R.id.label, names);
    }
}
