/*
 * Opens on the month given to setChooseMonth, or on the current year and month when that string is
 * empty or cannot be read. OK reports the wheels' values to the listener as "yyyy-MM" and closes
 * the dialog; Cancel closes it without a call. setChooseMonth and setListener must be called
 * before the view is created, because the wheels read chooseMonth only in onCreateView.
 */
package com.wx.account.koala.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.wx.account.koala.R
import java.util.Calendar

/**
 * Month picker of the home page: a year and a month wheel, opened on chooseMonth ("yyyy-MM").
 */
class KLMonthDialog : DialogFragment() {

    private var chooseMonth = ""
    private var listener: OnCalendarClickListener? = null

    companion object {
        @JvmStatic
        fun getInstance(): KLMonthDialog = KLMonthDialog()
    }

    fun setChooseMonth(month: String) {
        chooseMonth = month
    }

    fun setListener(listener: OnCalendarClickListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_month, container, false)
        // "2023-07" splits into "2023" and "07"; an empty string gives a single empty part, so
        // both fallbacks below apply.
        val parts = chooseMonth.split("-")
        val now = Calendar.getInstance()
        val year = view.findViewById<NumberPicker>(R.id.np_year)
        // From 2000 up to ten years past the current year.
        year.minValue = 2000
        year.maxValue = now.get(Calendar.YEAR) + 10
        year.value = parts.getOrNull(0)?.toIntOrNull() ?: now.get(Calendar.YEAR)
        val month = view.findViewById<NumberPicker>(R.id.np_month)
        month.minValue = 1
        month.maxValue = 12
        // Calendar.MONTH counts from 0, so March is 2 and is shown as 3.
        month.value = parts.getOrNull(1)?.toIntOrNull() ?: now.get(Calendar.MONTH) + 1
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tv_sure).setOnClickListener {
            // Zero-pads the month, so 2024 and 3 give "2024-03", the form that setChooseMonth
            // reads.
            listener?.onCalendarItemClick(String.format("%d-%02d", year.value, month.value))
            dismiss()
        }
        return view
    }
}
