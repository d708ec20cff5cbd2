/*
 * Builds and creates file and folder paths for the app, mostly under an external-storage root
 * named by the R.string.app_name_english resource, and for reporter logs under internal filesDir.
 * Most getters create any missing folders, and some also create empty files, so calling them
 * writes to disk. Downloads, voice clips and resources are named by the MD5 hex of their URL and
 * spread into two-character subfolders. Log lines go to daily files via writeLogToFile, zip()
 * packs file lists into archives, and getZipLogFiles deletes the sources only after a successful
 * zip. The bitmap helpers save, measure and publish images to the gallery.
 */
package com.dalvator.agencystudent.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Size

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.common.extensions.getStringExt
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.joda.time.DateTime

/**
 * Holds no mutable state: every path is rebuilt from Environment.getExternalStorageDirectory on
 * each call, so each getter checks for and re-creates its folder every time.
 */
object FileUtils {

    /**
     * Uses mkdir rather than mkdirs and ignores its result, so the root folder is created only
     * when the storage root itself already exists.
     */
    private fun getExternalStorageParentFile() =
        File(
            Environment.getExternalStorageDirectory().absolutePath + "/" +
                    StudentApplication.appContext.getStringExt(
                        R.string.app_name_english
                    )
        ).apply {
            if (!exists()) {
                mkdir()
            }
        }

    //获取语音父文件夹
    private val voiceParentFile
        get() = File(getExternalStorageParentFile().absolutePath + "/.cache/Voice").apply {
            // The getter runs on every access, so the hidden .cache/Voice folder is re-created if
            // it was deleted between calls.
            if (!exists()) {
                mkdirs()
            }
        }

    private const val TAG = "FileUtils"


    /**
     * Gives each material id its own folder; mkdirs also creates the Course and Zip levels above
     * it.
     */
    private fun getCourseZipParentFile(materialId: String) =
        File(getExternalStorageParentFile().absolutePath + "/Course/Zip/" + materialId).apply {
            if (!exists()) {
                mkdirs()
            }
        }

    fun getImageParentFile(): File {
        val file = File(getExternalStorageParentFile().absolutePath + "/img")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    // 截图文件，位于图片目录下
    fun getScreenShotFile(): File {
        val dirPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES
        // The name uses the current millisecond, so two calls in the same millisecond get the same
        // file, and an existing file is returned unchanged.
        val file = File(dirPath + "/chaojifudao" + System.currentTimeMillis() + ".jpg")
        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            file.createNewFile()
        }
        return file
    }

    // 截图文件，位于存储根目录下
    fun getScreenShotPath(): File {
        // dirPath already ends in a separator and another "/" is added, but java.io.File collapses
        // the doubled separator.
        val dirPath = Environment.getExternalStorageDirectory().absolutePath + File.separator
        val file = File(dirPath + "/chaojifudao" + System.currentTimeMillis() + ".jpg")
        if (!file.exists()) {
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            file.createNewFile()
        }
        return file
    }

    fun getTestMicDir(): String {
        val file = File(getExternalStorageParentFile(), "testMic")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.path
    }

    //缓存音频文件
    fun getMd5Path(url: String): String {
        // The name is the 32-character lowercase MD5 hex of the URL with no extension, so one URL
        // always maps to one cache path.
        var fileName = encode(url)
        return File(voiceParentFile.absolutePath + "/" + fileName).absolutePath
    }

    fun getCompressPath(path: String): String {
        val fileName = encode(path)
        val newPath = getImageParentFile().toString() + "/" + fileName
        // createNewFile returns false without error when the file exists, so an earlier compressed
        // image at this path keeps its content.
        File(newPath).createNewFile()
        return newPath
    }

    /**
     * 首次返回的空文件 资源不完整，返回一个空文件
     */
    fun getDownloadFilePath(url: String): String {
        val filePath = encode(url)
        val folderPath = getDownloadFolderPath(filePath)
        val suffix = url.substringAfterLast("/").substringAfterLast(".")
        val file = File("$folderPath${File.separator}$filePath.$suffix")
        if (!file.exists()) {
            file.createNewFile()
        }
        return file.absolutePath
    }

