/*
 * Wraps an AlertDialog whose content is a custom layout holding a title, an EditText and
 * cancel/finish buttons. The constructor inflates and binds the views, and the chained setters
 * configure them before show(). show() installs the layout, lets the window take keyboard focus
 * and opens the soft keyboard after a short delay. Cancel always dismisses. What finish does
 * depends on which finish-listener setter was called last, and with neither set it does nothing.
 */
package com.dalvator.common.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.dalvator.common.R

class MyEditDialog(val mActivity: Activity) {

    private var mDialog: AlertDialog
    // 第一步 ： 通过布局加载器 拿到对应的view
    private var mContentView: View
    private var mTitleTextView: TextView
    private var mContentEditText: EditText
    private var mCancelTextView: Button
    private var mFinishTextView: Button

    init {
        mDialog = AlertDialog.Builder(mActivity).create()


        // Inflated with no parent; the view is attached to the dialog only in show().
        mContentView = LayoutInflater.from(mActivity.applicationContext).inflate(R.layout.my_edit_dialog, null)
        mTitleTextView = mContentView.findViewById(R.id.title_textView)
        mContentEditText = mContentView.findViewById(R.id.content_editText)
        mCancelTextView = mContentView.findViewById(R.id.cancel_textView)
        mCancelTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog.dismiss()
            }
        })
        mFinishTextView = mContentView.findViewById(R.id.finish_textView)

    }

    /**
     * 设置标题
     * @param titleStr String
     */
    fun setTitle(titleStr: String): MyEditDialog {
        mTitleTextView.text = titleStr
        return this
    }

    /**
     * 设置提示语
     * @param hintStr String
     */
    fun setHint(hintStr: String): MyEditDialog {
        mContentEditText.hint = hintStr
        return this
    }

    /**
     * 设置输入数字
     */
    fun setNumberInputType(): MyEditDialog {
        // Allows digits and a decimal point. Without the signed flag, a minus sign cannot be
        // typed.
        mContentEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        return this
    }

    /**
     * 置空设置默认填充的内容
     */
    fun setDefaultContentText(defaultStr: String?): MyEditDialog {
        // A null default empties the field and skips the selection; otherwise the cursor is placed
        // after the last character.
        mContentEditText.setText(defaultStr)
        defaultStr?.let {
            mContentEditText.setSelection(defaultStr.length)
        }
        return this
    }

    fun setEditFinishListener(onEditFinishListener: ((contentStr: String) -> Unit)): MyEditDialog {
        // Both finish setters use the same button, so this replaces any listener set by
        // setEditFinishNoDismissListener. This one dismisses after the callback returns.
        mFinishTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onEditFinishListener(mContentEditText.text.toString())
                mDialog.dismiss()
            }
        })
        return this
    }

    /**
     * 设置点击完成后的回调借口，执行完回调后 不关闭dialog
     */
    fun setEditFinishNoDismissListener(onEditFinishListener: ((dialog: MyEditDialog, contentStr: String) -> Unit)): MyEditDialog {
        // The callback receives this dialog so it can call dismiss() itself, for example after
        // validating the text.
        mFinishTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onEditFinishListener(this@MyEditDialog, mContentEditText.text.toString())
            }
        })
        return this
    }

    /**
     * 隐藏 dialog
     */
    fun dismiss() {
        mDialog.dismiss()
    }

    /**
     * 显示
     */
    fun show() {

        mDialog.show()
        // setContentView comes after show() so the custom layout replaces the content the
        // AlertDialog installs when it is first shown. Reversing the order would leave the custom
        // view unused.
        mDialog.setContentView(mContentView)
// 防止 dailog 遮挡 软键盘 第一步
        mDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // 防止 dailog 遮挡 软键盘 第二步
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)


        // Focus is requested before the keyboard call because showSoftInput acts on the focused
        // view.
        mContentEditText.isFocusable = true
        mContentEditText.isFocusableInTouchMode = true //设置触摸时能获取焦点
        mContentEditText.requestFocus() //获取焦点
        val delay = object : Runnable {
            override fun run() {
                val inputManager = mContentEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(mContentEditText, 0)
            }
        }
        // The 200 ms delay on the main looper gives the dialog window time to gain focus before
        // the keyboard is requested.
        Handler(Looper.getMainLooper()).postDelayed(delay, 200)

    }


    interface OnEditFinishListener {
        fun onEditFinish(contentStr: String)
    }


}
