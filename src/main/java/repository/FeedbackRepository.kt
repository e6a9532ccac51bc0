/*
 * Passes feedback to the remote data source and returns its result unchanged.
 */
package repository

import com.wx.account.koala.bean.KLFeedbackBean
import com.wx.account.koala.bean.base.KLResultData
import app.remote.datasource.RemoteDataSource

class FeedbackRepository (
    private val remoteDataSource: RemoteDataSource
) {

    suspend fun feedback(bean: KLFeedbackBean): KLResultData<String> {
       // apply hands back the same result object, whether it is a success or a failure.
       return remoteDataSource.feedback(bean).apply {
            if(this is KLResultData.Success){
            }
        }

    }

}
