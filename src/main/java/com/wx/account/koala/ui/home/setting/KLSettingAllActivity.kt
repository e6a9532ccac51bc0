/*
 * Builds the settings screen: initData restores and stores a push switch in shared preferences,
 * shows the installed versionName, and registers click handlers through RxUtils.doubleClick. Most
 * handlers log an analytics event and then open another screen or close this one. The version row
 * launches a coroutine on the main dispatcher that fetches an update config, parses its JSON into
 * KLUpdateInfoBean, and then shows an UpdateDialog or a toast. The job is kept in a field so that
 * onDestroy can cancel it.
 */
package com.wx.account.koala.ui.home.setting

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLUpdateInfoBean
import com.wx.account.koala.bean.KLUpdateRequest
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.mine.KLFeedbackActivity
import com.wx.account.koala.ui.wb.KLWebHelper
import com.wx.account.koala.util.AppSizeUtils
import com.wx.account.koala.util.AppUtils
import com.wx.account.koala.util.ChannelUtil
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import app.common.core.ext.dialog.UpdateDialog
import com.wx.account.koala.util.ToastUtils2

class KLSettingAllActivity : BaseActivity() {

    /**
     * Holds the dialog from the latest newer-version result; each such result creates and shows a
     * new one.
     */
    private var versionDialog:UpdateDialog?=null
    /**
     * Each tap on the version row replaces this reference with the newest launched job.
     */
    private var updateJob: Job? = null

    override fun initView(savedInstanceState: Bundle?){
        StatusBarUtil.setPaddingSmart(this,findViewById(R.id.rl_top));
        StatusBarUtil.darkMode(this,false)
    }

    override fun initData() {
        // The stored "isPush" value (default false) is applied before the listener is attached, so
        // restoring the state writes nothing back. Each later toggle stores the new value, and the
        // as Boolean cast fails if another type was saved under that key.
        findViewById<CheckBox>(R.id.iv_switch).isChecked = SharedPreUtils.getInstance().getParam("isPush",false) as Boolean
        //推送开关
        findViewById<CheckBox>(R.id.iv_switch).onCheckedChange { _, isChecked ->
            SharedPreUtils.getInstance().setParam("isPush",isChecked)
        }
        // Flags 0 read only this app's basic package info. The text shows versionName, while the
        // update check below reads AppUtils.getAppVersionName.
        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        //设置code
        findViewById<TextView>(R.id.tv_code).text = packageInfo.versionName
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_version),object :RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@KLSettingAllActivity,"jcgx")

                // The request names the app source, the install channel, and the config key whose
                // value carries the update JSON.
                val request = KLUpdateRequest().apply {
                    appSource = "kljz"
                    channelName = ChannelUtil.getChannel(this@KLSettingAllActivity)
                    configKey = "version_message_info"
                }

                // Connectivity is checked before launching, so an offline tap gives "network
                // connection failed" rather than the exception's text from the catch.
                if (isInternetAvailable()) {
                    // The job is kept in updateJob, which onDestroy cancels, so the request ends with
                    // the screen.
                    updateJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val klBaseResponse = KLRetrofitClient(NEW_URL).service.getUpdate(request)
                            val bean = klBaseResponse.data
                            // All three checks must pass: code 200, non-null data and a non-empty
                            // configValue. For example, code 200 with null data skips the parse
                            // and ends in the last branch, which shows the up-to-date toast.
                            if (klBaseResponse.code == 200 && bean != null && !bean.configValue.isNullOrEmpty()) {
                                val updateBean = Gson().fromJson(bean.configValue, KLUpdateInfoBean::class.java)
                                // Only status 1 leads to a version comparison; any other status
                                // shows the up-to-date toast even when the JSON parsed. With
                                // status 1 but a null bean or a null versionId, nothing is shown.
                                if (bean.status == 1) {
                                    if (updateBean != null && updateBean.versionId != null) {
                                        val localVersion = AppUtils.getAppVersionName()
                                        // The local versionName is compared with the server's
                                        // versionId string; the dialog opens only when isNewerVersion
                                        // reports the server version as newer.
                                        if (AppSizeUtils.isNewerVersion(localVersion, updateBean.versionId!!)) {
                                            // A null versionBody, downloadUrl or mustUpdate throws
                                            // here before the dialog is built, so no dialog opens
                                            // and the catch shows the error.
                                            versionDialog = UpdateDialog(this@KLSettingAllActivity,updateBean.versionId!!,updateBean.versionBody!!,updateBean.downloadUrl!!,updateBean.mustUpdate!!)
                                            versionDialog?.show()
                                        } else ToastUtils2.showToast("您已是最新版本")
                                    }
                                } else ToastUtils2.showToast("您已是最新版本")
                            } else if (ToastUtils2.isTokenInvalid(klBaseResponse.code, klBaseResponse.message)){
                                // This check runs only when the success test failed, so a valid
                                // config never sends the user to login.
                                ToastUtils2.toLogin(this@KLSettingAllActivity)
                            } else {
                                // A 200 with no config is up to date; another code shows the server's message.
                                ToastUtils2.showToast(if (klBaseResponse.code == 200) "您已是最新版本" else klBaseResponse.message)
                            }
                        } catch (e: Exception) {
                            // Any thrown error, whether from the network call, the Gson parse or a
                            // null field forced with !!, is shown as the error it is.
                            ToastUtils2.showToast(e.toString())
                        }
                    }
                }
                else{
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_pass),object :RxUtils.OnEvent{
            override fun onEventClick() {
                // The password screen opens, and its event is logged, only for a logged-in user;
                // otherwise a toast asks the user to sign in.
                if (ToastUtils2.isLogin()){
                    startActivity(Intent(this@KLSettingAllActivity, KLPasswordActivity::class.java))
                    MobclickAgent.onEvent(this@KLSettingAllActivity,"password")
                }else{
                    ToastUtils2.showToast("请先登录")
                }
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_help),object :RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@KLSettingAllActivity,"help")
                // Help passes a full page address with type 3, while the agreement rows below pass
                // a key with type 0; KLWebHelper receives both forms.
                KLWebHelper.showWeb(this@KLSettingAllActivity,"https://h5.app-help.example/agreement/help.html","帮助",3)
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_opinion),object :RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@KLSettingAllActivity,"feedback")
                startActivity(Intent(this@KLSettingAllActivity,KLFeedbackActivity::class.java))
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.rl_xy),object :RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@KLSettingAllActivity, "user_agreement")
                KLWebHelper.showWeb(this@KLSettingAllActivity,"user_agreement","用户协议",0)
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_privacy),object :RxUtils.OnEvent{
            override fun onEventClick() {
                MobclickAgent.onEvent(this@KLSettingAllActivity, "privacy")
                KLWebHelper.showWeb(this@KLSettingAllActivity,"privacy_agreement","隐私协议",0)
            }
        })

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back),object :RxUtils.OnEvent{
            override fun onEventClick() {
                // Closing the activity leads to onDestroy, which cancels any running update
                // request.
                finish()
            }
        })
    }

    /**
     * Supplies the layout resource for this screen to BaseActivity.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_setting_all_kl
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips cancelling when no check was started; cancelling a job that has
        // already finished has no effect.
        updateJob?.cancel()
    }

}
