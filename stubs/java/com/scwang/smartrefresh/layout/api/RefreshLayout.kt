// Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.x (pull-to-refresh
// container): the settings a header creator applies to the layout it is made for.
package com.scwang.smartrefresh.layout.api

import androidx.annotation.ColorRes

interface RefreshLayout {
    /** Theme colours from colour resources: the first is the header's background, the second its accent. */
    fun setPrimaryColorsId(@ColorRes vararg primaryColorId: Int): RefreshLayout

    /** Header height in dp. */
    fun setHeaderHeight(heightDp: Float): RefreshLayout
}
