/*
 * Handles callbacks from the live-class drawing board and routes each one to the owning
 * LiveClassActivity. Missing slides, images and path resources become download tasks through
 * MaterialDownloadHelper and checkDownloadTaskAndDownload. Download progress is tracked in the
 * activity's mDownloadInfoMap, keyed by a "{materialId}_{pageIndex}" page key and sometimes by
 * file URL. onMaterialNotFound and the next-page preload both read and write that map, so the
 * value stored for a key decides whether a later call downloads, asks the server, or does nothing.
 * Blackboard show and erase actions are filtered against mLastBlackboardSequenceNumber before
 * being queued on the main drawing view.
 */
package com.dalvator.agencystudent.features.liveclass

import android.graphics.Color
import androidx.appcompat.widget.AppCompatTextView
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.bean.LiveFileItemEntity
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.bean.Role
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_DOWNLOAD_FINISHED
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_DOWNLOAD_URL_INVALID
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_NEED_DOWNLOAD
import com.dalvator.agencystudent.features.liveclass.config.DownloadStateType.TYPE_READY_DOWNLOAD
import com.dalvator.agencystudent.features.liveclass.data.BlackboardManager
import com.dalvator.agencystudent.features.liveclass.data.CLiveClassDrawStatusReport
import com.dalvator.agencystudent.features.liveclass.data.LiveClassEventManager
import com.dalvator.agencystudent.features.liveclass.data.MaterialDownloadManager
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionEraseBlackBoard
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.views.DrawingViewLayout
import com.dalvator.agencystudent.features.liveclass.extensions.MaterialDownloadHelper
import com.dalvator.agencystudent.features.liveclass.extensions.checkIndicatorText
import com.dalvator.agencystudent.features.liveclass.extensions.checkPageKey
import com.dalvator.agencystudent.features.liveclass.extensions.getMd5FromUrlQueryParameter
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * 直播课画板事件处理
 * */
class LiveClassDrawingViewHandler(val mActivity: LiveClassActivity) : DrawingViewLayout.IDrawingViewCallback {
    /**
     * 课件资源未找到时触发此方法
     * @param pageKey 页面KEY, 学生直播课考虑多课件, 设计为{materialId}_{pageIndex}
     * */
    override fun onMaterialNotFound(pageKey: String) {
        Logger.d("onMaterialNotFound pageKey=[${pageKey}]")
        // 页面 KEY 一般不会为空, 空值判断
        if (pageKey.isEmpty()) {
            Logger.e("pageKey error: pageKey=[${pageKey}]")
            return
        }
        // A page key reported as recently downloaded is skipped before any coroutine starts, so
        // repeated not-found callbacks for the same page do not queue duplicate work.
        if (MaterialDownloadManager.isMaterialInfoRecentlyDownloaded(pageKey)) {
            Logger.d("MaterialDownloadManager.isMaterialInfoRecentlyDownloaded ${pageKey}")
            return
        }
        // Key parsing, the material lookup and every map read or write for this callback run in
        // this IO coroutine, not on the caller's thread.
        mActivity.launch(Dispatchers.IO) {
            val (isValid, targetMaterialId, targetPageIndex) = pageKey.checkPageKey()
            if (!isValid) {
                return@launch
            }
            // found is true whenever the material id exists locally, even if the page index is
            // past the end of its file list; then page is null and the download falls back to the
            // "URL_NOT_FOUND" string.
            var (ifFound, item, page) = getMaterialPageInfo(targetMaterialId, targetPageIndex)
            if (!ifFound) {
                Logger.d("Material info not found.go to downLoadMaterialById(). Set mDownloadInfoMap[${pageKey}]=TYPE_NEED_DOWNLOAD")
                // 如果资源不存在, 尝试从服务器获取下载地址
                mActivity.mDownloadInfoMap[pageKey] = TYPE_NEED_DOWNLOAD
                // Without local material info, the page index is sent with the detail request so
                // the server response can be matched back to this page.
                mActivity.liveClassViewModel.requestMaterialDetailById(targetMaterialId, targetPageIndex)
            } else {
                if (!mActivity.mDownloadInfoMap.containsKey(pageKey)) mActivity.mDownloadInfoMap[pageKey] = TYPE_READY_DOWNLOAD
                // 本地找到课件资源信息, 准备下载
                Logger.d("[${pageKey}] Material info found. material_id:${item?.material_id} file_url:${page?.file_url}")
                // The entry is set to TYPE_READY_DOWNLOAD just above only when no state was
                // recorded, so an existing state decides the branch taken.
                var downloadState = (mActivity.mDownloadInfoMap[pageKey] ?: -1)
                // 已经处理过
                if (mActivity.mDownloadInfoMap.containsKey(pageKey) && downloadState >= 2) {
                    if (mActivity.mDownloadInfoMap[pageKey] == TYPE_DOWNLOAD_URL_INVALID) {
                        Logger.e("[${pageKey}] 页面下载url无效 状态 mDownloadInfoMap[${pageKey}]=${mActivity.mDownloadInfoMap[pageKey]}")
                    } else {
                        Logger.e("[${pageKey}] download has already been processed. mDownloadInfoMap[${pageKey}]=${mActivity.mDownloadInfoMap[pageKey]}")
                    }
                    return@launch
                } else if (mActivity.mDownloadInfoMap.containsKey(pageKey) && downloadState >= TYPE_READY_DOWNLOAD) {
                    // 本地有课件信息, 直接走下载流程
                    Logger.d("We assume mDownloadInfoMap[${pageKey}] == TYPE_READY_DOWNLOAD, the true value is ${mActivity.mDownloadInfoMap[pageKey]}. Set mDownloadInfoMap[${pageKey}] = TYPE_READY_DOWNLOAD")
                    mActivity.mDownloadInfoMap[pageKey] = TYPE_READY_DOWNLOAD

                    val downloadUrl = page?.file_url ?: "URL_NOT_FOUND"
                    val baseDownloadRequest = MaterialDownloadHelper.createTask(downloadUrl)
                    mActivity.checkDownloadTaskAndDownload(baseDownloadRequest, page?.file_md5, pageKey, item)
                } else {
                    // 请求服务器获取下载地址并下载
                    Logger.d("Set mDownloadInfoMap[${pageKey}]=TYPE_NEED_DOWNLOAD")
                    mActivity.mDownloadInfoMap[pageKey] = TYPE_NEED_DOWNLOAD
                    mActivity.liveClassViewModel.requestMaterialDetailById(targetMaterialId, targetPageIndex)
                }
            }
        }
    }

