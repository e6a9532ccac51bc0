/*
 * Runs the four-digit privacy password screen in three modes: creating a password by entering it
 * twice, cancelling an existing one after checking it, and unlocking into the main screen by
 * digits or, in fingerprint mode, by fingerprint. The mode comes from the launch intent and from
 * the password the server returns. initData reads the flags and calls getPass, which fetches the
 * password and sets the labels. Each keypad tap then goes through onClick into setPass, which
 * picks the mode from whether privacyPassword is empty and from isCode and isHand. Three wrong
 * entries save a timestamp under "passTime" in SPUtils, which blocks four-digit submissions for
 * five minutes; outcomes leave through EventBus KLFromLoginMsg codes, an activity result or
 * starting MainActivity.
 */
package com.wx.account.koala.ui.home.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLCancelPasswordBean
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLSetPasswordBean
import com.wx.account.koala.ui.MainActivity
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.isInternetAvailable
import com.wx.account.koala.util.ResourceUtils
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.StatusBarUtil

import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.act_num_pass.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import com.wx.account.koala.util.ToastUtils2
import app.alarm.ui.list.ConfirmDialog

/**
 * Implements View.OnClickListener itself, so onClick maps each keypad view to a digit for setPass.
 */
class KLNumberPassActivity : BaseActivity(), View.OnClickListener {
    /**
     * The four entry dots in left-to-right order; the dot at index n-1 is filled once n digits are
     * typed, so list order must match digit positions.
     */
    var img: ArrayList<ImageView> = arrayListOf()
    var mainIntent: Intent? = null
    /**
     * Filled by getPass; while empty, setPass treats every entry as creating a password, otherwise
     * as checking against this value.
     */
    var privacyPassword: String = ""
    var errorInt: Int = 0
    /**
     * Digits typed so far, at most four; cleared after each completed attempt.
     */
    var passNumber: String = ""
    /**
     * The first creation entry, compared against the confirmation entry.
     */
    var contrast: String = ""
    /**
     * True once the first creation entry is stored and the screen waits for the confirmation.
     */
    var isSecond = false
    /**
     * From the intent; with a stored password it switches the title to cancelling and shows the
     * back button.
     */
    private var isChecked = false
    /**
     * Fingerprint mode: onResume starts fingerprint authentication, and a matching code goes to
     * the unlock branch of setPass.
     */
    var isHand = false
    /**
     * Unlock mode: with a stored password it blocks the back key, and a matching code opens
     * MainActivity instead of cancelling the password.
     */
    var isCode = false
    /**
     * Consecutive misses in this activity instance only; the lock timestamp is the only part kept
     * in SPUtils.
     */
    var failCount = 0
    /**
     * Forwarded unchanged to MainActivity as the "index" extra.
     */
    var isSplash = 0
    /**
     * Read from the "formMain" extra; 1 makes onDestroy also post KLFromLoginMsg(444).
     */
    var fromMain = 0

