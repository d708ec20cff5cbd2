/*
 * Holds a product's three optional price strings and reports which are present. A null or empty
 * string counts as absent.
 */
package com.dalvator.agencystudent.bean

data class PricesEntity(
    var original_price: String?,
    var preferential_price: String?,
    var group_price: String?
) {
    /**
     * 是否有原价. 若有原价,则该对象不可以为null
     */
    fun hasOriginalPrice(): Boolean {
        // Only presence is checked here; the text is not validated as a number.
        return !original_price.isNullOrEmpty()
    }

    /**
     * 是否有优惠价格
     */
    fun hasPreferentialPrice(): Boolean {
        return !preferential_price.isNullOrEmpty()
    }

    /**
     * 是否有团购价格
     */
    fun hasGroupPrice(): Boolean {
        return !group_price.isNullOrEmpty()
    }


}
