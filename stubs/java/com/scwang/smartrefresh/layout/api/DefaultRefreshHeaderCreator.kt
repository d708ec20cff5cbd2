// Stand-in for com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator of SmartRefreshLayout 1.x
// (pull-to-refresh container): makes the header of every SmartRefreshLayout created afterwards.
package com.scwang.smartrefresh.layout.api

import android.content.Context

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}
