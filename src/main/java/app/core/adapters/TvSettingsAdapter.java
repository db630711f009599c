package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

/**
 * The settings entries in the tv row layout.
 */
public class TvSettingsAdapter extends ArrayAdapter<String> {

    public TvSettingsAdapter(Context context, Vector<String> options) {
        super(context, R.layout.settings_item_tv, R.id.settings_item_name, options);
    }
}
