package com.wx.account.koala.util

import com.wx.account.koala.bean.KLUserBean

/**
 * The current user in memory, set by login and the start-up refresh, cleared on logout.
 */
class KLUserConfig private constructor() {

    /**
     * null means no user is logged in.
     */
    var userBean: KLUserBean? = null

    companion object {
        /**
         * Created once, when the class is first used.
         */
        private val instance = KLUserConfig()

        @JvmStatic
        fun getInstance(): KLUserConfig = instance
    }
}
