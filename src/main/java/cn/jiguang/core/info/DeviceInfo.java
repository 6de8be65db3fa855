/*
 * Collects identifiers and package, network, SDK-version and hardware details about the device
 * into one shared object. init skips load once its atomic flag is set, while load can also be
 * called directly to refresh every field. load pushes the device id value, the model and the OS
 * version into ConfigStore and joins six fields into the device summary. loadType separately asks
 * the push SDK for a cache type through SdkManager and keeps the last byte it returned.
 */
package cn.jiguang.core.info;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.data.ConfigStore;
import cn.jiguang.core.service.InfoCollector;
import cn.jiguang.core.service.SdkManager;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceUtils;
import cn.jiguang.util.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceInfo {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DeviceInfo instance;
    private String androidId;
    /**
     * Stays 0 until loadType receives a Byte. A later call that gets no Byte keeps the previous
     * value.
     */
    private byte cacheType = 0;
    private String deviceId;
    /**
     * Set only after load returns, so a load that throws leaves the flag false and the next init
     * tries again.
     */
    private transient AtomicBoolean initialized = new AtomicBoolean(false);
    private String packageInfo;
    private String sdkTypes;
    private String deviceSummary;
    private String networkInfo;
    private static final String[] strings;

    private DeviceInfo() {
    }

    public final static DeviceInfo getInstance() {
        if (instance == null)
            instance = new DeviceInfo();

        return instance;
    }

    public String getPackageInfo() {

        return packageInfo;
    }

    public void init(final Context context) {
        if (initialized.get() || context == null)
            return;

        load(context);
        initialized.set(true);
    }

    public String getSdkTypes() {

        return sdkTypes;
    }

    public void load(Context context) {
        if (context == null) {
            Logger.warnAlways(strings[0], strings[5]);
            return;
        }

        // The current deviceId is passed in, so a value from an earlier load reaches DeviceUtils.
        deviceId = DeviceUtils.getDeviceId(context, deviceId);
        try {
            // Any exception while reading the setting is ignored. A null or empty result is then
            // replaced below, so androidId is never null after load.
            androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), strings[3]);
        } catch (Exception ignored) {}
        if (TextUtils.isEmpty(androidId))
            androidId = "";

        this.packageInfo = InfoCollector.getPackageInfo(context);

        String localIpAddress = InfoCollector.getNetworkInfo(context);
        networkInfo = localIpAddress;

        SdkManager.getInstance();
        // The four SDK versions are concatenated in the order JPUSH, JANALYTICS, JSHARE, JCORE,
        // each requested with a single space as the second argument. The combined text goes to
        // formatSdkTypes.
        String jpush = SdkManager.getSdkVersion(SdkType.JPUSH.name(), " ") + "";
        String jAnalytics = jpush + SdkManager.getSdkVersion(SdkType.JANALYTICS.name(), " ") + "";
        String jShare = jAnalytics + SdkManager.getSdkVersion(SdkType.JSHARE.name(), " ") + "";
        String jCore = jShare + SdkManager.getSdkVersion(SdkType.JCORE.name(), " ");

        this.sdkTypes = DeviceUtils.formatSdkTypes(context, jCore);

        String platform = DeviceUtils.getPlatform(context);
        String modelName = DeviceUtils.getModelName(context);
        String osVersion = DeviceUtils.getOsVersion(context, " ");
        // The value named language comes from DeviceUtils.getDeviceId, and it is what
        // ConfigStore.setDeviceId receives below.
        String language = DeviceUtils.getDeviceId(context, " ");
        String manufactureName = Build.SERIAL;

        // Each blank field becomes a single space, so the summary always has six parts between its
        // separators.
        if (StringUtils.isEmpty(platform))
            platform = " ";

        if (StringUtils.isEmpty(modelName))
            modelName = " ";

        if (StringUtils.isEmpty(osVersion))
            osVersion = " ";

        if (StringUtils.isEmpty(language))
            language = " ";

        // The serial is also blanked when it equals strings[4], ignoring case.
        if (StringUtils.isEmpty(manufactureName) || strings[4].equalsIgnoreCase(manufactureName))
            manufactureName = " ";

        ConfigStore.setDeviceId(language);
        ConfigStore.setModelName(modelName);
        ConfigStore.setOsVersion(osVersion);

        // Six parts in fixed order, joined with strings[6]: deviceType, platform, the language
        // value, model, OS version and serial.
        this.deviceSummary = DeviceUtils.deviceType + strings[6] + platform + strings[6]
                + language + strings[6] + modelName + strings[6] + osVersion + strings[6] + manufactureName;
    }

    public byte loadType(Context context) {

        // Asks the JPUSH SDK through sendAction with action 17. Only the first element of the
        // returned list is used, and only if it is a Byte.
        ArrayList<Object> list = SdkManager.getInstance().sendAction(context, SdkType.JPUSH.name(), 17, strings[1], 1);
        Object obj = (list.size() > 0) ? (list.get(0)) : null;
        if ((obj != null) && (obj instanceof Byte)) {
            cacheType = (Byte) obj;
        }

        Logger.verbose(strings[0], strings[2]+ cacheType);
        return cacheType;
    }

	public String getDeviceSummary() {
		return deviceSummary;
	}

    public String getNetworkInfo() {
        return networkInfo;
    }

	// Decodes the XOR-obfuscated string table.
	static {
	      // The default case fills slot 0, and each case k fills slot k+1. Case 5 fills slot 6 and
	      // leaves the loop, so all seven slots are set before strings is assigned.
	      String str[] = new String[7];
	      int I = -1;
	      String x[] = null;
	      boolean z;
	      int Y = 0;
	      String Q = "";
	      char R [] = Q.toCharArray();
	      int e = R.length;
	      int w = 0;
	      if (e <= 1) {
	          z = true;
	      }
	      else {
	          z = false;
	      }
	      decode:
	      while (true) {
	          if (z) {
	              int q=w;
	              do {
	                  char c = R[w];
	                  char f = 0;
	                  switch(q % 5) {
	                          case 0: f = 10;
	                          break;
	                          case 1: f = 68;
	                          break;
	                          case 2: f = 75;
	                          break;
	                          case 3: f = 39;
	                          break;
	                          default: f = 29;
	                  }
	                  R[w] = (char) (c ^ f);
	                  q++;
	              } while (e == 0);
	              w=q;
	              z = false;
	              continue;
	          }
	          if (e > w) {
	              z = true;
	              continue;
	          }
	          String s = (new String(R)).intern();
	          switch (I) {
	              case 0 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 1;
	                  Y = 2;
	                  break;
	              case 1 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 2;
	                  Y = 3;
	                  break;
	              case 2 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 3;
	                  Y = 4;
	                  break;
	              case 3 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 4;
	                  Y = 5;
	                  break;
	              case 4 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 5;
	                  Y = 6;
	                  break;
	              case 5 :
	                  str[Y] = s;
	                  x = str;
	                  break decode;
	              default :
	                  str[Y] = s;
	                  Q = "";
	                  I = 0;
	                  Y = 1;
	          }
	          R = Q.toCharArray();
	          e = R.length;
	          w = 0;
	          if (e <= 1) {
	              z = true;
	          }
	          else {
	              z = false;
	          }
	      }
	      strings = x;
	  }
}
