/*
 * Sets up the app process and keeps itself as a static singleton. After BaseApplication's setup,
 * onCreate opens the local database session, runs AppInitializer, initialises the TerminalManager
 * logger, starts a PushManager and calls DeviceUtils.lockNavigation, in that order. The static
 * getters return null until onCreate has run. The merchant entry is a process-wide static that
 * getMerchantEntry fills lazily with a new empty entry.
 */
package com.rensatia.alicashier.app;

import android.content.Context;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.AppInitializer;
import com.rensatia.alicashier.log.TerminalManager;
import com.rensatia.alicashier.model.DaoMaster;
import com.rensatia.alicashier.model.DaoSession;
import com.rensatia.alicashier.model.MerchantEntry;
import com.rensatia.alicashier.push.PushManager;
import com.rensatia.alicashier.util.DeviceUtils;
import com.google.android.gms.b.e_2;
import com.google.android.gms.b.l;

import org.greenrobot.greendao.database.Database;

public class EvoCashierApp extends BaseApplication {

    /**
     * 单例实例
     */
    private static EvoCashierApp instance;
    /**
     * 数据库操作回话
     */
    private DaoSession daoSession;

    /**
     * 客户配置实例
     */
    private static MerchantEntry merchantEntry;

    private l appComponent;

    public static Context getAppContext() {
        return instance;
    }
    public static Context getSharedContext() {
        return getAppContext();
    }
    public static EvoCashierApp getInstance() {
        return instance;
    }

    /***
     * 工具方法，用于获取客户端信息
     * @return 客户端信息
     */
    public static MerchantEntry getMerchantEntry() {
        // Calling setMerchantEntry with null makes the next call here create a fresh empty entry.
        if (merchantEntry == null) {
            //attempt to create merchant entry if it is null
            merchantEntry = new MerchantEntry();
        }
        return merchantEntry;
    }

    private void initLogger() {
        TerminalManager.getInstance()
                .init(getApplicationContext());
    }

    private void initDatabase() {
        // Opens or creates the database named exception-trans; one session is kept for the life of
        // the app and shared through getDaoSession.
        DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, "exception-trans");
        Database db = devOpenHelper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public static void setMerchantEntry(MerchantEntry entry) {
        merchantEntry = entry;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Synchronized so that concurrent first calls build the component only once; later calls
     * return the cached instance.
     */
    public synchronized l getAppComponent() {
        if (appComponent == null) {
            appComponent = e_2.n(this)
                    .s(R.xml.global_tracker);
        }
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the init calls so that code reached from them, such as the PushManager
        // built from getAppContext(), gets a non-null context.
        instance = this;
        initDatabase();
        AppInitializer.init(this);
        initLogger();
        new PushManager(getAppContext()).start();

        DeviceUtils.lockNavigation(this);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
