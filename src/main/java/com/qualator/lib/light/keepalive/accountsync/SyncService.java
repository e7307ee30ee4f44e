/*
 * Registers an account of a fixed type, turns on automatic and periodic sync for it, and hosts the
 * sync adapter the system binds to. startAccountSync is the entry point for other code. The system
 * then binds this service and gets the binder of one adapter shared by all instances. The
 * adapter's sync callback only writes a log line.
 */
package com.qualator.lib.light.keepalive.accountsync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.light.utils.LightUtils;

public class SyncService extends Service {

    /**
     * Guards the lazy creation in onCreate so concurrent calls build at most one adapter.
     */
    private static final Object syncLock = new Object();
    /**
     * Static, so it outlives a single service instance, and onBind of any instance returns the
     * same binder.
     */
    private static SyncAdapter syncAdapter = null;

    private Logger logger = LightUtils.getDefaultLogger();

    @Override
    public void onCreate() {
        super.onCreate();

        synchronized (syncLock) {
            if (syncAdapter == null) {
                // The application context is used, so the static adapter holds no reference to
                // this service instance.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }

        logger.d("SyncService-->oncreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the Service lifecycle ensures before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    public static void startAccountSync(Context context) {
        LightUtils.getDefaultLogger().d("SyncService-->startAccountSync");
        AccountManager accounManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account account;
        Account[] accounts = accounManager.getAccountsByType("com.qualator.lib.light.provider");
        // Reuses the first existing account of this type; otherwise it builds a new one named
        // "light".
        if (accounts.length > 0) {
            account = accounts[0];
        } else {
            account = new Account("light", "com.qualator.lib.light.provider");
        }
        // addAccountExplicitly returns false when the account already exists. So the sync settings
        // below are applied only on first registration, and a reused account skips them.
        if (accounManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, "com.qualator.lib.light.provider", 1);
            ContentResolver.setSyncAutomatically(account, "com.qualator.lib.light.provider", true);
            // The period argument is in seconds.
            ContentResolver.addPeriodicSync(account, "com.qualator.lib.light.provider", new Bundle(), 1L);

            LightUtils.getDefaultLogger().d("SyncService-->add success");
        }
    }


    /**
     * A non-static inner class, so it can use the enclosing service's logger.
     */
    class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);

            logger.d("SyncAdapter-->SyncAdapter");
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
            // No data is moved; a sync run only writes a log line.
            logger.d("SyncAdapter-->onPerformSync");
        }
    }

}
