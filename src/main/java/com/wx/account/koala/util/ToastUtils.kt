/*
 * Shows short or long toasts from any thread with the application context, because ThreadUtils
 * moves the Toast call onto the main thread.
 */
package com.wx.account.koala.util

import android.widget.Toast
import com.wx.account.koala.app.KLMyApplication

object ToastUtils {

    @JvmStatic
    fun show(msg: String) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(KLMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
        }
    }

    @JvmStatic
    fun showLong(msg: String) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(KLMyApplication.CONTEXT, msg, Toast.LENGTH_LONG).show()
        }
    }
}
