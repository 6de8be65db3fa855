/*
 * Prints a byte buffer or an aligned bitmap, reporting the outcome through a Callback typed by T.
 */
package com.brarenor.pos;

import android.graphics.Bitmap;

import com.brarenor.pos.listener.Callback;

public interface IPosPrinter<T> {
  void print(byte[] printData, int printTime, Callback<T> callback);

  void printImage(Bitmap bitmap,  int printTime, int align, Callback<T> callback);
}
