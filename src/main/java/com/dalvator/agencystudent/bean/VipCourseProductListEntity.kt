/*
 * Wraps an optional product list; hasProducts is false when null or empty.
 */
package com.dalvator.agencystudent.bean

data class VipCourseProductListEntity(var products: MutableList<ProductListEntity>?) {

    fun hasProducts(): Boolean {
        return null != products && !products!!.isEmpty()
    }
}
