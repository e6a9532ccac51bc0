/*
 * Reads and writes strings and Booleans in the "kl_sp" file. The file is fetched through the
 * application context each time it is used.
 */
package com.wx.account.koala.util

import android.content.Context
import android.content.SharedPreferences
import com.wx.account.koala.app.KLMyApplication

/**
 * The app's key-value settings (token, lock state), in one SharedPreferences file.
 */
class SPUtils private constructor() {

    /**
     * This getter asks the context again on every call; Android caches the SharedPreferences
     * instance for each file name.
     */
    private val sp: SharedPreferences
        get() = KLMyApplication.CONTEXT.getSharedPreferences("kl_sp", Context.MODE_PRIVATE)

    companion object {
        private var instance: SPUtils? = null

        // The instance is created on first use and reused after that.
        @JvmStatic
        fun getInstance(): SPUtils {
            if (instance == null) {
                instance = SPUtils()
            }
            return instance!!
        }
    }

    fun put(key: String, value: String) {
        // apply updates memory at once and writes to disk in the background.
        sp.edit().putString(key, value).apply()
    }

    fun put(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String {
        // The default is also returned when the stored string is null.
        return sp.getString(key, defaultValue) ?: defaultValue
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return sp.getBoolean(key, defaultValue)
    }
}
