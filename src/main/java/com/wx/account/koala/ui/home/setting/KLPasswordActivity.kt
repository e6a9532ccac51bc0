/*
 * Shows a screen for a privacy password, a fingerprint switch and a secure phone number.
 * refreshUser fetches the security settings on a main-thread coroutine, fills the phone label and
 * privacy switch, and caches the password in SharedPreUtils. The two switch listeners act only on
 * changes made by the user: needClick and needClickHand are cleared before the code flips a
 * switch, so the listener skips that change and sets the flag back to true. KLFromLoginMsg events
 * arriving through EventBus refresh the data, clear the password and fingerprint setting, or
 * resync the fingerprint switch. Registration happens in initView, and onDestroy undoes it and
 * cancels the fetch job.
 */
package com.wx.account.koala.ui.home.setting

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.common.base.core.dialog.PhoneDialog
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.ext.isTokenExpired
import com.wx.account.koala.ext.showToast
import com.wx.account.koala.ext.toLogin
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_password.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class KLPasswordActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_password
    }

    /**
     * True only when the server returned a non-empty secureMobile. It decides whether turning the
     * privacy switch opens KLNumberPassActivity or only shows the phone dialog.
     */
    var isSet: Boolean = false
    private var launch: Job? = null
    private var mFingerprintManager: FingerprintManager? = null
    var phoneDialog: PhoneDialog? = null
    // false while a switch is changed from code, so its listener skips that one change
    var needClick: Boolean = true
    /**
     * Plays the same role as needClick, but for sw_hand.
     */
    var needClickHand: Boolean = true
    var privacyPassword: String = ""
    var phone: String = ""

    /**
     * With no network this only hides the progress dialog and shows a toast. Otherwise the fetch
     * runs on Dispatchers.Main, so the suspend call can update views directly when it returns.
     */
    private fun refreshUser() {
        showProgressDialog(R.string.loading)
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.Main)
                .launch {
                    try {
                        val service = KLRetrofitClient(NEW_URL).getService();
                        val response = service.getQuerySecurity()
                        dismissProgressDialog()
                        when (response.code) {
                            200 -> {
                                if (response.data != null) {
                                    if (TextUtils.isEmpty(response.data!!.secureMobile)) {
                                        isSet = false
                                        tv_phone.text = "未设置"
                                    } else {
                                        isSet = true
                                        tv_phone.text = response.data!!.secureMobile
                                    }
                                    // This is computed before isChecked is set, because a
                                    // CompoundButton only notifies its listener on a real change.
                                    // For example, if the switch is off and privacyPassword is
                                    // "abc", needClick becomes false, and the flip to on is
                                    // skipped and resets the flag. If the switch already matches,
                                    // no event fires, so the flag must stay true.
                                    needClick = sw_privacy.isChecked == (!TextUtils.isEmpty(response.data!!.privacyPassword))
                                    sw_privacy.isChecked = !TextUtils.isEmpty(response.data!!.privacyPassword)
                                    privacyPassword = response.data!!.privacyPassword
                                    // Cached under "pass" for other screens; the event with tag 2
                                    // clears it.
                                    SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                                    phone = response.data!!.secureMobile
                                } else {
                                    isSet = false
                                    tv_phone.text = "未设置"
                                }

                            }
                            else -> {
                                // For a non-200 code, an expired token sends the user to login and
                                // any other message is shown as a toast.
                                if (isTokenExpired(response.code, response.message))
                                    toLogin()
                                else {
                                    showToast(response.message)
                                }
                            }
                        }
                    } catch (t: Exception) {
                        dismissProgressDialog()
                        showToast(t.toString())
                    }
                    // This runs after the try/catch, so on any reachable network the fingerprint
                    // switch is resynced from the stored "isHand" value, even after an error. It
                    // uses the same equality rule as the privacy switch.
                    needClickHand = sw_hand.isChecked == SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                    sw_hand.isChecked = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                }
        } else {
            dismissProgressDialog()
            showToast("网络连接失败")
        }
    }

    override fun initData() {
        refreshUser()

        mFingerprintManager = getSystemService(FingerprintManager::class.java)

    }


    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(this, rl_top)
        StatusBarUtil.darkMode(this, false)
        iv_back.onClick {
            finish()
        }

        val fingerprintManager = getSystemService(FingerprintManager::class.java)

        // For a user change with a secure phone set, this opens KLNumberPassActivity with the
        // opposite of the new state as "isChecked". It then clears the flag so the next change is
        // skipped.
        sw_privacy.onCheckedChange { _, isChecked ->
            if (needClick) {
                if (isSet) {
                    startActivity(Intent(this@KLPasswordActivity, KLNumberPassActivity::class.java).putExtra("isChecked", !isChecked))
                    needClick = false
                } else {
                    // An already-visible dialog is reused rather than stacked.
                    if (phoneDialog?.isShowing != true) {
                        phoneDialog = PhoneDialog(this@KLPasswordActivity, "请先设置安全手机，以便忘记隐私密码时可进行重置","")
                    }
                    phoneDialog?.show()
                    needClick = false
                    // needClick was cleared on the line before, so this forced reset to off is
                    // skipped by the listener.
                    sw_privacy.isChecked = false
                }
            } else {
                needClick = true
            }

        }
        // On API 23 and above, checks run in this order: no manager, no hardware, enabling without
        // enrolled fingerprints, enabling while privacy is off. Each failure forces the switch
        // off. Turning the switch off skips the last two checks.
        sw_hand.onCheckedChange { _, isChecked ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (needClickHand) {


                    if (fingerprintManager == null) {
                        showToast( "该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false

                        return@onCheckedChange
                    }
                    if (!fingerprintManager.isHardwareDetected) {
                        showToast("该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false

                        return@onCheckedChange
                    }
                    if (isChecked && !fingerprintManager.hasEnrolledFingerprints()) {
                        sw_hand.isChecked = false
                        needClickHand = false
                        showToast("请先给此设备添加指纹")
                        return@onCheckedChange
                    }
                    if (isChecked && !sw_privacy.isChecked) {
                        needClickHand = false
                        sw_hand.isChecked = false
                        showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                        return@onCheckedChange
                    }

                    // Only a change that passes every check is stored as "isHand".
                    SharedPreUtils.getInstance().setParam("isHand", isChecked)

                } else {
                    needClickHand = true
                }

            }

        }
        // Both branches build the same dialog. phone stays empty until refreshUser has loaded it.
        cl_phone.onClick {
            if (isSet) {
                phoneDialog = PhoneDialog(this@KLPasswordActivity, "安全手机用于忘记隐私密码时可进行重置操作",phone)
                if(phoneDialog?.isShowing == false){
                    phoneDialog?.show()
                }
            } else {
                phoneDialog = PhoneDialog(this@KLPasswordActivity, "安全手机用于忘记隐私密码时可进行重置操作",phone)
                if(phoneDialog?.isShowing == false){
                    phoneDialog?.show()
                }
            }
        }

    }





    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
        // Cancelling stops a pending fetch from touching views after the activity is destroyed.
        launch?.cancel()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(s: KLFromLoginMsg) {
        when (s.tag) {
            1 -> {
                refreshUser()
            }
            2 -> {
                privacyPassword = ""
                needClick = true
                // If the switch is on, setting it to false fires the listener, so the flag becomes
                // false to skip that change. If the switch is already off, no event fires and the
                // flag stays true.
                needClickHand = !sw_hand.isChecked
                sw_hand.isChecked = false
                SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                SharedPreUtils.getInstance().setParam("isHand", false)
            }
            3 -> {
                needClickHand = sw_hand.isChecked == SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            }
        }

    }

}
