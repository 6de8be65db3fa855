/*
 * Injects keys and EMV parameters into the terminal. Keys go through the PIN input module: an RSA
 * public key, a main key protected by the key that randomKey refers to, and working keys under the
 * last stored main key index. AID and CA public key data go to the EMV module, and those methods
 * return false rather than throw when the device, module or data is missing. storeMainKey should
 * run before storeWorkKey, since it records the main key index that the working keys are loaded
 * under.
 */
package com.brarenor.pos.newland;

import android.content.Context;

import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.util.HexCodecUtil;
import com.newland.mtype.Device;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.RandomKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;

import java.security.PublicKey;

public class N900KeysLoader implements IPosKeysLoader<SecretKey> {
    
    private PinInput pinInput;
    private Device device;
    private Context context;
    /**
     * Must be assigned by the caller before storeMainKey, which passes its index as the
     * key-encryption key slot.
     */
    public RandomKey randomKey;
    /**
     * Stays -1 until storeMainKey records an index; until then storeWorkKey uses slot 4.
     */
    private int mainKeyIndex = -1;
    
    public N900KeysLoader(final Context context,final N900Connection n900Connection) {
        this.context = context;
        device = n900Connection.device;
        pinInput = n900Connection.pinInput;
    }
    
    /* (non-Javadoc)
     * @see com.brarenor.pos.IPosKeysLoader#storeRSA(java.security.PublicKey) 注入传入的公钥
     */
    @Override
    public boolean storeRSA(final PublicKey publicKey) throws Exception {
        if (publicKey == null) {
            throw new Exception("密钥为空");
        }
        boolean rsaresult = false;
        try {
            // The key goes in the encoded form returned by getEncoded(). A false result from the
            // device becomes an exception, so this method only ever returns true.
            rsaresult = pinInput.storeRSAKey(publicKey.getEncoded());
            if (!rsaresult) {
                throw new RuntimeException("RSA装载失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return rsaresult;
    }
    
    /* (non-Javadoc)
     * @see com.brarenor.pos.IPosKeysLoader#storeMainKey(com.brarenor.pos.bean.SecretKey) 注入传入的主密钥
     */
    @Override
    public boolean storeMainKey(final SecretKey secretKey) throws Exception {
        if (secretKey == null) {
            throw new Exception("密钥为空");
        }
        if (secretKey.getIndex()>255 || secretKey.getIndex()<1) {
            throw new Exception("密钥索引取值范围(1~255)");
        }
        if (secretKey.getKey() == null) {
            throw new Exception("密钥值为空");
        }
        byte[] mainKeyResult = null;
        // The index is recorded before the load, so it stays set even when the device then rejects
        // the key.
        mainKeyIndex = secretKey.getIndex();
        try {
        mainKeyResult = pinInput.loadMainKey(KekUsingType.MAIN_KEY, secretKey.getIndex(), secretKey.getKey(), secretKey.getCheckValue(), randomKey.getIndex());
        // Success means the encoded result matches [0]+, that is, every character is '0'.
        return HexCodecUtil.hexEncode(mainKeyResult, 0, mainKeyResult.length).matches("[0]+");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /* (non-Javadoc)
     * @see com.brarenor.pos.IPosKeysLoader#storeWorkKey(com.brarenor.pos.bean.SecretKey[]) 注入传入的工作密钥
     *      0<=keyType<=2
     */
    @Override
    public boolean storeWorkKey(final SecretKey... secretKey) throws Exception {
        boolean keyResult = false;
        // At least two keys are required. Each key is checked and loaded in turn, so when a later
        // key fails, the earlier ones have already been sent to the device.
        if (secretKey == null || secretKey.length < 2) {
            throw new Exception("密钥个数低于2");
        }
        int keyIndex = 0;
        for (SecretKey tempSecretkey : secretKey) {
            if (tempSecretkey.getIndex()>255 || tempSecretkey.getIndex()<1) {
                // Key positions in these messages count from zero.
                throw new Exception("第"+keyIndex+"把密钥异常:密钥索引取值范围(1~255)");
            }
            if (tempSecretkey.getKey() == null) {
                throw new Exception("第"+keyIndex+"把密钥异常:密钥值为空");
            }
            if (tempSecretkey.getKeyType()>2 || tempSecretkey.getKeyType()<0) {
                throw new Exception("第"+keyIndex+"把密钥异常:密钥类型取值范围(0~2)");
            }
            workKeyTypes[0] = WorkingKeyType.PININPUT;
            workKeyTypes[1] = WorkingKeyType.MAC;
            workKeyTypes[2] = WorkingKeyType.DATAENCRYPT;
            byte[] workKeyResult;
            try {
                // keyType indexes workKeyTypes, where 0 is a PIN key, 1 a MAC key and 2 a
                // data-encryption key. For example, a key of type 1 and index 3, after
                // storeMainKey with index 7, loads as a MAC key in slot 3 under main key 7.
                workKeyResult = pinInput.loadWorkingKey(workKeyTypes[tempSecretkey.getKeyType()], mainKeyIndex == -1 ? 4 : mainKeyIndex, tempSecretkey.getIndex(),
                        tempSecretkey.getKey(), tempSecretkey.getCheckValue());
                keyResult = HexCodecUtil.hexEncode(workKeyResult, 0, workKeyResult.length).matches("[0]+");
                if (!keyResult) {
                    throw new Exception("第"+keyIndex+"把密钥校验失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            keyIndex++;
        }
        // Reaching the end means every key matched, so the result is true.
        return keyResult;
    }
    
    
    /**
     * Lookup from keyType to working key type, filled inside the storeWorkKey loop before each
     * use.
     */
    private WorkingKeyType workKeyTypes[] = new WorkingKeyType[3];
    
    @Override
    public boolean addAIDWithDataSource(final byte[] aidDataScource) throws Exception {
        boolean result = false;
        if (device == null) {
            return false;
        }
        EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
        if (emvModule == null) {
            return false;
        }
        // The module is initialized before the data is checked, so a null argument still
        // initializes it before false is returned.
        emvModule.initEmvModule(context);
        if (aidDataScource == null) {
            return false;
        }
        //加载AID到设备存储区
        result = emvModule.addAIDWithDataSource(aidDataScource);

        return result;
    }
    
    @Override
    public synchronized boolean addCAPublicKey(final byte[] capkEndCode, final CAPublicKey caPublicKey) throws Exception {
        boolean result = false;
        if (device == null) {
            return false;
        }
        EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
        if (emvModule == null) {
            return false;
        }

        if (caPublicKey == null || capkEndCode == null) {
            return false;
        }
        try {
            emvModule.initEmvModule(context);
            //加载CAPK到设备存储区
            result = emvModule.addCAPublicKey(capkEndCode, caPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    @Override
    public boolean addCAPublicKeyWithDataSource(final byte[] capkDataSource) throws Exception {
        boolean result = false;
        if (device == null) {
            return false;
        }
        EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
        if (emvModule == null) {
            return false;
        }
        try {
            // Null data and any exception from the add both give false.
            if (capkDataSource == null) {
               return false;
            }
            //加载CAPK到设备存储区
            result = emvModule.addCAPublicKeyWithDataSource(capkDataSource);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

}
