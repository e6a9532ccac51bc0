/*
 * Shows one month's budget, a total plus a list of category budgets, and lets the user create,
 * edit and clear them through popup windows. The month arrives as the "month" intent extra in
 * initView, and requestBudget loads that month's budgets into shared fields: monthTotalBudget,
 * monthBudgetId, typeJDBudgetList and typeTotalBudget. showEditPopup leads to showAppendPopup,
 * which validates the typed amount and hands it to createBudget to POST a new budget or PUT an
 * edit. Every successful write or delete of a category calls requestBudget(false), so the screen
 * is always redrawn from the server rather than patched locally. Each request runs in a
 * Main-dispatcher coroutine whose Job is kept in a field so onDestroy can cancel it.
 */
package com.wx.account.koala.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.umeng.analytics.MobclickAgent
import com.wx.account.koala.R
import com.wx.account.koala.api.KLApiResult
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLBudgetBean
import com.wx.account.koala.bean.KLCreateBudgetBean
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.util.RxUtils
import com.wx.account.koala.util.StatusBarUtil
import com.wx.account.koala.util.isInternetAvailable

import java.math.BigDecimal

import kotlinx.android.synthetic.main.head_model_budget.*
import kotlinx.android.synthetic.main.kl_budget_layout.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.textColor

import com.wx.account.koala.util.ToastUtils2
import com.common.core.ui.adapter.JDBudgetAdapter
import com.common.core.ui.dialog.TipDialog

/**预算*/
class KLBudgetActivity : BaseActivity() {

    //当前重新设置预算的月份时间
    var yearMonth = ""
    //当前月份预算的id
    var monthBudgetId: Long = 0
    /**
     * Created in initView; initData dereferences it with !!, so initView must run before initData.
     */
    var budgetAdapter: JDBudgetAdapter? = null
    var billName = "" //账单的名称
    /**
     * Holds every entry whose budgetType is not 1, in server order; requestBudget clears and
     * refills it in place, and child-click positions index into it.
     */
    var typeJDBudgetList: MutableList<KLBudgetBean> = arrayListOf() // 分类预算集合
    /**
     * Decimal amounts kept as strings and parsed with BigDecimal wherever they are compared or
     * summed; both are reset to "0" at the start of each successful load.
     */
    var monthTotalBudget = "0" //当前月的预算总额
    var typeTotalBudget = "0" //当前分类预算总额
    /**
     * Each field holds only the latest job for its request kind: launch for loading, launch1 for
     * create, launch2 for edit, launch3 for delete. onDestroy cancels whatever each field holds at
     * that moment.
     */
    private var launch: Job? = null
    var  launch1: Job? = null
    private var launch2: Job? = null
    var launch3: Job? = null
    override fun setLayoutId(): Int {
        return R.layout.kl_budget_layout
    }

