package com.wx.account.koala.api

import com.wx.account.koala.bean.KLAgreementBean
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.bean.KLBillChartBean
import com.wx.account.koala.bean.KLBillListBean
import com.wx.account.koala.bean.KLBillTimeBean
import com.wx.account.koala.bean.KLBudgetBean
import com.wx.account.koala.bean.KLCancelPasswordBean
import com.wx.account.koala.bean.KLChangeNameBean
import com.wx.account.koala.bean.KLCreateBudgetBean
import com.wx.account.koala.bean.KLExportBillBean
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.KLHomeBillBean
import com.wx.account.koala.bean.KLSearchBillBean
import com.wx.account.koala.bean.KLSecurityBean
import com.wx.account.koala.bean.KLSetPasswordBean
import com.wx.account.koala.bean.KLSingleBillBean
import com.wx.account.koala.bean.KLUpdateConfigBean
import com.wx.account.koala.bean.KLUpdateRequest
import com.wx.account.koala.bean.KLUserBean
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The app's server calls: each is POST api/<name>; maps and beans go as the JSON body.
 */
interface KLApiService {

    /** The session's user; with no token the server opens a guest session. */
    @POST("api/getToken")
    suspend fun getToken(@HeaderMap headers: MutableMap<String, String>): KLApiResult<KLUserBean>

    @POST("api/getAgreementConfig")
    suspend fun getAgreementConfig(): KLApiResult<List<KLAgreementBean?>>

    @POST("api/getSMS")
    suspend fun getSMS(@Body map: Map<String, @JvmSuppressWildcards Any>): KLApiResult<Any>

    @POST("api/login")
    suspend fun login(@Body map: Map<String, @JvmSuppressWildcards Any>): KLApiResult<KLUserBean>

    @POST("api/getFeedResult")
    suspend fun getFeedResult(@Body bean: KLFeedbackBean): KLApiResult<String>

    // Account and settings: the user's name, logout, account deletion, privacy password, update check

    @POST("api/putChangeName")
    suspend fun putChangeName(@Body bean: KLChangeNameBean): KLApiResult<Any>

    /** Ends the session; the reply is the guest session that takes its place. */
    @POST("api/outAccount")
    suspend fun outAccount(@Body map: MutableMap<String, String>): KLApiResult<KLUserBean>

    /** Deletes the account of this token. */
    @POST("api/postLogoutAccount")
    suspend fun postLogoutAccount(@Query("value") token: String): KLApiResult<Any>

    @POST("api/getQuerySecurity")
    suspend fun getQuerySecurity(): KLApiResult<KLSecurityBean>

    @POST("api/setPassword")
    suspend fun setPassword(@Body bean: KLSetPasswordBean): KLApiResult<Any>

    @POST("api/cancelPassword")
    suspend fun cancelPassword(@Body bean: KLCancelPasswordBean): KLApiResult<Any>

    /** Sends a reset of the privacy password to the secure phone. */
    @POST("api/resetPrivacyPassword")
    suspend fun resetPrivacyPassword(): KLApiResult<Any>

    @POST("api/getUpdate")
    suspend fun getUpdate(@Body request: KLUpdateRequest): KLApiResult<KLUpdateConfigBean>

    // Bills: adding, statistics, lists and export

    @POST("api/postAllLocalBill")
    suspend fun postAllLocalBill(@Body bean: KLAllLocalBillCommitBean): KLApiResult<Any>

    /**
     * Gson drops null map entries by default, so a null value sends no key at all.
     */
    @POST("api/getBillTime")
    suspend fun getBillTime(@Body map: HashMap<String, Any?>): KLApiResult<KLBillTimeBean>

    @POST("api/getBillChart")
    suspend fun getBillChart(@Body map: HashMap<String, Any?>): KLApiResult<KLBillChartBean>

    @POST("api/getBillList")
    suspend fun getBillList(@Body map: HashMap<String, Any?>): KLApiResult<KLBillListBean>

    @POST("api/getBillDetails")
    suspend fun getBillDetails(@Body map: HashMap<String, Any?>): KLApiResult<List<KLSingleBillBean>>

    @POST("api/exportDataList")
    suspend fun exportDataList(@Body map: MutableMap<String, Any>): KLApiResult<List<KLExportBillBean>>

    // Budgets

    /** The budgets of a month ("yyyy-MM"): the total first, then the categories. */
    @POST("api/getMonthBudget")
    suspend fun getMonthBudget(@Query("value") yearMonth: String): KLApiResult<List<KLBudgetBean>>

    @POST("api/postCreateBudget")
    suspend fun postCreateBudget(@Body bean: KLCreateBudgetBean): KLApiResult<String>

    /**
     * Takes the same bean as postCreateBudget; only the endpoint differs.
     */
    @POST("api/putBudget")
    suspend fun putBudget(@Body bean: KLCreateBudgetBean): KLApiResult<String>

    /** Deleting the total deletes the month's category budgets too. */
    @POST("api/deleteBudget")
    suspend fun deleteBudget(@Query("value") id: Long): KLApiResult<String>

    // Home ledger: the month, deleting a bill or a day, search

    /** The month "yyyy-MM": totals, days with their bills, and the months before and after that hold bills. */
    @POST("api/getMonthBill")
    suspend fun getMonthBill(@Query("value") chooseMonth: String): KLApiResult<KLHomeBillBean>

    @POST("api/deleteBill")
    suspend fun deleteBill(@Query("value") id: Long): KLApiResult<Any>

    /**
     * Like deleteBill, the id travels in the URL query.
     */
    @POST("api/deleteDayBill")
    suspend fun deleteDayBill(@Query("value") id: Long): KLApiResult<Any>

    /** Days holding bills whose name or remark contains likeName, a page of days at a time. */
    @POST("api/getSearchBill")
    suspend fun getSearchBill(@Body map: MutableMap<String, @JvmSuppressWildcards Any>): KLApiResult<List<KLSearchBillBean>>
}
