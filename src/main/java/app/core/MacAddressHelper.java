package app.core;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's MAC addresses ("AA:BB:CC:DD:EE:FF"), one per network interface that has one; the
 * first is the primary one and the second the secondary one, "" where the device has none.
 */
public class MacAddressHelper {

    public static String[] getMacAddresses(Context context) {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
                }
                if (!addresses.contains(sb.toString())) {
                    addresses.add(sb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (addresses.size() < 2) {
            addresses.add("");
        }
        return addresses.toArray(new String[0]);
    }
}
