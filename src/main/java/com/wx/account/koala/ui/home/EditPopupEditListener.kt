/*
 * On click it stores the type name on the activity, closes this popup and opens the append popup
 * for the same id and amount. Title and budget type are read from the shared references at click
 * time.
 */
package com.wx.account.koala.ui.home

import android.view.View
import android.widget.PopupWindow

import kotlin.jvm.internal.Ref

class EditPopupEditListener(
    private val activity: KLBudgetActivity,
    private val typeName: String,
    private val popupWindow: PopupWindow,
    private val title: Ref.ObjectRef<String>,
    private val budgetType: Ref.IntRef,
    private val id: Long,
    private val typeAmount: String,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.billName = typeName
        popupWindow.dismiss()
        activity.showAppendPopup(title.element, budgetType.element, id, false, true, typeAmount)
    }
}
