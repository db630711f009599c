package app.core;

import android.app.UiModeManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
 * Settings page that shows the state of the network connection.
 */
public class WifiStatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
        View view;
        if (HomeActivity.isTvDevice(uiModeManager, metrics.densityDpi)) {
            view = inflater.inflate(R.layout.fragment_wifi_status_tv, container, false);
        } else if (getResources().getBoolean(R.bool.isTablet)) {
            view = inflater.inflate(R.layout.fragment_wifi_status, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_wifi_status_mobile, container, false);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        TextView status = view.findViewById(R.id.network_status);
        if (network != null && network.isConnected()) {
            status.setText(getResources().getString(R.string.network_connected) + " " + network.getTypeName());
        } else {
            status.setText(R.string.network_not_connected);
        }
        return view;
    }
}
