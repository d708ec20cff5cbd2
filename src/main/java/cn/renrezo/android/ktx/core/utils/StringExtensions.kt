/*
 * Parses a nullable string as Int; null, "12a" or overflow gives defaultValue.
 */
package cn.renrezo.android.ktx.core.utils

/**
 * 转Int
 *
 * @param defaultValue 无法转换时并且默认值
 */
fun String?.ofInt(defaultValue: Int = -1): Int {
    if (this == null) return defaultValue
    return toIntOrNull() ?: defaultValue
}
