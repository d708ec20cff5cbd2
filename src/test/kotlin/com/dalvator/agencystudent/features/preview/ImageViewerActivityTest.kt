package com.dalvator.agencystudent.features.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.dalvator.agencystudent.AppTest
import com.dalvator.agencystudent.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ImageViewerActivityTest : AppTest() {

    /** The route's bundle of two served images: both pages show, and the close button leaves. */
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
        assertNotNull(pager.getChildAt(pager.childCount - 1).findViewById(R.id.imagePreviewAttachView))
        viewer.tap(R.id.closeBtn)
        assertTrue(viewer.isFinishing)
    }
}
