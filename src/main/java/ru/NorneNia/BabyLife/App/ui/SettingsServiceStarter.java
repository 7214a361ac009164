/*
 * Starts ServiceSettings with a settings id plus, when set beforehand through setExtras, a title
 * and body text. It calls startForegroundService when AppUtils.isAndroid8OrLater is true and
 * startService otherwise, and rewraps failures with a step number through ErrorReporter.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ru.NorneNia.BabyLife.App.services.ServiceSettings;

public class SettingsServiceStarter {

    private Context context;
    private String titleText = "";
    private String bodyText = "";
    private ErrorReporter log;


    public SettingsServiceStarter(Context c) {
        context = c;
        log = new ErrorReporter(c);
        log.setClassName(127);
        log.setMethodName(0);
    }


    @TargetApi(Build.VERSION_CODES.O)
    public void startSettingsService(int settingsId) {

        // The extra keys come from log.resolveText. titleText and bodyText start empty, so
        // setExtras must be called first for them to be sent. The else branch sets num to 7 so the
        // two start calls report different steps.
        log.setMethodName(128);
        double num = 1;

        try {
            String sett = log.resolveText(47);
            String ttl = log.resolveText(92);
            String bdy = log.resolveText(93);

            num++; //2
            Intent deliveryIntent = new Intent(context, ServiceSettings.class);
            deliveryIntent.putExtra(sett, settingsId);
            num++; //3
            if (AppUtils.hasText(titleText))
                deliveryIntent.putExtra(ttl, titleText);

            num++; //4
            if (AppUtils.hasText(bodyText))
                deliveryIntent.putExtra(bdy, bodyText);

            num++; //5
            if (AppUtils.isAndroid8OrLater()) {
                num++; //6
                context.startForegroundService(deliveryIntent);
            }
            else {
                num = 7;
                context.startService(deliveryIntent);
            }
        }
        catch (Exception e) {
            throw new RuntimeException(log.describeError(num, e));
        }
    }


    public void setExtras(String title, String body) {
        titleText = title;
        bodyText = body;
    }
}