    /**
     * Needs a key of at least 4 characters or substring throws; the 32-character hex from encode
     * gives two levels of up to 256 folders each.
     */
    fun getDownloadFolderPath(md5: String): String {

        val folder = File(
            StringBuffer().append(
                getExternalStorageParentFile().absolutePath
            ).append(File.separator)
                .append("download")
                .append(File.separator)
                .append(md5.substring(0, 2))
                .append(File.separator)
                .append(md5.subSequence(2, 4)).toString()
        )
        if (!folder.exists()) {
            folder.mkdirs()
        }
        return folder.absolutePath
    }

    private fun getBaseLogDir(): File {
        // LivingLog holds code_log, agora_log, zip_log, the per-course folders, the zip folder and
        // the daily files from writeLogToFile.
        return File(getExternalStorageParentFile(), "LivingLog").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // 用户上课过程中的
    fun getCodeLogDir(): File {
        return File(getBaseLogDir(), "code_log").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // 声网日志
    fun getAgoraLogDir(): File {
        return File(getBaseLogDir(), "agora_log").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     *  声网日志文件路径
     */
    fun getAgoraFilePath(): String {
        // The name has one-second resolution, so calls in the same second share a file, which is
        // reused because createNewFile runs only when it is absent.
        val filePath = "${getAgoraLogDir().absolutePath}/${
            DateTime().toString("yyyy_MM_dd_HH_mm_ss")
        }.text"
        val file = File(filePath)
        if (!file.exists()) {
            file.createNewFile()
        }
        return file.absolutePath
    }


    // 压缩日志文件
    fun getZipLogFileDir(): File {
        return File(getBaseLogDir(), "zip_log").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Gathers every entry of code_log and agora_log into one timestamped archive in zip_log,
     * removes the sources only when zip returns true, then lists the folder.
     */
    fun getZipLogFiles(): List<File> {
        val filePath = "${getZipLogFileDir().absolutePath}/${
            DateTime().toString("yyyy_MM_dd_HH_mm_ss")
        }.zip"
        val zipFile = File(filePath)
        val files = mutableListOf<String>()
        // zip names entries by file name alone, so files from both folders sit side by side at the
        // archive root.
        getCodeLogDir().listFiles().forEach { files.add(it.absolutePath) }
        getAgoraLogDir().listFiles().forEach { files.add(it.absolutePath) }

        // deleteFile removes regular files only, so any subfolder inside code_log or agora_log is
        // left in place.
        if (zip(files, zipFile.absolutePath)) {
            files.forEach { it ->
                deleteFile(it)
            }
        }
        // Returns every archive in zip_log, including those made by earlier calls, since nothing
        // here removes them.
        return getZipLogFileDir().listFiles().toList()
    }


    /**
     * 清空本地log日志文件
     */
    fun clearLogDir() {
        val filesDir = getExternalStorageParentFile()
        File(filesDir, "LivingLog").apply {
            if (exists()) {
                try {
                    // Top-down order visits a folder before its contents, and File.delete does not
                    // remove a non-empty folder, so files are deleted while subfolders of
                    // LivingLog stay; the filter keeps LivingLog itself, and exceptions are
                    // swallowed.
                    walkTopDown()
                        .filter { it.absolutePath != this.absolutePath }
                        .forEach {
                            it.delete()
                        }
                } catch (e: Exception) {
                }
            }
        }

    }

    fun getCourseZipPath(url: String, materialId: String): String {

        val fileName = encode(url)

        // Creates the material folder but not the zip file; the name is the URL's MD5 hex.
        return getCourseZipParentFile(materialId).absolutePath + "/" + fileName
    }


    /**
     * write到本地
     */
    fun writeLogToFile(logList: List<String>) {
        val sdcard = getExternalStorageParentFile()
        val name = DateTime().toString("yyyy_MM_dd")
        // One file per user, version and day, for example <uid>_<version>_2024_01_31.log, so calls
        // on the same day append to the same file.
        val logPath =
            "${sdcard.absolutePath}/LivingLog/${LoginManager.uid}_${AppConfig.versionName}_$name.log"
        val file = File(logPath)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // Each string is written with a trailing newline; the Boolean result is not checked, so
        // the debug line below is logged even when writing failed.
        writeParcelableToFile(logPath, logList, true)
        Logger.d("[SYSTEM] [Log] writing ${logList.size} lines log to $logPath")
    }


    fun getLocalImageSize(localAddr: String): Size {
        // Paths shorter than 2 characters, files BitmapFactory cannot decode, and bitmaps narrower
        // than 2 pixels all yield Size(0, 0); the image is fully decoded into memory to read its
        // size.
        if (localAddr.length < 2) {
            return Size(0, 0)
        }
        val bitmap = BitmapFactory.decodeFile(localAddr)
            ?: return Size(0, 0)

        if (bitmap.width < 2) {
            return Size(0, 0)
        }
        return Size(bitmap.width, bitmap.height)
    }

    /**
     * Ensures LivingLog/<courseID>_<courseScheduleID> exists, empties LivingLog/zip, then zips the
     * course folder's files into zip/<fileName>.zip and returns that File.
     */
    fun getLivingLogZip(courseID: String, courseScheduleID: String, fileName: String): File {
        val sdcard = getExternalStorageParentFile()
        val logFolder = "${sdcard.absolutePath}/LivingLog/${courseID}_${courseScheduleID}"
        val logFolderFile = File(logFolder)
        if (!logFolderFile.exists()) {
            logFolderFile.mkdirs()
        }
        val zipGenerateFolderPath = "${sdcard.absolutePath}/LivingLog/zip"
        val zipGenerateFolder = File(zipGenerateFolderPath)
        if (!zipGenerateFolder.exists()) {
            zipGenerateFolder.mkdirs()
        } else {
            // Clearing the folder first leaves at most the archive made by this call; deleteFile
            // skips subfolders.
            for (file in zipGenerateFolder.listFiles()) {
                deleteFile(file.absolutePath)
            }
        }
        val zipPath = "${sdcard.absolutePath}/LivingLog/zip/$fileName.zip"
        val zipFile = File(zipPath)
        val files = mutableListOf<String>()
        logFolderFile.listFiles().forEach { files.add(it.absolutePath) }

        // zip returns false without writing when the course folder is empty, so the returned File
        // need not exist.
        if (zip(files, zipFile.absolutePath)) {
            files.forEach { }
        }
        return zipFile
    }

    /**
     * Returns false for a missing path or a folder, and true only when a regular file was removed.
     */
    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        if (file.exists() && file.isFile) {
            return file.delete()
        }
        return false
    }

    /**
     * Returns true only after the write and flush succeed; any exception is printed and gives
     * false, and the text is encoded as UTF-8 by Kotlin's toByteArray.
     */
    fun writeFile(filePath: String, content: String, append: Boolean): Boolean {
        var bos: BufferedOutputStream? = null
        try {
            val file = File(filePath)
            val dir = file.parentFile
            if (!dir.exists()) {
                dir.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            // With append false, FileOutputStream truncates the file before writing.
            bos = BufferedOutputStream(FileOutputStream(file, append))
            bos.write(content.toByteArray())
            bos.flush()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // This close runs after true has been chosen as the result, so a failing close is
                // only printed and does not change the returned value.
                bos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Works like writeFile but writes each list item followed by "\n", so an empty list leaves the
     * file unchanged apart from creating it.
     */
    private fun writeParcelableToFile(
        filePath: String,
        parcelable: List<String>,
        append: Boolean
    ): Boolean {
        var bos: BufferedOutputStream? = null
        try {
            val file = File(filePath)
            val dir = file.parentFile
            if (!dir.exists()) {
                dir.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            bos = BufferedOutputStream(FileOutputStream(file, append))
            parcelable.forEach {
                bos.write("$it\n".toByteArray())
            }
            bos.flush()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                bos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Returns false without opening an archive when the list is empty, true when every file was
     * copied, and false after any exception, which may leave a partial archive.
     */
    fun zip(files: List<String>, zipFilePath: String): Boolean {
        var result: Boolean
        Logger.d("[SYSTEM] [Log] generateZipFile ${zipFilePath}")
        File(zipFilePath).parentFile.apply {
            if (!exists()) {
                mkdirs()
            }
        }
        if (files.isNotEmpty() && zipFilePath.isNotEmpty()) {

            var outputStream: ZipOutputStream? = null
            var origin: BufferedInputStream? = null
            try {
                result = true
                outputStream =
                    ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFilePath)))

                // Copies in 1 KB chunks until read returns -1; a 2500-byte file is written as
                // 1024, 1024 and 452 bytes.
                val buffer = ByteArray(1024)

                for (file in files) {
                    Logger.d("[SYSTEM] [Log] Adding: $file to ${File(zipFilePath).name}")

                    // The entry name is the text after the last "/", so folders are flattened; two
                    // inputs with the same name make ZipOutputStream throw ZipException, which
                    // gives false.
                    val entry = ZipEntry(
                        file.substring(
                            file.lastIndexOf("/") + 1
                        )
                    )
                    outputStream.putNextEntry(entry)

                    origin = BufferedInputStream(FileInputStream(file))
                    var count = 0
                    while ((origin.read(buffer, 0, buffer.size)
                            .also { count = it }) != -1
                    ) {
                        outputStream.write(buffer, 0, count)
                    }
                    // Each input is closed after its entry, so only one file is open at a time;
                    // the finally block covers the one open when an exception hits.
                    origin.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.e("[SYSTEM] [Log] zip exception: $e")
                result = false
            } finally {
                try {
                    // Closing writes the archive's central directory; a failure here is only
                    // printed, so the result stays true.
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                try {
                    origin?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            result = false
        }
        return result
    }

    //获取文件夹
    fun getSoundsFile(): File {
        // Same Sounds folder that getRecordVoiceFile uses.
        val file = File(getExternalStorageParentFile(), "Sounds")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }


    //录音文件
    fun getRecordVoiceFile(fileName: String): File {
        // Returns a path inside Sounds without creating the file.
        val file = File(getExternalStorageParentFile(), "Sounds")
        if (!file.exists()) {
            file.mkdirs()
        }
        return File(file, fileName)
    }

    //计算MD5
    private fun encode(password: String): String {
        try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")//获取md5摘要对象
            val digest: ByteArray = instance.digest(password.toByteArray())//对字符串计算摘要，返回字节数组
            val buffer = StringBuffer()
            for (b in digest) {
                // Masking turns a negative byte such as -1 into 255, giving "ff"; without it,
                // toHexString(-1) would give "ffffffff".
                var i: Int = b.toInt() and 0xff//获取字节的低八位有效值
                var hexString = Integer.toHexString(i)//将整数转化为16进制
                if (hexString.length < 2) {
                    hexString = "0$hexString"//如果是一位的话，补0
                }
                buffer.append(hexString)
            }
            return buffer.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Creates homeWork/<timeStamp>.jpg if absent, so the same timestamp returns the existing file.
     */
    fun getPhotoFile(timeStamp: Long): File {
        val file = File(getExternalStorageParentFile().absolutePath + "/homeWork")
        if (!file.exists()) {
            file.mkdirs()
        }
        val fiE = File(getExternalStorageParentFile().absolutePath + "/homeWork/" + timeStamp + ".jpg")
        if (!fiE.exists()) {
            fiE.createNewFile()
        }
        return fiE
    }

    /*
    * 获取apk本地保存地址
    * */
    fun getApkLocalUrl(url: String): File {
        // Returns the apk folder itself, created if missing.
        val file = File(getExternalStorageParentFile(), "apk")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /*
    * 图片
    * */
    fun getOrgImgLocalParentPath(): File {

        // Folder under the root for org images; getOrgImgLocalPath below joins a name to it
        // without creating a file.
        val fi = File(getExternalStorageParentFile(), "org")

        if (!fi.exists()) {
            fi.mkdirs()
        }
        return fi
    }

    fun getOrgImgLocalPath(fileName: String): String {

        return getOrgImgLocalParentPath().absolutePath + "/" + fileName
    }

    /*
    * 清除缓存
    * */
    fun clearCache() {
        // Deletes the whole external root: voice cache, downloads, resources, logs and photos;
        // later getters re-create folders on demand, and internal filesDir content such as
        // reporter logs is not touched.
        val file = getExternalStorageParentFile()

        file.deleteRecursively()
    }

    fun getInternalStorageParentFile(context: Context): File {
        // App-private internal storage, used by the reporter paths below.
        return context.filesDir
    }


    fun saveResource(url: String, bitmap: Bitmap) {
        // getResourceFileFromUrl creates the parent folders; Android ignores the quality argument
        // for PNG, which is lossless.
        var fos = FileOutputStream(getResourceFileFromUrl(url))
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos)
        fos.flush()
        fos.close()
    }

    /**
     * Returns "" for a null or missing file and for any read error; otherwise it hashes the
     * content in 8 KB chunks until read returns -1.
     */
    fun getFileContentMd5(file: File?): String {
        if (file == null) return ""

        if (!file.exists()) return ""

        return try {
            file.inputStream().use { f ->
                val messageDigest = MessageDigest.getInstance("MD5")
                val buffer = ByteArray(1024 * 8)
                var length = f.read(buffer)
                while (length > 0) {
                    messageDigest.update(buffer, 0, length)
                    length = f.read(buffer)
                }
                messageDigest.digest().toHexString()
            }
        } catch (_: Exception) {
            ""
        }
    }

    private val hexCode = "0123456789ABCDEF".toCharArray()
    /**
     * Splits each byte into high and low nibbles; for 0xA7 (-89), (b shr 4) and 0xF gives 10, 'A',
     * and b and 0xF gives 7, '7', so the sign bits never reach the lookup.
     */
    private fun ByteArray.toHexString(): String {
        val sb = StringBuilder(size * 2)
        forEach {
            val b = it.toInt()
            sb.append(hexCode[(b shr 4) and 0xF])
            sb.append(hexCode[b and 0xF])
        }
        return sb.toString()
    }


    fun getResourceDir(): File {
        return File(getExternalStorageParentFile(), "Resource").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Returns the innermost Resource/xx/yy/zz folder for the URL, which getResourcePathFromKey has
     * already created.
     */
    fun getResourceDirFromUrl(url: String): File {
        return File(getResourcePathFromKey(url.md5())).parentFile
    }

    fun getResourcePathFromKey(key: String): String {
        val dir = getResourceDir()
        // Needs a key of at least 6 characters; key "0123456789" maps to
        // Resource/01/23/45/0123456789.
        val seg1 = key.substring(0, 2)
        val seg2 = key.substring(2, 4)
        val seg3 = key.substring(4, 6)
        val path = "$seg1/$seg2/$seg3/$key"
        return File(dir, path).run {
            if (!exists()) {
                // Parent folders are created only when the file is absent; the file itself is
                // never created here.
                parentFile.mkdirs()
            }
            absolutePath
        }
    }

    /**
     * 获取资源文件，并创建所在文件夹
     */
    fun getResourceFileFromUrl(url: String): File {
        // Uses the same three-level layout as getResourcePathFromKey; saveResource and
        // isResourceExist rely on this path, so the layouts must stay identical.
        val key = url.md5()
        return File(getResourceDir(), "${key.substring(0, 2)}/${key.substring(2, 4)}/${key.substring(4, 6)}/$key").run {
            if (!exists()) {
                parentFile.mkdirs()
            }
            return this
        }
    }

    private fun getVideoCardFileDir(): File {
        return File(getExternalStorageParentFile(), "video_card").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    fun getConcatVideoSummaryFile(url: String): File {
        val key = url.md5()
        // The same three-level MD5 layout under video_card, with a .concat suffix; only the
        // folders are created.
        return File(getVideoCardFileDir(), "${key.substring(0, 2)}/${key.substring(2, 4)}/${key.substring(4, 6)}/$key.concat").run {
            if (!exists()) {
                parentFile?.mkdirs()
            }
            return this
        }
    }

    fun checkMd5(file: File?, md5: String): Boolean {
        if (file == null) return false
        // Compares ignoring case because getFileContentMd5 returns uppercase hex.
        return getFileContentMd5(file).equals(md5, true)
    }

    ///存入本地
    fun saveBitmapToLocal(bm: Bitmap): File? {
        // Named by the current millisecond in the root folder; any existing file with that name is
        // deleted first, and null is returned on FileNotFoundException or IOException.
        val f = File(getExternalStorageParentFile().absolutePath, "${System.currentTimeMillis().toString()}.png")
        if (f.exists()) {
            f.delete()
        }
        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(f)
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            f
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            if (fos != null) {
                fos.close()
            }
        }
    }

    /**
     * 更新相册
     */
    fun saveImageToGallery(context: Context, file: File): Boolean {
        // 把文件插入到系统图库
        val imageName = "${System.currentTimeMillis()}.jpg"
        try {
            // insertImage copies the file into MediaStore with imageName as its title; only
            // FileNotFoundException is handled here.
            MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, imageName, null)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            e.printStackTrace()
            Logger.d("保存图片到相册失败  FileNotFoundException =${Unit}")
            return false
        }
        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KITKAT on, the file's path is passed straight to the media scanner; the
            // broadcasts below run only on older releases.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
        } else {
            if (file.isDirectory) { // 扫描整个外部存储
                val intent: Intent = Intent(Intent.ACTION_MEDIA_MOUNTED).setClassName(
                    "com.android.providers.media",
                    "com.android.providers.media.MediaScannerReceiver"
                )
                intent.data = Uri.fromFile(Environment.getExternalStorageDirectory())
                context.sendBroadcast(intent)
            } else { // 通过广播通知扫描该文件
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = Uri.fromFile(file)
                context.sendBroadcast(intent)
            }
        }
        return true
    }

    // 互动课上报
    fun getReporterPath(reporterType: String): String {
        // Lives in internal filesDir/reporter/<reporterType>, so clearCache does not remove it.
        val file = File(getInternalStorageParentFile(StudentApplication.application.applicationContext), "reporter/$reporterType").apply {
            if (!exists()) mkdirs()
        }
        return file.absolutePath
    }

    fun getReporterLogFile(reporterType: String): File {
        // The path is filesDir/reporter/<type>/log/<type>.log; the folder is created but the log
        // file is not.
        val dirFile = File(FileUtils.getReporterPath(reporterType), "log").apply {
            if (!exists()) mkdirs()
        }
        return File(dirFile, "${reporterType}.log")
    }

    fun getLiveClassEventLogZipFile(): File? {
        val oldFile = getReporterLogFile("FiveOneStudent").takeIf {
            it.exists() && it.length() != 0L
        } ?: return null
        // When an upload copy already exists, the current log is not renamed in this call and
        // stays for a later one.
        val newFile = File(oldFile.parentFile, "FiveOneStudentUpload.log")
        // Renaming first frees the original name, so new events can start a fresh log while the
        // renamed copy is zipped. A renamed log left by an earlier failed zip is sent first.
        if (!newFile.exists() && !oldFile.renameTo(newFile)) return null
        // The archive path is fixed and FileOutputStream truncates it, so each successful call
        // replaces the previous archive.
        val zipFile = File(oldFile.parentFile, "FiveOneStudent.zip")
        // The renamed log is deleted only after a successful zip; on a failure it is kept for the
        // next call.
        if (!zip(listOf(newFile.absolutePath), zipFile.absolutePath)) return null
        newFile.delete()
        return zipFile
    }

    fun getTempBitmapDir(time: Long): String {
        val file = File(getExternalStorageParentFile(), "tempBitmap").apply {
            if (!exists()) mkdirs()
        }
        // Combines milliseconds since boot with the caller's time; only the folder is created, not
        // the file.
        return File(file, "${SystemClock.elapsedRealtime()}_$time.jpeg").absolutePath
    }

    fun isResourceExist(url: String): Boolean {
        val key = url.md5()
        // Checks the same path getResourceFileFromUrl builds, but creates no folders.
        return File(getResourceDir(), "${key.substring(0, 2)}/${key.substring(2, 4)}/${key.substring(4, 6)}/$key").exists()
    }

    fun getImageSize(filePath: String): Size {
        val options = BitmapFactory.Options()

        // With default options the image is fully decoded; on a decode error BitmapFactory sets
        // outWidth and outHeight to -1, so this returns Size(-1, -1) where getLocalImageSize
        // returns Size(0, 0).
        BitmapFactory.decodeFile(filePath, options)
        val height = options.outHeight
        val width = options.outWidth

        return Size(width, height)
    }

    /**
     * 重命名文件
     */
    fun renameFile(oldFile: File, newFile: File): Boolean {
        if (!oldFile.exists()) {
            Logger.d("重命名失败，文件不存在")
            return false
        }
        // Returns File.renameTo's result, which is false whenever the platform refuses the move.
        return oldFile.renameTo(newFile)
    }
}
