/*
 * Sends login, SMS and feedback requests to the server and turns each reply into a success or
 * error result. The public methods getSms, login and feedback each run the matching request method
 * inside safeApiCall. Each request method builds a new KLRetrofitClient for NEW_URL, calls the
 * service and treats only code 200 as success. Login and SMS failures also show a long toast
 * through showToast; feedback failures return silently.
 */
package app.remote.datasource

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.wx.account.koala.app.KLMyApplication
import com.wx.account.koala.api.KLApiResult
import com.wx.account.koala.api.KLRetrofitClient
import com.wx.account.koala.api.NEW_URL
import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.bean.base.KLResultData
import com.wx.account.koala.util.safeApiCall
import com.wx.account.koala.util.SPUtils
import com.wx.account.koala.util.ThreadUtils

import java.io.IOException
import java.util.LinkedHashMap
import java.util.Observable

class RemoteDataSource{

    init {
        // Both instances are created but not kept
        Handler(Looper.getMainLooper())
        ObservableStub()
    }

    class ObservableStub : Observable()

    /**
     * The map goes to the login call unchanged. Any code other than 200, such as 401, becomes an
     * Error.
     */
    suspend fun requestLogin(map: Map<String, Any>): KLResultData<KLUserBean> {
        // The token map is built but not sent with the request
        val header : MutableMap<String, String> = LinkedHashMap()
        val token = SPUtils.getInstance().getString("token", "")
        header["token"] = token
        // 请求并获取结果
        val userBeanResult: KLApiResult<KLUserBean> = KLRetrofitClient(NEW_URL).getService().login(map)
        // 统一处理请求失败的情况
        if (userBeanResult.code == 200) {
            return KLResultData.Success(userBeanResult.data)
        } else {
            showToast(userBeanResult.message)
            // The server message is joined with no separator, so a message "bad" gives "Failed to
            // loginbad".
            return KLResultData.Error(IOException("Failed to login" + userBeanResult.message))
        }
    }

    suspend fun requestSms(map: Map<String, Any>): KLResultData<Any> {
        // 请求并获取结果
        val smsResult: KLApiResult<Any> = KLRetrofitClient(NEW_URL).getService().getSMS(map)
        // 统一处理请求失败的情况
        if (smsResult.code == 200) {
            // Only the SMS request shows a toast on success, with fixed text, before returning the
            // data.
            showToast("\u77ed\u4fe1\u53d1\u9001\u6210\u529f")
            return KLResultData.Success(smsResult.data)
        } else {
            showToast(smsResult.message)
            return KLResultData.Error(IOException("Failed to sms" + smsResult.message))
        }
    }

    /**
     * 请求反馈信息
     */
    suspend fun requestFeedback(klFeedbackBean: KLFeedbackBean): KLResultData<String> {
        // 请求并获取结果
        val result: KLApiResult<String> = KLRetrofitClient(NEW_URL).getService().getFeedResult(klFeedbackBean)
        // Unlike login and SMS, a failed feedback call shows no toast.
        if (result.code == 200) {
            return KLResultData.Success(result.data)
        }
        return KLResultData.Error(IOException("Failed to get feedback" + result.message))
    }


    /**
     * Goes through ThreadUtils.runOnUiThread so suspend callers off the main thread can show
     * toasts. It uses the application context.
     */
    fun showToast(str : String){
        ThreadUtils.runOnUiThread{
            Toast.makeText(KLMyApplication.CONTEXT, str, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The 200 check happens in requestSms; safeApiCall wraps that whole call.
     */
    suspend fun getSms(map: Map<String, Any>): KLResultData<Any> {
        return safeApiCall { requestSms(map) }
    }

    suspend fun login(map: Map<String, Any>): KLResultData<KLUserBean> {
        return safeApiCall {requestLogin(map)}
    }

    //发送反馈信息
    suspend fun feedback(klFeedbackBean: KLFeedbackBean): KLResultData<String> {
        return safeApiCall {requestFeedback(klFeedbackBean)}
    }
}
