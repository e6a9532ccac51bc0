package app.common.base.core.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.wx.account.koala.R

/**
 * Shows the secure phone ("未设置" when there is none) with a hint about what it is for.
 */
class PhoneDialog(activity: Activity, private val hint: String, private val phone: String) :
    Dialog(activity, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_phone)
        findViewById<TextView>(R.id.tv_content).text = hint
        // An empty phone shows the placeholder instead of a blank row.
        findViewById<TextView>(R.id.tv_phone).text = phone.ifEmpty { "未设置" }
        // The only button just closes; nothing is reported back to the caller.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { dismiss() }
    }
}
