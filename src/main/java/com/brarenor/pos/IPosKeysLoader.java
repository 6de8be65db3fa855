/*
 * Loads key material: a main key, varargs work keys, an RSA key, and CA public keys or AIDs. Each
 * reports success as a boolean and may throw.
 */
package com.brarenor.pos;

import com.newland.mtype.module.common.emv.CAPublicKey;

import java.security.PublicKey;

public interface IPosKeysLoader<T> {
  boolean storeMainKey(T mainKey) throws Exception;
  boolean storeWorkKey(T... workKey) throws Exception;
  boolean storeRSA(PublicKey publicKey) throws Exception;
  boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey) throws Exception;
  boolean addAIDWithDataSource(byte[] dataSource) throws Exception;
  boolean addCAPublicKeyWithDataSource(byte[] dataSource) throws Exception;
}
