package app.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

/**
 * The phone and tablet category lists: one row per name, its text in R.id.label (the screens read
 * the selected row's label).
 */
public class CategoryListAdapter extends ArrayAdapter<String> {

    public CategoryListAdapter(Context context, Vector<String> names) {
        super(context, R.layout.category_list_item, R.id.label, names);
    }
}
