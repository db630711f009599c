package app.core.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.EpgEntry;

/** The short EPG of the live TV screens on a phone or tablet: each programme as EpgEntry shows it. */
public class EpgAdapter2 extends ArrayAdapter<EpgEntry> {

    public EpgAdapter2(Vector<EpgEntry> entries, Context context) {
        this(entries, context, R.layout.live_epg_row);
    }

    EpgAdapter2(Vector<EpgEntry> entries, Context context, int resource) {
        super(context, resource, R.id.epg_text, entries);
    }
}
