package com.wx.account.koala.util

import android.content.Context
import java.io.File

object FileUtils {

    /** The app's folder for the files it writes for the user (exports); shared through ShareFile's provider. */
    @JvmStatic
    fun getDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
