/*
 * An EditText whose right compound drawable toggles between masked and plain text. init installs
 * the hide icon and a touch listener; a release over the icon flips isShow and calls setToggleImg,
 * which swaps the icon, keeps the other three drawables and changes the transformation method.
 */
package com.rensatia.alicashier.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.rensatia.alicashier.R;

public class PasswordEditText extends EditText {

    private Drawable mShowImg;
    private boolean isShow;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PasswordEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        setToggleImg(context, false);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mShowImg is used only once a right drawable exists, and events other than a
                // release pass through untouched.
                if (getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                
                // Check whether the touch landed horizontally on the right drawable
                if (event.getX() > getWidth() - getPaddingRight() - mShowImg.getIntrinsicWidth()) {
                    // For example, with width 600, right padding 20 and a 48 px icon, a release at
                    // any x above 532 toggles the mode.
                    isShow = !isShow;
                    setToggleImg(context, isShow);
                }
                // Always false, so the EditText still gets the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }

    private void setToggleImg(Context context, boolean isShow) {
        // Left, top, right and bottom compound drawables
        Drawable[] drawables = getCompoundDrawables();

        // The parameter hides the field; the listener passes the field after flipping it.
        int id = isShow ? R.drawable.password_show : R.drawable.password_hide;

        mShowImg = context.getResources().getDrawable(id);
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], mShowImg, drawables[3]);
        setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
            : PasswordTransformationMethod.getInstance());
    }
}
