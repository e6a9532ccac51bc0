/*
 * Keeps the confirm button in step with the typed amount. On each text change it stores the
 * trimmed text in a shared reference, then sets a shared flag and the button's background from
 * whether that text parses to a number above zero.
 */
package com.wx.account.koala.ui.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.wx.account.koala.R

import java.math.BigDecimal

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.backgroundResource

class AppendAmountWatcher(
    private val amount: Ref.ObjectRef<String>,
    private val isSure: Ref.BooleanRef,
    private val tvSure: TextView,
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The amount is stored before it is checked, so the holder sees even text that leaves the
        // button disabled.
        amount.element = s.toString().trim()
        // The confirm button is only enabled for a positive amount
        // Text that is no number yet, such as ".", counts as empty.
        val target = amount.element.toBigDecimalOrNull()
        if (target != null) {
            // Comparison is by value, so "0.00" and "-5" both give the grey, disabled state, while
            // "0.01" enables the button.
            if (target <= BigDecimal("0")) {
                isSure.element = false
                tvSure.backgroundResource = R.drawable.bg_20rad_grey
            } else {
                isSure.element = true
                tvSure.backgroundResource = R.drawable.bg_20rad_blue
            }
        } else {
            isSure.element = false
            tvSure.backgroundResource = R.drawable.bg_20rad_grey
        }
    }
}
