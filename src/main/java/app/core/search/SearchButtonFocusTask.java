package app.core.search;

import android.app.Activity;
import android.view.View;

import com.zara.play1.R;

/** Shows a live TV screen's search button (search_button), which it keeps hidden at first. */
public class SearchButtonFocusTask implements Runnable {
    private final Activity screen;

    public SearchButtonFocusTask(Activity screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.findViewById(R.id.search_button).setVisibility(View.VISIBLE);
    }
}
