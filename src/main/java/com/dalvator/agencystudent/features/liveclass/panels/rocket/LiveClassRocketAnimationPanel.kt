/*
 * Plays a one-shot rocket launch over a lazily inflated panel and hides the panel when it ends.
 * showRocketPanel calls initInflate to fill the view fields, shows every part and sets the cup
 * text. After 300 ms it starts an AnimatorSet that lifts the rocket while fading the cup layout
 * over 2000 ms. It also starts one AlphaAnimation, shared by the fire and clouds, that runs for
 * 1333 ms. Both end handlers hide the panel, and the set's handler resets the rocket and layout so
 * a later call starts from rest.
 */
package com.dalvator.agencystudent.features.liveclass.panels.rocket

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewStub
import android.view.animation.AlphaAnimation
import android.view.animation.Interpolator
import android.widget.TextView
import com.dalvator.agencystudent.R
import com.dalvator.common.extensions.beGone
import com.dalvator.common.extensions.beInvisible
import com.dalvator.common.extensions.beVisible
import com.dalvator.common.extensions.onAnimationEnd
import com.dalvator.common.extensions.onAnimatorSetEnd

class LiveClassRocketAnimationPanel(private val mPanelStub: ViewStub) {

    /**
     * These are filled only by initInflate, so reading any of them before showRocketPanel has run
     * throws.
     */
    private lateinit var mPanel: View
    private lateinit var fireImageView: View
    private lateinit var bigCloudImageView: View
    private lateinit var leftCloudImageView: View
    private lateinit var rightCloudImageView: View
    private lateinit var rocketImageView: View
    private lateinit var goldsOfCupLinearLayout: View // 杯数
    private lateinit var goldsOfCupTextView: TextView


    fun showRocketPanel(content: String) {
        initInflate()

        mPanel.beVisible()
        fireImageView.beVisible()
        bigCloudImageView.beVisible()
        leftCloudImageView.beVisible()
        rightCloudImageView.beVisible()
        rocketImageView.beVisible()
        goldsOfCupLinearLayout.beVisible()

        goldsOfCupTextView.text = content

        mPanel.postDelayed({
            // Read inside the delayed block so the newly visible views can be laid out first,
            // since bottom is 0 before layout; moving up by the bottom edge puts the rocket's
            // bottom at the parent's top.
            val translationHeight = -rocketImageView.bottom

            val moveAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
                    rocketImageView,
                    "translationY",
                    0f,
                    translationHeight.toFloat()
            )
            // Slow climb for the first 60%, then accelerate
            moveAnimator.interpolator = Interpolator {
                // Below 0.6 the output equals the input; from 0.6 it is tripled, jumping from 0.6
                // to 1.8 and ending at 3.0, so the final translationY is three times
                // translationHeight, e.g. -1200 for a bottom of 400.
                return@Interpolator if (it > 0 && it < 0.6) {
                    it
                } else {
                    it * 3
                }
            }

            val alphaTextAnimator: ObjectAnimator = ObjectAnimator.ofFloat(
                    goldsOfCupLinearLayout,
                    "alpha",
                    1f,
                    0f)

            val animatorSet = AnimatorSet()
            animatorSet.duration = 2000L
            animatorSet.play(moveAnimator).with(alphaTextAnimator)

            animatorSet.onAnimatorSetEnd {
                // Restore the start state because the same views are reused on the next call.
                goldsOfCupLinearLayout.alpha = 1f
                rocketImageView.translationY = 0f
                mPanel.beGone()
            }
            animatorSet.start()

            val alphaAnimation = AlphaAnimation(1f, 0f).apply {
                // Long math gives 4000 / 3 = 1333 ms, so these parts fade out before the rocket's
                // 2000 ms run ends.
                duration = (2000L * 2 / 3)
            }

            alphaAnimation.onAnimationEnd {
                fireImageView.beInvisible()
                bigCloudImageView.beGone()
                leftCloudImageView.beGone()
                rightCloudImageView.beGone()
                mPanel.beGone()
            }

            // One instance is shared, so its single end handler hides all four views together.
            fireImageView.startAnimation(alphaAnimation)
            bigCloudImageView.startAnimation(alphaAnimation)
            leftCloudImageView.startAnimation(alphaAnimation)
            rightCloudImageView.startAnimation(alphaAnimation)
        }, 300)
    }

    private fun initInflate() {
        // A ViewStub leaves its parent once inflated, so this branch runs only on the first call
        // and later calls keep the views found then.
        if (mPanelStub.parent != null) {
            mPanel = mPanelStub.inflate()

            fireImageView = mPanel.findViewById(R.id.fireImageView)
            bigCloudImageView = mPanel.findViewById(R.id.bigCloudImageView)
            leftCloudImageView = mPanel.findViewById(R.id.leftCloudImageView)
            rightCloudImageView = mPanel.findViewById(R.id.rightCloudImageView)
            rocketImageView = mPanel.findViewById(R.id.rocketImageView)
            goldsOfCupLinearLayout = mPanel.findViewById(R.id.goldsOfCupLinearLayout)
            goldsOfCupTextView = mPanel.findViewById(R.id.goldsOfCupTextView)
        }
    }

}
