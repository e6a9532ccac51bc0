// Stand-in for MMKV (com.tencent:mmkv): its native core can't load on the JVM. The calls the app
// makes, kept in a SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val sp: SharedPreferences) {

    companion object {
        private var context: Context? = null
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            default = null
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            if (default == null) {
                val ctx = context ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
                default = MMKV(ctx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
            }
            return default!!
        }
    }

    /**
     * Always answers true after a background apply(), while MMKV returns whether its native write
     * succeeded.
     */
    fun encode(key: String, value: String?): Boolean {
        sp.edit().putString(key, value).apply()
        return true
    }

    fun encode(key: String, value: Int): Boolean {
        sp.edit().putInt(key, value).apply()
        return true
    }

    fun decodeString(key: String): String? = sp.getString(key, null)

    fun decodeInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)
}
