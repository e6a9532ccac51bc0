/*
 * Builds a modal dialog that shows the privacy and user agreement text with two tappable links,
 * and reports the user's choice through AgreementCallBack. showAgreementDialog creates the dialog
 * only for a non-null activity, stores the callback and the owner activity, and shows it. onCreate
 * then sizes the window, and initView wires up the text spans and the two buttons. Each button
 * calls the callback before dismissing, so setCallBack must run before either button can be
 * tapped. Back presses are consumed and finish the owner activity instead of closing the dialog.
 */
package com.wx.account.koala.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.ui.wb.KLWebHelper
import com.wx.account.koala.util.SpanUtils

/**
 * 服务协议弹窗
 */
class KLAgreementDialog : Dialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    /**
     * Set through setCallBack and read by both button listeners in initView.
     */
    private var mCallBack : AgreementCallBack? = null

    interface AgreementCallBack {
        /** 同意*/
        fun onAgree()

        /** 稍后再说*/
        fun onDelay()
    }

    companion object {
        /**
         * With a null activity nothing is created or shown, and the callback is never called.
         * Otherwise ownerActivity is set, so the Back key in onKeyDown can finish that activity.
         */
        fun showAgreementDialog(activity: Activity?, back: AgreementCallBack?) {
            val dialog: KLAgreementDialog?
            dialog = if (activity != null) {
                KLAgreementDialog(activity)
            } else {
                null
            }
            dialog?.apply {
                setCallBack(back)
                ownerActivity = activity!!
                show()
            }
        }
    }

    private fun initView() {
        val tv_agreement = findViewById<TextView>(R.id.tv_agreement)
        // A highlight color of 0 is fully transparent, so no pressed background is drawn when a
        // link span is tapped.
        tv_agreement!!.highlightColor = 0
        SpanUtils.with(findViewById(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                // Logs an analytics event first, then opens the web page whose URL is stored under
                // the privacy_agreement key.
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "privacy")
                    Helper.showPrivacy(context)
                }

                // Overrides the span's default link styling at draw time, so both links keep this
                // color and an underline whatever link color the TextView has.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和")
            .append("《用户服务协议》").setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "user_agreement")
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Throws if no callback was set; the caller decides what happens next, and the
            // dialog closes as it does for agree.
            mCallBack!!.onDelay()
            dismiss()
        }
        // This is the same order as cancel: the callback runs first, then the dialog is dismissed.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            mCallBack!!.onAgree()
            dismiss()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(false) // 外部点击不取消
        // A transparent background lets the layout's own shape show through, with full width and
        // content height. initView runs last because it looks up the views that setContentView has
        // just inflated.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initView()
    }

    /**
     * Every key-down event is consumed rather than passed to the default handling. Back also
     * finishes ownerActivity, which stays null unless showAgreementDialog set it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        /*屏蔽按键监听*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击返回键退出应用
            ownerActivity?.finish()
        }
        return true
    }

    object Helper {
        /**
         * Both helpers pass a preference key name and a title to KLWebHelper.showWeb.
         * SplashActivityZs stores the URLs under these same key names.
         */
        fun showAgreement(context: Context) {
            KLWebHelper.showWeb(
                context,
                "user_agreement",
                "用户协议",1
            )
        }

        fun showPrivacy(context: Context) {
            KLWebHelper.showWeb(
                context,
                "privacy_agreement",
                "隐私协议",1
            )
        }
    }

    fun setCallBack(back: AgreementCallBack?) {
        mCallBack = back
    }
}
