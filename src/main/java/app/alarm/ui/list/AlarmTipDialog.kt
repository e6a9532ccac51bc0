/*
 * Shows a centered tip dialog that cannot be cancelled, with a check box and two buttons. Either
 * button saves the box's state under "ddnz_alarm_tip_switch" through MmkvUtil, then calls the
 * matching method of the optional callback, then dismisses the dialog. Callers set callback before
 * a button is pressed; if it stays null, the dialog still saves the choice and closes.
 */
package app.alarm.ui.list

import com.wx.account.koala.R
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import com.wx.account.koala.util.MmkvUtil

class AlarmTipDialog(activity: Activity, msg: String) :
    Dialog(activity, R.style.MyTransparent) {

    var callback: AlarmTipCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alarm_tip)
        // Touch outside and back are both disabled, so the two buttons are the only way to close
        // the dialog, and every close goes through the save step.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        setupListeners()
    }

    private fun setupListeners() {
        // The check box also gets the listener, but its id matches no branch in onClick, so
        // tapping it only toggles its own state.
        findViewById<CheckBox>(R.id.btn_check).setOnClickListener(AlarmTipClickListener())
        findViewById<View>(R.id.btn_sure).setOnClickListener(AlarmTipClickListener())
        findViewById<View>(R.id.btn_cancel).setOnClickListener(AlarmTipClickListener())
    }

    inner class AlarmTipClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_sure -> {
                    val checkBox = findViewById<View>(R.id.btn_check) as CheckBox
                    if (checkBox.isChecked) {
                        // "close" is written only when the box is checked; otherwise the key is
                        // overwritten, so an unchecked box replaces an earlier "close".
                        MmkvUtil.set("ddnz_alarm_tip_switch", "close")
                    } else {
                        MmkvUtil.set("ddnz_alarm_tip_switch", "")
                    }
                    if (callback != null) {
                        callback!!.sure()
                    }
                    dismiss()
                }
                R.id.btn_cancel -> {
                    val checkBox = findViewById<View>(R.id.btn_check) as CheckBox
                    if (checkBox.isChecked) {
                        MmkvUtil.set("ddnz_alarm_tip_switch", "close")
                    } else {
                        MmkvUtil.set("ddnz_alarm_tip_switch", "")
                    }
                    if (callback != null) {
                        callback!!.cancel()
                    }
                    dismiss()
                }
            }
        }
    }

    interface AlarmTipCallback {
        fun sure()
        fun cancel()
    }
}
