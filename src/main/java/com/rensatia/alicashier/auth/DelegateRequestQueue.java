/*
 * One-slot store for the delegated request being served. enqueue succeeds only while the slot is
 * empty, dequeue empties it, and isBusy reports whether it is occupied. createRequest builds a
 * request directly from parallel key and value arrays.
 */
package com.rensatia.alicashier.auth;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class DelegateRequestQueue {

    private static final String TAG = "e";
    private final Queue<DelegateRequest> queue;

    DelegateRequestQueue() {
        this.queue = new ArrayDeque<>(1);
    }

    public static DelegateRequest createRequest(FragmentActivity context, String path, String[] keys, String[] values) {
        final DelegateRequest out = new DelegateRequest();
        out.setFragmentRef(new WeakReference<FragmentActivity>(context));
        out.setPath(path);
        final Map<String, String> args = new HashMap<>();
        // Arguments are copied only when both arrays exist and have equal length. For example, two
        // keys with one value give an empty map, not a partial one.
        if (keys != null && values != null && keys.length == values.length) {
            for (int i = 0; i < keys.length; ++i) {
                args.put(keys[i], values[i]);
            }
        }
        out.setArgs(args);

        return out;
    }

    boolean enqueue(final DelegateRequest request) {
        // Refuses when a request is already held, so the size never exceeds one. ArrayDeque
        // rejects a null request with NullPointerException.
        return !isBusy() && queue.add(request);
    }

    DelegateRequest dequeue() {
        // Returns null when the queue is empty. The log line shows the request's hash code, or
        // "unknown" when there is none.
        DelegateRequest request = queue.poll();
        Log.e(TAG, "DelegateRequest hashcode \uff1a" + (null == request ? "unknown" : request.hashCode()));
        return request;
    }

    // Only one request may be pending at a time
    boolean isBusy() {
        return queue.size() >= 1;
    }
}
