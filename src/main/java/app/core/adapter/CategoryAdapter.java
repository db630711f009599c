package app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.AppConstants;
import app.core.main.db.BlockedCategoryStore;

/**
 * HideMobileCatActivity's category rows: cat_name shows the name; cat_img shows lock_pic with the
 * description "lockit" while the category of the playlist is hidden, otherwise allow_pic and
 * "allowit". The type is "live", "vod" or "series".
 */
public class CategoryAdapter extends ArrayAdapter<String> {
    private final int resource;
    private final String table;

    public CategoryAdapter(Context context, int resource, Vector<String> categories, String type) {
        super(context, resource, categories);
        this.resource = resource;
        table = BlockedCategoryStore.tableOf(type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        String name = getItem(position);
        ((TextView) row.findViewById(R.id.cat_name)).setText(name);
        ImageView lockImage = row.findViewById(R.id.cat_img);
        boolean blocked = new BlockedCategoryStore(getContext()).isBlocked(AppConstants.playlistName + name, table);
        lockImage.setBackgroundResource(blocked ? R.drawable.lock_pic : R.drawable.allow_pic);
        lockImage.setContentDescription(blocked ? "lockit" : "allowit");
        return row;
    }
}
