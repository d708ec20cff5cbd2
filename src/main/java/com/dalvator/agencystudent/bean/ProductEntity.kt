/*
 * Describes one product row in a multi-type list and turns its prices into display text. Price
 * strings are parsed as integers, divided by 100 and prefixed with ¥. getRealPrice picks one price
 * by priority, and getPriceType labels that choice. getOriginalPrice strikes through the original
 * price only when a preferential or group price is shown beside it.
 */
package com.dalvator.agencystudent.bean

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import com.chad.library.adapter.base.entity.MultiItemEntity

data class ProductEntity(
    /**
     * 商品id
     */
    var product_id: String?,
    var product_category: String?,
    var course_id: String?,
    var course_lecturer_id: String?,
    var balance: String?,
    var still_valid: String?,
    var create_by: String?,
    var update_by: String?,
    var price: String?,
    var sku_property_values: String?,
    var course_category_type: String?,
    var exam_needed: String?,
    var delivery_needed: String?,
    var sku_describe: String?,
    var preferential_price: String?,
    var prices: PricesEntity?,
    var preferential_prices: PreferentialPriceEntity?,
    var subject: String?,
    var grade: String?,
    /**
     * 是否已报名: "1"为已报名
     */
    var purchased: String?,
    var volume: String?,
    /**
     * 课程详情url
     */
    var product_detail_url: String?,
    var sales_volume: String?,
) : MultiItemEntity {
    /**
     * The adapter uses this constant to choose the layout for product rows.
     */
    override fun getItemType(): Int
        = 0x00000003

    /**
     * 是否已报名
     */
    fun isSignUp(): Boolean {
        // Only the exact string "1" counts as signed up; null or any other value returns false.
        return this.purchased == "1"
    }

    /**
     * 返回 subject
     */
    fun getSubjectType(): String? {
        return this.subject
    }

    fun getRealPrice(): String {
        // The order is preferential, then group, then original. For example, preferential_price
        // "1990" gives 19.9 and shows as "¥19.9", while "2000" shows as "¥20.0". Each chosen
        // string must parse as an Int. If prices exists but has none set, the result is empty;
        // only a null prices object yields "免费".
        this.prices?.apply {
            return if (hasPreferentialPrice()) {
                "¥${this.preferential_price?.toInt()?.div(100f)}"
            } else if (hasGroupPrice()) {
                "¥${this.group_price?.toInt()?.div(100f)}"
            } else if (hasOriginalPrice()) {
                "¥${this.original_price?.toInt()?.div(100f)}"
            } else {
                ""
            }
        }
        return "免费"
    }

    fun getPriceType(): String {
        this.prices?.apply {
            // A label appears only when a preferential or group price sits beside an original
            // price. Preferential wins when both are set, the same order getRealPrice uses.
            if (hasPreferentialPrice() && hasOriginalPrice()) {
                return "折扣价"
            } else if (hasGroupPrice() && hasOriginalPrice()) {
                return "团购价"
            }
            return ""
        }
        return ""
    }

    /**
     * 原价
     */
    fun getOriginalPrice(): SpannableString {
        this.prices?.apply {
            // This uses the same condition as getPriceType, so the struck-through original appears
            // only next to a label.
            if ((hasPreferentialPrice() || hasGroupPrice()) && hasOriginalPrice()) {
                val sStr = "¥${this.original_price?.toInt()?.div(100f)}"
                return updateTextStrikeThrough(SpannableString(sStr))
            }
        }
        return updateTextStrikeThrough(SpannableString(""))
    }

    /**
     * 文案中间加一道横线
     */
    private fun updateTextStrikeThrough(sStr: SpannableString): SpannableString {
        // Empty text gets no span and is returned unchanged.
        if (sStr.isNotEmpty()) {
            // The span covers the whole text and is set on the passed object, which is then
            // returned.
            sStr.setSpan(
                StrikethroughSpan(),
                0,
                sStr.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return sStr
    }
}
