/*
 * Shows a centered popup with two volume seek bars, one for listening and one for speaking. Each
 * progress change goes to the matching constructor callback and swaps that bar's icon. One
 * main-looper Handler holds a single dismiss Runnable, so the popup closes on its own once left
 * idle. showPop schedules it after 3500 ms, touching a bar cancels it, and releasing the bar
 * schedules it again for 2000 ms. A timed close and a tap outside both go through the popup's
 * dismiss listener and reach dismissCallback.
 */
package com.dalvator.agencystudent.features.liveclass.panels.volume

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.SeekBar
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.switch
import com.dalvator.common.extensions.validateActivity

class LiveClassVolumePopWindow(
    val context: Context, maxVolume: Int,
    listenCallback: (Int) -> Unit,
    speakCallback: (Int) -> Unit,
    dismissCallback: () -> Unit
) {
    /**
     * Bound to the context's main looper, so the delayed dismiss runs on the UI thread that owns
     * the popup.
     */
    private val mHandler = Handler(context.mainLooper)

    private val popupWindow: PopupWindow

    /**
     * Kept as one shared instance so that removeCallbacks cancels exactly what showPop or a touch
     * release posted.
     */
    private val mVolumePWDismissRunnable = Runnable {
        this.dismiss()
    }

    private val listenSeekBar: SeekBar
    private val speakSeekBar: SeekBar
    private val listenIconTextView: ImageView
    private val speakIconTextView: ImageView

    private var currentListenVolume = 0

    init {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.pop_live_volume, null, false)
        // Measuring without constraints gives the layout's natural width, which is used as the
        // fixed popup width.
        contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // 宽度
        val popupWidth = contentView.measuredWidth

        // 实例化 音量 Pop window
        popupWindow = PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isFocusable = true
        // With a background set and outside touches enabled, a tap outside closes the popup and
        // still ends in dismissCallback.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true

        listenSeekBar = contentView.findViewById(com.jinshi.student.R.id.listenSeekBar)
        speakSeekBar = contentView.findViewById(com.jinshi.student.R.id.speakSeekBar)
        listenIconTextView = contentView.findViewById(com.jinshi.student.R.id.listenIconTextView)
        speakIconTextView = contentView.findViewById(com.jinshi.student.R.id.speakIconTextView)

        listenSeekBar.max = maxVolume
        speakSeekBar.max = 100

        // Set before the listener is attached, so this initial 25 triggers no speakCallback and no
        // icon update.
        speakSeekBar.progress = 25

        listenSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                listenCallback(progress)

                if(progress == 0) {
                    // Listening cannot rest at 0. Dragging to 0 first reports 0, and this reset
                    // then fires the listener again, so listenCallback gets 1 and the icon updates
                    // for 1.
                    listenSeekBar.progress = 1
                } else {
                    setListenState(progress)
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Keeps the popup open while the user drags.
                mHandler.removeCallbacks(mVolumePWDismissRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // After release, the popup closes 2 seconds later unless a bar is touched again.
                mHandler.postDelayed(mVolumePWDismissRunnable, 2000)
            }

        })

        speakSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                speakCallback(progress)

                setSpeakState(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mHandler.removeCallbacks(mVolumePWDismissRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mHandler.postDelayed(mVolumePWDismissRunnable, 2000)
            }
        })

        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                dismissCallback()
            }
        })

    }

    fun showPop(
        anchorView: View,
        volume: Int
    ) {
        // Clearing first leaves one pending dismiss, so repeated calls restart the 3500 ms
        // countdown instead of stacking.
        mHandler.removeCallbacks(mVolumePWDismissRunnable)
        mHandler.postDelayed(mVolumePWDismissRunnable, (3500).toLong())

        currentListenVolume = volume

        // When volume differs from the current progress, this fires the listen listener, so
        // listenCallback runs and a volume of 0 ends up as 1.
        listenSeekBar.progress = volume

        setListenState(volume)

        // Calling again while already showing only refreshes the values and the timer.
        if (!popupWindow.isShowing && context.validateActivity()) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0)
        }

    }

    fun dismiss() {
        if (context.validateActivity()) {
            popupWindow.dismiss()
        }
    }

    private fun setListenState(volume : Int) {

        // The icon depends only on whether volume is above zero.
        listenIconTextView.setImageResource(switch({ volume > 0 }, R.drawable.live_class_icon_loud_speaker, R.drawable.live_class_icon_loud_speaker_disable))

    }

    private fun setSpeakState(volume : Int) {

        speakIconTextView.setImageResource(switch({ volume > 0 }, R.drawable.live_class_icon_voice_grey, R.drawable.live_class_icon_voice_grey_disable))
    }



}
