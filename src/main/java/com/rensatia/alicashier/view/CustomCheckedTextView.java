/*
 * A settings row whose checked state lives only in mIsChecked and is shown by swapping the slider
 * image between the right and left drawables. It handles no clicks itself: callers flip the state
 * with setChecked and attach their own listener to the side icon through
 * setTextRightImageOnClickListener.
 */
package com.rensatia.alicashier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rensatia.alicashier.R;

public class CustomCheckedTextView extends RelativeLayout {

    private boolean mIsChecked;
    private ImageView rightImage;
    private ImageView textRightImage;

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.cell_settings_item_check, this);
        rightImage = (ImageView) findViewById(R.id.rl_right_image);
        textRightImage = (ImageView) findViewById(R.id.iv_message_zip_set);
    }

    private void updateView(){
        if(mIsChecked){
            rightImage.setImageResource(R.drawable.rightslider);
        }else{
            rightImage.setImageResource(R.drawable.leftslider);
        }
    }

    public boolean isChecked(){
        return mIsChecked;
    }

    /**
     * Each call redraws the slider, even when the state does not change.
     */
    public void setChecked(boolean isChecked){
        mIsChecked = isChecked;
        updateView();
    }

    public void setTextRightImageOnClickListener(View.OnClickListener onClickListener){
        textRightImage.setOnClickListener(onClickListener);
    }
}
