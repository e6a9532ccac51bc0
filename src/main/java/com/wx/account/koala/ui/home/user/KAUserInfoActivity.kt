/*
 * Shows the signed-in user's name, avatar and id from the shared user config. It also offers three
 * actions: renaming, signing out, and opening an account-removal screen. Rename and sign-out each
 * send a request on a coroutine that runs on the main thread and report the outcome in a toast.
 * When the server reports an invalid token, the user is sent to login instead. Both jobs are kept
 * in fields so onDestroy can cancel them, and a result code of 1000 from the removal screen closes
 * this page as well.
 */
package com.wx.account.koala.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import app.alarm.ui.list.ConfirmDialog
import com.common.base.core.dialog.CoroutineBuilder
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLChangeNameBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.CornerTransform
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class KAUserInfoActivity : BaseActivity() {

    /**
     * Multiplies by screen density and adds 0.5f without truncating, so at density 3.0 a value of
     * 90 gives 270.5 pixels.
     */
    fun dip2px(dpValue: Int): Float {
        val scale = resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }

    /**
     * Holds the rename request so onDestroy can cancel it if it is still running; it stays null
     * until the first rename.
     */
    var changeNameJob: Job? = null
    /**
     * Holds the sign-out request for the same cancellation in onDestroy.
     */
    var logoutJob: Job? = null

    override fun setLayoutId(): Int = R.layout.ac_klviewer_user_info

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        MobclickAgent.onEvent(this, "userInfo")

        // Views are filled only when a user bean exists; otherwise the layout's defaults remain.
        if (KLUserConfig.getInstance().userBean != null) {
            val kbBean = KLUserConfig.getInstance().userBean!!
            // The phone number is shown first and is replaced by the nickname whenever the
            // nickname is non-null, even if that nickname is empty.
            findViewById<TextView>(R.id.tv_name).text = kbBean.phoneNumber
            val user_name = kbBean.nickname
            if (user_name != null) {
                findViewById<TextView>(R.id.tv_name).text = user_name
            }
            if(!kbBean.headPicture.isNullOrEmpty()){
                // The 90 dp value goes through dip2px before it reaches the transform, so the
                // avatar looks the same on any screen density.
                val transform = CornerTransform(this, dip2px(90))
                transform.setExceptCorner(false, false, false, false)
                Glide.with(this).load(kbBean.headPicture).transform(transform).into(findViewById<ImageView>(R.id.iv_hea))
            }
            // The id is converted to a string because setting a non-CharSequence value as text
            // would not display it.
            findViewById<TextView>(R.id.tv_id).text = kbBean.id.toString()
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_name),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The dialog hands the entered text to sure(); nothing happens if it is dismissed
                // another way.
                val dialog = CoroutineBuilder(this@KAUserInfoActivity)
                dialog.setListener(object : CoroutineBuilder.CoroutineUtils {
                    override fun sure(name: String) {
                        MobclickAgent.onEvent(this@KAUserInfoActivity, "changeName")
                        val nameBean = KLChangeNameBean()
                        nameBean.nickname = name
                        // An empty name is ignored silently, with no request and no toast.
                        if (name.isNotEmpty()) {
                            if (isInternetAvailable()) {
                                // The coroutine runs on Dispatchers.Main, so the view updates
                                // after the suspend call are on the UI thread. The scope is not
                                // bound to the activity, which is why the job is cancelled in
                                // onDestroy.
                                changeNameJob = CoroutineScope(Dispatchers.Main).launch {
                                    try {
                                        // 使用Retrofit协程API直接获取响应
                                        val service = KLRetrofitClient(NEW_URL).service
                                        val klApiResult =
                                                service.putChangeName(nameBean)
                                        dismissProgressDialog()
                                        // Only code 200 counts as success. Any other code goes
                                        // through the token check first and otherwise shows the
                                        // server's message.
                                        if (klApiResult.code == 200) {
                                            ToastUtils2.showToast("修改成功")
                                            findViewById<TextView>(R.id.tv_name).text = name
                                            // Puts the new name on this activity's own intent and
                                            // returns it with result 1000, so the caller can read
                                            // the "name" extra.
                                            intent.putExtra("name", name)
                                            setResult(1000, intent)
                                        }else {
                                            // 检查是否Token过期，如果是则自动跳转登录
                                            if (ToastUtils2.isTokenInvalid(klApiResult.code, klApiResult.message)) {
                                                ToastUtils2.toLogin(this@KAUserInfoActivity)
                                                // Returns after redirecting to login, so the server
                                                // message toast is skipped.
                                                return@launch
                                            }
                                            ToastUtils2.showToast(klApiResult.message)
                                        }
                                    }catch (e: Exception) {
                                        dismissProgressDialog()
                                        // Any thrown exception, from the network or from parsing,
                                        // is shown raw through toString.
                                        ToastUtils2.showToast(e.toString())
                                    }
                                }
                            } else {
                                dismissProgressDialog()
                                ToastUtils2.showToast("网络连接失败")
                            }
                        }
                    }
                })
                dialog.show()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_exit_login),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The listener below runs only when the user confirms this dialog.
                val dialog = ConfirmDialog(this@KAUserInfoActivity, "退出后不会删除任何历史数据，下次登录依然可以使用本账号，但记账提醒需要登录后重新设定")
                dialog.setConfirmListener(object : ConfirmDialog.Listener {
                    override fun onClick() {
                        MobclickAgent.onEvent(this@KAUserInfoActivity, "exitLogin")
                        var hashMap = mutableMapOf<String, String>()
                        // Reads the stored token with an empty default and sends it as the single
                        // "token" entry of the request map.
                        val token = SPUtils.getInstance().getString("token", "")
                        hashMap["token"] = token
                        if (isInternetAvailable()) {
                            logoutJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    // 使用Retrofit协程API直接获取响应
                                    val service = KLRetrofitClient(NEW_URL).service
                                    val klApiResult = service.outAccount(hashMap)
                                    dismissProgressDialog()
                                    // On success the steps run in this order: clear the saved
                                    // phone, store the token from the response, replace the user
                                    // bean, broadcast KLFromLoginMsg(-1), clear shared data, then
                                    // close the page. A null data here throws, and the catch below
                                    // turns that into a toast.
                                    if (klApiResult.code == 200) {
                                        MmkvUtil.set("phone", "")
                                        SPUtils.getInstance().put("token", klApiResult.data!!.token)
                                        KLUserConfig.getInstance().userBean = klApiResult.data
                                        // Tells subscribers elsewhere in the app that the login
                                        // state changed, using -1 as the message value.
                                        EventBus.getDefault().post(KLFromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData()
                                        ToastUtils2.onLogoutSuccess()
                                        finish()
                                    }else {
                                        // 检查是否Token过期，如果是则自动跳转登录
                                        if (ToastUtils2.isTokenInvalid(klApiResult.code, klApiResult.message)) {
                                            ToastUtils2.toLogin(this@KAUserInfoActivity)
                                            return@launch
                                        }
                                        ToastUtils2.showToast(klApiResult.message)
                                    }
                                }catch (e: Exception) {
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

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_logout_account),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // Started with request code 1000, although onActivityResult checks only the result
                // code.
                val intent = Intent(this@KAUserInfoActivity, KALogoutAccount1Activity::class.java)
                startActivityForResult(intent, 1000)
            }},
        )
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 1000 with any request code closes this page, for example when the
        // removal screen finishes with 1000.
        if (resultCode == 1000) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling both jobs stops a pending response from touching views after the activity is
        // destroyed.
        changeNameJob?.cancel()
        logoutJob?.cancel()
    }
}
