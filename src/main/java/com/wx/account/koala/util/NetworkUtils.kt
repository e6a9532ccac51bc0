package com.wx.account.koala.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network.
 */
fun Context.isInternetAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = manager.activeNetworkInfo
    return info != null && info.isConnected
}
