/*
 * Reports network state through system services fetched from AdManager's context on every call,
 * with nothing cached. ConnectivityManager gives the connection and its type, TelephonyManager
 * gives the operator, and a walk over NetworkInterface gives the addresses. isConnected and the
 * address lookup are static; the other getters are instance methods that share those helpers.
 */
package com.zalvotix.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: whether it is connected, its addresses, operator and connection type.
 */
class ConnectionInfo {

    /**
     * The request sends the ordinal, so the order is part of the protocol.
     */
    enum ConnectionType {
        /**
         * By ordinal, WIFI is sent as 2 and MOBILE as 3; a new value must go after MOBILE to keep
         * those numbers.
         */
        UNKNOWN, ETHERNET, WIFI, MOBILE
    }

    static boolean isConnected() {
        // With no active network the info is null, which reads as not connected.
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    String getIpv4() {
        return getAddress(Inet4Address.class);
    }

    String getIpv6() {
        return getAddress(Inet6Address.class);
    }

    /** The operator's name, or null without telephony. */
    String getOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) AdManager.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    ConnectionType getConnectionType() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        if (info == null) {
            return ConnectionType.UNKNOWN;
        }
        // Any other type, such as Bluetooth, falls to UNKNOWN, as does having no active network.
        switch (info.getType()) {
        case ConnectivityManager.TYPE_ETHERNET:
            return ConnectionType.ETHERNET;
        case ConnectivityManager.TYPE_WIFI:
            return ConnectionType.WIFI;
        case ConnectivityManager.TYPE_MOBILE:
            return ConnectionType.MOBILE;
        default:
            return ConnectionType.UNKNOWN;
        }
    }

    private static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) AdManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The first address of that family on an interface that is up and not the loopback, or null.
     */
    private static String getAddress(Class<? extends InetAddress> family) {
        try {
            // Interfaces are walked in the order the system lists them, and the first match
            // returns at once.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // isInstance tests the address family, so one loop serves both IPv4 and IPv6.
                    if (family.isInstance(address)) {
                        String host = address.getHostAddress();
                        // An IPv6 address may carry its scope, e.g. "fe80::1%eth0".
                        int scope = host.indexOf('%');
                        // Everything before '%' is kept; IPv4 text has no '%' and is returned
                        // whole.
                        return scope < 0 ? host : host.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            AdLog.w("Failed to read network addresses", e);
        }
        return null;
    }
}
