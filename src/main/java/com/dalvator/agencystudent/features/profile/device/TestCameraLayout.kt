/*
 * Inflates the camera step's layout, listens to its TextureView and runs a Camera preview on that
 * view's surface. setupCamera marks the preview as wanted and starts it at once if the surface
 * already exists. Otherwise onSurfaceTextureAvailable starts it later. closeCamera and
 * onSurfaceTextureDestroyed both stop and release the camera. Only closeCamera clears the wish, so
 * a recreated surface brings the preview back. A non-null mCamera means a preview is running.
 */
package com.dalvator.agencystudent.features.profile.device

import android.Manifest
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.WindowManager
import android.widget.RelativeLayout
import com.dalvator.agencystudent.R
import com.dalvator.common.utils.Logger
import com.yanzhenjie.permission.AndPermission

/**
 * 设备检测第三步：预览前置摄像头（没有前置时用第一个摄像头），由用户判断能否看到画面。
 */
@Suppress("DEPRECATION")
class TestCameraLayout(context: Context) : RelativeLayout(context), TextureView.SurfaceTextureListener {

    private val mTextureView: TextureView
    private var mCamera: Camera? = null

    // setupCamera was called and closeCamera not yet; the preview starts once the surface exists.
    private var mIsPreviewWanted = false

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_device_setting_camera, this)
        mTextureView = findViewById(R.id.cameraTextureView)
        mTextureView.surfaceTextureListener = this
    }

    /**
     * Without CAMERA it returns quietly and shows no preview.
     */
    fun setupCamera() {
        if (!AndPermission.hasPermissions(context, Manifest.permission.CAMERA)) {
            return
        }
        mIsPreviewWanted = true
        // surfaceTexture stays null until the TextureView has a surface; in that case the listener
        // callback starts the preview instead.
        mTextureView.surfaceTexture?.let { startPreview(it) }
    }

    fun closeCamera() {
        mIsPreviewWanted = false
        mCamera?.let {
            it.stopPreview()
            it.release()
        }
        mCamera = null
    }

    private fun startPreview(surface: SurfaceTexture) {
        // A second start while a preview runs is ignored, so setupCamera followed by
        // onSurfaceTextureAvailable opens the camera only once.
        if (mCamera != null) {
            return
        }
        val cameraId = findCameraId()
        var camera: Camera? = null
        try {
            camera = Camera.open(cameraId)
            camera.setDisplayOrientation(displayOrientation(cameraId))
            camera.setPreviewTexture(surface)
            camera.startPreview()
            mCamera = camera
        } catch (e: Exception) {
            // If Camera.open threw, camera is still null and nothing is released. mCamera stays
            // null either way, so a later surface or setupCamera can try again.
            camera?.release()
            Logger.e("[DeviceTesting] camera $cameraId failed: $e")
        }
    }

    private fun findCameraId(): Int {
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id
            }
        }
        // With no front camera this falls back to id 0. With no cameras at all, Camera.open(0)
        // throws and the failure is logged.
        return 0
    }

    // The rotation that shows the preview upright on the current display; the front camera is
    // mirrored, so its angle is turned the other way.
    private fun displayOrientation(cameraId: Int): Int {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Example: a front camera with orientation 270 on an unrotated display gives (360 - 270) %
        // 360 = 90. A back camera with orientation 90 on a display at ROTATION_90 gives (90 - 90 +
        // 360) % 360 = 0.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degrees) % 360) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        if (mIsPreviewWanted) {
            startPreview(surface)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The preview stops with its surface; it starts again if the surface comes back while the
        // step is still open.
        mCamera?.let {
            it.stopPreview()
            it.release()
        }
        mCamera = null
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
}
