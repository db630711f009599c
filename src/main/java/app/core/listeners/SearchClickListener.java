package app.core.listeners;

import android.view.View;

/** The search button of a live TV screen: opens its search dialog. */
public class SearchClickListener implements View.OnClickListener {
    private final LiveTvScreen screen;

    public SearchClickListener(LiveTvScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.showSearchDialog();
    }
}
