package app.core;

/**
 * DPAD_LEFT on the manage-categories button returns to the settings list.
 */
public class ManageButtonKeyListener extends ParentPassKeyListener {

    public ManageButtonKeyListener(HideCategoriesFragment fragment) {
        super(fragment);
    }
}
