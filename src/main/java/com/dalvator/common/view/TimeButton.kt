/*
 * Turns a button into a 60-second countdown that starts when the button is clicked. Each tick
 * disables the button and writes the remaining seconds into its label. When the time runs out, the
 * button is enabled again and shows the after_text attribute. Starting a count cancels any earlier
 * timer, and detaching the view from the window stops the count. isCountIng infers the state from
 * whether the label contains a digit.
 */
package com.dalvator.common.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.dalvator.common.R
import java.util.regex.Pattern

/**
 * android timebutton 倒计时
 */
class TimeButton : AppCompatButton, View.OnClickListener {


    private var mCountDownTimer: CountDownTimer? = null
    private var mButtonTextAfter: String? = null
    private var mButtonTextAfter2: String? = null
    private var mDisableColor: Int? = null
    private var mTextColor: Int? = null
    /**
     * Only this XML constructor exists. It registers the button as its own click listener, so
     * setting a different OnClickListener stops clicks from starting the countdown.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setOnClickListener(this)
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.TimeButton
        )
        mButtonTextAfter = ta.getString(R.styleable.TimeButton_after_text)
        mButtonTextAfter2 = ta.getString(R.styleable.TimeButton_after_text2)
        // Falls back to 0 when the attribute is absent.
        mDisableColor = ta.getColor(R.styleable.TimeButton_after_text_color, 0)
        ta.recycle()
        mTextColor = currentTextColor
    }

    private fun initCountDownTimer() {


        mCountDownTimer = object : CountDownTimer(60000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                if (mButtonTextAfter2.isNullOrEmpty()){
                    // With after_text "Resend" and 45000 ms left, the label reads "Resend(45)". If
                    // after_text2 is " left", the other branch gives "45s left".
                    setText(mButtonTextAfter + String.format("(%d)", millisUntilFinished / 1000))
                }else{
                    setText((millisUntilFinished / 1000).toString() + "s" + mButtonTextAfter2)
                }


                // Being disabled on every tick keeps clicks from restarting the count while it
                // runs.
                isEnabled = false
            }

            override fun onFinish() {
                clearTask()
                isEnabled = true
                text = mButtonTextAfter
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    fun isCountIng(): Boolean {
        // Any digit in the label counts, so a fixed label that contains a number also reads as
        // counting.
        return hasDigit(text.toString())
    }

    private fun hasDigit(content: String): Boolean {
        var flag = false
        val p = Pattern.compile(".*\\d+.*")
        val m = p.matcher(content)
        if (m.matches()) flag = true
        return flag
    }



    override fun onClick(v: View?) {
        startTickCount()
    }

    fun clearTask(){
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    fun startTickCount() {
        // Cancelling first stops an earlier timer from continuing to write over the label.
        clearTask()
        initCountDownTimer()
        mCountDownTimer?.start()
    }


}
