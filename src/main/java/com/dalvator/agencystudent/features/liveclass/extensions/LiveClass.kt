/*
 * Standalone helpers for the live class screen: blackboard bitmap loading via Glide, dp/px
 * conversion, hex and MD5 encoding, name masking, and parsing of front-end page keys and indicator
 * text. checkIndicatorText splits the page key the same way checkPageKey does and returns a Pair
 * of empty strings on failure, which Pair.isEmpty detects.
 */
package com.dalvator.agencystudent.features.liveclass.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.features.liveclass.LiveClassActivity
import com.dalvator.common.extensions.switch
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.Logger
import com.dalvator.imageloader.BlackboardTransformation
import com.dalvator.imageloader.GlideApp
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * The Glide request is only built on the IO dispatcher; into(this) runs after withContext returns,
 * in the caller's context, with the memory cache skipped and the size pinned to the source bitmap.
 */
@SuppressLint("CheckResult")
suspend fun ImageView.loadBlackboardBitmap(bitmap: Bitmap) {
    withContext(Dispatchers.IO) {
        GlideApp.with(this@loadBlackboardBitmap)
            .load(bitmap)
            .skipMemoryCache(true)
            .override(bitmap.width, bitmap.height)
            .transform(
                BlackboardTransformation(
                    bitmap, dp2px(5).toFloat(), Color.parseColor("#FFE4B5")
                )
            )
    }.into(this)
}

fun dp2px(dp: Int): Int = DisplayUtils
    .dp2px(StudentApplication.application.applicationContext, dp.toFloat())

fun Int.px2dp(): Int = DisplayUtils
    .px2dp(StudentApplication.application.applicationContext, this)

private val hexCode = "0123456789ABCDEF".toCharArray()

/**
 * Each byte is split into high and low nibbles, and masking with 0xF undoes sign extension: for
 * the byte -1, i is -1, (i shr 4) and 0xF is 15, and the output is FF.
 */
fun ByteArray.toHexString(): String {
    val r = StringBuilder(this.size * 2)
    forEach {
        val i = it.toInt()
        r.append(hexCode[i shr 4 and 0xF])
        r.append(hexCode[i and 0xF])
    }
    return r.toString()
}

/**
 * The digest covers the chunks concatenated in list order, so splitting the same bytes differently
 * gives the same hash.
 */
fun List<ByteArray>.md5(): String {
    val messageDigest = MessageDigest.getInstance("MD5")
    forEach {
        messageDigest.update(it, 0, it.size)
    }
    return messageDigest.digest().toHexString()
}

fun Context.requestPermission() {
    (this as LiveClassActivity).showNecessaryPermissionsWithPermissionCheck()
}


/**
 * Keeps only the first character, so Alice becomes A***, while null or empty input becomes ***.
 */
fun String?.randomName(): String {
    var name = "***"
    if (!this.isNullOrEmpty()) {
        name = substring(0, 1) + "***"
    }
    return name
}

/**
 * pageKey 的组装规则，是字母和阿拉伯数字的组合；字母区分大小写，其中最前面的字母部分统一称为 pageKeyPrefix；
 * 该参数在前端解析，由 pageKeyPrefix 和第几页 组成
 * */
fun String.checkPageKey(): Triple<Boolean, String, String> {
    val splitArray = this.split("_")
    if (splitArray.size < 2) {
        Logger.e("pageKey error: $this")
        return Triple(false, "", "")
    }
    return Triple(true, splitArray[0], splitArray[1])
}

/**
 * 前端设置指示器，第一个参数是 indicatorId，第二个是当前第几页
 * indicatorText 参数字符串中，第一个值是当前第几页、第二个值是课件总页数
 * 该参数在前端解析，由 当前页数 / 总页数  组成，例如：2/5，相当于第2页，共5页，indicatorText内只有两个值且不支持 null 值
 * */
fun String.checkIndicatorText(pageKey: String): Pair<String, String> {
    // Example: indicator 2/5 with page key ab_2 yields (ab, 2); 5/5 fails because the current page
    // must be below the total, and non-numeric parts make toInt throw.
    val pageKeyList = pageKey.split("_")
    if (pageKeyList.size < 2) {
        //pageKey解析错误
        return Pair("", "")
    }
    if (this.isEmpty() || !this.contains("/")) {
        //indicatorText解析错误
        return Pair("", "")
    }
    val indexArray = this.split("/")
    if (indexArray.size != 2) {
        //indicatorText解析错误
        return Pair("", "")
    }
    val indexIntList = indexArray.map { it.toInt() }
    val currentIndex = indexIntList[0]
    val totalIndex = indexIntList[1]
    if (currentIndex >= totalIndex) {
        //indicatorText解析错误
        return Pair("", "")
    }
    //只使用 currentIndex 用来作为本地缓存的时候用
    return Pair(pageKeyList[0], currentIndex.toString())
}

fun Pair<String, String>.isEmpty(): Boolean {
    return this.first.isEmpty() || this.second.isEmpty()
}

/**
 * 获取 url 中的 MD5 信息 -> url 格式为 ...?t=<md5>
 * */
fun String.getMd5FromUrlQueryParameter(): String {
    // Everything after the first ?t= is taken, including any later query parameters.
    val md5Index = this.indexOf("?t=")
    return (md5Index == -1).switch("", this.substring(md5Index + 3))
}
