/*
 * Int extensions that turn a dp value into pixels through DisplayUtils, using the shared app
 * context.
 */
package com.dalvator.common.utils

import com.dalvator.common.BaseCommonContext

fun Int.dp2px(): Int {
    return DisplayUtils.dp2px(BaseCommonContext.appContext, this.toFloat())
}

fun Int.dp2pxf(): Float {
    return DisplayUtils.dp2pxf(BaseCommonContext.appContext, this.toFloat())
}
