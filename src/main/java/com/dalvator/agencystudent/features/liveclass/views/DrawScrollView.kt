/*
 * A ScrollView that catches any Exception thrown by its own onDraw and reports it through Bugly's
 * CrashReport, so a failure there does not crash the app.
 */
package com.dalvator.agencystudent.features.liveclass.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ScrollView

import com.tencent.bugly.crashreport.CrashReport

class DrawScrollView : ScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(c: Canvas?) {
        try {
            super.onDraw(c)
        } catch (e: Exception) {
            // The exception is reported but not rethrown, so drawing simply stops for this frame.
            CrashReport.postCatchedException(e)
        }
    }
}
