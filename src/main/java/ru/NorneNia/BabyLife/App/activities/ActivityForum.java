/*
 * Hosts a forum screen with a toolbar Up button. One fragment, chosen by the section id in the
 * launch extras, goes into the container, and the toolbar title is set to match; for the topic and
 * comment sections an optional topic name from the extras becomes the title. onCreate records
 * whether the activity was started as a new task. onOptionsItemSelected uses that flag to choose
 * between a normal Back and a restart of this activity with a cleared task, and onCreate answers a
 * cleared-task start by moving the task back and opening ActivityMainApp.
 */
package ru.NorneNia.BabyLife.App.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.fragments.AddTopicFragment;
import ru.NorneNia.BabyLife.App.fragments.ForumCommentsFragment;
import ru.NorneNia.BabyLife.App.fragments.ForumSectionsFragment;
import ru.NorneNia.BabyLife.App.fragments.ForumStatisticFragment;
import ru.NorneNia.BabyLife.App.fragments.ForumStatisticFragment2;
import ru.NorneNia.BabyLife.App.fragments.ForumTopicsFragment;
import ru.NorneNia.BabyLife.App.fragments.NotificationsFragment;
import ru.NorneNia.BabyLife.App.fragments.ProfileEditFragment;
import ru.NorneNia.BabyLife.App.fragments.ProfileFragment;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class ActivityForum extends ThemedActivity {
    private ErrorReporter logger;
    /**
     * Defaults to 4, which matches no forum case; it is replaced only when extras exist.
     */
    private int sectionId;
    /**
     * True when the starting intent carried FLAG_ACTIVITY_NEW_TASK; only the Up handler reads it.
     */
    private boolean launchedAsNewTask;

    public ActivityForum() {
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
            String topicName = "";
            Bundle arg = this.getIntent().getExtras();
            String keySection = this.logger.resolveText(2);
            // A second extras key, index 39, holds an optional topic name; getString falls back to
            // an empty string when it is absent.
            String keyTopic = this.logger.resolveText(39);
            if (arg!=null) {
                // Bundle.getInt returns 0 for a missing key, which replaces the default 4; neither
                // value matches a case, so no title and no fragment are set.
                this.sectionId = arg.getInt(keySection);
                topicName = arg.getString(keyTopic, "");
            }

            step = 4;
            FragmentManager fm = this.getSupportFragmentManager();

            step = 5;
            String title = null;
            Fragment fragment = null;
            switch (this.sectionId) {
                case 22:
                    step = 6;
                    title = this.getString(R.string.forum_section_title);
                    fragment = new ForumSectionsFragment();
                    break;
                case 36:
                    step = 7;
                    // An empty or missing name falls back to the generic topic title, e.g. section
                    // 36 with no name gives forum_topic_title.
                    if (!AppUtils.hasText(topicName))
                        topicName = this.getString(R.string.forum_topic_title);
                    title = topicName;
                    fragment = new ForumTopicsFragment();
                    break;
                case 37:
                    step = 8;
                    title = this.getString(R.string.forum_add_topic_title);
                    fragment = new AddTopicFragment();
                    break;
                case 38:
                    step = 9;
                    if (!AppUtils.hasText(topicName))
                        topicName = this.getString(R.string.forum_comment_title);
                    title = topicName;
                    fragment = new ForumCommentsFragment();
                    break;
                case 40:
                    step = 10;
                    title = this.getString(R.string.forum_statistic_title);
                    fragment = new ForumStatisticFragment();
                    break;
                case 45:
                    step = 13;
                    // Ids 40 and 45 share the statistic title but create different fragments.
                    title = this.getString(R.string.forum_statistic_title);
                    fragment = new ForumStatisticFragment2();
                    break;
                case 41:
                    step = 11;
                    title = this.getString(R.string.forum_notification_title);
                    fragment = new NotificationsFragment();
                    break;
                case 44:
                    step = 12;
                    title = this.getString(R.string.forum_user_profile_title);
                    fragment = new ProfileFragment();
                    break;
                case 46:
                    step = 14;
                    title = this.getString(R.string.prop_list_fragment_title);
                    fragment = new ProfileEditFragment();
                    break;
            }

            step = 79;
            // Skipped when no case matched, so the toolbar keeps whatever title it already had.
            if (ab!=null && title != null)
                ab.setTitle(title);

            step = 80;
            // Prevents a duplicate when the fragment manager has already restored a fragment into
            // the container after recreation.
            if (fragment!=null && fm.findFragmentById(R.id.fragment_win_container) == null) {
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
        this.launchedAsNewTask = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        // The Up handler below restarts this activity with both NEW_TASK and CLEAR_TASK; this
        // branch turns that restart into a jump to the main screen, e.g. Up in a forum opened as a
        // new task ends on ActivityMainApp.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // started with a cleared task: send this task back and open the main screen
            moveTaskToBack (true);
            this.finish();

            startActivity(new Intent(this, ActivityMainApp.class));
        }
        // The setup below runs whether or not the branch above was taken.
        this.logger = new ErrorReporter(this, this.getLocalClassName());
        this.logger.setMethodName(0);
        double step = 1;
        try {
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
            if (item.getItemId()==android.R.id.home) {
                step = 3;
                // Within the app's own back stack, Up behaves like Back.
                if (!this.launchedAsNewTask)
                    onBackPressed();
                else {
                    this.finish();

                    // The new intent has no extras and carries CLEAR_TASK, so its onCreate takes
                    // the redirect branch to ActivityMainApp instead of showing a section.
                    Intent intent = new Intent(this, ActivityForum.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(intent);
                    // Returns false after the restart; every other path returns the superclass
                    // result.
                    return false;
                }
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
