/*
 * Stand-in for AndroidX's ContextCompat (not served here).
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
