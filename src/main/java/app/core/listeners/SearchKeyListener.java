package app.core.listeners;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.zara.play1.R;

/**
 * The search button of a live TV screen: LEFT moves the focus to the category list (cat_list);
 * the key still gets its default handling.
 */
public class SearchKeyListener implements View.OnKeyListener {
    private final Activity screen;

    public SearchKeyListener(Activity screen) {
        this.screen = screen;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            screen.findViewById(R.id.cat_list).requestFocus();
        }
        return false;
    }
}
