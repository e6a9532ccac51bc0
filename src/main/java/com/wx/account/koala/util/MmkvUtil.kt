package com.wx.account.koala.util

import com.tencent.mmkv.MMKV

/**
 * Values kept in MMKV: the stored phone, the agreement links and the alarm data.
 */
object MmkvUtil {

    /**
     * The default instance is looked up on every call; MMKV must be initialized before.
     */
    private fun mmkv(): MMKV = MMKV.defaultMMKV()

    @JvmStatic
    fun set(key: String, value: String?) {
        mmkv().encode(key, value)
    }

    @JvmStatic
    fun getString(key: String): String? {
        // Gives null for an absent key.
        return mmkv().decodeString(key)
    }

    @JvmStatic
    fun setInt(key: String, value: Int) {
        mmkv().encode(key, value)
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        // Gives defaultValue for an absent key.
        return mmkv().decodeInt(key, defaultValue)
    }
}
