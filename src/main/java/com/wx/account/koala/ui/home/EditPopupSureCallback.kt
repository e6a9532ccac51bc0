/*
 * Handles the confirmation for deleting a budget. It logs an analytics event, then checks
 * connectivity and either fails at once with a toast or launches a main-thread coroutine that
 * calls the delete API. The coroutine's job is stored on the activity. A 200 reply reloads the
 * budgets and resets the overview widgets to zero, an invalid token leads to login, and other
 * codes and exceptions are shown as toasts. The progress dialog is closed on every path.
 */
package com.wx.account.koala.ui.home

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.util.isInternetAvailable
import com.wx.account.koala.view.CirclePgBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.textColor

import app.common.base.core.dialog.DialogHelper
import com.wx.account.koala.util.ToastUtils2

class EditPopupSureCallback(
    private val popup: EditPopupBudget,
) : DialogHelper.CoroutineUtils {
    override fun sure() {
        MobclickAgent.onEvent(popup.activity, "deleteAllBudget")
        if (isInternetAvailable()) {
            // Assigned to the activity's launch3 field, replacing any job already held there.
            popup.activity.launch3 =
                CoroutineScope(Dispatchers.Main).launch {
                    val activity = popup.activity
                    try {
                        val api = KLRetrofitClient(NEW_URL)
                        val result = api.service.deleteBudget(popup.id)
                        // The dialog is closed before the code is checked, so it goes away for
                        // success, token failure and error replies alike.
                        activity.dismissProgressDialog()
                        if (result.code == 200) {
                            activity.requestBudget(false)
                            // Reset the budget overview to its empty state
                            activity.findViewById<LinearLayout>(R.id.ll_no_exceed).visibility = View.VISIBLE
                            activity.findViewById<TextView>(R.id.tv_exceed).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.tv_budget).text = "0"
                            activity.findViewById<TextView>(R.id.tv_expend).text = "0"
                            // Interpolates the constant 0, which gives "0%".
                            activity.findViewById<TextView>(R.id.tv_percent).text = "${0}%"
                            activity.findViewById<CirclePgBar>(R.id.circle_pgbar).setProgress(0, false)
                            activity.findViewById<TextView>(R.id.tv_residue).setText("0")
                            // The residue colour is reset along with its text, so a colour set
                            // earlier does not remain.
                            activity.findViewById<TextView>(R.id.tv_residue).textColor = Color.parseColor("#383838")
                        } else if (ToastUtils2.isTokenInvalid(result.code, result.message)) {
                            ToastUtils2.toLogin(activity)
                        } else {
                            ToastUtils2.showToast(result.message)
                        }
                    } catch (e: Exception) {
                        // Any exception from the client or the call lands here, and its string
                        // form is shown.
                        activity.dismissProgressDialog()
                        ToastUtils2.showToast(e.toString())
                    }
                }
        } else {
            // Without a connection no request is made, but the dialog is still closed.
            popup.activity.dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }
    }
}
