/*
 * Tests rules shared across the util package: which server reply counts as an invalid login, and
 * how the service and RemoteDataSource treat an unknown token and a wrong SMS code. It also checks
 * a list stored through SharedPreUtils. The second test runs in runBlocking because those calls
 * suspend.
 */
package com.wx.account.koala.util

import app.remote.datasource.RemoteDataSource
import com.wx.account.koala.AccountSession
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.base.KLResultData
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonRulesTest {


    @Test
    fun onlyCode501WithItsMessageMeansTheLoginIsInvalid() {
        // Both the code 501 and the message 请先登录 are needed; either one alone is not an invalid
        // login.
        assertTrue(ToastUtils2.isTokenInvalid(501, "请先登录"))
        assertFalse(ToastUtils2.isTokenInvalid(501, "服务器错误"))
        assertFalse(ToastUtils2.isTokenInvalid(200, "请先登录"))
    }

    @Test
    fun anUnknownTokenIsAnsweredWith501AndAWrongCodeBecomesAnError() = runBlocking {
        val session = AccountSession()
        SPUtils.getInstance().put("token", "no-such-token")
        // getToken gets an empty map, so the token the server judges here comes from the value
        // stored just above.
        val reply = session.service.getToken(mutableMapOf())
        assertTrue(ToastUtils2.isTokenInvalid(reply.code, reply.message))

        // No code was requested for this phone, so 0000 is rejected and login returns an Error
        // rather than throwing.
        val result = RemoteDataSource().login(mapOf("phoneNumber" to "13800138000", "code" to "0000"))
        assertTrue(result is KLResultData.Error)
        session.close()
    }

    @Test
    fun aListSurvivesTheRoundTripAndClearAllDataEmptiesIt() {
        val bills = listOf(KLFeedbackBean("建议", "好用", "13800138000"))
        SharedPreUtils.getInstance().setDataList("billInfoList", bills)
        val read = SharedPreUtils.getInstance().getDataList<KLFeedbackBean>("billInfoList")
        assertEquals(bills, read)
        SharedPreUtils.getInstance().clearAllData()
        // After clearAllData the list reads back empty, not null.
        assertTrue(SharedPreUtils.getInstance().getDataList<KLFeedbackBean>("billInfoList").isEmpty())
    }
}
