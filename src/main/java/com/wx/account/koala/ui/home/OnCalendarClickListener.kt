package com.wx.account.koala.ui.home

/**
 * A month picked in KLMonthDialog, as "yyyy-MM".
 */
interface OnCalendarClickListener {
    /**
     * Called only by the sure button; cancel calls nothing.
     */
    fun onCalendarItemClick(s: String)
}
