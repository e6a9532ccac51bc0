/*
 * Shows a newer version's number and notes; the update button opens the download link in whatever
 * app handles it. When mustUpdate is true, the skip button is hidden, back and outside taps do
 * nothing, and pressing update leaves the dialog open, so it cannot be got rid of.
 */
package app.common.core.ext.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.wx.account.koala.R

/**
 * A newer version: its number and notes; update opens the download link. A required update
 * can be neither skipped nor closed.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : Dialog(activity, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        // Making the dialog not cancelable blocks both the back key and outside taps for a
        // required update.
        setCancelable(!mustUpdate)
        // For example, versionId "2.1" gives "发现新版本 2.1" on the first line, followed by the notes.
        findViewById<TextView>(R.id.tv_updatedialog_msg).text = "发现新版本 $versionId\n$versionBody"
        val noUpdate = findViewById<View>(R.id.bt_noupdate)
        noUpdate.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        noUpdate.setOnClickListener { dismiss() }
        findViewById<View>(R.id.bt_update).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            // A required update stays on screen after the link opens, so returning to the app
            // shows it again.
            if (!mustUpdate) {
                dismiss()
            }
        }
    }
}
