/*
 * Keeps the whiteboard pages of a live class, one per image file of each material, keyed as
 * material ID plus zero-based image index, together with an append-only log of drawing actions.
 * initPages and addNewMaterialInfo build pages and append their keys to mPageOrder, which
 * getPageOrder and getNextPageKey walk for paging. changeOngoingMaterial and setCurrentPage pick
 * the current page, and a missing page is filled with a blank placeholder. storeInstruction
 * appends or replaces actions, then runs a type-specific pass that overwrites superseded entries
 * with SCDrawingActionNone, so log positions never shift. The page traces and restore indices are
 * derived from that log and are reset with it in clearDrawingActions.
 */
package com.dalvator.agencystudent.features.liveclass.draw.views

import android.util.Size

import com.dalvator.agencystudent.bean.LiveFileItemEntity
import com.dalvator.agencystudent.bean.MaterialsEntity
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawCircle
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawActionDrawImage
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingAction
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionLine
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionMoveUpDown
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionNone
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionRestore
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSave
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionSelectMaterial
import com.dalvator.agencystudent.features.liveclass.draw.action.SCDrawingActionTurnPage
import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingDefines
import com.dalvator.agencystudent.features.liveclass.draw.model.SCPageVisitTrace
import com.dalvator.agencystudent.utils.FileUtils
import com.dalvator.agencystudent.utils.LoginManager
import com.dalvator.common.extensions.md5
import com.dalvator.common.utils.Logger

class DrawingPageSet {
    /**
     * Maps page key to page; getPage and setCurrentPage also insert placeholder pages here for
     * unknown keys.
     */
    private val mPages = HashMap<String, DrawingPage>()
    /**
     * Keys in insertion order; the same key can appear more than once because addNewMaterialInfo
     * appends even when the page already exists.
     */
    private val mPageOrder = ArrayList<String>()
    /**
     * Set by the first page initPages builds or by setCurrentPage; calling current() before either
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mCurPage: DrawingPage
    /**
     * Stays false when initPages sees no image files at all.
     */
    private var initialized = false
    var materials = arrayListOf<MaterialsEntity>()
        private set
    private var width = 0
    private var height = 0

    /**
     * Combined with a page index by setCurrentPage to form the page key.
     */
    private var mCurrentMaterialID : Long = 0

    var mLastDrawingTopOffsetVisibleSize: Size? = null

    /**
     * Entries are only overwritten, never removed outside clearDrawingActions, so an action's
     * index stays valid for later merges and restores.
     */
    var mArrayOfDrawingActions: ArrayList<SCDrawingAction> = arrayListOf()
    private var mArrayOfPageTraces: ArrayList<SCPageVisitTrace> = ArrayList()

    /**
     * Material and page of the last recorded page visit; -1 means none yet.
     */
    private var mMaterialIDForPreviousVisit : Long = -1
    private var mPageNumForPreviousVisit : Int = -1

    /**
     * Used as a set: keys are restore-action mDrawingIndex values, and the value is always 1; save
     * entries at these indices are spared by extraProcessingForStoreCurrent.
     */
    private var mHashRestoreIndices: HashMap<Int, Int> = hashMapOf()

    /**
     * Since the log never shrinks, its size is the index the next appended action will take.
     */
    fun getNextActionIndex() : Int {
        return mArrayOfDrawingActions.size
    }

    /**
     * The traces, restore indices and previous visit all point into the log, so they are cleared
     * with it.
     */
    private fun clearDrawingActions() {
        mArrayOfDrawingActions.clear()
        mHashRestoreIndices.clear()
        mArrayOfPageTraces.clear()

        this.mMaterialIDForPreviousVisit = -1
        this.mPageNumForPreviousVisit = -1
    }

