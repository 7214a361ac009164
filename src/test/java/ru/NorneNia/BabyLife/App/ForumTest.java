/*
 * Drives the forum screens end to end under Robolectric against one ForumServer that runs for the
 * whole class, with its URL passed to the app through the forum.base_url system property. Each
 * test signs in through the main screen's additional tab and then works with the ActivityForum it
 * gets back, leaving the session token in UserSession. Helpers open further ActivityForum screens
 * from intents that carry a screen number and an id under keys resolved by ErrorReporter. Server
 * answers arrive on OkHttp threads, so await pumps the main looper until the screen shows the
 * expected state. Some data, such as topics and comments, goes straight through ApiClient's
 * services with the same token.
 */
package ru.NorneNia.BabyLife.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;
import ru.NorneNia.BabyLife.App.dbModels.EventEntry;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddCommentRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddTopicRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoAndroidUser;
import ru.NorneNia.BabyLife.App.serverdto.DtoComments;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoTopics;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfile;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.stubs.ForumServer;

/**
 * The forum's screens, each reached from the forum's entry (ActivityForum 22, as the
 * additional tab's forum row opens it) with the extras the app passes, against the server
 * stand-in on a free local port. The local account is the first to sign in, so it is the admin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the image picked for a profile is decoded as on a device
public class ForumTest {
    /**
     * The same instance serves every test in the class, and nothing here clears it between tests.
     * Topics stored by one test can still be there in a later one.
     */
    private static ForumServer server;
    /**
     * Resolves intent extra keys by number. It is rebuilt in setUp because it is bound to the
     * current application, and Robolectric creates a new application for each test.
     */
    private ErrorReporter keys;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, and url() is read only after start() has bound
        // it.
        server = new ForumServer(0).start();
        // before ApiClient is first built: it is a singleton that reads the setting once
        System.setProperty("forum.base_url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after every test in the class has finished.
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Called before each test, because each test gets a fresh application object.
        Device.installSigningCertificate(RuntimeEnvironment.getApplication());
        keys = new ErrorReporter(RuntimeEnvironment.getApplication());
        // Retrofit and OkHttp tell a device by the VM's name; on a device Retrofit answers on the
        // main thread, as the screens expect. Built once: ApiClient is a singleton.
        String vm = System.getProperty("java.vm.name");
        // Only ApiClient's first build sees the faked VM name. Later tests get the instance the
        // first test built.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            ApiClient.getInstance();
        } finally {
            // Restored in finally so that Robolectric and the rest of the JVM still see the real
            // VM name, even when building ApiClient throws.
            System.setProperty("java.vm.name", vm);
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Runs the main looper until the condition holds: the answers come on OkHttp's threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for at most 400 rounds of 25 ms, about 10 seconds, then gives up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            // idle() runs the callbacks the OkHttp threads have posted to the main looper, and the
            // sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A final idle and check, so a condition that became true during the last sleep still
        // passes; otherwise the test fails with the message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("screen never showed the answer", condition.getAsBoolean());
    }

    private static List<String> texts(Activity activity) {
        // Collects the texts of the visible views in the whole window, including the toolbar and
        // the menu.
        return Device.visibleTexts(activity.getWindow().getDecorView());
    }

    private static boolean listed(Activity activity, String text) {
        // Looks only inside recycler_list, so the same words in the toolbar or a menu do not count
        // as listed.
        return Device.visibleTexts(activity.findViewById(R.id.recycler_list)).contains(text);
    }

    private static View tagged(Activity activity, int tag, Object value) {
        // Returns the first view whose tag under the given key equals value, or null if none
        // matches. value must not be null, since equals is called on it, and a null result makes
        // the caller's performClick fail with a NullPointerException.
        for (View v : Screen.views(activity.getWindow().getDecorView())) {
            if (value.equals(v.getTag(tag))) return v;
        }
        return null;
    }

    private static Fragment fragment(Activity activity) {
        // Tests call this fragment's menu handlers directly instead of clicking the menu items.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_win_container);
    }

    private static Activity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its first load
        // request is already on its way when this returns.
        return Robolectric.buildActivity(ActivityForum.class, intent).setup().get();
    }

    /** The next activity the screen started, or null. */
    private static Intent next(Activity activity) {
        // Each call removes one intent from the shadow's queue, so the next call returns the
        // intent started after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The error text a screen sent to the dialog (ActivityDialogs 31), or null. */
    private String errorShown(Activity activity) {
        // Drains started intents until it finds one for ActivityDialogs with screen number 31.
        // Intents passed over on the way are consumed and are gone for later next() calls.
        for (Intent i; (i = next(activity)) != null; ) {
            if (ActivityDialogs.class.getName().equals(i.getComponent().getClassName())
                    && i.getIntExtra(keys.resolveText(2), 0) == 31) {
                // The message is read from the extra under key 33. If the queue empties without a
                // match, the method returns null.
                return i.getStringExtra(keys.resolveText(33));
            }
        }
        return null;
    }

    /** The forum's entry: the additional tab's forum row, then the sign-in button. */
    private Activity signIn() throws Exception {
        // Stores a kid born 200 days ago so the main screen shows its tabs. 200L keeps the product
        // a long: it is 17,280,000,000 ms, which would overflow int, whose maximum is
        // 2,147,483,647.
        BabyLifeApp.getInstance().getDatabase().getPropertyTypeAttrDao()
                .insert(new EventEntry("Anna", System.currentTimeMillis() - 200L * 24 * 3600 * 1000, 1));
        ActivityMainApp main = Robolectric.buildActivity(ActivityMainApp.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_menu_bottom_additionally);
        // Lets the tab switch finish before the additional list is read.
        Screen.settle();
        // Empties the intents the main screen started at launch, such as first-use dialogs, so
        // that next(main) below returns the forum entry.
        while (next(main) != null) { }
        ListView rows = main.findViewById(R.id.additionally_list_id);
        for (int i = 0; i < rows.getCount(); i++) {
            // The forum row is found by its adapter item id, 1, not by its position in the list.
            if (rows.getAdapter().getItemId(i) == 1) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 1);
        }
        Intent entry = next(main);
        // The forum row must start screen 22, under the key that resolveText(2) gives.
        assertEquals(22, entry.getIntExtra(keys.resolveText(2), 0));
        Activity forum = open(entry);
        forum.findViewById(R.id.forum_button_sign_in).performClick();
        // The sign-in button starts SignInActivity for a result. The test runs that activity and
        // returns its result code and intent to the forum, as the system would.
        Intent signIn = shadowOf(forum).getNextStartedActivityForResult().intent;
        Activity account = Robolectric.buildActivity(SignInActivity.class, signIn).setup().get();
        shadowOf(forum).receiveResult(signIn, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // Sign-in counts as done once the section list is visible and shows the server's General
        // section.
        await(() -> forum.findViewById(R.id.recycler_list).getVisibility() == View.VISIBLE
                && texts(forum).contains("General"));
        return forum;
    }

    /** A topic in section 1, as the user would have added it earlier. */
    private long topic(String name) throws Exception {
        // Reads the token that signIn left in UserSession, so signIn must run first.
        String token = UserSession.getToken();
        ApiClient.getInstance().getLogService().addTopic(new DtoAddTopicRequestData(token, 1L, null, name, name + " text")).execute();
        // The topic is looked up by name in section 1's list, not taken from the add call's
        // response. If a topic with that name was stored earlier, the first match is returned.
        for (DtoTopics t : ApiClient.getInstance().getLogService().getTopics(new DtoRequestData(token, 1L)).execute().body().getResult()) {
            if (name.equals(t.getName())) return t.getId();
        }
        // Fails the test when the server's list has no topic with that name.
        throw new AssertionError("topic not stored");
    }

    private Intent section(int id) {
        // An ActivityForum intent with only the screen number; callers add the id extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityForum.class);
        intent.putExtra(keys.resolveText(2), id);
        return intent;
    }

    private Activity comments(long topicId) {
        // Screen 38 with the topic id under key 29 and a title under key 39. The notification test
        // expects the app to send the same number and topic key.
        Intent intent = section(38);
        intent.putExtra(keys.resolveText(29), topicId);
        intent.putExtra(keys.resolveText(39), "Topic");
        return open(intent);
    }

    // ---- jobs -------------------------------------------------------------------------------

    @Test
    public void signInShowsTheSectionsTheServerHoldsAndTheAdminMenu() throws Exception {
        Activity forum = signIn();
        // These are the section names the server returns after the first sign-in.
        assertTrue(texts(forum).containsAll(List.of("Administration", "General", "Sleep")));
        // The account that signed in is expected to hold right 4.
        assertTrue(UserSession.hasRight(4L));
        // a section row opens its topics with the section's id
        tagged(forum, R.id.tag_item_value, "Sleep").performClick();
        Intent topics = next(forum);
        assertEquals(36, topics.getIntExtra(keys.resolveText(2), 0));
        assertEquals(2L, topics.getLongExtra(keys.resolveText(29), 0));
        // exit ends the session: the menu no longer offers the admin's statistics
        assertNotNull(shadowOf(forum).getOptionsMenu().findItem(R.id.menu_value_statistic));
        fragment(forum).onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_exit));
        // Runs the work that exit posted, including the menu rebuild, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSession.getToken());
        assertNull(shadowOf(forum).getOptionsMenu().findItem(R.id.menu_value_statistic));
    }

    @Test
    public void aTopicAddedThroughTheScreenIsListed() throws Exception {
        Activity forum = signIn();
        tagged(forum, R.id.tag_item_value, "General").performClick();
        // The topics screen is opened from the intent General's row started, which carries that
        // section's id.
        Activity topics = open(next(forum));
        // The list becomes visible once the topics have loaded.
        await(() -> topics.findViewById(R.id.recycler_list).getVisibility() == View.VISIBLE);

        topics.findViewById(R.id.forum_fab_id).performClick();
        Intent add = next(topics);
        // The FAB must start screen 37, which is then opened and filled in as a form.
        assertEquals(37, add.getIntExtra(keys.resolveText(2), 0));
        Activity addTopic = open(add);
        ((EditText) addTopic.findViewById(R.id.forum_topic_name_edit_id)).setText("Night feeding");
        ((EditText) addTopic.findViewById(R.id.forum_topic_description_edit_comment)).setText("How often at night?");
        // Saves through the fragment's menu handler. The test treats the form finishing as the
        // save being complete.
        fragment(addTopic).onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        await(addTopic::isFinishing);

        // A new topics screen for section 1 must list the topic, which shows it was stored on the
        // server and not only drawn on screen.
        Activity again = open(section(36).putExtra(keys.resolveText(29), 1L));
        await(() -> texts(again).contains("Night feeding"));
    }

    @Test
    public void aTopicsBellFollowsItThenUnfollowsIt() throws Exception {
        signIn();
        long topicId = topic("Naps");
        Activity topics = open(section(36).putExtra(keys.resolveText(29), 1L));
        await(() -> listed(topics, "Naps"));
        // Two rounds: the first click must show forum_follow_on and the server must report the
        // topic as followed; the second must show forum_follow_off and unfollowed.
        for (int icon : new int[] {R.drawable.forum_follow_on, R.drawable.forum_follow_off}) {
            bell(topics, topicId).performClick();
            // bell() is looked up again on each poll because the list may rebind the row and
            // replace the icon view.
            await(() -> shadowOf(bell(topics, topicId).getDrawable()).getCreatedFromResId() == icon);
            // and the server's followers agree
            boolean followed = false;
            // Reads the follow flag from the server's topic list, using the current token.
            for (DtoTopics t : ApiClient.getInstance().getLogService().getTopics(new DtoRequestData(UserSession.getToken(), 1L)).execute().body().getResult()) {
                if (t.getId() == topicId) followed = t.isFollow();
            }
            assertEquals(icon == R.drawable.forum_follow_on, followed);
        }
    }

    private static ImageView bell(Activity topics, long topicId) {
        for (View v : Screen.withId(topics.findViewById(R.id.recycler_list), R.id.notification_icon_id)) {
            // The tag is compared as a Long, so it matches only when the row stores the id as a
            // Long.
            if (Long.valueOf(topicId).equals(v.getTag(R.id.tag_item_id))) return (ImageView) v;
        }
        return null;
    }

    @Test
    public void aCommentIsPostedReadBackLikedOnceDeletedAndRestoredByUndo() throws Exception {
        signIn();
        long topicId = topic("Teeth");
        Activity screen = comments(topicId);
        ((EditText) screen.findViewById(R.id.forum_comment_edit_comment)).setText("The first tooth came");
        // Posts through the screen's send button, then waits until the text appears in the list.
        screen.findViewById(R.id.forum_comment_send).performClick();
        await(() -> listed(screen, "The first tooth came"));

        DtoRequestData read = new DtoCommentsRequestData(UserSession.getToken(), topicId, null, null);
        // get(0) is the only comment in a topic created in this test.
        DtoComments stored = ApiClient.getInstance().getMainService().getComments((DtoCommentsRequestData) read).execute().body().getResult().get(0);
        // Finds the first view in the window tagged with the comment's id. The next assert checks
        // that this view is the like icon and not some other view with the same tag.
        View like = tagged(screen, R.id.tag_item_id, stored.getId());
        assertEquals(R.id.comment_like_count_icon_id, like.getId());
        like.performClick();
        // The count "1" appearing in the list is taken as the like being shown.
        await(() -> listed(screen, "1"));
        stored = ApiClient.getInstance().getMainService().getComments((DtoCommentsRequestData) read).execute().body().getResult().get(0);
        assertEquals(1, stored.getLikes());
        // After the like, the server must count one like and report isThisL as true.
        assertTrue(stored.isThisL());

        // Row actions are sent through the fragment as a MenuItemIdListener, with the comment id
        // as the argument.
        ru.NorneNia.BabyLife.App.l.MenuItemIdListener menu = (ru.NorneNia.BabyLife.App.l.MenuItemIdListener) fragment(screen);
        menu.onMenuItemIdSelected(new RoboMenuItem(R.id.menu_delete), stored.getId());
        // The row leaves the list at once, which makes the snackbar's undo action available to
        // click.
        await(() -> !listed(screen, "The first tooth came"));
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        await(() -> listed(screen, "The first tooth came"));
        // Runs 10 seconds of looper time, well past the snackbar's end. After that, the server
        // must still hold the one comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ApiClient.getInstance().getMainService().getComments((DtoCommentsRequestData) read).execute().body().getResult().size());

        // without undo, the snackbar's end deletes it on the server
        menu.onMenuItemIdSelected(new RoboMenuItem(R.id.menu_delete), stored.getId());
        // Advances the looper past the snackbar's end, then polls the server until the topic has
        // no comments. BooleanSupplier cannot throw checked exceptions, so execute()'s exceptions
        // are wrapped in AssertionError.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> {
            try {
                return ApiClient.getInstance().getMainService().getComments((DtoCommentsRequestData) read).execute().body().getResult().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(listed(screen, "The first tooth came"));
    }

    @Test
    public void aCommentEditedThroughTheMenuKeepsItsTextWhenTheNextOneIsPosted() throws Exception {
        signIn();
        long topicId = topic("Walks");
        Activity screen = comments(topicId);
        EditText input = screen.findViewById(R.id.forum_comment_edit_comment);
        input.setText("Ten minutes");
        screen.findViewById(R.id.forum_comment_send).performClick();
        await(() -> listed(screen, "Ten minutes"));
        DtoCommentsRequestData read = new DtoCommentsRequestData(UserSession.getToken(), topicId, null, null);
        // Takes the id of the first comment in the topic's list on the server.
        long id = ApiClient.getInstance().getMainService().getComments(read).execute().body().getResult().get(0).getId();

        ((ru.NorneNia.BabyLife.App.l.MenuItemIdListener) fragment(screen)).onMenuItemIdSelected(new RoboMenuItem(R.id.menu_edit), id);
        input.setText("Twenty minutes");
        screen.findViewById(R.id.forum_comment_send).performClick();
        await(() -> listed(screen, "Twenty minutes"));
        // The second send must post a new comment. The server then holds two comments, and the
        // edited text stays listed.
        input.setText("An hour");
        screen.findViewById(R.id.forum_comment_send).performClick();
        await(() -> listed(screen, "An hour"));

        assertEquals(2, ApiClient.getInstance().getMainService().getComments(read).execute().body().getResult().size());
        assertTrue(listed(screen, "Twenty minutes"));
    }

    @Test
    public void aReplyByAnotherUserIsANotificationThatOpensTheComments() throws Exception {
        Activity forum = signIn();
        long topicId = topic("Walks");
        // Adds the signed-in account's own comment through the API, with no parent comment.
        ApiClient.getInstance().getMainService().addComment(new DtoAddCommentRequestData(UserSession.getToken(), topicId, "We walk twice a day", null, false)).execute();
        DtoComments mine = ApiClient.getInstance().getMainService().getComments(new DtoCommentsRequestData(UserSession.getToken(), topicId, null, null)).execute().body().getResult().get(0);
        // another user, on another device, answers it
        String other = ApiClient.getInstance().getContentService().getSections(new DtoAndroidUser("Olga", "olga@localhost", null)).execute().body().getUserToken().getToken();
        // Passes the first comment's id as the parent, which makes this a reply to it.
        ApiClient.getInstance().getMainService().addComment(new DtoAddCommentRequestData(other, topicId, "We walk once", mine.getId(), false)).execute();

        fragment(forum).onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_notification));
        Intent open = next(forum);
        // The notification menu item must start screen 41.
        assertEquals(41, open.getIntExtra(keys.resolveText(2), 0));
        Activity notifications = open(open);
        // Each notification row must show both the reply text and the name of the user who
        // replied.
        await(() -> listed(notifications, "We walk once") && listed(notifications, "Olga"));
        // The row tagged with the topic name must open that topic's comments: screen 38 with the
        // topic id under key 29.
        tagged(notifications, R.id.tag_item_value, "Walks").performClick();
        Intent comments = next(notifications);
        assertEquals(38, comments.getIntExtra(keys.resolveText(2), 0));
        assertEquals(topicId, comments.getLongExtra(keys.resolveText(29), 0));
    }

    @Test
    public void aProfileEditUploadsTheCroppedImage() throws Exception {
        signIn();
        // Screen 44 with the account's own id under key 29.
        Activity profile = open(section(44).putExtra(keys.resolveText(29), UserSession.getUserId()));
        // Waits until the account's current name, Local user, is shown.
        await(() -> texts(profile).contains("Local user"));
        profile.findViewById(R.id.forum_profile_edit_id).performClick();
        Intent edit = next(profile);
        assertEquals(46, edit.getIntExtra(keys.resolveText(2), 0));
        Activity editor = open(edit);
        Screen.settle();

        File picture = new File(editor.getCacheDir(), "picked.png");
        // Writes a 400 by 400 solid blue PNG to the cache directory; this is the file the picker
        // will return.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.profile_edit_select_id).performClick();
        // The select button must start an ACTION_PICK activity for a result. The file's Uri is
        // returned to it with RESULT_OK.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screen.settle();
        ((EditText) editor.findViewById(R.id.profile_edit_edit_id)).setText("Anna's mother");
        fragment(editor).onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_save));
        // The editor finishing marks the end of the save.
        await(editor::isFinishing);

        DtoUserProfile stored = ApiClient.getInstance().getForumService().getProfile(new DtoRequestData(UserSession.getToken(), UserSession.getUserId())).execute().body().getResult();
        assertEquals("Anna's mother", stored.getName());
        // Downloads the stored photo from its URL. Its first two bytes must be 0xFF 0xD8, the JPEG
        // start marker, so the PNG reached the server as a JPEG.
        byte[] image = new OkHttpClient().newCall(new Request.Builder().url(stored.getPhotoUrl()).build()).execute().body().bytes();
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void anAdminSeesTheStatisticsCountedOnTheServer() throws Exception {
        Activity forum = signIn();
        fragment(forum).onOptionsItemSelected(new RoboMenuItem(R.id.menu_value_statistic));
        Intent open = next(forum);
        // The statistics menu item must start screen 40.
        assertEquals(40, open.getIntExtra(keys.resolveText(2), 0));
        Activity statistics = open(open);
        await(() -> listed(statistics, "Users") && listed(statistics, "Comments"));
        // The row tagged with id 1L must open screen 45, whose list must include user@localhost.
        tagged(statistics, R.id.tag_item_id, 1L).performClick();
        Intent users = next(statistics);
        assertEquals(45, users.getIntExtra(keys.resolveText(2), 0));
        Activity list = open(users);
        await(() -> listed(list, "user@localhost"));
    }

    @Test
    public void aServerErrorIsShownInTheErrorDialog() throws Exception {
        signIn();
        // Requests section 99; the test expects the server to answer with the error "No such
        // section".
        Activity topics = open(section(36).putExtra(keys.resolveText(29), 99L));
        String[] shown = new String[1];
        // errorShown consumes intents, so its first non-null result is kept in a one-element array
        // and is not looked up again on later polls.
        await(() -> (shown[0] = shown[0] != null ? shown[0] : errorShown(topics)) != null);
        assertEquals("No such section", shown[0]);
        // The list stays hidden when the load has failed.
        assertTrue(topics.findViewById(R.id.recycler_list).getVisibility() != View.VISIBLE);
    }
}
