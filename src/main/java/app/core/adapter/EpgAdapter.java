package app.core.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.EpgEntry;

/** The short EPG list of the live screens: each programme as EpgEntry shows it. */
public class EpgAdapter extends ArrayAdapter<EpgEntry> {

    public EpgAdapter(Vector<EpgEntry> entries, Context context) {
        super(context, R.layout.category_text_item24, R.id.label, entries);
    }
}
