/*
 * Declares a Koin module that tells the dependency container how to build each screen's ViewModel,
 * so Android components can obtain them by type instead of constructing them.
 */
package com.dalvator.agencystudent.core.di

import com.dalvator.agencystudent.core.di.viewmodel.CommonViewModel
import com.dalvator.agencystudent.core.di.viewmodel.CourseViewModel
import com.dalvator.agencystudent.core.di.viewmodel.FinishCourseViewModel
import com.dalvator.agencystudent.core.di.viewmodel.LiveClassViewModel
import com.dalvator.agencystudent.core.di.viewmodel.LoginViewModel
import com.dalvator.agencystudent.core.di.viewmodel.MainViewModel
import com.dalvator.agencystudent.core.di.viewmodel.MyProfileViewModel
import com.dalvator.agencystudent.core.di.viewmodel.PayOrderViewModel
import com.dalvator.agencystudent.core.di.viewmodel.RemoteConfigViewModel
import com.dalvator.agencystudent.core.di.viewmodel.ScheduledCoursesListViewModel

import org.koin.android.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Each viewModel definition hands its instance to Android's ViewModel machinery, which keeps one
 * per owning screen across configuration changes; get() resolves the single constructor argument
 * by type from loaded Koin definitions and fails at creation time if none matches.
 */
val koinViewModelModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { RemoteConfigViewModel(get()) }
    viewModel { MainViewModel(get()) }
    viewModel { LiveClassViewModel(get()) }
    viewModel { CourseViewModel(get()) }
    viewModel { CommonViewModel(get()) }
    viewModel { ScheduledCoursesListViewModel(get()) }
    viewModel { FinishCourseViewModel(get()) }
    viewModel { PayOrderViewModel(get()) }
    viewModel { MyProfileViewModel(get()) }
}
