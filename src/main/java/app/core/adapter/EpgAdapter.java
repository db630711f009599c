package app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.EpgEntry;

/** The short EPG list of the live screens: "start - end  title" per programme. */
public class EpgAdapter extends ArrayAdapter<EpgEntry> {

    public EpgAdapter(Vector<EpgEntry> entries, Context context) {
        super(context, R.layout.category_text_item24, R.id.label, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        EpgEntry entry = getItem(position);
        ((TextView) row.findViewById(R.id.label)).setText(entry.start + " - " + entry.end + "  " + entry.title);
        return row;
    }
}
