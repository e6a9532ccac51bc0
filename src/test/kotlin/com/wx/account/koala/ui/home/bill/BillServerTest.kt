package com.wx.account.koala.ui.home.bill

import com.wx.account.koala.AccountSession
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import stub.server.KLStubServer
import java.math.BigDecimal
import java.time.LocalDate

/** Runs each test against a fresh stub server. */
abstract class BillServerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own session and server.
     */
    val session = AccountSession()
    val server: KLStubServer get() = session.server

    @After
    fun stopServer() = session.close()

    /** Logs a phone account in, as the login screen leaves it. */
    fun logIn(phone: String = "13800000001") {
        session.login(phone)
    }

    /** Adds bills of the logged-in account on the server; billType 1 income, 2 expense. */
    fun postBills(vararg bills: KLAllLocalBillCommitBean.UserAccount) = runBlocking {
        val bean = KLAllLocalBillCommitBean()
        bean.userAccountBooks = bills.toMutableList()
        // Stops a test at setup if the server refused the bills, instead of failing later on
        // missing data.
        check(KLRetrofitClient(NEW_URL).service.postAllLocalBill(bean).code == 200)
    }

    fun bill(billType: Int, billName: String, amount: String, date: LocalDate = LocalDate.now(), remarks: String? = null) =
        KLAllLocalBillCommitBean.UserAccount().apply {
            this.billType = billType
            this.billName = billName
            billAmount = BigDecimal(amount)
            // ISO yyyy-MM-dd, for example 2024-03-05.
            billDate = date.toString()
            this.remarks = remarks
        }
}
