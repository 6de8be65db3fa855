/*
 * Shows a row of dots that light up one after another while something loads. The constructor
 * inflates a layout and appends dotcount disabled dots; showLoading starts a timer whose ticks
 * enable the next child, and endLoading, onDestroy or the timer's finish stop or hide it. mCount
 * and mCurrentDot are shared by the view and the timer's onTick.
 */
package com.rensatia.alicashier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatia.alicashier.R;

import java.lang.ref.WeakReference;

/**
 * Custom loading view of animated dots
 */

public class LoadingDotView extends LinearLayout {

    private int mCount = 0;
    private int mCurrentDot = 0;
    private LoadingCountDownTimer mLoadingCountDownTimer;

	private TypedArray typedArray;

    public LoadingDotView(Context context, AttributeSet attrs) {
        super(context, attrs);

		try {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingDotView);
			// A missing dotcount gives 0, so no dots are added.
			mCount = typedArray.getInteger(R.styleable.LoadingDotView_dotcount, 0);
		} finally {
			typedArray.recycle();
		}

		LayoutInflater.from(context).inflate(R.layout.layout_loading_view, this);

		for (int i = 0; i < mCount; i++) {
            View dot = new View(context);
            dot.setBackgroundResource(R.drawable.dot_selector);
			// Raw pixels: 15 by 15 with a 10 px left gap, whatever the screen density.
			LayoutParams params = new LayoutParams(15, 15);
            params.leftMargin = 10;
            dot.setLayoutParams(params);
            dot.setEnabled(false);
            addView(dot);
        }

    }

    // Dot end dance
    public void endLoading() {
        setVisibility(View.GONE);
        // The timer is still null if showLoading was never called.
        if (mLoadingCountDownTimer != null) {
            mLoadingCountDownTimer.cancel();
        }
    }

    // Destroy
    public void onDestroy() {
        if (mLoadingCountDownTimer != null) {
            mLoadingCountDownTimer.cancel();
            mLoadingCountDownTimer = null;
        }
    }

    // Dot start dancing
    public void showLoading() {
        setVisibility(View.VISIBLE);
        // Runs 24 × 60 × 1000 = 1,440,000 ms, about 24 minutes, ticking every 200 ms; after that
        // onFinish hides the view.
        mLoadingCountDownTimer = new LoadingCountDownTimer(24L * 60 * 1000, 200, this);
        mLoadingCountDownTimer.start();
    }

    static class LoadingCountDownTimer extends CountDownTimer {

        /**
         * Weak so the pending timer does not keep a detached view alive; each callback returns
         * early once the view is gone.
         */
        private WeakReference<LoadingDotView> view;

        public LoadingCountDownTimer(long millisInFuture, long countDownInterval, LoadingDotView view) {
            super(millisInFuture, countDownInterval);
            this.view = new WeakReference<>(view);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoadingDotView view = this.view.get();
            if (view == null) {
                return;
            }
            // Cycles over child indexes 0 to mCount, which includes any children the inflated
            // layout added first. With mCount 3, ticks enable children 0, 1, 2 and 3, then the
            // fifth tick disables all four and enables child 0 again.
            if (view.mCurrentDot > view.mCount) {
                view.mCurrentDot = 0;
                for (int i = 0; i <= view.mCount; i++) {
                    view.getChildAt(i).setEnabled(false);
                }
            }
            view.getChildAt(view.mCurrentDot++).setEnabled(true);
        }

        @Override
        public void onFinish() {
            LoadingDotView view = this.view.get();
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);
        }
    }
}
