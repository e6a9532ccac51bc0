/*
 * Robolectric tests of the phone login screen: login with the SMS code, a wrong code, an unticked
 * agreement, the WeChat button and the agreement link. setUp builds a fresh activity for each
 * test, and tearDown destroys it before closing the session. askForCode types the phone number,
 * requests a code and reads the code the session's server issued. Because of this, tests log in
 * with a real code rather than a fixed one.
 */
package com.wx.account.koala.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.wx.account.koala.AccountSession
import com.wx.account.koala.R
import com.wx.account.koala.ui.wb.KLWebActivity
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class KALoginPhoneActivityTest {

    /**
     * This phone number is used for every SMS request and checked against what a successful login
     * stores.
     */
    private val phone = "13800138000"
    private val session = AccountSession()
    /**
     * The session's test server; tests read the issued SMS codes and its base URL from it.
     */
    private val server = session.server
    private lateinit var controller: ActivityController<KALoginPhoneActivity>
    private lateinit var activity: KALoginPhoneActivity

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(KALoginPhoneActivity::class.java).setup()
        activity = controller.get()
    }

    @After
    fun tearDown() {
        controller.destroy()
        session.close()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) = activity.findViewById<TextView>(id).performClick()

    /**
     * Polls the server until it holds a code for phone, because the request finishes after the
     * click returns; only then is the code read.
     */
    private fun askForCode(): String {
        type(R.id.et_phone, phone)
        click(R.id.tv_get_sms)
        waitUntil { server.smsCode(phone) != null }
        return server.smsCode(phone)!!
    }

    @Test
    fun logsInWithTheSmsCodeAndStoresTheSession() {
        // The agreement is ticked first, since without it the login is refused, as
        // loginWithoutTheAgreementTickedIsRefused shows.
        activity.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        type(R.id.et_sms, askForCode())
        // With both phone and code filled in, the login button is enabled.
        assertTrue(activity.findViewById<TextView>(R.id.tv_btn).isEnabled)
        click(R.id.tv_btn)

        waitUntil { activity.isFinishing }
        // A successful login stores the phone in MmkvUtil and the user bean in KLUserConfig. It
        // also stores that bean's token under the "token" key in SPUtils.
        assertEquals(phone, MmkvUtil.getString("phone"))
        assertEquals(phone, KLUserConfig.getInstance().userBean!!.phoneNumber)
        assertEquals(KLUserConfig.getInstance().userBean!!.token, SPUtils.getInstance().getString("token", ""))
    }

    @Test
    fun aWrongCodeShowsTheServersMessageAndStays() {
        activity.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        val code = askForCode()
        // Picks a code that always differs from the issued one: 2222 if the server sent 1111,
        // otherwise 1111.
        type(R.id.et_sms, if (code == "1111") "2222" else "1111")
        click(R.id.tv_btn)

        // The rejection arrives asynchronously, so the test waits for its toast before checking
        // the screen.
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(activity.isFinishing)
        // Nothing is stored under "phone" when the login fails.
        assertNull(MmkvUtil.getString("phone"))
    }

    @Test
    fun loginWithoutTheAgreementTickedIsRefused() {
        type(R.id.et_sms, askForCode())
        click(R.id.tv_btn)

        // The refusal toast is checked right after the click without waiting, so it is shown
        // before any request completes.
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun weChatLoginSaysWeChatIsMissing() {
        activity.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        // With no WeChat client on the Robolectric device, the tap only shows the install prompt.
        click(R.id.iv_login_weixin)

        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAgreementLinkOpensThePageItsKeyHolds() {
        // The key is set after setUp has built the screen, so the link reads its target when
        // clicked, not when the text was built.
        MmkvUtil.set("user_agreement", server.baseUrl + "agreement/2.html")
        val text = activity.findViewById<TextView>(R.id.tv_agreement).text as Spanned
        // The first ClickableSpan is clicked directly, because performClick on the TextView does
        // not reach a span.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(activity.findViewById(R.id.tv_agreement))

        val page = shadowOf(activity).nextStartedActivity
        assertEquals(KLWebActivity::class.java.name, page.component!!.className)
        assertEquals(server.baseUrl + "agreement/2.html", page.getStringExtra("url"))
    }
}
