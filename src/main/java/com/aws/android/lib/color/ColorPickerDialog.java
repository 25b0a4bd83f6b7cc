package com.aws.android.lib.color;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aws.android.lib.R;
import com.aws.me.lib.device.Util;

/**
 * Color picker dialog
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        /**
         * Called when the color is changed
         *
         * @param color
         */
        void colorChanged(int color);
    }

    private OnColorChangedListener     mListener;
    private int[]                      mColors;
    private Paint                      mPaint;
    private Paint                      mCenterPaint;
    private Paint                      centerHighlightPaint;
    private boolean                    mTrackingCenter;
    private boolean                    mHighlightCenter;
    private int                        mInitialColor;
    /**
     * Used to turn the atan2 angle in radians into a fraction of a full turn.
     */
    private static final float         PI                          = 3.1415925f;

    private RelativeLayout             colorPickerView;

    private ShapeDrawable              selectionCircleDrawable;
    private ImageView                  colorSelectionCircle;
    private ImageView                  colorSelectionHighlight;
    private ShapeDrawable              selectionHighlightCircle;

    private ImageView                  colorGradientCircle;

    private int[]                      detailedColors;
    private Shader                     colorShader;
    private Paint                      shaderPaint;
    private ShapeDrawable              detailedGradientDrawable;
    private ImageView                  colorGradientRectangle;

    /**
     * These sizes are in density-independent units. onCreate multiplies each by the screen density
     * in place, e.g. circleRadius 48 at density 1.5 becomes 72.
     */
    private int                        circleRadius                = 48;
    private int                        circleMargin                = 16;
    private int                        selectorOffset              = 7;
    private int                        detailedGradientHeight      = 32;
    private int                        detailedGradientWidth       = 240;
    private int                        dialogSize                  = 320;
    private int                        gradientStrokeWidth         = 32;
    private int                        gradientRadius              = 160;

    /**
     * Constructor
     *
     * @param context
     * @param listener
     * @param initialColor
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        /*
         * Create our dialog
         */
        super(context);

        /*
         * Populate the instance members
         */
        mListener = listener;
        // The initial color seeds the selection circle, the highlight ring and the middle stop of
        // the shade rectangle.
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnColorChangedListener l = new OnColorChangedListener() {
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };

        // Red appears at both ends so the sweep closes without a seam. Fractions 0 and 1 both map
        // to red in interpColor.
        mColors = new int[]{
                0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
        };

        /*
         * Scale pixel settings by screen density
         */
        circleRadius = (int) ((float) circleRadius * Util.getScreenDensity(getContext()));
        circleMargin = (int) ((float) circleMargin * Util.getScreenDensity(getContext()));
        selectorOffset = (int) ((float) selectorOffset * Util.getScreenDensity(getContext()));
        detailedGradientHeight = (int) ((float) detailedGradientHeight * Util.getScreenDensity(getContext()));
        detailedGradientWidth = (int) ((float) detailedGradientWidth * Util.getScreenDensity(getContext()));
        dialogSize = (int) ((float) dialogSize * Util.getScreenDensity(getContext()));
        gradientStrokeWidth = (int) ((float) gradientStrokeWidth * Util.getScreenDensity(getContext()));
        gradientRadius = (int) ((float) gradientRadius * Util.getScreenDensity(getContext()));

        /*
         * Create a sweep gradient for colors
         */
        Shader s = new SweepGradient(100f * Util.getScreenDensity(getContext()), 100f * Util.getScreenDensity(getContext()), mColors,
                null);

        // The stroke style with gradientStrokeWidth makes the wheel a ring of hues rather than a
        // filled disc.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(s);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(gradientStrokeWidth);

        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This paint's color is the current selection. It is reported on back and on release
        // inside the circle.
        mCenterPaint.setColor(mInitialColor);
        mCenterPaint.setStrokeWidth(5);

        centerHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerHighlightPaint.setColor(mInitialColor);
        centerHighlightPaint.setStrokeWidth(3);
        centerHighlightPaint.setStyle(Paint.Style.STROKE);

        // Shade stops run black, then the selected color, then white. Index 1 is replaced whenever
        // a hue is picked on the wheel.
        detailedColors = new int[3];
        detailedColors[0] = 0xFF000000;
        detailedColors[1] = mCenterPaint.getColor();
        detailedColors[2] = 0xFFFFFFFF;

        colorShader = new LinearGradient(0, 2, detailedGradientWidth, detailedGradientHeight, detailedColors, null,
                Shader.TileMode.CLAMP);
        shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderPaint.setStyle(Paint.Style.FILL);
        shaderPaint.setShader(colorShader);

        /*
         * Root view that houses our color picker
         */
        colorPickerView = new RelativeLayout(getContext());

        // createView reads the scaled sizes and the paints, so it must run after they are set up
        // above.
        createView();

        ViewGroup.LayoutParams viewGroupParams = new RelativeLayout.LayoutParams(dialogSize, dialogSize);
        setContentView(colorPickerView, viewGroupParams);
        setTitle("Pick a Color");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the current color as the choice instead of cancelling. Every key returns
        // true, so no key reaches the default dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mListener.colorChanged(mCenterPaint.getColor());
            dismiss();
        }
        return true;
    }

    /**
     * Create a layout with our necessary members
     */
    private void createView() {
        /*
         * Remove all views prior to creation to clean up dynamic elements
         */
        colorPickerView.removeAllViews();

        /*
         * Prompt for the user to select a color to edit
         */
        TextView tapInstructionText = new TextView(getContext());
        // The id is needed because the circle and the highlight are placed BELOW this text.
        tapInstructionText.setId(65);
        tapInstructionText.setText(R.string.tap_to_select);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        params3.setMargins(circleMargin / 2, 0, 0, 0);

        colorPickerView.addView(tapInstructionText, params3);

        /*
         * Circle that shows the color selector
         */
        colorSelectionCircle = new ImageView(getContext());
        selectionCircleDrawable = new ShapeDrawable(new OvalShape());
        selectionCircleDrawable.setIntrinsicHeight(circleRadius);
        selectionCircleDrawable.setIntrinsicWidth(circleRadius);
        // Paint.set copies the settings, so later changes to mCenterPaint only show after
        // updateView copies them again.
        selectionCircleDrawable.getPaint().set(mCenterPaint);

        colorSelectionCircle.setImageDrawable(selectionCircleDrawable);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.BELOW, tapInstructionText.getId());
        // The extra selectorOffset centers the circle inside the highlight ring, which is 2 *
        // selectorOffset wider, e.g. 48 + 14 = 62 at density 1.
        layoutParams.setMargins(circleMargin + selectorOffset, circleMargin + selectorOffset, 0, 0);

        colorPickerView.addView(colorSelectionCircle, layoutParams);

        /*
         * Slightly larger highlight circle to contrast color selector
         */
        colorSelectionHighlight = new ImageView(getContext());
        selectionHighlightCircle = new ShapeDrawable(new ArcShape(0, 360));
        selectionHighlightCircle.setIntrinsicHeight(circleRadius + (selectorOffset * 2));
        selectionHighlightCircle.setIntrinsicWidth(circleRadius + (selectorOffset * 2));
        selectionHighlightCircle.getPaint().set(centerHighlightPaint);
        // Starts hidden; updateView switches it between VISIBLE and INVISIBLE.
        colorSelectionHighlight.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.BELOW, tapInstructionText.getId());
        params2.setMargins(circleMargin, circleMargin, 0, 0);

        colorSelectionHighlight.setImageDrawable(selectionHighlightCircle);

        colorPickerView.addView(colorSelectionHighlight, params2);

        /*
         * colorGradientCircle is the color selection wheel
         */
        colorGradientCircle = new ImageView(getContext());

        // The id is needed because the shade rectangle is placed BELOW the wheel.
        colorGradientCircle.setId(2);

        /*
         * Size of bitmap must always be square
         * Note: Bitmap must be instantiated using metrics to get the density for proper scaling
         */
        int size = (int) (200 * Util.getScreenDensity(getContext()));

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        /*
         * Dynamically draw the circle to our bitmap
         */
        final Canvas canvas = new Canvas(bitmap);

        // The ring's bounds run from the stroke width to gradientRadius, e.g. 32 to 160 at density
        // 1, inside the 200-unit square bitmap.
        canvas.drawOval(new RectF(gradientStrokeWidth, gradientStrokeWidth, gradientRadius, gradientRadius), mPaint);

        colorGradientCircle.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        colorPickerView.addView(colorGradientCircle, params);

        /*
         * The color gradient, which displays as a rectangle with a linear horizontal gradient.
         * Color is selected by tapping on the rectangle and slides from completely black,
         * to the color, to completely white horizontally.
         */
        colorGradientRectangle = new ImageView(getContext());

        detailedGradientDrawable = new ShapeDrawable();
        detailedGradientDrawable.setIntrinsicHeight(detailedGradientHeight);
        detailedGradientDrawable.setIntrinsicWidth(detailedGradientWidth);
        detailedGradientDrawable.getPaint().set(shaderPaint);

        colorGradientRectangle.setImageDrawable(detailedGradientDrawable);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.BELOW, colorGradientCircle.getId());

        colorPickerView.addView(colorGradientRectangle, params1);
    }

    /**
     * Perform a full view update for all members
     */
    private void updateView() {
        /*
         * Update the selection circle view with new values
         */
        if (colorSelectionCircle != null && selectionCircleDrawable != null) {
            // The drawable holds its own copy of the paint, so the new selection color must be
            // copied in before invalidating.
            selectionCircleDrawable.getPaint().set(mCenterPaint);
            colorSelectionCircle.postInvalidate();
        }

        /*
         * Show or hide the highlight circle
         */
        if (mHighlightCenter && colorSelectionHighlight != null && selectionHighlightCircle != null) {
            selectionHighlightCircle.getPaint().set(centerHighlightPaint);
            colorSelectionHighlight.setVisibility(View.VISIBLE);
        }
        else {
            colorSelectionHighlight.setVisibility(View.INVISIBLE);
        }

        /*
         * Update rectangle gradient
         */
        if (detailedGradientDrawable != null && colorGradientRectangle != null) {
            // A new shader is built so the rectangle shows the current middle stop of
            // detailedColors.
            colorShader = new LinearGradient(0, 0, detailedGradientWidth, detailedGradientHeight, detailedColors, null,
                    Shader.TileMode.CLAMP);

            shaderPaint.setShader(colorShader);
            detailedGradientDrawable.getPaint().set(shaderPaint);
            colorGradientRectangle.postInvalidate();
        }
    }

    /**
     * Interpolate between 2 values
     * @param s
     * @param d
     * @param p
     * @return
     */
    private int ave(int s, int d, float p) {
        // This rounds to the nearest step, e.g. s = 0, d = 255, p = 0.5 gives 0 + round(127.5) =
        // 128.
        return s + java.lang.Math.round(p * (d - s));
    }

    /**
     * Returns the interpolated color for a given set of colors and a color position indicator
     * @param colors    Hues
     * @param unit      0 - 1 corresponds to a subdivision of the colors array's range to be sampled
     * @return
     */
    private int interpColor(int colors[], float unit) {
        /*
         * If the position is at or below 0, use the 0-indexed color
         */
        if (unit <= 0) {
            // Fractions of 0 or below clamp to the first color. This also covers touches left of
            // the rectangle.
            return colors[0];
        }

        /*
         * If the position is at or above 1, use the last (n - 1) index of colors
         */
        if (unit >= 1) {
            // Fractions of 1 or above clamp to the last color, which keeps i + 1 below in range.
            return colors[colors.length - 1];
        }

        /*
         * Using temporary values here so we don't lose the argument as we iterate through
         */
        float p = unit * (colors.length - 1);
        // With 7 colors, unit 0.25 gives p = 1.5, so i = 1 and the fraction is 0.5. That blends
        // colors[1] and colors[2] halfway.
        int i = (int) p;
        p -= i;

        /*
         * Now p is just the fractional part [0...1) and i is the index
         */
        int c0 = colors[i];
        // This is in range because unit < 1 makes p < length - 1, so i is at most length - 2.
        int c1 = colors[i + 1];

        /*
         * Interpolate all four channels
         */
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        /*
         * Create an integer color out of the now-interpolated discretes
         */
        return Color.argb(a, r, g, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /*
         * Cache our R boundaries
         */
        Rect r = new Rect();
        colorSelectionCircle.getGlobalVisibleRect(r);

        /*
         * Gradient circle boundaries
         */
        Rect gradient = new Rect();
        colorGradientCircle.getGlobalVisibleRect(gradient);

        /*
         * Gradient rectangle boundaries
         */
        Rect detailedGradient = new Rect();
        colorGradientRectangle.getGlobalVisibleRect(detailedGradient);

        /*
         * Is the touch inside the color selection circle?
         */
        boolean inCenter = false;

        if (r != null) {
            inCenter = r.contains((int) event.getX(), (int) event.getY());
        }

        switch (event.getAction()) {
            /*
             *-------------------------------------------------------------------------------------------
             * Color Selection State
             *-------------------------------------------------------------------------------------------
             */
            case MotionEvent.ACTION_DOWN:
                /* User tapped on the Color Selection Circle (at [Tap to Select])
                 * Set the member to BooleanTRUE to allow subsequent calls to ACTION_MOVE to set a color
                 */
                mTrackingCenter = inCenter;
                // break only when inside the circle. Otherwise the case falls through to
                // ACTION_MOVE, so a single tap on the wheel or rectangle picks a color.
                if (inCenter) {
                    mHighlightCenter = true;
                    updateView();
                    break;
                }
                /*
                 * A tap outside the selection circle is handled like a move
                 */

            /*
             *-------------------------------------------------------------------------------------------
             * Colour Selection Move State
             *-------------------------------------------------------------------------------------------
             */
            case MotionEvent.ACTION_MOVE:
                /*
                 * Has the user selected the Color Selection Circle (at [Tap to Select])?
                 * This can be tracking by the center, or the included circle representing the currently selected color
                 */
                if (mTrackingCenter) {

                    // updateView is called only when the highlight state actually flips, so moves
                    // inside the same region do not redraw.
                    if (mHighlightCenter != inCenter) {
                        mHighlightCenter = inCenter;
                        updateView();
                    }
                } // if (mTrackingCenter)
                else {
                    /*
                     * User moved finger across the circle of colors
                     */
                    if (gradient.contains((int) event.getX(), (int) event.getY())) {
                        /*
                         * Center of the color wheel
                         */
                        float centerX = gradient.exactCenterX();
                        float centerY = gradient.exactCenterY();

                        /*
                         * Angle of the touch around the wheel, as a fraction of a full turn
                         */
                        float unit = (float) java.lang.Math.atan2(event.getY() - centerY, event.getX() - centerX) / (2 * PI);

                        /*
                         * Map negative angles into [0, 1)
                         */
                        if (unit < 0) {
                            // atan2 yields -π to π, so unit starts in -0.5 to 0.5. Screen y grows
                            // downward, so a touch straight above the center gives -0.25, which
                            // becomes 0.75.
                            unit += 1;
                        }

                        /*
                         * Set out new color based on searched match
                         */
                        mCenterPaint.setColor(interpColor(mColors, unit));
                        // The selection circle and the highlight ring both take the wheel hue.
                        centerHighlightPaint.setColor(interpColor(mColors, unit));

                        /*
                          * Update the detailed (rectangular) gradient's colour
                          */
                        if (detailedColors != null && detailedColors.length > 2) {
                            // Replacing the middle stop makes the rectangle run black, then the
                            // new hue, then white.
                            detailedColors[1] = mCenterPaint.getColor();
                        }
                        updateView();
                    } // if(gradient.contains((int) event.getX(), (int) event.getY())
                    /*
                     * When the user moves touch inside the rectangular gradient view, we scale to the left and right end of the view
                     */
                    else if (detailedGradient.contains((int) event.getX(), (int) event.getY())) {
                        // The fraction is not clamped here; interpColor clamps it. Example: 120
                        // pixels in on a 240-pixel width gives 0.5, which is the middle stop, the
                        // picked hue.
                        float unit = (float) (event.getX() - detailedGradient.left) / detailedGradientWidth;

                        /*
                         * Set out new color based on searched match
                         */
                        centerHighlightPaint.setColor(interpColor(mColors, unit));
                        // The center takes the shade from the black-to-white stops, while the
                        // highlight ring above takes the wheel hue at the same fraction.
                        mCenterPaint.setColor(interpColor(detailedColors, unit));

                        updateView();
                    }
                }
                break;

            /*
             *-------------------------------------------------------------------------------------------
             * Color Selection Up State
             *-------------------------------------------------------------------------------------------
             */
            case MotionEvent.ACTION_UP:
                /*
                 * If we're tracking the center (for Tap To Select)...
                 */
                if (mTrackingCenter) {
                    /*
                     * If the user has stopped touching while in the selection circle, we report our color
                     */
                    if (inCenter) {
                        // Releasing outside the circle reports nothing but still clears the
                        // tracking state below.
                        mListener.colorChanged(mCenterPaint.getColor());
                    }

                    mTrackingCenter = false;
                    mHighlightCenter = false;
                    updateView();

                }
                break;
        }
        // Every touch is consumed, including actions not handled above.
        return true;
    }
}
