/*
 * Stand-in for XRecyclerView's BaseRefreshHeader (com.jcodecraeer.xrecyclerview, not served),
 * in the build the app uses, where it is an abstract class: the pull-to-refresh header. A
 * subclass builds mContainer in initView (the part whose height grows as the list is pulled),
 * sets mMeasuredHeight (the height at which a release refreshes) and draws each state in
 * setState. The base keeps the state: getState() still gives the old one during setState.
 */
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class BaseRefreshHeader extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    protected LinearLayout mContainer;
    protected int mMeasuredHeight;
    private int mState = STATE_NORMAL;

    public BaseRefreshHeader(Context context) {
        super(context);
        initView();
    }

    protected abstract void initView();

    /** Shows the new state; getState() is still the previous one here. */
    public abstract void setState(int state);

    public abstract void setProgressStyle(int style);

    public abstract void setArrowImageView(int resid);

    /** For a header to let go of what it holds. */
    public abstract void destroy();

    public int getState() {
        return mState;
    }

    void updateState(int state) {
        if (state == mState) {
            return;
        }
        setState(state);
        mState = state;
    }

    int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    /** The list is pulled down (delta > 0) or pushed back up by delta pixels. */
    void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                updateState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /** The finger is lifted: true when that starts a refresh. */
    boolean releaseAction() {
        boolean refreshing = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            updateState(STATE_REFRESHING);
            refreshing = true;
        }
        smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return refreshing;
    }

    void refreshComplete() {
        updateState(STATE_DONE);
        postDelayed(() -> {
            smoothScrollTo(0);
            updateState(STATE_NORMAL);
        }, 200);
    }

    public void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight).setDuration(300);
        animator.addUpdateListener(a -> setVisibleHeight((int) a.getAnimatedValue()));
        animator.start();
    }
}
