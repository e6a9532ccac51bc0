/*
 * Runs a block on the main thread: it runs at once when the caller is already there, and otherwise
 * it is posted to a main-looper Handler and runs later.
 */
package com.wx.account.koala.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post(block)
        }
    }
}
