/*
 * Shows an update prompt with a coloured header, an icon, a scrollable message, the new version
 * number from AppPrefs and up to two buttons tied to request codes. The factories store every
 * value in the fragment arguments, and onViewCreated reads them back, fills the views and shows
 * only the buttons whose code is above zero. A click dismisses the dialog and then reports its
 * code. Listeners come only from onAttach, so the host context must implement
 * PositiveClickListener or NegativeClickListener for a click to reach any code.
 */
package com.rensatia.alicashier.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.util.AppPrefs;

public class VersionDialog extends AppCompatDialogFragment {
    private FrameLayout headerLayout;
    private ImageView iconView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    private PositiveClickListener positiveListener;
    private NegativeClickListener negativeListener;

    public static VersionDialog newInstance(int headerBgColor, int iconRes,
                                            CharSequence title, CharSequence message, int positiveRequest) {
        // The message goes into the message slot and the title onto the positive button; -1 hides
        // the negative button.
        return newInstanceWithButtons(headerBgColor, iconRes, message, title, "", positiveRequest, -1);
    }

    /**
     * Uses the same argument keys as MessageDialog; the values sit in the arguments rather than in
     * fields, so the framework keeps them when the fragment is recreated.
     */
    public static VersionDialog newInstanceWithButtons(int headerBgColor, int iconRes,
                                                       CharSequence message, CharSequence positiveText, CharSequence negativeText,
                                                       int positiveRequest, int negativeRequest) {
        VersionDialog fragment = new VersionDialog();

        Bundle args = new Bundle();
        args.putInt("dialog_title_background_color", headerBgColor);
        args.putInt("dialog_title_img", iconRes);
        args.putCharSequence("dialog_message", message);
        args.putCharSequence("dialog_positive_text", positiveText);
        args.putCharSequence("dialog_negative_text", negativeText);
        args.putInt("dialog_positive_listener_request", positiveRequest);
        args.putInt("dialog_negative_listener_request", negativeRequest);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_version, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerLayout = view.findViewById(R.id.header);
        iconView = view.findViewById(R.id.icon);
        messageView = view.findViewById(R.id.message);
        positiveButton = view.findViewById(R.id.positive);
        negativeButton = view.findViewById(R.id.negative);

        // setMaxHeight takes pixels, so long text is capped at 300 px and is scrolled through the
        // movement method instead of growing the dialog.
        messageView.setMaxHeight(300);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        Bundle arguments = getArguments();
        // The scrolling setup comes before this return, so it applies even without arguments; the
        // version line is filled only when arguments exist.
        if (arguments == null) {
            return;
        }

        String version = AppPrefs.getInstance().getNewVersion(getContext());
        TextView versionView = view.findViewById(R.id.new_version);
        // The version gets a " V" prefix before formatting: a stored "2.1" is passed to
        // new_version as " V2.1".
        versionView.setText(String.format(getString(R.string.new_version), " V" + version));

        // A missing code defaults to -1, which hides that button.
        final int positiveRequestCode = arguments.getInt("dialog_positive_listener_request", -1);
        final int negativeRequestCode = arguments.getInt("dialog_negative_listener_request", -1);

        headerLayout.setBackgroundColor(arguments.getInt("dialog_title_background_color"));
        iconView.setImageResource(arguments.getInt("dialog_title_img"));
        messageView.setText(arguments.getCharSequence("dialog_message"));
        final CharSequence positiveText = arguments.getCharSequence("dialog_positive_text");
        final CharSequence negativeText = arguments.getCharSequence("dialog_negative_text");

        // A code above zero shows the button; newInstance always passes -1 as the negative code,
        // so only the positive button can appear from it.
        if (positiveRequestCode > 0) {
            // Empty text keeps the label from the layout.
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses first, then reports the code; without a host listener the click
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
     * The only place listeners are set, since this class has no setters.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PositiveClickListener) {
            this.positiveListener = (PositiveClickListener) context;
        }
        if (context instanceof NegativeClickListener) {
            this.negativeListener = (NegativeClickListener) context;
        }
    }

}
