package com.wx.account.koala.api

import com.wx.account.koala.bean.KLAgreementBean
import com.wx.account.koala.bean.KLAllLocalBillCommitBean
import com.wx.account.koala.bean.KLBillChartBean
import com.wx.account.koala.bean.KLBillListBean
import com.wx.account.koala.bean.KLBillTimeBean
import com.wx.account.koala.bean.KLExportBillBean
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.KLSingleBillBean
import com.wx.account.koala.bean.KLUserBean
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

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

    // Bills: adding, statistics, lists and export

    @POST("api/postAllLocalBill")
    suspend fun postAllLocalBill(@Body bean: KLAllLocalBillCommitBean): KLApiResult<Any>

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
}
