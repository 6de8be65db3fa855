/*
 * Base dialog fragment whose dialog has no title bar, uses translucent system bars, and cannot be
 * dismissed by the user. The style is set in onCreate and the window features in onCreateDialog.
 */
package com.rensatia.alicashier.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialogFragment;

public class BaseFragment extends AppCompatDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, android.R.style.Theme_Holo_Light);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before the dialog's content is set, which is why it is
            // called here, right after the dialog is created.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            StatusBarUtils.setTranslucent(window);
        }
        setCancelable(false);
        return dialog;
    }
}
