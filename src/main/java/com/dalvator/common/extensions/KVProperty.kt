/*
 * Delegated property that keeps one value under a fixed key, reading and writing it through KV.get
 * and KV.set on the MMKV instance chosen by target().
 */
package com.dalvator.common.extensions

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class KVProperty<T>(
    protected val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    /**
     * Stays null unless the second constructor sets it.
     */
    private var mmkv: MMKV? = null

    constructor(key: String, defaultValue: T, mmkv: MMKV) : this(key, defaultValue) {
        this.mmkv = mmkv
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return KV.get(target(), key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        KV.set(target(), key, value)
    }

    // Uses the instance given to this property if any, otherwise the shared one from KV
    private fun target(): MMKV {
        // Throws while KV.rootDir is null, even if an instance was given.
        if (KV.rootDir == null) {
            error("MMKV is not initialize")
        }
        return mmkv ?: KV.mmkv ?: error("MMKV is not initialize")
    }
}
