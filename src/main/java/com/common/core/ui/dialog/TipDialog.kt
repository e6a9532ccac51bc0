package com.common.core.ui.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * A notice with one button that closes it.
 */
class TipDialog(context: Context, message: String) : AlertDialog(context) {

    init {
        setMessage(message)
        // The button only dismisses; the caller gets no callback.
        setButton(BUTTON_POSITIVE, "知道了") { dialog, _ -> dialog.dismiss() }
    }
}
