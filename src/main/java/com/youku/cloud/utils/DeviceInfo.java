/*
 * Reads device identifiers, screen facts and network facts through the context SdkApplication
 * keeps. Most string getters catch any exception and give "", which covers a null context before
 * SdkApplication.onCreate. The three display getters have no catch and need that context to be
 * set. getGUID is built from three identifier getters, and getNetType and getNetworktype share one
 * active-network lookup.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's identifiers and state as the requests send them. A value the platform withholds
 * gives an empty string.
 */
public class DeviceInfo {

    /**
     * Null until SdkApplication.onCreate has run.
     */
    private static Context context() {
        return SdkApplication.getContext();
    }

    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the same value as getAndroidId; no separate id is kept.
     */
    public static String getOpenUDID() {
        return getAndroidId();
    }

    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device's own id, made from its mac, imei and android id.
     */
    public static String getGUID() {
        // The parts are joined with "&" before hashing, so an empty mac gives "&imei&id". The
        // result is 32 hex characters, or "" if md5 fails.
        return StringUtils.md5(getMac() + "&" + getIMEI() + "&" + getAndroidId());
    }

    public static String getAppVersionName() {
        try {
            String name = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * "pad" on a large screen, "phone" otherwise.
     */
    public static String getBT() {
        try {
            // smallestScreenWidthDp does not change with rotation, so a 360dp phone stays "phone"
            // in landscape and an 800dp tablet is "pad" in either orientation.
            return context().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "pad" : "phone";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null when there is no active network or the service call throws; callers treat null as no
     * network.
     */
    private static NetworkInfo getActiveNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 1 for wifi, 2 for a mobile network, 0 for none.
     */
    public static int getNetType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, ethernet included, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getNetworktype() {
        NetworkInfo info = getActiveNetwork();
        // The name is URL-encoded for a query. A network that is present but not connected still
        // gives its name here, while getNetType gives 0 for it.
        return info == null ? "" : StringUtils.URLEncoder(info.getTypeName());
    }

    public static String getOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // URL-encoded so spaces in the name cannot break a query; a null name gives "".
            return StringUtils.URLEncoder(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This and the next two getters have no catch, so a null context throws instead of returning
     * 0.
     */
    public static int getScreenWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDprm() {
        return context().getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The first IPv4 address of the device that is not a loopback one.
     */
    public static String getIP() {
        try {
            // Interfaces and addresses come in the platform's order, so with wifi and mobile both
            // up that order decides which address is returned. IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The DNS servers of the active network, comma separated.
     */
    public static String getDNS() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getLinkProperties returns null when there is no active network. The loop then throws
            // into the catch, which gives "".
            LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
            StringBuilder sb = new StringBuilder();
            for (InetAddress dns : lp.getDnsServers()) {
                // A comma goes before every server except the first, so two servers give "a,b".
                sb.append(sb.length() > 0 ? "," : "").append(dns.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
