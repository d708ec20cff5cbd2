/*
 * Custom RelativeLayout that inflates a six-button brush panel and turns taps into brush choices.
 * Each tap first swaps button images so only the tapped pen or line style looks selected. It then
 * reports the choice through the BrushPanelInterface registered with setOnToolPanelInterface.
 * reset() follows the same path to restore the black pen and the solid line.
 */
package com.dalvator.agencystudent.features.liveclass.panels.brush

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.dalvator.agencystudent.R
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushColor
import com.dalvator.agencystudent.features.liveclass.draw.brush.SCBrushMode
import com.dalvator.common.extensions.setNoDoubleClickCallback

class LiveClassBrushPanelView constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    /**
     * Because this is lateinit, setOnToolPanelInterface must run before any button tap or reset(),
     * or the access throws UninitializedPropertyAccessException.
     */
    private lateinit var brushPanelInterface: BrushPanelInterface

    /**
     * These getters call findViewById on every access instead of caching, so they resolve only
     * after inflate in init has added the children.
     */
    private val mRedPenBtn: ImageView get() = findViewById(R.id.redPenBtn)
    private val mBluePenBtn: ImageView get() = findViewById(R.id.bluePenBtn)
    private val mBlackPenBtn: ImageView get() = findViewById(R.id.blackPenBtn)
    private val mRubberBtn: ImageView get() = findViewById(R.id.rubberBtn)
    private val mLineBtn: ImageView get() = findViewById(R.id.lineBtn)
    private val mDashBtn: ImageView get() = findViewById(R.id.dashBtn)

    fun setOnToolPanelInterface(brushPanelInterface: BrushPanelInterface) {
        this.brushPanelInterface = brushPanelInterface
    }

    init {
        // Inflation must come before the listener wiring below, because each getter looks up its
        // button among the inflated children.
        inflate(context, R.layout.view_live_class_brush_panel, this)

        // The listeners read brushPanelInterface only when tapped, so construction succeeds before
        // any interface is set.
        mRedPenBtn.setOnClickListener {
            switchPen(R.id.redPenBtn)
            brushPanelInterface.onBrushSelected(SCBrushColor.SCBrushColorRed)
        }
        mBluePenBtn.setOnClickListener {
            switchPen(R.id.bluePenBtn)
            brushPanelInterface.onBrushSelected(SCBrushColor.SCBrushColorBlue)
        }
        mBlackPenBtn.setOnClickListener {
            switchPen(R.id.blackPenBtn)
            brushPanelInterface.onBrushSelected(SCBrushColor.SCBrushColorBlack)
        }
        // The eraser is reported as a color, SCBrushColorClear, not as a brush mode.
        mRubberBtn.setOnClickListener {
            switchPen(R.id.rubberBtn)
            brushPanelInterface.onBrushSelected(SCBrushColor.SCBrushColorClear)
        }
        // Line and dash form a separate two-way choice from the four pens; picking one leaves the
        // pen selection untouched.
        mLineBtn.setOnClickListener {
            switchLine(R.id.lineBtn)
            brushPanelInterface.onBrushModeSelected(SCBrushMode.LINE)
        }
        mDashBtn.setOnClickListener {
            switchLine(R.id.dashBtn)
            brushPanelInterface.onBrushModeSelected(SCBrushMode.DASH)
        }
        // swallow clicks on the panel background
        setNoDoubleClickCallback {

        }
    }

    /**
     * Fires both callbacks, so the listener hears about black and LINE even if they were already
     * selected.
     */
    fun reset() {
        switchPen(R.id.blackPenBtn)
        brushPanelInterface.onBrushSelected(SCBrushColor.SCBrushColorBlack)
        switchLine(R.id.lineBtn)
        brushPanelInterface.onBrushModeSelected(SCBrushMode.LINE)
    }

    /**
     * Sets exactly one of the four pen icons to its select drawable and the rest to normal; an id
     * outside the four changes nothing.
     */
    private fun switchPen(penId: Int) {
        when (penId) {
            R.id.redPenBtn -> {
                mRedPenBtn.setImageResource(R.drawable.live_class_btn_pen_red_select)
                mBluePenBtn.setImageResource(R.drawable.live_class_btn_pen_blue_normal)
                mBlackPenBtn.setImageResource(R.drawable.live_class_btn_pen_black_normal)
                mRubberBtn.setImageResource(R.drawable.live_class_btn_pen_rubber_normal)
            }
            R.id.bluePenBtn -> {
                mRedPenBtn.setImageResource(R.drawable.live_class_btn_pen_red_normal)
                mBluePenBtn.setImageResource(R.drawable.live_class_btn_pen_blue_select)
                mBlackPenBtn.setImageResource(R.drawable.live_class_btn_pen_black_normal)
                mRubberBtn.setImageResource(R.drawable.live_class_btn_pen_rubber_normal)
            }
            R.id.blackPenBtn -> {
                mRedPenBtn.setImageResource(R.drawable.live_class_btn_pen_red_normal)
                mBluePenBtn.setImageResource(R.drawable.live_class_btn_pen_blue_normal)
                mBlackPenBtn.setImageResource(R.drawable.live_class_btn_pen_black_select)
                mRubberBtn.setImageResource(R.drawable.live_class_btn_pen_rubber_normal)
            }
            R.id.rubberBtn -> {
                mRedPenBtn.setImageResource(R.drawable.live_class_btn_pen_red_normal)
                mBluePenBtn.setImageResource(R.drawable.live_class_btn_pen_blue_normal)
                mBlackPenBtn.setImageResource(R.drawable.live_class_btn_pen_black_normal)
                mRubberBtn.setImageResource(R.drawable.live_class_btn_pen_rubber_select)
            }
        }
    }

    /**
     * Same pattern for the line and dash pair; for example, dashBtn gives line_normal plus
     * pen_dot_select.
     */
    private fun switchLine(dotId: Int) {
        when (dotId) {
            R.id.lineBtn -> {
                mLineBtn.setImageResource(R.drawable.live_class_btn_line_select)
                mDashBtn.setImageResource(R.drawable.live_class_btn_pen_dot_normal)
            }
            R.id.dashBtn -> {
                mLineBtn.setImageResource(R.drawable.live_class_btn_line_normal)
                mDashBtn.setImageResource(R.drawable.live_class_btn_pen_dot_select)
            }
        }
    }
}
