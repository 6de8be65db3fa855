/*
 * Parcelable request holding a path and string arguments, plus a weak reference to a
 * FragmentActivity that stays with the in-memory object only. writeToParcel and the Parcel
 * constructor share one layout: the path, the entry count, then each key followed by its value.
 */
package com.rensatia.alicashier.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DelegateRequest implements Parcelable {

    private String path;
    private Map<String, String> args;
    /**
     * Not written to the parcel, so a request rebuilt from a parcel has a null reference; being
     * weak, it does not keep the activity alive.
     */
    private transient WeakReference<FragmentActivity> fragmentRef;

    public DelegateRequest() {
    }

    protected DelegateRequest(Parcel in) {
        path = in.readString();
        // The count written by writeToParcel sizes the map, so a request with no arguments comes
        // back with an empty, non-null map.
        int count = in.readInt();
        args = new HashMap<>(count);
        for (int i = 0; i < count; i ++) {
            String key = in.readString();
            String value = in.readString();
            args.put(key, value);
        }
    }

    public String getPath() {
        return path;
    }

    public WeakReference<FragmentActivity> getFragmentRef() {
        return fragmentRef;
    }

    public static final Creator<DelegateRequest> CREATOR = new Creator<DelegateRequest>() {
        @Override
        public DelegateRequest createFromParcel(Parcel in) {
            return new DelegateRequest(in);
        }

        @Override
        public DelegateRequest[] newArray(int size) {
            return new DelegateRequest[size];
        }
    };

    public void setArgs(Map<String, String> args) {
        this.args = args;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // args must be non-null here. For path "pay" and args {"k":"v"}, the parcel holds "pay",
        // 1, "k", "v".
        dest.writeInt(args.size());
        for (Map.Entry<String, String> entry : args.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public void setFragmentRef(WeakReference<FragmentActivity> fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    public String getArg(String key) {
        if (args != null) {
            return args.get(key);
        }
        return null;
    }

    @Override
    public String toString() {
        return "DelegateRequest{" +
                "path='" + path + '\'' +
                ", args=" + args +
                '}';
    }
}
