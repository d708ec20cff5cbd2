/*
 * Splits a JPEG byte array into fixed-size segments and sends each one over the RTM channel
 * through SignalActionEngine. sendSelfHeadImageData builds an upload path from the logged-in uid
 * and the current time. sliceRawData cuts the bytes and tags every segment from the last block's
 * md5. packBinaryPartition then wraps each segment's JSON in an SCActionPacket. Nothing is sent
 * when the input is empty or slicing returns null.
 */
package com.dalvator.agencystudent.features.liveclass.manager

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dalvator.agencystudent.bean.liveclass.SCActionPacket
import com.dalvator.agencystudent.features.liveclass.data.RtmBinarySegment
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger

class LiveClassRawDataSender(private val mActionEngine: SignalActionEngine) {
    private val mGson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    companion object {
        const val SCBinaryFileTypeUnknown = 0
        const val SCBinaryFileTypeImage_JPG = 1
        const val SCBinaryFileTypeVideo_MP4 = 2
        const val SCBinaryFileTypeImage_PNG = 4

        // Maximum bytes per segment; every segment except the last holds exactly this many.
        const val SC_BINARY_PACKET_SIZE = 28000

        const val TAG = "LiveClassRawDataSender : "
    }

    fun sendSelfHeadImageData(imageData: ByteArray) {
        if (imageData.isEmpty()) return
        // The millisecond timestamp gives each call a new path for the same uid.
        val imagePath = "user/image/" + LoginManager.uid + "/" + System.currentTimeMillis()
        val segList = sliceRawData(imageData, imagePath, SCBinaryFileTypeImage_JPG, 1, -1)
        if (segList.isNullOrEmpty()) return
        for (seg in segList) {
            val nackedMsg = mGson.toJson(seg)
            val outgoingMsg = packBinaryPartition(nackedMsg, seg.receiptID)
            // The segment bytes are passed beside the JSON as their own argument, and every
            // segment carries receiptID -1.
            mActionEngine.sendChanelMsg(outgoingMsg, seg.rawData, seg.receiptID, true)
        }
    }

    private fun sliceRawData(rawData: ByteArray, url: String, type: Int, format: Int, receiptID: Long): MutableList<RtmBinarySegment>? {
        val size = rawData.size
        // This is ceiling division. For example, 60000 bytes gives 2 full blocks plus a 4000-byte
        // remainder, so blockCount is 3, covering [0,28000), [28000,56000) and [56000,60000).
        var blockCount = size / SC_BINARY_PACKET_SIZE
        if (size % SC_BINARY_PACKET_SIZE > 0) blockCount += 1
        Logger.d("$TAG  sliceRawData : $url, numOfBlocks $blockCount, size $size")
        // blockCount is zero only for an empty array, which yields null.
        if (blockCount <= 0) return null
        val list = arrayListOf<RtmBinarySegment>()
        var i = 0
        var index = 0
        while (i < size) {
            var j = i + SC_BINARY_PACKET_SIZE
            if (j > size) j = size
            val seg = RtmBinarySegment(url, "", index, blockCount, format, receiptID, type)
            seg.rawData = rawData.copyOfRange(i, j)
            list.add(seg)
            i = j
            index++
        }
        val lastRawData = list.last().rawData
        if (lastRawData == null || lastRawData.isEmpty()) {
            Logger.e("$TAG sliceRawData  last rawData is  null")
            return null
        }
        val md5 = lastRawData.md5()
        if (md5.isNullOrEmpty() || md5.length < 5) {
            Logger.d("${TAG} sliceRawData md5 less than 5")
            return null
        }
        // the last 4 hex chars of the final block's md5 tag every segment
        val md5Flag = md5.substring(md5.length - 4)
        list.forEach {
            it.partitionMD = md5Flag
        }
        return list
    }

    private fun packBinaryPartition(nackedString: String, receiptID: Long): String {
        val action = SCActionPacket(nackedString, 6, receiptID, System.currentTimeMillis())
        return action.toString()
    }
}
