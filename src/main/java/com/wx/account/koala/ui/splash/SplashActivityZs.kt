/*
 * A splash screen that starts refreshing the agreement URLs stored in MMKV, then either opens
 * MainActivity after three seconds or, if the agreement was never accepted, shows
 * KLAgreementDialog first. Agreeing records the choice, initializes the third-party SDKs and
 * starts the same delayed navigation, while declining closes the splash. The pending navigation is
 * a Runnable posted on mHandler and removed in onDestroy, so leaving the screen early cancels the
 * jump to MainActivity.
 */
package com.wx.account.koala.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent

import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.app.KLMyApplication
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.ChannelUtil
import com.wx.account.koala.util.MmkvUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import shared.core.data.prefs.agreement.state.AgreementState

class SplashActivityZs : BaseActivity() {
    /**
     * The no-argument Handler uses the looper of the thread that constructs the activity, the main
     * thread, so mGoMainTask runs there.
     */
    private val mHandler = Handler()
    private val mGoMainTask: Runnable = object : Runnable {
        override fun run() {
            toHome()
        }
    }

    /**
     * 获取协议
     */
    private fun getAgreementList() {
        // The baidu channel stores fixed URLs without a network call. Every other channel fetches
        // them from the server.
        if (ChannelUtil.getChannel(this) == "baidu"){
            MmkvUtil.set("privacy_agreement","https://h5.provider.example/protocol-config/kljz/fa1243c6786945cc8875211fad45a336.html")
            MmkvUtil.set("user_agreement","https://h5.provider.example/protocol-config/kljz/294c56fa538f486e99205bb12ffc41d7.html")
            MmkvUtil.set("sdk_list_agreement","https://h5.provider.example/protocol-config/comm/422d7ea39afe448898c771c2d5652ef5.html")
            MmkvUtil.set("detailed_list_agreement","https://h5.provider.example/protocol-config/comm/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // launch returns at once, so initView goes on without waiting. A failed request, or
            // any response other than code 200 with data, leaves the previously stored values
            // untouched.
            CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        val service = KLRetrofitClient(NEW_URL).service
                        val result = service.getAgreementConfig()
                        if (result.code == 200 && result.data != null) {
                            for (entry in result.data!!) {
                                // Types 1, 2, 7 and 8 map to the four keys. Null entries and other
                                // types are skipped, and a later entry of the same type overwrites
                                // an earlier one.
                                if (entry != null && entry.protocolType == 1) {
                                    MmkvUtil.set("privacy_agreement", entry.protocolUrl)
                                }
                                if (entry != null && entry.protocolType == 2) {
                                    MmkvUtil.set("user_agreement", entry.protocolUrl)
                                }
                                if (entry != null && entry.protocolType == 7) {
                                    MmkvUtil.set("sdk_list_agreement", entry.protocolUrl)
                                }
                                if (entry != null && entry.protocolType == 8) {
                                    MmkvUtil.set("detailed_list_agreement", entry.protocolUrl)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        getAgreementList()
        // The agreement fetch has only been started at this point, so the dialog's links may still
        // read the older stored URLs.
        if (AgreementState.isAgreed()) {
            next()
        } else {
            KLAgreementDialog.showAgreementDialog(this, object:KLAgreementDialog.AgreementCallBack{
                override fun onAgree() {
                    AgreementState.setAgreed(true)
                    (KLMyApplication.CONTEXT as KLMyApplication).initThirdSdk()
                    next()
                }

                override fun onDelay() {
                    finish()
                }
            })
        }
    }

    fun next() {
        // Example: if the user agrees at t=0, MainActivity opens at about t=3000 ms, unless
        // onDestroy removes the task first.
        mHandler.postDelayed(mGoMainTask, 3000)
    }

    override fun initData() {}

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every callback and message on this handler, including a pending
        // mGoMainTask.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back key-down events are consumed instead of passed to the default handling; all other
        // keys go to super.
        return if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    fun toHome() {
        val intent = Intent(this@SplashActivityZs, MainActivity::class.java)
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, and
        // finish() then takes the splash off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("type",1)
        startActivity(intent)
        finish()
    }
}
