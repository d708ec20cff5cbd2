/*
 * Declares a marker annotation that is kept at runtime, so reflection can read it.
 */
package cn.renrezo.android.ktx.core

@Retention(AnnotationRetention.RUNTIME)
annotation class RenrezoUtils
