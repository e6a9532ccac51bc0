/*
 * Template for the activities: onCreate sets the layout from setLayoutId, then calls initView and
 * then initData, so a subclass can look up its views in initView and use them in initData. It also
 * holds one lazily created ProgressDialog that is reused for every loading message and dismissed
 * when the activity is destroyed.
 */
package com.wx.account.koala.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the layout of setLayoutId(), then runs initView and initData, and owns the loading dialog.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, or the view lookups in initView would find nothing.
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    fun showProgressDialog(resId: Int) {
        showProgressDialog(getString(resId))
    }

    fun showProgressDialog(message: String) {
        // A finishing activity gets no dialog, and no dialog is created for it.
        if (isFinishing) {
            return
        }
        // Created once and then reused: a second call only changes the message.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
        }
        progressDialog!!.setMessage(message)
        progressDialog!!.show()
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onDestroy() {
        // Dismissed before the window goes away, so a dialog still showing is not left attached to
        // a destroyed activity.
        dismissProgressDialog()
        super.onDestroy()
    }
}
