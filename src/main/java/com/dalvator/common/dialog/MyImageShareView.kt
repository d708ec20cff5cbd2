/*
 * Inflates a share layout once, when the object is built, and hands back its root view after
 * sizing the image view inside it and loading an image from the given path into it.
 */
package com.dalvator.common.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvator.common.R
import com.dalvator.common.extensions.loadFromUrl

class MyImageShareView(val activity: Activity){
    private var mContentView : View? = null
    private var mShareView : ImageView? = null
    private var mResPath : String = ""

    init {
        mContentView = LayoutInflater.from(activity.applicationContext).inflate(R.layout.my_image_share_dialog,null)
        mShareView =  mContentView?.findViewById(R.id.shareIV)
    }

    fun setImageResPath(resPath: String,width:Int,height:Int):View {
        mResPath = resPath
        val lp = ConstraintLayout.LayoutParams(width,height)
        mShareView?.layoutParams = lp
        mShareView?.loadFromUrl(resPath)
        // The non-null assertion relies on the inflate in init having produced a view, and every
        // call returns that same root view.
        return mContentView!!
    }
}
