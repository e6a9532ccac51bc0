package com.wx.account.koala.util

import android.content.Context
import android.net.ConnectivityManager
import com.wx.account.koala.app.KLMyApplication

/**
 * True when the device has a connected network.
 */
fun Context.isInternetAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // null when the device has no active network.
    val info = manager.activeNetworkInfo
    // Connected means a link is up; it does not prove the internet is reachable.
    return info != null && info.isConnected
}

/** The same for callers outside a Context. */
fun isInternetAvailable(): Boolean = KLMyApplication.CONTEXT.isInternetAvailable()
