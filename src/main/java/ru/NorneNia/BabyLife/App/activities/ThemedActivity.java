/*
 * Sets a light or dark theme for every activity that extends it. The app object caches the choice,
 * with -1 meaning not yet decided; in that case the choice is worked out from stored settings and
 * saved back with setVersionCode, so later activities skip the database. If an exception occurs,
 * it is passed with its step to the ErrorReporter and no theme is set.
 */
package ru.NorneNia.BabyLife.App.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ThemedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorReporter logger = new ErrorReporter(this, this.getLocalClassName());
        logger.setMethodName(0);
        double step = 1;
        try {
            BabyLifeApp app = BabyLifeApp.getInstance();

            //темная тема
            int darkTheme = app.getVersionCode();
            if (darkTheme==-1) {
                step = 3;
                SettingsDao s_dao = app.getDatabase().getKidSleepDao();

                step = 4;
                // A zero flag means no theme setting has been stored yet; the else branch then
                // stores theme_type 0 and picks the light theme.
                if (s_dao.getIntSetting("exists_mod_theme")!=0) {

                    step = 5;
                    // theme type: 1 - dark, 2 - by screen brightness, 3 - by system night mode
                    int value = s_dao.getIntSetting("theme_type");
                    // Any theme_type other than 1, 2 or 3, including 0, keeps the light theme.
                    darkTheme = 0;
                    if (value==1)
                        darkTheme = 1;
                    else if (value==2) {

                        step = 6;
                        float brightness = Settings.System.getInt(
                                this.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS,
                                0) / 255.0f;
                        // The brightness setting runs from 0 to 255 and reads as 0 if it is
                        // unavailable; e.g. 60 gives 0.235 and dark, while 100 gives 0.392 and
                        // light, with the switch falling between 76 and 77.
                        darkTheme = (brightness<0.3f) ?
                                1 :
                                0;
                    }
                    else if (value==3) {
                        step = 7;
                        int currentNightMode = this.getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK;
                        darkTheme = currentNightMode==Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
                    }
                } else {
                    step = 8;
                    s_dao.insertSetting(new LabeledValue("theme_type", 0));
                    darkTheme = 0;
                }

                step = 9;
                // After this the cached value is 0 or 1, never -1, so this block does not run
                // again while the app object keeps it.
                app.setVersionCode(darkTheme);
            }

            step = 10;
            this.setTheme(darkTheme!=0 ?
                    R.style.DarkThemeStyle :
                    R.style.ThemeStyle);
        }
        catch (Exception ex) {
            logger.emailReport(step, ex);
        }
    }
}
