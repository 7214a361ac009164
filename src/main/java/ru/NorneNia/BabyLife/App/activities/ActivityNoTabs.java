/*
 * Hosts a full-screen settings and data-editing screen. The section id from the launch extras
 * selects both the fragment for the container and the toolbar title, and the toolbar's Up button
 * behaves like Back. onCreate sets the layout, the same one ActivityForum uses, and then calls
 * showScreen, which needs the toolbar and container from it. Each stage updates a step number that
 * is passed with any caught exception to the ErrorReporter.
 */
package ru.NorneNia.BabyLife.App.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.fragments.AboutFragment;
import ru.NorneNia.BabyLife.App.fragments.DataListFragment;
import ru.NorneNia.BabyLife.App.fragments.DataListFragment2;
import ru.NorneNia.BabyLife.App.fragments.EditEventFragment;
import ru.NorneNia.BabyLife.App.fragments.EditSleepFragment;
import ru.NorneNia.BabyLife.App.fragments.FilterFragment;
import ru.NorneNia.BabyLife.App.fragments.HideSettingFragment;
import ru.NorneNia.BabyLife.App.fragments.KidEditFragment;
import ru.NorneNia.BabyLife.App.fragments.NotificationSettingFragment;
import ru.NorneNia.BabyLife.App.fragments.PropEditFragment;
import ru.NorneNia.BabyLife.App.fragments.ReportFragment;
import ru.NorneNia.BabyLife.App.fragments.SelectEventIconFragment;
import ru.NorneNia.BabyLife.App.fragments.SettingsFragment;
import ru.NorneNia.BabyLife.App.fragments.SleepSettingFragment;
import ru.NorneNia.BabyLife.App.fragments.TabListFragment;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ActivityNoTabs extends ThemedActivity {
    private ErrorReporter logger;
    /**
     * Defaults to 4, so when there are no extras the screen shows DataListFragment2 under the
     * prop_list title.
     */
    private int sectionId;

    public ActivityNoTabs() {
        super();
        this.sectionId = 4;
    }

// ---------------------------------------------------------------------------------------------------------------------

    private void showScreen() {
        this.logger.setMethodName(1);
        double step = 1;
        try {
            Toolbar toolbar = this.findViewById(R.id.mail_toolbar);
            setSupportActionBar(toolbar);

            step = 2;
            androidx.appcompat.app.ActionBar ab = getSupportActionBar();
            if (ab!=null)
                ab.setDisplayHomeAsUpEnabled(true);

            step = 3;
            Bundle arg = this.getIntent().getExtras();
            // The same index-2 key that ActivityDialogs and ActivityForum read their section id
            // from.
            String keySection = this.logger.resolveText(2);
            if (arg!=null)
                this.sectionId = arg.getInt(keySection);

            step = 4;
            FragmentManager fm = this.getSupportFragmentManager();

            step = 5;
            String title = null;
            Fragment fragment = null;
            // Several ids share a fragment: 4 and 32 both create DataListFragment2 but set
            // different titles, and 10 and 21 both open EditSleepFragment under the same title.
            switch (this.sectionId) {
                case 2:
                    step = 6;
                    title = this.getString(R.string.setting_title);
                    fragment = new SettingsFragment();
                    break;
                case 3:
                    step = 7;
                    title = this.getString(R.string.kid_list_title);
                    fragment = new DataListFragment();
                    break;
                case 15:
                    step = 11;
                    title = this.getString(R.string.module_list_title);
                    fragment = new TabListFragment();
                    break;
                case 16:
                    step = 12;
                    title = this.getString(R.string.edit_event_title);
                    fragment = new EditEventFragment();
                    break;
                case 17:
                    step = 13;
                    title = this.getString(R.string.about_title);
                    fragment = new AboutFragment();
                    break;
                case 4:
                    step = 8;
                    title = this.getString(R.string.prop_list_title);
                    fragment = new DataListFragment2();
                    break;
                case 5:
                    step = 9;
                    title = this.getString(R.string.edit_kid_title);
                    fragment = new KidEditFragment();
                    break;
                case 7:
                    // Step values are not in case order; they only identify which branch was
                    // reached when an error is reported.
                    step = 20;
                    title = this.getString(R.string.prop_list_fragment_title);
                    fragment = new PropEditFragment();
                    break;
                case 32:
                    step = 19;
                    title = this.getString(R.string.tag_list_title);
                    fragment = new DataListFragment2();
                    break;
                case 10:
                case 21:
                    step = 10;
                    title = this.getString(R.string.edit_sleep_title);
                    fragment = new EditSleepFragment();
                    break;
                case 43:
                    step = 29;
                    title = this.getString(R.string.notification_title);
                    fragment = new NotificationSettingFragment();
                    break;
                case 27:
                    step = 16;
                    title = this.getString(R.string.setting_sleep_title);
                    fragment = new SleepSettingFragment();
                    break;
                case 29:
                    step = 17;
                    title = this.getString(R.string.hide_setting_title);
                    fragment = new HideSettingFragment();
                    break;
                case 30:
                    step = 18;
                    title = this.getString(R.string.event_icon_title);
                    fragment = new SelectEventIconFragment();
                    break;
                case 35:
                    step = 21;
                    title = this.getString(R.string.report_title);
                    fragment = new ReportFragment();
                    break;
                case 18:
                    step = 28;
                    title = this.getString(R.string.filter_title);
                    fragment = new FilterFragment();
                    break;
            }

            step = 79;
            // Only a matched case sets a title, so an unknown id leaves the toolbar title
            // unchanged.
            if (ab!=null && title != null)
                ab.setTitle(title);

            step = 80;
            // After recreation the fragment manager restores the earlier fragment, so a new one is
            // added only when the container is empty.
            if (fragment!=null && fm.findFragmentById(R.id.fragment_win_container)==null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.fragment_win_container, fragment);
                ft.commit();
            }
        }
        catch (Exception ex) {
            this.logger.emailReport(step, ex);
        }
    }

// ---------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created after super.onCreate, by which point ThemedActivity has already applied the
        // theme.
        this.logger = new ErrorReporter(this, this.getLocalClassName());
        this.logger.setMethodName(0);
        double step = 1;
        try {
            // Must come before showScreen, which looks up the toolbar and container in this
            // layout.
            this.setContentView(R.layout.activity_no_tabs);

            step = 2;

            showScreen();
        }
        catch (Exception ex) {
            this.logger.emailReport(step, ex);
        }
    }

// ---------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reporter is given method number 5 for this handler.
        this.logger.setMethodName(5);
        double step = 1;
        try {
            //нажатие кнопки в тулбаре
            if (item.getItemId() == android.R.id.home) {
                step = 3;
                // Up acts as Back, returning to whichever screen started this one; the method then
                // falls through to the superclass result.
                onBackPressed();
            }
            else {
                step = 2;
                return super.onOptionsItemSelected(item);
            }
        }
        catch (Exception ex) {
            this.logger.emailReport(step, ex);
        }
        // Reached after a handled Up press or after a caught exception.
        return super.onOptionsItemSelected(item);
    }
}
