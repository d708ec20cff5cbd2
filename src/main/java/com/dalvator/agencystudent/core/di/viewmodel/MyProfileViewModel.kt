/*
 * Exposes profile operations (nickname, avatar, grade, feedback, linked users), and each one runs
 * a single MyProfileServices call through httpRequest. Instead of returning a value, each method
 * reports its outcome by setting a MutableLiveData field. The path is the same for each public
 * method: the request lambda calls the service, and onSuccess writes a result field. On error,
 * onFailure either writes a dedicated failure field or passes the Failure to handleFailure from
 * BaseViewModel. The methods share no other state, so callers observe the field that matches each
 * call.
 */
package com.dalvator.agencystudent.core.di.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dalvator.agencystudent.bean.AssociationUserBean
import com.dalvator.agencystudent.bean.UpLoadIconEntity
import com.dalvator.agencystudent.core.di.service.MyProfileServices
import com.dalvator.common.core.base.BaseViewModel
import com.dalvator.common.data.Failure
import com.dalvator.common.platform.http.NoData
import com.dalvator.common.platform.http.httpRequest
import java.io.File

class MyProfileViewModel constructor(private val service: MyProfileServices) : BaseViewModel() {
    //更改昵称成功
    var updateNameStatus = MutableLiveData<Boolean>()

    //更改成功
    var updateGradleStatus = MutableLiveData<Boolean>()

    /**
     * Set to true only when associateUser gets a non-null result; it is never set to false,
     * because failures go to handleFailure.
     */
    var associateUserSuccess = MutableLiveData<Boolean>()

    /**
     * Set to true only on a non-null untie result; business errors go to untiedAssociationUserFail
     * instead.
     */
    var untiedAssociationUserSuccess = MutableLiveData<Boolean>()

    //解绑失败
    var untiedAssociationUserFail = MutableLiveData<String>()

    //更改头像成功
    var updateHeadIconderStatus = MutableLiveData<String>()

    val hasNewMessageSuccess = MutableLiveData<Int>()

    /**
     * Holds the latest linked-user list from getAssociationUser; a null response leaves the
     * previous list in place.
     */
    val hasAssociationUser = MutableLiveData<List<AssociationUserBean>>()

    val verificationCode = MutableLiveData<Int>()

    /**
     * Carries the string returned by the feedback request, unchanged.
     */
    var mSubmitComplaintsSuccess = MutableLiveData<String>()
    /**
     * Receives every feedback failure directly, without going through handleFailure.
     */
    var mSubmitComplaintsFailure = MutableLiveData<Failure>()

    /**
     * @description 更改昵称
     * @param nickName
     */
    fun updateNickName(nickName: String) {
        // Unlike the other calls, failure is written as false on updateNameStatus instead of going
        // to handleFailure, so both outcomes arrive on one field.
        httpRequest(
            request = { service.updateNickName(Pair("newNickName", nickName)) },
            onSuccess = { updateNameStatus.value = true },
            onFailure = { updateNameStatus.value = false }
        )
    }

    /**
     * @description 修改头像
     * @param file
     */
    fun updateHeadIcon(file: File) {
        // A null upload result is dropped, so updateHeadIconderStatus gets no update in that case.
        httpRequest(
            request = { service.updateHeadIcon(file) },
            onSuccess = {
                if (it != null) {
                    editHeadIconSuccess(it)
                }
            },
            onFailure = { handleFailure(it) }
        )
    }

    /**
     * @description 更新年级
     * @param gradle
     */
    fun updateGradle(gradle: String) {
        // The success callback ignores the response body, so even a null body sets
        // updateGradleStatus to true.
        httpRequest(
            request = { service.updateGradle(Pair("newGrade", gradle)) },
            onSuccess = { editGradleSuccess() },
            onFailure = { handleFailure(it) }
        )
    }


    /**
     * @description 问题反馈
     * @param content 反馈内容
     * @param imgs 图片
     */
    fun submitComplaints(content: String, imgs: List<String>) {
        httpRequest(
            request = { service.submitComplaints(content,imgs) },
            onSuccess = {
                if (it != null) {
                    handleSubmitComplaintsSuccess(it)
                }
            },
            onFailure = { handleSubmitComplaintsFailure(it) }
        )
    }

    /**
     * @description 获取关联用户
     * @param userType
     */
    fun getAssociationUser(userType: String? = null) {
        // userType defaults to null and is passed to the service as given.
        httpRequest(
            request = { service.getAssociationUser(userType) },
            onSuccess = {
                if (it != null) {
                    hasAssociationUser.value = it
                }
            },
            onFailure = { handleFailure(it) }
        )
    }

    /**
     * @description 关联用户
     * @param userType
     * @param phone
     * @param verificationCode
     */
    fun associateUser(phone: String, verificationCode: String, userType: String) {
        httpRequest(
            request = { service.associateUser(phone, verificationCode, userType) },
            onSuccess = {
                if (it != null) {
                    associateUserSuccess.value = true
                }
            },
            onFailure = { handleFailure(it) }
        )
    }

    /**
     * @description 解绑用户
     * @param userId
     * @param userType
     */
    fun untiedAssociationUser(userId: String, userType: String) {
        httpRequest(
            request = { service.untiedAssociationUser(userId, userType) },
            onSuccess = {
                if (it != null) {
                    untiedAssociationUserSuccess.value = true
                }
            },
            onFailure = {
                if (it is Failure.BusinessError) {
                    untiedAssociationUserFail.value = it.errorMsg
                } else {
                    handleFailure(it)
                }
            }
        )
    }


    private fun handleSubmitComplaintsSuccess(noData: String) {
        this.mSubmitComplaintsSuccess.value = noData
    }

    private fun handleSubmitComplaintsFailure(failure: Failure) {
        this.mSubmitComplaintsFailure.value = failure
    }

    /**
     * 修改头像结果
     */
    private fun editHeadIconSuccess(upLoadIconEntity: UpLoadIconEntity) {
        // Publishes the uploaded image's address string, not a flag.
        this.updateHeadIconderStatus.value = upLoadIconEntity.image_file_addr
    }

    /**
     * 修改年级结果
     */
    private fun editGradleSuccess() {
        this.updateGradleStatus.value = true
    }

    /**
     * 是否有新消息
     */
    private fun handleHasNewMessage(messageCount: Int) {
        this.hasNewMessageSuccess.value = messageCount
    }


}
