/*
 * Shows a reward GIF with a message naming a user for a fixed time per type, then reports
 * completion through a callback. show stores the callback and name, makes the layout invisible and
 * lets preview pick the GIF, text and duration. startTimer then reveals the layout and, after the
 * duration, swaps the image and fires the callback. The layout does not hide itself; hide is a
 * separate call.
 */
package com.dalvator.agencystudent.features.liveclass.panels.rocket

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.loadGif
import com.dalvator.common.extensions.postRunInMain
import kotlinx.android.synthetic.main.view_live_class_reward.view.*

/**
 * 赞赏礼物动画ViewPanel
 */
class SCRewardLayout : FrameLayout {
    companion object {
        // 点赞
        const val ANIMATION_TYPE_HAND = 3
        // 小花花
        const val ANIMATION_TYPE_FLOWER = 2
    }

    // This is read when the delayed task runs, so a second show before the first ends makes the
    // first timer call the newer callback.
    private var onCompleteCallBack: (() -> Unit)? = null

    private lateinit var mRootView: View
    private var mUserName = ""

    // preview sets this before startTimer reads it: 2000 ms for the hand, 3000 ms for the flower.
    private var mDuration = 0L

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_live_class_reward, this)
        mUserName = ""
        initView()
    }

    private fun initView() {

    }

    fun show(type: Int, userName: String, callBack: () -> Unit) {
        this.onCompleteCallBack = callBack
        this.mUserName = userName

        beInvisible()

        preview(type)
    }

    private fun preview(type: Int) {
        when (type) {
            ANIMATION_TYPE_HAND -> {
                mDuration = 2000L
                previewImage.loadGif(R.drawable.img_reward_hand)
                messageTextView.text = "为" + mUserName + "点个赞"

                startTimer()
            }

            ANIMATION_TYPE_FLOWER -> {
                mDuration = 3000L
                previewImage.loadGif(R.drawable.img_reward_flower)
                messageTextView.text = "恭喜" + mUserName + "获得一朵小花花"

                startTimer()
            }

            else -> {
                // Unknown types skip the display, so the layout stays invisible and the callback
                // fires at once.
                onCompleteCallBack?.invoke()
            }
        }
    }

    fun hide() {
        beGone()
    }

    private fun startTimer() {
        // Both tasks are posted together, so their delays count from one moment: for the hand, the
        // layout is visible from 100 ms to 2000 ms.
        postRunInMain({
            beVisible()
        }, delay = 100)

        postRunInMain({
            previewImage.setImageResource(R.drawable.bg_black_transparent30)
            onCompleteCallBack?.invoke()
        }, delay = mDuration)
    }

}
