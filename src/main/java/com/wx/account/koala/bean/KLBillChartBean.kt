package com.wx.account.koala.bean

/**
 * The statistics of a period: its total and average, one amount per day (or month) and the
 * amounts by category, largest first.
 */
class KLBillChartBean(
    val totalAmount: String?,
    val averageAmount: String?,
    val statisticsDataList: List<StatisticsDataList>?,
    val typeStatisticsList: MutableList<TypeStatisticsList>?
) {
    /** index is the day of the month (or the month); the point covers indexStartDate..indexEndDate. */
    class StatisticsDataList(
        val statisticsAmount: String,
        val index: Int,
        val indexStartDate: String?,
        val indexEndDate: String?
    )

    /** percentage is the category's share of the total, e.g. "37.50%". */
    class TypeStatisticsList(val billName: String, val billAmount: String, val percentage: String)
}
