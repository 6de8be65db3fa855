/*
 * Collects pending changes in a private copy of the preferences' map and pushes the differences to
 * the remote service on commit. put, remove and clear touch only that copy. commit compares it
 * with the shared map key by key, writes new or changed values, removes dropped keys, and updates
 * the map and notifies listeners for each key it changes.
 */
package com.telbelia.preferences;

import android.content.SharedPreferences;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reference implementation of the {@link SharedPreferences.Editor} interface using the AeVi Services platform.
 */
class AeviSharedPreferencesEditor implements SharedPreferences.Editor
{
    private static final String TAG = AeviSharedPreferencesEditor.class.getSimpleName();

    private final ISharedPreferencesService service;
    /**
     * The preferences' own store; commit diffs newValues against it and writes each change into
     * it before the listeners hear of it.
     */
    private final Map<String, Object> currentValues;
    private final Map<String, Object> newValues;
    private List<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners;
    private SharedPreferences sharedPreferences;

    AeviSharedPreferencesEditor(ISharedPreferencesService service, Map<String, Object> currentValues,
                                       List<SharedPreferences.OnSharedPreferenceChangeListener> changeListeners,
                                       SharedPreferences sharedPreferences)
    {
        this.service = service;
        this.currentValues = currentValues;
        this.changeListeners = changeListeners;
        this.sharedPreferences = sharedPreferences;
        // The copy reflects the shared map as of edit(); commit treats every difference from the
        // map at commit time as a change.
        newValues = new HashMap<>(currentValues);
    }

    /**
     * Listeners run in registration order with the owning preferences object; one that throws ends
     * the commit.
     */
    private void notifyListeners(String key)
    {
        for(SharedPreferences.OnSharedPreferenceChangeListener listener : changeListeners)
        {
            listener.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    /**
     * The setter is chosen by runtime class; a set goes out as a list in its iteration order,
     * reversing the conversion made on load.
     */
    private void writeValue(String key, Object value) throws RemoteException
    {
        if(value instanceof Integer)
        {
            service.setInt(key, (Integer) value);
        }
        else if(value instanceof Boolean)
        {
            service.setBoolean(key, (Boolean) value);
        }
        else if(value instanceof Long)
        {
            service.setLong(key, (Long) value);
        }
        else if(value instanceof Float)
        {
            service.setFloat(key, (Float) value);
        }
        else if(value instanceof String)
        {
            service.setString(key, (String) value);
        }
        else if(value instanceof Set)
        {
            service.setStringList(key, new ArrayList<>((Set) value));
        }
        else
        {
            // Unreachable through the put methods.
            throw new IllegalArgumentException(String.format("value of type %s is not recognized", value.getClass()));
        }
    }

    @Override
    public SharedPreferences.Editor putString(String s, String s2)
    {
        // A null string or set acts like remove, so committing it deletes the key from the
        // service.
        if(s2 == null)
        {
            newValues.remove(s);
        }
        else
        {
            newValues.put(s, s2);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String s, Set<String> set)
    {
        if(set == null)
        {
            newValues.remove(s);
        }
        else
        {
            newValues.put(s, set);
        }
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(String s, int i)
    {
        // Values are boxed, so putInt(k, 5) on a key stored as 5L counts as a change, since
        // Integer never equals Long.
        newValues.put(s, i);
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(String s, long l)
    {
        newValues.put(s, l);
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(String s, float v)
    {
        newValues.put(s, v);
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(String s, boolean b)
    {
        newValues.put(s, b);
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(String s)
    {
        newValues.remove(s);
        return this;
    }

    @Override
    public SharedPreferences.Editor clear()
    {
        newValues.clear();
        return this;
    }

    @Override
    public boolean commit()
    {
        // The union covers added, changed and removed keys. Stored {a=1, b=2} with pending {a=1,
        // c=3}: a is skipped, c is written, b is removed, giving two listener calls.
        Set<String> keys = new HashSet<>(newValues.keySet());
        keys.addAll(currentValues.keySet());

        try
        {
            for(String key : keys)
            {
                // Unchanged values are skipped, so no write and no listener call happen for them.
                if(newValues.containsKey(key) && currentValues.containsKey(key) &&
                        !newValues.get(key).equals(currentValues.get(key)))
                {
                    writeValue(key, newValues.get(key));
                    currentValues.put(key, newValues.get(key));
                    notifyListeners(key);
                }
                if(newValues.containsKey(key) && !currentValues.containsKey(key))
                {
                    writeValue(key, newValues.get(key));
                    currentValues.put(key, newValues.get(key));
                    notifyListeners(key);
                }
                // Only keys held solely by the shared map reach here.
                if(!newValues.containsKey(key))
                {
                    service.remove(key);
                    currentValues.remove(key);
                    notifyListeners(key);
                }
            }

            return true;
        }
        catch(RemoteException e)
        {
            // Keys handled before the failure stay written on the service and in the shared map;
            // the rest are left undone.
            return false;
        }
    }

    @Override
    public void apply()
    {
        // Runs on the caller's thread and discards the result, so a failed write gives no signal.
        commit();
    }
}
