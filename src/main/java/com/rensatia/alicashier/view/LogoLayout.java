/*
 * Lays children out as a grid of fixed cells, COLUMNS per row, with the cell size taken from
 * attributes and scaled by screen density. onMeasure limits each child to one cell and sizes the
 * layout to the whole grid. onLayout puts each child at its cell's top left and shifts a partial
 * last row to the right.
 */
package com.rensatia.alicashier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.util.DeviceUtils;

public class LogoLayout extends ViewGroup {

	@SuppressWarnings("unused") private static final String TAG = LogoLayout.class.getSimpleName();

	private int COLUMNS = 3;

	private int itemWidth = 30;
	private int itemHeight = 30;

	public LogoLayout(Context context) {
		this(context, null);
	}

	public LogoLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LogoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		//默认属性
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LogoLayout);
		// Read as plain integers and then multiplied by density below, so 30 on a screen with
		// density 2.0 gives 60 px cells.
		COLUMNS = a.getInteger(R.styleable.LogoLayout_columns, 3);
		itemWidth = a.getInteger(R.styleable.LogoLayout_itemWidth, 30);
		itemHeight = a.getInteger(R.styleable.LogoLayout_itemHeight, 30);
		a.recycle();

		itemWidth = (int) (itemWidth * DeviceUtils.getDensity(context));
		itemHeight = (int) (itemHeight * DeviceUtils.getDensity(context));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// rows is the index of the last row and cols the shift for it. With 7 children and 3
		// columns, rows is 2 and cols is 3 − 1 = 2, so child 6 moves from column 0 to column 2;
		// with 6 children cols is 3 and nothing moves.
		int rows = (count - 1) / COLUMNS;
		int cols = COLUMNS - (count % COLUMNS);

		int row;
		int col;

		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);

			int w = v.getMeasuredWidth();
			int h = v.getMeasuredHeight();

			row = i / COLUMNS;
			col = i % COLUMNS;

			// Adjust the trailing line
			if (rows == row) {
				if (cols < COLUMNS) {
					col += cols;
				}
			}

			// Cells are itemWidth by itemHeight, as onMeasure counts them; each child keeps its own
			// measured size at its cell's top left.
			int left = col * itemWidth;
			int top = row * itemHeight;
			int right = left + w;
			int bottom = top + h;

			v.layout(left, top, right, bottom);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST);

		//measure children
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
		}

		//measure itself
		int w = itemWidth * COLUMNS;
		// 7 children give 1 + 6 / 3 = 3 rows, and 0 children still give one row, because −1 / 3 is
		// 0 in Java integer division.
		int h = itemHeight * (1 + (count - 1) / COLUMNS);

		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}
}
