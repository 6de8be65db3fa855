/*
 * Turns single taps on RecyclerView rows into onItemClick calls. A GestureDetector tells taps from
 * scrolls, and the touch point finds the row.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true; //return true之后onInterceptTouchEvent可以进入到判断的语句里面
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());//根据点击的点获得子View
        // The detector reports true only at the end of a single tap, so scrolls and long presses
        // pass through to the list.
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            // Position may be RecyclerView.NO_POSITION when the row has no adapter position yet.
            onItemClick(recyclerView, childView, recyclerView.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {

    }

    public abstract void onItemClick(RecyclerView recyclerView, View itemView, int position);
}
