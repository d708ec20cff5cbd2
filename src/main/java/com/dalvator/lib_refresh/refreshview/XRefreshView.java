/*
 * Touch handling drives one value, mOffsetY: a drag starts once the finger moves down past the
 * touch slop while the content is at its top, moveHeaderTo shifts header and content by each
 * change and reports the pull and the ready/normal state to the header, and release either holds
 * the header open and calls onRefresh or springs it back. scrollHeaderTo animates the same value
 * through moveHeaderTo. Load more comes from a scroll listener added in onFinishInflate. The
 * footer is looked up from the adapter at each use, and canPullDown and notifyLoadMore each refuse
 * to start while the other action runs.
 */
package com.dalvator.lib_refresh.refreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvator.lib_refresh.refreshview.callback.IFooterCallBack;
import com.dalvator.lib_refresh.refreshview.callback.IHeaderCallBack;
import com.dalvator.lib_refresh.refreshview.recyclerview.BaseRecyclerAdapter;

/**
 * Wraps one content view (given in the layout, usually a RecyclerView) with pull-to-refresh and
 * load-more.
 * <p>
 * Pull to refresh: when the content is at its top, dragging down pulls the header (set with
 * setCustomHeaderView) into view above the content; released past the header's height, the
 * listener's onRefresh runs and the header stays open until stopRefresh.
 * <p>
 * Load more: when the user scrolls a RecyclerView content to its end, the listener's onLoadMore
 * runs until stopLoadMore. The footer is the load-more view of the content's BaseRecyclerAdapter;
 * it is told every load-more state. setNoMoreData(true) stops loading more until it is cleared.
 */
public class XRefreshView extends ViewGroup {

    public interface XRefreshViewListener {
        void onRefresh();

        /**
         * notifyLoadMore is the only caller here and always passes false.
         */
        void onLoadMore(boolean isSilence);
    }

    /**
     * The header follows the finger at this fraction of the drag distance.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Milliseconds of every header animation, both opening to the header height and closing to 0.
     */
    private static final int SCROLL_DURATION = 250;
    /**
     * How long the finished state shows before the header closes.
     */
    private static final int FINISH_SHOW_DURATION = 300;

    /**
     * Set together with mHeaderCallBack in setCustomHeaderView; both refer to the same object.
     */
    private View mHeaderView;
    private IHeaderCallBack mHeaderCallBack;
    /**
     * The first child that is not the header, picked in onFinishInflate; while null, measuring,
     * layout and pulling skip it.
     */
    private View mContentView;
    private XRefreshViewListener mListener;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    private boolean mNoMoreData = false;

    /**
     * How far the header is pulled into view, in pixels; the content sits this far down.
     */
    private int mOffsetY = 0;
    /**
     * Whether the current drag has reached the header height; release reads it to choose between
     * refreshing and springing back.
     */
    private boolean mHeaderReady = false;
    /**
     * The one header animation; a new animation or a new drag cancels it, so two never move the
     * offset at once.
     */
    private ValueAnimator mAnimator;

