/*
 * Shares SeasonsPhoneAdapter's label formatting and passes series_season_item_tv as the row layout
 * through the package-private constructor.
 */
package app.core.adapter;

import android.content.Context;

import com.zara.play1.R;

import java.util.Vector;

import app.core.model.ChannelItem2;

/** SeasonsPhoneAdapter's rows in the larger TV row. */
public class SeasonsTvAdapter extends SeasonsPhoneAdapter {

    public SeasonsTvAdapter(Vector<ChannelItem2> seasons, Context context) {
        super(seasons, context, R.layout.series_season_item_tv);
    }
}
