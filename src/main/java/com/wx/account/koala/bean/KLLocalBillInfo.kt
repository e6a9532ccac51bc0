package com.wx.account.koala.bean

/**
 * A month of the bills kept on the phone while logged out (SharedPreUtils "billInfoList"); date is "yyyy-MM".
 */
class KLLocalBillInfo(val date: String, var jZHomeBillBean: KLHomeBillBean?)
