/*
 * Shows the installed app's version name and code, an expiry value taken from AppConstants and up
 * to two MAC addresses, on a TV, tablet or mobile layout. onCreateView picks the layout the same
 * way the other settings fragments do, then reads the PackageInfo of its own package and fills the
 * text views. The MAC lookups sit in their own try, so a failure there leaves the version and
 * expiry text already set.
 */
package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;




import com.dalvaria.meplayerib4k.HomeActivity;
import com.zara.play1.R;

/**
 * Fragmento que muestra información sobre la aplicación
 */
public class AppInfoFragment extends Fragment {
    public DisplayMetrics displayMetrics;
    public boolean isTablet;
    
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup rootViewGroup, Bundle bundle) {
        this.isTablet = getResources().getBoolean(R.bool.isTablet);
        this.displayMetrics = new DisplayMetrics();
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);

        // Selección de layout
        View rootView;
        if (HomeActivity.isTvDevice(uiModeManager, this.displayMetrics.densityDpi)) {
            rootView = layoutInflater.inflate(R.layout.fragment_app_info_tv, rootViewGroup, false);
        } else {
            if (!this.isTablet) {
                rootView = layoutInflater.inflate(R.layout.fragment_app_info_mobile, rootViewGroup, false);
            } else {
                rootView = layoutInflater.inflate(R.layout.fragment_app_info, rootViewGroup, false);
            }
        }

        try {
            PackageManager packageManager = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            // Flags 0 asks for the basic PackageInfo only. If this lookup or any later view lookup
            // throws, the empty outer catch swallows it and the layout is returned with whatever
            // text was set before the failure.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            
            String currentAppVersion = packageInfo.versionName;
            // versionCode is the int form of the version code; joining it with "" turns it into
            // text, so 12 is shown as "12".
            int currentAppVersionCode = packageInfo.versionCode;
            
            TextView versionName = (TextView) rootView.findViewById(R.id.app_version);
            TextView versionCode = (TextView) rootView.findViewById(R.id.app_versioncode);
            TextView versionInfo = (TextView) rootView.findViewById(R.id.appversioninfo);
            TextView expiryDate = (TextView) rootView.findViewById(R.id.app_expiry);
            
            versionName.setText("" + currentAppVersion);
            versionCode.setText("" + currentAppVersionCode);
            // The resource label is joined directly to the version name, so any space between them
            // must come from the string resource itself.
            versionInfo.setText(getResources().getString(R.string.current_application_version) + currentAppVersion);
            expiryDate.setText("" + app.core.AppConstants.expiryDate);

            TextView primaryMac = (TextView) rootView.findViewById(R.id.app_mac1);
            TextView secondaryMac = (TextView) rootView.findViewById(R.id.app_mac2);
            
            try {
                // Index 0 holds the first MAC; a null or empty entry shows the no_macid_available
                // text instead. Each getMacAddresses call is made anew, so the check and the
                // displayed value come from separate calls.
                String macOneText = (MacAddressHelper.getMacAddresses(getActivity())[0] == null || MacAddressHelper.getMacAddresses(getActivity())[0].isEmpty()) ? getResources().getString(R.string.no_macid_available) : "" + MacAddressHelper.getMacAddresses(getActivity())[0];
                primaryMac.setText(macOneText);

                String macTwoText;
                // Index 1 is read the same way. If the returned array has fewer than two entries,
                // this index throws and the inner catch logs it, while the first MAC already set
                // stays on screen.
                if (MacAddressHelper.getMacAddresses(getActivity())[1] != null && !MacAddressHelper.getMacAddresses(getActivity())[1].isEmpty()) {
                    macTwoText = "" + MacAddressHelper.getMacAddresses(getActivity())[1];
                } else {
                    macTwoText = getResources().getString(R.string.no_macid_available);
                }
                secondaryMac.setText(macTwoText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {}
        
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }
}
