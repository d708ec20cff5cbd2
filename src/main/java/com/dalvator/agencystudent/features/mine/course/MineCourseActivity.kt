/*
 * Hosts the student's courses as tabs: a ViewPager filled with MineCourseFragment pages, linked to
 * a TabLayout whose labels come from the mine_course string array. All pages are created once in
 * initialize and kept in mFragmentList, which the adapter indexes by position. Tapping the title
 * view closes the activity.
 */
package com.dalvator.agencystudent.features.mine.course

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalvator.agencystudent.core.navigation.NavigatorProtocol
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseActivity
import com.dalvator.agencystudent.core.base.StudentBaseFragment
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.common.extensions.setNoDoubleClickCallback
import kotlinx.android.synthetic.main.base_activity_mine_course.*

/**
 *@Description : 我的课程页面
 */
@Route(path = NavigatorProtocol.ACTIVITY_MINE_COURSE)
class MineCourseActivity : StudentBaseActivity() {

    override fun layoutId(): Int = R.layout.base_activity_mine_course

    // Filled in initialize, so reading it before then throws UninitializedPropertyAccessException.
    private lateinit var mFragmentList: ArrayList<StudentBaseFragment>

    override fun initialize() {

        titleView.setNoDoubleClickCallback {
            finish()
        }

        val titles = resources.getStringArray(R.array.mine_course)

        mFragmentList = ArrayList<StudentBaseFragment>(3)

        mFragmentList.add(MineCourseFragment.newInstance(0))
        // The arguments go in the order 0, 2, 1, so the tab at position 1 gets argument 2 and the
        // tab at position 2 gets argument 1.
        mFragmentList.add(MineCourseFragment.newInstance(2))
        mFragmentList.add(MineCourseFragment.newInstance(1))

        mViewPager.adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }

            override fun getCount(): Int {
                // The count comes from the titles array, while the pages come from mFragmentList,
                // so both must have the same length (three here).
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

        }
        // Linking after the adapter is set lets the TabLayout build one tab per page, labelled by
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager)
        mViewPager.currentItem = 0
    }

    private fun prepareShowAdDialog(url: String?, noShowCallback: () -> Unit) {
        // When the URL is null or empty, for example because RemoteConfig has no ad info,
        // noShowCallback runs and the method returns at once.
        if (url.isNullOrEmpty()) {
            noShowCallback.invoke()
            return
        }

    }

    fun prePrepareShowAdDialog() {
        prepareShowAdDialog(RemoteConfig.getAdImgUrlInfo()?.firstImageUrl, noShowCallback = {})
    }

}
