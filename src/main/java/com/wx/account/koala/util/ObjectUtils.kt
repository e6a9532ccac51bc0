package com.wx.account.koala.util

object ObjectUtils {

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean {
        return when (obj) {
            null -> false
            is CharSequence -> obj.isNotEmpty()
            is Collection<*> -> obj.isNotEmpty()
            is Map<*, *> -> obj.isNotEmpty()
            else -> true
        }
    }
}
