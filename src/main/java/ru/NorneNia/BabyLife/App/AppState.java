/*
 * Holds process-wide app state in one lazily created instance: the external files path, a device
 * id, the set of module packages, two id filters and several time values. Only getInstance and
 * hasModule create the instance. Every other static accessor dereferences it directly, so one of
 * those two must run first or a NullPointerException follows. Construction finds module services,
 * stores a random device id on first run and creates the image and log folders.
 */
package ru.NorneNia.BabyLife.App;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class AppState {
    private static AppState instance;

    private String externalPath;

    /**
     * An empty selectedIds means every id is selected, while an empty ignoredIds means none is
     * ignored (see isSelected and isIgnored).
     */
    private Set<Integer> selectedIds;
    private Set<Integer> ignoredIds;

    private long firstTime;
    private long secondTime;
    private long lastTime;
    private long offset = 0;

    private final Set<String> modules;

    private final Context context;
    private String deviceId;

    private AppState(Context theContext) {
        context = theContext;

        File exDir = context.getExternalFilesDir(null);
        if (exDir != null) {
            externalPath = exDir.getAbsolutePath();
        }

        selectedIds = new HashSet<Integer>();
        ignoredIds = new HashSet<Integer>();

        modules = new HashSet<>();

        Intent intent = new Intent("ru.appmaker.BabyLife.Modules");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);

        // Only services signed with the same certificate as this app count as modules. Each match
        // also adds a permission named by the last segment of its package name, so a package
        // x.y.sleep adds "sleep".
        for (ResolveInfo resolveInfo : resolveInfos) {
            String packageName = resolveInfo.serviceInfo.applicationInfo.packageName;
            if (packageManager.checkSignatures(context.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
                continue;
            }
            modules.add(packageName);
            UserSession.addPermission(packageName.substring(packageName.lastIndexOf(".") + 1));
        }

        // The device id is generated once and saved as a setting, so later launches reuse the same
        // value.
        deviceId = AppUtils.getStringSetting(context, "deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            AppUtils.putStringSetting(context, "deviceId", deviceId);
        }

        List<File> createFolders = new ArrayList<>();
        File f;
        f = new File(exDir + "/image/");

        createFolders.add(f);

        f = new File(exDir + "/log/");
        createFolders.add(f);


        for (File folder : createFolders) {
            folder.mkdirs();
            if (!folder.exists()) {

            }
        }

    }

    public static Context getContext() {
        return instance.context;
    }

    /**
     * While the set is empty, only a call with isFirst true can add an id; calls with isFirst
     * false are dropped, so an empty set keeps meaning that nothing is filtered.
     */
    public static void addSelectedId(int id, boolean isFirst) {
        if (isFirst || instance.selectedIds.size() > 0) {
            instance.selectedIds.add(id);
        }
    }

    public static void setLastTime(long lastTime) {
        instance.lastTime = lastTime;
    }

    /**
     * True for every id while no ids are selected.
     */
    public static boolean isSelected(int id) {
        return instance.selectedIds.size() == 0 || instance.selectedIds.contains(id);
    }

    public static boolean hasModule(Context context, String moduleName) {

        if (instance == null)
            instance = new AppState(context);

        return instance.modules.contains(moduleName);
    }

    public static String getDeviceId() {
        return instance.deviceId;
    }

    public static void addIgnoredId(int id, boolean isFirst) {
        if (isFirst || instance.ignoredIds.size() > 0) {
            instance.ignoredIds.add(id);
        }
    }

    public static void setFirstTime(long firstTime) {
        instance.firstTime = firstTime;
    }

    /**
     * Unlike isSelected, an empty set here matches nothing.
     */
    public static boolean isIgnored(int id) {
        return instance.ignoredIds.contains(id);
    }

    public static String getExternalPath() {
        return instance.externalPath;
    }

    public static void setSecondTime(long secondTime) {
        instance.secondTime = secondTime;
    }

    public static long getLastTime() {
        return instance.lastTime;
    }

    public static void setOffset(long offset) {
        instance.offset = offset;
    }

    public static long getFirstTime() {
        return instance.firstTime;
    }

    public static long getSecondTime() {
        return instance.secondTime;
    }

    /**
     * Strips the brackets from the set's toString, in the set's iteration order, so [3, 7] becomes
     * "3, 7" and an empty set "[]" leaves nothing.
     */
    public static String getSelectedIdsText() {
        String s = instance.selectedIds.toString();
        return s.substring(1, s.length() - 1);
    }

    public static String getIgnoredIdsText() {
        String s = instance.ignoredIds.toString();
        return s.substring(1, s.length() - 1);
    }

    public static long getOffset() {
        return instance.offset;
    }

    /**
     * Afterwards isSelected is true for every id again, and the next addSelectedId needs isFirst
     * true to take effect.
     */
    public static void clearSelectedIds() {
        instance.selectedIds = new HashSet<Integer>();
    }

    public static void clearIgnoredIds() {
        instance.ignoredIds = new HashSet<Integer>();
    }

    /**
     * The first call's context is kept for the life of the process, and the contexts of later
     * calls are ignored.
     */
    public static AppState getInstance(Context context) {

        if (instance == null)
            instance = new AppState(context);

        return instance;
    }

}
