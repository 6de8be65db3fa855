/*
 * Runs the cashier's main screen: a drawer of tabs and one content area where the chosen tab's
 * fragment is shown under the tag "tab" plus its position. Tab choices arrive from launch intents,
 * from onNewIntent and from the drawer. All of them go through showTab, which also posts EventBus
 * events so the refund and coupon tabs clear their input. On the first onStart since the static
 * flag was last cleared, the screen asks the server for changed parameters and for a newer
 * version. A newer version is stored in AppPrefs, the badges are refreshed, and a dialog is
 * offered whose positive click downloads the APK from the stored URL.
 */
package com.rensatia.alicashier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.NetworkModel;
import com.rensatia.alicashier.model.Params;
import com.rensatia.alicashier.fragment.history.OrderTabsFragment;
import com.rensatia.alicashier.dialog.PositiveClickListener;
import com.rensatia.alicashier.dialog.VersionDialog;
import com.rensatia.alicashier.model.UpdateModel;
import com.rensatia.alicashier.ui.coupon.CouponFragment;
import com.rensatia.alicashier.ui.settings.SettingsFragment;
import com.rensatia.alicashier.update.AppUpdater;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.ui.main.DrawerFragment;
import com.rensatia.alicashier.ui.main.KeyboardFragment;
import com.rensatia.alicashier.ui.refund.RefundFragment;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.UpdateParamsCache;
import com.rensatia.alicashier.util.UserSession;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main screen: the drawer with the store and its five tabs (amount, refund, coupon, bills,
 * more), one fragment shown per tab.
 */
public class MainActivity extends NetworkTipActivity implements DrawerFragment.TabListener, PositiveClickListener {
    /**
     * Holds the tab index, 0 to 4; when it is absent, onCreate shows tab 0.
     */
    public static final String EXTRA_POSITION = "position";
    /**
     * Drawer opened or closed: the input tabs hide their keyboard.
     */
    public static final int EVENT_DRAWER_CHANGED = 52;
    /**
     * The refund tab is shown anew: its order number is cleared.
     */
    public static final int EVENT_CLEAR_REFUND_INPUT = 54;
    /**
     * The coupon tab is shown anew: its coupon number is cleared.
     */
    public static final int EVENT_CLEAR_COUPON_INPUT = 55;
    /**
     * The version dialog's "update now": the new version is downloaded.
     */
    private static final int REQUEST_UPDATE = 1;

    /**
     * Whether this run of the app has already asked the server for its parameters and for a newer
     * version.
     */
    private static boolean updateChecked;

    private DrawerLayout drawerLayout;
    private DrawerFragment drawerFragment;
    /**
     * -1 means no tab is shown yet, so the first showTab call replaces the content for any
     * position, including 0.
     */
    private int position = -1;

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing instance through onNewIntent. Without the
     * position extra, that instance keeps its current tab.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void launchAtHome(Context context) {
        launchAtPosition(context, 0);
    }