    /**
     * Wires the click handlers; relies on budgetAdapter having been set in initView.
     */
    override fun initData() {

        iv_back.setOnClickListener {

            finish()
        }

        //编辑预算
        RxUtils.doubleClick(tv_edit, object : RxUtils.OnEvent {
            override fun onEventClick(){

                // Opens the total-budget edit popup; monthBudgetId is whatever the last load found
                // for the type-1 entry, or 0 if none has been loaded yet.
                showEditPopup(true,"",monthBudgetId,"0")

            }

        })

        //添加预算
        RxUtils.doubleClick(rl_append_budget, object : RxUtils.OnEvent {
            override fun onEventClick(){

                // Request code 100 is matched in onActivityResult, which reads the picked category
                // name from the result.
                if (isInternetAvailable()) {
                    //获取选择的账单名字
                    startActivityForResult(Intent(this@KLBudgetActivity,
                        KLAppendBudgetActivity::class.java), 100)
                }else{
                    ToastUtils2.showToast("网络连接失败")
                }

            }

        })

        //编辑分预算
        budgetAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped row's budgetName, id and budgetAmount must all be non-null, or the !!
                // below throws.
                val budget = typeJDBudgetList[position]
                when (view.id) {
                    R.id.tv_edit -> {

                        showEditPopup(false,budget?.budgetName!!,budget.id!!,budget.budgetAmount!!)
                    }
                }

            }
        })

    }

    /**
     * Builds the list with its header, derives the month label and starts the first load, which
     * may open the first-time total-budget popup.
     */
    override fun initView(savedInstanceState: Bundle?) {

        //设置titlebar高度
        StatusBarUtil.setPaddingSmart(this,rl_title)

        MobclickAgent.onEvent(this,"budget")

        //设置为竖向排列
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_budget.layoutManager = mLayoutManager
        //设置适配器
        budgetAdapter = JDBudgetAdapter()
        rv_budget.adapter = budgetAdapter
        val headView = LayoutInflater.from(this).inflate(
            R.layout.head_model_budget, null)
        // The month summary views written by requestBudget (tv_budget, tv_expend, circle_pgbar and
        // so on) come from this header.
        budgetAdapter!!.addHeaderView(headView)

        //获取需要设置预算的月份
        yearMonth = intent.getStringExtra("month")!!
        //切割取得月份
        var monthStr = yearMonth.split("-")[1]
        //判断当前是否是单月
        val firstDigit = monthStr.substring(0,1)
        // Drops a leading zero from the month part, so "03" becomes "3" and the label reads
        // "3月总预算", while "12" stays as it is; an empty month part would make substring throw.
        if(firstDigit == "0"){
            //补0了
            monthStr = monthStr.substring(1,2)
        }
        tv_month_budget.text = monthStr + "月总预算"

        tv_video.visibility =  View.INVISIBLE

        //请求数据
        requestBudget(true)

    }

    //请求当前月份预算
    fun requestBudget(isFirst: Boolean) {

        // With no network, no coroutine starts and only a toast is shown.
        if (isInternetAvailable()) {

            // Any exception in the request or in parsing the response, such as a null data or a
            // non-numeric percentage, is caught below and shown as a toast.
            launch = CoroutineScope(Dispatchers.Main).launch {
                try{

                    //请求是否有设置当前月份的预算
                    val monthBudgetListBean: KLApiResult<List<KLBudgetBean>> =
                        KLRetrofitClient(NEW_URL).service.getMonthBudget(yearMonth)
                    dismissProgressDialog()
                    if(monthBudgetListBean.code == 200){

                        // The list and both totals are reset before the loop, so a reload replaces
                        // the old values instead of adding to them.
                        val budgets = monthBudgetListBean.data!!
                        typeJDBudgetList.clear()
                        monthTotalBudget = "0"
                        typeTotalBudget = "0"

                        for (budget in budgets) {

                            // Any type other than 1 counts as a category, and its amount is added
                            // exactly with BigDecimal; for example "100" plus "50.5" gives
                            // typeTotalBudget "150.5".
                            if (budget.budgetType != 1) {
                                typeJDBudgetList.add(budget)
                                typeTotalBudget = BigDecimal(typeTotalBudget).add(BigDecimal(budget.budgetAmount!!)).toString()
                            } else {
                                // If the response has several type-1 entries, the last one wins;
                                // if it has none, monthTotalBudget stays "0" while monthBudgetId
                                // and the header views keep their previous values.
                                monthTotalBudget = budget.budgetAmount!!
                                tv_budget.text = monthTotalBudget
                                tv_expend.text = budget.expendAmount.toString()
                                //获取月预算信息
                                monthBudgetId = budget.id!!
                                // A null flag is treated as not overspent.
                                if (budget.overspendingFlag == true) { //超出预算
                                    ll_no_exceed.visibility = View.GONE
                                    tv_exceed.visibility = View.VISIBLE
                                    // When overspent, the ring is filled to 100 and the balance is
                                    // shown in the warning colour instead of a percentage.
                                    circle_pgbar.setProgress(100, true)
                                    tv_residue.text = budget.budgetBalanceAmount.toString()
                                    tv_residue.textColor = Color.parseColor("#F64C27")
                                } else {//没超出预算
                                    ll_no_exceed.visibility = View.VISIBLE
                                    tv_exceed.visibility = View.GONE
                                    var percent = 0
                                    // Only the integer part before the dot is used, and a trailing
                                    // "%" is stripped, so "37.5%" shows 37 and "40%" shows 40.
                                    if (budget.budgetBalancePercentage!!.contains(".")) {
                                        val percentageArr =
                                            budget.budgetBalancePercentage!!.split(".")
                                        if (percentageArr[0].contains("%")) {
                                            percent = percentageArr[0].substring(
                                                0,
                                                percentageArr[0].length.minus(1)
                                            ).toInt()
                                        } else {
                                            percent = percentageArr[0].toInt()
                                        }
                                    } else {
                                        // Covers a value with no dot, such as "40%" giving 40 or
                                        // "40" giving 40; any other non-numeric text throws
                                        // NumberFormatException, which the outer catch turns into
                                        // a toast.
                                        percent = budget.budgetBalancePercentage!!.removeSuffix("%").toInt()
                                    }
                                    tv_percent.text = "${percent}%"

                                    // The ring shows the remaining percentage taken from the
                                    // server text, not one computed from the amounts.
                                    circle_pgbar.setProgress(percent, false)
                                    tv_residue.text = budget.budgetBalanceAmount.toString()
                                    tv_residue.textColor = Color.parseColor("#383838")
                                }
                            }
                        }


                        // Only the first load with an empty response opens the total-budget popup
                        // with isFirst true, so cancelling it closes the activity. Later loads
                        // always refresh the list, even when it is empty.
                        if (isFirst && budgets.size == 0) {
                            showAppendPopup("每月总预算", 1, monthBudgetId, true, false,"0")
                        } else {
                            budgetAdapter!!.setList(typeJDBudgetList)
                            budgetAdapter!!.notifyDataSetChanged()
                        }

                    }else{

                        // For a non-200 code, an expired login sends the user to the login screen;
                        // any other error shows the server message.
                        if (ToastUtils2.isTokenInvalid(monthBudgetListBean.code, monthBudgetListBean.message)) {//登录过期了
                            ToastUtils2.toLogin(this@KLBudgetActivity)
                        }else{
                            ToastUtils2.showToast(monthBudgetListBean.message)
                        }

                    }


                }catch (e: Exception){
                    dismissProgressDialog()
                    ToastUtils2.showToast(e.toString())
                }

            }

        }else{
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }

    }

    /**
     * resultCode is not checked; any result for request 100 that carries data opens the
     * new-category popup, and the billName extra must be present.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 100 && data != null){
            //获取账单的名字
            billName = data.getStringExtra("billName")!!
            // id 0, isFirst false and isEdit false make this a new category budget, posted by
            // createBudget with billName as its name.
            showAppendPopup("每月${billName}预算", 2, 0,false,false,"0")

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
        launch1?.cancel()
        launch2?.cancel()
        launch3?.cancel()
    }

    /**一键设置预算 budgetType : 预算类型：1->总预算，2->分类预算  */
    fun showAppendPopup(title: String,budgetType : Int,id: Long,isFirst : Boolean,isEdit : Boolean,typeAmount : String){

        val mPopView =
            LayoutInflater.from(this).inflate(R.layout.popup_append_budget, null)
        val mPopupWindow =
            PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        // Read by the dismiss listener to tell a submit from a plain close.
        var isCreated = false

        val tv_head = mPopView.findViewById<TextView>(R.id.tv_head)
        val et_budget = mPopView.findViewById<EditText>(R.id.et_budget)
        val tv_cancel = mPopView.findViewById<TextView>(R.id.tv_cancel)
        val tv_sure = mPopView.findViewById<TextView>(R.id.tv_sure)
        val fl_close = mPopView.findViewById<FrameLayout>(R.id.fl_close)

        //设置传递的参数
        tv_head.text = title

        //点击取消
        tv_cancel.setOnClickListener {

            //一键设置预算没取消直接关闭这个页面
            if(isFirst){
                mPopupWindow.dismiss()
                finish()
            }else{
                mPopupWindow.dismiss()
            }


        }

        // Shared by the text watcher and the submit button: textStr always holds the latest text,
        // and isSure says whether it last validated.
        var textStr = ""
        var isSure = false
        et_budget.addTextChangedListener(object :  TextWatcher{
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Runs on every edit. Splitting on "." gives the integer part, so ".5" yields an empty
            // leftNum.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                if(s.length > 0){
                    textStr = s.toString()

                    val dotArr: List<String> = textStr.split(".")
                    var leftNum = ""
                    var rightNum = ""
                    if (dotArr.isNotEmpty()) {
                        leftNum = dotArr[0]
                    }

                    if (dotArr.size > 1) {
                        rightNum = dotArr[1]
                    }
                    // A leading dot only shows a hint, throttled by RxUtils.canClick(), and leaves
                    // isSure as it was.
                    if (leftNum == "") {
                        //点击过快
                        if (!RxUtils.canClick()) {
                            return
                        }
                        ToastUtils2.showToast("金额值请在小数点前保留至少一位数字！")

                    } else {
                        try {
                            // The whole text is checked, so "1.2.3" is refused; a value below 0.01
                            // or an invalid one turns submit off again. textStr always holds the
                            // latest text, even when it is invalid.
                            if (BigDecimal(textStr) < BigDecimal("0.01")) {
                                isSure = false
                                tv_sure.setBackgroundResource(R.drawable.bg_budget_sure_default)
                                ToastUtils2.showToast("金额值必须大于0.01")
                            } else {

                                isSure = true
                                tv_sure.setBackgroundResource(R.drawable.bg_budget_sure)
                            }

                        } catch (e: Exception) {
                            //请输入正确金额
                            isSure = false
                            tv_sure.setBackgroundResource(R.drawable.bg_budget_sure_default)
                            ToastUtils2.showToast("金额值不合法")
                        }
                    }

                }else{
                    // Clearing the field turns submit off.
                    isSure = false
                    tv_sure.setBackgroundResource(R.drawable.bg_budget_sure_default)
                }


            }

        })

        // Does nothing unless the current text passed validation.
        tv_sure.setOnClickListener {

            //提交数据
            if(isSure){

                if(budgetType == 1){//设置的是月总预算

                    if(isEdit){//修改本月总预算

                        // With an existing total above 0, a new total below the category sum is
                        // refused with a dialog. For example, categories of 300 and a new total of
                        // 250 give -50, so no request is sent, though the popup still closes
                        // below.
                        if(BigDecimal(monthTotalBudget).toDouble() > 0){

                            if(BigDecimal(textStr).subtract(BigDecimal(typeTotalBudget)).toDouble() < 0){//低于原有的分类预算
                                TipDialog(this,"当前修改的本月总预算已低于分类总预算，请重新修改本月总预算").show()
                            }else{

                                createBudget(textStr,budgetType,id,isEdit)

                            }
                        }else{//原有本月总预算为0

                            // An existing total of 0 is replaced by posting a new budget (isEdit
                            // false) instead of editing through PUT.
                            createBudget(textStr,budgetType,id,false)

                        }


                    }else{//创建本月总预算
                        createBudget(textStr,budgetType,id,isEdit)
                    }
                }else{//设置的是分类预算

                    //创建或编辑分类预算
                    createBudget(textStr,budgetType,id,isEdit)

                    //判断是否大于总预算，只提示
                    val finalTypeTotal = if(isEdit){

                        (BigDecimal(typeTotalBudget).subtract(
                            BigDecimal(typeAmount)).add(
                            BigDecimal(textStr)))

                    }else{
                        // For a new category, the new amount is simply added; for example 500 +
                        // 100 = 600 against a total of 550 shows the notice.
                        BigDecimal(typeTotalBudget).add(
                            BigDecimal(textStr)
                        )
                    }

                    if(finalTypeTotal > BigDecimal(monthTotalBudget)){
                        TipDialog(this,"分类预算之和已超过总预算，将自动更新总预算。").show()
                    }
                }

                //已提交，关闭弹窗时不再退出页面
                isCreated = true
                // isCreated is set before dismissing because dismiss runs the listener at once; in
                // the other order, a first-time popup would finish the activity even after a
                // submit.
                mPopupWindow.dismiss()

            }

        }

        // Runs on every dismissal, including those from the buttons, so closing a first-time popup
        // without submitting leaves the screen.
        mPopupWindow.setOnDismissListener {
            if (isFirst && !isCreated) {
                finish()
            }
        }

        // A full-screen, focusable popup centred over the activity.
        mPopupWindow.showAtLocation(mPopView, Gravity.CENTER, 0, 0)


    }

    //设置预算 1 创建月预算 2 创建预算分类
    fun createBudget(budgetAmount : String,budgetType: Int,id: Long,isEdit : Boolean){

        // yearMonth ties the budget to the month shown on this screen.
        val kLCreateBudgetBean = KLCreateBudgetBean()
        kLCreateBudgetBean.budgetAmount = BigDecimal(budgetAmount)
        kLCreateBudgetBean.budgetType = budgetType
        kLCreateBudgetBean.yearMonthPeriod = yearMonth

        // Type-2 budgets take billName: the picked category, or the row's name when editing.
        if(budgetType == 2){  //预算类型：1-总预算（不填写预算分类名称），2-分类预算（预算名称传账单分类名称）
            // For type 1 the name field is left unset.
            kLCreateBudgetBean.budgetName = billName
        }

        //编辑预算  true  新建预算  false
        if(isEdit){
            // Edits send the existing id through putBudget; new budgets go through
            // postCreateBudget without an id. Both log a separate analytics event.
            kLCreateBudgetBean.id = id
            MobclickAgent.onEvent(this,"editBudget")

            if (isInternetAvailable()) {
                //请求接口
                launch2 = CoroutineScope(Dispatchers.Main).launch {
                    try{
                        val result: KLApiResult<String> =
                            KLRetrofitClient(NEW_URL).service.putBudget(kLCreateBudgetBean)

                        dismissProgressDialog()

                        if(result.code == 200){
                            requestBudget(false)
                        }else{
                            if (ToastUtils2.isTokenInvalid(result.code, result.message)) {//登录过期了
                                ToastUtils2.toLogin(this@KLBudgetActivity)
                            }else{
                                ToastUtils2.showToast(result.message)
                            }
                        }

                    }catch (e: Exception){

                        dismissProgressDialog()
                        ToastUtils2.showToast(e.toString())

                    }

                }
            }else{
                dismissProgressDialog()
                ToastUtils2.showToast("网络连接失败")
            }

        }else{
            MobclickAgent.onEvent(this,"createBudget")

            if (isInternetAvailable()) {
                //请求接口
                launch1 = CoroutineScope(Dispatchers.Main).launch {
                    try{
                        val result: KLApiResult<String> =
                            KLRetrofitClient(NEW_URL).service.postCreateBudget(kLCreateBudgetBean)

                        dismissProgressDialog()

                        if(result.code == 200){
                            requestBudget(false)
                        }else{
                            if (ToastUtils2.isTokenInvalid(result.code, result.message)) {//登录过期了
                                ToastUtils2.toLogin(this@KLBudgetActivity)
                            }else{
                                ToastUtils2.showToast(result.message)
                            }
                        }

                    }catch (e: Exception){

                        dismissProgressDialog()
                        ToastUtils2.showToast(e.toString())

                    }

                }
            }else{
                dismissProgressDialog()
                ToastUtils2.showToast("网络连接失败")
            }


        }

    }

    /*******
     *@function: 编辑弹窗，isMonth 为 true 时编辑总预算，否则编辑分类预算
     */
    fun showEditPopup(isMonth : Boolean,typeName : String,id : Long,typeAmount : String){

        val mPopView =
            LayoutInflater.from(this).inflate(R.layout.popup_edit_budget, null)
        val mPopupWindow =
            PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

        val tv_edit_budget = mPopView.findViewById<TextView>(R.id.tv_edit_budget)
        val tv_clear_budget = mPopView.findViewById<TextView>(R.id.tv_clear_budget)
        val tv_sure = mPopView.findViewById<TextView>(R.id.tv_sure)

        // For a category named X, the title becomes "每月X预算" and budgetType becomes 2; for the
        // total, the title is fixed and budgetType is 1.
        var title = ""
        var budgetType = 1
        if(isMonth){
            tv_edit_budget.text = "编辑总预算"
            tv_clear_budget.text = "清除总预算"
            title = "每月总预算"
            budgetType = 1
        }else{
            tv_edit_budget.text = "编辑${typeName}预算"
            tv_clear_budget.text = "清除${typeName}预算"
            title = "每月${typeName}预算"
            budgetType = 2
        }

        //编辑预算
        tv_edit_budget.setOnClickListener(object : View.OnClickListener {
            // A click arriving while RxUtils.canClick() is false is ignored by the empty branch.
            override fun onClick(v: View?) {

                //点击过快
                if (!RxUtils.canClick()) {

                }else{
                    // billName must be set before opening the popup, because createBudget reads it
                    // for type-2 budgets; for the total, typeName is "" and budgetType 1 makes
                    // createBudget ignore billName.
                    billName = typeName
                    // Opens the amount popup in edit mode with isFirst false, then closes this
                    // menu.
                    showAppendPopup(title, budgetType, id,false,true,typeAmount)
                    mPopupWindow.dismiss()
                }

            }

        })

        //取消按钮
        tv_sure.setOnClickListener(object : View.OnClickListener {
            // This button only closes the menu.
            override fun onClick(v: View?) {
                mPopupWindow.dismiss()
            }
        })

        //清空预算
        tv_clear_budget.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                //点击过快
                if (!RxUtils.canClick()) {

                }else{
                    if (isInternetAvailable()) {
                        //请求接口
                        launch3 = CoroutineScope(Dispatchers.Main).launch {
                            try{
                                val result: KLApiResult<String> =
                                    KLRetrofitClient(NEW_URL).service.deleteBudget(id)

                                dismissProgressDialog()

                                if(result.code == 200){
                                    if(isMonth){//如果是删除的本月预算
                                        finish()
                                    }else{
                                        requestBudget(false)
                                    }
                                }else{
                                    if (ToastUtils2.isTokenInvalid(result.code, result.message)) {//登录过期了
                                        ToastUtils2.toLogin(this@KLBudgetActivity)
                                    }else{
                                        ToastUtils2.showToast(result.message)
                                    }
                                }

                            }catch (e: Exception){

                                dismissProgressDialog()
                                ToastUtils2.showToast(e.toString())

                            }

                        }
                    }else{
                        dismissProgressDialog()
                        ToastUtils2.showToast("网络连接失败")
                    }
                    // The menu closes as soon as the request is launched, without waiting for its
                    // result.
                    mPopupWindow.dismiss()
                }

            }

        })

        mPopupWindow.showAtLocation(mPopView, Gravity.CENTER, 0, 0)


    }


}
