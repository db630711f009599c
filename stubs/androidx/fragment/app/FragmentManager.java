/*
 * Stand-in for AndroidX's FragmentManager (not served here): keeps the fragments shown in an
 * activity's containers and finds them by tag.
 */
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private final FragmentActivity activity;
    final List<Fragment> added = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : added) {
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /** Puts fragment in the container, in place of the fragments shown there. */
    void replace(int containerId, Fragment fragment, String tag) {
        // Here the lifecycle runs at once, with no onAttach, onStart, onStop or onDestroyView
        // calls, all of which AndroidX makes when it replaces fragments.
        ViewGroup container = activity.findViewById(containerId);
        for (Fragment old : new ArrayList<>(added)) {
            if (old.view != null && old.view.getParent() == container) {
                old.onPause();
                container.removeView(old.view);
                old.onDestroy();
                old.onDetach();
                old.activity = null;
                added.remove(old);
            }
        }
        fragment.activity = activity;
        fragment.tag = tag;
        added.add(fragment);
        fragment.onCreate(null);
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        if (fragment.view != null) {
            container.addView(fragment.view);
        }
        fragment.onResume();
    }
}
