/*
 * Copies the pixels of a YUV camera Image into one packed byte array, reading each plane through
 * its row and pixel strides. generateNV21Data copies only the crop rectangle. It writes luma
 * first, then places plane 2 on the even bytes and plane 1 on the odd bytes that follow.
 * generateNV21DataMirror copies the whole frame into separate luma, Cb and Cr buffers and can
 * reverse every row for a horizontal mirror. It then lays out chroma in the order chosen by one of
 * the constants below.
 */
package com.dalvator.agencystudent.features.liveclass.imagecamera

import android.graphics.ImageFormat
import android.media.Image

/**
 * Layout selectors for generateNV21DataMirror: 0 writes all of Cb then all of Cr, 1 interleaves Cb
 * then Cr, and 2 interleaves Cr then Cb.
 */
const val YUV420P = 0
const val YUV420SP = 1
const val NV21 = 2

fun Image.generateNV21Data(): ByteArray {

    val rect = cropRect
    val format = format
    val width = rect.width()
    val height = rect.height()
    val planes = planes
    // The size comes from the format's bits per pixel; at 12 bits, a 640x480 crop gives
    // 640*480*12/8 = 460800 bytes.
    val data = ByteArray(width * height * ImageFormat.getBitsPerPixel(format) / 8)
    val rowData = ByteArray(planes[0].rowStride)

    var channelOffset = 0
    var outputStride = 1
    for (i in planes.indices) {
        when (i) {
            0 -> {
                channelOffset = 0
                outputStride = 1
            }

            1 -> {
                // Chroma starts right after the luma block, and each plane steps by 2; the +1
                // moves plane 1 onto the odd bytes, leaving the even bytes for plane 2.
                channelOffset = width * height + 1
                outputStride = 2
            }

            2 -> {
                channelOffset = width * height
                outputStride = 2
            }
        }

        val buffer = planes[i].buffer
        val rowStride = planes[i].rowStride
        val pixelStride = planes[i].pixelStride


        // Chroma is subsampled by two in both directions, so the crop origin and size are halved
        // for planes 1 and 2.
        val shift = if (i == 0) 0 else 1
        val w = width shr shift
        val h = height shr shift
        buffer.position(rowStride * (rect.top shr shift) + pixelStride * (rect.left shr shift))
        for (row in 0..h - 1) {
            var length: Int
            if (pixelStride == 1 && outputStride == 1) {
                length = w

                buffer.get(data, channelOffset, length)
                channelOffset += length
            } else {
                // Reads only up to the last needed sample, so a final row shorter than rowStride
                // is never read past.
                length = (w - 1) * pixelStride + 1
                buffer.get(rowData, 0, length)
                for (col in 0..w - 1) {
                    data[channelOffset] = rowData[col * pixelStride]
                    channelOffset += outputStride
                }
            }

            // Skips the stride padding to reach the next row; after the last row nothing follows,
            // so no skip is needed.
            if (row < h - 1) {
                buffer.position(buffer.position() + rowStride - length)
            }
        }
    }

    return data
}

fun Image.generateNV21DataMirror(type: Int, isNeedMirror: Boolean): ByteArray {
    val planes = planes
    val width = width
    val height = height
    // The array is sized at 12 bits per pixel, so luma takes width*height bytes and cb and cr each
    // take a quarter of that; a 4x2 frame needs 8 + 2 + 2 = 12 bytes.
    val planarArray = ByteArray(width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8)
    var i = 0
    val cb = ByteArray(width * height / 4)
    val cr = ByteArray(width * height / 4)
    var k = 0
    var l = 0
    for ((index, plane) in planes.withIndex()) {
        val pixelStride = plane.pixelStride
        val rowStride = plane.rowStride
        val buffer = plane.buffer
        val planeOut = ByteArray(buffer.capacity())
        buffer.get(planeOut)
        var off: Int
        when (index) {
            0 -> {
                off = 0
                for (m in 0 until height) {
                    // Each pass drops the row padding; at the end, i equals width*height, which is
                    // where chroma begins.
                    System.arraycopy(planeOut, off, planarArray, i, width)
                    off += rowStride
                    i += width
                }
            }
            1 -> {
                off = 0
                for (m in 0 until height / 2) {
                    for (n in 0 until width / 2) {
                        cb[k++] = planeOut[off]
                        off += pixelStride
                    }
                    // skip the rest of the row, depending on how the chroma samples are packed
                    if (pixelStride == 2) {
                        // With interleaved chroma, the width/2 reads have already advanced off by
                        // width bytes, so adding rowStride - width lands on the next row; planar
                        // chroma has advanced only width/2.
                        off += rowStride - width
                    } else if (pixelStride == 1) {
                        off += rowStride - width / 2
                    }
                }
            }
            2 -> {
                off = 0
                for (m in 0 until height / 2) {
                    for (n in 0 until width / 2) {
                        cr[l++] = planeOut[off]
                        off += pixelStride
                    }
                    if (pixelStride == 2) {
                        off += rowStride - width
                    } else if (pixelStride == 1) {
                        off += rowStride - width / 2
                    }
                }
            }
        }
    }
    if (isNeedMirror) {
        // This block-local i shadows the outer one, so the outer i keeps width*height for the
        // chroma writes below.
        var i = 0
        while (i < height) {
            var start = i * width
            var end = (i + 1) * width - 1
            while (start < end) {
                val temp = planarArray[start]
                planarArray[start] = planarArray[end]
                planarArray[end] = temp
                start++
                end--
            }
            i++
        }

        i = 0
        while (i < height / 2) {
            // Each chroma row spans width/2 bytes; for width 4, row 1 covers indices 2..3.
            var start = i * width / 2
            var end = (i + 1) * width / 2 - 1
            while (start < end) {
                val temp = cb[start]
                cb[start] = cb[end]
                cb[end] = temp
                start++
                end--
            }
            i++
        }

        i = 0
        while (i < height / 2) {
            var start = i * width / 2
            var end = (i + 1) * width / 2 - 1
            while (start < end) {
                val temp = cr[start]
                cr[start] = cr[end]
                cr[end] = temp
                start++
                end--
            }
            i++
        }

    }
    when (type) {
        YUV420P -> {
            // i points to the first byte after luma; any other type value leaves the chroma area
            // zeroed.
            System.arraycopy(cb, 0, planarArray, i, cb.size)
            System.arraycopy(cr, 0, planarArray, i + cb.size, cr.size)
        }
        YUV420SP -> {
            l = i
            for (ll in cr.indices) {
                planarArray[l++] = cb[ll]
                planarArray[l++] = cr[ll]
            }
        }
        //NV21
        NV21 -> {
            l = i
            for (ll in cr.indices) {
                planarArray[l++] = cr[ll]
                planarArray[l++] = cb[ll]
            }
        }
    }
    return planarArray
}
