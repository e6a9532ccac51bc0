package com.wx.account.koala.util

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.wx.account.koala.app.KLMyApplication

/**
 * The app's resources, for code that holds no context.
 */
object ResourceUtils {

    @JvmStatic
    fun getDrawable(resId: Int): Drawable = ContextCompat.getDrawable(KLMyApplication.CONTEXT, resId)!!
}
