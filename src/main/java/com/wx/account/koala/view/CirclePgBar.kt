/*
 * Draws a full background ring and, over it, an arc in a second colour that starts at the top and
 * sweeps clockwise for progress percent of 360 degrees. setProgress changes progress either at
 * once or through a ValueAnimator, and it requests a redraw after every change.
 */
package com.wx.account.koala.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top to the given percent.
 */
class CirclePgBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 10 dp converted to pixels for this screen's density.
        strokeWidth = 10 * resources.displayMetrics.density
    }
    private val ring = RectF()
    private var progress = 0

    /** percent is kept within 0..100; animate fills the ring up from 0. */
    fun setProgress(percent: Int, animate: Boolean) {
        val target = percent.coerceIn(0, 100)
        if (animate) {
            // Counts from 0 up to target over the animator's default duration and redraws on every
            // frame.
            ValueAnimator.ofInt(0, target).apply {
                addUpdateListener { progress = it.animatedValue as Int; invalidate() }
            }.start()
        } else {
            progress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view.
        val inset = paint.strokeWidth / 2
        ring.set(inset, inset, width - inset, height - inset)
        paint.color = Color.parseColor("#E5E5E5")
        canvas.drawArc(ring, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#2CD1D0")
        // -90 degrees is the top of the oval. Progress 25 sweeps 360*25/100 = 90 degrees, a
        // quarter turn clockwise; the multiplication happens before the integer division.
        canvas.drawArc(ring, -90f, 360f * progress / 100, false, paint)
    }
}
