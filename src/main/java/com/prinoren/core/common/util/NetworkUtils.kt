/*
 * Reports the active network's type name in upper case and treats NONE as offline.
 */
package com.prinoren.core.common.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * WIFI、MOBILE 等网络类型名，无网络时为 NONE
     */
    fun getNetworkType(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo
        // A connected network with no type name reports UNKNOWN, which still counts as available.
        return if (info == null || !info.isConnected) "NONE" else info.typeName?.uppercase() ?: "UNKNOWN"
    }

    fun isNetworkAvailable(context: Context): Boolean = getNetworkType(context) != "NONE"
}