    /**
     * 收到白板绘图资源信息未找到时触发
     * @param url 图片资源URL
     * */
    override fun onResourceNotFound(url: String) {
        Logger.d("onResourceNotFound $url")
        if (url.isEmpty()) {
            Logger.d("Resource url isEmpty")
            return
        }
        val baseDownloadRequest = MaterialDownloadHelper.createTask(url)
        mActivity.checkDownloadTaskAndDownload(baseDownloadRequest, md5 = url.getMd5FromUrlQueryParameter())
    }

    /**
     * 路径资源未找到时触发, 通知下载
     * @param action 绘图动作
     * */
    override fun onPathResourceNotFound(action: SCDrawingAction) {
        Logger.d("onPathResourceNotFound ${action::class.java.simpleName}")
        // The draw manager records the action as downloading and returns the element together with
        // its URL. The element is passed into the task so the finished download can be tied back
        // to it.
        val (element, url) = mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.recordActionInfoWithDownloading(action)
        if (url.isEmpty()) {
            Logger.d("${action} url isEmpty")
            return
        }
        val baseDownloadRequest = MaterialDownloadHelper.createTask(url, element)
        mActivity.checkDownloadTaskAndDownload(baseDownloadRequest, md5 = url.getMd5FromUrlQueryParameter())
    }

    /**
     * 当页码变化时触发
     * @param indicatorText 页码指示信息
     * */
    override fun onPageChanged(currentPageKey: String, indicatorText: String) {
        // The page change is recorded before the indicator is updated and the next page is
        // preloaded.
        LiveClassEventManager.recordPageChangedEvent(currentPageKey)
        Logger.i("updatePageNumIndicator to ${indicatorText} [${currentPageKey}]")
        mActivity.mPanelManager.updatePageNumIndicator(indicatorText)
        preDownloadNextMaterialResource(currentPageKey, indicatorText)
    }

    /**
     * 画板发送画图相关消息
     * @param scMsg 画板消息内容
     * @param scType 消息类型
     * */
    override fun drawViewSendActionMsg(scMsg: String, scType: Int) {
        mActivity.doSendSignalInstantMessage(scMsg, scType, "drawing_view_send_action")
    }

