/*
 * Reports the free space on primary external storage in GB, or 0.0 when that storage isn't
 * mounted, and logs the value.
 */
package com.dalvator.common.utils

import android.os.Environment
import android.os.StatFs

object DeviceInfoUtils {


    fun getSdMemoryUnused(): Double {
        var sd = 0.0
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val sdcardDir = Environment.getExternalStorageDirectory()
            val sf = StatFs(sdcardDir.path)
            val blockSize = sf.blockSizeLong //获取block的SIZE
            val availCount = sf.availableBlocksLong //可使用的Block的数量
            // Free bytes are divided by 1024 three times. For example, 2,621,440 free blocks of
            // 4096 bytes give 10.0.
            sd = (availCount.toDouble() * blockSize.toDouble()) / 1024 / 1024 / 1024
            Logger.d("剩余空间:" + sd + "GB")
        }
        return sd
    }

}
