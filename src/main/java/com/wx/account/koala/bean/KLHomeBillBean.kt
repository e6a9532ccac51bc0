package com.wx.account.koala.bean

/**
 * One month of bills: the month's totals, the months before and after that hold bills, and the
 * days, newest first, each with its totals and its bills.
 */
class KLHomeBillBean(
    var totalIncomeAmount: String,
    var totalExpenditureAmount: String,
    val lastMonth: String?,
    val nextMonth: String?,
    val dailyBillDetailList: MutableList<DailyBillDetail>?
) {
    /**
     * A day made on the phone takes as its id the millisecond time of its first saved bill. Its
     * bills' dailyBillId holds the same value. Amounts are decimal strings that are summed with
     * BigDecimal.
     */
    class DailyBillDetail(
        val id: Long,
        val billDate: String?,
        var incomeAmount: String,
        var expenditureAmount: String,
        val userAccountBooks: MutableList<UserAccountBook>?
    ) {
        /** One bill; billType 1 is income ("收入"), 2 is expense ("支出"). */
        class UserAccountBook(
            val id: Long,
            val dailyBillId: Long,
            val billTypeName: String,
            val billName: String?,
            val billAmount: String,
            val billDate: String?,
            val remarks: String?,
            val billType: Int?
        )
    }
}