    override fun setLayoutId() = R.layout.act_num_pass

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
    }

    /**
     * Builds a fresh shake for one dot: a 20-pixel horizontal offset through CycleInterpolator(2f)
     * gives two swings in 100 ms, and repeatCount 2 plays it three times, about 300 ms in all.
     */
    private fun ivAnimation(): Animation {
        val translateAnimation = TranslateAnimation(0f, 20f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(2f)
        translateAnimation.repeatCount = 2
        translateAnimation.duration = 100
        return translateAnimation
    }

    /**
     * Looks up the dot views, so it needs the layout in place; mainIntent is built before getPass
     * so both unlock paths can use it.
     */
    override fun initData() {
        img.add(findViewById(R.id.iv_one))
        img.add(findViewById(R.id.iv_two))
        img.add(findViewById(R.id.iv_three))
        img.add(findViewById(R.id.iv_four))
        isChecked = intent.getBooleanExtra("isChecked", false)
        isHand = intent.getBooleanExtra("isHand", false)
        isCode = intent.getBooleanExtra("isCode", false)

        isSplash = intent.getIntExtra("splash", 0)
        fromMain = intent.getIntExtra("formMain", 0)
        mainIntent = Intent(this, MainActivity::class.java)
        mainIntent!!.putExtra("tag", "splash")
        mainIntent!!.putExtra("index", isSplash)
        mainIntent!!.putExtra("fromTag", 1)
        // With FLAG_ACTIVITY_CLEAR_TOP an existing MainActivity in the task is brought forward and
        // the activities above it are finished, instead of stacking a new copy.
        mainIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        getPass()
        RxUtils.doubleClick(tv_forget, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val resetDialog = ConfirmDialog(this@KLNumberPassActivity)
                resetDialog.setCallback(object : ConfirmDialog.Callback {
                    override fun onNo() {
                        resetDialog.dismiss()
                    }

                    override fun onYes() {
                        // With both flags cleared, a matching entry against a still stored
                        // password goes to the cancel branch of setPass, and onBackPressed lets
                        // the user leave.
                        isCode = false
                        isHand = false
                        if (isInternetAvailable()) {
                            // Runs on the main dispatcher so toasts and dismissal happen on the UI
                            // thread; kept in resetJob so onDestroy can cancel it.
                            resetJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val statusDto =
                                        KLRetrofitClient(NEW_URL).getService()
                                            .resetPrivacyPassword()
                                    if (statusDto.code == 200) {
                                        ToastUtils2.showToast("重置密码消息已发送至您的手机")
                                    } else {
                                        ToastUtils2.showToast(statusDto.message)
                                    }
                                } catch (e: Exception) {
                                    ToastUtils2.showToast(e.toString())
                                }
                                // Dismissal and the re-query run after success, error response or
                                // exception alike, so the labels follow the server after the
                                // reset; offline, the dialog stays open.
                                resetDialog.dismiss()
                                getPass()
                            }
                        } else {
                            ToastUtils2.showToast("网络连接失败")
                        }
                    }
                })
                resetDialog.show()
            }
        })
    }

    /**
     * One handle per request kind; starting another request of that kind replaces the handle, and
     * onDestroy cancels whichever are set.
     */
    private var queryJob: Job? = null
    private var setPasswordJob: Job? = null
    private var cancelPasswordJob: Job? = null
    private var resetJob: Job? = null
    /**
     * Labels change only on a 200 response; an invalid token sends the user to login, and any
     * exception, including a null data payload hitting the !! operator, becomes a toast.
     */
    fun getPass() {
        if (isInternetAvailable()) {
            queryJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val httpResponse = KLRetrofitClient(NEW_URL).getService()
                        .getQuerySecurity()

                    if (httpResponse.code == 200) {
                        privacyPassword = httpResponse.data!!.privacyPassword
                        SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                        if (!TextUtils.isEmpty(privacyPassword)) {
                            if (isChecked) {
                                tv_top.text = "取消4位数字密码"
                                iv_back.visibility = View.VISIBLE
                            }
                            tv_forget.visibility = View.VISIBLE
                        }
                        // Runs after the isChecked title, so when both flags are set the
                        // enter-password title wins, and it is set even when no password is
                        // stored.
                        if (isCode) {
                            tv_top.text = "输入4位数字密码"
                        }
                    } else if (ToastUtils2.isTokenInvalid(httpResponse.code, httpResponse.message)) {
                        ToastUtils2.toLogin(this@KLNumberPassActivity)
                    } else {
                        ToastUtils2.showToast(httpResponse.message)
                    }
                } catch (e: Exception) {
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            ToastUtils2.showToast("网络连接失败")
        }
    }

    /**
     * Back is ignored only in unlock mode with a stored password, so the lock screen cannot be
     * skipped with the back key.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(privacyPassword) || !isCode) {
            super.onBackPressed()
        }
    }

    /**
     * Appends one digit and fills its dot, then at four digits acts on the mode; shorter entries
     * only update the dots.
     */
    private fun setPass(pass: String) {
        if (passNumber.length < 4) {
            passNumber += pass
        }
        // When four digits are already held the append is skipped and the fourth dot is filled
        // again, so the index stays at most 3.
        img[passNumber.length - 1].setImageDrawable(resources.getDrawable(R.mipmap.iv_select))

        if (TextUtils.isEmpty(privacyPassword)) {
            // First pass: typing 1234 stores contrast = "1234", clears the entry and the dots and
            // asks for confirmation.
            if (passNumber.length == 4 && !isSecond) {
                isSecond = true
                contrast = passNumber
                passNumber = ""
                tv_top.text = "确认4位数字密码"
                img.forEach {
                    it.setImageDrawable(resources.getDrawable(R.mipmap.iv_no_select))
                }
            } else if (passNumber.length == 4 && isSecond) {

                // Second pass: 1234 again sends both values to setPassword; any other code, such
                // as 1243, goes back to the first step with a toast and a shake.
                if (TextUtils.equals(passNumber, contrast)) {
                    if (isInternetAvailable()) {
                        setPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val requestDto = KLSetPasswordBean().apply {
                                    confirmPrivacyPassword = contrast
                                    privacyPassword = passNumber
                                }
                                val statusDto =
                                    KLRetrofitClient(NEW_URL).getService()
                                        .setPassword(requestDto)
                                // On success KLFromLoginMsg(1) is posted and the screen closes;
                                // onDestroy then posts its own message too.
                                if (statusDto.code == 200) {
                                    isChecked = true
                                    EventBus.getDefault().post(KLFromLoginMsg(1))
                                    finish()
                                } else if (ToastUtils2.isTokenInvalid(
                                        statusDto.code,
                                        statusDto.message
                                    )
                                ) {
                                    ToastUtils2.toLogin(this@KLNumberPassActivity)
                                } else {
                                    ToastUtils2.showToast(statusDto.message)
                                }
                            } catch (e: Exception) {
                                ToastUtils2.showToast(e.toString())
                            }
                        }
                    } else {
                        ToastUtils2.showToast("网络连接失败")
                    }
                } else {
                    isSecond = false
                    contrast = ""
                    passNumber = ""
                    tv_top.text = "创建4位数字密码"
                    ToastUtils2.showToast("两次输入密码不一致，请重新输入")
                    startIvAnimation()
                }
            }
        } else if (!isCode && !isHand) {

            // Input is locked for five minutes after three wrong attempts
            val passTime = SPUtils.getInstance().getString("passTime", "0")
            val passFail = SPUtils.getInstance().getBoolean("passFail", false)
            // Milliseconds since the lock began; with "0" stored the difference is the whole
            // current time and passes. Example: locked at T, an entry at T + 120000 gives 120000,
            // not above 300000, so it is rejected and cleared.
            val timeValue = BigDecimal(System.currentTimeMillis()).subtract(BigDecimal(passTime))
            var passTimeValue = false
            // Checked only at the fourth digit; shorter entries leave passTimeValue false and
            // nothing more happens.
            if (timeValue > BigDecimal(300000) && passNumber.length == 4) {
                passTimeValue = true
            } else if (passNumber.length == 4) {
                Toast.makeText(this, "失败次数过多,请五分钟之后再试", Toast.LENGTH_LONG).show()
                passNumber = ""
                img.forEach {
                    it.setImageDrawable(resources.getDrawable(R.mipmap.iv_no_select))
                }
                return
            }

            if (passTimeValue) {
                if (TextUtils.equals(passNumber, privacyPassword)) {
                    if (isInternetAvailable()) {
                        cancelPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                // The counter and lock are cleared as soon as the code matches,
                                // before the cancel request returns.
                                failCount = 0
                                SPUtils.getInstance().put("passTime", "0")
                                SPUtils.getInstance().put("passFail", false)
                                val requestDto =
                                    KLCancelPasswordBean().apply { privacyPassword = passNumber }
                                val statusDto = KLRetrofitClient(NEW_URL).getService()
                                    .cancelPassword(requestDto)
                                // On success the stored "isHand" flag is switched off,
                                // KLFromLoginMsg(2) is posted and the screen closes; an error
                                // response only shows its message and keeps the typed digits.
                                if (statusDto.code == 200) {
                                    SharedPreUtils.getInstance().setParam("isHand", false)
                                    EventBus.getDefault().post(KLFromLoginMsg(2))
                                    finish()
                                } else {
                                    ToastUtils2.showToast(statusDto.message)
                                }
                            } catch (e: Exception) {
                                ToastUtils2.showToast(e.toString())
                            }
                        }
                    } else {
                        ToastUtils2.showToast("网络连接失败")
                    }
                } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                    // A wrong code clears the entry and shakes the dots before the miss is
                    // counted.
                    passNumber = ""
                    Toast.makeText(this, "您输入的密码不正确，请重新输入", Toast.LENGTH_LONG).show()

                    startIvAnimation()

                    // The prefix increment counts this miss first: misses 1 and 2 only warn, miss
                    // 3 resets the counter and stores the current time, starting the five-minute
                    // lock.
                    if (++failCount >= 3) {
                        failCount = 0
                        SPUtils.getInstance().put("passTime", System.currentTimeMillis().toString())
                        SPUtils.getInstance().put("passFail", true)
                    }
                    img.forEach {
                        it.setImageDrawable(resources.getDrawable(R.mipmap.iv_no_select))
                    }
                }
            }
        } else {

            // Input is locked for five minutes after three wrong attempts
            val passTime = SPUtils.getInstance().getString("passTime", "0")
            val passFail = SPUtils.getInstance().getBoolean("passFail", false)
            val timeValue = BigDecimal(System.currentTimeMillis()).subtract(BigDecimal(passTime))
            var passTimeValue = false
            if (timeValue > BigDecimal(300000) && passNumber.length == 4) {
                passTimeValue = true
            } else if (passNumber.length == 4) {
                Toast.makeText(this, "失败次数过多,请五分钟之后再试", Toast.LENGTH_LONG).show()
                passNumber = ""
                img.forEach {
                    it.setImageDrawable(resources.getDrawable(R.mipmap.iv_no_select))
                }
                return
            }

            // Unlock branch, reached when isCode or isHand is set: the same lock check guards it,
            // but a match opens MainActivity through mainIntent without a server call.
            if (passTimeValue) {
                if (TextUtils.equals(passNumber, privacyPassword)) {
                    // Clearing the counter and the stored lock before leaving means a later visit
                    // does not start locked.
                    failCount = 0
                    SPUtils.getInstance().put("passTime", "0")
                    SPUtils.getInstance().put("passFail", false)
                    startActivity(mainIntent)
                    finish()
                } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                    passNumber = ""
                    Toast.makeText(this, "您输入的密码不正确，请重新输入", Toast.LENGTH_LONG).show()

                    // Same three-miss rule as the cancel branch, but the dots are cleared without
                    // the shake animation.
                    if (++failCount >= 3) {
                        failCount = 0
                        SPUtils.getInstance().put("passTime", System.currentTimeMillis().toString())
                        SPUtils.getInstance().put("passFail", true)
                    }
                    img.forEach {
                        it.setImageDrawable(resources.getDrawable(R.mipmap.iv_no_select))
                    }
                }
            }
        }
    }

    private var mFingerprintManager: FingerprintManager? = null
    /**
     * One signal shared by every authentication request; onDestroy cancels it to stop listening.
     */
    private var mCancellationSignal = CancellationSignal()
    var timer = Timer()

    @SuppressLint("ResourceAsColor")
    private val mAuthenticationCallback: FingerprintManager.AuthenticationCallback =
        object : FingerprintManager.AuthenticationCallback() {
            // Only a lockout error is shown, in the error color; other errors leave the message as
            // it was.
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                super.onAuthenticationError(errMsgId, errString)
                if(errMsgId==FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
                    tv_msg.text = "失败次数过多，请稍后尝试"
                    tv_msg.setTextColor(resources.getColor(R.color.color_F2584A))
                }
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                super.onAuthenticationHelp(helpMsgId, helpString)

            }

            // A rejected finger shows the retry message and the error icon.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                tv_msg.text = "指纹识别失败，请重试"
                tv_msg.setTextColor(resources.getColor(R.color.color_F2584A))
                iv_hand.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.iv_hand_error))

            }

            // A match fills all four dots, hands mainIntent back with result code 432 and closes,
            // while the digit unlock path starts MainActivity itself.
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                super.onAuthenticationSucceeded(result)
                tv_msg.text = "指纹解锁成功"
                tv_msg.setTextColor(resources.getColor(R.color.color_78D55C))
                iv_hand.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.iv_hand_succ))
                img.forEach {
                    it.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.iv_select))
                }
                setResult(432, mainIntent)
                finish()
            }
        }

    private fun startIvAnimation() {
        img.forEach {
            it.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.iv_no_select))
            it.startAnimation(ivAnimation())
        }
    }

    /**
     * In fingerprint mode, resets message and icon, shows the forget link and enter title, and one
     * second later starts authentication on the Timer's thread; every resume schedules another
     * start on the same timer.
     */
    override fun onResume() {
        super.onResume()
        if (isHand) {
            tv_msg.text = ""
            iv_hand.setImageDrawable(ResourceUtils.getDrawable(R.drawable.iv_finger))
            tv_forget.visibility = View.VISIBLE
            tv_top.text = "输入4位数字密码"
            iv_hand.visibility = View.VISIBLE
            timer.schedule(object : TimerTask() {
                override fun run() {
                        mFingerprintManager =
                            getSystemService(FingerprintManager::class.java)
                        // No crypto object, flags 0 and no handler; results arrive through
                        // mAuthenticationCallback, and mCancellationSignal is what stops the
                        // request.
                        mFingerprintManager!!.authenticate(
                            null,
                            mCancellationSignal,
                            0,
                            mAuthenticationCallback,
                            null
                        )
                }

            }, 1000)


        } else {
            iv_hand.visibility = View.GONE
        }
    }

    /**
     * Posts 444 first when opened from main, then 3 in fingerprint mode or 1 otherwise, before
     * cancelling the fingerprint signal, the timer and any started network jobs.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (fromMain == 1) {
            EventBus.getDefault().post(KLFromLoginMsg(444))
        }
        if (isHand) {
            EventBus.getDefault().post(KLFromLoginMsg(3))
        } else {
            EventBus.getDefault().post(KLFromLoginMsg(1))
        }
        mCancellationSignal.cancel()
        timer.cancel()
        listOf(queryJob, setPasswordJob, cancelPasswordJob, resetJob).forEach { it?.cancel() }
    }

    override fun onClick(v: View?) {
        when (v) {
            tv_0 -> setPass("0")
            tv_1 -> setPass("1")
            tv_2 -> setPass("2")
            tv_3 -> setPass("3")
            tv_4 -> setPass("4")
            tv_5 -> setPass("5")
            tv_6 -> setPass("6")
            tv_7 -> setPass("7")
            tv_8 -> setPass("8")
            tv_9 -> setPass("9")
            // The dot at the old last index is cleared before shortening, so "123" empties the
            // third dot and becomes "12"; an empty entry is left alone.
            iv_delete -> {
                if (passNumber.isNotEmpty()) {
                    img[passNumber.length - 1].setImageDrawable(ResourceUtils.getDrawable(R.mipmap.iv_no_select))
                    passNumber = passNumber.substring(0, passNumber.length - 1)
                }
            }
            // Posts 1 in fingerprint mode and 3 otherwise, the reverse of onDestroy's choice, and
            // onDestroy still posts its own message after finish.
            iv_back -> {
                if (isHand) {
                    EventBus.getDefault().post(KLFromLoginMsg(1))
                } else {
                    EventBus.getDefault().post(KLFromLoginMsg(3))
                }
                finish()
            }

        }
    }

}
