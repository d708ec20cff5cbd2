/*
 * A Glide target that puts the loaded drawable into an image view. On success or failure it
 * resumes the activity's postponed enter transition, so the transition is not left waiting.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.request.target.BaseTarget
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

open class ImageViewBaseTarget (var imageView: ImageView?, var activity: FragmentActivity?) : BaseTarget<Drawable>() {

    /**
     * Drops the references to the view and the activity.
     */
    override fun removeCallback(cb: SizeReadyCallback) {
        imageView = null
        activity = null
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        // The null-safe calls turn a late result into a no-op once removeCallback has cleared the
        // references.
        imageView?.apply {
            setImageDrawable(resource)
        }
        activity?.supportStartPostponedEnterTransition()
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        activity?.supportStartPostponedEnterTransition()
    }

    override fun getSize(cb: SizeReadyCallback) {
        // SIZE_ORIGINAL asks Glide for the image at its full dimensions instead of scaling it to
        // the view.
        cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
    }
}
