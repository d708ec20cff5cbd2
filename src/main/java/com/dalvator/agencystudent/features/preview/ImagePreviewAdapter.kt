/*
 * Feeds a ViewPager with one zoomable image page per URL string and loads each image through Glide
 * into that page's image view. Pages the pager removes are kept in a cache and reused before any
 * new page is inflated. Each page view carries its ViewHolder as its tag.
 */
package com.dalvator.agencystudent.features.preview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.ImageViewBaseTarget
import com.dalvator.imageloader.GlideApp
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher
import java.util.LinkedList

class ImagePreviewAdapter @JvmOverloads
constructor(private var mContext: Context, private var mImageList: ArrayList<String> = ArrayList()) : PagerAdapter() {

    // Views detached in destroyItem wait here, and instantiateItem takes the first one before it
    // inflates a new page.
    private val mViewCache = LinkedList<View>()
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    // Must be set before the first page is instantiated, because every newly inflated page passes
    // it to its attacher.
    lateinit var mViewTabListener: PhotoViewAttacher.OnViewTapListener

    fun updateData(imageList: ArrayList<String>) {
        mImageList = imageList
        notifyDataSetChanged()
    }

    // Empties, in place, the list object passed in through the constructor or updateData, so the
    // caller's list is emptied too.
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
        val item = obj as View
        container.removeView(item)
        mViewCache.add(item)
    }

    // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new
    // list replaces the old views.
    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val convertView: View
        val holder: ViewHolder

        if (mViewCache.size == 0) {
            convertView = mInflater.inflate(R.layout.item_preview, container, false)

            holder = ViewHolder()
            holder.mAttacherImageView = convertView.findViewById(R.id.imagePreviewAttachView)
            val attacher = PhotoViewAttacher(holder.mAttacherImageView, true)
            holder.mAttacherImageView.setAttacher(attacher)
            attacher.setOnViewTapListener(mViewTabListener)
            convertView.setTag(holder)
        } else {
            // A cached view already has its attacher and tap listener wired, so only the image is
            // reloaded.
            convertView = mViewCache.removeFirst()
            holder = convertView.getTag() as ViewHolder
        }

        // mContext must be a FragmentActivity here, or both casts throw.
        val target = ImageViewBaseTarget(holder.mAttacherImageView, mContext as FragmentActivity)

        GlideApp.with(mContext as FragmentActivity)
                .load(mImageList[position])
                .error(R.drawable.error_img_place)
                .placeholder(R.drawable.error_img_place)
                .into(target)

        container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return convertView
    }
}
