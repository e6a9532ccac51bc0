package app.common.base.core.util

import android.app.Activity
import com.wx.account.koala.util.ToastUtils2

// The settings screens' names for ToastUtils2's calls.

fun showToast(msg: String) = ToastUtils2.showToast(msg)

fun isHandledCode(code: Int, message: String): Boolean = ToastUtils2.isTokenInvalid(code, message)

fun goLogin(activity: Activity) = ToastUtils2.toLogin(activity)
