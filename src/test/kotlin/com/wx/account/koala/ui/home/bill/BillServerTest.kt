package com.wx.account.koala.ui.home.bill

import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import stub.server.KLStubServer
import java.math.BigDecimal
import java.time.LocalDate

/** Runs each test against a fresh stub server. */
abstract class BillServerTest {
    lateinit var server: KLStubServer

    @Before
    fun startServer() {
        server = KLStubServer.start()
        System.setProperty(KLRetrofitClient.HOST_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty(KLRetrofitClient.HOST_PROPERTY)
    }

    /** Logs a phone account in, as the login screen leaves it. */
    fun logIn(phone: String = "13800000001") = runBlocking {
        val service = KLRetrofitClient(1).service
        service.getSMS(mapOf("phoneNumber" to phone))
        val user = service.login(mapOf("phoneNumber" to phone, "code" to server.smsCode(phone)!!)).data!!
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", phone)
    }

    /** Adds bills of the logged-in account on the server; billType 1 income, 2 expense. */
    fun postBills(vararg bills: KLAllLocalBillCommitBean.UserAccount) = runBlocking {
        val bean = KLAllLocalBillCommitBean()
        bean.userAccountBooks = bills.toMutableList()
        check(KLRetrofitClient(1).service.postAllLocalBill(bean).code == 200)
    }

    fun bill(billType: Int, billName: String, amount: String, date: LocalDate = LocalDate.now(), remarks: String? = null) =
        KLAllLocalBillCommitBean.UserAccount().apply {
            this.billType = billType
            this.billName = billName
            billAmount = BigDecimal(amount)
            billDate = date.toString()
            this.remarks = remarks
        }
}
