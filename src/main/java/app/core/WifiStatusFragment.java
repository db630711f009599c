/*
 * Builds the network status page once, when the view is created. It asks ConnectivityManager for
 * the active network and shows either the connected text followed by the network's type name or
 * the not-connected text. The text is not refreshed while the page stays open.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zara.play1.R;

/**
 * Settings page that shows the state of the network connection.
 */
public class WifiStatusFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_status, container, false);
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        TextView status = view.findViewById(R.id.network_status);
        // No active network at all and one that exists but is not connected both show the
        // not-connected text.
        if (network != null && network.isConnected()) {
            status.setText(getResources().getString(R.string.network_connected) + " " + network.getTypeName());
        } else {
            status.setText(R.string.network_not_connected);
        }
        return view;
    }
}
