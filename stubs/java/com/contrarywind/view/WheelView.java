// Stand-in for com.contrarywind.view.WheelView of Android-PickerView's wheel module (contrarywind): a vertical wheel
// of text rows. The middle row is the chosen one; dragging moves the rows and, on release, the wheel settles on the
// row nearest the middle and reports its index.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<String> items = Collections.emptyList();
    private int currentItem;
    private float offset;
    private float lastY;
    private int indexAtDown;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = px(40f);
        textPaint.setColor(0xFFA8A8A8);
        textPaint.setTextSize(px(15f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextSize(px(17f));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD5D5D5);
        linePaint.setStrokeWidth(px(1f));
    }

    /** The rows to show, with the one chosen at first (cut to the rows there are); null or empty hides the wheel. */
    public void setItems(List<String> list, int index) {
        items = list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
        setVisibility(items.isEmpty() ? GONE : VISIBLE);
        offset = 0f;
        currentItem = clamp(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves the wheel to a row, as a drag would, and reports it when it changed. */
    public void setCurrentItem(int index) {
        // In this stub a programmatic move reports the new row to the listener whenever the row
        // changed, which is what makes OptionsPickerView refresh its linked wheels. Contrarywind's
        // WheelView.setCurrentItem only sets the row and redraws, and calls no listener.
        int before = currentItem;
        currentItem = clamp(index);
        offset = 0f;
        invalidate();
        if (currentItem != before && listener != null) {
            listener.onItemSelected(currentItem);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        int half = VISIBLE_ROWS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float rowCenter = centerY + k * itemHeight + offset;
            Paint paint = k == 0 ? centerPaint : textPaint;
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(items.get(index), centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                indexAtDown = currentItem;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset >= itemHeight && currentItem > 0) {
                    currentItem--;
                    offset -= itemHeight;
                }
                while (offset <= -itemHeight && currentItem < items.size() - 1) {
                    currentItem++;
                    offset += itemHeight;
                }
                if ((currentItem == 0 && offset > 0) || (currentItem == items.size() - 1 && offset < 0)) {
                    offset = 0f;
                }
                invalidate();
                return true;
            // This stub has no fling. On release the wheel settles on the row nearest the middle
            // and reports it at once. Contrarywind's WheelView keeps spinning after a fast swipe
            // and reports the row only once it stops.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset > itemHeight / 2f && currentItem > 0) {
                    currentItem--;
                } else if (offset < -itemHeight / 2f && currentItem < items.size() - 1) {
                    currentItem++;
                }
                offset = 0f;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                if (currentItem != indexAtDown && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
