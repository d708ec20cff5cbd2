package com.dalvator.agencystudent.features.liveclass.views

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that can blink (fade out and in again and again) to draw attention, e.g. the status
 * bar title while it shows an error.
 */
class FlickerTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var mFlickerAnimator: ObjectAnimator? = null

    fun startFlicker() {
        // A running blink is left alone rather than stacking a second animator.
        if (mFlickerAnimator?.isRunning == true) {
            return
        }
        // Alpha fades from 1 to 0.2 in 500 ms and back, so one full blink takes 1 s.
        mFlickerAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.2f).apply {
            duration = 500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    fun endFlicker() {
        mFlickerAnimator?.cancel()
        mFlickerAnimator = null
        // Cancel can stop mid-fade, so the text is made fully opaque again.
        alpha = 1f
    }
}
