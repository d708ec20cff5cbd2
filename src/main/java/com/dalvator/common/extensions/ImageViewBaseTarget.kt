/*
 * Glide target that loads a drawable at full size into an ImageView and resumes the activity's
 * postponed enter transition on both success and failure, so the transition does not stay held.
 */
package com.dalvator.common.extensions

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

open class ImageViewBaseTarget(var imageView: ImageView?,var activity: FragmentActivity?) :BaseTarget<Drawable>(){


    override fun removeCallback(cb: SizeReadyCallback) {
        // Dropping both references lets the view and activity be released once Glide removes this
        // target.
        imageView = null
        activity = null
    }

    override fun getSize(cb: SizeReadyCallback) {
        // SIZE_ORIGINAL asks Glide not to scale down to the view's size.
        cb.onSizeReady(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        activity?.supportStartPostponedEnterTransition()

    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        imageView?.setImageDrawable(resource)
        activity?.supportStartPostponedEnterTransition()
    }
}
