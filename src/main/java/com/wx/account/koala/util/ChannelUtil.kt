package com.wx.account.koala.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The install channel, from the manifest's meta-data "CHANNEL".
 */
object ChannelUtil {

    @JvmStatic
    fun getChannel(context: Context): String {
        // GET_META_DATA is needed, otherwise metaData is null.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data block or key gives "".
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
