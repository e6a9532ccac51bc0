/*
 * Converts dp to whole pixels using the system density, rounded to the nearest value.
 */
package com.wx.account.koala.util

import android.content.res.Resources

object SizeUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
