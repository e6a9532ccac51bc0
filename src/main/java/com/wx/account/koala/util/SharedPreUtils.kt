/*
 * Holds user data in the "kl_user_data" file: single values through setParam and getParam, and
 * lists stored as Gson JSON strings. The reminder-time helpers are typed wrappers over the same
 * list storage. clearAllData empties only this file.
 */
package com.wx.account.koala.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.account.koala.app.KLMyApplication
import com.wx.account.koala.bean.KLClockBean

/**
 * The user's local data: plain parameters and JSON lists (the offline bills), cleared on logout.
 */
class SharedPreUtils private constructor() {

    /**
     * sp and gson are public because the public inline getDataList is inlined at call sites and
     * can only use public members.
     */
    val sp: SharedPreferences
        get() = KLMyApplication.CONTEXT.getSharedPreferences("kl_user_data", Context.MODE_PRIVATE)

    val gson = Gson()

    companion object {
        private var instance: SharedPreUtils? = null

        @JvmStatic
        fun getInstance(): SharedPreUtils {
            if (instance == null) {
                instance = SharedPreUtils()
            }
            return instance!!
        }
    }

    /** Keeps a Boolean as a Boolean and anything else as its text. */
    fun setParam(key: String, value: Any) {
        // A Boolean stays a Boolean, and any other value is stored as toString(), so an Int 5
        // comes back as the String "5".
        if (value is Boolean) {
            sp.edit().putBoolean(key, value).apply()
        } else {
            sp.edit().putString(key, value.toString()).apply()
        }
    }

    fun getParam(key: String, defaultValue: Any): Any {
        // The type read follows defaultValue, not the stored value. getParam("k", false) reads a
        // Boolean, and getParam("k", 0) returns a String, which is "0" when the key is unset.
        return if (defaultValue is Boolean) {
            sp.getBoolean(key, defaultValue)
        } else {
            sp.getString(key, defaultValue.toString())!!
        }
    }

    fun setDataList(key: String, dataList: List<Any?>) {
        sp.edit().putString(key, gson.toJson(dataList)).apply()
    }

    /**
     * reified T lets the TypeToken keep the element type for Gson. A key with no saved JSON gives
     * a new empty list.
     */
    inline fun <reified T> getDataList(key: String): MutableList<T> {
        val json = sp.getString(key, null) ?: return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    /** The bookkeeping reminder times; empty when none were saved. */
    fun getDataTimeList(key: String): ArrayList<KLClockBean> = ArrayList(getDataList<KLClockBean>(key))

    fun setDataTimeList(key: String, timeList: List<KLClockBean>) {
        setDataList(key, timeList)
    }

    /**
     * This clears only "kl_user_data"; the values in SPUtils's "kl_sp" file are kept.
     */
    fun clearAllData() {
        sp.edit().clear().apply()
    }
}
