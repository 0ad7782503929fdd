/*
 * Stand-in for com.daprlabs.cardstack.SwipeDeck, which no registry serves: a view that shows the
 * adapter's cards one at a time, with only the members that the app calls. Like Android's adapter
 * views, it binds its card when it lays out, and it binds the next card when the front one
 * leaves, so the card bound last is always the front card. Buttons
 * (swipeTopCardLeft/Right) and a finger dragged past a third of the width swipe the top card
 * away; while it goes, the card's view given to setLeftImage or setRightImage shows.
 */
package com.daprlabs.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }

    private static final int RETURN_DURATION_MS = 200;
    private Adapter adapter;
    private SwipeEventCallback callback;
    private int leftImageId, rightImageId;
    private int position;
    private boolean swiping;
    private float downX;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        position = 0;
        swiping = false;
        removeAllViews();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            addCard(position);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    public void setLeftImage(int viewId) {
        leftImageId = viewId;
    }

    public void setRightImage(int viewId) {
        rightImageId = viewId;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /** The adapter position of the front card. */
    public int getCurrentPosition() {
        return position;
    }

    public void swipeTopCardLeft(int duration) {
        swipe(false, duration);
    }

    public void swipeTopCardRight(int duration) {
        swipe(true, duration);
    }

    private View topCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void addCard(int cardPosition) {
        if (adapter != null && cardPosition < adapter.getCount()) {
            View card = adapter.getView(cardPosition, null, this);
            addViewInLayout(card, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void showSideImage(View card, float offset) {
        View left = card.findViewById(leftImageId);
        View right = card.findViewById(rightImageId);
        if (left != null) {
            left.setVisibility(offset < 0 ? VISIBLE : GONE);
        }
        if (right != null) {
            right.setVisibility(offset > 0 ? VISIBLE : GONE);
        }
    }

    private void swipe(final boolean right, int duration) {
        final View card = topCard();
        if (card == null || swiping) {
            return;
        }
        swiping = true;
        float distance = Math.max(getWidth(), 1) * 1.5f;
        showSideImage(card, right ? 1 : -1);
        card.animate().translationX(right ? distance : -distance).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(card);
                int swiped = position++;
                swiping = false;
                addCard(position);
                if (callback != null) {
                    if (right) {
                        callback.cardSwipedRight(swiped);
                    } else {
                        callback.cardSwipedLeft(swiped);
                    }
                    if (position >= adapter.getCount()) {
                        callback.cardsDepleted();
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return topCard() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View card = topCard();
        if (card == null || swiping) {
            return false;
        }
        float offset = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                if (callback != null) {
                    callback.cardActionDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                card.setTranslationX(offset);
                showSideImage(card, offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.cardActionUp();
                }
                if (Math.abs(offset) > getWidth() / 3f) {
                    swipe(offset > 0, RETURN_DURATION_MS);
                } else {
                    showSideImage(card, 0);
                    card.animate().translationX(0).setDuration(RETURN_DURATION_MS);
                }
                return true;
            default:
                return false;
        }
    }
}
