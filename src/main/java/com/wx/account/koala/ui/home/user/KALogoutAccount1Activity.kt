/*
 * First step of an account-cancellation flow: the user must tick an agreement checkbox before the
 * next view opens KALogoutAccount2Activity for a result. Ticking or unticking the box switches the
 * next view between an "on" and an "off" background and text colour. A separate link opens the
 * cancellation agreement in a web page. When the second step returns result code 1000, this screen
 * passes that code back to its own caller and closes.
 */
package com.wx.account.koala.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.wb.KLWebHelper
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.ToastUtils2

class KALogoutAccount1Activity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.ka_activity_login_account1
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        StatusBarUtil.darkMode(this, true)
    }


    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.ll_select_agree).setOnClickListener {
            val selectAgree = findViewById<CheckBox>(R.id.cb_select_agree).isChecked
            if (selectAgree) {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !selectAgree
                findViewById<TextView>(R.id.tv_next).setBackground(resources.getDrawable(R.drawable.bg_logout_next_off))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.logout_next_off_text))
            } else {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !selectAgree
                findViewById<TextView>(R.id.tv_next).setBackground(resources.getDrawable(R.drawable.bg_logout_next_on))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.logout_next_on_text))
            }
        }
        // Covers taps made straight on the checkbox, which the row's click listener never
        // receives, keeping the next view's style in step with the box.
        findViewById<CheckBox>(R.id.cb_select_agree).setOnCheckedChangeListener { _, agree ->
            if (agree) {
                findViewById<TextView>(R.id.tv_next).setBackground(resources.getDrawable(R.drawable.bg_logout_next_on))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.logout_next_on_text))
            } else {
                findViewById<TextView>(R.id.tv_next).setBackground(resources.getDrawable(R.drawable.bg_logout_next_off))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.logout_next_off_text))
            }
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_next), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The box is read at click time. The next view stays clickable while unticked, so
                // only this check and its toast block the step.
                val selectAgree = findViewById<CheckBox>(R.id.cb_select_agree).isChecked
                if (selectAgree) {
                    // onActivityResult checks only resultCode, so request code 1000 is never
                    // compared when the result comes back.
                    startActivityForResult(Intent(this@KALogoutAccount1Activity, KALogoutAccount2Activity::class.java), 1000)
                } else {
                    ToastUtils2.showToast("请先阅读并同意注销协议")
                }
            }

        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_agreement), object : RxUtils.OnEvent {
            override fun onEventClick() {
              KLWebHelper.showWeb (this@KALogoutAccount1Activity,"https://h5.agreements.example/agreement/logoff.html","注销协议",3)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hand the result of the next step back to the caller and close this screen
        if (resultCode == 1000) {
            // Returns this activity's own launch intent as the result data; the data from the
            // second step is not forwarded.
            setResult(1000, intent)
            finish()
        }
    }

}
