package com.rensatia.alicashier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatia.alicashier.R;

/**
 * A one or two line label/value row set up from XML attributes. Taps on the value views go to an
 * OnDetailItemClickListener.
 */
public class DetailItemView extends FrameLayout implements View.OnClickListener {

    private TypedArray typedArray;
    /**
     * The first line on the left
     */
    private String lineOneLeftText;

    /**
     * The first line on the right
     */
    private String lineOneRightText;

    /**
     * The second line on the left
     */
    private String lineTwoLeftText;

    /**
     * The second line on the right
     */
    private String lineTwoRightText;

    /**
     * Is it necessary to display on the second line
     *
     */
    private Boolean lineTwoDisplay;

    /**
     * The size of the text of the left side of the first line
     */
    private float lineOneLeftTextSize;

    /**
     * The size of the text of the left side of the second line
     */
    private float lineTwoLeftTextSize;
    /**
     * The size of the text of the right side of the first line
     */
    private float lineOneRightTextSize;

    /**
     * The size of the text of the right side of the second line
     */
    private float lineTwoRightTextSize;

    /**
     * Color of left of the firs line
     */
    private int lineOneleftColor;

    /**
     * Color of left of the second of line
     */
    private int lineTwoleftColor;
    /**
     * Color of right of the first line
     */
    private int lineOneRightColor;

    /**
     * Color of right of the second line
     */
    private int lineTwoRightColor;

    /**
     * Should there be  arrows to the first line on the right
     */
    private boolean lineOneRightItemArrow;

    /**
     * The first line of the left comment
     */
    private TextView lineOneItemName;

    /**
     * The first line on the right
     */
    private TextView lineOneItemValue;

    /**
     * The arrow on the right side of the first line
     */

    private TextView lineOneItemValueImage;

    /**
     * The left note text of the second line
     */
    private TextView lineTwoItemName;

    /**
     * The right text of second line
     */
    private TextView lineTwoItemValue;

    /**
     * The second line
     */
    private LinearLayout lineTwo;

    private OnDetailItemClickListener onDetailItemClickListener;

    /**
     * onClickListener is called for first-line value taps, whether plain or arrow.
     * onClickListenerTwo is called for second-line value taps.
     */
    public interface OnDetailItemClickListener{
        void onClickListener();
        void onClickListenerTwo();
    }

