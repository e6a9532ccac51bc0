/*
 * Shows a modal message with close, cancel and confirm controls and reports the choice to one
 * optional Listener before dismissing; with no listener set, each button only closes the dialog.
 * bindViews looks up views in the layout that onCreate sets, so it must run after setContentView.
 */
package app.alarm.ui.list

import com.wx.account.koala.R
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ActionDialog(activity: Activity, private val content: String) :
    Dialog(activity, R.style.dialog), View.OnClickListener {

    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_action)
        // Outside taps and the back key are both off, so every close goes through onClick.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    fun bindViews() {
        val tvMsg = findViewById<TextView>(R.id.tv_content)
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = findViewById<TextView>(R.id.tv_confirm)
        ivClose.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
        tvMsg.text = content
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_confirm -> {
                listener?.onConfirm()
                dismiss()
            }

            // The close icon and the cancel button share cancel(), so the listener cannot tell
            // them apart.
            R.id.tv_cancel, R.id.iv_close -> {
                listener?.cancel()
                dismiss()
            }
        }
    }

    interface Listener {
        /**
         * 确认按钮
         */
        fun onConfirm()

        /**
         * 取消按钮, 关闭按钮
         */
        fun cancel()
    }

    fun setListener(dialogListener: Listener) {
        this.listener = dialogListener
    }

}
