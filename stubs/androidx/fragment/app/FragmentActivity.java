/*
 * Stand-in for AndroidX's FragmentActivity (not served here): an Activity that hosts the stand-in
 * Fragments through getSupportFragmentManager().
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }
}