    /**
     * 画板绘图状态报告
     * @param status 绘图状态
     * */
    override fun onDrawStatusReport(status: CLiveClassDrawStatusReport) {
        // 仅在放大视图模式下显示提示
        if (!mActivity.mInZoomViewMode) {
            return
        }
        // Only the zoom view's draw manager turns the raw status into a report with a level and a
        // notice string.
        val report = mActivity.findViewById<DrawingViewLayout>(R.id.mZoomDrawingView).mDrawManager.processRealDrawStatus(status)
        // Level 103 replaces the info buffer and every other level replaces the draw buffer. The
        // two buffers are joined below, so each update keeps the other buffer's last text.
        if (report.mLevel == 103) {
            mActivity.mZoomViewInfoTip.clear()
            mActivity.mZoomViewInfoTip.append(report.mNoticeString)
        } else {
            mActivity.mZoomViewDrawTip.clear()
            mActivity.mZoomViewDrawTip.append(report.mNoticeString)
        }

        // Only levels 101 and 102 set a color, green or yellow; any other level leaves the
        // previous color on tvZoomTips.
        if (report.mLevel == 101) {
            mActivity.findViewById<AppCompatTextView>(R.id.tvZoomTips).setTextColor(Color.GREEN)
        }
        if (report.mLevel == 102) {
            mActivity.findViewById<AppCompatTextView>(R.id.tvZoomTips).setTextColor(Color.YELLOW)
        }
        mActivity.findViewById<AppCompatTextView>(R.id.tvZoomTips).text = String.format("%s %s", mActivity.mZoomViewInfoTip.toString(), mActivity.mZoomViewDrawTip.toString())

        // Shows "current/total页" using the zoom manager's current page number and
        // mInitPageBoundInZoomView, e.g. "3/10页".
        mActivity.findViewById<AppCompatTextView>(R.id.tvZoomPage).text =
            String.format(
                "%s/%s页",
                mActivity.findViewById<DrawingViewLayout>(R.id.mZoomDrawingView).mDrawManager.getCurrentPageNum(),
                mActivity.findViewById<DrawingViewLayout>(R.id.mZoomDrawingView).mDrawManager.mInitPageBoundInZoomView
            )
        mActivity.checkZoomViewButtonState()
    }

    /**
     * 下黑板
     * @param blackboardIndex 黑板索引
     * */
    override fun downBlackboard(blackboardIndex: Int) {
        // -1 is rejected outright.
        if (blackboardIndex == -1) {
            return
        }
        // Index 0 always passes, while a nonzero index below the last shown sequence is stale.
        // With mLastBlackboardSequenceNumber = 5, downBlackboard(3) is ignored, but 5 and 0 go
        // through.
        if (blackboardIndex != 0 && blackboardIndex < mActivity.mLastBlackboardSequenceNumber) {
            return
        }
        BlackboardManager.instance.lastDown(blackboardIndex)
        Logger.d("blackboard last ${BlackboardManager.instance.lastDownIndex()}")
        // The erase action carries the blackboard index as a Long and is queued on the main
        // drawing view, not the zoom view.
        val board = SCDrawActionEraseBlackBoard(blackboardIndex.toLong(), 0, 12)
        mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.enqueueDrawAction(board)
    }

    /**
     * 上黑板
     * @param blackboardIndex 黑板索引
     * */
    override fun showBlackboard(blackboardIndex: Int) {
        // Only strictly newer indexes are shown. With the last sequence at 5, showBlackboard(5)
        // returns and showBlackboard(6) continues.
        if (mActivity.mLastBlackboardSequenceNumber >= blackboardIndex) {
            return
        }
        if (BlackboardManager.instance.expired(blackboardIndex)) {
            return
        }
        val path = BlackboardManager.instance.get(blackboardIndex)
        if (path == null) {
            Logger.d("blackboard [${blackboardIndex}]路径获取失败。")
            return
        }
        // The sequence number is advanced only after a path is found, so an expired or missing
        // board does not block a later retry of the same index.
        mActivity.mLastBlackboardSequenceNumber = blackboardIndex
        mActivity.findViewById<DrawingViewLayout>(R.id.drawingView).mDrawManager.enqueueDrawAction(path)
    }

    /**
     * 判定是否老师权限
     * @param uid 用户ID
     * */
    override fun isTeacher(uid: String): Boolean = uid == LiveClassDataManager.mTeacherData!!.userID

    /**
     * 判定是否旁听权限
     * */
    override fun isAudit(): Boolean = LiveClassDataManager.mMyUserData!!.role == Role.BYSTANDER

    /**
     * 根据用户ID获取用户昵称
     * @param uid 用户ID
     * */
    override fun getUserName(uid: String): String {
        return LiveClassDataManager.getUserNameByUid(uid)
    }

