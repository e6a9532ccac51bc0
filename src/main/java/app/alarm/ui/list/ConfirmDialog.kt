/*
 * Shows a modal message in which only the tv_set button reports to a Listener before dismissing;
 * the tv_upgrade button and the close icon only dismiss. setConfirmListener, setCallback and
 * setOnConfirmListener all write the same listener field, so the last one called wins and the
 * earlier ones are dropped.
 */
package app.alarm.ui.list

import com.wx.account.koala.R
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ConfirmDialog(context: Activity, private val content: String) :
    Dialog(context, R.style.dialog), View.OnClickListener {

    /** The privacy password's reset question, the only one asked without a text. */
    constructor(context: Activity) : this(context, "确定重置隐私密码吗？新密码将发送至您的安全手机")

    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        // Outside taps and the back key are off, so the dialog ends only through a button.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    fun bindViews() {
        val tvMsg = findViewById<TextView>(R.id.tv_content)
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        val tvConfirm = findViewById<TextView>(R.id.tv_set)
        val tvUpgrade = findViewById<TextView>(R.id.tv_upgrade)
        ivClose.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
        tvUpgrade.setOnClickListener(this)
        tvMsg.text = content
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_set -> {
                // The listener runs before dismiss, while the dialog is still showing.
                listener?.onClick()
                dismiss()
            }

            R.id.tv_upgrade, R.id.iv_close -> {
                dismiss()
            }
        }
    }

    fun interface Listener {
        fun onClick()
    }

    fun setConfirmListener(confirmListener: Listener) {
        this.listener = confirmListener
    }

    /** onNo has nothing to add: the other buttons close the dialog themselves. */
    interface Callback {
        fun onNo()
        fun onYes()
    }

    fun setCallback(callback: Callback) {
        // Only onYes is wired, and it runs from the tv_set button.
        this.listener = Listener { callback.onYes() }
    }

    interface OnConfirmListener {
        fun onConfirm(dialog: Dialog)
    }

    fun setOnConfirmListener(confirmListener: OnConfirmListener) {
        // Passes this dialog itself to onConfirm; dismiss runs only after that call returns.
        this.listener = Listener { confirmListener.onConfirm(this) }
    }

}
