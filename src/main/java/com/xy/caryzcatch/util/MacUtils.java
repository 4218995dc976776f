package com.xy.caryzcatch.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device MAC lookup.
 */
public class MacUtils {

    /**
     * The MAC of the interface that holds the device's (non-loopback) IP address, as
     * "aa:bb:cc:dd:ee:ff". Returns "" when no such interface reports a hardware address (newer
     * Android versions hide it from apps).
     */
    public static String getMacAddressFromIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : mac) {
                            if (sb.length() > 0) sb.append(':');
                            sb.append(String.format("%02x", b));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("getMacAddressFromIp: " + e);
        }
        return "";
    }
}