    /**
     * Existing pages and order are not cleared, so a second call appends keys again. Each page is
     * scaled to the target width: target 1000 with a 2000x1500 image gives scale 0.5 and height
     * 750.
     */
    fun initPages(materials: ArrayList<MaterialsEntity>, width: Int = SCDrawingDefines.visibleDrawingWidth, height: Int = SCDrawingDefines.visibleDrawingHeight) {
        this.materials = materials
        this.width = width
        this.height = height
        // Counts pages across all materials, used only for the log line.
        var index = 0
        materials.forEach { materialsEntity ->

            val imageFiles = materialsEntity.imageFiles()
            imageFiles.forEachIndexed lit@{ itemIndex: Int, item: LiveFileItemEntity ->
                val unzipImagePath = FileUtils.getResourcePathFromKey(md5(item.file_url))
                val key = getPageKey(materialsEntity.material_id, itemIndex)
                // itemIndex 0 of 12 images gives "01/12".
                val indicatorText = getIndicatorText(itemIndex, imageFiles.size)
                // These locals shadow the fields; this.width is the target width, width is the
                // image width.
                val width = item.attribute.width
                val height = item.attribute.height
                val scale = this.width / width.toFloat()

                val mDrawingPage = DrawingPage(
                    key,
                    indicatorText,
                    unzipImagePath,
                    item.file_url,
                        this.width,
                    (scale * height.toFloat()).toInt()
                )
                mDrawingPage.initPathsAndElements()
                index++
                mPages[key] = mDrawingPage

                // 初始化白板当前页：取第一页
                if (!this.initialized) {
                    this.mCurPage = mDrawingPage
                    this.initialized = true
                }

                mPageOrder.add(key)
            }
        }
        Logger.i("initPages() -> count:$index,initialized:$initialized,mPages:${mPages.size}")
    }

    /**
     * Scans from the end; after previous() returns the element at position i, nextIndex() equals
     * i, so order [a, b, a] with key a gives 2. Returns -1 when absent.
     */
    fun getPageOrder(key: String): Int {
        // 从后往前找，同名页取最后一个
        val iter = mPageOrder.listIterator(mPageOrder.size);

        while(iter.hasPrevious()){
            if(iter.previous() == key){
                return iter.nextIndex()
            }
        }
        return -1;
    }

    /**
     * Forward moves stop at the last key and at pageUpperBound: with five keys, position 2 and
     * bound 3, 2 < 2 fails and null is returned. An unknown key (-1) yields null in both
     * directions.
     */
    fun getNextPageKey(curKey: String, prev: Boolean, pageUpperBound: Int): String? {
        val tmp = getPageOrder(curKey)

        return when {
            !prev && tmp >= 0 && tmp < mPageOrder.size - 1 && tmp < pageUpperBound - 1 -> {
                mPageOrder[tmp + 1]
            }

            prev && tmp > 0 && mPageOrder.size > 0 -> {
                mPageOrder[tmp - 1]
            }

            else -> null
        }
    }

    /**
     * Reuses and updates an existing page object rather than replacing it; new ones are
     * initialised first. The material is not added to materials, and neither initialized nor
     * mCurPage is touched. The key is appended even when already present, which getPageOrder
     * resolves to the last copy.
     */
    fun addNewMaterialInfo(material: MaterialsEntity) {
        val imageFiles = material.imageFiles()
        imageFiles.forEachIndexed lit@{ itemIndex: Int, item: LiveFileItemEntity ->
            val unzipImagePath = FileUtils.getResourcePathFromKey(md5(item.file_url))
            val key = getPageKey(material.getMaterialID(), itemIndex)
            val indicatorText = getIndicatorText(itemIndex, imageFiles.size)
            val w = item.attribute.width.toFloat()
            val h = item.attribute.height.toFloat()
            // Same scaling as initPages: target width over image width, applied to the image
            // height.
            val s = width / w
            var mDrawingPage = mPages[key]
            if (mDrawingPage != null) {
                mDrawingPage.indicatorText = indicatorText
                mDrawingPage.updateMaterials(unzipImagePath, item.file_url, width, (s * h).toInt())
                Logger.v("addNewMaterialInfo DrawingPage.updateMaterials key=$key item.file_url=${item.file_url}")
            } else {
                mDrawingPage = DrawingPage(
                    key,
                    indicatorText,
                    unzipImagePath,
                    item.file_url,
                    width,
                    (s * h).toInt()
                )
                mDrawingPage.initPathsAndElements()
                Logger.v("addNewMaterialInfo new DrawingPage key=$key item.file_url=${item.file_url}")
            }
            mPages[key] = mDrawingPage
            mPageOrder.add(key)
        }
    }

