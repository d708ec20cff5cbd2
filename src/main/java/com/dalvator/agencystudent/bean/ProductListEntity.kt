/*
 * Groups products under a category name; the checks treat null the same as empty.
 */
package com.dalvator.agencystudent.bean

data class ProductListEntity(
        var category_name: String?,
        var products: List<ProductEntity>?
) {

    fun hasCategoryName() = !category_name.isNullOrEmpty()

    fun hasProduct() = products?.isNotEmpty() ?: false

}
