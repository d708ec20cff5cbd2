/*
 * Two-tab bar inflated from view_tab_layout, with a middle image that swaps between two drawables
 * depending on the chosen tab. Each constructor inflates the layout before initListener looks up
 * its views, so the click handlers can find them. A click on either tab updates the selected
 * states and image, then passes 0 or 1 to the listener set through setOnTabSelectedListener, while
 * setTabSelect drives the same path from code by clicking the tab layout. setNotification and
 * removeNotification show or hide a badge view on tab 0 or 1.
 */
package com.dalvator.agencystudent.features.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.setNoDoubleClickCallback

class TabLayout : RelativeLayout {

    private lateinit var inflater: LayoutInflater
    /**
     * Null until set; clicks before then still update the views but notify no one.
     */
    private var mOnTabSelectedListener: OnTabSelectedListener? = null

    constructor(context: Context) : super(context) {
        inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_tab_layout, this)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_tab_layout, this)
        initListener()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_tab_layout, this)
        initListener()
    }

    /**
     * Only positions 0 and 1 have a badge view; any other value does nothing.
     */
    fun setNotification(tabPosition: Int) {
        when (tabPosition) {
            0 -> {
                val tab1NotificationIV = findViewById<TextView>(R.id.tab1NotificationView)
                tab1NotificationIV.beVisible()
            }

            1 -> {
                val tab2NotificationIV = findViewById<TextView>(R.id.tab2NotificationView)
                tab2NotificationIV.beVisible()
            }
        }
    }

    /**
     * Mirrors setNotification, hiding the same badge view for tab 0 or 1 and ignoring other
     * positions.
     */
    fun removeNotification(tabPosition: Int) {
        when (tabPosition) {
            0 -> {
                val tab1NotificationIV = findViewById<TextView>(R.id.tab1NotificationView)
                tab1NotificationIV.beGone()
            }
            1 -> {
                val tab2NotificationIV = findViewById<TextView>(R.id.tab2NotificationView)
                tab2NotificationIV.beGone()
            }
        }
    }

    private fun initListener() {
        val tab1Layout = findViewById<RelativeLayout>(R.id.tab1Layout)
        // Tab 1 is marked by selecting tabIconIV, while tab 2 is marked by selecting tab2Layout
        // itself; each handler clears the other tab's marker before notifying.
        tab1Layout.setNoDoubleClickCallback {
            findViewById<ImageView>(R.id.tabIconIV).isSelected = true
            findViewById<RelativeLayout>(R.id.tab2Layout).isSelected = false
            val middleImageView = findViewById<ImageView>(R.id.middleImageView)
            middleImageView.setImageResource(R.drawable.base_tab_middle_eye_left)
            mOnTabSelectedListener?.onTabSelected(0)
        }
        val tab2Layout = findViewById<RelativeLayout>(R.id.tab2Layout)
        tab2Layout.setNoDoubleClickCallback {
            findViewById<ImageView>(R.id.tabIconIV).isSelected = false
            findViewById<RelativeLayout>(R.id.tab2Layout).isSelected = true
            val middleImageView = findViewById<ImageView>(R.id.middleImageView)
            middleImageView.setImageResource(R.drawable.base_tab_middle_eye_right)
            mOnTabSelectedListener?.onTabSelected(1)
        }
    }

    fun setTabSelect(position: Int) {
        when (position) {
            0 -> {
                val tab1Layout = findViewById<RelativeLayout>(R.id.tab1Layout)
                // callOnClick invokes the layout's click listener, so a selection from code runs
                // the same handler as a tap, including the listener callback; positions other than
                // 0 and 1 are ignored.
                tab1Layout.callOnClick()
            }
            1 -> {
                val tab2Layout = findViewById<RelativeLayout>(R.id.tab2Layout)
                tab2Layout.callOnClick()
            }
        }
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnTabSelectedListener(listener: OnTabSelectedListener) {
        mOnTabSelectedListener = listener
    }
}
