/*
 * Callback that also receives integer progress updates before its result.
 */
package com.brarenor.pos.listener;

public interface ProgressCallback<T> extends Callback<T> {
    void onProgressUpdate(int v);
}
