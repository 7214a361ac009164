/*
 * Worker that reports success when the device is offline or the stored server user data lacks a
 * token or user id, and also when those checks pass. AppDatabase and ServerUserData come from a
 * scope built by ScopeInitializer, through anonymous v2.a_2 providers. The sync service and
 * settings are read from the ServerSync singleton at construction. An unexpected exception is
 * logged and answered with retry.
 */
package ru.NorneNia.BabyLife.App.core.backgroundprocesses.sync;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import exceptions.SyncException;

import f4.b_2;
import f4.c_2;

import h4.a_2;

import j2.f_2;
import j2.g_2;

import java.net.SocketTimeoutException;

import logging.MyLog;

import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;

import server.ServerSync;

import serversync.SyncService;
import serversync.SyncSettings;

import tools.Logger;
import tools.Utils;

import userdata.ServerUserData;

import w2.w_2;

public final class CheckUpdateWorkManager extends Worker {

    private final Logger logger;
    /**
     * The scope comes from ScopeInitializer.INSTANCE, and both providers below read it through
     * getScope.
     */
    private final f_2 scopeLazy = g_2.a(ScopeInitializer.INSTANCE);
    private final f_2 databaseLazy;
    private final f_2 serverUserDataLazy;
    private final SyncService serverSync;
    private final SyncSettings syncSettings;
    private final Context context;

    private final a_2 getScope() {
        return (a_2) this.scopeLazy.getValue();
    }

    private final ServerUserData getServerUserData() {
        return (ServerUserData) this.serverUserDataLazy.getValue();
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            // Lets the checked exceptions below be caught.
            if (false) {
                throw (SocketTimeoutException) null;
            }
            if (false) {
                throw (SyncException) null;
            }
            // Failing either check means there is nothing to sync with, so the work ends as
            // success rather than retry.
            if (!Utils.isOnline(this.context) || !Utils.isNotBlank(this.getServerUserData().getToken())
                    || !Utils.isNotBlank(this.getServerUserData().getUserId())) {
                return ListenableWorker.Result.success();
            }
        } catch (final SocketTimeoutException ignored) {

        } catch (final SyncException ignoredSyncException) {
        } catch (final Exception e) {
            // Timeouts and SyncException fall through to success. Any other exception, including
            // one thrown by the scope lookup, is logged with the sync code and asks WorkManager to
            // retry.
            this.logger.error(MyLog.INSTANCE.getSyncCode(), 1.0D, e);
            return ListenableWorker.Result.retry();
        }
        return ListenableWorker.Result.success();
    }

    public CheckUpdateWorkManager(final Context context, final WorkerParameters params) {
        super(context, params);
        this.context = context;
        this.logger = new Logger("SyncWorkManager");
        // Each provider asks the scope for its type under a named qualifier, appDatabase or
        // serverUserData, with no parameters.
        this.databaseLazy = g_2.a(new v2.a_2<AppDatabase>() {

            @Override
            public final AppDatabase c() {
                a_2 scope = CheckUpdateWorkManager.this.getScope();
                c_2 qualif = b_2.b("appDatabase");
                return (AppDatabase) scope.c(w_2.b(AppDatabase.class), qualif, null);
            }
        });
        this.serverUserDataLazy = g_2.a(new v2.a_2<ServerUserData>() {

            @Override
            public final ServerUserData c() {
                a_2 scope = CheckUpdateWorkManager.this.getScope();
                c_2 qualif = b_2.b("serverUserData");
                return (ServerUserData) scope.c(w_2.b(ServerUserData.class), qualif, null);
            }
        });
        // Read once here, so the worker keeps the instances ServerSync held when the worker was
        // built.
        this.serverSync = ServerSync.getInstance().getServerSync();
        this.syncSettings = ServerSync.getInstance().getSyncSettings();
    }

    public static final a_2 scopeOf(CheckUpdateWorkManager checkUpdateWorkManager) {
        return checkUpdateWorkManager.getScope();
    }
}
