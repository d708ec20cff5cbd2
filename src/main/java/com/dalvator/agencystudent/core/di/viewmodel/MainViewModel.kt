/*
 * Uploads zipped log files through MainService and deletes each file only after its own upload
 * succeeds, and loads associated users into LiveData. uploadLiveClassLog runs in a GlobalScope IO
 * coroutine, while pushLog and getAssociationStudents call httpRequest directly. Upload failures
 * are ignored, but a failure to load associated users goes to handleFailure.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.bean.AssociationUserBean
import com.dalvator.agencystudent.core.di.service.MainService
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.extensions.defaultExceptionHandler
import com.dalvator.common.platform.http.httpRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainViewModel(private val service: MainService) : BaseViewModel() {

    /**
     * 通过前端主动上传课堂行为日志到服务端
     */
    fun uploadLiveClassLog() {
        // GlobalScope keeps this upload running after the view model is cleared, and errors thrown
        // here go to defaultExceptionHandler.
        GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler) {
            // A null zip file means nothing is sent.
            FileUtils.getLiveClassEventLogZipFile()?.let { file ->
                if (file.exists()) {
                    httpRequest({
                        service.pushLog(file)
                    }, {
                        //成功后删除日志文件
                        file.delete()
                    }, {
                    })
                }
            }
        }
    }

    fun pushLog() {
        //update log
        val files = FileUtils.getZipLogFiles()
        if (files.isEmpty()) return

        // Each file gets its own request, so a failed upload leaves only that file on disk for a
        // later call.
        files.forEach { file ->
            httpRequest({
                //上报日志
                service.pushLog(file)
            }, {
                //delete log
                file.delete()
            }, {
            })
        }
    }

    val hasAssociationUser = MutableLiveData<List<AssociationUserBean>>()

    fun getAssociationStudents() {
        httpRequest({
            service.getAssociationUserList("64")
        }, { dataList ->
            // 只保留 userType 为 1 的关联人
            val bean = dataList?.filter { it.userType == 1 }
            hasAssociationUser.value = bean
        }, {
            handleFailure(it)
        })
    }
}