    /**
     * Index is zero-based and only the page number is padded: index 2 of 5 gives "03/5", index 9
     * of 120 gives "10/120".
     */
    private fun getIndicatorText(index: Int, size: Int): String {
        return String.format("%02d/", index + 1) + size
    }

    /**
     * Never fails for a missing key: a blank placeholder page is created and stored in mPages, but
     * not in mPageOrder.
     */
    fun getPage(pageKey: String): DrawingPage {
        return if (mPages.containsKey(pageKey)) {
            mPages.getValue(pageKey)
        } else {
            Logger.d("getPage mPages does not contain this page, pageKey=$pageKey")
            var pKey = pageKey
            // An empty key is stored under "NOTFOUND_9999", while the placeholder page itself
            // keeps the empty key.
            if (pageKey == ""){ // 这种情况不应出现, These kinds of cases should not occur
                pKey = "NOTFOUND_9999"
                Logger.e("Special case: We can't handle this case(pageKey=NOTFOUND_9999). Reset pKey to NOTFOUND_9999 on purpose.")
            }
            // For nonzero width, width/width is 1, so this is just the stored height, e.g.
            // 1000/1000*562 = 562.
            val pHeight = width.toFloat()/width * height
            Logger.d(pHeight)
            val mHiddenPage = DrawingPage(pageKey, "1/1", "", "", width, pHeight.toInt())
            mPages[pKey] = mHiddenPage
            Logger.e("DrawingPageSet getPage pageKey = $pageKey not found. pKey = $pKey")
            mHiddenPage
        }
    }

    fun isInitialized(): Boolean {
        return this.initialized
    }

    fun current(): DrawingPage {
        return mCurPage
    }

    /**
     * The key is built from mCurrentMaterialID, e.g. material 42 and page 3 give "42_3". After
     * this call mCurPage is always set, to a placeholder if the page was missing.
     */
    fun setCurrentPage(pageIndex: Int, onPageNotFoundAction: (pageKey: String) -> Unit = {}) {
        var key: String
        Logger.d("[Develop] 翻页到 $mCurrentMaterialID" + "_" +"$pageIndex")

        key =  mCurrentMaterialID.toString() + "_" + pageIndex
        if (!mPages.containsKey(key)) {
            Logger.d("setCurrentPage page is null. pageKey=" + key)
            val mHiddenPage = DrawingPage(key, "1/1", "", "", width, (width.toFloat()/width*height).toInt())
            mPages[key] = mHiddenPage
            // Called only after the placeholder is stored, so the callback can look the page up by
            // key.
            onPageNotFoundAction(key)
        }
        mCurPage = mPages.getValue(key)
    }

    /**
     * Pages and their order are kept; only the log, the state derived from it and each page's
     * content are reset.
     */
    fun clearAllDrawing() {
        this.clearDrawingActions()
        mPages.values.forEach {
            it.initPathsAndElements()
        }
    }

    fun isNotEmpty(): Boolean {
        return initialized && mPages.isNotEmpty()
    }

