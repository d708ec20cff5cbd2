package cn.renrezo.android.ktx.core.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import cn.renrezo.android.ktx.core.RenrezoUtils

/**
 * Bit flags, so edges combine with or; for example RENREZO_EDGE_ALL is 15.
 */
const val RENREZO_EDGE_LEFT = 1 shl 0
const val RENREZO_EDGE_RIGHT = 1 shl 1
const val RENREZO_EDGE_TOP = 1 shl 2
const val RENREZO_EDGE_BOTTOM = 1 shl 3
const val RENREZO_EDGE_HORIZONTAL = RENREZO_EDGE_LEFT or RENREZO_EDGE_RIGHT
const val RENREZO_EDGE_VERTICAL = RENREZO_EDGE_TOP or RENREZO_EDGE_BOTTOM
const val RENREZO_EDGE_ALL = RENREZO_EDGE_HORIZONTAL or RENREZO_EDGE_VERTICAL
// -------------------------------------------------------- about visibility
/**
 * 将View设置为visible
 */
@RenrezoUtils
fun <T : View> T.visible(): T {
    visibility = View.VISIBLE
    return this
}

/**
 * 将View设置为invisible
 */
@RenrezoUtils
fun <T : View> T.invisible(): T {
    visibility = View.INVISIBLE
    return this
}

/**
 * 将View设置为gone
 */
@RenrezoUtils
fun <T : View> T.gone(): T {
    visibility = View.GONE
    return this
}

/**
 * View是否为visible状态
 */
@RenrezoUtils
val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * View是否为invisible状态
 */
@RenrezoUtils
val View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE

/** View是否为gone状态 */
@RenrezoUtils
val View.isGone: Boolean
    get() = visibility == View.GONE

// ---------------------------------- about inflate ---------------------------------
/**
 * 自我加载 View
 *
 * @param [layoutId] view's layout id
 * @param [attachToRoot] 是否粘贴到root
 */
@RenrezoUtils
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

// ---------------------------------------- about size ------------------------------------
/**
 * 修改尺寸
 *
 * @param [newWidth] new width in px
 * @param [newHeight] new height in px
 */
@RenrezoUtils
fun View.modifySize(newWidth: Int, newHeight: Int) {
    val layoutParams = layoutParams
    // If the size is unchanged, the layoutParams are not reassigned and no new layout is
    // requested.
    if (layoutParams != null && (layoutParams.width != newWidth || layoutParams.height != newHeight)) {
        layoutParams.width = newWidth
        layoutParams.height = newHeight
        // Assigning the params back is what requests a new layout; changing the fields alone does
        // not.
        this.layoutParams = layoutParams
    }
}

/**
 * 修改宽度
 *
 * @param [newWidth] new width in px
 */
@RenrezoUtils
fun View.modifyWidth(newWidth: Int) {
    val layoutParams = layoutParams
    if (layoutParams != null && layoutParams.width != newWidth) {
        layoutParams.width = newWidth
        this.layoutParams = layoutParams
    }
}

/**
 * 修改高度
 *
 * @param [newHeight] new height in px
 */
@RenrezoUtils
fun View.modifyHeight(newHeight: Int) {
    val layoutParams = layoutParams
    if (layoutParams != null && layoutParams.height != newHeight) {
        layoutParams.height = newHeight
        this.layoutParams = layoutParams
    }
}

// ---------------------------------------- about margins ------------------------------------
/**
 * 设置 view 的 marginLeft 像素
 */
@RenrezoUtils
fun View.setMarginLeft(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_LEFT)
}

/**
 * 设置 view 的 marginTop 像素
 */
@RenrezoUtils
fun View.setMarginTop(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_TOP)
}

/**
 * 设置 view 的 marginRight 像素
 */
@RenrezoUtils
fun View.setMarginRight(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_RIGHT)
}

/**
 * 设置 view 的 marginBottom 像素
 */
@RenrezoUtils
fun View.setMarginBottom(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_BOTTOM)
}

/**
 * 同时设置 view 的 marginLeft 和 marginRight 像素
 */
@RenrezoUtils
fun View.setMarginHorizontal(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_HORIZONTAL)
}

/**
 * 同时设置 view 的 marginTop 和 marginBottom 像素
 */
@RenrezoUtils
fun View.setMarginVertical(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_VERTICAL)
}

/**
 * 同时设置 view 的 margin 像素
 */
@RenrezoUtils
fun View.setMargin(margin: Int): Boolean {
    return setMargins(this, margin, RENREZO_EDGE_ALL)
}

/**
 * 同时设置 view 的 margin 像素
 */
@RenrezoUtils
private fun setMargins(view: View, margin: Int, flag: Int): Boolean {
    // Only MarginLayoutParams carry margins; with any other params or none, nothing changes and
    // false is returned.
    return when (val layoutParams = view.layoutParams) {
        is ViewGroup.MarginLayoutParams -> {
            // Edges not in flag keep their current margin.
            layoutParams.setMargins(
                if ((flag and RENREZO_EDGE_LEFT) > 0) margin else layoutParams.leftMargin,
                if ((flag and RENREZO_EDGE_TOP) > 0) margin else layoutParams.topMargin,
                if ((flag and RENREZO_EDGE_RIGHT) > 0) margin else layoutParams.rightMargin,
                if ((flag and RENREZO_EDGE_BOTTOM) > 0) margin else layoutParams.bottomMargin
            )
            // No requestLayout call is made here, so the new margins may not appear until the next
            // layout pass.
            true
        }
        else -> false
    }
}

