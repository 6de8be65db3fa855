/*
 * Shows a progress dialog with a title, a message and an animated LoadingDotView. newInstance
 * packs the texts into the fragment arguments, and onViewCreated binds them and starts the
 * animation. setMessage can change the message while the dialog is shown, and onDestroy tears down
 * the dot view.
 */
package com.rensatia.alicashier.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.view.LoadingDotView;

public class LoadingDialog extends AppCompatDialogFragment {

    private TextView titleView;
    private TextView messageView;
    private LoadingDotView loadingView;

    public static LoadingDialog newInstance(CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog();

        Bundle args = new Bundle();
        args.putCharSequence("dialog_title", title);
        args.putCharSequence("dialog_message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        loadingView = view.findViewById(R.id.loading);

        Bundle arguments = getArguments();
        // Without arguments the texts stay as laid out and the animation is never started.
        if (arguments == null) {
            return;
        }

        titleView.setText(arguments.getCharSequence("dialog_title"));
        messageView.setText(arguments.getCharSequence("dialog_message"));
        loadingView.showLoading();
    }

    public void setMessage(String message) {
        // Calls made before onViewCreated, or while there is no activity, are silently dropped.
        if (getActivity() != null && messageView != null) {
            messageView.setText(message);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadingView != null) {
            // Hands teardown to the dot view; nulling the field keeps a second onDestroy from
            // repeating it.
            loadingView.onDestroy();
            loadingView = null;
        }
    }
}
