/*
 * Adapts Retrofit's two callback methods into onSuccess and onFailure calls that also carry the
 * stored Context, but only after DeviceUtils.checkContext accepts that Context. A successful HTTP
 * status hands the parsed body to onSuccess, and that body may be null. Any other status, or a
 * transport error, hands a message string to onFailure.
 */
package com.rensatia.alicashier.api;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.util.DeviceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Skips callbacks when checkContext throws. Subclasses only implement onFailure and onSuccess.
 */
public abstract class ApiCallback<T> implements Callback<T> {
    private Context context;

    public abstract void onFailure(Context context, String error);

    public abstract void onSuccess(Context context, T bean);

    public ApiCallback(Context context) {
        this.context = context;
    }

    public void onFailure(Call<T> call, Throwable t) {
        try {
            DeviceUtils.checkContext(context);
        } catch (Exception e) {
            return;
        }

        // A cancelled call reports nothing, and neither does a throwable with a null or empty
        // message, so some failures never reach onFailure(Context, String).
        if (call != null && call.isCanceled()) {

        } else if (t != null && !TextUtils.isEmpty(t.getMessage())) {
            onFailure(context, t.getMessage());
        }
    }

    public void onResponse(Call<T> call, Response<T> response) {
        try {
            DeviceUtils.checkContext(context);
            if (response.isSuccessful()) {
                onSuccess(context, response.body());
            } else {
                onFailure(context, response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


    }
}
