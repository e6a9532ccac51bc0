/*
 * Runs the phone login screen, where the user either requests an SMS code and signs in with a
 * phone number plus a 4-digit code through KLLoginViewModel, or starts WeChat authorization
 * through the WeChat SDK. A main-looper Handler drives the 60-second resend countdown and shares
 * time and canSMS with the SMS button's click handler. A successful login arrives either through
 * userLiveData, observed in startObserve, or as a KLUserBeanMsg event on EventBus. Each path then
 * posts KLFromLoginMsg with the caller's fromTag, dismisses the JVerification auth screen and
 * closes this one. EventBus registration in initView is paired with unregister in onDestroy, which
 * also drops pending countdown messages.
 */
package com.wx.account.koala.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.Observer
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLUserBeanMsg
import com.wx.account.koala.ui.base.BaseVMActivity
import com.wx.account.koala.ui.wb.KLWebHelper
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SpanUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable
import com.wx.account.koala.vm.KLLoginViewModel
import framework.lifecycle.lifecycle.core.viewmodel.core.KLLoginViewModelProvider
import kotlinx.android.synthetic.main.activity_login_phone.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * SMS 登录页面  wx 登录
 */
class KALoginPhoneActivity:BaseVMActivity<KLLoginViewModel>(){
    /**
     * Read from the intent: a value of 2 pre-selects the agreement checkbox and hides ll_bottom,
     * while any other value leaves the box unchecked and ll_bottom shown.
     */
    private var isShowWx=0
    /**
     * Caller-supplied source tag, default 1; it is echoed in every KLFromLoginMsg this screen
     * posts and is passed to ToastUtils2.setLoginFrom before a WeChat auth request is sent.
     */
    private var fromTag=1
    override fun setLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this,rl_top)
        StatusBarUtil.darkMode(this)
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener {
            finish()
        }
       fromTag=  intent.getIntExtra("fromTag",1)
        isShowWx=intent.getIntExtra("isShowWx",0)
        iv_select_agree.isSelected=false
        if (isShowWx==2){
            iv_select_agree.isSelected=true
            ll_bottom.visibility= View.GONE
        }else{
            ll_bottom.visibility= View.VISIBLE
        }
        // Builds the agreement line with two clickable spans, each opening KLWebHelper with its
        // own page key and title.
        SpanUtils.with(tv_agreement)
                .append("登录即表示同意")
                .append("《用户协议》")
                .setForegroundColor(Color.parseColor("#FF2CD1D0"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        KLWebHelper.showWeb(this@KALoginPhoneActivity,"user_agreement","用户协议",1)
                    }

                    // Overriding the draw state keeps the link colour and removes the underline
                    // that ClickableSpan draws by default.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#FF2CD1D0")   // 根据所需更改文字颜色
                        ds.isUnderlineText = false       // 文件是否需要下划线
                    }

                })
                .append("和")
                .append("《隐私政策》")
                .setForegroundColor(Color.parseColor("#FF2CD1D0"))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        KLWebHelper.showWeb(this@KALoginPhoneActivity,"privacy_agreement","隐私协议",1)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#FF2CD1D0")   // 根据所需更改文字颜色
                        ds.isUnderlineText = false       // 文件是否需要下划线
                    }

                })
                .create()

        // Requires the agreement box first. If WeChat is not installed, only a toast is shown;
        // otherwise the login source is recorded and an auth request with scope snsapi_userinfo
        // and state wx_login_clear is sent.
        RxUtils.doubleClick(iv_login_weixin,object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (!checkAgree()){
                    return
                }
                val api: IWXAPI = WXAPIFactory.createWXAPI(this@KALoginPhoneActivity, "YOUR_WECHAT_APP_ID", true)
                if (!api.isWXAppInstalled) {
                    //提示用户没有安装微信
                    ToastUtils2.showToast("请安装微信客户端")
                } else {
                    ToastUtils2.setLoginFrom(fromTag)
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wx_login_clear"
                    api.sendReq(req)
                }
            }

        })

        iv_select_agree.setOnClickListener {
            val isSelect=iv_select_agree.isSelected
            iv_select_agree.isSelected=!isSelect
        }

        // Checks run in order: network, then phone format, then canSMS, so an invalid number still
        // shows a toast while the countdown is running. On success the countdown restarts at 60
        // and its first tick is queued immediately.
        RxUtils.doubleClick(tv_get_sms,object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (!isInternetAvailable()){
                    // 显示网络异常
                    ToastUtils2.showToast("网络连接失败")
                    return
                }
                // The length is tested first, so only 11-character input reaches the isPhoneNumber
                // pattern check.
                if (et_phone.text.toString().length!=11||!ToastUtils2.isPhoneNumber(et_phone.text.toString())){
                    ToastUtils2.showToast("请输入正确的手机号码")
                    return
                }
                if (!canSMS){
                    return
                }

                val paramMap: MutableMap<String,Any> = mutableMapOf()
                paramMap.put("phoneNumber",et_phone.text.toString())
                mViewModel.sendSmsCode(paramMap)
                // Worked example: the first tick lowers 60 to 59 and shows 59s, then ticks repeat
                // every second until time reaches 0, about 59 seconds later, when canSMS is
                // restored.
                time=60
                handler.sendEmptyMessage(TIME_MESSAGE)
                et_sms.requestFocus()
            }

        })
        // The button's enabled state comes from checkBtnEnable. Here the same checks are repeated
        // along with the agreement check, and only then is login called with phoneNumber and code.
        RxUtils.doubleClick(tv_btn,object : RxUtils.OnEvent{
            override fun onEventClick() {
                if (!checkAgree()){
                    return
                }
                if (et_phone.text.toString().length!=11||!ToastUtils2.isPhoneNumber(et_phone.text.toString())){
                    ToastUtils2.showToast("请输入正确的手机号码")
                    return
                }
                if (et_sms.text.toString().length!=4){
                    ToastUtils2.showToast("请输入正确的验证码")
                    return
                }
                val paramMap: MutableMap<String,Any> = mutableMapOf()
                paramMap.put("phoneNumber",et_phone.text.toString())
                paramMap.put("code",et_sms.text.toString())
                mViewModel.login(paramMap)
            }

        })
        et_phone.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBtnEnable()
            }

        })
        et_sms.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBtnEnable()
            }

        })
    }

    /**
     * Called on every edit of either field; it enables tv_btn only for a trimmed 11-character
     * phone number accepted by isPhoneNumber together with a trimmed 4-character code.
     */
    private fun checkBtnEnable(){
        val phoneTrim=et_phone.text.toString().trim()
        val smsTrim=et_sms.text.toString().trim()
        if (phoneTrim.length!=11||!ToastUtils2.isPhoneNumber(phoneTrim)||smsTrim.length!=4){
            tv_btn.isEnabled=false
        }else{
            tv_btn.isEnabled=true
        }
    }

    /**
     * Shows a toast when the box is unchecked and returns the checkbox state, so callers simply
     * return on false.
     */
    fun checkAgree():Boolean{
        if (!iv_select_agree.isSelected){
            ToastUtils2.showToast("登录需要同意用户协议")
        }
        return iv_select_agree.isSelected
    }

    /**
     * Shared between the SMS click handler and the countdown handler: it is false while a
     * countdown is running, which blocks new code requests.
     */
    var canSMS=true
    var time =60
    val TIME_MESSAGE=1

    /**
     * Runs on the main looper so it can update tv_get_sms. Each TIME_MESSAGE decrements time and
     * reschedules itself one second later until time reaches 0, then the handler clears its queue
     * and restores the button text and theme colour.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) { //在Handler中有一个handleMessage()方法，该方法用于处理消息，该方法是处于主线程中的，所以在handleMessage()中也不能做耗时操作。
            if (msg.what == TIME_MESSAGE) {
                time--
                if (time>0){
                    canSMS=false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    tv_get_sms.text = "重新获取（${time}s）"
                    tv_get_sms.setTextColor(Color.parseColor("#999999"))
                }else{
                    canSMS=true
                    removeCallbacksAndMessages(null)
                    tv_get_sms.text = "重新获取"
                    tv_get_sms.setTextColor(resources.getColor(R.color.theme_color))
                }
            }
        }
    }

    override fun initVM(): KLLoginViewModel {
        return KLLoginViewModelProvider.createViewModel(this,KLLoginViewModel::class,null,null)
    }

    override fun initData() {

    }

    override fun startObserve() {
        // A non-null user is stored in KLUserConfig, its token in SPUtils and its phone number in
        // MMKV, and then the login result is broadcast and the screen closes; null values are
        // ignored.
        mViewModel?.userLiveData?.observe(this, Observer {
            if (it!=null){
                KLUserConfig.getInstance().userBean = it
                SPUtils.getInstance().put("token", it.token)
                MmkvUtil.set("phone",it.phoneNumber)
                EventBus.getDefault().post(KLFromLoginMsg(fromTag))
                JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                finish()
            }
        })
    }

    /**
     * Unregistering matches the register call in initView, and removing messages stops the
     * countdown from touching views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Tags 11 and 12 take the same closing path as a successful SMS login but store no user data
     * here; all other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userBeanMsg: KLUserBeanMsg) {
        when(userBeanMsg.tag){
            11->{
                EventBus.getDefault().post(KLFromLoginMsg(fromTag))
                JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                finish()
            }
            12->{
                EventBus.getDefault().post(KLFromLoginMsg(fromTag))
                JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }
                finish()
            }
        }
    }


    /**
     * Only tag 1 closes this screen. Because this activity also posts KLFromLoginMsg while
     * registered, a fromTag of 1 means its own broadcast reaches this method as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromLoginMsg: KLFromLoginMsg) {
        when(fromLoginMsg.tag){
            1->{
                finish()
            }
        }
    }
}
