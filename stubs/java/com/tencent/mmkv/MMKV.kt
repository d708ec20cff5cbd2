// Stand-in for com.tencent.mmkv.MMKV (Tencent MMKV, com.tencent:mmkv). The served library keeps its stores in a
// native library (libmmkv.so) that a JVM host cannot load. This one keeps each store in one file under the root
// directory: the file is read when the store is first opened and written again after every change.
// Only the members the app calls are here.
package com.tencent.mmkv

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

class MMKV private constructor(private val file: File) {

    // Values keep the type they were stored with; a Parcelable is kept as its marshalled Parcel bytes.
    private val values = LinkedHashMap<String, Any>()

    init {
        load()
    }

    fun encode(key: String, value: Int): Boolean = put(key, value)

    fun encode(key: String, value: Long): Boolean = put(key, value)

    fun encode(key: String, value: Float): Boolean = put(key, value)

    fun encode(key: String, value: Double): Boolean = put(key, value)

    fun encode(key: String, value: Boolean): Boolean = put(key, value)

    /** A null string removes the key. */
    fun encode(key: String, value: String?): Boolean = if (value == null) remove(key) else put(key, value)

    /** The value is stored as the bytes of a Parcel it wrote itself into; a null value removes the key. */
    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return remove(key)
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return put(key, ParcelBytes(parcel.marshall()))
        } finally {
            parcel.recycle()
        }
    }

    fun decodeInt(key: String, defaultValue: Int): Int = number(key)?.toInt() ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long): Long = number(key)?.toLong() ?: defaultValue

    fun decodeFloat(key: String, defaultValue: Float): Float = number(key)?.toFloat() ?: defaultValue

    fun decodeDouble(key: String, defaultValue: Double): Double = number(key)?.toDouble() ?: defaultValue

    @Synchronized
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = values[key] as? Boolean ?: defaultValue

    @Synchronized
    fun decodeString(key: String, defaultValue: String?): String? = values[key] as? String ?: defaultValue

    /** Rebuilds the object with the CREATOR of the class asked for, from the stored Parcel bytes. */
    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>): T? {
        val bytes = synchronized(this) { (values[key] as? ParcelBytes)?.bytes } ?: return null
        @Suppress("UNCHECKED_CAST")
        val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun removeValueForKey(key: String) {
        remove(key)
    }

    @Synchronized
    fun clearAll() {
        values.clear()
        save()
    }

    @Synchronized
    private fun number(key: String): Number? = values[key] as? Number

    @Synchronized
    private fun put(key: String, value: Any): Boolean {
        values[key] = value
        return save()
    }

    @Synchronized
    private fun remove(key: String): Boolean {
        if (values.remove(key) != null) {
            return save()
        }
        return true
    }

    private fun load() {
        if (!file.isFile) return
        DataInputStream(ByteArrayInputStream(file.readBytes())).use { input ->
            val count = input.readInt()
            repeat(count) {
                val key = readText(input)
                val value: Any = when (val type = input.readByte().toInt().toChar()) {
                    'I' -> input.readInt()
                    'J' -> input.readLong()
                    'F' -> input.readFloat()
                    'D' -> input.readDouble()
                    'Z' -> input.readBoolean()
                    'S' -> readText(input)
                    'P' -> ParcelBytes(ByteArray(input.readInt()).also { input.readFully(it) })
                    else -> throw IllegalStateException("Unknown value type '$type' in ${file.path}")
                }
                values[key] = value
            }
        }
    }

    /** Writes the whole store to a temporary file and moves it over the old one. */
    private fun save(): Boolean {
        val buffer = ByteArrayOutputStream()
        DataOutputStream(buffer).use { out ->
            out.writeInt(values.size)
            for ((key, value) in values) {
                writeText(out, key)
                when (value) {
                    is Int -> { out.writeByte('I'.code); out.writeInt(value) }
                    is Long -> { out.writeByte('J'.code); out.writeLong(value) }
                    is Float -> { out.writeByte('F'.code); out.writeFloat(value) }
                    is Double -> { out.writeByte('D'.code); out.writeDouble(value) }
                    is Boolean -> { out.writeByte('Z'.code); out.writeBoolean(value) }
                    is String -> { out.writeByte('S'.code); writeText(out, value) }
                    is ParcelBytes -> { out.writeByte('P'.code); out.writeInt(value.bytes.size); out.write(value.bytes) }
                }
            }
        }
        val temp = File(file.path + ".tmp")
        temp.writeBytes(buffer.toByteArray())
        return temp.renameTo(file)
    }

    private fun readText(input: DataInputStream): String {
        val bytes = ByteArray(input.readInt())
        input.readFully(bytes)
        return String(bytes, Charsets.UTF_8)
    }

    private fun writeText(out: DataOutputStream, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        out.writeInt(bytes.size)
        out.write(bytes)
    }

    private class ParcelBytes(val bytes: ByteArray)

    companion object {
        const val SINGLE_PROCESS_MODE = 1

        private var rootDir: String? = null

        // One instance per store file, so every caller of the same id shares its values.
        private val instances = HashMap<String, MMKV>()

        /** Sets the root directory to files/mmkv of the app and returns its path. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv")
            dir.mkdirs()
            rootDir = dir.absolutePath
            return dir.absolutePath
        }

        /** Opens the store named mmapID under the root directory. A JVM host runs one process, so the mode changes nothing. */
        @JvmStatic
        @Synchronized
        fun mmkvWithID(mmapID: String, mode: Int): MMKV {
            val root = rootDir ?: throw IllegalStateException("MMKV.initialize() has not been called")
            val file = File(root, mmapID)
            return instances.getOrPut(file.absolutePath) { MMKV(file) }
        }
    }
}
