/*
 * Applies a light or dark dialog theme to every activity that extends it, using the theme value
 * cached in the app object. Unlike ThemedActivity, it never resolves an unset value: -1 and 0 both
 * give ThemeDialog, and any other value gives DarkThemeDialog.
 */
package ru.NorneNia.BabyLife.App.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class DialogThemedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorReporter logger = new ErrorReporter(this, this.getLocalClassName());
        logger.setMethodName(0);
        double step = 1;
        try {
            BabyLifeApp app = BabyLifeApp.getInstance();

            //темная тема
            int theme = app.getVersionCode();
            step = 2;
            this.setTheme(theme == 0 || theme == -1 ?
                    R.style.ThemeDialog :
                    R.style.DarkThemeDialog);
        }
        catch (Exception ex) {
            logger.emailReport(step, ex);
        }
    }
}
