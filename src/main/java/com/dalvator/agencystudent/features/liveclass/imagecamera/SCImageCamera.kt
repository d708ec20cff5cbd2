/*
 * Captures frames from one camera2 device and turns each into a small JPEG plus a decoded Bitmap
 * for a single preview listener. Control runs from startCamera to openCamera, then onOpened calls
 * takePreview, which builds a YUV ImageReader and a capture session; its onConfigured starts a
 * repeating 8 fps request into that reader. Each frame is converted to NV21, compressed until it
 * is under 12000 bytes, and posted to the main thread. While the app-wide network-tense flag is
 * set, only every other frame is processed for a 60-second window. stopCamera releases everything,
 * and a lens change is a stop, an id change and a restart.
 */
package com.dalvator.agencystudent.features.liveclass.imagecamera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Range

import androidx.core.app.ActivityCompat

import com.dalvator.agencystudent.StudentApplication
import com.dalvator.agencystudent.features.liveclass.data.LiveClassData
import com.dalvator.common.utils.Logger

import java.io.ByteArrayOutputStream
import kotlin.math.min

class SCImageCamera {
    companion object {
        const val CAMERA_ID_LENS_FACING_FRONT = "0"
        const val CAMERA_ID_LENS_FACING_BACK = "1"
        const val IMAGE_WIDTH = 50
        const val IMAGE_HEIGHT = 50

        const val TAG = "SCImageCamera"

        const val MSG_CHECK_NETWORK = 0x0
        const val MSG_CHECK_NETWORK_DELAY = 60 * 1000L //60s
    }

    private val mCameraManager: CameraManager =
        StudentApplication.appContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private var mCurrentCameraId = CAMERA_ID_LENS_FACING_BACK

    /**
     * Device state callbacks run on this dedicated thread; takePreview runs inside onOpened here
     * and registers the image listener with a null handler, so frame processing also uses this
     * thread's looper.
     */
    private var mCameraHandler: Handler = Handler(HandlerThread("SCImageCamera").apply {
        start()
    }.looper)

    private var mCameraDevice: CameraDevice? = null
    private var mCaptureSession: CameraCaptureSession? = null
    private var mImageReader: ImageReader? = null

    private var mIsCameraOn = false
    private var mPreviewListener: ((ByteArray, Bitmap) -> Unit)? = null

