/*
 * Creates a directory or file if needed and returns whether it then exists as that kind.
 */
package cn.renrezo.android.ktx.core.utils

import java.io.File
import java.io.IOException

fun String.createOrExistsDir() =
    File(this).createOrExistsDir()

fun File.createOrExistsDir() =
    if (exists() && isDirectory) true else mkdirs()


fun File.createOrExistsFile(): Boolean {
    // An existing path counts only if it is a file and not a directory.
    if (exists()) return isFile
    // A bare name with no parent path returns false.
    if (parentFile == null || !parentFile.createOrExistsDir()) return false
    try {
        return createNewFile()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return false
}
