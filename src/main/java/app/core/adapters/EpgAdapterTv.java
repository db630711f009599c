package app.core.adapters;

import android.content.Context;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.EpgEntry;

/** The short EPG of the live TV screens on a TV: EpgAdapter2's rows, larger. */
public class EpgAdapterTv extends EpgAdapter2 {

    public EpgAdapterTv(Vector<EpgEntry> entries, Context context) {
        super(entries, context, R.layout.live_epg_row_tv);
    }
}
