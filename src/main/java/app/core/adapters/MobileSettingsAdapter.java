/*
 * Lists the settings option strings; ArrayAdapter's default getView writes each one into
 * settings_item_name inside a settings_item_mobile row.
 */
package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

/**
 * The settings entries in the mobile row layout.
 */
public class MobileSettingsAdapter extends ArrayAdapter<String> {

    public MobileSettingsAdapter(Context context, Vector<String> options) {
        super(context, R.layout.settings_item_mobile, R.id.settings_item_name, options);
    }
}
