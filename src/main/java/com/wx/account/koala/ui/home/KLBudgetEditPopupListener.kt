/*
 * Handles a click on a budget popup in one of two ways. For the total budget, it asks for
 * confirmation, then clears all budget records, bill budget flags and budget timestamps in a
 * coroutine, and refreshes the activity on the main thread. For a category budget, it clears only
 * category budget data and its timestamp, and does so only when a network connection is available.
 * The coroutine jobs are stored on the activity's launch1 and launch3 fields.
 */
package com.wx.account.koala.ui.home

import android.app.Dialog
import android.view.View
import android.widget.PopupWindow
import app.alarm.ui.list.ConfirmDialog
import com.wx.account.koala.util.ToastUtils2
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description:预算编辑弹窗监听
 */
class KLBudgetEditPopupListener(private val activity: KLBudgetActivity,
                                private val isSum: Boolean, private val popupWindow: PopupWindow,
                                private val id: Long) : View.OnClickListener {
    override fun onClick(v: View) {
        if (isSum) {
            // The popup is closed before the dialog appears, so cancelling the dialog leaves
            // nothing open.
            popupWindow.dismiss()
            val confirmDialog = ConfirmDialog(activity, "清除总预算将同时为您清除所有的分类预算。")
            confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm(dialog: Dialog) {
                    dialog.dismiss()
                    activity.showProgressDialog("正在清除")
                    // The five deletions run in order inside one job kept in launch1; the final UI
                    // steps switch to Dispatchers.Main because toasts and dialogs must run on the
                    // main thread.
                    activity.launch1 = CoroutineScope(Dispatchers.糴蠶竈颱癵籲鼕癵簾()).launch {
                        /*清除总预算*/
                        KLDaoUtils.getInstance().deleteAllBudgetDataByType(Constants.LEDGER_TYPE)
                        /*清除类型预算*/
                        KLDaoUtils.getInstance().deleteAllBudgetDataByType(Constants.TYPE_BUDGET)
                        /*修改是否预算*/
                        KLDaoUtils.getInstance().updateAllBillIsBudget(false)
                        /*清除预算更新时间*/
                        KLDaoUtils.getInstance().deleteTimeDataByType(Constants.LEDGER_TYPE)
                        /*清除类型预算更新时间*/
                        KLDaoUtils.getInstance().deleteTimeDataByType(Constants.TYPE_TIME_BUDGET)
                        withContext(Dispatchers.Main) {
                            // Posting QUIT_LOGIN as a sticky event lets subscribers that register
                            // later still receive it.
                            KLEventBusUtil.postSticky(Constants.QUIT_LOGIN)
                            activity.requestBudget(false)
                            ToastUtils2.showToast("已清除所有预算")
                            // The progress dialog opened in onConfirm closes only here, after
                            // every deletion has finished.
                            activity.dismissProgressDialog()
                        }
                    }
                }
            })
            confirmDialog.show()
        } else {
            // The analytics event is recorded on every category-budget click, whether or not the
            // network check passes.
            MobclickAgent.onEvent(activity, "deleteTypeBudget")
            if (isInternetAvailable()) { /*清除类型预算*/
                // Unlike the total-budget branch, this path has no confirmation, no progress
                // dialog and no main-thread callback after the deletions.
                activity.launch3 = CoroutineScope(Dispatchers.糴蠶竈颱癵籲鼕癵簾()).launch {
                    KLDaoUtils.getInstance().deleteAllBudgetDataByType(Constants.TYPE_BUDGET)
                    KLDaoUtils.getInstance().deleteTimeDataByType(Constants.TYPE_TIME_BUDGET)
                    KLDaoUtils.getInstance().updateAllBillIsBudget(false)
                }
            } else {
                // When offline, nothing is deleted and only the failure toast is shown.
                activity.dismissProgressDialog()
                ToastUtils2.showToast("网络连接失败")
            }
            // The popup is closed in both the online and offline cases.
            popupWindow.dismiss()
        }
    }
}
