/*
 * A full-screen image browser built from a ViewStub on the first show call and reused after that.
 * show fills the adapter with one or many URLs and reveals the panel. hide, which the close button
 * also calls, conceals the panel and empties the adapter.
 */
package com.dalvator.agencystudent.features.liveclass.panels.homework

import android.view.View
import android.view.ViewStub
import android.widget.Button

import com.dalvator.agencystudent.features.preview.ImagePreviewAdapter
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.jinshi.student.R
import com.yanzhenjie.album.widget.photoview.FixViewPager
import com.yanzhenjie.album.widget.photoview.PhotoViewAttacher

class LiveClassHomeworkBrowserPanel constructor(private val stubPanel: ViewStub) {

    private lateinit var mPanel: View
    private lateinit var mAdapter: ImagePreviewAdapter
    private lateinit var mViewPager: FixViewPager

    fun show(position: Int, urls: ArrayList<String>) {
        inflate()
        mAdapter.updateData(urls)
        mViewPager.setCurrentItem(position, false)
        mPanel.beVisible()
    }

    fun show(url: String) {
        inflate()
        val urls = ArrayList<String>()
        urls.add(url)
        mAdapter.updateData(urls)
        mPanel.beVisible()
    }

    fun hide() {
        mPanel.beGone()
        // clearData empties the very list that was passed to show, not a copy.
        mAdapter.clearData()
    }

    private fun inflate() {
        if (!isInflated()) {
            mPanel = stubPanel.inflate()
            mViewPager = mPanel.findViewById(R.id.viewPager)
            mAdapter = ImagePreviewAdapter(stubPanel.getContext())
            // A no-op listener is still required, because the adapter reads this lateinit field
            // when it creates pages.
            mAdapter.mViewTabListener = object : PhotoViewAttacher.OnViewTapListener {
                override fun onViewTap(view: View, x: Float, y: Float) {
                }

            }
            mViewPager.setAdapter(mAdapter)
            mPanel.findViewById<Button>(R.id.closeBtn).setOnClickListener {
                hide()
            }
        }
    }

    private fun isInflated(): Boolean {
        // ViewStub.inflate removes the stub from its parent, so a null parent means the panel
        // already exists.
        return stubPanel.parent == null
    }
}
