/*
 * Shows a second confirmation screen for deleting the user's account. The request starts only
 * after the double-click-guarded confirm button opens a LoadingDialog and its sure callback fires;
 * it then posts the stored token to the logout endpoint from a main-thread coroutine. On success
 * it wipes the stored phone, token, user bean and shared preferences, posts KLFromLoginMsg(-1) on
 * EventBus, returns result code 1000 and closes. The coroutine's Job is kept in launch so
 * onDestroy can cancel a request still in flight.
 */
package com.wx.account.koala.ui.home.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.SpanUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import com.wx.account.koala.util.ToastUtils2
import com.wx.account.koala.util.KLUserConfig
import shared.common.base.core.dialog.LoadingDialog

class KALogoutAccount2Activity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.ka_activity_login_account2
    }


    /**
     * Pads the title bar below the status bar, switches to dark status bar icons and builds the
     * warning text with a leading icon through SpanUtils.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        StatusBarUtil.darkMode(this, true)
        SpanUtils.with(findViewById<TextView>(R.id.tv_hint))
            .appendImage(R.mipmap.ka_hint_yellow_icon)
            .append("为防止误操作，请再次确认是否注销账号并确 认注销后的影响。在此善意提醒，注销账号为不可恢复的操作，建议在最终确定注销前自行备份本账号相 关的所有信息，并请再次确认与账号相关的所有服务均已进行妥善处理。注销账号后将无法再使用本账号，也将无法找回您记账账户中任何内容或信息(即使你使用相同的手机号码或微信再次注册并使用简单记账)包括但不限于:")
            .create()
    }

    override fun initData() {
        // Back and abandon both just close the screen without sending any request.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener {
            finish()
        }
        // Confirming takes two steps: this click only shows the LoadingDialog, and the logout
        // request runs from the dialog's sure callback.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val dialog = LoadingDialog(this@KALogoutAccount2Activity)
                dialog.setOnSureClickListener(object : LoadingDialog.OnSureClickListener {
                    override fun sure() {
                        // Connectivity is checked before the analytics event or the request, so
                        // when offline only a toast is shown and nothing is sent.
                        if (isInternetAvailable()) {
                            MobclickAgent.onEvent(this@KALogoutAccount2Activity, "logoutAccount")
                            // If no token is stored, an empty string is sent and the server's
                            // reply decides the outcome.
                            val token = SPUtils.getInstance().getString("token", "")
                            launch = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val retrofitClient = KLRetrofitClient(NEW_URL)
                                    val service = retrofitClient.getService()
                                    val baseObjectBean = service.postLogoutAccount(token)
                                    dismissProgressDialog()
                                    // Only code 200 counts as success; any other code goes to the
                                    // token check or to a toast of the server message.
                                    if (baseObjectBean.code == 200) {
                                        ToastUtils2.showToast("注销账户成功")
                                        MmkvUtil.set("phone", "")
                                        SPUtils.getInstance().put("token", "")
                                        // The user bean and token are cleared before the EventBus
                                        // post, so subscribers handling KLFromLoginMsg(-1) already
                                        // see a logged-out state.
                                        KLUserConfig.getInstance().userBean = null
                                        EventBus.getDefault().post(KLFromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData()
                                        // Result code 1000 is set before finish so the calling
                                        // screen can tell that the deletion completed.
                                        setResult(1000, intent)
                                        ToastUtils2.onLogoutSuccess()
                                        finish()
                                    } else {
                                        // Codes that isTokenInvalid recognises send the user
                                        // to login instead of showing the server message.
                                        if (ToastUtils2.isTokenInvalid(baseObjectBean.code, baseObjectBean.message)) {
                                            ToastUtils2.toLogin(this@KALogoutAccount2Activity)
                                        } else {
                                            ToastUtils2.showToast(baseObjectBean.message)
                                        }
                                    }
                                } catch (e: Exception) {
                                    dismissProgressDialog()
                                    ToastUtils2.showToast(e.toString())
                                }
                            }
                        } else {
                            dismissProgressDialog()
                            ToastUtils2.showToast("网络连接失败")
                        }
                    }
                })
                dialog.show()
            }
        })
    }
    /**
     * Holds the most recently launched request job and is replaced on each confirm; it stays null
     * until the first request starts.
     */
    private var launch: Job? = null

    /**
     * Cancelling the job stops a pending request from reaching finish, setResult or toasts after
     * this activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }
}
