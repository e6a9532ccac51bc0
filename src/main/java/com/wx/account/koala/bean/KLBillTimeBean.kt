package com.wx.account.koala.bean

/**
 * The weeks, months and years that can be chosen on the charts.
 */
class KLBillTimeBean(
    val weekList: MutableList<InfoBean>?,
    val monthList: MutableList<InfoBean>?,
    val yearList: MutableList<InfoBean>?
) {
    /** index is the week of the year, the month (1-12) or the year; indexName is e.g. "本周". */
    class InfoBean(val index: Int?, val indexName: String, val year: Int?)
}
