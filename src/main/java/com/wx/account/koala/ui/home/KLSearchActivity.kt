/*
 * Searches the user's bills by a text fragment and shows the matches as a sectioned list, with
 * pull-to-refresh, paging and a tap-through to bill details. initView creates the adapter over
 * listData. initData wires the refresh layout, item clicks, the cancel button and the text
 * watcher, and each of these calls getData with the current search text. getData sends page,
 * pageSize and likeName to the search endpoint in a main-thread coroutine, then rebuilds or
 * extends listData and notifies the adapter. Callers set isRefresh and isLoadMore before calling
 * getData; the flags choose both how results are merged and which indicator is stopped.
 */
package com.wx.account.koala.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wx.account.koala.R
import com.wx.account.koala.adapter.KLSearchBillAdapter
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLSearchBillBean
import com.wx.account.koala.ext.isTokenExpired
import com.wx.account.koala.ext.showToast
import com.wx.account.koala.ext.toLogin
import com.wx.account.koala.ui.base.BaseActivity
import com.wx.account.koala.ui.home.bill.KLBillDetailsActivity
import com.wx.account.koala.util.ContainsEmojiEditText
import com.wx.account.koala.util.isInternetAvailable
import com.wx.account.koala.util.StatusBarUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class KLSearchActivity:BaseActivity()  {
    override fun setLayoutId(): Int=R.layout.activity_search

    var searchBillAdapter: KLSearchBillAdapter? = null

    /**
     * Flat list that the adapter shows: each matching bean becomes a header entry
     * KLSearchSection(true, bean), followed by one entry per bill in its userAccountBooks, so
     * adapter positions index straight into this list.
     */
    var listData: MutableList<KLSearchSection> = ArrayList()
    /**
     * One-based page number: a refresh or new text resets it to 1, and load-more raises it by one
     * before the request.
     */
    var page = 1
    var pageSize = 15
    /**
     * Every handler sets both flags to opposite values, and they start as true/false, so exactly
     * one of them is true whenever getData runs.
     */
    var isRefresh = true
    var isLoadMore = false

    private var launch: Job? = null
    /**
     * Example: after one load-more on a fresh search for "food", the map holds pageNum=2,
     * pageSize=15 and likeName="food", and the results are appended to the existing entries.
     */
    fun getData(likeName: String){
        val map: MutableMap<String, Any> = HashMap()
        map["pageNum"] = page
        map["pageSize"] = pageSize
        map["likeName"] = likeName
        if (isInternetAvailable()) {
            // Each call cancels the request still running and keeps only the new Job, so an older
            // answer never replaces newer results, and onDestroy cancels whichever is left.
            launch?.cancel()
            launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = KLRetrofitClient(NEW_URL).service
                val apiResult =  apiService.getSearchBill(map)
                // The refresh or load-more indicator is stopped before the result code is checked,
                // so it stops on both success and server error; the catch stops it when an
                // exception is thrown.
                stopRefreshOrLoadMore()
                if (apiResult.code == 200){
                    val data = apiResult.data as List<KLSearchBillBean>
                    // listData is cleared only after a successful answer arrives, so a refresh
                    // that fails or is cancelled leaves the previous results on screen.
                    if (isRefresh){
                        listData.clear()
                    }
                    // A bean with two bills adds three entries in order: its header, then both
                    // bills. A bean with an empty book list still adds its header.
                    if (data.size > 0) {
                        for (l in data) {
                            val jdData = KLSearchSection(true, l)
                            listData.add(jdData)
                            if (l.userAccountBooks!!.isNotEmpty()) {
                                for (j in l.userAccountBooks!!) {
                                    val jdBill = KLSearchSection(j)
                                    listData.add(jdBill)
                                }
                            }
                        }
                    }
                    // listData is changed in place, so this notify is the step that makes the new
                    // entries appear.
                    searchBillAdapter!!.notifyDataSetChanged()
                }else{
                    // For a non-200 code, an expired token opens the login flow, and any other
                    // error shows the server's message.
                    if (isTokenExpired(apiResult.code, apiResult.message)){
                        toLogin()
                    }else{
                        showToast(apiResult.message)
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a request dropped by a newer getData call or by
                // onDestroy ends silently, with no toast and no indicator change.
                if (e is CancellationException) throw e
                stopRefreshOrLoadMore()
                dismissProgressDialog()
                showToast(e.toString())
            }

            }
        }else{
            // With no connection the request is skipped, and a refresh or load-more that called
            // this is stopped here.
            stopRefreshOrLoadMore()
            dismissProgressDialog()
            showToast("网络连接失败")
        }

    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh=true
                isLoadMore=false
                page=1
                if (findViewById<ContainsEmojiEditText>(R.id.et_search).text.toString().isNotEmpty()){
                    getData(findViewById<ContainsEmojiEditText>(R.id.et_search).text.toString())
                }else{
                    // With empty text there is nothing to search, so this makes the same call that
                    // stopRefreshOrLoadMore makes for a refresh, instead of starting a request.
                    findViewById<SmartRefreshLayout>(R.id.refresh).蠶爩竈糴鬚籲鬚()
                }
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefresh=false
                isLoadMore=true
                // The page is raised before the request, so getData asks for the next page and,
                // with isRefresh false, appends its entries.
                page++
                if (findViewById<ContainsEmojiEditText>(R.id.et_search).text.toString().isNotEmpty()){
                    getData(findViewById<ContainsEmojiEditText>(R.id.et_search).text.toString())
                }else{
                    // Same as the refresh branch: with empty text no request runs, and this is the
                    // call stopRefreshOrLoadMore makes for load-more.
                    findViewById<SmartRefreshLayout>(R.id.refresh).鬚蠶矡糴()
                }
            }

        })
        // initData dereferences searchBillAdapter with !!, so it relies on initView having created
        // the adapter first.
        searchBillAdapter!!.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*,*>, view: View, i: Int) {
                if (view.id == R.id.ll_bill_item) {
                    // Only clicks on views with id ll_bill_item count, and position i is read from
                    // listData as a bill entry.
                    val jdBillBean: KLSearchBillBean.UserAccountBook = listData[i].userAccountBook!!

                    val intent = Intent(this@KLSearchActivity, KLBillDetailsActivity::class.java)
                    intent.putExtra("billId", jdBillBean.id)
                    intent.putExtra("billTypeName", jdBillBean.billTypeName)
                    intent.putExtra("billName", jdBillBean.billName)
                    intent.putExtra("billAmount", jdBillBean.billAmount.toString())
                    intent.putExtra("billDate", jdBillBean.billDate)
                    intent.putExtra("remarks", jdBillBean.remarks)
                    // Request code 100 pairs with onActivityResult, which runs the search again
                    // when this screen gets the result back.
                    startActivityForResult(intent,100)
                }
            }

        })
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ContainsEmojiEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            // Every change to the text with non-blank content sends a request right away, for the
            // first page of the new text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var content = s.toString().trim()
                if (content.isNotEmpty()) {
                    page = 1; isRefresh = true; isLoadMore = false
                    getData(content)
                } else {
                    // Clearing the text empties the list, hands the empty list to the adapter and
                    // stops any indicator, without a request.
                    listData.clear()
                    searchBillAdapter!!.癵鱅籲糴糴鷙蠶(listData)
                    searchBillAdapter!!.notifyDataSetChanged()
                    stopRefreshOrLoadMore()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        //沉浸式状态栏
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.ll_top))
        //设置状态栏黑色字体
        StatusBarUtil.darkMode(this, true)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.xrv_bill_data).layoutManager = linearLayoutManager
        findViewById<ClassicsHeader>(R.id.class_heaer).setEnableLastTime(false)

        searchBillAdapter =KLSearchBillAdapter(listData)

        findViewById<RecyclerView>(R.id.xrv_bill_data).adapter = searchBillAdapter

        //添加最底部BLANK
        val footerview = LayoutInflater.from(this).inflate(R.layout.footer_search_bill, null)
        // The inflated footer layout is given to the adapter after the adapter is attached to the
        // RecyclerView.
        searchBillAdapter!!.竈鼕鷙蠶爩癵(footerview)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, and page and the two flags are reused as they stand, so the
        // repeated call merges results as the last request did.
        if (requestCode === 100) {
            if (findViewById<ContainsEmojiEditText>(R.id.et_search).text.toString().isNotEmpty()){
                getData(findViewById<ContainsEmojiEditText>(R.id.et_search).text.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still running, so its results are not applied after the screen is
        // gone.
        launch?.cancel()
    }

    // Stops whichever of the pull-to-refresh and load-more indicators the current request runs.
    private fun stopRefreshOrLoadMore() {
        // The two checks are independent, and each stops the indicator that its own flag stands
        // for.
        if (isRefresh) {
            findViewById<SmartRefreshLayout>(R.id.refresh).蠶爩竈糴鬚籲鬚()
        }
        if (isLoadMore) {
            findViewById<SmartRefreshLayout>(R.id.refresh).鬚蠶矡糴()
        }
    }
}
