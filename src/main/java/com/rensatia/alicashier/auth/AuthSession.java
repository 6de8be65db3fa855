/*
 * Turns VIEW intents from other apps into delegated payment requests, checks them, and returns a
 * JSON result to the calling activity. parseRequest builds a DelegateRequest from the intent URI.
 * handleRequest validates it and places it in a one-slot queue, and on success startAuth swaps in
 * the payment fragment. Each reply path (respondWithCode, respondWithMessage,
 * respondWithPayResponse) takes the pending request out of the queue and finishes its activity if
 * that activity is still alive, which frees the slot for the next caller. While a request is
 * pending, any new caller is finished at once with code -1.
 */
package com.rensatia.alicashier.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.RespCodeUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.ui.auth.ScannedDelegateFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles payment requests delegated by other apps through VIEW intents
 * and sends the result back to the requesting activity.
 */
public class AuthSession {

    private static final String TAG = "c";

    /**
     * The JVM initialises the holder class only on the first getInstance call, so the single
     * instance is created lazily without explicit locking.
     */
    private static class SingletonHolder {
        final static AuthSession instance = new AuthSession();
    }

    public static AuthSession getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holds at most one pending request. Whether it is occupied is the busy state that isBusy
     * reports.
     */
    private final DelegateRequestQueue requestQueue = new DelegateRequestQueue();

    /**
     * Packs the response as JSON under the "response" extra and sets it as the activity result. It
     * then finishes the activity, so the caller receives the result in its result callback.
     */
    private void setResultAndFinish(Activity activity, int resultCode, DelegateResponse response) {
        String resp = JsonUtils.toJson2(response);
        Intent responesData = new Intent();
        responesData.putExtra("response", resp);
        activity.setResult(resultCode, responesData);
        activity.finish();
    }

    private void finishWithResult(Activity activity, int resultCode, DelegateResponse response) {
        // A paid order (result code 0) is RESULT_OK, any other outcome RESULT_CANCELED; the details
        // travel in the response JSON.
        setResultAndFinish(activity, resultCode == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, response);
    }

