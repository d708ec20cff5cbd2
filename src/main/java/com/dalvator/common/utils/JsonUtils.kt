/*
 * Turns a list into text or into a list of strings through a mapper supplied by the caller. All
 * three methods return null for a null or empty list.
 */
package com.dalvator.common.utils

object JsonUtils {

    /**
     * Each mapped value is wrapped in double quotes and inserted as returned; deleteCharAt drops
     * the trailing comma. For example, values a and b give ["a","b"].
     */
    fun toArrayStr(list: List<Any?>?, requestData: ((Any?) -> String)): String? {
        val buffer = StringBuffer()
        if (list.isNullOrEmpty()) {
            return null
        }
        buffer.apply {
            append("[")
            list?.forEach {
                append("\"")
                append(requestData.invoke(it))
                append("\",")
            }
            deleteCharAt(buffer.length - 1)
            append("]")
        }
        return buffer.toString()
    }

    /**
     * No quotes are added, so the mapper's output is used bare; for example, 1 and 2 give [1,2].
     */
    fun toArrayStr2(list: List<Any?>?, requestData: ((Any?) -> String)): String? {
        val buffer = StringBuffer()
        if (list.isNullOrEmpty()) {
            return null
        }
        buffer.apply {
            append("[")
            list?.forEach {
                append(requestData.invoke(it))
                append(",")
            }
            deleteCharAt(buffer.length - 1)
            append("]")
        }
        return buffer.toString()
    }

    /**
     * Returns one mapped string per element, in list order.
     */
    fun toStringList(list: List<Any?>?, requestData: ((Any?) -> String)): MutableList<String>? {
        if (list.isNullOrEmpty()) {
            return null
        }
        val mutableListOf = mutableListOf<String>()
        list?.forEach {
            mutableListOf.add(requestData.invoke(it))

        }
        return mutableListOf
    }

}
