/*
 * Wraps a stdlib ObservableProperty so a delegated property calls onChange with the new value
 * after each assignment.
 */
package cn.renrezo.android.ktx.core.delagate

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 监视某属性值的变化
 *
 * @param initialValue 属性初始值
 * @param onChange 值更改时调用
 */
fun <T> observer(
    initialValue: T, onChange: (newValue: T) -> Unit
): ReadWriteProperty<Any?, T> =
    object : ObservableProperty<T>(initialValue) {
        // The old value is dropped, and onChange runs even when the new value equals the old one.
        override fun afterChange(
            property: KProperty<*>, oldValue: T, newValue: T
        ) = onChange(newValue)
    }
