package shared.common.base.core.dialog

import android.app.Activity
import app.alarm.ui.list.ConfirmDialog

/**
 * The last question before the account is deleted, asked by the app's confirm dialog.
 */
class LoadingDialog(activity: Activity) {

    /**
     * Only the confirm button of this dialog deletes the account; closing it any other way does
     * nothing.
     */
    private val dialog = ConfirmDialog(activity, "注销后账号将无法恢复，确定注销吗？")

    interface OnSureClickListener {
        fun sure()
    }

    fun setOnSureClickListener(listener: OnSureClickListener) {
        // Replaces any earlier listener; sure() runs only on confirm.
        dialog.setConfirmListener { listener.sure() }
    }

    fun show() = dialog.show()
}
