/*
 * Generic callback that receives either a result, or an error with a Parcelable payload.
 */
package com.brarenor.pos.listener;

import android.os.Parcelable;

public interface Callback<T> {
    void onResult(T result);
    void onError(Parcelable data,Exception e);
}
