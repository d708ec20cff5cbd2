/*
 * Key-value storage over MMKV: initialize must run first, setting rootDir once and opening a
 * default single-process store kept in mmkv. Typed get and set choose the MMKV decode or encode
 * call from the runtime type of the default or value, and overloads taking an ID open another
 * store by that ID. Calls that need mmkv or rootDir throw IllegalStateException before
 * initialization, while clear silently does nothing.
 */
package com.dalvator.common.extensions

import android.content.Context
import android.os.Parcelable
import com.tencent.mmkv.MMKV

object KV {

    internal const val NOT_INITIALIZE_MSG = "MMKV is not initialize"
    private const val HQ_DEFAULT_MMKV_ID = "dalvator_teacher_default_id"
    internal var rootDir : String? = null

    // 配置文件管理器
    var mmkv : MMKV? = null

    // 初始化
    fun initialize(context: Context) {
        // Repeated calls are harmless: each step runs only while its field is still null.
        if (rootDir == null) {
            rootDir = MMKV.initialize(context)
        }
        if (rootDir != null && mmkv == null){
            mmkv = obtain(MMKV.SINGLE_PROCESS_MODE, HQ_DEFAULT_MMKV_ID)
        }
    }
    private fun obtain(mmapID: String): MMKV = obtain(MMKV.SINGLE_PROCESS_MODE, mmapID)

    private fun obtain(mode: Int, mmapID: String): MMKV {
        if (rootDir == null) {
            throw IllegalStateException(NOT_INITIALIZE_MSG)
        }
        return MMKV.mmkvWithID(mmapID, mode)
    }

    operator fun <T> get(key: String, o: T): T {
        // The default value o also decides the stored type, so KV["count", 0] reads an Int.
        val store = mmkv ?: throw IllegalStateException(NOT_INITIALIZE_MSG)
        return get(store, key, o)
    }

    fun <T> get(mmapID: String, key: String, o: T): T = get(obtain(mmapID), key, o)

    operator fun <T> set(key: String, value: T): Boolean {
        val store = mmkv ?: throw IllegalStateException(NOT_INITIALIZE_MSG)
        return set(store, key, value)
    }

    fun <T> set(mmapID: String, key: String, value: T): Boolean =
        set(obtain(mmapID), key, value)

    fun <T : Parcelable> setParcelable(key: String, value: T): Boolean {
        val store = mmkv ?: throw IllegalStateException("Required value was null.")
        return setParcelable(store, key, value)
    }

    fun <T : Parcelable> getParcelable(key: String, clazz: Class<T>): T? {
        val store = mmkv ?: throw IllegalStateException("Required value was null.")
        return getParcelable(store, key, clazz)
    }

    fun clear(key: String) {
        mmkv?.removeValueForKey(key)
    }

    internal fun <T : Parcelable> getParcelable(mmkv: MMKV, key: String, clazz: Class<T>): T? {
        return mmkv.decodeParcelable(key, clazz)
    }

    internal fun <T : Parcelable> setParcelable(mmkv: MMKV, key: String, value: T): Boolean {
        return mmkv.encode(key, value)
    }


    /**
     * Parcelable is not handled here, so reading one needs getParcelable; the cast back to T is
     * unchecked.
     */
    internal fun <T> get(mmkv: MMKV, key: String, o: T): T = when (o) {
        is Int -> mmkv.decodeInt(key, o)
        is Long -> mmkv.decodeLong(key, o)
        is Float -> mmkv.decodeFloat(key, o)
        is Double -> mmkv.decodeDouble(key, o)
        is Boolean -> mmkv.decodeBool(key, o)
        is String -> mmkv.decodeString(key, o)
        else -> throw IllegalArgumentException("This type can't be saved into MMKV")
    } as T

    /**
     * Unlike get, this accepts Parcelable values too; any other type throws
     * IllegalArgumentException.
     */
    internal fun <T> set(mmkv: MMKV, key: String, value: T): Boolean {
        return when (value) {
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            is Double -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            is String -> mmkv.encode(key, value)
            is Parcelable -> mmkv.encode(key, value)
            else -> throw IllegalArgumentException("This type can't be saved into MMKV")
        }
    }

    fun <T> provide(key: String, o: T): KVProperty<T> = KVProperty<T>(key, o)

    /**
     * Opening the store here makes this throw before initialize, when the property is created
     * rather than when it is used.
     */
    fun <T> provide(key: String, o: T, mmapID: String): KVProperty<T> = KVProperty<T>(key, o, obtain(mmapID))

    fun <T> provide(key: String, o: T, mode: Int, mmapID: String): KVProperty<T> = KVProperty<T>(key, o, obtain(mode, mmapID))

    //增加次数记录
    fun setIncreaseTimes(key : String) {
        set(key,getTimes(key)+1)
    }

    // 获取统计次数 没有，默认返回 0
    fun getTimes(key:String) : Int {
        // A missing key yields 0, so the first setIncreaseTimes stores 1; each increment is a
        // separate read followed by a write.
        return get(key,0)
    }

    fun deleteUserInfo(){
        // Wipes every key in the default store, not only user fields.
        clearAll(HQ_DEFAULT_MMKV_ID)
    }

    fun clearAll(mmapID : String){
        // Throws before initialize; other IDs are opened on demand.
        obtain(mmapID).clearAll()
    }

}
