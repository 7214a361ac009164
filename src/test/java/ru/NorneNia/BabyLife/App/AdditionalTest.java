/*
 * Robolectric tests that drive the additional tab, the about screen, the rating card, the random
 * prompts and the help hints through the app's own activities, then check the intents those
 * screens start. Each test begins with a signing certificate installed and an ErrorReporter whose
 * resolveText(2) gives the extra key that carries a screen's section number. The helpers open
 * screens with that extra and compare a started intent's target class and section. Robolectric
 * records started activities instead of launching them, so each test reads them back in order with
 * getNextStartedActivity.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.activities.ActivityNoTabs;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.ui.DialogLauncher;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/** The additional tab, about, links, rating and the prompts, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalTest {
    private Context context;
    private ErrorReporter keys;

    @Before
    public void installedApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The certificate is in place before any activity of the test is built.
        Device.installSigningCertificate(context);
        keys = new ErrorReporter(context);
    }

    private static void addKid(String name) {
        // The birth time is 200 days back: 200L * 24 * 3600 * 1000 = 17,280,000,000 ms, computed
        // in long because the first factor is long.
        BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry(name, System.currentTimeMillis() - 200L * 24 * 3600 * 1000, 1));
    }

    private static ActivityMainApp start() throws InterruptedException {
        ActivityMainApp activity = Robolectric.buildActivity(ActivityMainApp.class).setup().get();
        // Lets the loads the main screen starts in the background post back before anything is
        // checked.
        Screen.settle();
        // Drains the intents the main screen opened on its own start, so later calls to next see
        // only what the test's clicks open.
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return activity;
    }

    private Activity open(Class<? extends Activity> host, int section) throws InterruptedException {
        // The section number goes in under the key resolveText(2), the same key assertScreen
        // reads.
        Activity activity = Robolectric.buildActivity(host, new Intent(context, host).putExtra(keys.resolveText(2), section)).setup().get();
        Screen.settle();
        return activity;
    }

    private static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private void assertScreen(Intent intent, Class<?> host, int section) {
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing section extra fail against any real section number.
        assertEquals(section, intent.getIntExtra(keys.resolveText(2), -1));
    }

    private void assertView(Intent intent, int link) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(context.getString(link), intent.getDataString());
    }

    @Test
    public void everyRowOfTheTabOpensItsScreen() throws Exception {
        addKid("Anna");
        ActivityMainApp activity = start();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.main_menu_bottom_additionally);
        Screen.settle();
        ListView list = activity.findViewById(R.id.additionally_list_id);
        // Eight rows, with the item ids 1 to 8 that the checks below look up.
        assertEquals(8, list.getAdapter().getCount());

        Map<Long, Intent> opened = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            // Each row is clicked with its own item id; results are keyed by that id rather than
            // by position, so the order of the rows does not matter.
            list.performItemClick(null, i, list.getAdapter().getItemId(i));
            // next asserts that every click opened something.
            opened.put(list.getAdapter().getItemId(i), next(activity));
        }
        assertScreen(opened.get(5L), ActivityNoTabs.class, 2);
        assertScreen(opened.get(1L), ActivityForum.class, 22);
        assertScreen(opened.get(2L), ActivityNoTabs.class, 35);
        assertScreen(opened.get(3L), ActivityDialogs.class, 13);
        assertScreen(opened.get(4L), ActivityNoTabs.class, 17);
        // rate: the store did not install the app here, so the store page opens
        assertView(opened.get(6L), R.string.app_link);
        // The share row starts a chooser whose wrapped ACTION_SEND intent sits in EXTRA_INTENT.
        Intent share = opened.get(7L).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, opened.get(7L).getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.app_link_copy), share.getStringExtra(Intent.EXTRA_TEXT));
        // Row 8 opens the same store link as the rate row.
        assertView(opened.get(8L), R.string.app_link);
    }

    @Test
    public void aboutShowsTheVersionAndOpensMailLinksAndForum() throws Exception {
        // a mail app on the device
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        // Registers an activity taking ACTION_SEND_MULTIPLE with the default category and the
        // app's email type, so the package manager has an app matching the mail intent the button
        // builds.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(context.getString(R.string.email_type_default));
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, filter);

        Activity about = open(ActivityNoTabs.class, 17);
        String description = ((TextView) about.findViewById(R.id.about_description_id)).getText().toString();
        // The description itself is the failure message, showing what was displayed instead.
        assertTrue(description, description.contains(BabyLifeApp.getInstance().getAppVersion()));

        about.findViewById(R.id.links_mail).performClick();
        Intent mail = next(about);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The first recipient of the mail is the app's address.
        assertEquals(context.getString(R.string.my_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.links_tlg).performClick();
        assertView(next(about), R.string.app_link_tlg);
        about.findViewById(R.id.links_forum).performClick();
        assertScreen(next(about), ActivityForum.class, 22);
    }

    @Test
    public void ratingFallsBackToTheStorePage() throws Exception {
        // Section 25 is the rating card.
        Activity card = open(ActivityDialogs.class, 25);
        card.findViewById(R.id.card_button_evaluation).performClick();
        assertView(next(card), R.string.app_link);
        // After opening the link the card finishes itself.
        assertTrue(card.isFinishing());
    }

    @Test
    public void dontShowAgainStopsEachPrompt() throws Exception {
        addKid("Anna");
        ActivityMainApp activity = start();
        DialogLauncher launcher = new DialogLauncher(activity);
        Map<Integer, Integer> shown = new HashMap<>();
        // Prompts are chosen at random, so 600 calls give both section 25 and section 26 a chance
        // to appear; merge counts how often each section opened.
        for (int i = 0; i < 600; i++) launcher.showRandomPrompts();
        for (Intent prompt; (prompt = shadowOf(activity).getNextStartedActivity()) != null; ) {
            shown.merge(prompt.getIntExtra(keys.resolveText(2), -1), 1, Integer::sum);
        }
        assertTrue(shown.toString(), shown.containsKey(25) && shown.containsKey(26));

        // Presses the do-not-show option on each prompt's own screen.
        open(ActivityDialogs.class, 25).findViewById(R.id.evaluation_no_show_id).performClick();
        open(ActivityDialogs.class, 26).findViewById(R.id.links_no_show_id).performClick();
        for (int i = 0; i < 600; i++) launcher.showRandomPrompts();
        // After both opt-outs, another 600 calls open no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachHelpHintIsShownOnce() throws Exception {
        addKid("Anna");
        ActivityMainApp activity = start();
        DialogLauncher launcher = new DialogLauncher(activity);
        // The first call for a tag returns true and opens section 31.
        assertTrue(launcher.showHelpHint("help_tag_info"));
        Intent hint = next(activity);
        assertScreen(hint, ActivityDialogs.class, 31);
        // Builds the dialog from the hint intent itself, to check that it shows the title
        // belonging to this tag.
        Activity dialog = Robolectric.buildActivity(ActivityDialogs.class, hint).setup().get();
        assertTrue(Device.visibleTexts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.text_info_tag_title)));

        // A second call with the same tag returns false and starts nothing.
        assertTrue(!launcher.showHelpHint("help_tag_info"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