    private var mImageWidth = 240
    private var mImageHeight = 240
    private var mCompressWidth = 240
    private var mCompressHeight = 240
    private var mWHRatio = 1.0
    /**
     * Stays true until the first processed frame, which computes the crop size once; nothing in
     * this class sets it back to true, so later frames keep that size.
     */
    private var mIsModeChange = true
    /**
     * Handles only MSG_CHECK_NETWORK, which marks the end of a 60-second tense window; clearing
     * mIsNetworkTense lets the next frame re-check the global flag and open a new window if it is
     * still set.
     */
    private val mMainHandler = object : Handler(StudentApplication.appContext.mainLooper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_CHECK_NETWORK -> {
                    //卡顿状态复位
                    mIsNetworkTense = false
                }
            }
        }
    }

    //是否需要压缩
    var mIsNeedCompress = true
    var mJepgBytes = ByteArray(0)
    /**
     * Lowered by 10 for each oversize result and never raised in this class, so each frame starts
     * from the quality the previous one ended at, e.g. 60 after one frame came out over 12000
     * bytes at 70.
     */
    var mCompressQuality = 70

    // 网络卡顿相关
    var mIsSendImage = true
    private var mIsNetworkTense = false

    /**
     * 开启相机
     */
    private fun startInternalCamera() {
        Logger.d("${TAG} ： initCameraAndPreview()")
        try {
            // Without the camera permission it returns silently, leaving the device closed and
            // mIsCameraOn false.
            if (ActivityCompat.checkSelfPermission(
                    StudentApplication.appContext,
                    Manifest.permission.CAMERA
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                //无相机权限
                return
            }

            mCameraManager.openCamera(
                mCurrentCameraId,
                object : CameraDevice.StateCallback() {
                    override fun onOpened(device: CameraDevice) {
                        Logger.d("$TAG ： onOpened  success ")
                        mCameraDevice = device
                        try {
                            takePreview()
                        } catch (e: CameraAccessException) {
                        }
                    }

                    override fun onDisconnected(camera: CameraDevice) {
                        Logger.d("$TAG ： onOpened  onDisconnected ")
                        mCameraDevice?.close()
                        mCameraDevice = null
                    }

                    override fun onError(camera: CameraDevice, error: Int) {
                        Logger.d("$TAG ： onOpened  fail ")
                    }
                },
                mCameraHandler
            )
        } catch (e: CameraAccessException) {
        }
    }

    /**
     * Decodes on the camera thread and posts only the listener call to the main thread; each
     * compression replaces mJepgBytes rather than writing into it, so later frames do not change
     * the posted array.
     */
    private fun takePictureSuccess(bytes: ByteArray) {
        val compressedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        mMainHandler.post {
            mPreviewListener?.invoke(bytes, compressedBitmap)

        }
    }

    @Throws(CameraAccessException::class)
    fun takePreview() {
        // maxImages is 1, so the current frame must be closed before the reader can hand out the
        // next one.
        mImageReader = ImageReader.newInstance(300, 240, ImageFormat.YUV_420_888, 1)

        mImageReader?.setOnImageAvailableListener(object :
            ImageReader.OnImageAvailableListener {
            override fun onImageAvailable(ir: ImageReader?) {
                try {
                    val image = ir?.acquireNextImage()
                    //60s 后复位
                    if (LiveClassData.isNetworkTense && !mIsNetworkTense) {
                        mIsNetworkTense = true //当前是否是 卡顿状态
                        //防止联变二连发情况
                        mMainHandler.removeMessages(MSG_CHECK_NETWORK)
                        //开启60s 延迟
                        mMainHandler.sendEmptyMessageDelayed(
                            MSG_CHECK_NETWORK,
                            MSG_CHECK_NETWORK_DELAY
                        )
                    }
                    // When not tense this is always true; when tense it flips on each frame (true,
                    // false, true), so half the frames are dropped.
                    mIsSendImage = !mIsNetworkTense || !mIsSendImage
                    if (mIsSendImage) {
                        mIsNeedCompress = true
                        //判断是否横竖屏 change
                        //onImageAvailable 大概率会走不止一次
                        //方向变化只做一次
                        if (mIsModeChange) {
                            mIsModeChange = false
                            // With the 300x240 reader and mWHRatio 1.0, the height becomes
                            // min(240, 300) = 240 and the width 240, so the JPEG is a 240x240 crop
                            // from the frame's top-left corner.
                            mCompressHeight = min(image!!.height, image.width)
                            mCompressWidth = (mCompressHeight * mWHRatio).toInt()
                        }
                        val data = image!!.generateNV21DataMirror(2, true)
                        val yuvImage = YuvImage(data, ImageFormat.NV21, image.width, image.height, null)
                        // Each pass recompresses the same frame at a quality 10 lower until the
                        // output drops under 12000 bytes, then posts it and ends the loop.
                        while (mIsNeedCompress) {
                            val bos = ByteArrayOutputStream()
                            yuvImage.compressToJpeg(Rect(0, 0, mCompressWidth, mCompressHeight), mCompressQuality, bos)
                            mJepgBytes = bos.toByteArray()
                            if (mJepgBytes.size < 12000) {
                                takePictureSuccess(mJepgBytes)
                                mIsNeedCompress = false
                            } else {
                                mCompressQuality -= 10
                            }
                            bos.close()
                        }
                    }

                    // Releases the single reader slot; dropped frames reach this line too.
                    image!!.close()
                } catch (e: Exception) {

                }
            }
        }, null)


        // The reader is built before this check, so without an open device the method returns and
        // leaves the reader for stopCamera to close.
        mCameraDevice ?: return

        mCameraDevice!!.createCaptureSession(
            listOf(mImageReader!!.surface),
            object : CameraCaptureSession.StateCallback() {
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    Logger.d("$TAG ： "+"  onConfigureFailed  ")
                    //相机会话配置失败
                }

                override fun onConfigured(session: CameraCaptureSession) {
                    Logger.d("$TAG ： "+"  onConfigured ")
                    // onDisconnected or stopCamera may have closed the device between the session
                    // request and this callback.
                    if (mCameraDevice == null) {
                        //相机断开连接
                        return
                    }

                    mCaptureSession = session

                    try {
                        // 会话 创建完成，就可以创建 预览请求 CaptureRequest
                        val mCaptureRequest = mCameraDevice!!.createCaptureRequest(
                            CameraDevice.TEMPLATE_PREVIEW
                        )
                        mCaptureRequest.addTarget(mImageReader!!.surface)
                        // A fixed range of 8 to 8 asks auto-exposure for a steady 8 fps, which
                        // bounds how often the frame callback runs.
                        mCaptureRequest.set(
                            CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                            Range(8, 8)
                        )
                        // 连续自动对焦
                        mCaptureRequest.set(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                        session.setRepeatingRequest(
                            mCaptureRequest.build(),
                            null,
                            null
                        )
                        // This becomes true only once frames are requested, and changeToCamera
                        // relies on it to skip a restart.
                        mIsCameraOn = true
                    } catch (e: CameraAccessException) {
                        Logger.d("$TAG ： "+" onConfigured  : e =  ${e.message} ")
                    }
                }
            },
            null
        )
    }

    /**
     * 功能 ： 0 流程开始入口
     */
    fun startCamera() {
        startInternalCamera()
    }

    /**
     * 停止相机
     */
    fun stopCamera() {
        // Everything is nulled so that the next startCamera builds a new device, reader and
        // session; with mIsCameraOn false, changeToCamera no longer treats the lens as active.
        mImageReader?.close()
        mCameraDevice?.close()
        mCaptureSession?.close()
        //置空
        mImageReader = null
        mCameraDevice = null
        mCaptureSession = null
        mIsCameraOn = false
        // Removing the reset message drops the pending tension reset, so the tense state is
        // cleared here as well.
        mMainHandler.removeCallbacksAndMessages(null)
        mIsNetworkTense = false
    }

    /**
     * 切换前后置相机
     */
    fun switchCamera() {
        stopCamera()
        mCurrentCameraId =
            if (mCurrentCameraId == CAMERA_ID_LENS_FACING_BACK)
                CAMERA_ID_LENS_FACING_FRONT
            else
                CAMERA_ID_LENS_FACING_BACK
        startCamera()
    }

    /**
     * Returns early only when the requested lens is already selected and its session is running;
     * otherwise it does a full stop, id change and restart, even for the same lens.
     */
    fun changeToCamera(isFacingBack: Boolean) {
        if (isFacingBack && mCurrentCameraId == CAMERA_ID_LENS_FACING_BACK && mIsCameraOn)
            return
        if (!isFacingBack && mCurrentCameraId == CAMERA_ID_LENS_FACING_FRONT && mIsCameraOn)
            return
        stopCamera()
        mCurrentCameraId =
            if (!isFacingBack) CAMERA_ID_LENS_FACING_FRONT else CAMERA_ID_LENS_FACING_BACK
        startCamera()
    }

    fun setPreviewListener(previewListener: (ByteArray, Bitmap) -> Unit) {
        mPreviewListener = previewListener
    }

}
