/*
 * Finds which add-on modules are installed and decides whether a feature is unlocked. findModules
 * asks the package manager for services that answer the module intent action. checkModuleAccess
 * asks AppState about one module package, or the general one, and can start ActivityDialogs when
 * access is denied. The three public arrays run in parallel, so one index names the same module in
 * each. Both methods rethrow any failure as a RuntimeException whose message the ErrorReporter
 * builds from the last step tag.
 */
package ru.NorneNia.BabyLife.App.m;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.HashMap;
import java.util.List;

import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.l.MarkerInterface;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ModuleScanner {
    private Context context;
    private ErrorReporter resolver;

    /**
     * Entry i here, in moduleTitles and in modulePackages describes the same module; index 0 is
     * the general module, which checkModuleAccess also consults on every request.
     */
    public static final String[] moduleDescriptions = new String[] {
            "Снимает все ограничения в приложении и объединяет все отдельные модули.",
            "Предназначен для добавления любого количества малышей в приложении.",
            "Разрешает использовать тёмную тему оформления приложения.",
            "Позволяет выбирать любой период для отображения данных в приложении без ограничения.",
            "Дает возможность использовать виджеты для приложения."
    };
    public static final String[] moduleTitles = new String[] {
            "Общий дополнительный модуль",
            "Модуль «Дети»",
            "Модуль «Тёмная тема»",
            "Модуль «Безграничный период»",
            "Модуль «Виджет»"
    };
    /**
     * Package names passed to AppState.hasModule; their order must match the other two arrays, or
     * an index would check the wrong module.
     */
    public static final String[] modulePackages = new String[] {
            "ru.example.BabyLife.ModAll",
            "ru.example.BabyLife.ModAddKids",
            "ru.example.BabyLife.ModDarkTheme",
            "ru.example.BabyLife.ModUnlimitedPeriod",
            "ru.example.BabyLife.ModWidget"
    };

    /**
     * Both constructors set up the ErrorReporter with the same class and method codes; each public
     * method then sets its own method code before it does any work.
     */
    public ModuleScanner(Context context) {
        this.context = context;
        resolver = new ErrorReporter(context);
        resolver.setClassName(86);
        resolver.setMethodName(0);
    }

    public ModuleScanner(Context context, MarkerInterface listener) {
        this.context = context;
        resolver = new ErrorReporter(context);
        resolver.setClassName(86);
        resolver.setMethodName(0);
    }

    /** Maps the package name of each installed module to the name of its module service. */
    public HashMap<String, String> findModules() {
        HashMap<String, String> result = new HashMap<>();

        resolver.setMethodName(129);
        // tag marks the last step reached, for the error report
        double tag = 1;
        try {
            PackageManager packageManager = context.getPackageManager();
            tag = 2;
            Intent serviceIntent = new Intent("ru.appmaker.BabyLife.Modules");
            // Flags 0 adds no extra filtering: the list holds one ResolveInfo per matching
            // service, and an empty list yields an empty map.
            List<ResolveInfo> targetServices = packageManager.queryIntentServices(serviceIntent, 0);
            tag = 3;
            if (targetServices.size() > 0) {
                for (ResolveInfo service : targetServices) {
                    tag = 4;
                    ServiceInfo info = service.serviceInfo;
                    tag = 5;
                    // The map is keyed by package, so a package that declares two such services
                    // keeps only the class name of the last one seen.
                    result.put(info.applicationInfo.packageName, info.name);
                    tag = 5;
                }
            }
        } catch (Exception e) {
            // Any failure comes out as an unchecked exception carrying the tag of the last step
            // reached; for example, a failure inside queryIntentServices reports tag 2.
            throw new RuntimeException(resolver.describeError(tag, e));
        }

        return result;
    }

    /**
     * Returns whether module index is unlocked. For example, index 2 is true if AppState reports
     * modulePackages[2] or modulePackages[0] as present. An index outside 0..4 throws inside the
     * try and is rethrown with tag 30.
     */
    public boolean checkModuleAccess(final int index, boolean showDialog) {
        resolver.setMethodName(88);
        double tag = 30;
        try {
            // the general module unlocks every other module
            boolean result = AppState.hasModule(
                    context,
                    modulePackages[index]
            ) ||
                    AppState.hasModule(
                            context,
                            modulePackages[0]
                    );
            // The dialog opens only when the module is locked and the caller asked for it; the
            // method still returns false afterwards.
            if (!result && showDialog) {
                Intent i = new Intent(context, ActivityDialogs.class);
                tag = 31;
                // The extra keys are looked up through the reporter rather than written inline;
                // the dialog code 14 and the module index travel under them.
                String dialogKey = resolver.resolveText(2);
                String indexKey = resolver.resolveText(47);
                tag = 32;
                i.putExtra(dialogKey, 14);
                i.putExtra(indexKey, index);
                tag = 33;
                context.startActivity(i);
            }

            return result;
        } catch (Exception e) {
            throw new RuntimeException(resolver.describeError(tag, e));
        }
    }
}