// ---------------------------------------- about behavior ------------------------------------
/**
 * 点击事件（快速点击"穿透"，则取消处理该事件）
 *
 * @param [wait]   快速点击"穿透"的间隔时间（毫秒）
 * @param [block]  OnClick事件处理类
 */
@RenrezoUtils
fun throttleClick(wait: Long = 600, block: (view: View) -> Unit): View.OnClickListener {
    // The default is 600 ms. A fresh listener is created on every call, so its click history is
    // not shared.
    return ThrottledOnClickListener(wait) {
        block(it)
    }
}

/**
 * 防抖点击（间隔时间内重复点击，只触发最后一次间隔时间后的点击）
 *
 * @param [wait]    重复点击的间隔时间（毫秒）
 * @param [block]   OnClick事件处理类
 */
@RenrezoUtils
fun debounceClick(wait: Long = 600, block: (view: View) -> Unit): View.OnClickListener {
    // Note that a listener shared across views runs the action on the first view that was clicked.
    return DebouncedOnClickListener(wait) {
        block(it)
    }
}

/**
 * 点击事件（快速点击"穿透"，则取消处理该事件）
 *
 * @param [wait]   快速点击"穿透"的间隔时间（毫秒）
 * @param [block]  OnClick事件处理类
 */
@RenrezoUtils
fun View.onClick(wait: Long = 600, block: (view: View) -> Unit) {
    setOnClickListener(throttleClick(wait, block))
}

/**
 * 防抖点击（间隔时间内重复点击，只触发最后一次间隔时间后的点击）
 *
 * @param [wait]    重复点击的间隔时间（毫秒）
 * @param [block]   OnClick事件处理类
 */
@RenrezoUtils
fun View.onDebounceClick(wait: Long = 600, block: (view: View) -> Unit) {
    setOnClickListener(debounceClick(wait, block))
}

/**
 * OnGlobalLayoutListener
 */
fun View.onGlobalLayout(callback: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself before the callback runs, so callback runs at most once.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            callback()
        }
    })
}


// -------------------------------------------------------- about padding
/**
 * 设置 view 的 paddingLeft 像素
 */
@RenrezoUtils
fun View.setPaddingLeft(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_LEFT)
}

/**
 * 设置 view 的 paddingTop 像素
 */
@RenrezoUtils
fun View.setPaddingTop(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_TOP)
}

/**
 * 设置 view 的 paddingRight 像素
 */
@RenrezoUtils
fun View.setPaddingRight(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_RIGHT)
}

/**
 * 设置 view 的 paddingBottom 像素
 */
@RenrezoUtils
fun View.setPaddingBottom(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_BOTTOM)
}

/**
 * 同时设置 view 的 paddingLeft 和 paddingRight 像素
 */
@RenrezoUtils
fun View.setPaddingHorizontal(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_HORIZONTAL)
}

/**
 * 同时设置 view 的 paddingTop 和 paddingBottom 像素
 */
@RenrezoUtils
fun View.setPaddingVertical(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_VERTICAL)
}

/**
 * 同时设置 view 的 padding 像素
 */
@RenrezoUtils
fun View.setPadding(padding: Int) {
    setPadding(this, padding, RENREZO_EDGE_ALL)
}

/**
 * 同时设置 view 的 padding 像素
 */
@RenrezoUtils
private fun setPadding(view: View, padding: Int, flag: Int) {
    // Edges not in flag keep their current padding.
    view.setPadding(
        if ((flag and RENREZO_EDGE_LEFT) > 0) padding else view.paddingLeft,
        if ((flag and RENREZO_EDGE_TOP) > 0) padding else view.paddingTop,
        if ((flag and RENREZO_EDGE_RIGHT) > 0) padding else view.paddingRight,
        if ((flag and RENREZO_EDGE_BOTTOM) > 0) padding else view.paddingBottom
    )
}
// -----------------------------------------------------------------------------------
/**
 * 是否隐藏
 *
 * @param [invisible] true: view为invisible, false: view为visible
 */
@RenrezoUtils
fun <T : View> T.invisibleIf(invisible: Boolean): T {
    if (invisible) {
        visibility = View.INVISIBLE
    } else {
        visibility = View.VISIBLE
    }

    return this
}

/**
 * 是否展示
 *
 * @param [visible] true: view为visible, false: view为gone
 */
@RenrezoUtils
fun <T : View> T.visibleIf(visible: Boolean): T {
    if (visible) {
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }

    return this
}

/**
 * 是否隐藏
 *
 * @param [gone] true: view为gone, false: view为visible
 */
@RenrezoUtils
fun <T : View> T.goneIf(gone: Boolean): T {
    if (!gone) {
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }

    return this
}
