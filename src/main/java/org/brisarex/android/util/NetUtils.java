/*
 * Answers questions about the device's connectivity through ConnectivityManager and opens a file
 * with a viewer chosen by its extension. The network checks are independent static queries with no
 * shared state: isNetworkAvailable and isWifi look at the active network, getNetWorkType maps that
 * network to a NetState, and doCheck inspects the mobile and Wi-Fi networks separately. openUri
 * builds a view intent whose MIME type comes from getMimeType.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 */
public class NetUtils {
    /**
     * NET_NO means there is no connected active network; NET_UNKNOWN means connected, but through
     * a type or subtype that is not classified below.
     */
    public static enum NetState {
        NET_NO, NET_2G, NET_3G, NET_4G, NET_WiFi, NET_UNKNOWN
    }

    /**
     * 判断是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            // isAvailable reports that a connection is possible, not that one exists, so this can
            // be true while getNetWorkType reports NET_NO.
            return info.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 用WiFi连接
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Compares case-sensitively with "WIFI", whereas getNetWorkType ignores case; a null
        // active network gives false.
        return (info != null && info.getTypeName().equals("WIFI")) ? true : false;

    }

    /**
     * check the current network state.
     */
    public static NetState getNetWorkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connMgr.getActiveNetworkInfo();
        // The initial value is always overwritten by one of the branches below.
        NetState netType = NetState.NET_UNKNOWN;

        // A network that exists but is not connected is treated the same as no network and yields
        // NET_NO.
        if (null != mNetworkInfo && mNetworkInfo.isConnected()) {
            String type = mNetworkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                netType = NetState.NET_WiFi;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                int netSubType = mNetworkInfo.getSubtype();
                // Subtypes are grouped by TelephonyManager constants, so NETWORK_TYPE_HSPAP gives
                // NET_3G and NETWORK_TYPE_LTE gives NET_4G; any subtype not listed falls to
                // NET_UNKNOWN.
                switch (netSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netType = NetState.NET_2G;
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netType = NetState.NET_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = NetState.NET_4G;
                    break;
                default:
                    netType = NetState.NET_UNKNOWN;
                }

            } else {
                // Connected types other than Wi-Fi and mobile, such as Ethernet, end up here.
                netType = NetState.NET_UNKNOWN;
            }
        } else {
            netType = NetState.NET_NO;
        }
        return netType;
    }

    /**
     * Checks whether the mobile network or Wi-Fi is connected or connecting.
     */
    public static boolean doCheck(Context context) {
        boolean check = false;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile network, null on a device without one
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo returns null for a type the device lacks, so the state is kept null and
        // simply fails both comparisons.
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        // Wi-Fi
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        // CONNECTING counts as connected, and either network alone makes the result true; if both
        // are null or disconnected it stays false.
        if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) {
            check = true;
        }
        if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) {
            check = true;
        }
        return check;
    }

    /**********************************************************
     * Open the file
     *
     * @param context
     * @param fileName
     *            file name
     ***********************************************************/
    public static void openUri(Context context, String fileName) {
        // Use Intent to Open the a subsequent attachment
        Uri uri = Uri.parse(fileName);
        Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work when the context is not an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        String type = getMimeType(fileName);
        i.setDataAndType(uri, type);
        // startActivity throws ActivityNotFoundException when no installed app can view this URI
        // and type.
        context.startActivity(i);
    }

    public static String getMimeType(String fileName) {
        // 附件类型
        String end = fileName.substring(fileName.lastIndexOf(".") + 1,
                fileName.length()).toLowerCase();
        // Any extension not matched below keeps this wildcard type.
        String type = "*/*";
        if (end.equals("txt")) {
            type = "text/plain";
        } else if (end.equals("xls")) {
            type = "application/vnd.ms-excel";
        } else if (end.equals("doc")) {
            type = "application/msword";
        } else if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("html")) {
            type = "text/html";
        } else if (end.equals("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (end.equals("chm")) {
            type = "application/x-chm";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            // Media extensions map to wildcard types, letting any audio, video or image viewer
            // take the file.
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }
        return type;
    }
}
