package app.core.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zara.play1.R;

import java.util.Vector;

import app.core.AppConstants;
import app.core.main.db.BlockedCategoryStore;

/**
 * HideCatActivity's category rows: the row's cat_checkbox shows the name and is checked while the
 * category of the playlist is not hidden. The type is "live", "vod" or "series".
 */
public class CategoryAdapter4 extends ArrayAdapter<String> {
    private final int resource;
    private final String table;

    public CategoryAdapter4(Context context, int resource, Vector<String> categories, String type) {
        super(context, resource, categories);
        this.resource = resource;
        table = BlockedCategoryStore.tableOf(type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        String name = getItem(position);
        CheckBox checkBox = row.findViewById(R.id.cat_checkbox);
        checkBox.setText(name);
        checkBox.setChecked(!new BlockedCategoryStore(getContext()).isBlocked(AppConstants.playlistName + name, table));
        return row;
    }
}
