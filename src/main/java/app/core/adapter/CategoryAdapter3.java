package app.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

/**
 * The category list of the phone live screens: one row per name (the Favourite and History rows
 * first, as ChannelRepository's names give them), in category_text_item24's label.
 */
public class CategoryAdapter3 extends ArrayAdapter<String> {

    public CategoryAdapter3(Context context, Vector<String> categories) {
        super(context, R.layout.category_text_item24, R.id.label, categories);
    }
}
