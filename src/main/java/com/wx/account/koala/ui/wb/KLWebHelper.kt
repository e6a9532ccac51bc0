package com.wx.account.koala.ui.wb

import android.content.Context
import android.content.Intent
import com.wx.account.koala.util.MmkvUtil

/**
 * Opens a web page: in modes 0 and 1 keyOrUrl is the MMKV key that holds the page's link, in
 * mode 3 it is the link itself.
 */
object KLWebHelper {

    @JvmStatic
    fun showWeb(context: Context, keyOrUrl: String, title: String, mode: Int) {
        // Every mode other than 3 reads keyOrUrl as an MMKV key.
        val url = if (mode == 3) keyOrUrl else MmkvUtil.getString(keyOrUrl)
        val intent = Intent(context, KLWebActivity::class.java)
        // A key with no stored link opens an empty url.
        intent.putExtra("url", url ?: "")
        intent.putExtra("title", title)
        // Starting an activity from a non-Activity context needs a new task.
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
