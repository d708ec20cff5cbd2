/*
 * A ViewPager adapter that shows a list of image URLs as zoomable pages, loading each through
 * Glide into an image view backed by PhotoViewAttacher. Pages removed by destroyItem are parked in
 * a cache and reused by instantiateItem, which keeps a ViewHolder in the view tag to avoid
 * repeated lookups. updateData and clearData change the list and force every page to be rebuilt.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.request.target.Target
import com.dalvator.agencystudent.R
import com.dalvator.imageloader.GlideApp
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

import java.util.LinkedList

class ImagePreviewAdapter @JvmOverloads constructor(private val mContext: Context, private var mImageList : ArrayList<String> = ArrayList()) : PagerAdapter() {

    /**
     * Detached page views waiting for reuse; destroyItem fills it and instantiateItem takes from
     * the front.
     */
    private val mViewCache = LinkedList<View>()

    /**
     * Must be assigned before the first page is inflated, because instantiateItem hands it to each
     * new attacher.
     */
    lateinit var mViewTabListener : PhotoViewAttacher.OnViewTapListener
    private val mInflater : LayoutInflater = LayoutInflater.from(mContext)

    fun updateData ( imageList : ArrayList<String>) {
        // Keeps the caller's list object rather than a copy, so a later clearData empties that
        // same list.
        mImageList = imageList
        notifyDataSetChanged()
    }

    fun clearData() {
        mImageList.clear()
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return mImageList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        mViewCache.add(view)
    }

    override fun getItemPosition(obj: Any): Int {
        // POSITION_NONE makes ViewPager destroy and re-create every page after
        // notifyDataSetChanged, so replaced URLs are reloaded.
        return POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view: View
        val holder: ViewHolder

        if (mViewCache.size == 0) {
            view = mInflater.inflate(R.layout.live_class_item_preview, container, false)
            holder = ViewHolder()
            holder.mAttacherImageView = view.findViewById(R.id.imagePreviewAttachView)
            val attacher = PhotoViewAttacher(holder.mAttacherImageView, true)
            holder.mAttacherImageView.setAttacher(attacher)
            attacher.setOnViewTapListener(mViewTabListener)
            view.tag = holder
        } else {
            view = mViewCache.removeFirst()
            holder = view.tag as ViewHolder
        }

        // mContext must be a FragmentActivity here, or the cast throws.
        val target : Target<Drawable> = ImageViewBaseTarget((holder.mAttacherImageView as ImageView), mContext as FragmentActivity)

        GlideApp.with(mContext).load(mImageList[position])
            .error(R.drawable.error_img_place)
            .placeholder(R.drawable.error_img_place)
            .into(target)
        // -1 is MATCH_PARENT, so the page fills the pager in both directions.
        container.addView(view, -1, -1)
        return view
    }

}
