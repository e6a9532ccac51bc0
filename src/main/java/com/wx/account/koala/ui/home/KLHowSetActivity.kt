/*
 * Shows whether the app may post notifications and offers a button that opens the system
 * notification settings when it may not. On Android O and later, the check also requires the
 * channel with id "Notifa" to be enabled. The state is read in initView and again before settings
 * are launched. It is read once more in onResume, so the label reflects any change the user made
 * in the settings screen after they return.
 */
package com.wx.account.koala.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.wx.account.koala.R
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.NotificationsUtils
import com.wx.account.koala.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_how_set.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class KLHowSetActivity : BaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_how_set
    }

    override fun initData() {
        iv_back.onClick {
            finish()
        }
        tv_go.onClick {
            openNotificationSettings()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        // Sets both the label and the button's enabled state; the button stays enabled only while
        // something is still off.
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelEnabled =
                NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && channelEnabled) {
                tv_go.text = "已开启"
                tv_go.isEnabled = false
            } else {
                tv_go.text = "去开启"
                tv_go.isEnabled = true
            }
        } else {
            if (notificationEnabled) {
                tv_go.text = "已开启"
                tv_go.isEnabled = false
            } else {
                tv_go.text = "去开启"
                tv_go.isEnabled = true
            }
        }
    }
    /**
     * These cache the results of the last check, and initView, openNotificationSettings and
     * refreshStatus each overwrite them before using them.
     */
    var notificationEnabled = false
    var channelEnabled = false
    val REQUEST_NOTIFICATION_SETTINGS = 1

    private fun openNotificationSettings() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa");
            // Settings open only if something is still off, and the package-name extra points the
            // settings screen at this app.
            if (!notificationEnabled || !channelEnabled) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // Before O, the settings screen takes the package and uid under these plain extra
                // keys instead of the O+ extra.
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", applicationInfo.uid);
                startActivityForResult(intent, REQUEST_NOTIFICATION_SETTINGS);
            }
        }
    }

    /**
     * The label and the button's state follow the current setting.
     */
    private fun refreshStatus() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa");
            if (notificationEnabled && channelEnabled) {
                tv_go.text = "已开启"
            } else {
                tv_go.text = "去开启"
            }
        } else {
            try {
                if (notificationEnabled) {
                    tv_go.text = "已开启"
                } else {
                    tv_go.text = "去开启"
                }
            } catch (e: Exception) {
            }
        }
        // The enabled state is derived from the label text, so this literal must match the one set
        // above exactly. The button is enabled only while it shows the not-yet-enabled label.
        tv_go.isEnabled = tv_go.text == "去开启"
    }

    override fun onResume() {
        super.onResume()
        refreshStatus()
    }
}
