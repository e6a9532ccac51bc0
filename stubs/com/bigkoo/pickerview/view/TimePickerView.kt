// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView), not served here: a dialog
// with a NumberPicker per field that the builder switched on; submit reports the picked time.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val builder: TimePickerBuilder) {

    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)

    /**
     * Always a Dialog here, whatever isDialog set. The library shows the picker inside the
     * activity's own view unless isDialog(true) is set.
     */
    val dialog = Dialog(builder.context!!)

    init {
        val context = builder.context!!
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(builder.bgColor)
        val title = TextView(context)
        title.text = builder.titleText
        title.gravity = Gravity.CENTER
        title.setTextColor(builder.titleColor)
        title.setBackgroundColor(builder.titleBgColor)
        root.addView(title)
        val wheels = LinearLayout(context)
        root.addView(wheels)
        val pickers = mutableMapOf<Int, NumberPicker>()
        for (i in fields.indices) {
            if (!builder.type[i]) continue
            val field = fields[i]
            val picker = NumberPicker(context)
            val offset = if (field == Calendar.MONTH) 1 else 0
            // Only the year honours setRangDate here, and the day wheel keeps the starting month's
            // length. The library limits every field to the range and resizes the days when the
            // month changes.
            picker.minValue = if (field == Calendar.YEAR) builder.startDate?.get(field) ?: 1900 else builder.date.getActualMinimum(field) + offset
            picker.maxValue = if (field == Calendar.YEAR) builder.endDate?.get(field) ?: 2100 else builder.date.getActualMaximum(field) + offset
            picker.value = builder.date.get(field) + offset
            picker.wrapSelectorWheel = builder.cyclic
            wheels.addView(picker)
            val label = TextView(context)
            label.text = builder.labels[i]
            wheels.addView(label)
            pickers[field] = picker
        }
        val buttons = LinearLayout(context)
        val cancel = Button(context)
        cancel.text = builder.cancelText
        cancel.setTextColor(builder.cancelColor)
        cancel.setOnClickListener { dialog.dismiss() }
        val submit = Button(context)
        submit.text = builder.submitText
        submit.setTextColor(builder.submitColor)
        submit.setOnClickListener {
            val picked = builder.date.clone() as Calendar
            for ((field, picker) in pickers) {
                picked.set(field, picker.value - if (field == Calendar.MONTH) 1 else 0)
            }
            builder.listener.onTimeSelect(picked.time, submit)
            dialog.dismiss()
        }
        buttons.addView(cancel)
        buttons.addView(submit)
        root.addView(buttons)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable)
    }

    fun show() {
        dialog.show()
    }
}
