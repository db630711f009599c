package app.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.EpgEntry;

/** The short EPG of the live TV screens on a phone or tablet: "start - end  title" per programme. */
public class EpgAdapter2 extends ArrayAdapter<EpgEntry> {

    public EpgAdapter2(Vector<EpgEntry> entries, Context context) {
        this(entries, context, R.layout.live_epg_row);
    }

    EpgAdapter2(Vector<EpgEntry> entries, Context context, int resource) {
        super(context, resource, R.id.epg_text, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        EpgEntry entry = getItem(position);
        row.setText(entry.start + " - " + entry.end + "  " + entry.title);
        return row;
    }
}
