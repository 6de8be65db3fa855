/*
 * Generic hit builder that stores plain parameters in a map and, in a(), merges them with
 * finalizer output and numbered parameters from its lists and groups. Setters return T so subclass
 * calls chain; f_2, g_2 and i set &t in their constructors. a() copies the stored map, so building
 * does not change it and can be repeated.
 */
package com.google.android.gms.b;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class h<T extends h> {
    private Map<String, String> a = new HashMap<String, String>();
    Map<String, List<com.google.android.gms.b.m.a>> c = new HashMap<String, List<com.google.android.gms.b.m.a>>();
    List<com.google.android.gms.b.m.c_2> d;
    List<com.google.android.gms.b.m.a> e;
    com.google.android.gms.b.m.b_2 b;

    protected h() {
        this.d = new ArrayList<com.google.android.gms.b.m.c_2>();
        this.e = new ArrayList<com.google.android.gms.b.m.a>();
    }

    // Builds the hit parameters, adding numbered keys for each list and group.
    public Map<String, String> a() {
        // Plain parameters go in first, so a same key from the finalizer or any list overwrites
        // them.
        HashMap<String, String> hashMap = new HashMap<String, String>(this.a);
        com.google.android.gms.b.m.b_2 hitFinalizer = this.b;
        // Any finalizer that has been set adds its parameters to the build.
        if (hitFinalizer != null) {
            hashMap.putAll(hitFinalizer.a());
        }
        // Numbering starts at 1: the first supplier gets keys from p.f(1), the second from p.f(2),
        // and so on.
        int index = 1;
        for (com.google.android.gms.b.m.c_2 hitParamSupplier : this.d) {
            hashMap.putAll(hitParamSupplier.a(p.f(index)));
            ++index;
        }
        int sourceIndex = 1;
        Iterator<com.google.android.gms.b.m.a> iterator = this.e.iterator();
        while (iterator.hasNext()) {
            com.google.android.gms.b.m.a hitParamSource = iterator.next();
            hashMap.putAll(hitParamSource.a(p.d(sourceIndex)));
            ++sourceIndex;
        }
        // The counter restarts at 1 for groups. Each item key joins the group prefix p.i(index)
        // with the item suffix p.h(itemIndex), so the second item of the first group uses p.i(1)
        // plus p.h(2). Group numbers follow HashMap iteration order.
        index = 1;
        Iterator<Map.Entry<String, List<com.google.android.gms.b.m.a>>> entryIterator = this.c.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<com.google.android.gms.b.m.a>> entry = entryIterator.next();
            List<com.google.android.gms.b.m.a> list = entry.getValue();
            String prefix = p.i(index);
            int itemIndex = 1;
            for (com.google.android.gms.b.m.a hitParamSource : list) {
                String suffix = p.h(itemIndex);
                hashMap.putAll(hitParamSource.a(new StringBuilder(String.valueOf(prefix).length() + String.valueOf(suffix).length()).append(prefix).append(suffix).toString()));
                ++itemIndex;
            }
            // Only a non-empty group name is written, under the prefix plus nm; an unnamed group
            // gets its item keys alone.
            if (!TextUtils.isEmpty(entry.getKey())) {
                String nameSuffix = "nm";
                hashMap.put(new StringBuilder(String.valueOf(prefix).length() + "nm".length()).append(prefix).append(nameSuffix).toString(), entry.getKey());
            }
            ++index;
        }
        return hashMap;
    }

    public final T b(String name, String value) {
        // A null name is logged and ignored, and the builder is still returned so a chain
        // continues; a null value is stored as given.
        if (name != null) {
            this.a.put(name, value);
        } else {
            com.google.android.gms.analytics.internal.f_2.f("HitBuilder.set() called with a null paramName.");
        }
        return (T)this;
    }
}
