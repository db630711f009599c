/*
 * Stand-in for AndroidX's AppCompatActivity (not served here): the FragmentActivity the screens
 * extend.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
