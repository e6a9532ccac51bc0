/*
 * Shows the help notes screen. A top bar has a back button that closes the screen and a right-hand
 * entry that opens KLFeedbackActivity, and below it sit eight entries. Each entry is wired through
 * RxUtils.doubleClick and opens HelpNotesDetailsActivity with its own label string, which is the
 * only thing that differs between them. initData loads nothing, so all content comes from the
 * layout and these labels; start opens the screen with no extras.
 */
package com.wx.account.koala.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.mine.KLFeedbackActivity
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.StatusBarUtil
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

/**
 * 帮助须知
 * */
class HelpNotesActivity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_help_notes

    /**
     * Every view here is found with findViewById, so each id must exist in the content view when
     * this runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "帮助须知"
        // The right title's text comes from a string resource, and tapping it opens the feedback
        // screen.
        findViewById<TextView>(R.id.tv_right_title).textResource = R.string.feed_back_boat_stone_007
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener(object : View.OnClickListener{
             override fun onClick(v: View?) {
                this@HelpNotesActivity.startActivity<KLFeedbackActivity>()
             }
         })
        // The second argument to launch is the only value that changes from entry to entry, and
        // the details screen receives it exactly as written.
        RxUtils.doubleClick(findViewById(R.id.help_notes_vivo), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"vivo")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_oppo), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"oppo")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_xiaomi), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"小米")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_huawei), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"华为")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_360), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"360手机卫士")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_baidu), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"百度手机卫士")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_liebao), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"猎豹清理大师")
            }
        })
        RxUtils.doubleClick(findViewById(R.id.help_notes_tencent), object : RxUtils.OnEvent{
            override fun onEventClick() {
                HelpNotesDetailsActivity.launch(this@HelpNotesActivity,"腾讯手机管家")
            }
        })
    }

    /**
     * Nothing is loaded here; the screen depends only on its layout and on initView.
     */
    override fun initData() {

    }

    companion object {
        /**
         * Starts the screen from any Activity, with no extras or flags.
         */
        fun start(activity: Activity){
            activity.startActivity(Intent(activity,HelpNotesActivity::class.java))
        }
    }
}
