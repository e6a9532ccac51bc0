package com.wx.account.koala.api

import com.wx.account.koala.bean.KLAgreementBean
import com.wx.account.koala.bean.KLBudgetBean
import com.wx.account.koala.bean.KLCreateBudgetBean
import com.wx.account.koala.bean.KLFeedbackBean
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

    // Budgets

    /** The budgets of a month ("yyyy-MM"): the total first, then the categories. */
    @POST("api/getMonthBudget")
    suspend fun getMonthBudget(@Query("value") yearMonth: String): KLApiResult<List<KLBudgetBean>>

    @POST("api/postCreateBudget")
    suspend fun postCreateBudget(@Body bean: KLCreateBudgetBean): KLApiResult<String>

    @POST("api/putBudget")
    suspend fun putBudget(@Body bean: KLCreateBudgetBean): KLApiResult<String>

    /** Deleting the total deletes the month's category budgets too. */
    @POST("api/deleteBudget")
    suspend fun deleteBudget(@Query("value") id: Long): KLApiResult<String>
}
