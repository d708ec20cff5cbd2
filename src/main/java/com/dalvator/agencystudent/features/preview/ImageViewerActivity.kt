/*
 * Shows a full-screen, swipeable preview of image URLs passed in the intent and closes when the
 * user taps any image or the close button. initialize places the title bar below a translucent
 * status bar, then builds the adapter from the list and attaches it to the pager.
 */
package com.dalvator.agencystudent.features.preview

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.common.utils.DisplayUtils
import com.dalvator.common.utils.StatusBarHelper
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher
import kotlinx.android.synthetic.main.activity_preview_image.*

@Route(path = NavigatorProtocol.IMAGE_VIEWER_PAGE)
class ImageViewerActivity : StudentBaseActivity() {
    override fun enableSwipeBack(): Boolean {
        return true
    }

    var bundle : Bundle?=null
    var imageList : ArrayList<String>?=null

    lateinit var imagePreviewAdapter : ImagePreviewAdapter

    override fun initialize() {
        super.initialize()
        StatusBarHelper.translucentStatusBar(this, false)
        val lp = titleBar.layoutParams as FrameLayout.LayoutParams
        // The status bar is translucent, so the title bar is pushed down by its height to stay
        // visible.
        lp.topMargin = DisplayUtils.getStatusBarHeight(this)

        bundle= intent.getBundleExtra("bundle")
        imageList=bundle?.getStringArrayList("imageList")
        // A missing bundle or list gives an empty pager instead of a null list.
        imagePreviewAdapter = ImagePreviewAdapter(this,imageList ?: ArrayList())
        // Assigned before the adapter reaches the pager, because instantiateItem reads this
        // lateinit listener.
        imagePreviewAdapter.mViewTabListener = object : PhotoViewAttacher.OnViewTapListener {
            override fun onViewTap(view: View, x: Float, y: Float) {
                onBackPressedSupport()
            }
        }
        imagePreViewViewPager.adapter = imagePreviewAdapter
        closeBtn.setOnClickListener { onBackPressedSupport() }
    }

    override fun layoutId(): Int {
        return R.layout.activity_preview_image
    }
}
