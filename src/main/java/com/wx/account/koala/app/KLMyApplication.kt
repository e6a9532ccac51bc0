package com.wx.account.koala.app

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.wx.account.koala.util.ChannelUtil
import shared.core.data.prefs.agreement.state.AgreementState

/**
 * Holds the app context for code that has none, and starts MMKV and, once consent exists, the
 * third-party SDKs.
 */
class KLMyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because CONTEXT is lateinit and reading it before this throws.
        CONTEXT = this
        MMKV.initialize(this)
        // Consent given at an earlier start: the SDKs start now; otherwise the splash starts them
        // once the user agrees.
        if (AgreementState.isAgreed()) {
            initThirdSdk()
        }
    }

    /**
     * Starts the third-party SDKs; only after the user has agreed to the privacy policy.
     */
    fun initThirdSdk() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
