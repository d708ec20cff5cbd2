/*
 * Hosts a two-page pager, with the scheduled courses page first and the mine page second, driven
 * by a tab layout. On view creation it builds the pager and tabs, then asks MainViewModel for the
 * associated students. Tab taps go through one listener that tells a repeat tap apart from a
 * switch. mCurrentFragmentIndex tracks the page on screen so that this check works.
 */
package com.dalvator.agencystudent.features.main

import android.os.Bundle
import android.view.View

import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.core.base.StudentBaseFragment
import com.dalvator.agencystudent.core.di.viewmodel.MainViewModel
import com.dalvator.agencystudent.features.course.ScheduleCourseFragment
import com.dalvator.agencystudent.features.mine.MineFragment

import kotlinx.android.synthetic.main.fragment_main.*

import org.koin.android.viewmodel.ext.android.getViewModel

class MainFragment : StudentBaseFragment() {


    private lateinit var adapter: MainPagerAdapter
    /**
     * Must match the page on screen; setTabSelected and initFragment each update it alongside
     * setCurrentItem.
     */
    private var mCurrentFragmentIndex = 0
    private val parentCourseViewModel by lazy {
        getViewModel<MainViewModel>()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Lazy, so repeated initFragment calls add the same instances rather than new ones.
     */
    private val scheduledCoursesFragment by lazy {
        ScheduleCourseFragment.newInstance()
    }
    private val mineFragment by lazy {
        MineFragment.newInstance()
    }



    private var mFragments = arrayListOf<StudentBaseFragment>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()
        // Must run before anything reads adapter, which is lateinit and throws if read before it
        // is set.
        initializeView()
        loadAssociationStudent()
    }


    private fun initializeView() {
        adapter = MainPagerAdapter(childFragmentManager)
        viewPager.adapter = adapter
        // With two pages, a limit of 2 keeps both pages' fragments alive while the other one is
        // shown.
        viewPager.offscreenPageLimit = 2

        initFragment(false)
        initTab()
        tabLayout.setOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                // Order matters: a tap on the current tab counts as a repeat even on the mine
                // page, so it never reaches the red-dot branch.
                when {
                    // 重复点击
                    position == mCurrentFragmentIndex -> onRepeat(position)
                    mFragments[position] is MineFragment -> {
                        clearRedDotByNewVersion(position)
                        setTabSelected(position)
                    }
                    else -> setTabSelected(position)
                }
            }
        })
    }

    fun setTabSelected(position: Int) {
        // Passing false jumps straight to the page without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false)
        mCurrentFragmentIndex = position
    }

    private fun initFragment(isShowParentTab: Boolean) {
        mFragments.clear()
        mFragments.apply {
            add(scheduledCoursesFragment)
            add(mineFragment)
        }
        adapter.setNewData(mFragments)
        mCurrentFragmentIndex = 0
        viewPager.setCurrentItem(mCurrentFragmentIndex, false)
    }

    private fun initTab() {
        tabLayout.setTabSelect(mCurrentFragmentIndex)
    }

    fun showRedDotByNewVersion() {

    }

    // 重复点击
    fun onRepeat(index: Int) {

    }

    private fun clearRedDotByNewVersion(position: Int) {

    }


    private fun loadAssociationStudent() {
        parentCourseViewModel.getAssociationStudents()
    }

    private fun initViewModel() {

    }


}
