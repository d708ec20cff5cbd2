/*
 * Builds a loading dialog that shows an animated GIF and an optional message. The Builder collects
 * the message and two cancel flags through chained setters. create() inflates the layout, applies
 * these values to a new dialog with the loading style, and sizes its window to 150 by 100 dp.
 * create() does not show the dialog, and each call returns a fresh instance.
 */
package com.dalvator.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.dalvator.common.R
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.utils.DisplayUtils

class CustomLoadingDialog : Dialog {
    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(private val context: Context) {

        private var message: String? = null

        // Both flags default to false. A dialog built without the setters ignores back presses and
        // outside touches, so it can be dismissed only from code.
        private var isCancelable = false
        private var isCancelOutside = false

        /**
         * 设置消息内容
         * @param message 消息内容
         * @return Builder
         */
        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * 设置是否可取消
         * @param isCancelable 是否可取消
         * @return Builder
         */
        fun setCancelable(isCancelable: Boolean): Builder {
            this.isCancelable = isCancelable
            return this
        }

        /**
         * 设置是否可点击外部取消
         * @param isCancelOutside 是否可以点击外部取消
         * @return Builder
         */
        fun setCancelOutside(isCancelOutside: Boolean): Builder {
            this.isCancelOutside = isCancelOutside
            return this
        }


        /**
         * 创建自定义样式加载框
         * @return Dialog
         */

        fun create(): CustomLoadingDialog {
            // 获取布局加载器
            val inflater = LayoutInflater.from(context)
            // 获取自定义布局对象
            val layout = inflater.inflate(R.layout.dialog_custom_loading, null)
            // 创建对话框
            val dialog = CustomLoadingDialog(context, R.style.LoadingDialogStyle)
            // 设置消息
            val textView = layout.findViewById<TextView>(R.id.messageTextView)
            // If setMessage was never called, message is null and the TextView shows no text.
            textView.text = message
            val progress = layout.findViewById<ImageView>(R.id.progressImageView)
            progress.loadGif(R.drawable.loading)
            // 对话框写入外部视图
            dialog.setContentView(layout)
            // 是否可点击取消
            dialog.setCancelable(isCancelable)
            // 是否可点击外部取消
            dialog.setCanceledOnTouchOutside(isCancelOutside)
            // 设置对话框宽高
            dialog.window?.attributes?.width = DisplayUtils.dp2px(context, 150f)
            // Both sizes are given in dp and converted with DisplayUtils.dp2px before they are
            // written to the window attributes.
            dialog.window?.attributes?.height = DisplayUtils.dp2px(context, 100f)
            return dialog
        }

    }
}