    /**
     * With the extra set, an instance that is already running switches to this tab in onNewIntent
     * instead of being recreated.
     */
    public static void launchAtPosition(Context context, int position) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Makes the next main screen ask the server again.
     */
    public static void resetUpdateCheck() {
        // The flag is static, so it outlives any single MainActivity; after a reset, the next
        // onStart of any instance asks the server again.
        updateChecked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Fires on every state change (dragging, settling, idle), so a single open or close posts
        // the event several times.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                EventBus.getDefault().post(EVENT_DRAWER_CHANGED);
            }
        });
        toggle.syncState();

        // After a recreation, the fragment manager has already restored the drawer. A new one is
        // added only when none is found, and commitNow attaches it at once so later calls such as
        // updateUpgradeBadge have a fragment to reach.
        drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer);
        if (drawerFragment == null) {
            drawerFragment = new DrawerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer, drawerFragment).commitNow();
        }
        showTab(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    /**
     * Asked once the drawer's views exist, so the parameters always have a place to go.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!updateChecked) {
            // The flag is set before the requests go out, so a failed or empty reply does not make
            // the next onStart ask again.
            updateChecked = true;
            checkParams();
            checkUpdate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with no position extra, as launch sends, leaves the shown tab as it is.
        if (intent.hasExtra(EXTRA_POSITION)) {
            showTab(intent.getIntExtra(EXTRA_POSITION, 0));
        }
    }

    @Override
    public void onTabSelected(int position) {
        showTab(position);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showTab(int position) {
        // These events are posted before the same-tab check, so choosing the refund or coupon tab
        // again while it is shown still clears its input.
        if (position == 1) {
            EventBus.getDefault().post(EVENT_CLEAR_REFUND_INPUT);
        } else if (position == 2) {
            EventBus.getDefault().post(EVENT_CLEAR_COUPON_INPUT);
        }
        if (position == this.position) {
            return;
        }
        this.position = position;
        // replace is not added to the back stack, so the previous tab's fragment is removed. A
        // fragment with this tag is therefore mostly found after a recreation, when the manager
        // restored it.
        String tag = "tab" + position;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createTab(position);
        }
        // For an unknown position, createTab returns null and the old fragment stays on screen,
        // while this.position already holds the new value.
        if (fragment != null) {
            // commitNow makes the swap synchronous, so the fragment can be found by its tag as
            // soon as showTab returns; checkUpdate relies on this to find "tab4".
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment, tag).commitNow();
        }
    }

    /**
     * The fragment of a tab, or null for a position that is no tab.
     */
    private Fragment createTab(int position) {
        switch (position) {
            case 0:
                return KeyboardFragment.newInstance();
            case 1:
                return RefundFragment.newInstance();
            case 2:
                return CouponFragment.newInstance();
            case 3:
                return OrderTabsFragment.newInstance();
            case 4:
                return SettingsFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * Asks the server whether the store's parameters changed; new ones are saved and posted to the
     * drawer.
     */
    private void checkParams() {
        final String token = UserSession.getToken2(this);
        // Without a token, neither the quality check nor the parameter download is sent.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", token);
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        ApiClient.getService().checkNetworkQuality(params).enqueue(new ApiCallback<NetworkModel>(this) {
            @Override
            public void onFailure(Context context, String error) {
            }

            @Override
            public void onSuccess(Context context, NetworkModel data) {
                // Parameters are downloaded only when the reply's state is "success" and it says
                // new ones are needed; failures are ignored.
                if (data != null && TextUtils.equals(data.getState(), "success") && data.isNeedDownloadParams()) {
                    downloadParams(token);
                }
            }
        });
    }

    private void downloadParams(String token) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", token);
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        ApiClient.getService().downloadParams(params).enqueue(new ApiCallback<Params>(this) {
            @Override
            public void onFailure(Context context, String error) {
            }

            @Override
            public void onSuccess(Context context, Params data) {
                // The parameters are saved before the event is posted, so a subscriber that reads
                // UpdateParamsCache when it gets the event sees the new values.
                if (data != null && TextUtils.equals(data.getState(), "success") && data.getAppUpdateParams() != null) {
                    UpdateParamsCache.save(context, data.getAppUpdateParams());
                    EventBus.getDefault().post(data);
                }
            }
        });
    }

    /**
     * Asks the server whether a newer version of the app is out. A newer one is kept (version and
     * download URL) for the badges and the about screen, and offered in the version dialog;
     * otherwise what was kept is cleared.
     */
    private void checkUpdate() {
        Map<String, String> params = new LinkedHashMap<>();
        // Unlike checkParams, the version check is sent even when the token is empty.
        params.put("token", UserSession.getToken2(this));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("OSType", "android-alipay");
        params.put("appVer", appVersion());
        ApiClient.getService().checkUpdate(params).enqueue(new ApiCallback<UpdateModel>(this) {
            @Override
            public void onFailure(Context context, String error) {
            }

            @Override
            public void onSuccess(Context context, UpdateModel data) {
                if (data == null || !TextUtils.equals(data.getState(), "success")) {
                    return;
                }
                // The server marks a newer version with a non-empty version string. A reply with
                // version "2.1" stores "2.1" and its URL, while an empty version stores "" for
                // both and so clears the badges.
                boolean newer = !TextUtils.isEmpty(data.getVersion());
                AppPrefs.getInstance().setNewVersion(context, newer ? data.getVersion() : "");
                AppPrefs.getInstance().setAppUrl(context, newer ? data.getUrl() : "");
                drawerFragment.updateUpgradeBadge();
                // The settings fragment is found only while it is the shown tab, because showing
                // another tab removes it.
                Fragment settings = getSupportFragmentManager().findFragmentByTag("tab4");
                if (settings instanceof SettingsFragment) {
                    ((SettingsFragment) settings).updateVersionBadge();
                }
                if (newer) {
                    // The last argument is the request code that onPositiveClick later receives
                    // back, so REQUEST_UPDATE is what starts the download.
                    VersionDialog.newInstance(ContextCompat.getColor(context, R.color.colorPrimary),
                            R.drawable.ic_notification, getString(R.string.update_now),
                            data.getDescription(), REQUEST_UPDATE)
                            .show(getSupportFragmentManager(), "version");
                }
            }
        });
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version string is sent when the package info cannot be read.
            return "";
        }
    }

    @Override
    public void onPositiveClick(int requestCode) {
        if (requestCode == REQUEST_UPDATE) {
            // The URL is the one checkUpdate stored, read back at the moment the user confirms.
            new AppUpdater(this).downloadApk(AppPrefs.getInstance().getAppUrl(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
