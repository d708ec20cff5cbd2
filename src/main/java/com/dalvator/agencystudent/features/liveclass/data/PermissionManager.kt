/*
 * Tracks camera and microphone permission state for the live class and runs runtime permission
 * requests through AndPermission. Results are persisted in KV under the companion keys: granted
 * flags, always-denied flags, denial counters and camera level. mPermissionMap is an in-memory
 * copy that setup() seeds from KV and the live-class request updates.
 * checkPermissionAgainBeforeIntoLiveClass writes fresh system state into KV, so running it before
 * setup() makes setup() load current values. The has*, get and allPermissionGranted checks read
 * only the map, while the alwaysDenied* and denied-times checks read KV directly.
 */
package com.dalvator.agencystudent.features.liveclass.data

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Build
import com.dalvator.common.extensions.KV
import com.dalvator.common.utils.Logger
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

/**
 * 权限收集
 */
class PermissionManager(val context: Context) {

    // 摄像头与录音权限是否已通过
    val mPermissionMap: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Only the camera and audio entries are seeded here; before this runs the map is empty, and
     * allPermissionGranted then returns true because all over no values is true.
     */
    fun setup() {
        mPermissionMap[android.Manifest.permission.CAMERA] =
            KV.get(PERMISSION_CAMERA_GRANT, false)
        mPermissionMap[android.Manifest.permission.RECORD_AUDIO] =
            KV.get(PERMISSION_RECORD_AUDIO_GRANT, false)
    }

    /**
     * Any string becomes a key, and every new key joins the set that allPermissionGranted checks.
     */
    fun update(permission: String, granted: Boolean) {
        mPermissionMap[permission] = granted
    }

    /**
     * A missing entry counts as not granted, since null == true is false.
     */
    fun hasCameraPermission(): Boolean = mPermissionMap[android.Manifest.permission.CAMERA] == true

    fun hasRecordAudioPermission(): Boolean = mPermissionMap[android.Manifest.permission.RECORD_AUDIO] == true

    fun alwaysDeniedCameraPermission(): Boolean = KV.get(PERMISSION_CAMERA_ALWAYS_DENIED, false)

    fun alwaysDeniedRecordAudioPermission(): Boolean = KV.get(PERMISSION_RECORD_AUDIO_ALWAYS_DENIED, false)

    /**
     * True only if every stored value is true, including keys added through update; an empty map
     * also yields true.
     */
    fun allPermissionGranted() = mPermissionMap.values.all { it }

    /**
     * Opens the app's system permission settings page through AndPermission, passing requestCode
     * (35 by default) to that launch.
     */
    fun openSystemPermissionSetting(requestCode: Int = 35) {
        AndPermission.with(context)
            .runtime()
            .setting()
            .start(requestCode)
    }

    /**
     * Queries the system rather than the map and writes only to KV, so the map sees these results
     * only after setup() runs again. A denied permission stores whether it is always denied; a
     * granted one resets that flag to false.
     */
    fun checkPermissionAgainBeforeIntoLiveClass() {
        val isCameraPermitted =
            AndPermission.hasPermissions(context, Permission.Group.CAMERA)
        val isRecordAudioPermitted =
            AndPermission.hasPermissions(context, Permission.Group.MICROPHONE)
        KV.set(PERMISSION_CAMERA_GRANT, isCameraPermitted)
        KV.set(PERMISSION_RECORD_AUDIO_GRANT, isRecordAudioPermitted)
        if (!isCameraPermitted) {
            KV.set(
                PERMISSION_CAMERA_ALWAYS_DENIED,
                AndPermission.hasAlwaysDeniedPermission(
                    context,
                    android.Manifest.permission.CAMERA
                )
            )
        } else {
            // Camera level is measured only while the camera is granted, so
            // PERMISSION_CAMERA_LEVEL keeps its earlier value while access is denied.
            KV.set(PERMISSION_CAMERA_ALWAYS_DENIED, false)
            // 顺便获取相机等级
            checkCameraLevel()
        }
        if (!isRecordAudioPermitted) {
            KV.set(
                PERMISSION_RECORD_AUDIO_ALWAYS_DENIED,
                AndPermission.hasAlwaysDeniedPermission(
                    context,
                    android.Manifest.permission.RECORD_AUDIO
                )
            )
        } else {
            KV.set(PERMISSION_RECORD_AUDIO_ALWAYS_DENIED, false)
        }
    }

