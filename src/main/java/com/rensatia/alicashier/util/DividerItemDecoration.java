/*
 * Draws the theme's list divider after each visible RecyclerView child and reserves room for it.
 * Orientation 1, the value LinearLayoutManager uses for vertical lists, gives a horizontal line
 * below each child. Orientation 0 gives a vertical line to the right of each child. The drawable
 * is read once in the constructor and reused for every draw.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = {android.R.attr.listDivider};
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The styled attributes must be recycled once the drawable has been read from them.
        TypedArray attributes = context.obtainStyledAttributes(ATTRS);
        this.divider = attributes.getDrawable(0);
        attributes.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; anything else throws before the field changes.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (this.orientation == 1) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Space is added only below or to the right of each child, sized by the divider's
        // intrinsic height or width, so the line drawn in onDraw fits in that gap.
        if (this.orientation == 1) {
            outRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's right margin and spans the parent's height
            // inside its padding.
            int left = child.getRight() + params.rightMargin;
            int right = this.divider.getIntrinsicWidth() + left;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the bottom margin, matching the bottom offset from
            // getItemOffsets, and spans the width inside the parent's padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = this.divider.getIntrinsicHeight() + top;
            this.divider.setBounds(left, top, right, bottom);
            this.divider.draw(c);
        }
    }
}
