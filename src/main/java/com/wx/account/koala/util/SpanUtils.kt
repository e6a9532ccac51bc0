/*
 * Collects styled text in one SpannableStringBuilder that the chained calls share. Each append or
 * appendImage first moves start to the builder's old end, so a following setForegroundColor or
 * setClickSpan covers only that newest piece. For example, after append("ab") and then
 * append("cd"), start is 2 and a colour covers 2..4, which is "cd". create puts the whole builder
 * on the TextView and can be called once all pieces are in.
 */
package com.wx.account.koala.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece; a colour or click set after append applies to that piece.
 */
class SpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    /**
     * Offset where the latest piece begins; a style call made before any append covers the empty
     * range 0..0.
     */
    private var start = 0

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils(textView)
    }

    fun append(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun appendImage(resId: Int): SpanUtils {
        start = builder.length
        // The single space gives the ImageSpan one character to draw over, so the span covers
        // start..start+1.
        builder.append(" ")
        builder.setSpan(ImageSpan(textView.context, resId), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpanUtils {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A TextView only passes taps on to a ClickableSpan when its movement method is
        // LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    fun create(): SpannableStringBuilder {
        textView.text = builder
        return builder
    }
}
