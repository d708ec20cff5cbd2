/*
 * Tests whether a stack frame's text starts with any given prefix.
 */
@file:JvmName("LoggerKt")

package com.zaltatro.android.logger

fun StackTraceElement.startsWithAny(vararg rex: String): Boolean {
    rex.forEach {
        if (toString().startsWith(it)) return true
    }
    return false
}
