/*
 * Lets the user pick a year, month and day on three NumberPickers in a full-width dialog at the
 * bottom of the screen, starting from the values passed to the constructor. Changing the year or
 * month recomputes the day picker's upper bound, and any change re-checks whether the warning for
 * today's date should show. On confirm, the choice is checked against today at midnight and either
 * sent to listener or rejected with a toast; the dialog dismisses either way.
 */
package app.alarm.ui.list

import com.wx.account.koala.R
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.shawnlin.numberpicker.NumberPicker
import com.wx.account.koala.util.DateUtils
import com.wx.account.koala.util.ToastUtils
import java.util.Calendar

class DatePickerDialog(context: Context, private val initYear: Int, private val initMonth: Int, private val initDay: Int) 
    : Dialog(context, R.style.MyTransparent) {

    private var yearPicker: NumberPicker? = null
    private var monthPicker: NumberPicker? = null
    private var dayPicker: NumberPicker? = null
    private var warningText: TextView? = null
    var listener: DateSelectListener? = null
    /**
     * Read once when the dialog object is built, so "today" for the warning and the confirm check
     * stays that date even if the dialog is left open past midnight.
     */
    private val calendar: Calendar = Calendar.getInstance()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_picker)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window!!.apply {
            attributes.gravity = Gravity.BOTTOM // Anchor to bottom
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT // Full width
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        initViews()
    }



    private fun initViews() {
        yearPicker = findViewById(R.id.year_picker)
        monthPicker = findViewById(R.id.month_picker)
        dayPicker = findViewById(R.id.day_picker)
        warningText = findViewById(R.id.date_warning)
        val btnCancel = findViewById<View>(R.id.btn_cancel)
        val btnSure = findViewById<View>(R.id.btn_sure)
        btnCancel.setOnClickListener(DatePickerButtonClickListener())
        btnSure.setOnClickListener(DatePickerButtonClickListener())

        this.yearPicker?.value = this.initYear
        this.monthPicker?.value = this.initMonth
        this.dayPicker?.value = this.initDay

        // Runs once after seeding, so the warning and the day bound match the initial values
        // before any user change.
        updateWarning()
        updateDayRange()

        this.yearPicker?.setOnValueChangedListener {
            _, _, _ ->
            updateWarning()
            updateDayRange()
        }
        this.monthPicker?.setOnValueChangedListener {
            _, _, _ ->
            updateWarning()
            updateDayRange()
        }
        this.dayPicker?.setOnValueChangedListener {
            _, _, _ -> updateWarning()
        }
    }

    private fun updateWarning() {
        // The pickers hold months 1 to 12 while Calendar.MONTH counts from 0, so on 7 March the
        // month picker's 3 is compared with 2 + 1.
        val isCurrentDay = (yearPicker?.value == calendar.get(Calendar.YEAR) &&
                monthPicker?.value == calendar.get(Calendar.MONTH) + 1 &&
                dayPicker?.value == calendar.get(Calendar.DAY_OF_MONTH))
        if (isCurrentDay) {
            warningText?.visibility = View.VISIBLE
        } else {
            warningText?.visibility = View.INVISIBLE
        }
    }

    private fun updateDayRange() {
        // Year 2024 with month 2 gives a maximum of 29 and returns early; year 2023 with month 2
        // falls through to 28, month 4 gives 30 and month 7 gives 31. A month outside 1 to 12
        // leaves the maximum unchanged.
        if (yearPicker!!.value % 4 == 0 && monthPicker?.value == 2) {
            this.dayPicker?.maxValue = 29
            return
        }
        var currentYear: Int = yearPicker!!.value
        if (currentYear % 4 != 0 && monthPicker?.value == 2) {
            this.dayPicker?.maxValue = 28
        } else if ((monthPicker?.value == 1) || (monthPicker?.value == 3) || (monthPicker?.value == 5) || (monthPicker?.value == 7) || (monthPicker?.value == 8) || (monthPicker?.value == 10) || (monthPicker?.value == 12)) {
            this.dayPicker?.maxValue = 31
        } else if ((monthPicker?.value == 4) || (monthPicker?.value == 6) || (monthPicker?.value == 9) || (monthPicker?.value == 11)) {
            this.dayPicker?.maxValue = 30
        }
    }

    inner class DatePickerButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_cancel -> {
                    dismiss()
                }

                R.id.btn_sure -> {
                    if (listener != null) {
                        // MONTH is 0-based, hence + 1, so start is today at midnight, for example
                        // "2024-3-7 00:00", without zero padding.
                        val start = "${calendar[Calendar.YEAR]}-${(calendar[Calendar.MONTH] + 1)}-${calendar[Calendar.DAY_OF_MONTH]} 00:00"
                        // Built in the same unpadded format as start, so both strings describe
                        // midnight and differ only in the calendar date, for example "2024-3-7
                        // 00:00" against "2024-3-9 00:00".
                        val end = "${yearPicker?.getValue()}-${monthPicker?.getValue()}-${dayPicker?.getValue()} 00:00"

                        if (DateUtils.isBeforeAndEqual(start, end)) {
                            val year = yearPicker!!.value
                            val month = monthPicker!!.value
                            val day = dayPicker!!.value
                            
                            listener!!.onDateSelected(year, month, day)
                        } else {
                            // Reached when DateUtils rejects the pair, that is, when the chosen
                            // date counts as earlier than today; the listener is not called.
                            ToastUtils.show("起始日期不能早于当前日期")
                        }
                    }
                    // Sits outside the listener check, so the dialog closes after an accepted
                    // date, after a rejected one, and when no listener is set.
                    dismiss()
                }
            }
        }
    }

    // Callback with the selected year, month and day
    interface DateSelectListener {
        /**
         * month is passed as the picker's 1-based value, not as a Calendar.MONTH index.
         */
        fun onDateSelected(year: Int, month: Int, day: Int)
    }
}
