/*
 * A ViewGroup that gives each child a rectangle whose four edges come from string anchors in the
 * child's LayoutParams, each resolved against the current parent size and then shifted by a pixel
 * offset. onMeasure and onLayout run the same edge calculation: measure gives each child an exact
 * size of right minus left by bottom minus top, and layout places it at the truncated edge
 * coordinates. The layout takes its own size straight from the measure specs. Anchor strings are
 * parsed by LayoutParams.parseAnchor, which accepts a plain ratio or a number with a w, h, wh or
 * hw suffix.
 */
package com.alroto.adMyb;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RelativeRectLayout extends ViewGroup {

    public RelativeRectLayout(Context context) {
        super(context);
    }

    public RelativeRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeRectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default params carry no anchors, so parseAnchor's default ratios of 0 and 1 stretch such
        // a child over the whole parent.
        return new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are rebuilt by ViewGroup through generateLayoutParams(p), which
        // keeps only width and height, so those children also fill the parent.
        return p instanceof RelativeRectLayout.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Left and top default to ratio 0 and right and bottom to ratio 1 when unset or
            // unparsable. Example with parentWidth 1000: left "0.1" plus leftOffset 20 gives 120,
            // an empty right with rightOffset -20 gives 980, so the child is 860 wide.
            float left = LayoutParams.parseAnchor(lp.leftAnchorRaw, parentWidth, parentWidth, parentHeight, 0f) + lp.leftOffset;
            float right = LayoutParams.parseAnchor(lp.rightAnchorRaw, parentWidth, parentWidth, parentHeight, 1f) + lp.rightOffset;
            float top = LayoutParams.parseAnchor(lp.topAnchorRaw, parentHeight, parentWidth, parentHeight, 0f) + lp.topOffset;
            float bottom = LayoutParams.parseAnchor(lp.bottomAnchorRaw, parentHeight, parentWidth, parentHeight, 1f) + lp.bottomOffset;

            // The cast truncates toward zero, so 859.7 becomes 859.
            int w = (int)(right - left);
            int h = (int)(bottom - top);

            // Crossed anchors, such as left "0.8" and right "0.2", give a negative span, which is
            // clamped so the child is measured at zero size.
            if (w < 0) w = 0;
            if (h < 0) h = 0;

            child.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
        }

        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Edges are recomputed from the final bounds rather than reused from onMeasure, so this
        // must stay in step with the measure math above.
        int parentWidth = r - l;
        int parentHeight = b - t;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            float left = LayoutParams.parseAnchor(lp.leftAnchorRaw, parentWidth, parentWidth, parentHeight, 0f) + lp.leftOffset;
            float right = LayoutParams.parseAnchor(lp.rightAnchorRaw, parentWidth, parentWidth, parentHeight, 1f) + lp.rightOffset;
            float top = LayoutParams.parseAnchor(lp.topAnchorRaw, parentHeight, parentWidth, parentHeight, 0f) + lp.topOffset;
            float bottom = LayoutParams.parseAnchor(lp.bottomAnchorRaw, parentHeight, parentWidth, parentHeight, 1f) + lp.bottomOffset;

            int cl = (int) left;
            int ct = (int) top;
            int cr = (int) right;
            int cb = (int) bottom;

            child.layout(cl, ct, cr, cb);
        }
    }

    /**
     * Anchors are kept as raw strings and parsed on every measure and layout, so they follow the
     * parent's current size; the offsets are in pixels.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public String leftAnchorRaw;
        public String rightAnchorRaw;
        public String topAnchorRaw;
        public String bottomAnchorRaw;

        public float leftOffset = 0f;
        public float rightOffset = 0f;
        public float topOffset = 0f;
        public float bottomOffset = 0f;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.RelativeRectLayout_Layout);

            leftAnchorRaw   = a.getString(R.styleable.RelativeRectLayout_Layout_left_anchor);
            rightAnchorRaw  = a.getString(R.styleable.RelativeRectLayout_Layout_right_anchor);
            topAnchorRaw    = a.getString(R.styleable.RelativeRectLayout_Layout_top_anchor);
            bottomAnchorRaw = a.getString(R.styleable.RelativeRectLayout_Layout_bottom_anchor);

            // getDimension converts dp or sp values to pixels, and an absent attribute gives 0.
            leftOffset   = a.getDimension(R.styleable.RelativeRectLayout_Layout_left_offset, 0);
            rightOffset  = a.getDimension(R.styleable.RelativeRectLayout_Layout_right_offset, 0);
            topOffset    = a.getDimension(R.styleable.RelativeRectLayout_Layout_top_offset, 0);
            bottomOffset = a.getDimension(R.styleable.RelativeRectLayout_Layout_bottom_offset, 0);

            a.recycle();
        }

        /**
         * This constructor and the copy constructor below leave every anchor null and every offset
         * 0, so the child fills the parent.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
        /**
         * dimension is the size of the axis being resolved and drives plain ratios and the
         * default; pw and ph let an anchor refer to either axis. With pw 1080 and ph 1920: "0.5"
         * on the width axis gives 540, "0.5h" gives 960, "0.1wh" gives -84 and "0.1hw" gives 84.
         */
        public static float parseAnchor(String anchor, float dimension, int pw, int ph, float defaultRatio) {
            if (TextUtils.isEmpty(anchor)) return dimension * defaultRatio;

            // Trimming and lowercasing let " 0.5H " resolve the same way as "0.5h".
            anchor = anchor.trim().toLowerCase();

            // The two-letter suffixes must be tested first: "0.2wh" also ends with "h", and that
            // branch would try to parse "0.2w", fail and fall back to the default.
            try {
                // n"wh" → factor * (pw - ph)
                if (anchor.endsWith("wh")) {
                    float factor = Float.parseFloat(anchor.substring(0, anchor.length() - 2));
                    return factor * (pw - ph);
                }
                // n"hw" → factor * (ph - pw)
                else if (anchor.endsWith("hw")) {
                    float factor = Float.parseFloat(anchor.substring(0, anchor.length() - 2));
                    return factor * (ph - pw);
                }
                // n·pw
                else if (anchor.endsWith("w")) {
                    float factor = Float.parseFloat(anchor.substring(0, anchor.length() - 1));
                    return factor * pw;
                }
                // n·ph
                else if (anchor.endsWith("h")) {
                    // A bare "h" or "w" leaves an empty number, which throws and falls back to the
                    // default ratio.
                    float factor = Float.parseFloat(anchor.substring(0, anchor.length() - 1));
                    return factor * ph;
                }
                // plain number: ratio of the given dimension
                else {
                    // For example, "0.25" on a height of 800 gives 200.
                    float fixed = Float.parseFloat(anchor);
                    return fixed * dimension;
                }

            } catch (NumberFormatException e) {
                // fall back to the default ratio of the dimension
                return dimension * defaultRatio;
            }
        }

    }
}
