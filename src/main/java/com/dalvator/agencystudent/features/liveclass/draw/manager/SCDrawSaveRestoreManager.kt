/*
 * Keeps a bounded stack of saved drawing snapshots, each keyed by the instruction index it was
 * taken at. A cursor holding an instruction index marks the current snapshot. addSavedContents
 * drops every snapshot above the cursor and resets the stack when the page or material changes. It
 * then pushes a new snapshot and moves the cursor onto it. moveToPreviousSavedImage and
 * moveToNextSavedImage step the cursor one position, and lookups fall back to the nearest earlier
 * snapshot.
 */
package com.dalvator.agencystudent.features.liveclass.draw.manager

import com.dalvator.agencystudent.features.liveclass.draw.model.SCDrawingElement
import com.dalvator.agencystudent.features.liveclass.draw.model.SCSavedImage
import com.dalvator.agencystudent.features.liveclass.draw.path.SCPath

import java.util.ArrayList

class SCDrawSaveRestoreManager {


    private val mArrayOfSavedImages = arrayListOf<SCSavedImage>()
    /**
     * Holds an instruction index, not a list position; -1 means no current snapshot.
     * getPositionIndexOfSavedImage resolves it to a position.
     */
    private var mCurrentSavedInstructionIndex = -1

    /**
     * Not checked against the stack. An index with no matching snapshot resolves to position -1,
     * so both move methods then return null.
     */
    fun setCurrentSavedInstructionIndex(index:Int){
        mCurrentSavedInstructionIndex = index
    }

    fun addSavedContents(arrayOfPaths: ArrayList<SCPath>,arrayOfBackgroundElements: ArrayList<SCDrawingElement>,instructionIndex: Int,
                         materialID: Long,pageNum: Int,topIndex: Int):SCSavedImage?{

        // Is -1 when the cursor is unset or unmatched, and then nothing is truncated.
        var currentSavedImageIndex = getPositionIndexOfSavedImage(mCurrentSavedInstructionIndex)
        //current saved image is not last saved image in stack
        if ((currentSavedImageIndex >= 0) && (currentSavedImageIndex < (mArrayOfSavedImages.size-1))){
            //remove all the rest with backward, exp mArrayOfSavedImages= 1(0), 4(1), 5(2), 6(3), 7(4)
            //-moveToPreviousSavedImage 4
            // -moveToPreviousSavedImage 1
            // -now at 1(0)
            // needs to clean out 4(1), 5(2), 6(3), 7(4) from mArrayOfSavedImages
            for (i in (mArrayOfSavedImages.size-1)downTo  (currentSavedImageIndex+1)){
                // Each pass drops the current last element, so the loop runs size-1-position
                // times. With five snapshots and the cursor at position 0, it removes four.
                mArrayOfSavedImages.removeAt(mArrayOfSavedImages.size - 1)
            }
        }

        if (mArrayOfSavedImages.size > 0) {
            //stack top (active top)
            val currentImage =  mArrayOfSavedImages[mArrayOfSavedImages.size-1]
            //compare currentImage and the incoming  image, if need to reset stack.
            if ((currentImage.mPageNum != pageNum) || (currentImage.mMaterialID != materialID)) {
                // we need to clear out the old stack first.
                // reset stack
                this.clearStack();
            }

            //the image pushed come in is the same with currentImage
            if ((mArrayOfSavedImages.size > 0) && (currentImage.mInstructionIndex == instructionIndex)){
                // Reached only if the stack was not cleared. The existing top is returned as is:
                // the cursor, flags and incoming lists are left untouched.
                return currentImage;
            }

            //old stack overflow
            if (mArrayOfSavedImages.size > MAX_NUM_OF_SAVED_IMAGES) {
                //remove the bottom image
                mArrayOfSavedImages.removeAt(0)
            }
        }
        // The overflow check removes the bottom snapshot only when size exceeds 25. After this
        // add, the stack can therefore hold up to 26 snapshots.
        val newImage = SCSavedImage();
        // Elements are appended into the snapshot's lists rather than storing the caller's list
        // objects; the SCPath and element objects themselves are shared.
        newImage.mArrayOfPaths.addAll(arrayOfPaths)
        newImage.mArrayOfBackgroundElements.addAll(arrayOfBackgroundElements)
        newImage.mInstructionIndex = instructionIndex
        newImage.mMaterialID = materialID
        newImage.mPageNum = pageNum
        newImage.mTopOffsetIndex = topIndex
        mArrayOfSavedImages.add(newImage);
        // Set before the cursor advances, so it links to the previous cursor; that is -1 right
        // after a reset.
        newImage.mPrevInstructionIndex = mCurrentSavedInstructionIndex
        mCurrentSavedInstructionIndex = newImage.mInstructionIndex
        // Every flag is cleared and then only the bottom and top are marked; with a single
        // snapshot, both flags are true on it.
        mArrayOfSavedImages.forEach { savedImage ->
            savedImage.mIsFirstImage=false
            savedImage.mIsLastImage=false
        }
        //TODO：效果待测试
        mArrayOfSavedImages[0].mIsFirstImage=true
        mArrayOfSavedImages[mArrayOfSavedImages.size-1].mIsLastImage=true
        return newImage
    }

