/*
 * Routes push-channel traffic into the push SDK's managers. isSupportedCMD names commands 3, 10
 * and 27. dispatchMessage wraps the raw payload in a response object per command, sends acks to
 * MessageAckManager and messages to ResponseDispatcher, and dispatchTimeOutMessage handles the
 * matching timeouts. onEvent reacts to connection and channel events, onActionRun forwards bundles
 * to ServiceHelper, and handleMessage routes Intents by action string to a connection trigger,
 * redelivery of stored messages, package-added handling, network logging or a re-broadcast.
 * dispatchMessage, onEvent and the Intent path of handleMessage return early when
 * PushConstants.isPushEnabled is false.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jiguang.api.JAction;
import cn.jiguang.api.JResponse;
import cn.jpush.android.PushConstants;
import cn.jpush.android.api.PushApi;
import cn.jpush.android.data.PushDataStore;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.manager.ConnectionManager;
import cn.jpush.android.manager.MessageAckManager;
import cn.jpush.android.service.ServiceHelper;
import cn.jpush.android.service.ServiceIntentHandler;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.Logger;
import cn.jpush.protocol.AckResponse;
import cn.jpush.protocol.CommandResponse;
import cn.jpush.protocol.MessageResponse;

import java.nio.ByteBuffer;

public class PushActionHandler implements JAction {

    /**
     * Looked up by fixed index for log tags, messages, intent actions, extra keys and the SDK
     * version string; filled once in the static block below.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded at its own index, so the order of encoded must match the indices
        // used throughout the class.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    // XORs each character with a five-step repeating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // index % 5 cycles the key position through 0..4, so the sixth character reuses the
            // key value of the first.
            chars[index] = (char) (chars[index] ^ keyAt(index % 5));
        }
        // intern() makes equal decoded entries share one instance; the action checks below still
        // compare with equals and startsWith.
        return new String(chars).intern();
    }

    /**
     * Positions 0 to 3 have their own values; position 4, and anything else, falls through to the
     * default.
     */
    private static int keyAt(int position) {
        switch (position) {
            case 0:
                return 6;
            case 1:
                return 123;
            case 2:
                return 38;
            case 3:
                return 84;
            default:
                return 126;
        }
    }

    @Override
    public IBinder getBinderByType(String service) {
        // No binder is exposed for any service name.
        return null;
    }

    @Override
    public boolean isSupportedCMD(int command) {
        // Keep in step with the switch in dispatchMessage, which builds a response only for these
        // same three commands.
        switch (command) {
            case 3:
            case 10:
            case 27:
                return true;

            default:
                return false;
        }
    }

    @Override
    public long dispatchMessage(Context context, long sessionId, int command, Object message, ByteBuffer originData) {
        Logger.debug(STRINGS[1], STRINGS[45]);
        // With push disabled, -1 is returned before the payload is parsed, so no ack or message
        // handling happens.
        if (!PushConstants.isPushEnabled(context)) {
            Logger.warn(STRINGS[1], STRINGS[48]);
            return -1;
        }

        JResponse jResponse = null;
        switch (command) {
            case 10:
                jResponse = new CommandResponse(message, originData);
                break;
            case 3:
                jResponse = new MessageResponse(message, originData);
                break;
            case 27:
                jResponse = new AckResponse(message, originData);
                break;
            default:
                Logger.warn(STRINGS[52], STRINGS[47]);
                break;
        }

        // While push is stopped, message responses are dropped with -1 unless their message type
        // is 20; ack and command responses carry on.
        if (ServiceInterface.isPushStopped(context)) {
            Logger.debug(STRINGS[1], STRINGS[51]);
            if (jResponse != null && jResponse instanceof MessageResponse) {
                if (((MessageResponse) jResponse).getMessageType() != 20) {
                    return -1;
                }
            }
        }
        if (jResponse != null) {
            Logger.info(STRINGS[1], STRINGS[50] + jResponse.toString());
            // Switches on the command reported by the response object, not on the command
            // argument.
            switch (jResponse.getCommand()) {
                case 27:
                    // Code 0 counts as success; any other code goes to onAckFailure together with
                    // the request id.
                    if (jResponse.code == 0) {
                        MessageAckManager.getInstance().onAckSuccess(context, jResponse.getRid().longValue());
                    } else {
                        MessageAckManager.getInstance().onAckFailure(context, jResponse.getRid().longValue(), jResponse.code);
                    }
                    break;
                case 10:
                    Logger.warn(STRINGS[1], STRINGS[46]);
                    break;
                case 3:
                    // Message responses return whatever ResponseDispatcher returns, using the
                    // stored application context rather than the one passed in, and skip the rid
                    // return below.
                    return ResponseDispatcher.dispatch(PushConstants.appContext, sessionId, jResponse);
                default:
                    Logger.warn(STRINGS[1], STRINGS[49] + jResponse.getCommand());
                    break;
            }
        }

        // Other handled responses return their rid; an unsupported command, which built no
        // response, returns -1.
        return jResponse != null ? jResponse.getRid() : -1;
    }

    @Override
    public void dispatchTimeOutMessage(Context context, long timeoutTaskEntityId, long timeoutTaskId, int taskCommand) {
        // taskCommand is the command of the request that timed out: 27 goes to MessageAckManager
        // and 10 to TagAliasRequestSender, both keyed by timeoutTaskId.
        switch (taskCommand) {
            case 27:
                MessageAckManager.getInstance().onAckTimeout(context, timeoutTaskId);
                break;
            case 10:
                TagAliasRequestSender.getInstance(context).onTimeout(timeoutTaskId);
                break;
            default:
                Logger.debug(STRINGS[1], STRINGS[55]);
                break;
        }

    }

    @Override
    public String getSdkVersion() {
        return STRINGS[53];
    }

    @Override
    public void onActionRun(Context context, long taskEntityId, Bundle data, Object extra) {
        Logger.info(STRINGS[1], STRINGS[0]);
        // extra must be a Handler; any other non-null object makes this cast throw
        // ClassCastException.
        ServiceHelper.getInstance(context).handleAction(data, (Handler) extra);
    }

    @Override
    public void onEvent(Context context, long taskEntityId, int eventType) {
        if (!PushConstants.isPushEnabled(context)) {
            Logger.warn(STRINGS[1], STRINGS[54]);
            return;
        }
        switch (eventType) {
            // Event 1 runs onConnected before afterConnected, the latter with the application
            // context; event 19 tells ServiceHelper the channel changed, and other events are
            // ignored.
            case 1:
                ConnectionManager.getInstance().onConnected(context);
                ConnectionManager.getInstance().afterConnected(context.getApplicationContext());
                break;
            case 19:
                ServiceHelper.getInstance(context).onChannelChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Context context, long taskEntityId, Object data) {
        if (data == null) {
            return;
        }
        if (data instanceof Bundle) {
            ServiceHelper.getInstance(context);
            Bundle bundle = (Bundle) data;
            if (bundle == null) {
                Logger.verbose(STRINGS[33], STRINGS[38]);
                return;
            }
            Logger.verbose(STRINGS[33], STRINGS[40] + bundle.toString());
            bundle.getInt(STRINGS[42]);
            Logger.verbose(STRINGS[33], STRINGS[17] + bundle.toString());

        } else if (data instanceof Intent) {
            ServiceIntentHandler.getInstance();
            Intent intent = (Intent) data;
            if (intent == null) {
                Logger.error(STRINGS[28], STRINGS[30]);
                return;
            }
            String action;
            // getAction is wrapped so that a NullPointerException ends handling after it is
            // logged.
            try {
                action = intent.getAction();
                Logger.info(STRINGS[28], STRINGS[32] + action);
            } catch (NullPointerException e) {
                Logger.error(STRINGS[28], STRINGS[20]);
                return;
            }
            // Nothing is done when push is disabled or the intent carries no action.
            if (!PushConstants.isPushEnabled(context.getApplicationContext()) || action == null) {
                return;
            }
            if (STRINGS[44].equals(action)) {
                ConnectionManager.getInstance().handleTriggerAction(context);
            } else if (action.startsWith(STRINGS[3])) {
                // Redelivery honours the service-action switch; when it is disabled the intent is
                // ignored.
                if (ServiceInterface.isServiceActionDisabled(context)) {
                    Logger.warn(STRINGS[28], STRINGS[41]);
                    return;
                }
                int alarmType = intent.getIntExtra(STRINGS[35], 0);
                Logger.debug(STRINGS[28], STRINGS[10] + alarmType);
                String msgId = intent.getStringExtra(STRINGS[24]);
                // msgId is required; the other extras may be absent and are passed as they are to
                // NotificationStore.loadMessage.
                if (!TextUtils.isEmpty(msgId)) {
                    String appKey = intent.getStringExtra(STRINGS[22]);
                    String messageId = intent.getStringExtra(STRINGS[25]);
                    String rid = intent.getStringExtra(STRINGS[31]);
                    PushMessage message = NotificationStore.loadMessage(context, msgId, messageId, appKey, rid);
                    if (message != null) {
                        // Marks the loaded message as redelivered before it is processed again.
                        message.redelivered = true;
                        NotificationStore.processMessage(context, message);
                    } else {
                        Logger.warn(STRINGS[28], STRINGS[27]);
                    }
                } else {
                    Logger.error(STRINGS[28], STRINGS[16]);
                }
            } else if (action.equals(STRINGS[26])) {
                String pName = intent.getDataString();
                if (pName != null) {
                    if (pName.trim().length() > 8 && pName.startsWith(STRINGS[37])) {
                        String pkgName = pName.substring(8);
                        // Looks up the stored record for the package named by the data string
                        // after its first eight characters.
                        String jsonRegistrationId = PushDataStore.readPackageRecord(context, pkgName);
                        try {
                            if (!TextUtils.isEmpty(jsonRegistrationId)) {
                                int msgType = 1002;
                                String[] splitted = jsonRegistrationId.split("");
                                // The first field is the rid sent with type 1002; a non-empty
                                // third field, when present, replaces it as the value given to
                                // PushApi.onPackageAdded.
                                if (splitted.length > 0) {
                                    String sdkRid = splitted[0];
                                    MessageSender.send(sdkRid, msgType, null, context);
                                    String packageName = "";
                                    if (splitted.length >= 3) {
                                        packageName = splitted[2];
                                    }
                                    Logger.warnAlways(STRINGS[28], packageName);
                                    sdkRid = !TextUtils.isEmpty(packageName) ? packageName : sdkRid;
                                    PushApi.onPackageAdded(context, sdkRid);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from the lookup, the send or the callback is logged
                            // and swallowed.
                            Logger.warnAlways(STRINGS[28], e.getMessage());
                        }
                    } else {
                        Logger.error(STRINGS[28], STRINGS[21] + pName);
                    }
                } else {
                    Logger.error(STRINGS[28], action + STRINGS[36]);
                }
            } else if (action.equalsIgnoreCase(STRINGS[12])) {
                NetworkInfo info = intent
                        .getParcelableExtra(STRINGS[34]);
                if (info != null) {
                    Logger.debug(STRINGS[28], STRINGS[39] + info.toString());
                    // Network types 2 and 3 are logged and go no further; then the boolean extra,
                    // the connected state and the disconnected state are checked in that order,
                    // and each branch only logs.
                    if (2 == info.getType()
                            || 3 == info.getType()) {
                        Logger.debug(STRINGS[28], STRINGS[6]);
                    } else if (intent
                            .getBooleanExtra(STRINGS[18], false)) {
                        Logger.debug(STRINGS[28], STRINGS[15]);
                    } else if (NetworkInfo.State.CONNECTED == info.getState()) {
                        Logger.debug(STRINGS[28], STRINGS[7]);
                    } else if (NetworkInfo.State.DISCONNECTED == info.getState()) {
                        Logger.debug(STRINGS[28], STRINGS[9]);
                    } else {
                        Logger.debug(STRINGS[28], STRINGS[4] + info.getState() + STRINGS[13]);
                    }
                } else {
                    Logger.warn(STRINGS[28], STRINGS[43]);
                }
            } else if (action.startsWith(STRINGS[29])) {
                // Actions with this prefix are handed whole to ServiceIntentHandler.handleIntent.
                ServiceIntentHandler.handleIntent(context, intent);
            } else if (action.startsWith(STRINGS[19])) {
                Logger.infoAlways(STRINGS[28], STRINGS[23] + intent.getExtras().getString(STRINGS[2]));
                try {
                    // Re-broadcasts the incoming extras under a new action, limited to this
                    // package's category and to receivers holding the permission formed from the
                    // package name plus a suffix.
                    Intent intent1 = new Intent(STRINGS[14]);
                    Bundle b = intent.getExtras();
                    intent1.putExtras(b);
                    intent1.addCategory(context.getPackageName());
                    context.sendBroadcast(intent1,
                            context.getPackageName() + STRINGS[8]);
                } catch (Throwable e) {
                    // Any failure in building or sending the broadcast is logged, not rethrown.
                    Logger.error(STRINGS[28], STRINGS[5] + e.getMessage());
                }
            }
        } else {
            // Data that is neither a Bundle nor an Intent is only logged.
            Logger.info(STRINGS[1], STRINGS[11]);
        }

    }

}
