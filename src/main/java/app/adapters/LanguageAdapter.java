package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

import app.models.LanguageItem;

/**
 * Lists the languages by name in the given row layout.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageItem> {

    public LanguageAdapter(Context context, int rowLayout, Vector<LanguageItem> languages) {
        super(context, rowLayout, R.id.language_name, languages);
    }
}
