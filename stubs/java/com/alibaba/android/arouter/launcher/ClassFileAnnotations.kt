// Part of the stand-in for ARouter (com.alibaba:arouter-api): @Route of com.alibaba:arouter-annotation is kept in the
// class file only (RetentionPolicy.CLASS), so reflection cannot see it. This reads it from the class file itself: the
// route path of the class.
package com.alibaba.android.arouter.launcher

import java.io.ByteArrayInputStream
import java.io.DataInputStream

internal class ClassFileAnnotations private constructor(bytes: ByteArray) {

    var routePath: String? = null
        private set

    private val input = DataInputStream(ByteArrayInputStream(bytes))
    private lateinit var utf8: Array<String?>

    init {
        parse()
    }

    private fun parse() {
        input.readInt() // magic
        input.readUnsignedShort() // minor version
        input.readUnsignedShort() // major version
        readConstantPool()
        input.readUnsignedShort() // access flags
        input.readUnsignedShort() // this class
        input.readUnsignedShort() // super class
        repeat(input.readUnsignedShort()) { input.readUnsignedShort() } // interfaces
        repeat(2) { // fields, then methods
            repeat(input.readUnsignedShort()) {
                input.readUnsignedShort() // access flags
                input.readUnsignedShort() // name
                input.readUnsignedShort() // descriptor
                readAttributes { _, _ -> }
            }
        }
        readAttributes { annotationType, elements ->
            if (annotationType == ROUTE) {
                routePath = elements["path"] as? String
            }
        }
    }

    private fun readConstantPool() {
        val count = input.readUnsignedShort()
        utf8 = arrayOfNulls(count)
        var index = 1
        while (index < count) {
            when (val tag = input.readUnsignedByte()) {
                1 -> utf8[index] = input.readUTF()
                3, 4 -> input.skipBytes(4)
                5, 6 -> {
                    input.skipBytes(8)
                    index++ // these take two entries
                }
                7, 8, 16, 19, 20 -> input.skipBytes(2)
                9, 10, 11, 12, 17, 18 -> input.skipBytes(4)
                15 -> input.skipBytes(3)
                else -> throw IllegalStateException("Unknown constant pool tag $tag")
            }
            index++
        }
    }

    /** Reads an attribute table and hands each annotation found in it (visible or not) to the block. */
    private fun readAttributes(onAnnotation: (String, Map<String, Any?>) -> Unit) {
        repeat(input.readUnsignedShort()) {
            val name = utf8[input.readUnsignedShort()]
            val length = input.readInt()
            if (name == "RuntimeInvisibleAnnotations" || name == "RuntimeVisibleAnnotations") {
                repeat(input.readUnsignedShort()) {
                    val (type, elements) = readAnnotation()
                    onAnnotation(type, elements)
                }
            } else {
                input.skipBytes(length)
            }
        }
    }

    private fun readAnnotation(): Pair<String, Map<String, Any?>> {
        val type = utf8[input.readUnsignedShort()]!!
        val elements = HashMap<String, Any?>()
        repeat(input.readUnsignedShort()) {
            val name = utf8[input.readUnsignedShort()]!!
            elements[name] = readElementValue()
        }
        return type to elements
    }

    /** Returns the value of a String element; other kinds are read past. */
    private fun readElementValue(): Any? {
        return when (val tag = input.readUnsignedByte().toChar()) {
            's' -> utf8[input.readUnsignedShort()]
            'B', 'C', 'D', 'F', 'I', 'J', 'S', 'Z', 'c' -> {
                input.readUnsignedShort()
                null
            }
            'e' -> {
                input.readUnsignedShort()
                input.readUnsignedShort()
                null
            }
            '@' -> {
                readAnnotation()
                null
            }
            '[' -> {
                repeat(input.readUnsignedShort()) { readElementValue() }
                null
            }
            else -> throw IllegalStateException("Unknown annotation element tag '$tag'")
        }
    }

    companion object {
        private const val ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;"

        /** Reads the class file of type through its class loader; null when there is none. */
        fun read(type: Class<*>): ClassFileAnnotations? {
            val loader = type.classLoader ?: return null
            val stream = loader.getResourceAsStream(type.name.replace('.', '/') + ".class") ?: return null
            return ClassFileAnnotations(stream.use { it.readBytes() })
        }
    }
}
