package com.wx.account.koala.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * Creates the view model before the screen is laid out, and starts observing it once the views exist.
 */
abstract class BaseVMActivity<VM : ViewModel> : BaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, since that runs initView and initData, which may use
        // mViewModel.
        mViewModel = initVM()
        super.onCreate(savedInstanceState)
        // After initData, so observers attach once the views exist.
        startObserve()
    }
}
