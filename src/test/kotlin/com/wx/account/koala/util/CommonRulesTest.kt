package com.wx.account.koala.util

import app.remote.datasource.RemoteDataSource
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.base.KLResultData
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.server.KLStubServer

@RunWith(RobolectricTestRunner::class)
class CommonRulesTest {

    private var server: KLStubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty(KLRetrofitClient.HOST_PROPERTY)
    }

    @Test
    fun onlyCode501WithItsMessageMeansTheLoginIsInvalid() {
        assertTrue(ToastUtils2.isTokenInvalid(501, "请先登录"))
        assertFalse(ToastUtils2.isTokenInvalid(501, "服务器错误"))
        assertFalse(ToastUtils2.isTokenInvalid(200, "请先登录"))
    }

    @Test
    fun anUnknownTokenIsAnsweredWith501AndAWrongCodeBecomesAnError() = runBlocking {
        server = KLStubServer.start()
        System.setProperty(KLRetrofitClient.HOST_PROPERTY, server!!.baseUrl)
        SPUtils.getInstance().put("token", "no-such-token")
        val reply = KLRetrofitClient(1).service.getToken(mutableMapOf())
        assertTrue(ToastUtils2.isTokenInvalid(reply.code, reply.message))

        val result = RemoteDataSource().login(mapOf("phoneNumber" to "13800138000", "code" to "0000"))
        assertTrue(result is KLResultData.Error)
    }

    @Test
    fun aListSurvivesTheRoundTripAndClearAllDataEmptiesIt() {
        val bills = listOf(KLFeedbackBean("建议", "好用", "13800138000"))
        SharedPreUtils.getInstance().setDataList("billInfoList", bills)
        val read = SharedPreUtils.getInstance().getDataList<KLFeedbackBean>("billInfoList")
        assertEquals(bills, read)
        SharedPreUtils.getInstance().clearAllData()
        assertTrue(SharedPreUtils.getInstance().getDataList<KLFeedbackBean>("billInfoList").isEmpty())
    }
}
