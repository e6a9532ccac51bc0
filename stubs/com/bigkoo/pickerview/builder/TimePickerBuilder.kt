// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), not served here: the
// builder's called options; the picker shows one wheel per field switched on by setType.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(val context: Context?, val listener: OnTimeSelectListener) {

    var type = booleanArrayOf(true, true, true, false, false, false)
    var cancelText = "Cancel"
    var submitText = "Submit"
    var titleText = ""
    var date: Calendar = Calendar.getInstance()
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    var labels = arrayOf("", "", "", "", "", "")
    var cyclic = false
    var outSideCancelable = true
    var textSize = 0
    var titleSize = 0
    var titleBgColor = 0
    var bgColor = 0
    var submitColor = 0
    var cancelColor = 0
    var titleColor = 0
    var centerLabel = true
    var dialog = false

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    /**
     * Stored only. The view built here ignores this size, the title size, isCenterLabel and
     * isDialog, which the library applies.
     */
    fun setSubCalSize(size: Int) = apply { textSize = size }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun setOutSideCancelable(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    fun isCyclic(cyclic: Boolean) = apply { this.cyclic = cyclic }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setDate(date: Calendar) = apply { this.date = date }
    fun setRangDate(start: Calendar, end: Calendar) = apply { startDate = start; endDate = end }
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun isCenterLabel(center: Boolean) = apply { centerLabel = center }
    fun isDialog(dialog: Boolean) = apply { this.dialog = dialog }

    fun build(): TimePickerView = TimePickerView(this)
}
