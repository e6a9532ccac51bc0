package com.wx.account.koala.ext

import android.app.Activity
import com.wx.account.koala.util.ToastUtils2

fun showToast(msg: String) = ToastUtils2.showToast(msg)

fun shouldHandleError(code: Int, message: String) = ToastUtils2.isTokenInvalid(code, message)

fun handleError(activity: Activity) = ToastUtils2.toLogin(activity)