    /**
     * A downward move must exceed this many pixels before a drag starts, so taps and small moves
     * still reach the content.
     */
    private final int mTouchSlop;
    /**
     * mInitialY serves the slop test; mLastY is where the last applied move ended.
     */
    private float mInitialY;
    private float mLastY;
    private boolean mDragging = false;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The header must be a View that implements IHeaderCallBack.
     */
    public void setCustomHeaderView(View header) {
        if (!(header instanceof IHeaderCallBack)) {
            throw new IllegalArgumentException("the header must implement IHeaderCallBack");
        }
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        mHeaderCallBack = (IHeaderCallBack) header;
        // Index 0 puts the header before the children from the layout, and onFinishInflate skips
        // it when picking the content.
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderCallBack.onStateNormal();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.show(enable);
        }
    }

    /**
     * Marks the data as complete (no more pages) or not. While complete, load more is not
     * started.
     */
    public void setNoMoreData(boolean noMoreData) {
        // The flag is kept even without a footer, since notifyLoadMore reads it.
        mNoMoreData = noMoreData;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            if (noMoreData) {
                footer.onStateComplete();
            } else {
                footer.onStateReady();
            }
        }
    }

    /**
     * Ends a running refresh: the header shows the finished state, then closes.
     */
    public void stopRefresh() {
        // Without a running refresh nothing happens: no finished state and no animation.
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeaderCallBack != null) {
            mHeaderCallBack.onStateFinish(true);
            mHeaderCallBack.setRefreshTime(System.currentTimeMillis());
        }
        // The 300 ms delay shows the finished state, then the header closes over 250 ms; the
        // animation's end listener returns it to the normal state.
        scrollHeaderTo(0, FINISH_SHOW_DURATION);
    }

    /**
     * Ends a running load more.
     */
    public void stopLoadMore() {
        if (!mLoadingMore) {
            return;
        }
        mLoadingMore = false;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.onStateFinish(true);
        }
    }

    /**
     * Starts loading more now, as the end of the list does.
     */
    public void notifyLoadMore() {
        // A call refused here is not kept for later, so the list must be scrolled to its end again
        // after the blocking state ends.
        if (!mPullLoadEnable || mLoadingMore || mRefreshing || mNoMoreData) {
            return;
        }
        // The flag is set before the listener runs, so a listener that calls stopLoadMore at once
        // still ends the load.
        mLoadingMore = true;
        IFooterCallBack footer = getFooter();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        if (mListener != null) {
            mListener.onLoadMore(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only this first non-header child is measured and laid out; any later children are left
        // alone.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContentView = child;
                break;
            }
        }
        // Only a RecyclerView gets the end-of-list trigger; other content loads more only through
        // notifyLoadMore.
        if (mContentView instanceof RecyclerView) {
            ((RecyclerView) mContentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The user scrolled to the end of the list.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        // This fires on every downward scroll step at the end; the mLoadingMore
                        // check in notifyLoadMore stops repeats.
                        notifyLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Null unless the content is a RecyclerView whose adapter is a BaseRecyclerAdapter with a
     * footer set and not removed, and that footer view implements IFooterCallBack.
     */
    private IFooterCallBack getFooter() {
        if (mContentView instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) mContentView).getAdapter();
            if (adapter instanceof BaseRecyclerAdapter) {
                BaseRecyclerAdapter<?> baseAdapter = (BaseRecyclerAdapter<?>) adapter;
                if (baseAdapter.hasFooter() && baseAdapter.getCustomLoadMoreView() instanceof IFooterCallBack) {
                    return (IFooterCallBack) baseAdapter.getCustomLoadMoreView();
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the content alone; the closed header sits above the top edge and
        // adds no height.
        int contentHeight = 0;
        int contentWidth = 0;
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            contentHeight = mContentView.getMeasuredHeight();
            contentWidth = mContentView.getMeasuredWidth();
        }
        if (mHeaderView != null) {
            int headerWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(),
                    LayoutParams.MATCH_PARENT);
            // An UNSPECIFIED height lets the header take its natural height; its width fills the
            // space inside the padding.
            mHeaderView.measure(headerWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // mOffsetY is part of the layout, so a relayout mid-pull keeps the pulled position. With
        // no padding, a 120 px header and offset 60, the header spans -60 to 60 and the content
        // starts at 60.
        int top = getPaddingTop() + mOffsetY;
        if (mHeaderView != null) {
            int headerHeight = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(left, top - headerHeight, left + mHeaderView.getMeasuredWidth(), top);
        }
        if (mContentView != null && mContentView.getVisibility() != GONE) {
            mContentView.layout(left, top, left + mContentView.getMeasuredWidth(),
                    top + mContentView.getMeasuredHeight());
        }
    }

    /**
     * canScrollVertically(-1) false means the content is at its top, so a downward drag can only
     * mean a pull.
     */
    private boolean canPullDown() {
        return mPullRefreshEnable && mHeaderView != null && mContentView != null
                && !mRefreshing && !mLoadingMore
                && !mContentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mLastY = mInitialY;
                // A new gesture starts undecided, so the child gets the down event.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDraggingIfPulled(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, which then receives a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mLastY = mInitialY;
                // Keeps the gesture when no child took it, so a pull on an empty area works too.
                return mPullRefreshEnable && mHeaderView != null;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDraggingIfPulled(ev.getY());
                }
                if (mDragging) {
                    float y = ev.getY();
                    // Half the finger's move, truncated: 7 px gives 3. mLastY moves only when the
                    // delta is non-zero, so 1 px moves add up to 1 after two events instead of
                    // being lost.
                    int delta = (int) ((y - mLastY) * DRAG_RATE);
                    if (delta != 0) {
                        mLastY = y;
                        // Moving back up lowers the offset; moveHeaderTo keeps it at 0 or more.
                        moveHeaderTo(mOffsetY + delta);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startDraggingIfPulled(float y) {
        // Only a downward move from the touch-down point counts, and only while a pull is allowed.
        if (!mDragging && y - mInitialY > mTouchSlop && canPullDown()) {
            mDragging = true;
            // Starting from here keeps the slop distance from making the header jump.
            mLastY = y;
            if (mAnimator != null) {
                // Stops a running open or close where it is, so the finger takes over from that
                // offset.
                mAnimator.cancel();
            }
        }
    }

    private void release() {
        // A drag needs canPullDown, which needs the header, so mHeaderCallBack is set here.
        int headerHeight = mHeaderCallBack.getHeaderHeight();
        // A header height of 0 never refreshes.
        if (mHeaderReady && headerHeight > 0 && !mRefreshing) {
            mRefreshing = true;
            mHeaderCallBack.onStateRefreshing();
            // A pull of 200 px with a 120 px header animates back to 120 and stays open until
            // stopRefresh.
            scrollHeaderTo(headerHeight, 0);
            if (mListener != null) {
                // onRefresh runs as soon as the animation starts, not after it ends.
                mListener.onRefresh();
            }
        } else {
            scrollHeaderTo(0, 0);
        }
    }

    private void moveHeaderTo(int offset) {
        // Clamped at 0, but not above, so the pull can go past the header height.
        int newOffset = Math.max(0, offset);
        int delta = newOffset - mOffsetY;
        if (delta != 0) {
            mOffsetY = newOffset;
            if (mHeaderView != null) {
                // Both views are shifted without a relayout; onLayout reads the same mOffsetY, so
                // a later layout puts them in the same place.
                mHeaderView.offsetTopAndBottom(delta);
            }
            if (mContentView != null) {
                mContentView.offsetTopAndBottom(delta);
            }
            invalidate();
        }
        if (mHeaderCallBack == null) {
            return;
        }
        int headerHeight = mHeaderCallBack.getHeaderHeight();
        // An offset of 60 with a 120 px header gives 0.5; a header height of 0 gives 0.
        double percent = headerHeight > 0 ? (double) mOffsetY / headerHeight : 0;
        // mOffsetY is passed both as the pull distance and as the distance left to close.
        mHeaderCallBack.onHeaderMove(percent, mOffsetY, mOffsetY);
        // Only a drag switches ready and normal, so animations and a running refresh leave the
        // header state alone; the header is told only when the state changes.
        if (!mRefreshing && mDragging) {
            boolean ready = headerHeight > 0 && mOffsetY >= headerHeight;
            if (ready != mHeaderReady) {
                mHeaderReady = ready;
                if (ready) {
                    mHeaderCallBack.onStateReady();
                } else {
                    mHeaderCallBack.onStateNormal();
                }
            }
        }
    }

    private void scrollHeaderTo(final int target, int startDelay) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, so it continues from wherever a drag or earlier
        // animation left the header.
        mAnimator = ValueAnimator.ofInt(mOffsetY, target);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.setStartDelay(startDelay);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through moveHeaderTo, so the header gets onHeaderMove on every
                // frame.
                moveHeaderTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancelling also calls onAnimationEnd, so this flag keeps a cancelled close from
            // resetting the header state.
            private boolean mCanceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a close that finished with no refresh running returns the header to normal
                // and clears the ready flag for the next pull.
                if (!mCanceled && target == 0 && !mRefreshing) {
                    mHeaderReady = false;
                    mHeaderCallBack.onStateNormal();
                }
            }
        });
        mAnimator.start();
    }
}
