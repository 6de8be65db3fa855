/*
 * Shows a message dialog with a coloured header, an icon, a message and up to two buttons, each
 * tied to a request code. The factories put every value into the fragment arguments, and
 * onViewCreated reads them back to fill the views and decide which buttons appear. A click
 * dismisses the dialog and then reports its request code. Listeners come either from the setters
 * or, in onAttach, from a host context that implements the listener interfaces.
 */
package com.rensatia.alicashier.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatia.alicashier.R;

public class MessageDialog extends AppCompatDialogFragment {
    private FrameLayout headerLayout;
    private ImageView iconView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private PositiveClickListener positiveListener;
    private NegativeClickListener negativeListener;

    /**
     * Passes empty button texts, so both buttons keep the labels from the layout.
     */
    public static MessageDialog newInstance(int headerBgColor, int iconRes, CharSequence message, int positiveRequest, int negativeRequest) {
        return newInstanceWithButtons(headerBgColor, iconRes, message, "", "", positiveRequest, negativeRequest);
    }

    public static MessageDialog newInstanceWithButtons(int headerBgColor, int iconRes,
                                                       CharSequence message, CharSequence positiveText, CharSequence negativeText,
                                                       int positiveRequest, int negativeRequest) {
        MessageDialog fragment = new MessageDialog();

        Bundle args = new Bundle();
        args.putInt("dialog_title_background_color", headerBgColor);
        args.putInt("dialog_title_img", iconRes);
        args.putCharSequence("dialog_message", message);
        args.putCharSequence("dialog_positive_text", positiveText);
        args.putCharSequence("dialog_negative_text", negativeText);
        args.putInt("dialog_positive_listener_request", positiveRequest);
        args.putInt("dialog_negative_listener_request", negativeRequest);
        // Values go into the arguments bundle rather than fields so they are read back in onViewCreated.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerLayout = view.findViewById(R.id.header);
        iconView = view.findViewById(R.id.icon);
        messageView = view.findViewById(R.id.message);
        positiveButton = view.findViewById(R.id.positive);
        negativeButton = view.findViewById(R.id.negative);

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // -1 is returned when a key is absent, and that value hides the matching button below.
        final int positiveRequestCode = arguments.getInt("dialog_positive_listener_request", -1);
        final int negativeRequestCode = arguments.getInt("dialog_negative_listener_request", -1);

        headerLayout.setBackgroundColor(arguments.getInt("dialog_title_background_color"));
        iconView.setImageResource(arguments.getInt("dialog_title_img"));
        messageView.setText(arguments.getCharSequence("dialog_message"));
        final CharSequence positiveText = arguments.getCharSequence("dialog_positive_text");
        final CharSequence negativeText = arguments.getCharSequence("dialog_negative_text");

        // Only a code above zero shows the button: newInstance(color, icon, text, 1, 0) shows the
        // positive button and hides the negative one.
        if (positiveRequestCode > 0) {
            // Empty or null text keeps the layout's label instead of blanking the button.
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first and then reports the code; with no listener set, the click
                    // only closes the dialog.
                    dismiss();
                    if (positiveListener != null) {
                        positiveListener.onPositiveClick(positiveRequestCode);
                    }
                }
            });
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        // Same rules as the positive button: a code of 0 or below hides it.
        if (negativeRequestCode > 0) {
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
            }
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (negativeListener != null) {
                        negativeListener.onNegativeClick(negativeRequestCode);
                    }
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Setter listeners live only in fields, so a fragment rebuilt by the system gets listeners
     * only from onAttach.
     */
    public void setNegativeListener(NegativeClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener(PositiveClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host implementing either interface replaces a listener set through a setter before
        // attachment; a setter called after attachment wins instead.
        if (context instanceof PositiveClickListener) {
            this.positiveListener = (PositiveClickListener) context;
        }
        if (context instanceof NegativeClickListener) {
            this.negativeListener = (NegativeClickListener) context;
        }
    }
}
