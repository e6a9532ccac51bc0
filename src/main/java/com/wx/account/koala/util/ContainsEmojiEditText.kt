package com.wx.account.koala.util

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that drops emoji (characters outside the Basic Multilingual Plane and the
 * symbol blocks) from what is typed.
 */
class ContainsEmojiEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    init {
        // Assigning filters replaces any set before, including one from maxLength in XML.
        filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                // The walk goes by code point, so a surrogate pair is kept or dropped as a whole.
                val cp = Character.codePointAt(source, i)
                if (!isEmoji(cp)) kept.appendCodePoint(cp)
                i += Character.charCount(cp)
            }
            // null accepts the input unchanged; otherwise the kept characters replace it.
            if (kept.length == end - start) null else kept
        })
    }

    /**
     * Everything above 0xFFFF is dropped, not only emoji.
     */
    private fun isEmoji(cp: Int) = cp > 0xFFFF || cp in 0x2600..0x27BF || cp in 0x2300..0x23FF
}
