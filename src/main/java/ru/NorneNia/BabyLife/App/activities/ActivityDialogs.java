/*
 * Hosts one dialog-themed screen whose content is a single fragment chosen by an integer section
 * id from the launch extras. onCreate sets the layout first and then calls showScreen, which needs
 * the toolbar and the fragment container from that layout. Each stage sets a step number, and any
 * exception is handed to the ErrorReporter with the step reached instead of being rethrown.
 */
package ru.NorneNia.BabyLife.App.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.fragments.ColorPickerFragment;
import ru.NorneNia.BabyLife.App.fragments.EditTagValueFragment;
import ru.NorneNia.BabyLife.App.fragments.EvaluationFragment;
import ru.NorneNia.BabyLife.App.fragments.InputIdFragment;
import ru.NorneNia.BabyLife.App.fragments.InstallModuleFragment;
import ru.NorneNia.BabyLife.App.fragments.KidInfoFragment;
import ru.NorneNia.BabyLife.App.fragments.LegendFragment;
import ru.NorneNia.BabyLife.App.fragments.LinksFragment;
import ru.NorneNia.BabyLife.App.fragments.ListFragment;
import ru.NorneNia.BabyLife.App.fragments.FastEventsFragment;
import ru.NorneNia.BabyLife.App.fragments.QuestionFragment;
import ru.NorneNia.BabyLife.App.fragments.QuestionAddKidFragment;
import ru.NorneNia.BabyLife.App.fragments.StandardValueFragment;
import ru.NorneNia.BabyLife.App.fragments.TextInfoFragment;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ActivityDialogs extends DialogThemedActivity {
    /**
     * Created in onCreate before showScreen runs; showScreen uses it on its first line, so it must
     * not be called any earlier.
     */
    private ErrorReporter logger;

// ---------------------------------------------------------------------------------------------------------------------

    private void showScreen() {
        // Reads the section id, builds the matching fragment and attaches it to the container; the
        // reporter is given method number 1 here and 0 in onCreate.
        this.logger.setMethodName(1);
        // Progress marker sent with any caught exception; its values follow the stage reached, not
        // the case number, e.g. case 13 sets 10.
        double step = 1;
        try {
            Toolbar toolbar = this.findViewById(R.id.mail_toolbar);
            setSupportActionBar(toolbar);
            step = 2;

            // Stays 0 when there are no extras, and Bundle.getInt also returns 0 when the key is
            // absent; 0 matches no case, so the dialog stays empty.
            int sectionId = 0;

            Bundle arg = this.getIntent().getExtras();
            // The extras key comes from the reporter by index 2, the same index ActivityForum and
            // ActivityNoTabs use for their section id.
            String keySection = this.logger.resolveText(2);
            if (arg!=null)
                sectionId = arg.getInt(keySection);

            step = 3;
            FragmentManager fm = this.getSupportFragmentManager();

            Fragment fragment = null;
            // The ids handled here do not overlap with those handled by ActivityForum or
            // ActivityNoTabs; any other id, such as 2 or 3, leaves fragment null and nothing is
            // added.
            switch (sectionId) {
                case 1:
                    step = 5;
                    fragment = new QuestionAddKidFragment();
                    break;
                case 6:
                    step = 6;
                    fragment = new ListFragment();
                    break;
                case 8:
                    step = 8;
                    fragment = new QuestionFragment();
                    break;
                case 13:
                    step = 10;
                    fragment = new KidInfoFragment();
                    break;
                case 14:
                    step = 11;
                    fragment = new InstallModuleFragment();
                    break;
                case 23:
                    step = 14;
                    fragment = new ColorPickerFragment();
                    break;
                case 24:
                    step = 15;
                    fragment = new LegendFragment();
                    break;
                case 25:
                    step = 16;
                    fragment = new EvaluationFragment();
                    break;
                case 26:
                    step = 17;
                    fragment = new LinksFragment();
                    break;
                case 28:
                    step = 18;
                    fragment = new StandardValueFragment();
                    break;
                case 31:
                    step = 19;
                    fragment = new TextInfoFragment();
                    break;
                case 34:
                    step = 20;
                    fragment = new EditTagValueFragment();
                    break;
                case 39:
                    step = 21;
                    fragment = new InputIdFragment();
                    break;
                case 42:
                    step = 22;
                    fragment = new  FastEventsFragment();
                    break;
            }
            step = 40;
            // When the activity is recreated, for example after rotation, the fragment manager
            // restores the earlier fragment into the container, so this check keeps a second copy
            // from being stacked on top of it.
            if (fragment!=null && fm.findFragmentById(R.id.fragment_win_container) == null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragment_win_container, fragment);
                ft.commit();
            }
        }
        catch (Exception ex) {
            // The exception is reported rather than rethrown, so a failure here leaves the dialog
            // open but possibly empty.
            this.logger.emailReport(step, ex);
        }
    }

// ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, by which point DialogThemedActivity has already applied
        // the dialog theme.
        this.logger = new ErrorReporter(this, this.getLocalClassName());
        this.logger.setMethodName(0);
        double step = 1;
        try {
            // Must come before showScreen, which looks up the toolbar and the container in this
            // layout.
            this.setContentView(R.layout.activity_dialogs);

            step = 2;

            showScreen();
        }
        catch (Exception ex) {
            this.logger.emailReport(step, ex);
        }
    }
}
