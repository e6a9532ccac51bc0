package com.wx.account.koala.app

import android.app.Application
import android.content.Context

class KLMyApplication : Application() {

    companion object {
        lateinit var CONTEXT: Context
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
    }
}
