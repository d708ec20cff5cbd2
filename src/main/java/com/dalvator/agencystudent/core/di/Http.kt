/*
 * Registers eight service classes as Koin singletons, each built from one constructor argument
 * that get() resolves by type, so another loaded module must provide those types.
 */
package com.dalvator.agencystudent.core.di

import com.dalvator.agencystudent.core.di.service.CommonService
import com.dalvator.agencystudent.core.di.service.CourseService
import com.dalvator.agencystudent.core.di.service.LiveClassService
import com.dalvator.agencystudent.core.di.service.MainService
import com.dalvator.agencystudent.core.di.service.MyProfileServices
import com.dalvator.agencystudent.core.di.service.PayOrderService
import com.dalvator.agencystudent.core.di.service.StudyCenterService
import com.dalvator.agencystudent.core.di.service.UserService
import org.koin.dsl.module

/**
 * koin 配置依赖注入
 */
val koinHttpModule = module {
    // single creates the instance lazily on first request and reuses it afterwards.
    single {
        UserService(get())
    }
    single {
        MainService(get())
    }
    single {
        LiveClassService(get())
    }
    single {
        CourseService(get())
    }
    single {
        StudyCenterService(get())
    }
    single {
        CommonService(get())
    }
    single {
        PayOrderService(get())
    }
    // get() fails at this first resolution if no matching definition exists.
    single {
        MyProfileServices(get())
    }
}
