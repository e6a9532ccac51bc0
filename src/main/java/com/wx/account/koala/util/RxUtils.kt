package com.wx.account.koala.util

import android.view.View

/**
 * Click helpers that drop repeated taps.
 */
object RxUtils {

    private const val INTERVAL = 500L

    /**
     * One timestamp shared by every caller of canClick, so it gates clicks app-wide.
     */
    private var lastTime = 0L

    interface OnEvent {
        fun onEventClick()
    }

    /**
     * Runs the event for a click unless the same view was clicked less than INTERVAL ago.
     */
    @JvmStatic
    fun doubleClick(view: View, event: OnEvent) {
        // Each view keeps its own timestamp inside its listener.
        var last = 0L
        view.setOnClickListener {
            val now = System.currentTimeMillis()
            // The first click always passes, because last starts at 0.
            if (now - last >= INTERVAL) {
                last = now
                event.onEventClick()
            }
        }
    }

    /**
     * False when called again within INTERVAL of the last call that returned true.
     */
    @JvmStatic
    fun canClick(): Boolean {
        val now = System.currentTimeMillis()
        // A call within 500 ms of the last passing call is refused.
        if (now - lastTime < INTERVAL) {
            return false
        }
        lastTime = now
        return true
    }
}
