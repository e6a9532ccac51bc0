/*
 * Deletes the popup's budget through the API and then closes the progress dialog. On code 200 it
 * reloads the budgets, on an invalid token it sends the user to login, and otherwise it shows the
 * server message or the exception text as a toast.
 */
package com.wx.account.koala.ui.home

import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL

import com.wx.account.koala.util.ToastUtils2

suspend fun deleteBudgetAndRefresh(popup: EditPopupBudget) {
    val activity = popup.activity
    try {
        val api = KLRetrofitClient(NEW_URL)
        val result = api.service.deleteBudget(popup.id)
        activity.dismissProgressDialog()
        if (result.code == 200) {
            activity.requestBudget(false)
        } else if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
            ToastUtils2.toLogin(activity)
        } else {
            ToastUtils2.showToast(result.message)
        }
    } catch (e: Exception) {
        activity.dismissProgressDialog()
        ToastUtils2.showToast(e.toString())
    }
}
