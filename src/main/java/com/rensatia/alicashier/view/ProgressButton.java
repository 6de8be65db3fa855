package com.rensatia.alicashier.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that shows a processing text and ignores clicks while a request runs.
 */
public class ProgressButton extends AppCompatButton {
    private CharSequence normalText;
    private CharSequence processingText = "...";
    private boolean loading;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProcessingText(CharSequence text) {
        processingText = text;
    }

    public void startLoading() {
        // A second start returns early, so the processing text is never saved as the normal text.
        if (loading) {
            return;
        }
        loading = true;
        normalText = getText();
        setText(processingText);
        // Clicks are refused while the request runs.
        setClickable(false);
    }

    public void endLoading() {
        // Without a prior start there is no saved text to put back.
        if (!loading) {
            return;
        }
        loading = false;
        setText(normalText);
        setClickable(true);
    }

    /**
     * Ends loading and shows the given text in place of the button's own.
     */
    public void endLoading(int textRes) {
        endLoading();
        // This runs after endLoading, so it replaces the restored text. If the button was not
        // loading, only the text changes.
        setText(textRes);
    }
}
