package app.core;

/**
 * DPAD_LEFT on the clear-cache button returns to the settings list.
 */
public class ClearCacheKeyListener extends ParentPassKeyListener {

    public ClearCacheKeyListener(ClearCacheFragment fragment) {
        super(fragment);
    }
}
