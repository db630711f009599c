package app.core.listeners;

/** A live TV screen as the shared search listener reaches it (the screen implements it). */
public interface LiveTvScreen {

    void showSearchDialog();
}
