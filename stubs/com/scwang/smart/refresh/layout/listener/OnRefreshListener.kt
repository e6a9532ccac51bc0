// Stand-in for SmartRefreshLayout (the served 2.x needs the pre-androidx support library): told of a pull-down.
package com.scwang.smart.refresh.layout.listener

import com.scwang.smart.refresh.layout.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