    fun moveToPreviousSavedImage():SCSavedImage?{
        if(mCurrentSavedInstructionIndex==-1) return null
        val currentImageIndex = getPositionIndexOfSavedImage(mCurrentSavedInstructionIndex)
        //current saved image is the first one in stack (or not found), nothing before it
        if (currentImageIndex<=0) return null
        if (currentImageIndex>=mArrayOfSavedImages.size) return null
        val prevImage = mArrayOfSavedImages[currentImageIndex-1]
        mCurrentSavedInstructionIndex = prevImage.mInstructionIndex
        return prevImage
    }

    fun moveToNextSavedImage():SCSavedImage?{
        if(mCurrentSavedInstructionIndex==-1) return null
        val currentImageIndex = getPositionIndexOfSavedImage(mCurrentSavedInstructionIndex)
        if(currentImageIndex<0)return null
        // At the top there is nothing to redo. For example, with three snapshots and the cursor at
        // position 2, this returns null.
        if (currentImageIndex>=(mArrayOfSavedImages.size-1)) return null
        //moveToNextSavedImage step forward
        val nextImage = mArrayOfSavedImages[currentImageIndex + 1]
        mCurrentSavedInstructionIndex = nextImage.mInstructionIndex;
        return nextImage
    }

    fun getCurrentSavedImage():SCSavedImage?{
        return if (mCurrentSavedInstructionIndex==-1) null
        else getSavedImageWithInstructionIndex(mCurrentSavedInstructionIndex)
    }

    fun getSavedImageWithInstructionIndex(targetInstructionIndex: Int): SCSavedImage? {
        if (mArrayOfSavedImages.size > 0) {
            //find the same index
            for (i in (mArrayOfSavedImages.size-1) downTo 0){
                val oneImage = mArrayOfSavedImages[i]
                if (oneImage.mInstructionIndex == targetInstructionIndex) {
                    return oneImage;
                }
            }
            //find the first index smaller than the given one
            for (i in (mArrayOfSavedImages.size-1) downTo 0){
                val oneImage = mArrayOfSavedImages[i]
                if (oneImage.mInstructionIndex < targetInstructionIndex) {
                    return oneImage;
                }
            }
        }
        return null;
    }

    fun clearStack() {
        mCurrentSavedInstructionIndex = -1;
        // Also resets the cursor, so getCurrentSavedImage and both move methods return null until
        // the next add.
        mArrayOfSavedImages.clear();
    }

    private fun getPositionIndexOfSavedImage(instructionIndex: Int): Int {
        if (instructionIndex==-1) return -1
        if (mArrayOfSavedImages.size ==0) return -1
        var resultIndex=-1
        // Searching from the top makes the topmost duplicate the result, matching
        // getSavedImageWithInstructionIndex.
        for(i in (mArrayOfSavedImages.size-1) downTo 0) {
            val oneImage = mArrayOfSavedImages[i]
            if (oneImage.mInstructionIndex == instructionIndex)  {
                resultIndex=i
                break
            }
        }
        return resultIndex
    }

    companion object {
        const val MAX_NUM_OF_SAVED_IMAGES = 25;
    }

}
