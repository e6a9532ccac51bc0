package com.wx.account.koala.ui.home

import android.view.View
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// Members of the home screens' libraries that the home code calls under these names.

/** The dispatcher for work off the main thread (database, files). */
fun Dispatchers.糴蠶竈颱癵籲鼕癵簾(): CoroutineDispatcher = IO

/** The menu item's background colour. */
fun SwipeMenuItem.鬚蠶矡糴(color: Int): SwipeMenuItem = setBackgroundColor(color)

/** The menu item's text colour. */
fun SwipeMenuItem.貜鬚鷙(color: Int): SwipeMenuItem = setTextColor(color)

/** The menu item's width in px. */
fun SwipeMenuItem.鷙蠶龘籲龘矡鼕齇(width: Int): SwipeMenuItem = setWidth(width)

/** The menu item's height in px, or a LayoutParams constant. */
fun SwipeMenuItem.爩颱(height: Int): SwipeMenuItem = setHeight(height)

/** Adds the item to the menu. */
fun SwipeMenu.蠶鱅鼕(item: SwipeMenuItem) = addMenuItem(item)

/** Closes the open menu. */
fun SwipeMenuBridge.蠶鱅鼕() = closeMenu()

/** Adds a header view above the list. */
fun SwipeRecyclerView.鬚鬚鷙貜籲(view: View) = addHeaderView(view)
