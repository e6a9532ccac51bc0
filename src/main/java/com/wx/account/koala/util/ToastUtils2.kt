package com.wx.account.koala.util

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.wx.account.koala.app.KLMyApplication
import com.wx.account.koala.bean.KLUserBeanMsg
import com.wx.account.koala.ui.login.KALoginPhoneActivity
import org.greenrobot.eventbus.EventBus

/**
 * Toasts and the login state: who is logged in, the server's "login invalid" reply and the way
 * to the login screen.
 */
object ToastUtils2 {

    /** The screen that started the last WeChat login (fromTag of the login screen). */
    var loginFrom = 1
        /**
         * Written only through setLoginFrom.
         */
        private set

    /** Shows a short toast; may be called from any thread. */
    @JvmStatic
    fun showToast(msg: String) {
        ThreadUtils.runOnUiThread {
            Toast.makeText(KLMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /** Logged in with a phone account: a token is stored and so is the account's phone. */
    @JvmStatic
    fun isLogin(): Boolean {
        // Both must be present. A token without a stored phone counts as logged out.
        return SPUtils.getInstance().getString("token", "").isNotEmpty() &&
                !MmkvUtil.getString("phone").isNullOrEmpty()
    }

    /** The server's answer for a missing or expired session: code 501 with "请先登录". */
    @JvmStatic
    fun isTokenInvalid(code: Int, message: String?): Boolean {
        // Both the code and the exact message must match. A 501 with any other message is not
        // treated as an ended session.
        return code == 501 && message == "请先登录"
    }

    /** Drops the session and opens the login screen. */
    @JvmStatic
    fun toLogin(activity: Activity) {
        // The session is cleared on the calling thread before anything else. Only starting the
        // screen is moved to the main thread.
        SPUtils.getInstance().put("token", "")
        KLUserConfig.getInstance().userBean = null
        MmkvUtil.set("phone", "")
        ThreadUtils.runOnUiThread {
            activity.startActivity(Intent(activity, KALoginPhoneActivity::class.java))
        }
    }

    /** True when logged in; otherwise opens the login screen, which reports back with fromTag. */
    @JvmStatic
    fun checkLogin(activity: Activity, fromTag: Int): Boolean {
        if (isLogin()) {
            return true
        }
        val intent = Intent(activity, KALoginPhoneActivity::class.java)
        // The login screen reads fromTag to know which screen to report back to.
        intent.putExtra("fromTag", fromTag)
        activity.startActivity(intent)
        return false
    }

    @JvmStatic
    fun setLoginFrom(fromTag: Int) {
        loginFrom = fromTag
    }

    /** A mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
    @JvmStatic
    fun isPhoneNumber(phone: String): Boolean {
        // "13800138000" matches. "12800138000", or a number of 10 or 12 digits, does not.
        return phone.matches(Regex("^1[3-9]\\d{9}$"))
    }

    /** Tells the screens that show the user that the session has ended. */
    @JvmStatic
    fun onLogoutSuccess() {
        EventBus.getDefault().post(KLUserBeanMsg(2))
    }
}