    /**
     * The ID is switched before the lookup, so an ID missing from materials still becomes current
     * and later setCurrentPage calls use it, yet false is returned. Repeating the current ID
     * returns true without a lookup.
     */
    fun changeOngoingMaterial(materialID: Long): Boolean {
        if (mCurrentMaterialID == materialID){
            return true
        }

        mCurrentMaterialID = materialID

        val result = materials.any { it.material_id.toLong() == materialID }
        if(!result)
        {
            Logger.d("LiveBroadcast:can not find material with id $materialID")
            return false
        }

        return true

    }

    /**
     * On append, each post-processing pass inspects the entry just added at the end of the log. A
     * replacement runs no post-processing, and an index outside the log is only logged and
     * ignored.
     */
    fun storeInstruction(drawAction: SCDrawingAction, mergedIndex: Int?) {
        if (null == mergedIndex) {
            // append
            this.mArrayOfDrawingActions.add(drawAction)

            if (drawAction is SCDrawingActionLine) {
                this.extraProcessingForDrawLine()
            } else if (drawAction is SCDrawingActionMoveUpDown) {
                this.extraProcessingForMoveUpDown()
            } else if (drawAction is SCDrawingActionTurnPage) {
                this.extraProcessingForPageTrace()
            } else if (drawAction is SCDrawingActionSelectMaterial) {
                this.extraProcessingForPageTrace()
            } else if (drawAction is SCDrawingActionRestore) {
                this.extraProcessingForRestore()
            } else if (drawAction is SCDrawingActionSave) {
                this.extraProcessingForStoreCurrent()
            } else if (drawAction is SCDrawActionDrawImage) {
                this.extraProcessingForDrawImage()
            }
        } else {
            // replace
            if (mergedIndex < 0 || mergedIndex >= mArrayOfDrawingActions.size) {
                Logger.d("LiveBroadcast: out of boundary index $mergedIndex, total ${mArrayOfDrawingActions.size}")
                return
            }

            mArrayOfDrawingActions[mergedIndex] = drawAction
        }
    }

