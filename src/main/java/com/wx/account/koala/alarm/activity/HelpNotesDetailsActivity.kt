/*
 * Shows a help-notes image for one phone brand or security app. launch stores the name in a
 * companion field and starts the activity. initView puts the name after the title prefix and wires
 * two back controls and a feedback button, and initData maps the name to an image. The name is
 * shared static state rather than an Intent extra, so opening this screen without launch shows
 * whatever value was last stored, which is empty at first.
 */
package com.wx.account.koala.alarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.mine.KLFeedbackActivity
import com.wx.account.koala.util.StatusBarUtil

class HelpNotesDetailsActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_help_notes_details
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "帮助须知-$learnHowUseBrand"
        // The feedback icon is set as the background of the right-hand title view, and that view
        // then opens the feedback screen.
        findViewById<TextView>(R.id.tv_right_title).setBackgroundResource(R.mipmap.icon_feedback)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            startActivity(Intent(this, KLFeedbackActivity::class.java))
        }
        findViewById<TextView>(R.id.help_notes_details_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // Matching is exact string equality, so a name like "Vivo" or any unlisted name picks no
        // branch, and the image view keeps whatever the layout gives it.
        when (learnHowUseBrand) {
            "华为" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_huawei) }
            "vivo" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_vivo) }
            "oppo" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_oppo) }
            "小米" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_xiaomi) }
            "百度手机卫士" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_baishou) }
            "360手机卫士" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_360) }
            "腾讯手机管家" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_qiangu) }
            "猎豹清理大师" -> findViewById<ImageView>(R.id.help_notes_details_image).apply { setImageResource(R.mipmap.help_notes_details_lieshou) }
        }
    }

    companion object {
        // Brand whose help notes are shown; set before the activity is launched
        private var learnHowUseBrand = ""

        /**
         * Each call overwrites the stored name for every later instance; title is the brand name,
         * not a screen title.
         */
        fun launch(activity: Activity, title: String) {
            learnHowUseBrand = title
            activity.startActivity(Intent(activity, HelpNotesDetailsActivity::class.java))
        }
    }
}
