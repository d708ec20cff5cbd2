// Stand-in for com.scwang.smartrefresh.layout.api.RefreshHeader of SmartRefreshLayout 1.x (pull-to-refresh
// container): a header shown above the content of a SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api

import android.view.View
import androidx.annotation.ColorInt

interface RefreshHeader {
    fun getView(): View

    fun setPrimaryColors(@ColorInt vararg colors: Int)
}
