/*
 * A ViewPager subclass that adds only the two constructors: one for code and one that layout
 * inflation calls with the XML attributes.
 */
package com.rensatia.alicashier.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager that the tab layouts name.
 */
public class ToggleScrollViewPager extends ViewPager {

    public ToggleScrollViewPager(Context context) {
        super(context);
    }

    public ToggleScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
