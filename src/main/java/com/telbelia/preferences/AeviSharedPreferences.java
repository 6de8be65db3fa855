/*
 * Presents a remote preference service through the Android SharedPreferences interface by copying
 * every entry into a local map once, at construction. Loading asks the service for all keys, then
 * each key's type, then its value through the matching typed getter. All getters answer from that
 * map alone. edit hands the same map and listener list to an editor, whose commit writes to the
 * service and updates the map, so later reads see committed values.
 */
package com.telbelia.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.telbelia.helpers.services.AeviServiceConnectionException;
import com.telbelia.preferences.internal.SharedPreferenceType;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reference implementation of the Android {@link android.content.SharedPreferences} API using the AeVi Services platform.
 */
class AeviSharedPreferences implements SharedPreferences
{
    private static final String TAG = AeviSharedPreferences.class.getSimpleName();

    /**
     * Snapshot of every key and value, filled once at construction; later reads never go back to
     * the service, and an editor's commit writes its changes into it.
     */
    private final Map<String, Object> store = new HashMap<>();
    /**
     * Copy-on-write list shared with every editor from edit; commits iterate a snapshot, so a
     * listener may unregister itself inside its callback.
     */
    private final List<OnSharedPreferenceChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    private final ISharedPreferencesService service;
    private final Context context;

    /**
     * Loading makes one service call for the key list plus two per key, so ten keys cost 21 calls;
     * if loading throws, no instance is produced.
     */
    AeviSharedPreferences(ISharedPreferencesService service, Context context)
    {
        this.service = service;
        this.context = context;
        constructInternalStore();
    }

    /**
     * The first error result, whether for the key list, a type or a value, is converted by
     * toException and thrown, ending the load; a type without a case raises IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private void constructInternalStore()
    {
        try
        {
            RemoteServiceResult<List<String>> allKeysResult = service.getAllKeys();
            if(allKeysResult.isError())
            {
                throw allKeysResult.getError().toException();
            }

            for(String key : allKeysResult.getResult())
            {
                RemoteServiceResult<SharedPreferenceType> typeResult = service.getType(key);
                if(typeResult.isError())
                {
                    throw typeResult.getError().toException();
                }

                SharedPreferenceType type = typeResult.getResult();

                RemoteServiceResult<?> dataResult;
                switch(type)
                {
                    case STRING:
                        dataResult = service.getString(key);
                        break;
                    case INT:
                        dataResult = service.getInt(key);
                        break;
                    case BOOLEAN:
                        dataResult = service.getBoolean(key);
                        break;
                    case FLOAT:
                        dataResult = service.getFloat(key);
                        break;
                    case LONG:
                        dataResult = service.getLong(key);
                        break;
                    case STRING_LIST:
                        dataResult = service.getStringList(key);
                        break;
                    default:
                        throw new IllegalStateException("unknown shared preference type " + type.toString());
                }

                if(dataResult.isError())
                {
                    throw dataResult.getError().toException();
                }
                // string lists are held as sets, as the SharedPreferences API expects
                if(dataResult.getResult() instanceof List)
                {
                    // Duplicates collapse here: a stored list [a, b, a] becomes the set {a, b},
                    // and list order is lost.
                    store.put(key, new HashSet<>((List) dataResult.getResult()));
                }
                else
                {
                    store.put(key, dataResult.getResult());
                }
            }
        }
        catch(RemoteException e)
        {
            // Only RemoteException is wrapped; it is logged and rethrown as
            // AeviServiceConnectionException, which the constructor can throw without a throws
            // clause.
            Log.e(TAG, "Failed to load the shared preferences due to a remote exception", e);
            throw new AeviServiceConnectionException(
                    "Failed to load the shared preferences due to a remote exception", e);
        }
    }

    @Override
    public boolean contains(String s)
    {
        return store.containsKey(s);
    }

    @Override
    public Editor edit()
    {
        // The editor receives the live store plus the shared listener list; its own copy of the
        // values is taken in its constructor.
        return new AeviSharedPreferencesEditor(service, store, changeListeners, this);
    }

    @Override
    public Map<String, ?> getAll()
    {
        // A read-only view of the live map, not a copy, so values committed later show through it.
        return Collections.unmodifiableMap(store);
    }

    /**
     * Each getter returns the default only when the key is absent; a key of another type fails the
     * cast, e.g. getInt on a key loaded as LONG throws ClassCastException.
     */
    @Override
    public boolean getBoolean(String s, boolean b)
    {
        if(store.containsKey(s))
        {
            return (Boolean) store.get(s);
        }
        return b;
    }

    @Override
    public float getFloat(String s, float v)
    {
        if(store.containsKey(s))
        {
            return (Float) store.get(s);
        }
        return v;
    }

    @Override
    public int getInt(String s, int i)
    {
        if(store.containsKey(s))
        {
            return (Integer) store.get(s);
        }
        return i;
    }

    @Override
    public long getLong(String s, long l)
    {
        if(store.containsKey(s))
        {
            return (Long) store.get(s);
        }
        return l;
    }

    @Override
    public String getString(String s, String s2)
    {
        if(store.containsKey(s))
        {
            return (String) store.get(s);
        }
        return s2;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String s, Set<String> set)
    {
        if(store.containsKey(s))
        {
            return (Set<String>) store.get(s);
        }
        return set;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
    {
        // Registering a listener twice makes it run twice per change; one unregister removes one
        // entry.
        changeListeners.add(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
    {
        changeListeners.remove(onSharedPreferenceChangeListener);
    }
}
