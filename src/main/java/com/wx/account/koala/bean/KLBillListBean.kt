package com.wx.account.koala.bean

/**
 * One page of bills (getBillList).
 */
class KLBillListBean(val list: MutableList<KLSingleBillBean>?)
