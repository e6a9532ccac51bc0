/*
 * Requests an SMS code and logs in by passing request maps to the remote data source, returning
 * each result unchanged.
 */
package repository

import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.bean.base.KLResultData
import app.remote.datasource.RemoteDataSource

class LoginRepository (
    private val remoteDataSource: RemoteDataSource
) {

    /**
     * The result is star-projected, so callers get no typed payload from a successful SMS request.
     */
    suspend fun getSMS(map: Map<String,Any>): KLResultData<*> {
        return remoteDataSource.getSms(map).apply {
            if(this is KLResultData.Success){
            }
        }

    }

    suspend fun login(map: Map<String,Any>): KLResultData<KLUserBean> {
        return remoteDataSource.login(map).apply {
            if(this is KLResultData.Success){
            }
        }

    }

}
