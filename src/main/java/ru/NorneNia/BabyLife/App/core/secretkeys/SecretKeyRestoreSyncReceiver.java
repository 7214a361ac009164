/*
 * On a broadcast, opens ActivityNoTabs in a new task with pSelectFragment set to 29. A null
 * context does nothing, and any failure is rethrown unchecked as an AppException holding the step
 * reached.
 */
package ru.NorneNia.BabyLife.App.core.secretkeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import exceptions.AppException;

import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;

public final class SecretKeyRestoreSyncReceiver extends BroadcastReceiver {
    private final String tag = "SecretKeyRestoreSyncReceiver";

    public SecretKeyRestoreSyncReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent2;
        // Step records the last stage passed, so the AppException shows whether creating the
        // intent or starting the activity failed.
        double step = 2.0D;

        try {
            if (context != null) {
                intent2 = new Intent(context, ActivityNoTabs.class);
                step = 3.0D;
                intent2.putExtra("pSelectFragment", 29);
                // A receiver has no activity task of its own, so starting an activity from its
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                step = 4.0D;
                context.startActivity(intent2);
            }
        } catch (Exception e) {
            throw sneakyThrow(new AppException(this.tag, "onReceive", e, step, false, 16, null));
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
