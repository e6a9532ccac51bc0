package com.wx.account.koala.ui.home

/**
 * The budget that the edit popup acts on, with its screen.
 */
class EditPopupBudget(val activity: KLBudgetActivity, val id: Long)
