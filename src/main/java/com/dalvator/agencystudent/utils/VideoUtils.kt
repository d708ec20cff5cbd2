/*
 * Turns a CSV of video segments into an ffconcat playlist, pointing each entry at a locally cached
 * copy when one exists, and reads the duration or frame size of video files. updateConcatFile
 * derives both the CSV file and the output file from the CSV's URL and runs convertCsvToConcat,
 * which writes the playlist only after every row has been read.
 */
package com.dalvator.agencystudent.utils

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.util.Size
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import kotlin.math.roundToLong

object VideoUtils {
    fun convertCsvToConcat(
        baseUrl: String,
        remoteUrl: String,
        csvFile: File,
        concatFile: File,
        action: (url: String, localExist: Boolean, start: Long, end: Long) -> Unit,
    ) {
        val lines = mutableListOf<String>()
        val uri = Uri.parse(remoteUrl)
        // With no base URL, relative segment paths are resolved against the scheme and host of
        // remoteUrl; values starting with https are used unchanged.
        val preUrl = if (baseUrl.isEmpty()) "${uri.scheme}://${uri.host}" else baseUrl
        csvFile.bufferedReader().use {
            lines.add("ffconcat version 1.0")
            it.lineSequence().forEach { str ->
                val split = str.split(",")
                val url = split[0]
                val start = split[1]
                val end = split[2]
                val target = if (url.startsWith("https")) {
                    url
                } else {
                    "$preUrl${url}"
                }
                // Times are kept to hundredths: start 1.234 and end 3.456 give 222.2, written as
                // duration 2.22, while action receives start 123 and end 346.
                val duration = (end.toFloat() - start.toFloat()) * 100
                val start1 = (start.toFloat() * 100).roundToLong()
                val end1 = (end.toFloat() * 100).roundToLong()
                val newDuration = duration.roundToInt() / 100f
                val localCacheFile = FileUtils.getResourceFileFromUrl(target)
                val localExist = localCacheFile.exists()
                if (localExist) {
                    lines.add("file 'file://${localCacheFile}'")
                } else {
                    lines.add("file '${target}'")
                }
                lines.add("duration $newDuration")
                action(target, localExist, start1, end1)
            }
        }
        if (lines.isNotEmpty()) {
            concatFile.bufferedWriter().use { writer ->
                lines.forEachIndexed { index, cs ->
                    writer.write(cs)
                    // No newline follows the last line.
                    if (index != lines.lastIndex) {
                        writer.newLine()
                    }
                }
                writer.flush()
            }
        }
    }

    fun updateConcatFile(baseUrl: String, csvRemoteUrl: String, action: (concatPath: String) -> Unit) {
        val csvFile = FileUtils.getResourceFileFromUrl(csvRemoteUrl)
        val concatFile = FileUtils.getConcatVideoSummaryFile(csvRemoteUrl)
        // The callback fires once per CSV row, each time with the same path, and before
        // convertCsvToConcat has written that file.
        convertCsvToConcat(baseUrl, csvRemoteUrl, csvFile, concatFile) { _, _, _, _ ->
            action(concatFile.absolutePath)
        }
    }

    /**
     * Returns the length MediaPlayer reports, in milliseconds, or null when no file exists at the
     * path; a failing setDataSource or prepare throws, with the player released first.
     */
    @Throws(IOException::class)
    fun getVideoDuration(fileUrl: String): Int? {
        val videoFile = File(fileUrl)
        if (videoFile.exists()) {
            //实例化一个新的MediaPlayer对象
            val mediaPlayer = MediaPlayer()
            try {
                //设置play的数据源
                mediaPlayer.setDataSource(fileUrl)
                //设置播放前的准备
                mediaPlayer.prepare()
                //获得时长
                return mediaPlayer.duration
            } finally {
                mediaPlayer.release()
            }
        }

        return null
    }

    fun getVideoSize(path: String): Size {
        val retriever = MediaMetadataRetriever()
        val bmp = try {
            retriever.setDataSource(path)
            retriever.frameAtTime
        } finally {
            retriever.release()
        }
        // When no frame can be extracted, the size falls back to 0x0.
        return bmp?.let {
            Size(bmp.width, bmp.height)
        } ?: Size(0, 0)
    }
}
