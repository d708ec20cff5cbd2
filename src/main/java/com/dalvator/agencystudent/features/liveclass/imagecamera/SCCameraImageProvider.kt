/*
 * Drives one SCImageCamera and fans each frame it delivers out to the registered subscribers.
 * Every subscriber gets the JPEG bytes first and then the decoded bitmap. muteCamera is the only
 * public switch: it starts or stops the flow through the private start/stop pair, then reports
 * fixed state codes to the state listener. Frames arrive on the main thread because SCImageCamera
 * posts them there, so the subscriber list is read on that thread. setIsSendToRemote takes effect
 * on the next frame.
 */
package com.dalvator.agencystudent.features.liveclass.imagecamera

import android.graphics.Bitmap
import android.os.Handler

import com.dalvator.agencystudent.bean.liveclass.SCActionPacket
import com.dalvator.agencystudent.features.liveclass.manager.SignalActionEngine

/*
使用方法
1.创建实例
2.调用addCameraImageSubscriber，注册相机图片订阅消费者
3.调用 setRemoteSender，注册SignalActionEngine 用于发送指令
4.调用 setCameraStateChangeListener,设置相机的开关状态变更回调。
5.调用 muteCamera(false)，开始抓取图像进行推送/展示
停止相机流调用 muteCamera(true)

 */
class SCCameraImageProvider {

    /**
     * The type set at construction decides filtering: CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW
     * subscribers receive nothing while mIsSendToRemote is false, and any other type receives
     * every frame.
     */
    abstract class CameraImageSubscribeInterface(val type: Int) {
        abstract fun onNewCameraImageComing(bitmap: Bitmap)
        abstract fun onNewCameraImageComing(imageByteArray: ByteArray)
    }
    private val mCameraImageConsumerList: ArrayList<CameraImageSubscribeInterface> = ArrayList()
    private var mSCImageCamera: SCImageCamera? = null
    private val mHandler = Handler()
    private var mActionEngine: SignalActionEngine? = null
    //是否在工作中
    private var mIsWorking: Boolean = false

    //相机开关状态
    private var mCameraStateChangeListener: ((camera: Int, phone: Int) -> Unit)? = null
    //是否发送图片到服务器
    private var mIsSendToRemote = true

    /**
     * The camera and its preview listener are created only on the first start and kept after a
     * stop, so later starts reuse them; mIsWorking makes a second start without a stop a no-op.
     */
    private fun startImageFlow() {
        if (mIsWorking) return
        if (mSCImageCamera == null) {
            mSCImageCamera = SCImageCamera()
            mSCImageCamera?.setPreviewListener { byteArray, bitmap ->
                //ByteArray 推流
                for (cisi in mCameraImageConsumerList) {
                    if (cisi.type == CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW && !mIsSendToRemote)
                        continue
                    //高刷/普通刷新的推流
                    cisi.onNewCameraImageComing(byteArray)
                    //布局中的图像展示
                    cisi.onNewCameraImageComing(bitmap)
                }
            }
        }
        mIsWorking = true

        mSCImageCamera?.startCamera()
    }
    private fun stopImageFlow() {
        if (!mIsWorking) return
        mIsWorking = false

        mSCImageCamera?.stopCamera()
    }
    /**
     * The state listener is invoked on every call, even when the guards in startImageFlow or
     * stopImageFlow made it a no-op; mute reports (0, 2) and unmute reports (2, 3).
     */
    fun muteCamera(isMute: Boolean) {
        if (isMute) {
            stopImageFlow()
            mCameraStateChangeListener?.invoke(0, 2)
        } else {
            startImageFlow()
            mCameraStateChangeListener?.invoke(2, 3)
        }
    }

    private fun packBinaryPartition(imageMeta: String, dataRecNo: Long):String {
        val packet = SCActionPacket(
            imageMeta,
            1,
            dataRecNo,
            System.currentTimeMillis()
        )
        return packet.toString()
    }
    fun addCameraImageSubscriber(consumer: CameraImageSubscribeInterface) {
        mCameraImageConsumerList.add(consumer)
    }
    fun setIsSendToRemote(needPushToRemote: Boolean) {
        mIsSendToRemote = needPushToRemote
    }
    fun setRemoteSender(actionEngine: SignalActionEngine) {
        mActionEngine = actionEngine
    }
    fun setCameraStateChangeListener(listener: (camera: Int, phone: Int) -> Unit) {
        mCameraStateChangeListener = listener
    }
    companion object {
        const val SEND_REMOTE_ID = "image_camera"
        //订阅者的类型
        const val CAMERA_SUBSCRIBER_TYPE_PREVIEW = 0
        const val CAMERA_SUBSCRIBER_TYPE_REALLY_SHOW = 1 // 展示到布局 && 发送到 服务端
    }
}
