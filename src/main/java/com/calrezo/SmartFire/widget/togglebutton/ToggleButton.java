/*
 * A single View with no children: onMeasure asks for 50 by 28 dp, and onDraw paints the track and
 * knob from the toggleOn flag on each frame. Its only input is the click listener set in the
 * constructor. toggle and setToggleOn both invalidate, so the next frame shows the new state, but
 * only toggle calls OnToggleChanged.
 */
package com.calrezo.SmartFire.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a white knob: green with the knob on the right
 * when on, grey with the knob on the left when off. A click flips it and tells the listener;
 * setToggleOn only sets the state.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(View view, boolean on);
    }

    private static final int COLOR_ON = Color.parseColor("#1BD8A7");
    private static final int COLOR_OFF = Color.parseColor("#C8CCD2");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged onToggleChanged;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view listens to its own clicks, so a caller's later setOnClickListener replaces this
        // listener and taps then no longer flip the switch.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        // Without a listener the state still flips and is redrawn.
        if (onToggleChanged != null) {
            onToggleChanged.onToggle(this, toggleOn);
        }
    }

    public void setToggleOn(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.onToggleChanged = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps these sizes under UNSPECIFIED, takes the smaller of them and the limit
        // under AT_MOST, and uses the parent's size under EXACTLY; at density 3 the desired size
        // is 150 by 84 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Half the height, so the track's ends are full semicircles and each knob position sits
        // one radius from its edge.
        float radius = height / 2;
        paint.setColor(toggleOn ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob leaves a gap of a tenth of the height around it: height 84 gives radius 42 and
        // knob radius 42 - 8.4 = 33.6.
        float knobRadius = radius - height / 10;
        // The knob's centre x is radius when off and width - radius when on; at 150 by 84 px that
        // is 42 or 108.
        canvas.drawCircle(toggleOn ? width - radius : radius, radius, knobRadius, paint);
    }
}
