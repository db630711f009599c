/*
 * A click opens the category manager that suits the device. A TV, decided by
 * HomeActivity.isTvDevice from the UI mode and screen density, or a tablet layout flag, counts as
 * large.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvaria.meplayerib4k.HideCatActivity;
import com.dalvaria.meplayerib4k.HideMobileCatActivity;
import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

/**
 * Opens the category manager: HideCatActivity on a TV or tablet, HideMobileCatActivity on a phone.
 */
public class ManageButtonClickListener implements View.OnClickListener {
    public final HideCategoriesFragment fragment;

    public ManageButtonClickListener(HideCategoriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment must be attached when clicked, since getActivity() is null otherwise.
        Context context = fragment.getActivity();
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Either test is enough, so a tablet that is not a TV still gets the large screen.
        boolean large = HomeActivity.isTvDevice(uiModeManager, context.getResources().getDisplayMetrics().densityDpi)
                || context.getResources().getBoolean(R.bool.isTablet);
        context.startActivity(new Intent(context, large ? HideCatActivity.class : HideMobileCatActivity.class));
    }
}
