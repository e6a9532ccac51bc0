package com.wx.account.koala.bean

/**
 * One day of search results with its matching bills.
 */
data class KLSearchBillBean(
    val billDate: String? = null,
    val userAccountBooks: List<UserAccountBook>? = null
) {
    /**
     * Every parameter has a default, so Kotlin also generates a no-argument constructor.
     */
    data class UserAccountBook(
        val id: Long = 0,
        val billTypeName: String = "",
        val billName: String? = null,
        val billAmount: String = "",
        val billDate: String? = null,
        val remarks: String? = null
    )
}
