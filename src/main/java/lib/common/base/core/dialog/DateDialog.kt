/*
 * Shows a DatePicker preset from the date text and passes Cancel or Sure to a single listener.
 * That listener is set after construction, so taps before then do nothing. Neither button closes
 * the dialog here; the listener decides what happens next.
 */
package lib.common.base.core.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.DatePicker
import android.widget.TextView
import com.wx.account.koala.R
import java.util.Locale

/**
 * Picks a day, shown first at date ("yyyy-MM-dd"); answers the chosen day in the same form.
 */
class DateDialog(activity: Activity, date: String) : Dialog(activity) {

    interface OnDateSelectListener {
        fun onNo()
        fun onYes(string: String)
    }

    private var listener: OnDateSelectListener? = null

    init {
        setContentView(R.layout.dialog_date)
        val picker = findViewById<DatePicker>(R.id.dp_date)
        val parts = date.split("-")
        if (parts.size == 3) {
            // DatePicker months start at 0, so a middle part of 03 becomes month index 2. Text
            // that does not split into three parts leaves the picker on its own starting day.
            picker.updateDate(parts[0].toInt(), parts[1].toInt() - 1, parts[2].toInt())
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { listener?.onNo() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // month + 1 undoes the 0-based month, and the pattern zero-pads, so month index 2 and
            // day 5 come out as -03-05 after the year.
            listener?.onYes(String.format(Locale.US, "%04d-%02d-%02d", picker.year, picker.month + 1, picker.dayOfMonth))
        }
    }

    fun setOnDateSelectListener(listener: OnDateSelectListener) {
        this.listener = listener
    }
}
