/*
 * Drives terminal key and parameter management over ISO messages for an N900 device. It builds the
 * transaction APIs, then downloads an RSA public key, a terminal master key and working keys. It
 * also loads EMV AID parameters and CA public keys into an IPosKeysLoader. initForN900 must run
 * first, and loadMainKey depends on the TLV map kept by downLoadRSA. The AID and CA key flows
 * share the params map and the KeyList indexes: each status upload returns a code in field 62 that
 * leads to another upload, a per-item download loop or nothing, and a completion status is sent
 * once every listed item has been loaded.
 */
package com.brarenor.pos.sdk.manage;

import android.content.Context;
import android.util.Log;

import com.brarenor.core.TransactionApi;
import com.brarenor.core.iso.IsoResponse;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.util.HexUtil;
import com.brarenor.core.util.RsaKeyBuilder;
import com.brarenor.pos.IPosKeysLoader;
import com.brarenor.pos.Pos;
import com.brarenor.pos.bean.SecretKey;
import com.brarenor.pos.newland.N900Connection;
import com.brarenor.pos.sdk.constant.KeyList;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.pin.RandomKey;
import com.newland.mtype.util.ISOUtils;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ManageApi {


    private static final String TAG = ManageApi.class.getSimpleName();

    /**
     * Kept from initForN900 so the lazy getters can rerun it; loadWorkKey also passes it to
     * SharedPreferencesUtils to build the serial number.
     */
    private Context context;

    /**
     * Kept from initForN900; loadMainKey reaches the key loader and PIN input through it, and the
     * lazy getters reuse it.
     */
    private Pos pos;

    /**
     * Random key most recently fetched by loadMainKey; the same object is also assigned to the Pos
     * key loader's randomKey field.
     */
    private RandomKey randomKey;

    /**
     * Built by initForN900 from the same generator and calculators as the other two APIs; in this
     * class it is only read through its getter.
     */
    private TransactionApi ICCardTransactionApi;

    /**
     * Built like the IC card API, but as a CILTransactionNCCardApi.
     */
    private TransactionApi NFCCardTransactionApi;

    /**
     * TLV tags of field 62 from the last approved RSA download. loadMainKey adds DF23 and DF24 to
     * this same map and sends it back, so the map is null until downLoadRSA succeeds.
     */
    private Map<String, String> tlvTags62;

    /**
     * Used by every download, sign-in and status call below; setTransactionApi can replace it.
     */
    private TransactionApi transactionApi;
    
    /**
     * ic卡下载成功aid数量标识
     */
    private int countAID=0;
    
    /**
     * Number of CA public keys loaded in the current pass of transmitPosPublickeyParameter; reset
     * to zero at the start of each pass.
     */
    private int countICkey=0;
    
    /**
     * Cleared by AidComplete when the loader rejects an AID, which ends the AID download loop
     * early; set back to true at the start of each pass.
     */
    private boolean aidFlag=true;
    
    /**
     * Same role as aidFlag, for the CA public key loop.
     */
    private boolean publiKeyFlag=true;
    
    /**
     * 报文参数设置
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    
    /**
     * Single shared instance, created on the first call to getManageApi.
     */
    private static ManageApi manageApi;

    private ManageApi() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ManageApi getManageApi() {
        if (manageApi == null)
            manageApi = new ManageApi();
        return manageApi;
    }

    /**
     * Builds the three transaction APIs so they share one serial number generator, one MAC
     * calculator and one message calculator, all tied to the connection's PIN input. Throws
     * RuntimeException while any API is still null, for example when the connection is null and no
     * setter supplied one earlier.
     */
    public void initForN900(Pos pos, Context context) throws Exception {


        this.pos = pos;
        this.context = context;

        N900Connection connection = pos.getN900Connection();

        // With no connection the fields keep their earlier values, so an API supplied through a
        // setter still passes the checks below.
        if (connection != null) {
            N900MacCalculator n900MacCalculator = new N900MacCalculator(connection
                    .pinInput);
            N900MessageCalculator n900MessageCalculator = new N900MessageCalculator(
                    connection.pinInput);
            N900SerialNumGenerator generator = new N900SerialNumGenerator(context);


            transactionApi = new CILTransactionApi(generator,
                    n900MacCalculator, n900MessageCalculator);
            ICCardTransactionApi = new CILTransactionICCardApi(
                    generator, n900MacCalculator, n900MessageCalculator);
            NFCCardTransactionApi = new CILTransactionNCCardApi(
                    generator, n900MacCalculator, n900MessageCalculator);

        }

        if (transactionApi == null) {
            throw new RuntimeException("transactionApi 接口初始化失败");
        }
        if (ICCardTransactionApi == null) {
            throw new RuntimeException("ICCardTransactionApi 接口初始化失败");
        }
        if (NFCCardTransactionApi == null) {
            throw new RuntimeException("NFCCardTransactionApi 接口初始化失败");
        }

    }

    /**
     * Initialises on first use with the stored pos and context. Any exception is printed and
     * swallowed, so the result can still be null.
     */
    public TransactionApi getTransactionApi() {
        if (transactionApi == null) {
            try {
                initForN900(pos, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return transactionApi;
    }

    /**
     * Replaces the API used by all management calls; a later initForN900 with a live connection
     * overwrites it.
     */
    public void setTransactionApi(TransactionApi transactionApi) {
        this.transactionApi = transactionApi;
    }

    public TransactionApi getICCardTransactionApi() {
        if (ICCardTransactionApi == null) {
            try {
                initForN900(pos, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ICCardTransactionApi;
    }

    public void setICCardTransactionApi(TransactionApi iCCardTransactionApi) {
        ICCardTransactionApi = iCCardTransactionApi;
    }

    public TransactionApi getNFCCardTransactionApi() {
        if (NFCCardTransactionApi == null) {
            try {
                initForN900(pos, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return NFCCardTransactionApi;
    }

    public void setNFCCardTransactionApi(TransactionApi nFCCardTransactionApi) {
        NFCCardTransactionApi = nFCCardTransactionApi;
    }

    /**
     * Requests the RSA key download and builds the key from tags DF04 and DF02 of field 62 when
     * field 39 is 00. Returns null when the response is missing or declined, or lacks field 62 or
     * its TLV tags. An error carried in the response is rethrown.
     */
    public PublicKey downLoadRSA() throws Exception {
        PublicKey publicKey = null;

        IsoResponse apiResult = transactionApi.downloadRSA();

        if (apiResult != null && apiResult.getError() != null) {
            throw apiResult.getError();
        }

        if (apiResult != null && apiResult.getResponse() != null) {
            // Response code 00 in field 39 marks approval; any other code only logs.
            if ("00".equals(apiResult.getResponse().getField(39).getValue())) {
                IsoField f62 = apiResult.getResponse().getField(62);
                if (f62 != null) {

                    Log.i(TAG, "RSA下载成功");
                    // Kept for loadMainKey, which extends this map and resends it.
                    tlvTags62 = f62.getTlvTags();
                    if (tlvTags62 == null) {
                        Log.i(TAG, "tlvTags62为空");
                    } else {
                        try {
                            RSAPublicKey rsaPublicKey = RsaKeyBuilder.buildPublicKey(tlvTags62.get("DF04"), tlvTags62.get("DF02"));
                            publicKey = rsaPublicKey;
                        } catch (Exception e) {
                            Log.i(TAG, "生成公钥异常:" + e.getMessage());
                            // A key build failure is logged and rethrown, so a bad key surfaces as
                            // an exception rather than as null.
                            throw e;
                        }

                    }

                } else {
                    Log.i(TAG, "RSA下载失败");
                }
            } else {
                Log.i(TAG, "RSA下载失败");
            }

        }
        return publicKey;
    }

    /**
     * Sends a fresh device random key to the host and returns the master key the host sends back.
     * downLoadRSA must have succeeded first, because the key value and check value are written
     * into tlvTags62 as DF23 and DF24 before the TMK request.
     */
    public SecretKey loadMainKey() throws Exception {
        SecretKey encryKey = null;

        // Fetches the random key from the PIN module and records it both here and on the Pos key
        // loader.
        randomKey = pos.getN900KeysLoader().randomKey = pos.getN900Connection().pinInput.getRandomKey();
        String km = HexUtil.toHexString(randomKey.getKeyValue(), 0, randomKey.getKeyValue().length);
        tlvTags62.put("DF23", km);

        String checkValue = HexUtil.toHexString(randomKey.getCheckValue(), 0, randomKey.getCheckValue().length);
        // Only the first 8 hex characters of the check value, that is 4 bytes, are sent.
        checkValue = checkValue.substring(0, 8);
        tlvTags62.put("DF24", checkValue);

        // The request carries the whole RSA TLV map, including DF04 and DF02 from the download,
        // plus the two new tags.
        IsoResponse apiResult = transactionApi.downloadTMK(tlvTags62);

        if (apiResult != null && apiResult.getError() != null) {
            throw apiResult.getError();
        }

        if (apiResult != null && apiResult.getResponse() != null) {
            if ("00".equals(apiResult.getResponse().getField(39).getValue())) {

                IsoField f62 = apiResult.getResponse().getField(62);

                Map<String, String> tlvTagsMap = f62.getTlvTags();

                String hexkeyValue = tlvTagsMap.get("DF21");
                String key_check_value = tlvTagsMap.get("DF22");

                // DF21 holds the key value and DF22 its check value, both in hex. The result stays
                // null unless field 39 is 00.
                encryKey = new SecretKey(0, 4, ISOUtils.hex2byte(hexkeyValue), ISOUtils.hex2byte(key_check_value));

            }
        }

        return encryKey;
    }

    /**
     * Asks the host to start using the master key. The result is true whenever the call does not
     * throw: field 39 is not checked, and only an error carried in the response is rethrown.
     */
    public boolean startUseTMK() throws Exception {
        boolean isActived = true;

        IsoResponse apiResult = transactionApi.startUseTMK();

        if (apiResult != null && apiResult.getError() != null) {
            throw apiResult.getError();
        }

        return isActived;
    }

    /**
     * Signs in with a new field 11 serial number and, when field 39 is 00, splits the working keys
     * out of field 62; returns null otherwise.
     */
    public SecretKey[] loadWorkKey() throws Exception {
        SecretKey[] secretKeys = null;

        Map<String, String> headersParam = new HashMap<String, String>();
        headersParam.put("F11_SERIAL_NUM", SharedPreferencesUtils.generateSerialNum(context));

        IsoResponse apiResult = transactionApi.signIn(headersParam);

        if (apiResult != null && apiResult.getError() != null) {
            throw apiResult.getError();
        }

        if (apiResult != null && apiResult.getResponse() != null) {
            if ("00".equals(apiResult.getResponse().getField(39).getValue())) {
                String workKeyHex = apiResult.getResponse().getField(62).getValue();
                // Key slots for the PIN, MAC and track keys; slot 101 is the one N900MacCalculator
                // uses for MAC calculation.
                int[] workKeyIndexs = {10, 101, 150};
                // Field 62 is read at fixed hex offsets: PIN key at 0-32 (16 bytes) with its check
                // at 32-40, MAC key at 40-56 (8 bytes) with its check at 72-80. Characters 56-72
                // are skipped. The field must hold at least 80 characters or substring throws.
                String pinkey = workKeyHex.substring(0, 32);
                String pincheck = workKeyHex.substring(32, 40);
                String mackey = workKeyHex.substring(40, 56);
                String maccheck = workKeyHex.substring(72, 80);

                // A field of 120 or more characters also carries a 16-byte track key at 80-112 and
                // its check at 112-120, giving three keys. For example, an 80-character field
                // yields only the PIN and MAC keys.
                if (workKeyHex.length() >= 120) {
                    String trackkey = workKeyHex.substring(80, 112);
                    String trackCheck = workKeyHex.substring(112, 120);

                    secretKeys = new SecretKey[]{new SecretKey(0, workKeyIndexs[0], ISOUtils.hex2byte(pinkey),
                            ISOUtils.hex2byte(pincheck)), new SecretKey(1, workKeyIndexs[1], ISOUtils.hex2byte(mackey),
                            ISOUtils.hex2byte(maccheck)), new SecretKey(2, workKeyIndexs[2], ISOUtils.hex2byte(trackkey),
                            ISOUtils.hex2byte(trackCheck))};

                } else {
                    secretKeys = new SecretKey[]{new SecretKey(0, workKeyIndexs[0], ISOUtils.hex2byte(pinkey),
                            ISOUtils.hex2byte(pincheck)), new SecretKey(1, workKeyIndexs[1], ISOUtils.hex2byte(mackey),
                            ISOUtils.hex2byte(maccheck))};
                }
            }
        }

        return secretKeys;
    }

    /**
     * Status codes read from field 62 of a status upload: 30 means nothing to download, 31 means
     * everything fits in one message, 32 means more indexes follow, and 33 means this is the final
     * part.
     */
    private final String NOKEYDOWN="30";
    
    private final String DOWNKEYONCE="31";
    
    private final String DOWNONKEYFORMORE="32";
    
    private final String DOWNONKEYOVER="33";
    
    /**
     * IC卡AID参数上送命令
     * @throws Exception 
     */
    public void loadAidParamter(IPosKeysLoader loader) throws Exception{
    
        // Starts AID loading from a clean state: params, both counters and the recorded AID
        // indexes are cleared. The first status upload is then sent with code 382 and status 100.
        params.clear();
        countAID=0;
        countICkey=0;
        KeyList.getInstance().clearparamterKeyindex();
        /**
         * POS状态上送，开始AID参数下载
         */
        params.put("F60_3_NETWORK_MANAGE_CODE", "382");
       
        /**
         * 上送状态代码
         */
        params.put("F62_TERMINAL_STATUS", "100");
        
        try {
            uploadPosParamterStatus(params, loader);
        } catch (Exception e) {
            throw e;
        }
       
    }
    
    
    /**
     * IC卡公钥参数上送命令
     * @throws Exception 
     */
    public void loadICPublicKey(IPosKeysLoader loader) throws Exception{
    
        // Same reset as loadAidParamter, but for CA keys and with start code 372; the counters are
        // left alone here, and countICkey is reset when downloading starts.
        params.clear();
        KeyList.getInstance().clearpublickeyKeyindex();
        /**
         * POS状态上送，开始公钥下载
         */
        params.put("F60_3_NETWORK_MANAGE_CODE", "372");
       
        /**
         * 上送状态代码
         */
        params.put("F62_TERMINAL_STATUS", "100");
        
        try {
           uploadPosPublickeyStatus(params, loader);
        } catch (Exception e) {
            throw e;
        }
       
    }
    
    /**
     * IC卡AID参数状态上送
     * @param params
     * @throws Exception 
     */
    private void uploadPosParamterStatus(HashMap<String, String> params, IPosKeysLoader loader) throws Exception{
        // Uploads the terminal status, records the AID indexes from field 62 in KeyList and acts
        // on the status code. Codes 31 and 33 switch the message to 380 and download every
        // recorded AID. Code 32 uploads again, recursing until the host sends another code. Code
        // 30, unknown codes and a non-00 field 39 end here.
        IsoResponse apiResult = transactionApi.uPLoadPosStatus(params);
        
        if(apiResult != null && apiResult.getError() != null){
            throw apiResult.getError();
        }
        
        if (apiResult != null && apiResult.getResponse() != null) {
            if (apiResult.getResponse().getField(39).getValue().equals("00")) {
                try {
                    IsoField output62 = apiResult.getResponse().getField(62);
                    String hasParamterNo = output62.getStatusCode();
                    KeyList.getInstance().addparamterKeyindex(output62.getKeyIndexes());
                    switch (hasParamterNo) {
                    case NOKEYDOWN:
                        /**
                         * 无AID 参数需要下载
                         */
                        Log.i(TAG, "没有参数需要下载");
                        break;
                        
                    case DOWNKEYONCE:
                        /**
                         * AID 参数需要下载 且一个报文可以装下所有参数
                         */
                        Log.i(TAG, "参数需要下载且一个报文可以装下所有公钥");
                        /**
                         * AID参数下载
                         */
                        params.put("F60_3_NETWORK_MANAGE_CODE", "380");
                        transmitPosParamterParameter(params, loader);
                      
                        
                        break;
                        
                    case DOWNONKEYFORMORE:
                        /**
                         * AID 参数需要下载，且报文装载不下所有的参数，需要再次发起请求
                         */
                        Log.i(TAG, "有参数需要下载，且还需要再次发起请求");
                        int paramterNum = ( (ArrayList<String>)KeyList.getInstance().getparamterKeyindex().get("9F06")).size();
                        
                        // The next status is 1 followed by the number of AIDs recorded so far,
                        // padded to two digits: 7 recorded AIDs give 107 and 12 give 112, while
                        // 100 or more give four characters.
                        String f62 = "1" + String.format(Locale.ROOT, "%02d", paramterNum);
                        
                        params.put("F62_TERMINAL_STATUS", f62);
                       
                        uploadPosParamterStatus(params, loader);
                        
                        break;
                        
                    case DOWNONKEYOVER:
                        /**
                         * AID 参数需要下载，且是最后一个报文
                         */
                        Log.i(TAG, "有参数需要下载，且是最后一个报文");
                        
                        params.put("F60_3_NETWORK_MANAGE_CODE", "380");
                        transmitPosParamterParameter(params, loader);
                        
                        break;
                    default:
                        break;
                    }
                    
                } catch (Exception e) {
                    throw e;
                }
            }else{
                String failError="AID参数状态上送失败!";
                Log.i(TAG, failError);
            }
        }
    }
    
     
    
    
    /**
     * AID参数下载  
     * @param params
     * @throws Exception 
     */
    private void transmitPosParamterParameter(HashMap<String, String> params, IPosKeysLoader loader) throws Exception{
        // Requests each recorded AID in order, placing it in params under 9F06. A non-00 reply is
        // logged and that AID is skipped, a null response ends the loop and an error is rethrown.
        // The loop also stops once AidComplete clears aidFlag.
        ArrayList<String> aids = KeyList.getInstance().getparamterKeyindex().get("9F06");
        // 清空请求之前计算的AID的标识数//
        countAID=0;
        // 重置继续下载标志
        aidFlag=true;
        for (int counts = 0; counts < aids.size() && aidFlag; counts++) {
            
            params.put("9F06", aids.get(counts));
            IsoResponse apiResult = transactionApi.mSendPosParamterParameter(params);
            
            if(apiResult != null && apiResult.getError() != null){
                throw apiResult.getError();
            }
           
            if (apiResult != null && apiResult.getResponse() != null) {
                
                if ("00".equals(apiResult.getResponse().getField(39).getValue())) { 
                    
                    try {
                        AidComplete(apiResult.getResponse(), loader);
                    } catch (Exception e) {
                        throw e;
                    }
                } else {
                    
                    String failString= "AID参数下载失败!" + apiResult.getResponse().getField(39).getValue();
                    Log.i(TAG, failString);
                }
            }else{
                
                break;   
            }
        }
    }
    
    
    /**
     * 写入下载的AID参数，全部装载完成后上送结束状态
     * @throws Exception 
     */
    private synchronized void AidComplete(IsoMessage apiResult, IPosKeysLoader loader) throws Exception {
       
            // Passes field 62, hex-decoded, to the loader as one AID; a rejection clears aidFlag,
            // which stops the download loop.
            IsoField output62 = apiResult.getField(62);
            output62.getStatusCode();

            // 写入aid
            boolean isAddAidSuccess;
            try {
                Log.d(TAG,output62.getValue());
                isAddAidSuccess = loader.addAIDWithDataSource(ISOUtils.hex2byte(output62.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            // Completion is sent only when the count of loaded AIDs equals the number of recorded
            // 9F06 entries; with 3 AIDs, the third success sends it. If any AID was skipped on a
            // non-00 reply, the count never matches and no completion is sent in that pass.
            if (isAddAidSuccess) {
                // 所有AID都装载完成以后再上送结束状态
                countAID += 1;
                Log.i(TAG, "AIDPOS状态Paramterindexnumber"
                        + KeyList.getInstance().getParamterKeyindex()
                                .get("9F06").size() + ",countAID"
                        + countAID);
                
                if (KeyList.getInstance().getParamterKeyindex()
                        .get("9F06").size() == countAID) {
                    
                    Log.i(TAG, "AID参数装载完成!");
                    
                    try {
                        storeAidsComplete();
                    } catch (Exception e) {
                        throw e;
                    }
                }
            } else {
                aidFlag=false;
            }

    }
    
    /**
     * AID参数下载完成后，上送状态
     * 
     * @throws Exception 
     */
    private void storeAidsComplete() throws Exception{
       
        // Code 381 reports that AID loading is finished. The message reuses params, so the last
        // 9F06 value is still in the map.
        params.put("F60_3_NETWORK_MANAGE_CODE", "381");
        
        try {
            transmitPosParaAIDOver(params);
        } catch (Exception e) {
           throw e;
        }
    }
    
    
    /**
     * Sends the finishing message. The recorded AID indexes are cleared after any reply, whatever
     * field 39 says, and also before an error is rethrown; with a null response they are kept.
     */
    private void transmitPosParaAIDOver(HashMap<String, String> params) throws Exception{
        
        IsoResponse apiResult=transactionApi.mIcCardDownloaderOver(params);
        
        if(apiResult != null && apiResult.getError() != null){
            /**
             * 出错时清空已记录的参数索引
             */
            KeyList.getInstance().clearparamterKeyindex();
            throw apiResult.getError();
        }
        
        if (apiResult != null && apiResult.getResponse() != null) {

            if ("00".equals(apiResult.getResponse().getField(39).getValue())) {
                Log.i(TAG, "AID卡POS状态上送参数下载结束成功!");
            } else {
               
                Log.e(TAG, "AID卡POS状态上送参数下载结算失败!");
                
            }
            KeyList.getInstance().clearparamterKeyindex();
       }
    }
    
    /**
     * IC卡公钥参数状态上送
     * @param params
     * @throws Exception 
     */
    private void uploadPosPublickeyStatus(HashMap<String, String> params, IPosKeysLoader loader) throws Exception{
        // Uploads the CA key status and passes any response to downPublicKeyIndex, which checks
        // field 39; an error in the response is rethrown.
        IsoResponse apiResult = transactionApi.uPLoadPosStatus(params);
        
        if(apiResult != null && apiResult.getError() != null){
            throw apiResult.getError();
        }
        
        if (apiResult != null && apiResult.getResponse() != null) {
            try {
                
                downPublicKeyIndex(apiResult.getResponse(), params, loader);
            } catch (Exception e) {
                throw e;
            }
        }
    }
    
    /**
     * 记录返回的公钥索引，
     * 根据返回状态下载公钥或再次上送状态
     * 
     * @param apiResult
     * @param params
     * @throws Exception 
     */
    private synchronized void downPublicKeyIndex(IsoMessage apiResult, HashMap<String, String> params, IPosKeysLoader loader) throws Exception {
       
        // Mirrors the AID status handling for CA public keys. Indexes from field 62 are recorded,
        // and codes 31 and 33 switch to 370 and download. Code 32 uploads again with status 1 plus
        // the two-digit count of recorded 9F06 entries, and code 30 or an unknown code stops.
        if ("00".equals(apiResult.getField(39).getValue())) {
           Log.i(TAG, "IC卡POSpublickey状态上送成功!");
            IsoField output62 = apiResult.getField(62);
            String hasCapublicKeyNo = output62.getStatusCode();
            KeyList.getInstance().addpublicKeyIndex(output62.getKeyIndexes());
            
            try {
                switch (hasCapublicKeyNo) {
                case NOKEYDOWN:
                    Log.i(TAG, "没有公钥需要下载!");
                    break;
                case DOWNKEYONCE:
                    // 公钥需要下载且一个报文可以装下所有公钥
                    Log.i(TAG, "公钥需要下载且一个报文可以装下所有公钥!");
                    params.put("F60_3_NETWORK_MANAGE_CODE", "370");
                    transmitPosPublickeyParameter(params, loader);
                    break;
                case DOWNONKEYFORMORE:
                    // 有公钥需要下载，且还需要发起再次请求
                    
                    Log.i(TAG, "有公钥需要下载，且还需要再次发起请求");
                    int paramterNum = ( (ArrayList<String>)KeyList.getInstance().getpublicKeyindex().get("9F06")).size();
                    
                    String f62 = "1" + String.format(Locale.ROOT, "%02d", paramterNum);
                    
                    params.put("F62_TERMINAL_STATUS", f62);
                    uploadPosPublickeyStatus(params, loader);
                    break;
                case DOWNONKEYOVER:
                    // 有公钥需要下载，且是最后一个报文
                    Log.i(TAG, "有公钥需要下载，且是最后一个报文!");
                    params.put("F60_3_NETWORK_MANAGE_CODE", "370");
                    transmitPosPublickeyParameter(params, loader);
                    break;
                    default :
                        break;
                }
            } catch (Exception e) {
                throw e;
            }
       }else {
           Log.i(TAG, "IC卡POS状态上送失败! ");
       }
    }
    
    
    
    /**
     * IC卡公钥下载
     * @throws Exception 
     */
    private void transmitPosPublickeyParameter(HashMap<String, String> params, IPosKeysLoader loader) throws Exception{
        
        // Requests each CA key by pairing the RID at one position in the 9F06 list with the index
        // at the same position in 9F22, so 9F22 must have at least as many entries. Any exception
        // is logged and rethrown.
        try {
            HashMap<String, ArrayList<String>> capublicKeyIndex = KeyList.getInstance().getpublicKeyindex();
            ArrayList<String> rid9F06 = capublicKeyIndex.get("9F06");
            ArrayList<String> index9F22 = capublicKeyIndex.get("9F22");
            ArrayList<String> keydata = capublicKeyIndex.get("DF05");
            //清空计算公钥的个数
            countICkey = 0;
            //更新计算的标志为true
            publiKeyFlag = true;
            for (int counts = 0; counts < rid9F06.size() && publiKeyFlag; counts++) {
 
                params.put("9F06", rid9F06.get(counts));
                params.put("9F22", index9F22.get(counts));
                System.out.println("Constant.TAG_9F06="+rid9F06.get(counts));
                System.out.println("Constant.TAG_9F22="+index9F22.get(counts));
                IsoResponse apiResult = transactionApi.mSendPosPublicKeyParameter(params);
                
                if(apiResult != null && apiResult.getError() != null){
                    Log.i(TAG, "IC公钥下载失败! ");
                    throw apiResult.getError();
                }
                
                if (apiResult != null && apiResult.getResponse() != null) {
                    
                    if ("00".equals(apiResult.getResponse().getField(39).getValue())) {
                       IsoField output62 = apiResult.getResponse().getField(62);
                       output62.getStatusCode();
                       
                       // The instance lock covers converting the reply, loading the key and
                       // counting it.
                       synchronized (this) {

                           
                           HashMap<String,String> fentity62 = output62.getCaPublicKeyTags();
                           
                           final byte[] cardRid = ISOUtils.hex2byte(fentity62.get("9F06"));
                           // 9F22, DF06 and DF07 are hex strings parsed in base 16, so 0A becomes
                           // 10.
                           final int index = Integer.valueOf(fentity62.get("9F22"), 16);
                           final int capkIndex = Integer.valueOf(fentity62.get("DF06"), 16);
                           final int hashType = Integer.valueOf(fentity62.get("DF07"), 16);
                           final byte[] key = ISOUtils.hex2byte(fentity62.get("DF02"));
                           final byte[] module = ISOUtils.hex2byte(fentity62.get("DF04"));
                           final byte[] exponent = ISOUtils
                                   .hex2byte(fentity62.get("DF03"));
                           DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                           // DF05 is the hex form of text. It is decoded to bytes, then to a
                           // String with the default charset, which must read as yyyyMMdd or the
                           // ParseException is rethrown.
                           String hexstring = new String(ISOUtils.hex2byte(fentity62.get("DF05")));
                           Date expiredTime;
                           try {
                               expiredTime = df.parse(hexstring);
                           } catch (ParseException e) {
                               e.printStackTrace();
                               throw e;
                           }

                           CAPublicKey capublicKey = new CAPublicKey(index, capkIndex, hashType,
                                   key, module, exponent, expiredTime);

                           boolean isAddcapublicKeySuccess;
                           try {
                               isAddcapublicKeySuccess = loader.addCAPublicKey(cardRid, capublicKey);
                           } catch (Exception e) {
                               e.printStackTrace();
                               throw e;
                           }

                           // A rejected key clears publiKeyFlag and returns from the whole method,
                           // so the remaining keys and the completion status are skipped.
                           if (!isAddcapublicKeySuccess) {
                               publiKeyFlag = false;
                               return;
                           }
                           countICkey += 1;

                       }
                       
                        Log.i(TAG, "IC卡POS状态publickey" + KeyList.getInstance().getPublickeyKeyindex().get("9F06").size()
                                + ",countICkey" + countICkey);

                        // As with AIDs, completion code 371 is sent once the loaded count equals
                        // the number of recorded 9F06 entries.
                        if (KeyList.getInstance().getPublickeyKeyindex().get("9F06").size() == countICkey) {
                           Log.i(TAG, "IC卡POS状态publickey上送参数下载完成");
                           try {
                            storeICPublicKeyComplete();
                        } catch (Exception e) {
                            throw e;
                        }
                       }
                    } else {
                        String failError="IC卡POS状态publickey上送参数下载失败";
                        Log.i(TAG, failError);
                    }  
                }else{  
                   // A null response ends the loop without sending completion.
                   break;
                }
            }
       } catch (Exception e) {
           Log.e(TAG, String.valueOf(e.getMessage()));
           throw e;
       }
    }
    
    
  
    /**
     * IC卡公钥下载完成后，上送状态
     * @throws Exception 
     */
    private void storeICPublicKeyComplete() throws Exception{
       
        // Reports that CA key loading is finished; the 9F06 and 9F22 values from the last request
        // remain in params.
        params.put("F60_3_NETWORK_MANAGE_CODE", "371");
        try {
            transmitPosParaICKEYOver(params);
        } catch (Exception e) {
           throw e;
        }
    }
    
    /**
     * Same clearing rules as transmitPosParaAIDOver, applied to the CA key indexes.
     */
    private void transmitPosParaICKEYOver(HashMap<String, String> params) throws Exception{
        IsoResponse apiResult=transactionApi.mIcCardDownloaderOver(params);
        
        if(apiResult != null && apiResult.getError() != null){
            /**
             * 出错时清空已记录的公钥索引
             */
            KeyList.getInstance().clearpublickeyKeyindex();
            throw apiResult.getError();
        }
        
        if (apiResult != null && apiResult.getResponse() != null) {
            
            if ("00".equals(apiResult.getResponse().getField(39).getValue())) {
                Log.i(TAG, "IC卡POS状态上送参数下载结束成功!");
            } else {
                Log.i(TAG, "IC卡POS状态上送参数下载结算失败!");
            }
            KeyList.getInstance().clearpublickeyKeyindex();
        }
    }

}
