/*
 * Answers two connectivity questions through ConnectivityManager: whether any known network is
 * connected, and whether the active one is.
 */
package cn.uc.un.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public final class APNUtil {

    /**是否有任一网络已连接*/
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = getConnectivityManager(context);
        // With no networks the loop is skipped and the result is false. A network whose info is
        // null counts as not connected.
        for (Network network : manager.getAllNetworks()) {
            NetworkInfo info = manager.getNetworkInfo(network);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**当前活动的网络是否已连接*/
    public static boolean isActiveNetworkAvailable(Context context) {
        NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
        // When there is no active network, the info is null and the result is false.
        return info != null && info.isConnected();
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
