package com.wx.account.koala.util

import android.app.Activity
import android.view.View

/**
 * Status bar helpers for screens drawn under a transparent status bar.
 */
object StatusBarUtil {

    /**
     * Moves the view's content below the status bar by adding the bar's height to its top padding.
     */
    @JvmStatic
    fun setPaddingSmart(activity: Activity, view: View) {
        // If the system dimension is not found, id is 0, the height stays 0 and nothing moves.
        // Each call adds the height again.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        val params = view.layoutParams
        // A fixed height grows by the bar's height so the content keeps its room. wrap_content and
        // match_parent are negative constants and are left as they are.
        if (params != null && params.height > 0) {
            params.height += height
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * Dark status bar icons (for light pages) when dark is true, light icons otherwise.
     */
    @JvmStatic
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (dark) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-status-bar flag and keeps every other flag.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
