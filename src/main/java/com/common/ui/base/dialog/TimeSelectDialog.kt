/*
 * Picks a time of day in a 24-hour TimePicker. sure hands the listener the time as "HH:mm" and
 * cancel calls onNo. Neither button closes the dialog itself, so the listener decides whether to
 * dismiss it.
 */
package com.common.ui.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TimePicker
import com.wx.account.koala.R

/**
 * Picks a time of day; onYes gets it as "HH:mm", onNo the cancel.
 */
class TimeSelectDialog(context: Context) : Dialog(context) {

    /**
     * With no listener set, both buttons do nothing.
     */
    private var listener: OnResultListener? = null

    interface OnResultListener {
        fun onNo()
        fun onYes(string: String)
    }

    fun setOnResultListener(listener: OnResultListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_time_select)
        val picker = findViewById<TimePicker>(R.id.timepicker)
        // Set to 24-hour mode so hour runs 0–23, matching the "HH" output.
        picker.setIs24HourView(true)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { listener?.onNo() }
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            // Zero-padded, so 7 hours and 5 minutes gives "07:05".
            listener?.onYes("%02d:%02d".format(picker.hour, picker.minute))
        }
    }
}