    /**
     * This constructor uses the default values, as no XML attributes are given.
     */
    public DetailItemView(Context context) {
        super(context);
        init(context);
    }

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailItemView);
            // A size of 0 px is the default and hides the text until a size attribute is given.
            lineOneLeftTextSize = typedArray.getDimensionPixelSize(R.styleable.DetailItemView_lineOneLeftTextSize,0);
            lineOneleftColor = typedArray.getColor(R.styleable.DetailItemView_lineOneleftColor,Color.BLACK);
            lineOneLeftText = typedArray.getString(R.styleable.DetailItemView_lineOneLeftText);
            lineOneRightTextSize = typedArray.getDimensionPixelSize(R.styleable.DetailItemView_lineOneRightTextSize,0);
            lineOneRightColor = typedArray.getColor(R.styleable.DetailItemView_lineOneRightColor,Color.BLACK);
            lineOneRightText = typedArray.getString(R.styleable.DetailItemView_lineOneRightText);
            lineOneRightItemArrow = typedArray.getBoolean(R.styleable.DetailItemView_lineOneRightItemArrow,false);
            lineTwoDisplay = typedArray.getBoolean(R.styleable.DetailItemView_lineTwoDisplay,false);
            // Second-line attributes are read only when lineTwoDisplay is true. Otherwise they
            // stay at zero or null, and the colors stay 0 (transparent).
            if(lineTwoDisplay){
                lineTwoLeftTextSize = typedArray.getDimensionPixelSize(R.styleable.DetailItemView_lineTwoLeftTextSize,0);
                lineTwoRightTextSize = typedArray.getDimensionPixelSize(R.styleable.DetailItemView_lineTwoRightTextSize,0);
                lineTwoleftColor = typedArray.getColor(R.styleable.DetailItemView_lineTwoleftColor,Color.BLACK);
                lineTwoRightColor = typedArray.getColor(R.styleable.DetailItemView_lineTwoRightColor,Color.BLACK);
                lineTwoRightText = typedArray.getString(R.styleable.DetailItemView_lineTwoRightText);
                lineTwoLeftText = typedArray.getString(R.styleable.DetailItemView_lineTwoLeftText);
            }
        } finally {
            typedArray.recycle();
        }
        // init needs the attribute values above, so it must run after the typed array is read.
        init(context);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.detail_item_view,this);
        lineOneItemName = (TextView) findViewById(R.id.product_name_details);
        lineOneItemName.setText(lineOneLeftText);
        lineOneItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineOneLeftTextSize);
        lineOneItemName.setTextColor(lineOneleftColor);
        lineOneItemValue = (TextView) findViewById(R.id.product_unit_number);
        lineOneItemValue.setText(lineOneRightText);
        lineOneItemValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineOneRightTextSize);
        lineOneItemValue.setTextColor(lineOneRightColor);
        lineOneItemValueImage = (TextView) findViewById(R.id.iv_number);
        // In arrow mode the first-line value moves to the arrow TextView, and the plain value view
        // is hidden.
        if(lineOneRightItemArrow){
            lineOneItemValueImage.setVisibility(VISIBLE);
            lineOneItemValue.setVisibility(View.GONE);
            lineOneItemValueImage.setText(lineOneRightText);
            lineOneItemValueImage.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineOneRightTextSize);
            lineOneItemValueImage.setTextColor(lineOneRightColor);
        }
        lineTwo = (LinearLayout) findViewById(R.id.two);
        lineTwo.setVisibility(GONE);
        lineTwoItemName = (TextView) findViewById(R.id.product_name_details_two);
        // The second-line name is always bound; the other second-line setup runs only when the
        // line is displayed.
        if(lineTwoDisplay){
            lineTwo.setVisibility(VISIBLE);
            lineTwoItemName.setTextColor(lineTwoleftColor);
            lineTwoItemName.setText(lineTwoLeftText);
            lineTwoItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineTwoLeftTextSize);
            lineTwoItemValue = (TextView) findViewById(R.id.product_unit_number_two);
            lineTwoItemValue.setText(lineTwoRightText);
            lineTwoItemValue.setTextColor(lineTwoRightColor);
            lineTwoItemValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,lineTwoRightTextSize);
            lineTwoItemValue.setOnClickListener(this);
        }

        // Both first-line views always get the listener, even though only one is visible.
        lineOneItemValue.setOnClickListener(this);
        lineOneItemValueImage.setOnClickListener(this);
    }

    public LinearLayout getLineTwo(){
        return lineTwo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.product_unit_number:
            case R.id.iv_number:
                if(onDetailItemClickListener!=null){
                    onDetailItemClickListener.onClickListener();
                }
                break;
            case R.id.product_unit_number_two:
                if(onDetailItemClickListener!=null){
                    onDetailItemClickListener.onClickListenerTwo();
                }
                break;
            default:
                break;
        }
    }

    public void setLineOneItemArrowText(String lineOneItemValueText){
        lineOneItemValueImage.setText(lineOneItemValueText);
    }

    public void setLineOneItemName(String lineOneItemNameText){
        lineOneItemName.setText(lineOneItemNameText);
    }

    public void setLineOneItemValue(String lineOneItemValueText){
        lineOneItemValue.setText(lineOneItemValueText);
    }

    /**
     * This only stores the flag. Layout is built in the constructor, so later calls change nothing
     * visible; use setLineTwoVisible instead.
     */
    public void setLineTwoDisplay(Boolean lineTwoDisplay){
        this.lineTwoDisplay = lineTwoDisplay;
    }

    public void setLineTwoItemName(String lineTwoItemNameText){
        lineTwoItemName.setText(lineTwoItemNameText);
    }

    public void setLineTwoVisible(Boolean visible){
        lineTwo.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * This overloads View.setOnClickListener and does not replace it; the plain View listener is
     * untouched.
     */
    public void setOnClickListener(OnDetailItemClickListener onDetailItemClickListener) {
        this.onDetailItemClickListener = onDetailItemClickListener;
    }

}
