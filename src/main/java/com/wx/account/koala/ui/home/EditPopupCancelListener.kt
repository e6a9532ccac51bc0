/*
 * Click listener that only dismisses the given popup window.
 */
package com.wx.account.koala.ui.home

import android.view.View
import android.widget.PopupWindow

class EditPopupCancelListener(
    private val popupWindow: PopupWindow,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
    }
}
