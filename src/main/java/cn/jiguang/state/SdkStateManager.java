/*
 * Tracks which of four companion SDKs are present, and reports each one's configured state string
 * only when it differs from the last value the server acknowledged. reportSdkStates compares
 * values through readCachedValue, and sendStateReport packs each changed value into a binary
 * packet and records its message id in pendingIds. The success, failure and timeout callbacks each
 * remove that id. Only a success copies the configured value into the preferences cache. The
 * presence flags are set once when the singleton is built, and they decide when the sender is
 * stopped and which bits the flag getters return.
 */
package cn.jiguang.state;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.MultiSpHelper;
import cn.jiguang.api.SdkType;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.core.connection.ConnectionManager;
import cn.jiguang.connection.ReportSender;
import cn.jiguang.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 状态上报模块 - 管理各 SDK 功能状态的收集、存储和上报
 * 支持 JPush、JMessage、JAnalytics、JShare 的状态跟踪
 */
public final class SdkStateManager {

    // 上报记录: msgId -> sdkName
    private Map<Long, String> pendingIds = new HashMap<>();

    // SDK 功能状态标志
    private boolean pushEnabled = false;
    /**
     * Like the other presence flags, this is set only in the constructor, so it stays fixed for
     * the life of the singleton.
     */
    private boolean messageEnabled = false;
    private boolean analyticsEnabled = false;
    private boolean shareEnabled = false;

    // 单例
    private static volatile SdkStateManager instance = null;
    private static final Object lock = new Object();

    private SdkStateManager() {
        pushEnabled = hasPushClass();
        messageEnabled = hasMessageClass();
        analyticsEnabled = hasAnalyticsClass();
        shareEnabled = hasShareClass();
    }

    /**
     * Double-checked locking: the volatile field publishes a fully built instance to threads that
     * skip the lock, and the inner null check stops two racing threads from each building one.
     */
    public static SdkStateManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SdkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从配置获取状态值，并与缓存比较避免重复上报
     */
    private static String readCachedValue(Context context, String sdkName) {
        // An empty config value, or one equal to the cached value, yields "", which callers treat
        // as nothing to send. Only onSendSuccess writes the cache, so a value is reported again on
        // every call until one send succeeds.
        String newValue = SdkConfig.getInstance().getString(sdkName, "");
        String cachedValue = MultiSpHelper.getString(
            context, strings[10] + sdkName, "");
        if (TextUtils.isEmpty(newValue) || newValue.equals(cachedValue)) {
            Logger.debug(strings[3], strings[11] + sdkName
                + strings[12] + (TextUtils.isEmpty(newValue) ? strings[9] : newValue));
            return "";
        }
        return newValue;
    }

    /**
     * 发送 SDK 状态上报
     */
    private void sendStateReport(short componentId, String stateData, String sdkName) {
        Logger.info(strings[3], strings[0] + sdkName + strings[1] + componentId + strings[2] + stateData);

        long uid = ConnectionManager.getUid();
        int deviceId = ConnectionManager.getDeviceId();
        long msgId = ConnectionManager.nextMessageId();

        // Before the payload come a 2-byte length, two single bytes, an 8-byte message id, a
        // 4-byte device id, an 8-byte uid, the component byte and a constant 1, which is 26 bytes
        // in all. The buffer starts at 20480 bytes.
        OutputDataUtil output = new OutputDataUtil(20 * 1024);
        output.writeU16(0);            // packet length placeholder
        output.writeU8(0);
        output.writeU8(26);
        output.writeU64(msgId);
        output.writeU32(deviceId);
        output.writeU64(uid);
        output.writeU8(componentId);
        output.writeU8(1);
        // On Android, getBytes() with no argument encodes as UTF-8, the platform default.
        output.writeByteArrayincludeLength(stateData.getBytes());
        // The packet's size is known only after the payload is written, so the zero at offset 0 is
        // overwritten with output.current(). The leading field therefore counts the whole packet,
        // itself included.
        output.writeU16At(output.current(), 0);

        byte[] packet = output.toByteArray();
        ReportSender.getInstance().send(packet, SdkType.JCORE.name(), 0);
        // Each send adds one entry under a fresh id from nextMessageId, and the callbacks look
        // that id up to learn which SDK's value was answered.
        pendingIds.put(msgId, sdkName);
    }

