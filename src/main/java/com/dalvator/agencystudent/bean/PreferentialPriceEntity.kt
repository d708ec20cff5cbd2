package com.dalvator.agencystudent.bean

/**
 * @description : 优惠价格实体
 */
data class PreferentialPriceEntity(var discount_price: String)
