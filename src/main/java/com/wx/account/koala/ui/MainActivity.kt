/*
 * Runs the app's main screen, which holds four tab fragments (diary, home, find, alarm) in one
 * container and switches between them by hiding and showing them. initView first loads the user
 * record when online and none is cached, then reuses any tab fragments the fragment manager
 * restored, shows the home tab and wires the four tab buttons. Each tab button has an ll_, tv_ and
 * iv_ view, and the ll_ selected flag is the shared record of which tab is current. onCreate may
 * also query the privacy-password setting and open the passcode screen over this one.
 */
package com.wx.account.koala.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction
import app.alarm.ui.list.AlarmClockFragment
import app.module.core.core.diary.DiaryFragment
import com.wx.account.koala.util.KLUserConfig
import com.wx.account.koala.util.ToastUtils2
import com.gyf.immersionbar.ImmersionBar
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLFromLoginMsg
import com.wx.account.koala.bean.KLUserBeanMsg
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.find.KLFindFragment
import com.wx.account.koala.ui.home.KLHomeFragment
import com.wx.account.koala.ui.home.setting.KLNumberPassActivity
import com.wx.account.koala.util.MmkvUtil
import com.wx.account.koala.util.ObjectUtils
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.SharedPreUtils
import com.wx.account.koala.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class MainActivity:BaseActivity() {

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always gives a gap above 2000 ms and only toasts.
     */
    private var firstTime: Long = 0

    /**
     * Each tab fragment field stays null until that tab is first opened or a restored instance is
     * found in initView; once set, later visits show it again rather than adding a new one.
     */
    private var jZHomeFragment // 主页fragment
            : KLHomeFragment? = null
    private var alarmClockFragment // 闹钟fragment
            : AlarmClockFragment? = null

    private var findFragment: KLFindFragment? = null

    private var diaryFragment:DiaryFragment?=null
    val handler = Handler()


    /**
     * Hides every tab fragment created so far in the caller's transaction; null fields are skipped
     * because those tabs were never added. The caller then adds or shows a single fragment in the
     * same transaction, so only one tab is visible after the commit.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (alarmClockFragment != null) {
            transaction.hide(alarmClockFragment!!)
        }
        if (jZHomeFragment != null) {
            transaction.hide(jZHomeFragment!!)
        }
        if (findFragment != null) {
            transaction.hide(findFragment!!)
        }
        if (diaryFragment!=null){
            transaction.hide(diaryFragment!!)
        }
    }

    var builder: AlertDialog.Builder? = null

    /**
     * Marks the home tab (slot two) as selected. Clicking home while it is still selected
     * therefore does nothing.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val transaction = supportFragmentManager.beginTransaction()
        // On a first start the home fragment is added here without any show call, so it is visible
        // from the start; after a recreation it is already added, so the restored tabs are hidden
        // and it is shown. initView must set jZHomeFragment before this runs or the assertion throws.
        if (jZHomeFragment!!.isAdded) {
            hideFragment(transaction)
            transaction.show(jZHomeFragment!!)
        } else transaction.add(R.id.container, jZHomeFragment!!)
        transaction.commit()
        tv_two.setTextColor(resources.getColor(R.color.colorTab_select))
        iv_two.setImageResource(R.drawable.icon_huojian_select)
        ll_two.setSelected(true)
    }

    /**
     * Resets all four tab buttons to their unselected colour, icon and state. Every tab listener
     * calls this before highlighting its own tab, so at most one ll_ view is selected at a time.
     */
    private fun updateDefault() {
        ll_one.setSelected(false)
        ll_two.setSelected(false)
        ll_three.setSelected(false)
        ll_four.setSelected(false)
        tv_one.setTextColor(resources.getColor(R.color.font_333))
        tv_two.setTextColor(resources.getColor(R.color.font_333))
        tv_three.setTextColor(resources.getColor(R.color.font_333))
        tv_four.setTextColor(resources.getColor(R.color.font_333))
        iv_one.setImageResource(R.drawable.icon_diary_no)
        iv_two.setImageResource(R.drawable.icon_huojian_no)
        iv_three.setImageResource(R.drawable.icon_home_qiangqiu)
        iv_four.setImageResource(R.drawable.icon_alarm_no)
    }
    /**
     * Sends the stored token, leaving it out when it is empty, and handles only two kinds of
     * reply. A 200 reply with data stores the returned token and user and posts KLUserBeanMsg(2).
     * A 501 reply whose message is exactly "请先登录" clears the stored login state, posts
     * KLFromLoginMsg(-1) and then KLUserBeanMsg(2). Any other reply is ignored, and a thrown
     * exception is shown as a toast with its text.
     */
    fun getUserBean(){
        val param: MutableMap<String, String> = LinkedHashMap()
        val token: String = SPUtils.getInstance().getString("token", "")
        if (token.length > 0) {
            param["token"] = token
        }
        userJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = KLRetrofitClient(NEW_URL).service.getToken(param)
                if (result.code == 200 && result.data != null) {
                    // The returned token replaces the stored one, so the next call sends this new
                    // token.
                    SPUtils.getInstance().put("token", result.data!!.token)
                    KLUserConfig.getInstance().userBean = result.data!!
                    EventBus.getDefault().post(KLUserBeanMsg(2))
                } else if (result.code == 501 && !result.message.isNullOrEmpty() && result.message == "请先登录"
                ) {
                    SPUtils.getInstance().put("token", "")
                    KLUserConfig.getInstance().userBean = null
                    EventBus.getDefault().post(KLFromLoginMsg(-1))
                    SharedPreUtils.getInstance().clearAllData()
                    MmkvUtil.set("phone","")
                    ToastUtils2.showToast("登录失效，请重新登录")
                    EventBus.getDefault().post(KLUserBeanMsg(2))
                }
            } catch (e: Exception) {
                ToastUtils2.showToast(e.toString())
            }
        }

    }


    private var userJob: Job? = null
    private var securityJob:Job?=null
    /**
     * The user request is made only when the network is up and no user record is cached. Otherwise
     * it is skipped, and an offline start gets only a toast.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if(isInternetAvailable()){
            if (KLUserConfig.getInstance().userBean==null){
                getUserBean()
            }
        }else{
            ToastUtils2.showToast("网络连接失败")
        }
        // After a recreation the fragment manager has restored the tabs' fragments; keep using them.
        supportFragmentManager.fragments.forEach {
            // Restored fragments are matched by type. Without this, a tab click after recreation
            // would add a second instance of a fragment that is already in the container.
            when (it) {
                is KLHomeFragment -> jZHomeFragment = it
                is AlarmClockFragment -> alarmClockFragment = it
                is KLFindFragment -> findFragment = it
                is DiaryFragment -> diaryFragment = it
            }
        }
        // Creates the home fragment only when none was restored, which keeps the non-null
        // assertions in setDefaultFragment valid.
        if (jZHomeFragment == null) {
            jZHomeFragment = KLHomeFragment()
        }

        setDefaultFragment()

        // All four tab listeners follow the same steps. They return early if the tab is already
        // selected, hide every tab, reset the button styles, log an analytics event, add or show
        // the target fragment, highlight the tab, and commit one transaction.
        ll_one.setOnClickListener {
            if (ll_one.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this,"diary")

            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            // On the first visit the fragment is created and added. Later visits show the same
            // instance, so its state survives switching tabs.
            if (diaryFragment == null) {
                diaryFragment = DiaryFragment()
                transaction.add(R.id.container, diaryFragment!!)
            } else {
                diaryFragment?.let { diaryFragment->
                    transaction.show(diaryFragment)
                }
            }
            tv_one.setTextColor(resources.getColor(R.color.colorTab_select))
            iv_one.setImageResource(R.drawable.icon_diary_select)
            ll_one.setSelected(true)
            transaction.commit()
        }

        ll_four.setOnClickListener {
            if (ll_four.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this,"alarm")

            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (alarmClockFragment == null) {
                alarmClockFragment = AlarmClockFragment()
                transaction.add(R.id.container, alarmClockFragment!!)
            } else {
                alarmClockFragment?.let { transaction.show(it) }
            }
            tv_four.setTextColor(resources.getColor(R.color.colorTab_select))
            iv_four.setImageResource(R.drawable.icon_alarm_select)
            ll_four.setSelected(true)
            transaction.commit()
        }

        ll_two.setOnClickListener {
            if (ll_two.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this,"home")

            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            // initView always sets jZHomeFragment before this listener exists, so in this class
            // only the show branch runs.
            if (jZHomeFragment == null) {
                jZHomeFragment = KLHomeFragment()
                transaction.add(R.id.container, jZHomeFragment!!)
            } else {
                jZHomeFragment?.let { transaction.show(it) }
            }
            tv_two.setTextColor(resources.getColor(R.color.colorTab_select))
            iv_two.setImageResource(R.drawable.icon_huojian_select)
            ll_two.setSelected(true)
            transaction.commit()
        }

        ll_three.setOnClickListener {
            if (ll_three.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this,"faxian")
            ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init()
            if (findFragment == null) {
                findFragment = KLFindFragment()
                transaction.add(R.id.container, findFragment!!)
            } else {
                findFragment?.let { transaction.show(it) }
            }
            tv_three.setTextColor(resources.getColor(R.color.colorTab_select))
            iv_three.setImageResource(R.drawable.icon_home_qiangqiu_select)
            ll_three.setSelected(true)
            transaction.commit()
        }
        // An alarm's notification opens the main screen on the alarm tab.
        if (intent.getIntExtra("open_tab", 0) == 1) {
            // Goes through the alarm tab's click listener, so this selection uses the same hide,
            // highlight and commit steps. Its transaction is committed after the one from
            // setDefaultFragment and hides the home fragment again.
            ll_four.performClick()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops the privacy query from starting the passcode screen after this activity
        // is gone.
        securityJob?.cancel()
    }

    override fun initData() {

    }

    /**
     * Example: a press at 10000 ms toasts and records 10000. A press at 11500 ms (gap 1500)
     * finishes the activity, and a gap of exactly 2000 also finishes it. A press at 12500 ms (gap
     * 2500) only toasts again and resets the timer.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }


    /**
     * The privacy check runs only when the launching intent carries type 1 and
     * ToastUtils2.isLogin() returns true. A non-empty privacyPassword is stored under "pass", and
     * the passcode screen opens with isCode true, the stored isHand flag and formMain 1. A 200
     * reply without a password clears "pass" and resets isHand to false. Other reply codes either
     * send the user to login, when the token is judged invalid, or show the reply's message.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.intent.getIntExtra("type", 0) == 1 && ToastUtils2.isLogin()
            ){
            //判断是否需要隐私密码*
            if(isInternetAvailable()){
                securityJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val result = KLRetrofitClient(NEW_URL).service.getQuerySecurity()
                        if (result.code == 200) {
                            if (result.data != null && ObjectUtils.isNotEmpty(result.data!!.privacyPassword)) {
                                // 需要去隐私检测
                                SharedPreUtils.getInstance().setParam("pass",result.data!!.privacyPassword)
                                val intent = Intent(this@MainActivity, KLNumberPassActivity::class.java)
                                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.putExtra("isCode",true)
                                val isHand = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                                intent.putExtra("isHand",isHand)
                                intent.putExtra("formMain",1)
                                startActivity(intent)
                            } else {
                                SharedPreUtils.getInstance().setParam("pass","")
                                SharedPreUtils.getInstance().setParam("isHand",false)
                            }
                        } else {
                            if(ToastUtils2.isTokenInvalid(result.code,result.message)) {
                                ToastUtils2.toLogin(this@MainActivity)
                            }else {
                                ToastUtils2.showToast(result.message)
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils2.showToast(e.toString())
                    }
                }
            }else{
                ToastUtils2.showToast("网络连接失败")
            }


        }
    }

}
