/*
 * Reads the installed app's version name through the application context, or gives "" when none is
 * set.
 */
package com.wx.account.koala.util

import com.wx.account.koala.app.KLMyApplication

/**
 * Facts about the installed app.
 */
object AppUtils {

    @JvmStatic
    fun getAppVersionName(): String {
        val context = KLMyApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
