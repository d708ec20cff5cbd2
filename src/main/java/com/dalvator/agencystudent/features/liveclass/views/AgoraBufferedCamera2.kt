/*
 * Acts as a custom video source for the Agora engine, using Camera2 for the camera. The engine
 * calls onInitialize with a consumer, then onStart and onStop, and finally onDispose. onStart
 * opens the camera; the open callbacks, the capture session and the image listener all run on one
 * handler thread that is started on first use. Each 640x480 YUV frame is converted and passed on
 * with the sensor orientation as its rotation. mImageReader also serves as a token: a camera that
 * finishes opening after its reader was closed or replaced is closed at once.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread

import androidx.core.app.ActivityCompat

import com.dalvator.agencystudent.features.liveclass.imagecamera.generateNV21Data
import com.dalvator.common.utils.Logger

import io.agora.rtc.mediaio.IVideoFrameConsumer
import io.agora.rtc.mediaio.IVideoSource
import io.agora.rtc.mediaio.MediaIO

/**
 * 优秀相机 ("camera_level"): a Camera2 video source for the RTC engine that hands every preview
 * frame to the engine as an NV21 byte array, in place of the engine's own camera.
 */
class AgoraBufferedCamera2(context: Context) : IVideoSource {

    companion object {
        const val TAG = "AgoraBufferedCamera2"
        private const val FRAME_WIDTH = 640
        private const val FRAME_HEIGHT = 480
    }

    private val mContext = context.applicationContext
    private val mCameraManager = mContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * The front lens is the default.
     */
    private var mUseFrontCamera = true
    private var mConsumer: IVideoFrameConsumer? = null
    /**
     * Tells useFrontCamera whether the change must reopen the camera.
     */
    private var mStarted = false

    /**
     * Created together with mCameraHandler on the first open, and quit in onDispose. A later open
     * creates a new pair.
     */
    private var mCameraThread: HandlerThread? = null
    private var mCameraHandler: Handler? = null
    private var mCameraDevice: CameraDevice? = null
    private var mCaptureSession: CameraCaptureSession? = null
    private var mImageReader: ImageReader? = null
    /**
     * Filled by findCameraId and sent as the rotation of every frame.
     */
    private var mSensorOrientation = 0

    /**
     * Picks the lens; a running camera is reopened on the new lens.
     */
    fun useFrontCamera(useFrontCamera: Boolean) {
        if (mUseFrontCamera == useFrontCamera) {
            return
        }
        mUseFrontCamera = useFrontCamera
        // When stopped, only the choice is stored, and the next onStart uses it.
        if (mStarted) {
            closeCamera()
            openCamera()
        }
    }

    /**
     * Frames are dropped until this call and again after onDispose, since mConsumer is null then.
     */
    override fun onInitialize(consumer: IVideoFrameConsumer): Boolean {
        mConsumer = consumer
        return true
    }

    /**
     * true means the open was requested, not that the camera is open, since Camera2 opens
     * asynchronously. false means no permission, no camera or an access error.
     */
    override fun onStart(): Boolean {
        mStarted = true
        return openCamera()
    }

    override fun onStop() {
        mStarted = false
        closeCamera()
    }

    override fun onDispose() {
        mStarted = false
        closeCamera()
        mConsumer = null
        mCameraThread?.quitSafely()
        mCameraThread = null
        mCameraHandler = null
    }

    /**
     * Matches consumeByteArrayFrame in the image listener.
     */
    override fun getBufferType(): Int {
        return MediaIO.BufferType.BYTE_ARRAY.intValue()
    }

    private fun cameraHandler(): Handler {
        // Starts the thread and builds a handler on its looper once, then reuses it across
        // reopenings.
        return mCameraHandler ?: Handler(HandlerThread(TAG).apply { start() }.also { mCameraThread = it }.looper).also {
            mCameraHandler = it
        }
    }

    /**
     * Returns the first camera with the wanted facing and caches its orientation. It returns null
     * when the device lists no camera.
     */
    private fun findCameraId(): String? {
        val facing = if (mUseFrontCamera) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        val ids = mCameraManager.cameraIdList
        for (id in ids) {
            val characteristics = mCameraManager.getCameraCharacteristics(id)
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == facing) {
                mSensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                return id
            }
        }
        // A device with one lens only uses that one.
        return ids.firstOrNull()?.also {
            mSensorOrientation = mCameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        }
    }

    private fun openCamera(): Boolean {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Logger.d("$TAG no camera permission")
            return false
        }
        try {
            val cameraId = findCameraId() ?: return false
            val handler = cameraHandler()
            // Holds at most 2 images; acquireLatestImage discards older ones, so a slow consumer
            // receives only the newest frame.
            val reader = ImageReader.newInstance(FRAME_WIDTH, FRAME_HEIGHT, ImageFormat.YUV_420_888, 2)
            reader.setOnImageAvailableListener({ ir ->
                val image = ir.acquireLatestImage() ?: return@setOnImageAvailableListener
                try {
                    val data = image.generateNV21Data()
                    mConsumer?.consumeByteArrayFrame(
                        data, MediaIO.PixelFormat.NV21.intValue(),
                        image.cropRect.width(), image.cropRect.height(),
                        mSensorOrientation, System.currentTimeMillis()
                    )
                } finally {
                    // Closing in finally returns the buffer even when conversion throws. Without
                    // it, the reader stops delivering once both of its 2 images are held.
                    image.close()
                }
            }, handler)
            mImageReader = reader
            mCameraManager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    // closeCamera sets mImageReader to null and a reopen sets a new reader, so
                    // either case makes this identity check fail.
                    if (mImageReader !== reader) {
                        // Closed or switched lens before the open completed.
                        device.close()
                        return
                    }
                    mCameraDevice = device
                    startPreview(device, reader)
                }

                override fun onDisconnected(device: CameraDevice) {
                    device.close()
                    mCameraDevice = null
                }

                override fun onError(device: CameraDevice, error: Int) {
                    Logger.d("$TAG open camera error $error")
                    device.close()
                    mCameraDevice = null
                }
            }, handler)
            return true
        } catch (e: CameraAccessException) {
            Logger.d("$TAG open camera failed ${e.message}")
            return false
        }
    }

    private fun startPreview(device: CameraDevice, reader: ImageReader) {
        try {
            // The reader's surface is the only output, so frames reach the engine only through the
            // image listener.
            device.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // A device dropped by onDisconnected or onError before configuration leaves
                    // the session unstored and sends no request.
                    if (mCameraDevice == null) {
                        return
                    }
                    mCaptureSession = session
                    try {
                        val request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                        request.addTarget(reader.surface)
                        // No capture callback is given; frames arrive only through the reader.
                        session.setRepeatingRequest(request.build(), null, mCameraHandler)
                    } catch (e: CameraAccessException) {
                        Logger.d("$TAG preview failed ${e.message}")
                    }
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Logger.d("$TAG session configure failed")
                }
            }, mCameraHandler)
        } catch (e: CameraAccessException) {
            Logger.d("$TAG session failed ${e.message}")
        }
    }

    /**
     * Clearing mImageReader here also makes a still-pending onOpened close its device.
     */
    private fun closeCamera() {
        mCaptureSession?.close()
        mCaptureSession = null
        mCameraDevice?.close()
        mCameraDevice = null
        mImageReader?.close()
        mImageReader = null
    }
}
