/*
 * Renders an Agora video stream onto a TextureView by acting as an Agora custom video sink. The
 * engine drives the IVideoSink lifecycle through onInitialize, onStart, onStop and onDispose, and
 * pushes frames through the consume methods. This view forwards all of them to a BaseVideoRenderer
 * bound to itself. Call one of the init overloads before the sink is initialized, because
 * onInitialize reads the shared EGL context, config attributes and drawer that they store. Set the
 * buffer type and pixel format with their setters before the engine queries them, or the getters
 * throw.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView

import com.dalvator.agencystudent.bean.LiveClassUserData
import com.dalvator.common.utils.Logger

import io.agora.rtc.gl.EglBase
import io.agora.rtc.gl.RendererCommon
import io.agora.rtc.mediaio.BaseVideoRenderer
import io.agora.rtc.mediaio.IVideoSink
import io.agora.rtc.mediaio.MediaIO
import io.agora.rtc.utils.ThreadUtils

import java.nio.ByteBuffer

class AgoraTextureView : TextureView, IVideoSink,
        TextureView.SurfaceTextureListener {

    private lateinit var mRender: BaseVideoRenderer
    private var mEglContext: EglBase.Context? = null
    private var mConfigAttributes: IntArray? = null
    private var mDrawer: RendererCommon.GlDrawer? = null
    private var mUserData: LiveClassUserData? = null
    /**
     * Set only by the first init overload; the other two leave it unchanged.
     */
    var mUserID: Int = 0
    var mIsLocalMe: Boolean = false

    companion object {
        private val TAG = TextureView::class.java.simpleName
    }

    fun setMirror(mirror: Boolean) {
    }

    fun getBindUser(): LiveClassUserData? {
        return mUserData
    }

    /**
     * Returns a fixed placeholder text when no user data has been bound.
     */
    fun getBindUserId(): String {
        return mUserData?.userID ?: "未绑定用户"
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mRender = BaseVideoRenderer(TAG)
        // Passes this view both as the render target and as the surface texture listener.
        mRender.setRenderView(this, this)
    }

    /**
     * Records the user ID and local flag along with the context, and clears nothing else, so a
     * drawer or config set earlier stays in use.
     */
    fun init(
            sharedContext: EglBase.Context?, userID: Int = 0,
            isLocalMe: Boolean = false
    ) {
        this.mUserID = userID
        this.mIsLocalMe = isLocalMe
        mEglContext = sharedContext
    }

    /**
     * Supplying both config attributes and a drawer makes onInitialize use the three-argument
     * renderer init.
     */
    fun init(
            sharedContext: EglBase.Context,
            configAttributes: IntArray, drawer: RendererCommon.GlDrawer
    ) {
        mEglContext = sharedContext
        mConfigAttributes = configAttributes
        mDrawer = drawer
    }

    /**
     * Binds user data for getBindUser and getBindUserId; leaves the config and drawer as they
     * were.
     */
    fun init(
            sharedContext: EglBase.Context?,
            userData: LiveClassUserData
    ) {
        mEglContext = sharedContext
        mUserData = userData
    }

    override fun onInitialize(): Boolean {
        // The custom EGL config and drawer are used only when both are set; otherwise the renderer
        // gets just the shared context, which may be null.
        if (mConfigAttributes != null && mDrawer != null) {
            mRender.init(mEglContext, mConfigAttributes, mDrawer)
        } else {
            mRender.init(mEglContext)
        }
        // Always reports success to the engine.
        return true
    }

    override fun onStart(): Boolean {
        return mRender.start()
    }

    override fun onStop() {
        mRender.stop()
    }

    override fun onDispose() {
        mRender.release()
    }

    override fun getEGLContextHandle(): Long {
        return mRender.getEGLContextHandle()
    }

    override fun getBufferType(): Int {
        val result = mRender.getBufferType()
        // -1 means setBufferType was never called, and throwing makes that visible when the engine
        // asks.
        if (result == -1) {
            throw IllegalArgumentException("Buffer type is not set")
        }
        return result
    }

    override fun getPixelFormat(): Int {
        val result = mRender.getPixelFormat()
        // -1 means setPixelFormat was never called.
        if (result == -1) {
            throw IllegalArgumentException("Pixel format is not set")
        }
        return result
    }

    /**
     * All three frame paths pass their data unchanged to the renderer, together with the format,
     * size, rotation and timestamp.
     */
    override fun consumeTextureFrame(
            texId: Int, format: Int, width: Int, height: Int,
            rotation: Int, ts: Long, matrix: FloatArray
    ) {
        mRender.consume(texId, format, width, height, rotation, ts, matrix)
    }

    override fun consumeByteBufferFrame(
            buffer: ByteBuffer, format: Int, width: Int,
            height: Int, rotation: Int, ts: Long
    ) {
        mRender.consume(buffer, format, width, height, rotation, ts)
    }

    override fun consumeByteArrayFrame(
            data: ByteArray, format: Int, width: Int, height: Int,
            rotation: Int, ts: Long
    ) {
        mRender.consume(data, format, width, height, rotation, ts)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.v("width:$width height:$height")
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Must run on the main thread; the check enforces that before the render state is touched.
        ThreadUtils.checkIsOnMainThread()
        // Width over height as a float, so a 1280 by 720 layout gives about 1.78.
        mRender.getEglRender().setLayoutAspectRatio((right - left) / (bottom - top).toFloat())
    }

    fun setBufferType(bufferType: MediaIO.BufferType) {
        mRender.setBufferType(bufferType)
    }

    fun setPixelFormat(pixelFormat: MediaIO.PixelFormat) {
        mRender.setPixelFormat(pixelFormat)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        //do nothing
    }


    /**
     * Returning true lets the system release the SurfaceTexture once it is destroyed.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        //do nothing
    }
}
