/*
 * Runs the SMS-code and login requests in viewModelScope, so they are cancelled when the view
 * model is cleared. Only a Success login result reaches userLiveData. The SMS reply and failed
 * logins give observers nothing.
 */
package com.wx.account.koala.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.datasource.RemoteDataSource
import com.wx.account.koala.bean.KLUserBean
import com.wx.account.koala.bean.base.KLResultData
import kotlinx.coroutines.launch
import repository.LoginRepository

/**
 * Sends the SMS code and logs in; the logged-in user arrives through userLiveData.
 */
class KLLoginViewModel(
    private val repository: LoginRepository = LoginRepository(RemoteDataSource())
) : ViewModel() {

    val userLiveData = MutableLiveData<KLUserBean?>()

    fun sendSmsCode(map: MutableMap<String, Any>) {
        viewModelScope.launch {
            repository.getSMS(map)
        }
    }

    fun login(map: MutableMap<String, Any>) {
        viewModelScope.launch {
            val result = repository.login(map)
            if (result is KLResultData.Success) {
                // Setting value directly works because viewModelScope runs on the main dispatcher.
                userLiveData.value = result.data
            }
        }
    }
}
