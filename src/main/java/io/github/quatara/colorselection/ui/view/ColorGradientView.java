/*
 * Paints a gradient for the current hue and lets the user pick saturation across the width and
 * value down the height by touch, with an ImageView thumb marking the point. Touches edit the held
 * HsvColor in place, setRgb and setHsv replace it through HsvColorUpdater, and setHsvColor swaps
 * in the caller's instance. After each change the select-color callback, when set, gets a new
 * ColorValue.
 */
package io.github.quatara.colorselection.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import colormath.HsvColorUpdater;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import resources.DimenResources;
import resources.DrawableResources;

import gradients.GradientColors;

import models.ColorValue;
import models.HsvColor;

public final class ColorGradientView extends RelativeLayout {

    private final ImageView thumb;
    private HsvColor hsvColor = new HsvColor(0.0F, 0.0F, 0.0F, 7, null);
    private int thumbRadius;
    private Function1<? super ColorValue, Unit> eventSelectColor;
    /**
     * True until the first onMeasure, which places the thumb once the view has a size.
     */
    private boolean isUninitialized = true;
    private final HsvColorUpdater hsvUpdater = new HsvColorUpdater();

    @SuppressWarnings("unused")
    public ColorGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumb = new ImageView(context);
        // ViewGroups skip onDraw by default; clearing the flag lets the gradient paint.
        setWillNotDraw(false);
        int thumbSize = (int) context.getResources().getDimension(DimenResources.THUMB_SIZE);
        // Integer half of the thumb size, e.g. 25 px gives 12, used to center the thumb on a
        // point.
        thumbRadius = thumbSize / 2;
        thumb.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
        thumb.setBackgroundResource(DrawableResources.THUMB);
        addView(thumb);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener((view, event) -> handleTouch(this, view, event));
    }

    /**
     * Clamps x to 0..width and y to 0..height, then sets saturation to x / width and value to 1 -
     * y / height. With width 200 and height 100, a touch at (50, 25) gives saturation 0.25 and
     * value 0.75; x = -10 counts as 0.
     */
    private static boolean handleTouch(ColorGradientView owner, View view, MotionEvent event) {
        view.performClick();
        // Claiming down, move and up keeps the gesture's events coming; any other action, such as
        // a cancel, is left unhandled.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            float x;
            if (event.getX() < 0.0F) {
                x = 0.0F;
            } else if (event.getX() > owner.getMeasuredWidth()) {
                x = owner.getMeasuredWidth();
            } else {
                x = event.getX();
            }
            float y;
            if (event.getY() < 0.0F) {
                y = 0.0F;
            } else if (event.getY() > owner.getMeasuredHeight()) {
                y = owner.getMeasuredHeight();
            } else {
                y = event.getY();
            }
            owner.hsvColor.setSaturation(1 / (float) owner.getMeasuredWidth() * x);
            owner.hsvColor.setValue(1 - (1 / (float) owner.getMeasuredHeight() * y));
            final Function1<? super ColorValue, Unit> onColorSelected = owner.eventSelectColor;
            if (onColorSelected != null) {
                onColorSelected.invoke(owner.hsvColor.toColorValue());
            }
            owner.moveThumb(x, y);
            return true;
        }
        return false;
    }

    private void dispatchColorChange() {
        invalidate();
        final Function1<? super ColorValue, Unit> onColorChanged = eventSelectColor;
        if (onColorChanged != null) {
            onColorChanged.invoke(hsvColor.toColorValue());
        }
    }

    private void moveThumb(float x, float y) {
        thumb.setTranslationX(x - thumbRadius);
        thumb.setTranslationY(y - thumbRadius);
    }

    private void updateThumbPosition() {
        // Inverse of the touch mapping: saturation 0.25 on width 200 gives x = 50, value 0.75 on
        // height 100 gives y = 25.
        float x = hsvColor.getSaturation() * getMeasuredWidth();
        float y = getMeasuredHeight() * (1f - hsvColor.getValue());
        moveThumb(x, y);
    }

    public final void setRgb(Integer r, Integer g, Integer b) {
        hsvColor = hsvUpdater.updateRgb(r, g, b, hsvColor);
        dispatchColorChange();
    }

    public final void setHsv(Integer h, Integer s, Integer v) {
        // setRgb hands the updater the current HsvColor object, while this hands it only the color
        // int.
        hsvColor = hsvUpdater.updateHsv(h, s, v, hsvColor.toColorInt());
        dispatchColorChange();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            // Saturation and value are forced to 1 to get the pure hue color, then restored, since
            // the object may be shared with the caller of setHsvColor.
            final float saturation = hsvColor.getSaturation();
            final float value = hsvColor.getValue();
            hsvColor.setSaturation(1F);
            hsvColor.setValue(1F);
            final int hueColor = hsvColor.toColorInt();
            hsvColor.setSaturation(saturation);
            hsvColor.setValue(value);
            // Runs from white at x = 0 to the pure hue at the right edge.
            final LinearGradient rightToLeftGradient = new LinearGradient(
                    0F, 0F,
                    getMeasuredWidth(), 0F,
                    new int[]{Color.WHITE, hueColor},
                    null,
                    Shader.TileMode.CLAMP
            );
            final LinearGradient bottomToTopGradient = new LinearGradient(
                    0F, 0F,
                    0F, getMeasuredHeight(),
                    GradientColors.DEFAULT.getColors(),
                    null,
                    Shader.TileMode.CLAMP
            );
            final Paint blackAndWhiteGradientPaint = new Paint();
            blackAndWhiteGradientPaint.setShader(bottomToTopGradient);
            final Paint rightToLeftGradientPaint = new Paint();
            // MULTIPLY blends this pass with the vertical gradient already on the canvas, so the
            // vertical one must be drawn first.
            rightToLeftGradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            final Rect drawRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRect(drawRect, blackAndWhiteGradientPaint);
            rightToLeftGradientPaint.setShader(rightToLeftGradient);
            canvas.drawRect(drawRect, rightToLeftGradientPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size is zero before the first measure, so the stored color can only be turned into a
        // thumb position here; later moves come from touches and setHsvColor.
        if (isUninitialized) {
            updateThumbPosition();
            isUninitialized = false;
        }
    }

    public final void setEventSelectColor(Function1<? super ColorValue, Unit> onColorSelected) {
        this.eventSelectColor = onColorSelected;
    }

    @SuppressWarnings("unchecked")
    public final Function1<ColorValue, Unit> getEventSelectColor() {
        return (Function1<ColorValue, Unit>) eventSelectColor;
    }

    /**
     * The caller's object is kept as is, so later in-place edits are shared both ways.
     */
    public final void setHsvColor(HsvColor hsvColor) {
        this.hsvColor = hsvColor;
        invalidate();
        updateThumbPosition();
    }

}
