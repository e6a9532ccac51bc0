package com.wx.account.koala.ui.home

import android.view.View
import com.wx.account.koala.api.KLApiService
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowDialog
import stub.server.KLStubServer

/**
 * The stub server with the app pointed at it, and a phone user logged in through its API.
 */
class AccountSession {

    val server: KLStubServer = KLStubServer.start()

    init {
        System.setProperty(KLRetrofitClient.HOST_PROPERTY, server.baseUrl)
    }

    val service: KLApiService get() = KLRetrofitClient(1).service

    fun <T> call(block: suspend KLApiService.() -> T): T = runBlocking { service.block() }

    fun login(phone: String = "13800138000"): KLUserBean {
        call { getSMS(mapOf("phoneNumber" to phone)) }
        val user = call { login(mapOf("phoneNumber" to phone, "code" to server.smsCode(phone)!!)) }.data!!
        SPUtils.getInstance().put("token", user.token)
        MmkvUtil.set("phone", phone)
        KLUserConfig.getInstance().userBean = user
        return user
    }

    fun close() {
        server.stop()
        System.clearProperty(KLRetrofitClient.HOST_PROPERTY)
    }
}

/** Clicks the view of this id in the dialog shown last. */
fun clickInLatestDialog(id: Int) {
    ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
}
