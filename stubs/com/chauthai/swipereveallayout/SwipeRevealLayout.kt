// Stand-in for SwipeRevealLayout (chauthai; not served): a row whose last child slides sideways when dragged,
// uncovering the first child laid out beneath it; released past half way it stays open, else it closes.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class SwipeRevealLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Told when the row has closed, when it has opened, and of each slide (0 closed .. 1 open). */
    interface u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98 {
        fun 蠶鱅鼕(view: SwipeRevealLayout?)
        fun 糴蠶竈颱癵籲鼕癵簾(view: SwipeRevealLayout?)
        fun 鬚鬚鷙貜籲(view: SwipeRevealLayout?, slideOffset: Float)
    }

    private var listener: u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var startOffset = 0f
    private var opened = false

    private val range get() = getChildAt(0).width.toFloat()
    private val main get() = getChildAt(childCount - 1)

    fun setSwipeListener(listener: u8c9cu9f47u8836u7675u9f15u8836u7c72u9f98) {
        this.listener = listener
    }

    fun close(animation: Boolean) = settle(false, animation)

    private fun settle(open: Boolean, animation: Boolean) {
        val target = if (open) -range else 0f
        if (animation) main.animate().translationX(target) else main.translationX = target
        if (open != opened) {
            opened = open
            if (open) listener?.糴蠶竈颱癵籲鼕癵簾(this) else listener?.蠶鱅鼕(this)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = event.x
            startOffset = main.translationX
        }
        return isEnabled && event.actionMasked == MotionEvent.ACTION_MOVE && Math.abs(event.x - downX) > touchSlop
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onInterceptTouchEvent(event)
            MotionEvent.ACTION_MOVE -> {
                main.translationX = (startOffset + event.x - downX).coerceIn(-range, 0f)
                listener?.鬚鬚鷙貜籲(this, -main.translationX / range)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> settle(-main.translationX > range / 2, true)
        }
        return true
    }
}
