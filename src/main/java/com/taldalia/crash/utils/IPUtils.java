/*
 * Scans the network interfaces for the device's first non-loopback IPv4 address.
 */
package com.taldalia.crash.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IPUtils {

    // 设备第一个非回环 IPv4 地址，取不到时返回空串
    public static String getIPAddress(Context context) {
        try {
            // The result follows the enumeration order, so when several interfaces have IPv4
            // addresses, the one listed first wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and falls through to the empty result.
            e.printStackTrace();
        }
        return "";
    }
}