    /**
     * 检查是否允许上报策略
     */
    public static boolean isReportAllowed() {
        return SdkConfig.getInstance().isEnabled(0);
    }

    /**
     * 检测 JPush SDK 是否集成
     */
    private static boolean hasPushClass() {
        boolean found = false;
        // Class.forName also runs the class's static initializer. Only ClassNotFoundException is
        // caught, so other loading errors propagate out of the constructor and getInstance.
        try {
            Class.forName(strings[28]);
            found = true;
        } catch (ClassNotFoundException e) {
            Logger.debug(strings[3], strings[27] + e.getMessage());
        }
        Logger.debug(strings[3], strings[27] + found);
        return found;
    }

    /**
     * 检测 JMessage SDK 是否集成
     */
    private static boolean hasMessageClass() {
        boolean found = false;
        // Same probe as hasPushClass, with a different class-name entry and log prefix;
        // hasAnalyticsClass and hasShareClass follow it too.
        try {
            Class.forName(strings[5]);
            found = true;
        } catch (ClassNotFoundException e) {
            Logger.debug(strings[3], strings[4] + e.getMessage());
        }
        Logger.debug(strings[3], strings[4] + found);
        return found;
    }

    /**
     * 检测 JAnalytics SDK 是否集成
     */
    private static boolean hasAnalyticsClass() {
        boolean found = false;
        try {
            Class.forName(strings[25]);
            found = true;
        } catch (ClassNotFoundException e) {
            Logger.debug(strings[3], strings[26] + e.getMessage());
        }
        Logger.debug(strings[3], strings[26] + found);
        return found;
    }

    /**
     * 检测 JShare SDK 是否集成
     */
    private static boolean hasShareClass() {
        boolean found = false;
        try {
            Class.forName(strings[19]);
            found = true;
        } catch (ClassNotFoundException e) {
            Logger.debug(strings[3], strings[18] + e.getMessage());
        }
        Logger.debug(strings[3], strings[18] + found);
        return found;
    }

    /**
     * 上报所有 SDK 功能状态
     */
    public final void reportSdkStates(Context context) {
        // A null context returns before any read, so no packet is sent.
        if (context == null) {
            Logger.warn(strings[3], strings[21]);
            return;
        }

        // All four values are read before any send, so each comparison uses the cache as it stood
        // on entry.
        String pushVal = readCachedValue(context, SdkType.JPUSH.name());
        String jmVal = readCachedValue(context, SdkType.JMESSAGE.name());
        String analyticsVal = readCachedValue(context, SdkType.JANALYTICS.name());
        String shareVal = readCachedValue(context, SdkType.JSHARE.name());

        // Component ids 1, 2, 4 and 5 mark push, message, analytics and share in the packet. An
        // SDK whose value is unset or unchanged is skipped.
        if (!TextUtils.isEmpty(pushVal)) {
            sendStateReport((short) 1, pushVal, SdkType.JPUSH.name());
        }
        if (!TextUtils.isEmpty(jmVal)) {
            sendStateReport((short) 2, jmVal, SdkType.JMESSAGE.name());
        }
        if (!TextUtils.isEmpty(analyticsVal)) {
            sendStateReport((short) 4, analyticsVal, SdkType.JANALYTICS.name());
        }
        if (!TextUtils.isEmpty(shareVal)) {
            sendStateReport((short) 5, shareVal, SdkType.JSHARE.name());
        }
    }

