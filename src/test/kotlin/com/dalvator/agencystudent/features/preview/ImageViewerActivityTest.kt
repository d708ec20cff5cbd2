/*
 * Opens the image viewer with a bundle of two image links under the keys its route uses and checks
 * that the pager has both pages. It moves to the second page and waits for its image to load. It
 * then sends a single tap and expects the viewer to finish.
 */
package com.dalvator.agencystudent.features.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ImageViewerActivityTest : AppTest() {

    /** The route's bundle of two served images: both pages show, and a tap on the image leaves. */
    @Test
    fun swipesThroughTheBundlesImagesAndCloses() {
        val bundle = Bundle()
        bundle.putStringArrayList("imageList", arrayListOf(
            "https://www.tutorapp.example/files/h5/tip1.png", "https://www.tutorapp.example/files/h5/tip2.png"))
        val viewer = start<Activity>(Intent(app, ImageViewerActivity::class.java).putExtra("bundle", bundle))
        val pager = viewer.findViewById<ViewPager>(R.id.imagePreViewViewPager)
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        idle()
        // The pager's last child is read as the second page, which was just selected.
        val image = pager.getChildAt(pager.childCount - 1).findViewById<ImageView>(R.id.imagePreviewAttachView)
        waitFor { image.drawable != null }
        // a single tap on the image closes the viewer
        val time = SystemClock.uptimeMillis()
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Lets work posted by the tap run before the finish is checked.
        idle(1)
        assertTrue(viewer.isFinishing)
    }
}
