/*
 * The letters sit in one column barWidth wide (twice a 12 sp text size), centred vertically, each
 * in a slot of the view's height divided by the item count, capped at 1.8 text sizes. onTouchEvent
 * maps the finger's y to a slot, and select stores it, redraws and calls the listener. selected
 * returns to -1 when the finger lifts or the gesture is cancelled, so the highlight goes away.
 * itemHeight, top and columnCenter are worked out again from the current size on each draw and
 * touch.
 */
package com.calrezo.SmartFire.widget.wavesidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * An index bar of letters down one edge (position 0 = right, 1 = left). Touching it selects the
 * letter under the finger: that letter is drawn larger and pushed maxOffset pixels towards the
 * middle, and the listener gets it at once, or only when the finger lifts if isLazyRespond.
 * Touches beside the column of letters are not taken.
 */
public class WaveSideBar extends View {

    public static final int POSITION_RIGHT = 0;
    public static final int POSITION_LEFT = 1;

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float barWidth;
    /**
     * Empty until setIndexItems, so nothing is drawn and touches are not taken.
     */
    private String[] indexItems = new String[0];
    private int maxOffset;
    private int position = POSITION_RIGHT;
    private boolean lazyRespond;
    /**
     * -1 means no letter is highlighted.
     */
    private int selected = -1;
    private OnSelectIndexItemListener onSelectIndexItemListener;

    public WaveSideBar(Context context) {
        this(context, null);
    }

    public WaveSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        barWidth = textSize * 2;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexItems(String... indexItems) {
        this.indexItems = indexItems;
        requestLayout();
        invalidate();
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public boolean isLazyRespond() {
        return lazyRespond;
    }

    public void setLazyRespond(boolean lazyRespond) {
        this.lazyRespond = lazyRespond;
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.onSelectIndexItemListener = listener;
    }

    private float itemHeight() {
        // With height 1000 px and textSize 36: 26 items give min(38.5, 64.8) = 38.5, while 10
        // items give min(100, 64.8) = 64.8. No items gives 0.
        return indexItems.length == 0 ? 0 : Math.min(getHeight() / (float) indexItems.length, textSize * 1.8f);
    }

    private float top() {
        // Centres the block vertically: 10 slots of 64.8 fill 648 px, so top = (1000 - 648) / 2 =
        // 176.
        return (getHeight() - itemHeight() * indexItems.length) / 2;
    }

    private float columnCenter() {
        // Any position other than POSITION_LEFT puts the column at the right edge.
        return position == POSITION_LEFT ? barWidth / 2 : getWidth() - barWidth / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers the bar, the selected letter's shift and two more text sizes; textSize 36
        // and maxOffset 80 give 72 + 80 + 72 = 224 px.
        setMeasuredDimension(resolveSize((int) (barWidth + maxOffset + textSize * 2), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float top = top();
        for (int i = 0; i < indexItems.length; i++) {
            float x = columnCenter();
            if (i == selected) {
                // Pushes the selected letter towards the middle: to the left for a right-edge bar,
                // to the right for a left-edge one.
                x += position == POSITION_LEFT ? maxOffset : -maxOffset;
                paint.setTextSize(textSize * 2);
                paint.setColor(Color.parseColor("#1BD8A7"));
            } else {
                paint.setTextSize(textSize);
                paint.setColor(Color.parseColor("#777777"));
            }
            // Centres the glyph box in its slot; ascent is negative, so the baseline lands
            // (itemHeight - ascent - descent) / 2 below the slot's top.
            float baseline = top + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(indexItems[i], x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0) {
            return false;
        }
        // Touches above or below the column are clamped to the first or last letter: y = 50 with
        // top 176 and slot 64.8 gives (int) -1.94 = -1, which becomes 0.
        int index = (int) ((event.getY() - top()) / itemHeight());
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN checks x; returning false here means this view receives no
                // further events of that gesture.
                if (Math.abs(event.getX() - columnCenter()) > barWidth / 2) {
                    return false;
                }
                select(index, !lazyRespond);
                return true;
            case MotionEvent.ACTION_MOVE:
                select(index, !lazyRespond);
                return true;
            case MotionEvent.ACTION_UP:
                // In lazy mode the listener gets the letter under the finger on lift, even when
                // that letter did not change.
                if (lazyRespond) {
                    select(index, true);
                }
                selected = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void select(int index, boolean respond) {
        boolean changed = index != selected;
        selected = index;
        invalidate();
        // When responding at once, the listener fires only on a change of slot, so moving within
        // one letter does not repeat it; lazyRespond skips that check for the call on lift.
        if (respond && (changed || lazyRespond) && onSelectIndexItemListener != null) {
            onSelectIndexItemListener.onSelectIndexItem(indexItems[index]);
        }
    }
}