    /**
     * 预加载下一页资源
     * @param pageKey 当前页面KEY, 格式为{materialId}_{pageIndex}
     * @param indicatorText 当前页码指示信息
     * */
    private fun preDownloadNextMaterialResource(pageKey: String, indicatorText: String) {
        // Derives the next material id and page index from the indicator text and current key. A
        // null or empty part means there is nothing to preload.
        val (newestMaterialId, newNextPath) = indicatorText.checkIndicatorText(pageKey)
        if (newestMaterialId.isNullOrEmpty() || newNextPath.isNullOrEmpty()) {
            return
        }
        val (_, material, page) = getMaterialPageInfo(newestMaterialId, newNextPath)

        val newestPageKey = "${newestMaterialId}_${newNextPath}"
        // -1 stands for a key with no recorded state, so it matches neither check below.
        var downloadState = (mActivity.mDownloadInfoMap[newestPageKey] ?: -1)

        if (downloadState == TYPE_DOWNLOAD_URL_INVALID) {
            // Page indexes are zero-based, so the logs add 1; index "4" is logged as page 5.
            Logger.e(" Page [${newNextPath.toInt() + 1}] url invalid via mDownloadInfoMap[${newestPageKey}](value is TYPE_DOWNLOAD_URL_INVALID)")
        } else if (mActivity.mDownloadInfoMap.containsKey(newestPageKey) && (downloadState == TYPE_DOWNLOAD_FINISHED)) {
            Logger.d(" Page ${newNextPath.toInt() + 1}[${newestPageKey}] already exists via mDownloadInfoMap[${newestPageKey}](value is TYPE_DOWNLOAD_FINISHED)")
        } else {
            // 未下载完成, 校验本地文件是否已存在(此时认为下载状态TYPE_DOWNLOAD_FINISHED)
            val mUrl = page?.file_url ?: ""
            val file = FileUtils.getResourceFileFromUrl(mUrl)
            val mMd5 = page?.file_md5
            // A file already on disk counts as finished when no md5 is known or its md5 matches.
            // Both the page key and the file URL are then marked, so later lookups by either key
            // skip the download.
            if (file.exists() && (mMd5 == null || FileUtils.checkMd5(file, mMd5))) {
                Logger.d("Set mDownloadInfoMap=TYPE_DOWNLOAD_FINISHED. 第[${newNextPath.toInt() + 1}][${newestPageKey}]页讲义已经存在 via localFile check fname(${file.name}) file:${page?.file_url ?: null} md5(${mMd5})")
                mActivity.mDownloadInfoMap[newestPageKey] = TYPE_DOWNLOAD_FINISHED
                mActivity.mDownloadInfoMap[page?.file_url ?: "URL_NOT_FOUND"] = TYPE_DOWNLOAD_FINISHED
                return
            }

            // Any pending preload is cancelled first, so only the most recent page change keeps a
            // scheduled download.
            mActivity.mDownloadNextPageJob?.cancel()
            mActivity.mDownloadNextPageJob = mActivity.launch(Dispatchers.IO) {
                // 讲义随机延时下载
                val delayTime = Random.nextLong(20 * 1000L, 25 * 1000L)
                delay(delayTime) // 延时
                Logger.d("preDownloadNextMaterialResource 准备下载第[${newNextPath.toInt() + 1}][${newestPageKey}]页讲义")
                // selectedIndex is set on the shared material object before the task starts, so
                // the download handling sees which page it is for.
                material?.selectedIndex = newNextPath
                val baseDownloadRequest = MaterialDownloadHelper.createTask(page?.file_url ?: "")
                mActivity.checkDownloadTaskAndDownload(baseDownloadRequest, page?.file_md5, newestPageKey, material)
            }
        }
    }

    // 根据课件ID和页码查找课件及对应页面文件
    private fun getMaterialPageInfo(targetMaterialId: String, targetPageIndex: String): Triple<Boolean, MaterialsEntity?, LiveFileItemEntity?> {
        // Takes the first material whose id matches, so later duplicates with the same id are
        // never used.
        val itemWithMaterial = mActivity.mMaterialList.firstOrNull { it.getMaterialID() == targetMaterialId }
        return if (itemWithMaterial != null) {
            // toInt() throws NumberFormatException on a non-numeric index, while an out-of-range
            // index yields null. For example, index "3" on a material with two files returns
            // (true, item, null).
            val page = itemWithMaterial.imageFiles().getOrNull(targetPageIndex.toInt())
            Triple(true, itemWithMaterial, page)
        } else {
            Triple(false, null, null)
        }
    }
}
