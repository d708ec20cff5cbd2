/*
 * Reassembles resources that arrive in numbered pieces, in two forms: PartitionBinary pieces
 * carrying Base64 text, and RtmBinarySegment pieces carrying raw bytes. Pieces are grouped in a
 * map, keyed by the md5 of the real URL for the first form and by the URL itself for the second.
 * When a group's count reaches partitionTotal, or a lone piece is single, the pieces are sorted by
 * index and checked against an MD5 suffix. They are then either written to a temp file and renamed
 * into place on an IO coroutine, or joined and passed to the handler registered through init.
 * Callers reach the one lazily built instance only through the companion's push functions.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.os.SystemClock
import android.util.Base64
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BinaryResourceManager private constructor() {

    /**
     * Holds pieces received so far per resource key; an entry is removed on completion, on MD5
     * failure, or after being idle longer than OUT_DATE_TIME.
     */
    private val binaryMap = mutableMapOf<String, MutableList<PartitionBinary>>()
    /**
     * Keyed by serverURL; an entry is removed only when its group completes, because
     * removeOutDateData never looks at this map.
     */
    private val mSegmentMap = mutableMapOf<String, MutableList<RtmBinarySegment>>()

    fun put(partitionBinary: PartitionBinary) {
        val resourceKey = partitionBinary.resourceRealUrl().md5()
        val file = File(FileUtils.getResourcePathFromKey(resourceKey))
        // An existing target file means the resource is already assembled, so the piece is dropped
        // without touching the map.
        if (file.exists()) {
            return
        }
        if (binaryMap.containsKey(resourceKey)) {
            val resourceMutableList = binaryMap.getValue(resourceKey)
            val first = resourceMutableList.first()
            // A piece whose format differs from the group's first piece is discarded, and the
            // group stays as it was.
            if (first.partitionFormat != partitionBinary.partitionFormat) {
                Logger.d("PartitionBinary partitionFormat do not match")
                return
            }
            val maybeData =
                resourceMutableList.firstOrNull { it.partitionIndex == partitionBinary.partitionIndex }
            if (maybeData != null) {
                Logger.d("map 存在相同index")
                return
            }
            resourceMutableList.add(partitionBinary)
            // Duplicate indices are rejected above, so the size counts distinct indices; with
            // partitionTotal 3, adding indices 0, 1 and 2 triggers assembly on the third add.
            if (resourceMutableList.size == partitionBinary.partitionTotal) {
                processImageData(resourceKey, file, resourceMutableList)
            }
        } else {
            // Even a single piece is stored first, and processImageData then removes it again.
            binaryMap[resourceKey] = mutableListOf(partitionBinary)
            if (partitionBinary.single()) {
                processImageData(resourceKey, file, listOf(partitionBinary))
            }
        }
        // Pruning runs after each put that gets this far, but not after the early returns above.
        removeOutDateData()
    }

    private fun processImageData(
        resourceKey: String,
        file: File,
        list: List<PartitionBinary>
    ) {
        // The hash is taken over the joined Base64 text rather than the decoded bytes, and is
        // matched as a case-sensitive suffix, so a short partitionMD only has to equal the tail of
        // the hash string.
        val binary = list.sortedBy { it.partitionIndex }
            .joinToString("") { it.partitionBody }
        val first = list.first()
        val compareMD5 = first.partitionMD
        if (compareMD5 != null && binary.md5().endsWith(compareMD5, false)) {
            // Writing to a sibling temp path and then renaming means the target file appears only
            // after the write finishes, which is what the exists check in put relies on.
            val tempFile = File(file.absolutePath + "." + file.hashCode())
            try {
                // launch returns at once, so the outer catch only covers a failed launch, and
                // finally removes the map entry before the coroutine has written anything.
                GlobalScope.launch(Dispatchers.IO) {
                    try {
                        Base64.decode(binary, Base64.DEFAULT).let {
                            tempFile.outputStream().use { os ->
                                os.write(it)
                            }
                        }
                        tempFile.renameTo(file)
                        Logger.d("RTM file: " + file.absolutePath + " transfer succeeded; md5:${first.partitionMD} tempFile: ${tempFile.absolutePath}")
                    } catch (e: Exception) {
                        Logger.e("BinaryResourceManager  e = ${e.message}")
                        try {
                            tempFile.delete()
                        } catch (e: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
                try {
                    tempFile.delete()
                } catch (e: Exception) {
                }
            } finally {
                binaryMap.remove(resourceKey)
            }
        } else {
            // The whole group is discarded, so every piece must arrive again before assembly can
            // succeed.
            Logger.d("资料包下载完全，但是MD5验证失败，删除数据")
            binaryMap.remove(resourceKey)
        }
    }

    private fun removeOutDateData() {
        val changeKeyList = mutableListOf<String>()
        // Each list starts with one element and only grows, so maxByOrNull finds a value here.
        binaryMap.forEach { (key, value) ->
            val max = value.maxByOrNull { it.timestamp }
            // The newest piece sets the group's age; for example, a group last updated 61,000 ms
            // ago is past the 60,000 ms limit and is removed.
            if (System.currentTimeMillis() - max!!.timestamp > OUT_DATE_TIME) {
                changeKeyList.add(key)
            }
        }
        // Keys are collected first and removed afterwards, so the map is not changed while forEach
        // is iterating over it.
        changeKeyList.forEach {
            Logger.d("BinaryResourceManager remove [$it] Not updated for more than $OUT_DATE_TIME milliseconds ")
            binaryMap.remove(it)
        }
    }

    fun put(binarySegment: RtmBinarySegment) {
        // The resolved URL replaces serverURL so that the same value serves as the map key and for
        // the file lookup.
        binarySegment.serverURL = binarySegment.resourceRealUrl()
        // Only save-to-local types skip work on an existing file; direct-use types are assembled
        // every time.
        if (SCBinaryTransportType.isSaveToLocal(binarySegment.useageType)
            && FileUtils.isResourceExist(binarySegment.serverURL)
        ) {
            Logger.d("BinaryResourceManager  file is exist  useType = ${binarySegment.useageType}  url = ${binarySegment.serverURL}")
            return
        }
        if (mSegmentMap.containsKey(binarySegment.serverURL)) {
            val dataList = mSegmentMap.getValue(binarySegment.serverURL)
            val first = dataList.first()
            if (first.partitionFormat != binarySegment.partitionFormat) {
                Logger.d("PartitionBinary partitionFormat do not match")
                return
            }
            val maybeData =
                dataList.firstOrNull { it.partitionIndex == binarySegment.partitionIndex }
            if (maybeData != null) {
                Logger.d("map 存在相同index")
                return
            }
            dataList.add(binarySegment)
            if (dataList.size == binarySegment.partitionTotal) {
                mergeSegment(binarySegment.useageType, binarySegment.serverURL, dataList)
                mSegmentMap.remove(binarySegment.serverURL)
            }
        } else {
            // A single segment never enters the map.
            if (binarySegment.single()) {
                mergeSegment(binarySegment.useageType, binarySegment.serverURL, listOf(binarySegment))
            } else {
                mSegmentMap[binarySegment.serverURL] = mutableListOf(binarySegment)
            }
        }
    }

    private fun mergeSegment(
        useType: Int,
        url: String,
        dataList: List<RtmBinarySegment>
    ) {
        // sortedBy returns a new list, so the IO coroutine below keeps its own copy even after put
        // removes the map's list.
        val sortList = dataList.sortedBy { it.partitionIndex }
        val last = sortList.last()
        // the last segment carries the checksum of its own raw data
        val md5Matched = last.partitionMD?.let { md5 ->
            last.rawData?.md5()?.endsWith(md5, true)
        } == true
        // Only the last segment is checked, ignoring case; a null partitionMD or null rawData
        // counts as a mismatch.
        if (!md5Matched) {
            Logger.e("BinaryResourceManager  md5 check error  useType = $useType  url = $url   md5 = ${last.partitionMD}")
            return
        }

        if (SCBinaryTransportType.isDirectUse(useType)) {
            try {
                // A segment with null rawData adds zero here and is skipped in the copy; segment
                // sizes 4, 4 and 2 give 10 bytes, copied at offsets 0, 4 and 8.
                val totalSize = sortList.fold(0) { acc, l ->
                    acc + (l.rawData?.size ?: 0)
                }
                val allRawData = ByteArray(totalSize)
                var start = 0
                sortList.forEach { segment ->
                    segment.rawData?.let {
                        System.arraycopy(it, 0, allRawData, start, it.size)
                        start += it.size
                    }
                }

                dispatchBinaryData(last.fromId, useType, allRawData)
            } catch (e: Exception) {
                Logger.e("BinaryResourceManager  type = $useType , e = ${e.message}")
            }
        } else if (SCBinaryTransportType.isSaveToLocal(useType)) {
            GlobalScope.launch(Dispatchers.IO) {
                val file = FileUtils.getResourceFileFromUrl(url)
                // The suffix is the current thread's CPU time in milliseconds.
                val tempFile = File(file.absolutePath + "." + SystemClock.currentThreadTimeMillis())
                try {
                    if (!tempFile.exists()) {
                        tempFile.createNewFile()
                    }
                    tempFile.outputStream().use {
                        sortList.forEach { segment ->
                            segment.rawData?.let { rawData ->
                                it.write(rawData)
                            }
                        }
                    }
                    tempFile.renameTo(file)
                    Logger.d("BinaryResourceManager  local save success url = $url  save =  ${file.absolutePath} " +
                                    " md5:${last.partitionMD} tempFile: ${tempFile.absolutePath}")
                } catch (e: Exception) {
                    Logger.e("BinaryResourceManager  type = $useType , e = ${e.message}")
                } finally {
                    // After a successful rename the temp path no longer exists, so this delete
                    // only has an effect when writing or renaming failed.
                    try {
                        tempFile.delete()
                    } catch (e: Exception) {
                    }
                }
            }
        } else {
            Logger.e("BinaryResourceManager  err type :  $useType")
        }
    }

    private fun dispatchBinaryData(
        fromId: String?,
        useType: Int,
        allRawData: ByteArray
    ) {
        // Only type 1 with a known sender reaches the handler; any other assembled data is dropped
        // here.
        if (useType == 1 && fromId != null) {
            mDataHandler?.invoke(fromId, useType, allRawData)
        }
    }

    companion object {
        const val TAG = "BinaryResourceManager"

        private const val OUT_DATE_TIME = 60 * 1000

        /**
         * Set by init and cleared by release; while it is null, assembled direct-use data goes
         * nowhere.
         */
        private var mDataHandler:((String, Int, ByteArray) -> Unit)? = null

        private val manager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BinaryResourceManager()
        }

        /**
         * Exceptions thrown synchronously by put are logged and swallowed; failures inside the
         * launched IO coroutines are handled within those coroutines.
         */
        fun push(partitionBinary: PartitionBinary) {
            try {
                manager.put(partitionBinary)
            } catch (e: Exception) {
                Logger.e(e.message)
            }
        }

        fun push(binarySegment: RtmBinarySegment) {
            try {
                manager.put(binarySegment)
            } catch (e: Exception) {
                Logger.e(e.message)
            }
        }

        fun init(dataHandler: (fromId: String, type: Int, data: ByteArray) -> Unit) {
            mDataHandler = dataHandler
        }

        fun release() {
            mDataHandler = null
        }
    }
}
