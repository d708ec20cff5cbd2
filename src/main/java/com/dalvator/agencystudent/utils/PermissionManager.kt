/*
 * Tracks camera and microphone grants in an in-memory map that setup seeds from KV flags, and asks
 * AndPermission for storage access or opens the system settings page. update changes only the map,
 * never KV, so the has-methods and allPermissionGranted report this cached state rather than the
 * live system state, whereas hasStoragePermission queries the system directly. The always-denied
 * checks read their own separate KV flags.
 */
package com.dalvator.agencystudent.utils

import android.content.Context
import com.dalvator.common.extensions.KV
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

/**
 * @description:权限申请管理
 */
class PermissionManager(val context: Context) {
    companion object {
        const val PERMISSION_CAMERA_GRANT = "permission_camera_grant"
        const val PERMISSION_RECORD_AUDIO_GRANT = "permission_record_grant"
        const val REQUEST_CODE_SETTING = 2
        const val PERMISSION_CAMERA_ALWAYS_DENIED = "permission_camera_always_denied"
        const val PERMISSION_RECORD_AUDIO_ALWAYS_DENIED = "permission_record_always_denied"
        const val PERMISSION_DENIED_CAMERA_TIMES = "request_permission_camera"
        const val PERMISSION_DENIED_RECORD_AUDIO_TIMES = "request_permission_record"
        const val PERMISSION_CAMERA_LEVEL = "camera_level"


        fun hasStoragePermission(context: Context): Boolean {
            return AndPermission.hasPermissions(context, Permission.Group.STORAGE)
        }
    }

    /**
     * Keyed by platform permission names; a missing key counts as not granted in the has-methods.
     */
    val mPermissionMap = mutableMapOf<String, Boolean>()

    fun setup() {
        mPermissionMap[Permission.CAMERA] = KV.get(PERMISSION_CAMERA_GRANT, false)
        mPermissionMap[Permission.RECORD_AUDIO] = KV.get(PERMISSION_RECORD_AUDIO_GRANT, false)
    }

    fun update(permission: String, granted: Boolean) {
        mPermissionMap[permission] = granted
    }

    fun hasCameraPermission(): Boolean {
        return mPermissionMap[Permission.CAMERA] == true
    }

    fun hasRecordAudioPermission(): Boolean {
        return mPermissionMap[Permission.RECORD_AUDIO] == true
    }

    /**
     * 是否拒绝过相机权限
     */
    fun alwaysDeniedCameraPermission(): Boolean {
        return KV.get(PERMISSION_CAMERA_ALWAYS_DENIED, false)
    }

    /**
     * 是否拒绝过录音权限
     */
    fun alwaysDeniedRecordAudioPermission(): Boolean {
        return KV.get(PERMISSION_RECORD_AUDIO_ALWAYS_DENIED, false)
    }

    fun allPermissionGranted(): Boolean {
        // Before setup the map is empty, and all over an empty map returns true.
        return (mPermissionMap.all { it.value })
    }

    fun openSystemPermissionSetting(requestCode: Int = REQUEST_CODE_SETTING) {

        // Starts the settings screen with the given request code, REQUEST_CODE_SETTING (2) by
        // default.
        AndPermission.with(context).runtime().setting().start(requestCode)
    }

    fun startRequestSplashPermission(
        grantedCallback: () -> Unit,
        deniedCallback: (permissions: List<String>) -> Unit,
    ) {

        // Only the storage group is requested; onDenied passes on the list of permissions that
        // were refused.
        AndPermission.with(context).runtime().permission(Permission.Group.STORAGE)
            .onDenied {
                deniedCallback(it)
            }.onGranted {
                grantedCallback()
            }.start()
    }

    fun startRequestMainPermission(callback: (() -> Unit)) {
        // 不申请任何权限，callback 不会被调用
    }

    fun transformText(permissions: MutableList<String>): MutableList<String> {
        // Turns permission names into display text through the library, using this context.
        return Permission.transformText(context, permissions)
    }
}
