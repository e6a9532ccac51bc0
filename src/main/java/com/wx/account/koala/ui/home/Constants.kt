package com.wx.account.koala.ui.home

/**
 * Types of the local budget store (KLDaoUtils) and the log-out event.
 */
object Constants {
    /** The month's total budget, and its update time. */
    const val LEDGER_TYPE = 1
    /** The category budgets. */
    const val TYPE_BUDGET = 2
    /** The update time of the category budgets. */
    const val TYPE_TIME_BUDGET = 3
    /**
     * Not a table type: this is the log-out event.
     */
    const val QUIT_LOGIN = "quit_login"
}
