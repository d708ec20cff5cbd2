/*
 * Maps a Boolean to 1 or 0, as an Int or a String.
 */
package cn.renrezo.android.ktx.core.utils

/**
 * 转int [1|0]
 */
fun Boolean.ofInt(): Int {
    return if (this) 1 else 0
}

/**
 * 转String ["1"|"0"]
 */
fun Boolean.ofString(): String {
    return if (this) "1" else "0"
}
