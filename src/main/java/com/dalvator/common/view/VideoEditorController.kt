/*
 * Custom ConstraintLayout that inflates its controller layout into itself when constructed and
 * switches its record, preview and re-record buttons between visible and invisible together.
 */
package com.dalvator.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvator.common.R

/**
 * 视频编辑控制器
 */
class VideoEditorController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context,attrs,defStyleAttr) {

    init {
        init(context,attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.custom_video_editor_controller, this, true)
    }

    //开始录制
    fun startRecord() {
    }

    fun stopRecord() {
    }

    //显示预览按钮及其它控制按钮
    fun show() {
        findViewById<TextView>(R.id.btnRecord).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnPreView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnReRecord).visibility = View.VISIBLE
    }

    //显示预览界面
    fun showPreView() {
    }

    //隐藏控制器
    fun hide() {
        // INVISIBLE rather than GONE keeps the buttons' space, so views constrained to them do not
        // move when hidden.
        findViewById<TextView>(R.id.btnRecord).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.btnPreView).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.btnReRecord).visibility = View.INVISIBLE
    }


    //重新录制
    fun recordAgain() {

    }

}
