/*
 * Returns true for any non-null value except a CharSequence of length zero.
 */
package com.wx.account.koala.util

object ObjectUtils {

    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = obj != null && (obj !is CharSequence || obj.isNotEmpty())
}