    /**
     * Shows the screen for the request's path inside the activity it came from. The request must
     * already be queued, because the purchase branch replies through respondWithCode, which
     * dequeues it.
     */
    public void startAuth(DelegateRequest request) {
        if (request == null || request.getFragmentRef() == null) {
            return;
        }
        // The weak reference may have been cleared, or the activity may be closing. In either case
        // nothing is shown and the request stays in the queue.
        final FragmentActivity context = (FragmentActivity) request.getFragmentRef().get();
        if (context == null || context.isFinishing()) {
            return;
        }
        final BasePaymentFragment nextDisplay;
        if (isAuthRequest(request)) {
            nextDisplay = new ScannedDelegateFragment();
        } else if (isPurchaseRequest(request)) {
            // Purchase paths are refused here with -3, which finishes the caller even though
            // validateRequest accepts them.
            respondWithCode(-3);
            return;
        } else {
            nextDisplay = null;
        }
        if (nextDisplay != null) {
            // Copies the amount, brand and order number from the query arguments before the
            // transaction is committed, so they are set when the fragment starts.
            nextDisplay.transAmount = request.getArg("transAmt");
            nextDisplay.paymentBrand = request.getArg("paymentBrand");
            nextDisplay.orderNum = request.getArg("orderNum");
        }
        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container_payment, nextDisplay);
        ft.commit();
    }

    /**
     * Entry point for a parsed request. The busy check comes first, so a pending request is never
     * displaced. After it, the request is validated and queued.
     */
    public void handleRequest(DelegateRequest request) {

        if (requestQueue.isBusy()) {
            Log.e(TAG, "Device is busy");

            if (request != null) {
                Activity activity = (Activity) request.getFragmentRef().get();
                if (activity != null) {
                    // This caller is told the device is busy; the request already pending goes on.
                    DelegateResponse response = new DelegateResponse();
                    response.setResultCode(-1);
                    response.setMessage(RespCodeUtils.getRespMessage(-1));
                    finishWithResult(activity, -1, response);
                }
            }
            return;
        }

        if (null != request) {
            int validateCode = validateRequest(request);
            // The request is queued even when validation fails, which lets respondWithCode below
            // dequeue this same request and finish its own activity. For example, with no stored
            // token validateCode is -2: the request is queued, then dequeued, and its activity
            // finishes with RESULT_CANCELED.
            boolean queueSuccess = requestQueue.enqueue(request);
            if (validateCode == 0 && queueSuccess) {
                startAuth(request);
            } else {
                final String message = RespCodeUtils.getRespMessage(validateCode);
                Log.e(TAG, message);
                respondWithCode(validateCode);
            }
        }
    }

    /**
     * Brand checks compare the paymentBrand argument exactly and case-sensitively. A null request
     * or a missing argument gives false.
     */
    public boolean isAlipayRequest(DelegateRequest request) {
        return null != request && TextUtils.equals("ALP", request.getArg("paymentBrand"));
    }

    public boolean isBusy() {
        return requestQueue.isBusy();
    }

    public boolean isFpsRequest(DelegateRequest request) {
        return null != request && TextUtils.equals("FPS", request.getArg("paymentBrand"));
    }

    /**
     * Matches the URI path "purc" with at most one leading slash removed. "/purc" and "purc"
     * match, while "//purc" and "/purc/" do not.
     */
    public boolean isPurchaseRequest(DelegateRequest request) {
        if (request == null) {
            return false;
        }
        String path = request.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (TextUtils.equals("purc", path)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same matching as isPurchaseRequest, but for the path "paut". This is the only path
     * that startAuth turns into a payment screen.
     */
    public boolean isAuthRequest(DelegateRequest request) {
        if (request == null) {
            return false;
        }
        String path = request.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (TextUtils.equals("paut", path)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isWeChatRequest(DelegateRequest request) {
        return null != request && TextUtils.equals("WXP", request.getArg("paymentBrand"));
    }

    /**
     * Obtain interested parts from intent
     *
     * @param intent incoming intent
     * @return DelegateRequest if this is a interested intent, null otherwise
     */
    public DelegateRequest parseRequest(FragmentActivity activity, Intent intent) {
        if (null == intent) {
            return null;
        }
        // Parse delegated request
        if (!TextUtils.equals("android.intent.action.VIEW", intent.getAction())) {
            return null;
        }
        Uri data = intent.getData();
        if (data == null) {
            return null;
        } else {
            // Each query name maps to the single value that Uri.getQueryParameter returns, so a
            // repeated name keeps only its first value.
            DelegateRequest request = new DelegateRequest();
            request.setPath(data.getPath());
            Set<String> argNames = data.getQueryParameterNames();
            final Map<String, String> queryMap = new HashMap<>();
            for (String argName : argNames) {
                queryMap.put(argName, data.getQueryParameter(argName));
            }
            request.setArgs(queryMap);
            // The activity is held weakly, so a queued request does not keep a closed activity
            // alive. Later steps therefore check get() for null.
            request.setFragmentRef(new WeakReference<>(activity));
            return request;
        }
    }

    /**
     * Replies with the standard message for the code. The pending request is consumed either way.
     */
    public void respondWithCode(int errCode) {
        String message = RespCodeUtils.getRespMessage(errCode);
        respondWithMessage(errCode, message);
    }

    public void respondWithMessage(int respCode, String respMessage) {

        // Dequeuing happens before the activity check, so the slot is freed even when the caller
        // is gone. In that case only the log line records the lost reply.
        DelegateRequest request = requestQueue.dequeue();
        DelegateResponse response = new DelegateResponse();
        response.setResultCode(respCode);
        response.setMessage(respMessage);

        // Serialised only for the log line below, even when the request is null.
        String JsonRequest = JsonUtils.toJson2(request);
        if (null != request) {
            Activity activity = (Activity) request.getFragmentRef().get();
            if (null != activity) {
                finishWithResult(activity, respCode, response);
                return;
            }
        }
        Log.e(TAG, "Cannot response message :" + JsonRequest);
    }

    /**
     * Send the payment response upon finishing payment
     *
     * @param payResponse the response
     */
    public void respondWithPayResponse(QPResponse payResponse) {
        // The result code comes from classifying the payment response. Code 0 maps to RESULT_OK
        // and any other code to RESULT_CANCELED, and the full payment response travels inside the
        // JSON.
        DelegateRequest request = requestQueue.dequeue();
        if (null != request) {
            Activity activity = (Activity) request.getFragmentRef().get();
            if (activity != null) {
                DelegateResponse response = new DelegateResponse();
                response.setResponse(payResponse);
                response.setResultCode(RespCodeUtils.classifyRespCode(payResponse));
                finishWithResult(activity, RespCodeUtils.classifyRespCode(payResponse), response);
                return;
            }
        }
        Log.e(TAG, "Cannot response message :" + JsonUtils.toJson2(payResponse));
    }

    /**
     * Returns 0 when the request is acceptable. Otherwise it returns the code of the first failing
     * check, in this order: no token -2, null request or unknown path -3, unknown brand -5, empty
     * amount -4, currency mismatch -6, terminal mismatch -7, non-numeric or non-positive amount
     * -4.
     */
    public int validateRequest(DelegateRequest request) {

        // token valid
        if (TextUtils.isEmpty(UserSession.getToken2(EvoCashierApp.getInstance()))) {
            return -2;
        }

        if (null == request) {
            return -3;
        }

        if (isPurchaseRequest(request) || isAuthRequest(request)) {
        } else {
            return -3;
        }

        // A missing brand is accepted. Only a brand other than ALP, WXP or FPS fails.
        if (null != request.getArg("paymentBrand")) {
            if (isAlipayRequest(request) || isWeChatRequest(request) || isFpsRequest(request)) {
            } else {
                return -5;
            }
        }

        // amount valid
        String transAmt = request.getArg("transAmt");
        if (TextUtils.isEmpty(transAmt)) {
            return -4;
        }

        // Currency and terminal must equal the values stored for the session. Two nulls compare
        // equal under TextUtils.equals.
        if (!TextUtils.equals(
                UserSession.getCurrency2(EvoCashierApp.getInstance()),
                request.getArg("transCurrency"))) {
            return -6;
        }

        if (!TextUtils.equals(
                UserSession.getTermCode2(EvoCashierApp.getInstance()),
                request.getArg("termID"))) {
            return -7;
        }

        // The amount is parsed only after the currency and terminal checks, so "abc" with a wrong
        // currency yields -6, not -4. "0" and "-1" parse but give -4, while "12.50" passes.
        try {
            double amt = Double.parseDouble(transAmt);
            if (amt <= 0) {
                return -4;
            }
        } catch (NumberFormatException e) {
            return -4;
        }

        return 0;
    }
}