    /**
     * The just-appended line is either dropped, if drawn with the pointer brush, or, when another
     * user sent it, rebuilt from its text form and re-owned by the local user. The !! throws if
     * mBrushOpt is null.
     */
    private fun extraProcessingForDrawLine() {
        var lastAction : SCDrawingActionLine? = null
        if(this.mArrayOfDrawingActions.size != 0){
            var mAction = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1]
            if(mAction is SCDrawingActionLine){
                lastAction = mAction
            }
            else{
                return
            }
        }
        else{
                return
        }
        if(lastAction?.mBrushOpt!!.isPointer())
        //去除黑板指针
            {
                this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1 ] = SCDrawingActionNone(this.mArrayOfDrawingActions.size - 1 )
            }
        else if(lastAction.mOriginatorUserID != LoginManager.uid.toLong()){
            // 非本人发出的动作：从文本重建一份，并改为本人的用户ID
            var lastActionTxt = lastAction.toString()
            // Drops the first and last character of the text form before parsing it back; if
            // parsing yields null, the original entry stays.
            lastActionTxt = lastActionTxt.substring(1,lastActionTxt.length -1)
            lastAction = SCDrawingActionLine.drawLineFromStrTrace(lastActionTxt)
            if(lastAction != null){
                lastAction.mOriginatorUserID = LoginManager.uid.toLong()
                this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1 ] = lastAction
            }
        }

    }

    /**
     * Needs at least two entries. With the newest two both move actions and mergeWith giving
     * non-null, the older one becomes None; only the null check is used, and the newest entry
     * stays as is. A newest move action sent by another user is then rebuilt and re-owned as for
     * lines.
     */
    private fun extraProcessingForMoveUpDown() {
        var item1 : SCDrawingActionMoveUpDown? = null
        var item2 : SCDrawingActionMoveUpDown? = null
        if(this.mArrayOfDrawingActions.size > 1){
            var mAction1 = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1]
            var mAction2 = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 2]
            if(mAction1 is SCDrawingActionMoveUpDown){
                item1 = mAction1
                if(mAction2 is SCDrawingActionMoveUpDown){
                    item2 = mAction2
                    var mergedItem = item1.mergeWith(item2)
                    if(mergedItem != null){
                        this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 2 ] = SCDrawingActionNone(this.mArrayOfDrawingActions.size - 2)
                    }
                }

            }
            else{
                return
            }

            if(item1.mOriginatorUserID != LoginManager.uid.toLong()){
                var lastActionTxt = item1.toString()
                lastActionTxt = lastActionTxt.substring(1,lastActionTxt.length -1)
                item1 = SCDrawingActionMoveUpDown.upDownFromStr(lastActionTxt)
                if(item1 != null){
                    item1.mOriginatorUserID = LoginManager.uid.toLong()
                    this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1 ] = item1
                }
            }

        }
        else{
            return
        }

    }

    /**
     * Runs for page turns and material selections; a selection counts as visiting page 0.
     */
    private fun extraProcessingForPageTrace(): Unit {
        if(this.mArrayOfDrawingActions.size == 0){
            return
        }
        else{
            var mMaterialID  : Long
            var mToPresentingPageNum : Int

            val mAction = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1]

            if(mAction is SCDrawingActionTurnPage || mAction is SCDrawingActionSelectMaterial){
                // 翻页或切换材料
                if(mAction is SCDrawingActionTurnPage){
                    mMaterialID = mAction.mMaterialID
                    mToPresentingPageNum = mAction.mToPresentingPageNum
                }
                else{
                    mMaterialID = mAction.mMaterialID
                    mToPresentingPageNum = 0
                }

                var startingIndex = this.mArrayOfDrawingActions.size - 1

                // Closes the trace of the previous visit at the new action's index, and finds the
                // earliest start among earlier visits to the target page. A trace for (5,0)
                // starting at 3, then a turn back to (5,0) at index 10, adds a trace with start 3
                // and max 10.
                for(mPageTrace in mArrayOfPageTraces){
                    if(mPageTrace.mMaterialID == this.mMaterialIDForPreviousVisit && mPageTrace.mPageNum == this.mPageNumForPreviousVisit){
                        mPageTrace.mMaxIndexForThisPage =  this.mArrayOfDrawingActions.size - 1
                    }

                    if(mPageTrace.mMaterialID == mMaterialID && mPageTrace.mPageNum == mToPresentingPageNum){
                        if(mPageTrace.mStartingIndexInThisPage < startingIndex){
                            startingIndex = mPageTrace.mStartingIndexInThisPage
                        }
                    }

                }

                val maxIndex  = this.mArrayOfDrawingActions.size - 1

                val mPageTrace = SCPageVisitTrace(mMaterialID, mToPresentingPageNum, startingIndex, maxIndex)

                this.mArrayOfPageTraces.add(mPageTrace)

                this.mMaterialIDForPreviousVisit = mMaterialID
                this.mPageNumForPreviousVisit = mToPresentingPageNum
            }
            else{
                return
            }

        }
    }

    /**
     * Records the restore, then scans back up to 100 entries over lines, circles, images, restores
     * and Nones, stopping at any other type or at index 0, which is never inspected.
     */
    private fun extraProcessingForRestore(): Unit {
        if(this.mArrayOfDrawingActions.size == 0){
            return
        }
        else{
            val mAction = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1]
            if(mAction is SCDrawingActionRestore){
                val actionRestore = mAction

                this.mHashRestoreIndices[actionRestore.mDrawingIndex] = 1

                var indexFound = Int.MAX_VALUE

                for(index in (this.mArrayOfDrawingActions.size - 1) downTo (this.mArrayOfDrawingActions.size - 100)){
                    if (index > 0){
                        var aAction = this.mArrayOfDrawingActions[index]
                        var fRestore = false
                        if(aAction is SCDrawingActionRestore){
                            fRestore = true
                            // Scanning downward keeps overwriting, so the lowest matching restore
                            // in the run wins; the new restore itself matches at size-1.
                            if(aAction.mRestoreToIndex == actionRestore.mRestoreToIndex){
                                indexFound = index
                            }
                        }
                        if(aAction is SCDrawingActionLine || aAction is SCDrawActionDrawCircle || aAction is SCDrawActionDrawImage || fRestore || aAction is SCDrawingActionNone){
                            continue
                        }
                        else{
                            break
                        }
                    }
                    else{
                        break
                    }
                }
                // With the log at size 20, a matching restore at 15 and the new one at 19, entries
                // 15 to 18 become None. If only the new restore matched, 19 > 18 and nothing
                // changes.
                if(indexFound <= this.mArrayOfDrawingActions.size - 2){
                    for(index in indexFound .. this.mArrayOfDrawingActions.size - 2 ){
                        this.mArrayOfDrawingActions[index] = SCDrawingActionNone(index)
                    }
                }
            }
        }
    }

    /**
     * Scans back up to 2000 entries, stopping at index 0. The 50 newest save actions are kept; an
     * older one is replaced by None only when no restore recorded its index, it lies before the
     * last two entries, and the next entry is a non-eraser line.
     */
    private fun extraProcessingForStoreCurrent(): Unit {
        var count  = 0
        for(index in (this.mArrayOfDrawingActions.size - 1) downTo (this.mArrayOfDrawingActions.size - 2000)){
            if (index > 0){
                var aAction = this.mArrayOfDrawingActions[index]

                if(aAction is SCDrawingActionSave){
                    count++
                    if(count <= 50){
                        continue
                    }
                    else{
                        if(this.mHashRestoreIndices[index] == null &&  index < (this.mArrayOfDrawingActions.size - 2)){

                            val nextAction = this.mArrayOfDrawingActions[index + 1]
                            if(nextAction is SCDrawingActionLine && !nextAction.mBrushOpt.isEraser()){
                                this.mArrayOfDrawingActions[index] = SCDrawingActionNone(index)
                                continue
                            }
                            else{
                                continue
                            }
                        }
                        else{
                            continue
                        }
                    }

                }
                else{
                    continue
                }
            }
            else{
                break
            }
        }
    }

    /**
     * When the newest two entries are images with the same nonzero mDrawPathID, the older becomes
     * None, so only the latest of consecutive updates stays. A path ID of 0 is never merged.
     */
    private fun extraProcessingForDrawImage() : Unit {
        var item1 : SCDrawActionDrawImage? = null
        var item2 : SCDrawActionDrawImage? = null
        if(this.mArrayOfDrawingActions.size > 1){
            var mAction1 = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 1]
            var mAction2 = this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 2]
            if(mAction1 is SCDrawActionDrawImage){
                item1 = mAction1
                if(mAction2 is SCDrawActionDrawImage){
                    item2 = mAction2
                    if(item2.mDrawPathID == item1.mDrawPathID){
                        if(item2.mDrawPathID != 0L){
                            this.mArrayOfDrawingActions[this.mArrayOfDrawingActions.size - 2 ] = SCDrawingActionNone(this.mArrayOfDrawingActions.size - 2)
                        }
                        else{
                            return
                        }
                    }
                    else{
                        return
                    }
                }
                else{
                    return
                }
            }
            else{
                return
            }
        }
        else{
            return
        }
    }

    companion object {
        /**
         * ("42", 3) gives "42_3".
         */
        fun getPageKey(materialID: String, index: Int): String {
            return "${materialID}_${index}"
        }

        /**
         * "42_3" gives ("42", 3) and "a_1_2" gives ("a", 1), ignoring extra parts. A key without
         * "_" gives null, and a non-numeric second part throws NumberFormatException.
         */
        fun getMaterialIDAndIndex(key: String): Pair<String, Int>? {
            val keys = key.split("_")
            return if (keys.size >= 2) {
                Pair(keys[0], keys[1].toInt())
            } else {
                null
            }
        }
    }

}