    /**
     * 发送成功回调
     */
    public final void onSendSuccess(Context context, long msgId) {
        // remove both fetches and clears the entry, so a repeated callback for the same id takes
        // the unknown-id branch.
        String sdkName = pendingIds.remove(msgId);
        if (!TextUtils.isEmpty(sdkName)) {
            Logger.info(strings[3], strings[24] + msgId + strings[15] + sdkName);
            String stateVal = SdkConfig.getInstance().getString(sdkName, "");
            if (!TextUtils.isEmpty(stateVal)) {
                // Once the config value is cached, readCachedValue returns "" for this SDK until
                // its configured value changes.
                MultiSpHelper.commitString(context, strings[10] + sdkName, stateVal);
            } else {
                Logger.info(strings[3], strings[23] + sdkName);
            }
        } else {
            Logger.info(strings[3], strings[22] + msgId);
        }

        // The sender stops only when shouldReport finds nothing left to do: neither push nor
        // message is present, and no analytics or share value has changed.
        if (!shouldReport(context)) {
            ReportSender.getInstance().stop();
        }
    }

    /**
     * 发送失败回调
     */
    public final void onSendFailure(Context context, long msgId, int errorCode) {
        // A failure leaves the cache untouched, so the next reportSdkStates call sends the same
        // value again.
        String sdkName = pendingIds.remove(msgId);
        if (!TextUtils.isEmpty(sdkName)) {
            Logger.info(strings[3], strings[13] + msgId + strings[15] + sdkName + strings[17] + errorCode);
            String stateVal = SdkConfig.getInstance().getString(sdkName, "");
            if (TextUtils.isEmpty(stateVal)) {
                Logger.info(strings[3], strings[14] + sdkName);
            }
        } else {
            Logger.info(strings[3], strings[16] + msgId);
        }

        // The sender stops only when no report is outstanding and neither push nor message is
        // present.
        if ((pendingIds == null || pendingIds.isEmpty()) && !messageEnabled && !pushEnabled) {
            ReportSender.getInstance().stop();
        }
    }

    /**
     * 获取状态字符串
     */
    public final String getStatus() {
        return messageEnabled ? strings[6] : strings[7];
    }

    /**
     * 超时回调
     */
    public final void onTimeout(Context context, long msgId) {
        Logger.info(strings[3], strings[8] + msgId);
        // A timeout drops the entry without caching, so, as with a failure, the value is resent on
        // the next report.
        pendingIds.remove(msgId);
        if ((pendingIds == null || pendingIds.isEmpty()) && !messageEnabled && !pushEnabled) {
            ReportSender.getInstance().stop();
        }
    }

    /**
     * 检查是否存在待上报的 SDK 状态
     */
    public final boolean shouldReport(Context context) {
        // Push or message presence alone returns true, without reading any value or needing a
        // context.
        if (messageEnabled || pushEnabled) {
            return true;
        }
        if (context == null) {
            Logger.error(strings[3], strings[20]);
            return false;
        }
        // Otherwise the result is true when a present SDK has a configured value that differs from
        // its cache. For example, analytics present with a new value gives true even when share is
        // absent.
        boolean anySdkActive = (analyticsEnabled && !TextUtils.isEmpty(readCachedValue(context, SdkType.JANALYTICS.name())))
            || (shareEnabled && !TextUtils.isEmpty(readCachedValue(context, SdkType.JSHARE.name())))
            || (pushEnabled && !TextUtils.isEmpty(readCachedValue(context, SdkType.JPUSH.name())))
            || (messageEnabled && !TextUtils.isEmpty(readCachedValue(context, SdkType.JMESSAGE.name())));
        return anySdkActive;
    }

    /**
     * 获取 Push - Message 标志位
     */
    public final short getBaseFlags() {
        short flags = 0;
        if (pushEnabled) flags = (short) (flags | 1);
        if (messageEnabled) {
            // Message adds 0x40 when the connection state is negative and not ready, otherwise
            // 0x20. With push and message present this gives 0x21 when connected, and 0x41 at
            // state -1 when not ready.
            flags = (short) ((ConnectionManager.getState() < 0 && !ConnectionManager.isReady()) ? (flags | 0x40) : (flags | 0x20));
        }
        return flags;
    }

