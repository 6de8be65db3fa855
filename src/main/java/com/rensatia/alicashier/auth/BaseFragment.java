package com.rensatia.alicashier.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.j;

public class BaseFragment extends j {

    @Override
    public void e0(Bundle savedInstanceState) {
        super.e0(savedInstanceState);
        B1(2, android.R.style.Theme_Holo_Light);
    }

    @Override
    public Dialog y1(Bundle savedInstanceState) {
        final Dialog dialog = super.y1(savedInstanceState);
        final Window window = dialog.getWindow();
        // getWindow can return null, so the no-title feature and translucent bars are applied only
        // when a window exists.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            StatusBarUtils.setTranslucent(window);
        }
        z1(false);
        return dialog;
    }
}
