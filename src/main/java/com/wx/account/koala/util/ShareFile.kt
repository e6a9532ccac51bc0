package com.wx.account.koala.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object ShareFile {

    /** Offers the (CSV) file to the apps that can open it, through the app's FileProvider. */
    @JvmStatic
    fun openFileByApp(context: Context, file: File) {
        // The authority must match the provider in the manifest, and the file must lie in one of
        // its paths, or this throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "text/csv")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A new task is needed because the context may not be an Activity.
        val chooser = Intent.createChooser(intent, file.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Started on the UI thread, since the export may call this from a background thread.
        ThreadUtils.runOnUiThread { context.startActivity(chooser) }
    }
}
