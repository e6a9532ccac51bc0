// Stand-in for SmartRefreshLayout (the served 2.x needs the pre-androidx support library): the layout as its
// listeners see it.
package com.scwang.smart.refresh.layout.api

/**
 * Declares no methods, unlike SmartRefreshLayout's interface.
 */
interface RefreshLayout