    /**
     * 主界面权限
     */
    fun startRequestMainPermission(callback: () -> Unit) {
        // Storage, camera and microphone groups are requested together, but only CAMERA and
        // RECORD_AUDIO entries in the result lists update KV; storage results reach nobody but the
        // callback. The map is not touched here.
        AndPermission.with(context)
            .runtime()
            .permission(
                Permission.Group.STORAGE,
                Permission.Group.CAMERA,
                Permission.Group.MICROPHONE
            )
            .onDenied { permissions ->
                if (permissions.isNotEmpty()) {
                    permissions.forEach {
                        when (it) {
                            android.Manifest.permission.CAMERA -> {
                                KV.set(PERMISSION_CAMERA_GRANT, false)
                                // This counter is read back by getCameraDeniedTimes and cleared
                                // when a later grant for the camera arrives through either request
                                // method.
                                KV.setIncreaseTimes(PERMISSION_DENIED_CAMERA_TIMES)
                            }
                            android.Manifest.permission.RECORD_AUDIO -> {
                                KV.set(PERMISSION_RECORD_AUDIO_GRANT, false)
                                KV.setIncreaseTimes(PERMISSION_DENIED_RECORD_AUDIO_TIMES)
                            }
                        }
                    }
                }
                // The same callback ends both the denied and the granted path, so callers must
                // re-read permission state to learn the outcome.
                callback.invoke()
            }
            .onGranted { permissions ->
                if (permissions.isNotEmpty()) {
                    permissions.forEach {
                        when (it) {
                            android.Manifest.permission.CAMERA -> {
                                KV.set(PERMISSION_CAMERA_GRANT, true)
                                KV.clear(PERMISSION_DENIED_CAMERA_TIMES)
                            }
                            android.Manifest.permission.RECORD_AUDIO -> {
                                KV.set(PERMISSION_RECORD_AUDIO_GRANT, true)
                                KV.clear(PERMISSION_DENIED_RECORD_AUDIO_TIMES)
                            }
                        }
                    }
                }
                callback.invoke()
            }
            .start()
    }

    /**
     * 启动页权限
     */
    fun startRequestSplashPermission(
        grantedCallback: () -> Unit,
        deniedCallback: (List<String>) -> Unit
    ) {
        AndPermission.with(context)
            .runtime()
            .permission(
                Permission.Group.STORAGE
            )
            .onDenied {
                deniedCallback(it)
            }
            .onGranted {
                grantedCallback()
            }
            .start()
    }

    /**
     * 上课界面权限
     */
    fun startRequestLiveClassPermission(grantedCallback: () -> Unit, deniedCallback: () -> Unit) {
        // The shortcut reads the persisted KV flags, not the map, so no system dialog is shown
        // when both flags are stored true, whatever the map holds.
        if (KV.get(PERMISSION_CAMERA_GRANT, false) && KV.get(PERMISSION_RECORD_AUDIO_GRANT, false)) {
            Logger.d("startRequestLiveClassPermission 有权限")
            grantedCallback()
        } else {
            AndPermission.with(context)
                .runtime()
                .permission(
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.RECORD_AUDIO
                )
                .onGranted {
                    // An empty granted list calls neither callback.
                    if (it.isNotEmpty()) {
                        it.forEach { permission ->
                            Logger.d("permission info ${permission} granted")
                            update(permission, true)
                            when (permission) {
                                android.Manifest.permission.CAMERA -> {
                                    KV.clear(PERMISSION_DENIED_CAMERA_TIMES)
                                }
                                android.Manifest.permission.RECORD_AUDIO -> {
                                    KV.clear(PERMISSION_DENIED_RECORD_AUDIO_TIMES)
                                }
                            }
                        }
                        // grantedCallback fires only when every map entry is true; if another
                        // entry, such as the other permission, is still false, this branch calls
                        // nothing.
                        if (allPermissionGranted()) {
                            Logger.d("permission info allPermissionGranted")
                            grantedCallback()
                        }
                    }
                }
                .onDenied {
                    // An empty denied list returns before deniedCallback, so the caller gets no
                    // result from this path.
                    if (it.isEmpty()) return@onDenied
                    Logger.d("permission info $it Denied ")
                    Logger.d("permission info Build.VERSION.SDK_INT:${Build.VERSION.SDK_INT} ")
                    it.forEach { permission ->
                        update(permission, false)
                        if (permission == android.Manifest.permission.CAMERA) {
                            KV.setIncreaseTimes(PERMISSION_DENIED_CAMERA_TIMES)
                        }
                        if (permission == android.Manifest.permission.RECORD_AUDIO) {
                            KV.setIncreaseTimes(PERMISSION_DENIED_RECORD_AUDIO_TIMES)
                        }
                    }
                    // The caller is notified before the readable names are built, and those names
                    // are used only for the log line.
                    deniedCallback()
                    val transformText = Permission.transformText(context, it)
                    Logger.d("未授予权限：${transformText.joinToString(", ")}")
                }
                .start()
        }
    }

