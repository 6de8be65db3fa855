package com.rensatia.alicashier.callback;

/**
 * The outcome of a job that runs away from its caller, such as printing a receipt.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    /**
     * A failure carries a code string along with an exception.
     */
    void onFailure(String errCode, Exception exception);
}
