/*
 * Binder interface for the platform's preference store, with typed reads, typed writes and
 * removal, all by key. Each read returns its value wrapped in a RemoteServiceResult rather than
 * bare, while writes and remove return nothing. getAllKeys and getType let a caller find which
 * typed getter fits a stored key. Every call crosses into another process, so each may throw
 * RemoteException.
 */
package com.telbelia.preferences;

import android.os.IInterface;
import android.os.RemoteException;

import com.telbelia.preferences.internal.SharedPreferenceType;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

import java.util.List;

/**
 * The platform's shared preferences service, as AeviSharedPreferences and its editor call it.
 */
interface ISharedPreferencesService extends IInterface {

    RemoteServiceResult<List<String>> getAllKeys() throws RemoteException;

    /**
     * Tells which of the typed getters below matches the value stored under the key.
     */
    RemoteServiceResult<SharedPreferenceType> getType(String key) throws RemoteException;

    RemoteServiceResult<String> getString(String key) throws RemoteException;

    RemoteServiceResult<Integer> getInt(String key) throws RemoteException;

    RemoteServiceResult<Boolean> getBoolean(String key) throws RemoteException;

    RemoteServiceResult<Float> getFloat(String key) throws RemoteException;

    RemoteServiceResult<Long> getLong(String key) throws RemoteException;

    RemoteServiceResult<List<String>> getStringList(String key) throws RemoteException;

    void setString(String key, String value) throws RemoteException;

    void setInt(String key, int value) throws RemoteException;

    void setBoolean(String key, boolean value) throws RemoteException;

    void setFloat(String key, float value) throws RemoteException;

    void setLong(String key, long value) throws RemoteException;

    void setStringList(String key, List<String> value) throws RemoteException;

    /**
     * Deletes the key whatever type its value has.
     */
    void remove(String key) throws RemoteException;
}
