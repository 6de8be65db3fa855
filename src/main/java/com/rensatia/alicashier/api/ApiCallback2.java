/*
 * Works the same way as ApiCallback but is fixed to QPResponse bodies, and it cancels the Call
 * when checkContext or a subclass handler throws. Successful statuses reach onSuccess with the
 * body. Other statuses, and transport errors that have a message, reach onFailure with a string.
 */
package com.rensatia.alicashier.api;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.util.DeviceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback2 implements Callback<QPResponse> {
    private Context context;

    public abstract void onFailure(Context context, String error);

    public abstract void onSuccess(Context context, QPResponse bean);

    public ApiCallback2(Context context) {
        this.context = context;
    }

    public void onFailure(Call<QPResponse> call, Throwable t) {
        try {
            DeviceUtils.checkContext(context);
        } catch (Exception e) {
            call.cancel();
            return;
        }

        // A cancelled call, or an error with no message, produces no callback at all.
        if (call != null && call.isCanceled()) {

        } else if (t != null && !TextUtils.isEmpty(t.getMessage())) {
            onFailure(context, t.getMessage());
        }
    }

    public void onResponse(Call<QPResponse> call, Response<QPResponse> response) {
        try {
            DeviceUtils.checkContext(context);
            if (response.isSuccessful()) {
                onSuccess(context, response.body());
            } else {
                onFailure(context, response.message());
            }
        } catch (Exception e) {
            // Cancelling here also covers exceptions thrown by onSuccess or onFailure, not only a
            // rejected Context.
            call.cancel();
            e.printStackTrace();
            return;
        }


    }
}
