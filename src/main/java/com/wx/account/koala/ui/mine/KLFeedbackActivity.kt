/*
 * Sends the user's feedback through FeedbackRepository. The title bar is set up in initView, and
 * tv_commit calls commit. commit checks that the content is not empty, then reads the kind and the
 * phone and sends them in a MainScope coroutine. It closes the screen only when the result is
 * KLResultData.Success. The scope lives as long as the activity and is cancelled in onDestroy.
 */
package com.wx.account.koala.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.remote.datasource.RemoteDataSource
import com.wx.account.koala.R
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.base.KLResultData
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.ToastUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import repository.FeedbackRepository

/**
 * The feedback form: its kind, the text and a phone to reply to, sent through FeedbackRepository.
 */
class KLFeedbackActivity : BaseActivity() {

    private val repository = FeedbackRepository(RemoteDataSource())
    /**
     * MainScope runs the request's continuation on the main thread, so dismissing the dialog and
     * showing toasts from it is allowed.
     */
    private val scope = MainScope()

    override fun setLayoutId() = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).setText(R.string.feed_back_boat_stone_007)
        findViewById<View>(R.id.tv_right_title).visibility = View.GONE
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_commit).setOnClickListener { commit() }
    }

    override fun initData() {
    }

    private fun commit() {
        val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
        if (content.isEmpty()) {
            ToastUtils.show("请输入反馈内容")
            return
        }
        // The kind sent is the checked button's label text, not its id, so changing a label in the
        // layout changes what the server receives.
        val type = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.rg_feedback).checkedRadioButtonId).text.toString()
        // The phone is optional and is sent even when it is empty.
        val phone = findViewById<EditText>(R.id.ed_phone).text.toString().trim()
        showProgressDialog(R.string.loading)
        scope.launch {
            val result = repository.feedback(KLFeedbackBean(type, content, phone))
            dismissProgressDialog()
            // Any result other than Success, whatever its cause, shows the same retry message and
            // keeps the form open.
            if (result is KLResultData.Success) {
                ToastUtils.show("感谢您的反馈")
                finish()
            } else {
                ToastUtils.show("提交失败，请稍后再试")
            }
        }
    }

    override fun onDestroy() {
        // The scope is cancelled first, so a pending request cannot resume into an activity being
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }
}
