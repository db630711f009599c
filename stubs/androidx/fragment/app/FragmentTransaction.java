/*
 * Stand-in for AndroidX's FragmentTransaction (not served here): collects replace operations and
 * runs them on the main thread when committed.
 */
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Runnable> operations = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        operations.add(() -> manager.replace(containerId, fragment, tag));
        return this;
    }

    public int commit() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable operation : operations) {
                operation.run();
            }
        });
        return 0;
    }
}
