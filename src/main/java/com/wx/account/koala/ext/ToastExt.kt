package com.wx.account.koala.ext

import android.app.Activity
import com.wx.account.koala.util.ToastUtils2

// The top-level forms of ToastUtils2's toast and login calls.

fun showToast(msg: String) = ToastUtils2.showToast(msg)

/**
 * The add-bill screen checks this on a non-200 reply before it shows the message.
 */
fun isTokenExpired(code: Int, message: String?): Boolean = ToastUtils2.isTokenInvalid(code, message)

fun Activity.toLogin() = ToastUtils2.toLogin(this)
