package com.wx.account.koala

import android.graphics.Rect
import android.os.Looper
import android.view.View
import com.wx.account.koala.api.KLApiService
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.KLStubServer

/**
 * Runs the main looper until the condition holds: replies of the stub server arrive on OkHttp's
 * threads and reach the screens through the main looper.
 */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs whatever the replies posted before each check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) {
            return
        }
        // Fails with this message once the time is up.
        assertTrue("condition not met in $timeoutMs ms", System.currentTimeMillis() < end)
        // Gives OkHttp's threads time to deliver the next reply.
        Thread.sleep(20)
    }
}

/**
 * The stub server with the app pointed at it, and a phone user logged in through its API.
 */
class AccountSession {

    val server: KLStubServer = KLStubServer.start()

    init {
        // Runs after server is assigned, because property initialisers and init blocks run in
        // source order.
        System.setProperty(KLRetrofitClient.HOST_PROPERTY, server.baseUrl)
    }

    /**
     * Builds a new client on every access, reading the host property at that moment.
     */
    val service: KLApiService get() = KLRetrofitClient(NEW_URL).service

    fun <T> call(block: suspend KLApiService.() -> T): T = runBlocking { service.block() }

    fun login(phone: String = "13800138000"): KLUserBean {
        // The server only has a code for the phone after getSMS, so smsCode would be null before
        // it.
        call { getSMS(mapOf("phoneNumber" to phone)) }
        val user = call { login(mapOf("phoneNumber" to phone, "code" to server.smsCode(phone)!!)) }.data!!
        // Stores the token and the phone, the two things ToastUtils2.isLogin checks.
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

/** Brings the view on screen as a tap would need it (scrolling its ScrollView) and answers whether all of it shows. */
fun shownWhole(view: View): Boolean {
    // immediate = true scrolls without animation, so one idle is enough.
    view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
    shadowOf(Looper.getMainLooper()).idle()
    val shown = Rect()
    // False if any part of the view is clipped.
    return view.getGlobalVisibleRect(shown) && shown.width() == view.width && shown.height() == view.height
}
