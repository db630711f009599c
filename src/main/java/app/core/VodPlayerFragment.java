/*
 * Builds the VOD player settings page from fragment_vod_player. The boxes and values arrays line
 * up index by index. On open, the box whose value matches the stored preference is checked. A
 * click stores that box's value and leaves only that box checked.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.zara.play1.R;

/**
 * Settings page that stores the film and series player in "playerPreferences" under "appplayer":
 * "vodexoplayer" (the default), "vodijkplayer" or "vodvlcplayer". The three checkboxes act as one
 * group.
 */
public class VodPlayerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_player, container, false);
        final CheckBox[] boxes = {view.findViewById(R.id.exo_player_checkbox),
                view.findViewById(R.id.ijk_player_checkbox), view.findViewById(R.id.vlc_player_checkbox)};
        final String[] values = {"vodexoplayer", "vodijkplayer", "vodvlcplayer"};
        final SharedPreferences preferences = getActivity().getSharedPreferences("playerPreferences", Context.MODE_PRIVATE);
        String player = preferences.getString("appplayer", "vodexoplayer");
        for (int i = 0; i < boxes.length; i++) {
            final int choice = i;
            // A stored value matching none of the three leaves every box unchecked until a click.
            boxes[i].setChecked(values[i].equals(player));
            boxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the choice is stored before the boxes are
                    // updated.
                    preferences.edit().putString("appplayer", values[choice]).commit();
                    for (int j = 0; j < boxes.length; j++) {
                        // A click on a checked box would toggle it off, so every box is reset:
                        // clicking index 1 checks ijk and unchecks exo and vlc.
                        boxes[j].setChecked(j == choice);
                    }
                }
            });
        }
        // Only the first box gets ParentPassKeyListener.
        boxes[0].setOnKeyListener(new ParentPassKeyListener(this));
        return view;
    }
}
