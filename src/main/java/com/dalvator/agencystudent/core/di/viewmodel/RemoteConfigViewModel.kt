/*
 * Publishes the app's remote configuration. The locally saved copy is read first, then a fresh
 * copy is requested for the logged-in uid on the android platform. That copy is saved locally and
 * pushed to upgradeStatus and mRemoteConfig, while failures go to handleFailure and
 * mRemoteConfigFailure.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.bean.RemoteEntity
import com.dalvator.agencystudent.core.config.AppConfig
import com.dalvator.agencystudent.core.di.service.UserService
import com.dalvator.agencystudent.features.remoteconfig.RemoteConfig
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.httpRequest

class RemoteConfigViewModel(private val service: UserService) : BaseViewModel() {

    var gradeListStatus = MutableLiveData<Boolean>()

    val upgradeStatus = MutableLiveData<Pair<Boolean, Boolean>>()
    val mRemoteConfig = MutableLiveData<RemoteEntity>()
    val mRemoteConfigFailure = MutableLiveData<Failure>()

    fun loadRemoteConfig() {
        //本地读取
        RemoteConfig.load()
        //从服务端加载到本地保存
        loadRemoteConfigFromWeb()
    }

    //region 从服务端加载到本地保存
    private fun loadRemoteConfigFromWeb() {
        httpRequest({
            service.getRemoteConfig(LoginManager.uid, "android")
        }, {
            // A null body leaves the saved config and all LiveData unchanged.
            it?.let { config ->
                RemoteConfig.saveRemoteConfig(config)
                // The upgrade pair is computed against this build's AppConfig.versionCode.
                val result = config.upgradeInfo.isUpgrade(AppConfig.versionCode)
                upgradeStatus.value = result
                mRemoteConfig.value = config
            }
        }, {
            handleFailure(it)
            // Observers of the failure see it after the shared handleFailure step.
            mRemoteConfigFailure.value = it
        })
    }
    //endregion
}
