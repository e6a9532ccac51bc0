package com.wx.account.koala.ui.guide

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The first-launch guide: a dimmed overlay over the activity that frames the given views one
 * after another; a tap moves to the next one, and after the last the overlay closes and the
 * dismiss callback runs.
 */
class KLGuideViewHelper(private val activity: Activity?) {

    private val viewIds = mutableListOf<Int>()
    private var onDismiss: (() -> Unit)? = null
    private var tapToNext = false

    fun addView(viewId: Int, index: Int): KLGuideViewHelper {
        // coerceIn keeps the index within 0..size. With 2 ids, index 5 appends and -1 inserts
        // first.
        viewIds.add(index.coerceIn(0, viewIds.size), viewId)
        return this
    }

    /** Moves to the next framed view on each tap. */
    fun listener(): KLGuideViewHelper {
        tapToNext = true
        return this
    }

    fun dismiss(callback: () -> Unit): KLGuideViewHelper {
        onDismiss = callback
        return this
    }

    fun show() {
        val root = activity?.window?.decorView as? ViewGroup ?: return
        val overlay = FrameLayout(root.context)
        // Alpha 0x99 is about 60% black, and the frame's 0x66 white about 40%.
        overlay.setBackgroundColor(Color.parseColor("#99000000"))
        val frame = TextView(root.context)
        frame.setBackgroundColor(Color.parseColor("#66FFFFFF"))
        overlay.addView(frame)
        var step = 0
        fun frameStep() {
            // If the id is not found, rect stays empty and the frame shrinks to 0×0 at the
            // top-left.
            val target = root.findViewById<View>(viewIds[step])
            val rect = Rect()
            // Uses window coordinates, which line up with the overlay because it fills the decor
            // view from its origin.
            target?.getGlobalVisibleRect(rect)
            frame.layoutParams = FrameLayout.LayoutParams(rect.width(), rect.height()).apply {
                leftMargin = rect.left
                topMargin = rect.top
            }
        }
        // With no views, nothing is added and the dismiss callback never runs.
        if (viewIds.isEmpty()) {
            return
        }
        // The views have their place once the overlay is laid out.
        overlay.post { frameStep() }
        // Without listener(), the first tap closes the guide whatever views remain.
        overlay.setOnClickListener {
            step++
            if (step < viewIds.size && tapToNext) {
                frameStep()
            } else {
                root.removeView(overlay)
                // Runs only after the overlay is removed.
                onDismiss?.invoke()
            }
        }
        // Added to the decor view, so the overlay also covers the status bar. Being clickable, it
        // takes every tap.
        root.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
