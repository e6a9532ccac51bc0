/*
 * Asks for a nickname in an edit field. sure passes the raw text to the listener and then closes;
 * cancel only closes. This CoroutineUtils is the dialog's own nested interface, taking the name,
 * not the one in DialogHelper.
 */
package com.common.base.core.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.wx.account.koala.R

/**
 * The nickname dialog: sure hands on the text typed, then it closes; cancel just closes.
 */
class CoroutineBuilder(activity: Activity) : Dialog(activity, R.style.dialog) {

    /**
     * Optional; with none set, sure just closes the dialog.
     */
    private var listener: CoroutineUtils? = null

    interface CoroutineUtils {
        fun sure(name: String)
    }

    fun setListener(listener: CoroutineUtils) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_name)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            // The text goes on untrimmed and may be empty; the listener is called before dismiss.
            listener?.sure(findViewById<EditText>(R.id.et_name).text.toString())
            dismiss()
        }
    }
}