    /**
     * 获取 Push - Analytics - Share 标志位
     */
    public final short getShareFlags() {
        // Same bits as getBaseFlags but without the connection check, so all four present gives
        // 1|4|8|0x20 = 0x2D.
        short flags = 0;
        if (pushEnabled) flags = (short) (flags | 1);
        if (analyticsEnabled) flags = (short) (flags | 4);
        if (shareEnabled) flags = (short) (flags | 8);
        if (messageEnabled) flags = (short) (flags | 0x20);
        return flags;
    }

    /**
     * 合并所有标志位
     */
    public final short getExtendedFlags() {
        short flags = 0;
        if (pushEnabled) flags = (short) (flags | 1);
        if (messageEnabled) {
            // This applies the same message rule as getBaseFlags. All four present while
            // disconnected gives 0x41|4|8 = 0x4D.
            flags = (short) ((ConnectionManager.getState() < 0 && !ConnectionManager.isReady()) ? (flags | 0x40) : (flags | 0x20));
        }
        if (analyticsEnabled) flags = (short) (flags | 4);
        if (shareEnabled) flags = (short) (flags | 8);
        return flags;
    }

    public final boolean isActive() {
        return messageEnabled || pushEnabled;
    }

    // ==================== 字符串解密数组 ====================
    private static final String[] strings;

    static {
        // Fills the 29-entry table with one pass per entry; idx starts at -1.
        String[] arr = new String[29];
        int idx = -1;
        String str = "";

        while (true) {
            char[] chars = str.toCharArray();
            int len = chars.length;
            // index 0 is always decoded, the rest while within length
            int i = 0;
            do {
                char ch = chars[i];
                char mask;
                // Each character is XORed with one of five key characters, picked by its position
                // modulo 5.
                switch (i % 5) {
                    case 0: mask = '*'; break;
                    case 1: mask = 'M'; break;
                    case 2: mask = 'm'; break;
                    case 3: mask = '5'; break;
                    default: mask = '\u001c'; break;
                }
                chars[i] = (char) (ch ^ mask);
                i++;
            } while (i < len);
            str = new String(chars).intern();
            // The pass for idx k stores into arr[k + 1], and the first pass, at idx -1, falls to
            // the default branch and fills arr[0].
            switch (idx) {
                case 0: arr[1] = str; break;
                case 1: arr[2] = str; break;
                case 2: arr[3] = str; break;
                case 3: arr[4] = str; break;
                case 4: arr[5] = str; break;
                case 5: arr[6] = str; break;
                case 6: arr[7] = str; break;
                case 7: arr[8] = str; break;
                case 8: arr[9] = str; break;
                case 9: arr[10] = str; break;
                case 10: arr[11] = str; break;
                case 11: arr[12] = str; break;
                case 12: arr[13] = str; break;
                case 13: arr[14] = str; break;
                case 14: arr[15] = str; break;
                case 15: arr[16] = str; break;
                case 16: arr[17] = str; break;
                case 17: arr[18] = str; break;
                case 18: arr[19] = str; break;
                case 19: arr[20] = str; break;
                case 20: arr[21] = str; break;
                case 21: arr[22] = str; break;
                case 22: arr[23] = str; break;
                case 23: arr[24] = str; break;
                case 24: arr[25] = str; break;
                case 25: arr[26] = str; break;
                case 26: arr[27] = str; break;
                case 27: arr[28] = str; break;
                default: arr[0] = str; break;
            }
            // The loop breaks once idx 27 has filled arr[28], so indices 0 through 28 are each set
            // exactly once.
            if (idx == 27) {
                break;
            }
            idx++;
            str = "";
        }
        // This runs in the static initializer, before any static method, so strings is ready for
        // the has*Class probes that the constructor calls.
        strings = arr;
    }
}
