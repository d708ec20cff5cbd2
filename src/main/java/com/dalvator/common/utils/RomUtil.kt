/*
 * Works out which vendor Android ROM the device runs by reading build.prop from the system
 * directory and turning vendor-specific keys into a label such as "MIUI V12". Reading romName runs
 * the detection the first time and then returns the stored label. Each is* flag is a substring
 * check on that label. The label is kept in the companion object, so every RomUtil instance shares
 * it, while the run-once flag belongs to each instance.
 */
package com.dalvator.common.utils

import android.os.Environment
import android.text.TextUtils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Properties

class RomUtil {
    /**
     * Set before any parsing starts, so a failed read is not tried again and the label stays as it
     * was.
     */
    private var isRuned: Boolean = false
    val romName: String
        get() {
            // Runs the detection the first time this is read; later reads return the stored label.
            initRomName()
            return mRom
        }

    /**
     * Uses contains rather than equals because the label may end with a version. An empty label
     * makes every is* check false.
     */
    val isMiui: Boolean
        get() = !TextUtils.isEmpty(romName) && romName.contains(ROM_TYPE_MIUI)

    val isEmui: Boolean
        get() = !TextUtils.isEmpty(romName) && romName.contains(ROM_TYPE_EMUI)

    val isFlyme: Boolean
        get() = !TextUtils.isEmpty(romName) && romName.contains(ROM_TYPE_FLYME)

    val isFuntouch: Boolean
        get() = !TextUtils.isEmpty(romName) && romName.contains(ROM_TYPE_FUNTOUCH)

    val isColorOS: Boolean
        get() = !TextUtils.isEmpty(romName) && romName.contains(ROM_TYPE_COLOROS)

    object Inner {
        var mRomUtil = RomUtil()
    }

    /**
     * Calls the hidden SystemProperties.get through reflection. If any of the caught exceptions
     * occurs it returns "", and the caller still builds the label "EMUI ".
     */
    private fun getEmuiVersion(): String {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getDeclaredMethod("get", String::class.java)
            return get.invoke(
                c,
                "ro.build.version.emui"
            ) as String// 华为EMUI版本号
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 判断当前的rom 类型
     */
    fun initRomName() {
        if (isRuned) return
        isRuned = true
        val sb = StringBuilder()
        val prop = File(Environment.getRootDirectory(), "build.prop")
        if (prop.exists()) {
            val properties = Properties()
            var fis: FileInputStream? = null
            var flag = true
            try {
                fis = FileInputStream(prop)
                properties.load(fis)
            } catch (e: IOException) {
                flag = false
                e.printStackTrace()
            }
            if (flag) {
                // The branches are tried in order: ColorOS, then Funtouch, then MIUI, then EMUI,
                // then Flyme. The first match wins, and if none match the label keeps its previous
                // value.
                if (properties.getProperty(KEY_OPPO_OS_ROM) != null || properties.getProperty(
                        KEY_OPPO_OS_VERSION
                    ) != null
                ) { //colorOS能取到以下值

                    mRom = ROM_TYPE_COLOROS
                    if (properties.getProperty(KEY_OPPO_OS_VERSION) != null) {
                        // No space is added here, so a version value of V5.0 gives "ColorOSV5.0".
                        // The Funtouch, MIUI and EMUI labels put a space before the version.
                        mRom = sb.append(ROM_TYPE_COLOROS)
                            .append(properties.getProperty(KEY_OPPO_OS_VERSION)).toString()
                    }
                } else if (properties.getProperty(KEY_VIVO_OS_NAME) != null || properties.getProperty(
                        KEY_VIVO_OS_VERSION
                    ) != null
                ) { //funtouchOS能取到以下值

                    mRom = ROM_TYPE_FUNTOUCH
                    if (properties.getProperty(KEY_VIVO_OS_VERSION) != null) {
                        //以vivo后两个存在的值组合一个版本号
                        mRom = sb.append(ROM_TYPE_FUNTOUCH).append(" ")
                            .append(properties.getProperty(KEY_VIVO_OS_VERSION)).toString()
                    }
                } else if (properties.getProperty(KEY_MIUI_VERSION_NAME) != null || properties.getProperty(
                        KEY_MIUI_VERSION_CODE
                    ) != null || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE) != null
                ) {

                    mRom = ROM_TYPE_MIUI
                    val ver_str = properties.getProperty(KEY_MIUI_VERSION_NAME)
                    // If the ROM was found only through the version-code or storage key, the
                    // version name is missing and the label stays "MIUI".
                    if (!TextUtils.isEmpty(ver_str)) {
                        mRom = sb.append(ROM_TYPE_MIUI).append(" ").append(ver_str).toString()
                    }
                } else if (properties.getProperty(KEY_EMUI_VERSION_CODE) != null) {
                    val version = getEmuiVersion()
                    mRom = sb.append(ROM_TYPE_EMUI).append(" ").append(version).toString()
                } else if (properties.getProperty(KEY_MEIZU_DISPLAY_ID) != null) {
                    val displayId = properties.getProperty(KEY_MEIZU_DISPLAY_ID)
                    // The display id key exists on many ROMs, so Flyme is chosen only if it
                    // contains "flyme" in any letter case. Otherwise the label is left unchanged.
                    if (displayId.lowercase().contains("flyme")) {
                        mRom = ROM_TYPE_FLYME
                        if (properties.getProperty(KEY_MEIZU_DISPLAY_ID) != null) {
                            mRom =
                                sb.append(ROM_TYPE_FLYME).append(properties.getProperty(KEY_MEIZU_DISPLAY_ID)!!)
                                    .toString()
                        }
                    }
                }
            }
            // Runs whether or not load succeeded. It closes the stream that was opened in the try
            // block above.
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    companion object {
        /**
         * Returns the single RomUtil held by Inner, so callers share one run-once flag.
         */
        val instance: RomUtil
            get() = Inner.mRomUtil

        private var ROM_TYPE_COLOROS: String = ""
        private var ROM_TYPE_FUNTOUCH: String = ""
        private var ROM_TYPE_MIUI: String = ""
        private var ROM_TYPE_EMUI: String = ""
        private var ROM_TYPE_FLYME: String = ""

        /**
         * Labels are assigned here. The is* checks and the label prefixes both depend on these
         * values.
         */
        init {
            ROM_TYPE_COLOROS = "ColorOS"
            ROM_TYPE_EMUI = "EMUI" //华为
            ROM_TYPE_FLYME = "Flyme" //魅族
            ROM_TYPE_FUNTOUCH = "Funtouch" //vivo
            ROM_TYPE_MIUI = "MIUI" //小米
        }

        private var KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code"
        private var KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name"
        private var KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage"
        private var KEY_EMUI_VERSION_CODE = "ro.build.hw_emui_api_level"
        private var KEY_VIVO_OS_NAME = "ro.vivo.os.name"
        private var KEY_VIVO_OS_VERSION = "ro.vivo.os.version"
        private var KEY_OPPO_OS_ROM = "ro.build.version.opporom"
        private var KEY_OPPO_OS_VERSION =
            "ro.rom.different.version"
        private var KEY_MEIZU_DISPLAY_ID = "ro.build.display.id"
        /**
         * Stored label. It stays empty until some vendor branch matches.
         */
        private var mRom = ""
    }
}