    /**
     * Generic map lookup; a key never set or updated gives false.
     */
    fun get(permission: String): Boolean {
        return mPermissionMap[permission] == true
    }

    fun getCameraDeniedTimes(): Int {
        return KV.getTimes(PERMISSION_DENIED_CAMERA_TIMES)
    }

    fun getRecordAudioDeniedTimes(): Int {
        return KV.getTimes(PERMISSION_DENIED_RECORD_AUDIO_TIMES)
    }

    /**
     * Turns permission strings into readable group names for display to the user.
     */
    fun transformText(permissions: List<String>) = Permission.transformText(context, permissions)


    /**
     * 查询相机等级，存在 LEGACY 等级的相机时记为 false
     */
    private fun checkCameraLevel() {
        // Any exception, such as a failed cast or a camera access error, is swallowed and leaves
        // PERMISSION_CAMERA_LEVEL unchanged.
        try {
            val cManager = context.getSystemService(Context.CAMERA_SERVICE)  as CameraManager
            val cameraIdList = cManager.cameraIdList
            var noLegacyCamera = true
            // Stops at the first LEGACY camera: ids [0, 1] with 1 at LEGACY store false, and a
            // device with no camera ids stores true.
            for (i in cameraIdList.indices) {
                val characteristics = cManager.getCameraCharacteristics(cameraIdList[i])
                val supportLevel =
                    characteristics[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]
                Logger.d("[System] [Camera2] support level :${supportLevel}")
                // A null level counts as non-LEGACY.
                val tempIsLegacy =
                    supportLevel != null && supportLevel == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                if (tempIsLegacy) {
                    noLegacyCamera = false
                    break
                }
            }
            KV.set(PERMISSION_CAMERA_LEVEL, noLegacyCamera)
        } catch (ignore:Exception) {

        }
    }

    companion object {

        /**
         * Lives on the companion so it needs no instance, and it asks the system directly instead
         * of the map or KV.
         */
        fun hasStoragePermission(context: Context) = AndPermission.hasPermissions(
            context,
            Permission.Group.STORAGE
        )

        const val PERMISSION_CAMERA_GRANT = "permission_camera_grant"
        /**
         * The stored key strings differ from the constant names ("record" rather than
         * "record_audio"), and values already persisted are read only under these exact strings.
         */
        const val PERMISSION_RECORD_AUDIO_GRANT = "permission_record_grant"
        const val PERMISSION_CAMERA_LEVEL = "camera_level"
        const val PERMISSION_CAMERA_ALWAYS_DENIED = "permission_camera_always_denied"
        const val PERMISSION_RECORD_AUDIO_ALWAYS_DENIED = "permission_record_always_denied"
        const val PERMISSION_DENIED_CAMERA_TIMES = "request_permission_camera"
        const val PERMISSION_DENIED_RECORD_AUDIO_TIMES = "request_permission_record"
    }

}
