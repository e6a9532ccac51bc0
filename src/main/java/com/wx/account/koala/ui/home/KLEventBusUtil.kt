package com.wx.account.koala.ui.home

import org.greenrobot.eventbus.EventBus

object KLEventBusUtil {

    /** Kept for subscribers that register later too. */
    @JvmStatic
    fun postSticky(event: Any) {
        // EventBus keeps the newest sticky event of each class until it is removed.
        EventBus.getDefault().postSticky(event)
    }
}
