/*
 * Inflates the hand-raise layout and switches a raise-hand control between a raised countdown
 * state and an idle state. handsUp marks the view and its image selected, shows a countdown
 * starting at 5, and runs a five-second timer. Each tick updates the number, and the timer's
 * finish restores the idle state. onHandUnPick and onDestroy cancel the timer and reset early.
 * handleGray and handleNormal swap the hand drawable without touching the countdown.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible

class HandUpLayout(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    // handleGray,handleNormal
    private lateinit var handImageView: ImageView
    private lateinit var handTextView: TextView
    private lateinit var handCountDownTextView: TextView

    //开始倒计时
    private var countDownTimer: CountDownTimer? = null

    fun setImageResource(resId: Int) {
        handImageView.setImageResource(resId)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.live_class_hand_layout, this)
        handImageView = findViewById(R.id.handImageView)
        handTextView = findViewById(R.id.handTextView)
        handCountDownTextView = findViewById(R.id.handCountDownTextView)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }


    /**
     * 举手
     */
    fun handsUp(){
        onHandUp()
        // Cancelling any running timer first stops an older countdown from firing onReset partway
        // through the new one.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(5000,1000){
            override fun onFinish() {
                onReset()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Adding 1000 before dividing rounds the seconds up, so a tick near 4995 ms shows
                // 5 and one near 995 ms shows 1.
                handCountDownTextView.text = ((millisUntilFinished + 1000) / 1000).toString()
            }

        }
        countDownTimer?.start()
    }

    fun onDestroy(){
        onReset()
        countDownTimer?.cancel()
    }


    fun onHandUnPick() {
        countDownTimer?.cancel()
        onReset()
    }


    /**
     * 显示举手状态和倒计时
     */
    private fun onHandUp() {
        // The view stays disabled and selected until onReset re-enables it and clears the
        // selection.
        isEnabled = false
        isSelected = true
        handImageView.isSelected = true
        handCountDownTextView.text = "5"
        handCountDownTextView.beVisible()
    }

    private fun onReset() {
        isEnabled = true
        isSelected = false
        handImageView.isSelected = false
        handCountDownTextView.beInvisible()
    }

    fun handleGray() {
        handImageView.setImageResource(R.drawable.base_live_class_btn_hand_gray)
    }

    fun handleNormal() {
        handImageView.setImageResource(R.drawable.base_live_class_btn_hand_selector)
    }
}
