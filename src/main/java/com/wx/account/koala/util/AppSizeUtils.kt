package com.wx.account.koala.util

/**
 * Version numbers such as "1.2.10", compared part by part as numbers.
 */
object AppSizeUtils {

    /** True when the remote version is newer than the local one. */
    @JvmStatic
    fun isNewerVersion(local: String, remote: String): Boolean {
        // Non-numeric parts count as 0. For example, "1.2.9" against "1.2.10" gives 9 < 10, so the
        // remote is newer.
        val localParts = local.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val remoteParts = remote.split(".").map { it.trim().toIntOrNull() ?: 0 }
        // The shorter version is padded with zeros, so "1.2" equals "1.2.0" and equal versions
        // give false.
        for (i in 0 until maxOf(localParts.size, remoteParts.size)) {
            val difference = remoteParts.getOrElse(i) { 0 } - localParts.getOrElse(i) { 0 }
            if (difference != 0) {
                return difference > 0
            }
        }
        return false
    }
}
