/*
 * Starts three push clients and handles each message they deliver. A message is dropped when no
 * session token is stored, when it doesn't parse, when its id was already stored, or when it has
 * expired. Otherwise it is posted on EventBus unless it is a deny type. The text matching the
 * device's language is then shown as a notification under a brief screen wake, and may also be
 * spoken. The static clients list is shared with getPushInfo, and PushReceiver's static screenOff
 * flag is read during message handling, while getTopApp and the dialog helpers find the foreground
 * package and show overlay dialogs.
 */
package com.rensatia.alicashier.push;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.db.PushMessageStore;
import com.rensatia.alicashier.model.PushModel;
import com.rensatia.alicashier.model.PushModel.MsgContext;
import com.rensatia.alicashier.push.evo.EvoPushClient;
import com.rensatia.alicashier.push.jpush.JPushClient;
import com.rensatia.alicashier.push.umeng.UmengPushClient;
import com.rensatia.alicashier.tts.TTSService;
import com.rensatia.alicashier.ui.login.SplashActivity;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.NotificationHelper;
import com.rensatia.alicashier.util.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class PushManager {
    /**
     * Static so getPushInfo can be called without a PushManager; it stays null until start
     * runs.
     */
    private static List<BasePushClient> clients;
    private Context context;
    /**
     * The power and keyguard handles are recreated on every acquire in setScreenWakeLock; the
     * release path uses the most recent pair.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Holds the last dialog from showTopDialog, so that a new one can dismiss it first.
     */
    private AlertDialog dialog;
    /**
     * Holds the last foreground package found by getTopApp. It is returned unchanged (initially
     * empty) when the usage-stats permission is missing.
     */
    private String topPackage = "";

    /**
     * A single callback is handed to every client in start; only onMessage acts, routing the text
     * into handlePushMessage.
     */
    private PushCallback callback = new PushCallback() {
        @Override
        public void onMessage(String message) {
            handlePushMessage(message);
        }

        @Override
        public void onError(String count, Exception e) {

        }

        @Override
        public void onInfo(String infoCode, String infoMsg) {
        }
    };


    /**
     * Acquiring turns the screen on bright through ACQUIRE_CAUSES_WAKEUP and disables the
     * keyguard. Releasing reverses both, so it must follow an acquire, because it uses the lock
     * objects that call created.
     */
    private void setScreenWakeLock(boolean acquire) {
        if (acquire) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wakeLock.acquire();

            //禁用系统键盘锁
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("unLock");
            keyguardLock.disableKeyguard();
            return;
        }
        keyguardLock.reenableKeyguard();
        wakeLock.release();
    }

    /**
     * Returns one map per started client in start's order (Evo, JPush, Umeng); before start has
     * run, the list is empty.
     */
    public static List<Map<String, String>> getPushInfo() {
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        if (clients != null) {
            for (BasePushClient client : clients) {
                result.add(client.getPushInfo());
            }
        }
        return result;
    }

    public PushManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized on this manager, so overlapping deliveries run one at a time and one message's
     * stored-id check and save are never interleaved with another's.
     */
    private synchronized void handlePushMessage(String message) {

        // Messages are ignored while no session token is stored, before they are parsed or
        // recorded.
        if (TextUtils.isEmpty(UserSession.getToken2(context))) {
            return;
        }

        PushModel model = JsonUtils.fromJson2(message, PushModel.class);

        // Handling stops when parsing yields no model.
        if (model == null) {
            return;
        }

        // skip messages that were already received
        PushMessageStore store = PushMessageStore.getInstance(context);
        List<PushModel> storedModels = store.queryMessages(model.getMsg_id());
        // Any stored record with this msg_id marks a repeat delivery. A new model is saved before
        // the expiry check, so an expired message is still recorded and later repeats of it are
        // skipped.
        if (storedModels.size() > 0) {
            return;
        }
        storedModels.add(model);
        store.saveMessages(storedModels);

        long systemTime = System.currentTimeMillis();
        long msgTime = DateUtils.parseToMillis(model.getMsg_time());
        long expireTime = DateUtils.parseToMillis(model.getExpire_time());

        String msgType = model.getMsg_type();
        // A missing msg_type counts as approval, so such messages are posted and shown like any
        // other non-deny type.
        if (msgType == null) {
            msgType = "transApproveType";
        }

        String time = "systemTime:" + systemTime + " msg_time:" + msgTime + " expire_time:" + expireTime;

        // A message is dropped only when the current time is strictly later than expire_time; at
        // exactly expire_time it still goes on. Both times come from DateUtils.parseToMillis.
        if (systemTime > expireTime) {
            return;
        }

        // Deny messages skip the EventBus post but still reach the notification below.
        if (!TextUtils.equals(msgType, "transDenyType")) {
            EventBus.getDefault().post(model);
        }

        List<MsgContext> msgContexts = model.getContext();
        MsgContext target = null;

        // The locale is kept for the speech call at the end.
        Locale locale = context.getResources().getConfiguration().locale;
        String contry = context.getResources().getConfiguration().locale.getCountry();
        // Picks the entry whose language matches the device country: CN gives zh-CN, HK gives
        // zh-HK, JP gives ja-JP (en-US on special devices), and any other country gives en-US.
        // Each loop keeps overwriting target, so with duplicates the last match wins. With no
        // match, target stays null and no notification or speech follows. For example, country CN
        // with languages [en-US, zh-CN] selects the zh-CN entry.
        switch (contry) {
            case "CN":
                for (MsgContext msgContext : msgContexts) {
                    if (TextUtils.equals(msgContext.getLanguage(), "zh-CN")) {
                        target = msgContext;
                    }
                }
                break;
            case "HK":
                for (MsgContext msgContext : msgContexts) {
                    if (TextUtils.equals(msgContext.getLanguage(), "zh-HK")) {
                        target = msgContext;
                    }
                }
                break;
            case "JP":
                for (MsgContext msgContext : msgContexts) {
                    if (DeviceUtils.isSpecialDevice(context)) {
                        if (TextUtils.equals(msgContext.getLanguage(), "en-US")) {
                            target = msgContext;
                        }
                    } else {
                        if (TextUtils.equals(msgContext.getLanguage(), "ja-JP")) {
                            target = msgContext;
                        }
                    }
                }
                break;
            default:
                for (MsgContext msgContext : msgContexts) {
                    if (TextUtils.equals(msgContext.getLanguage(), "en-US")) {
                        target = msgContext;
                    }
                }
                break;
        }

        if (TextUtils.equals("examplebank", "alipay")) {
            if (getTopApp().equals(context.getPackageName())){
                if (PushReceiver.screenOff) {
                    setScreenWakeLock(true);
                    showNotification(target);
                } else {
                    if (msgType.equals("transDenyType")) {
                        showTopDialog(target);
                    } else {
                        setScreenWakeLock(true);
                        showNotification(target);
                    }
                }
            }else {
                setScreenWakeLock(true);
                showNotification(target);
            }
        } else {
            setScreenWakeLock(true);
            showNotification(target);
        }
        // The wake lock is released right after the notification is posted, which also re-enables
        // the keyguard. A set wakeLock implies a set keyguardLock, since both come from the same
        // acquire.
        if (wakeLock != null && wakeLock.isHeld()) {
            setScreenWakeLock(false);
        }

        if (target == null) return;


        // Speech needs a chosen entry, voice reminders turned on in AppPrefs, and a recent
        // message.
        if (!AppPrefs.getInstance().isVoiceRemind(context)) return;

        // Messages three minutes (180000 ms) or older are not spoken. With msg_time at 0 ms, a
        // system time of 179999 speaks and 180000 returns.
        if (systemTime >= msgTime + 1000 * 60 * 3) {
            return;
        }

        // Speaks the entry's speak text in the device locale captured above.
        if (target.getSpeakContext() != null) {
            TTSService.startSpeaking(context, target.getSpeakContext(), locale);
        }
    }


    /**
     * On API 22 and above this needs the usage-stats permission. Without it, the dialog that opens
     * usage-access settings is shown and the previous topPackage is returned; with it, the most
     * recently used package is queried. Older versions read the top running task instead.
     */
    public String getTopApp() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            boolean isForegroundPkg = hasUsageStatsPermission();
            Log.e("TopAppService", "use 权限 是否允许授权=" + isForegroundPkg);
            if (!isForegroundPkg) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showPermissionDialog(intent);
            } else {
                topPackage = queryTopPackage();
                Log.e("TopAppService", "顶层app=" + topPackage);
            }
        } else {
            topPackage = getTopActivityPackage();
            Log.e("TopAppService", "顶层app=" + topPackage);
        }
        return topPackage;
    }

    private String queryTopPackage() {
        String topPackage = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long timestamp = System.currentTimeMillis();
            // Looks back 1,000,000 ms (about 16.7 minutes) of daily usage stats. The TreeMap sorts
            // by last-used time, so lastKey gives the most recent package, and equal times keep
            // the later list entry. No stats gives an empty string.
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, timestamp - 1000 * 1000, timestamp);
            if (usageStatsList != null) {
                SortedMap<Long, UsageStats> map = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : usageStatsList) {
                    map.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!map.isEmpty()) {
                    topPackage = map.get(map.lastKey()).getPackageName();
                    Log.e("TopPackage Name", topPackage);
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo ar = tasks.get(0);
            topPackage = ar.topActivity.getPackageName();
        }
        return topPackage;
    }

    private String getTopActivityPackage() {
        String topActivityPackageName;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // getRunningTasks(1) asks only for the top task, so index 0 is its entry.
        ComponentName top = runningTaskInfos.get(0).topActivity;
        topActivityPackageName = top.getPackageName();
        return topActivityPackageName;
    }


    /**
     * Uses the app context rather than this manager's. mode stays -1 on API 21 or lower, which
     * never equals MODE_ALLOWED, so the result there is false.
     */
    private boolean hasUsageStatsPermission() {
        Context ctx = EvoCashierApp.getAppContext();
        AppOpsManager appOps = (AppOpsManager) ctx
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = -1;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), ctx.getPackageName());
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Two-button dialog: cancel only dismisses, while confirm launches the given intent (the
     * usage-access settings from getTopApp) and then dismisses.
     */
    public void showPermissionDialog(final Intent intent) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.push_style).create();
        View v = View.inflate(context, R.layout.ui_verify_dialog, null);
        dialog.setView(v, 0, 0, 0, 0);
        TextView tv_title = (TextView) v.findViewById(R.id.verify_title);
        TextView tv_cancel = (TextView) v.findViewById(R.id.btn_cache_cancel);
        TextView tv_submit = (TextView) v.findViewById(R.id.btn_unBind_confirm);

        tv_title.setText(R.string.permission_title);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        // An overlay window type lets the dialog appear above other apps; O and later use
        // TYPE_APPLICATION_OVERLAY in place of TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        } else {
            dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        }
        // Touching outside does not close it, so one of the buttons must be pressed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Rebuilds the static list on every call before starting the clients, so getPushInfo reflects
     * the latest start, and all clients share one callback. PushReceiver is registered last to
     * track the screen state used in message handling.
     */
    public void start() {
        clients = new ArrayList<>();
        clients.add(new EvoPushClient(context));
        clients.add(new JPushClient(context));
        clients.add(new UmengPushClient(context));

        for (BasePushClient client : clients) {
            client.start(callback);
        }

        PushReceiver.register(context);
    }

    public void showTopDialog(MsgContext target) {

        if (target == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.push_style);
        // Any dialog still showing from an earlier call is dismissed, which keeps at most one on
        // screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = builder.create();
        View v = View.inflate(context, R.layout.ui_push_dialog, null);
        dialog.setView(v, 0, 0, 0, 0);
        TextView tv_title = (TextView) v.findViewById(R.id.verify_title);
        TextView tv_submit = (TextView) v.findViewById(R.id.btn_unBind_confirm);
        // Shows only the display text, and the single button dismisses the dialog.
        tv_title.setText(target.getDisplayContext());
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Uses the same overlay window type choice as showPermissionDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
        } else {
            dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showNotification(MsgContext target) {
        if (target == null) return;
        // Tapping the notification opens SplashActivity. Its title and text come from the chosen
        // language entry, and a null entry shows nothing.
        Intent intent = new Intent(context, SplashActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        new NotificationHelper(context).showNotification(target.getDisPlayTitle(), target.getDisplayContext(), pendingIntent);

    }

}
