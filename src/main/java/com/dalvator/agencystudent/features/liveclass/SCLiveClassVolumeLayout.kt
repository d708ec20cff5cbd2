/*
 * A self-dismissing overlay with two seek bars that report volume changes through one callback:
 * the listen bar reports type 0 and the speak bar reports type 1, each clamped to a floor. init
 * must run first to set the bar maxima and the callback. show sets the listen bar and starts a 3.5
 * s auto-hide. Both bars share one Handler and one dismiss Runnable: dragging cancels the pending
 * hide and releasing re-arms it for 2 s. A tap outside the control area hides the view at once.
 */
package com.dalvator.agencystudent.features.liveclass

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback
import com.dalvator.common.extensions.switch
import kotlinx.android.synthetic.main.view_live_class_volume.view.*

class SCLiveClassVolumeLayout : FrameLayout{

    // These equal the first argument the listeners below pass to the callback: 0 for the listen
    // bar, 1 for the speak bar.
    companion object {
        const val TYPE_LISTENER = 0
        const val TYPE_SPEAK = 1
    }

    constructor(context: Context):this(context, null)
    constructor(context: Context, attrs: AttributeSet?):this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle:Int):super(context,attrs, defStyle) {
        // The Handler is bound to the main looper so hide runs on the UI thread, and keeping one
        // Runnable instance lets removeCallbacks cancel exactly what was posted.
        mHandler = Handler(context.mainLooper)
        mVolumePWDismissRunnable  = Runnable{
            hide()
        }

        // Inflation must come before initView, which reaches the inflated child views.
        LayoutInflater.from(context).inflate(R.layout.view_live_class_volume, this)
        initView()
    }

    // This stays null until init, so drags before then are still clamped but not reported.
    private var mAdjustCallBack:((type:Int, value:Int)->Unit)? = null

    private val mHandler: Handler
    private val mVolumePWDismissRunnable:Runnable

    // The listen range comes from the caller, while the speak bar is fixed to 0..100 and starts at
    // 25, its floor below.
    fun init(maxVolume:Int, callBack: (type:Int, value:Int) -> Unit) {
        rootLayout.listenSeekBar.max = maxVolume
        rootLayout.speakSeekBar.max = 100
        rootLayout.speakSeekBar.progress = 25

        mAdjustCallBack = callBack
    }

    private fun initView() {
        // Taps on the root outside controlLayout hide the overlay; controlLayout consumes its own
        // clicks so taps inside it never reach the root.
        rootLayout.setNoDoubleClickCallback { hide() }
        rootLayout.controlLayout.setNoDoubleClickCallback { /*拦截本控件后的事件传递*/ }
        rootLayout.listenSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The floor is 2, so a drag to 0 or 1 snaps the bar to 2 and reports (0, 2).
                    // The re-entrant onProgressChanged from this programmatic set has fromUser
                    // false and is ignored.
                    if (progress < 2) {
                        rootLayout.listenSeekBar.progress = 2
                        mAdjustCallBack?.invoke(0, 2)
                    } else {
                        mAdjustCallBack?.invoke(0, progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Auto-hide is paused while the user holds the thumb.
                mHandler.removeCallbacks(mVolumePWDismissRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A 2 s countdown starts on release; the next touch or show cancels it.
                mHandler.postDelayed(mVolumePWDismissRunnable, 2000)
            }
        })

        rootLayout.speakSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The floor is 25; for example, a drag to 10 resets the bar to 25 and reports
                    // (1, 25).
                    if (progress < 25) {
                        rootLayout.speakSeekBar.progress = 25
                        mAdjustCallBack?.invoke(1, 25)
                    } else {
                        mAdjustCallBack?.invoke(1, progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mHandler.removeCallbacks(mVolumePWDismissRunnable)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mHandler.postDelayed(mVolumePWDismissRunnable, 2000)
            }
        })
    }

    fun show(volume:Int) {
        beVisible()
        // Removing first makes repeated show calls restart the 3.5 s timer instead of stacking
        // runnables.
        mHandler.removeCallbacks(mVolumePWDismissRunnable)
        mHandler.postDelayed(mVolumePWDismissRunnable, 3500)

        // This programmatic set reaches the listener with fromUser false, so it does not call the
        // callback.
        rootLayout.listenSeekBar.progress = volume
    }

    fun hide() {
        beGone()
    }

    private fun setListenState(volume:Int) {
        // A positive volume picks the enabled speaker icon; 0 or below picks the disabled one.
        listenIconTextView.setImageResource(switch({ volume > 0 }, R.drawable.live_class_icon_loud_speaker, R.drawable.live_class_icon_loud_speaker_disable))
    }

    private fun setSpeakState(volume:Int) {
        // Same rule as setListenState, for the voice icon.
        speakIconTextView.setImageResource(switch({ volume > 0 }, R.drawable.live_class_icon_voice_grey, R.drawable.live_class_icon_voice_grey_disable))
    }
}
