/*
 * Shows the forum's section list only to a user signed in with Google. At creation, on
 * pull-to-refresh and after sign-in, updateAccount reads the account. With no account it shows the
 * sign-in info block; otherwise it sends a DtoAndroidUser to SectionsApi without blocking.
 * handleSectionsResponse stores the returned token in UserSession, caches the admin right as a
 * boolean setting, fills the profile block and either the list or the no-rights text, then
 * rebuilds the options menu. Errors open ActivityDialogs through showError, while list items, the
 * profile row and menu entries open ActivityForum with differing type codes.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.NorneNia.BabyLife.App.AppState;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.adapter.SectionsAdapter;
import ru.NorneNia.BabyLife.App.forum.SectionsApi;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoAndroidUser;
import ru.NorneNia.BabyLife.App.serverdto.DtoSectionsResult;
import ru.NorneNia.BabyLife.App.k.MenuState;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BitmapLoadTask;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.view.RoundedImageView;

public class ForumSectionsFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Taken from the inflated root view in onCreateView; later code uses it for settings, intents
     * and the cast to Activity when the menu is rebuilt.
     */
    private Context context;
    private ErrorReporter errorTracker;
    private MenuState menuState;

    private View rootView;
    private RecyclerView sectionsList;
    private LinearLayout infoBlock;
    private TextView noRightText;
    private GoogleSignInClient signInClient;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set from the user token after a successful load and cleared when the notification item is
     * chosen; onCreateOptionsMenu reads it to show or hide the badge.
     */
    private boolean hasNotification;
    private SectionsApi forumRepository;
    private LinearLayout profileBlock;
    private RoundedImageView profileIcon;
    private TextView profileName;

    public ForumSectionsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MenuState is rebuilt from the saved bundle, and the options menu is requested only while
        // it reports the menu as not yet created; onSaveInstanceState writes it back.
        menuState = new MenuState(getContext(), savedInstanceState);
        if (!menuState.getMenuCreated()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forum_sections, null);
        context = rootView.getContext();
        errorTracker = new ErrorReporter(context);
        // The numeric class and method codes only label where a report came from; each method
        // below keeps its own step value for the same purpose.
        errorTracker.setClassName(202);
        errorTracker.setMethodName(0);
        bindViews();
        return rootView;
    }

    @TargetApi(24)
    private void bindViews() {
        // Step is advanced before each stage so that the catch block reports how far binding got;
        // any failure leaves the remaining fields unset.
        double step = 1.0;
        try {
            infoBlock = rootView.findViewById(R.id.forum_info_block);
            profileBlock = rootView.findViewById(R.id.forum_profile_block_id);
            noRightText = rootView.findViewById(R.id.forum_no_right_id);
            sectionsList = rootView.findViewById(R.id.recycler_list);
            refreshLayout = rootView.findViewById(R.id.forum_layout);
            profileIcon = rootView.findViewById(R.id.forum_profile_icon_id);
            profileName = rootView.findViewById(R.id.forum_profile_name_id);
            RelativeLayout profileData = rootView.findViewById(R.id.forum_profile_block_data_id);
            step = 2.0;
            // The sign-in button and the profile data row share this fragment's onClick, which
            // tells them apart by view id.
            rootView.findViewById(R.id.forum_button_sign_in).setOnClickListener(this);
            step = 3.0;
            refreshLayout.setOnRefreshListener(this);
            step = 4.0;
            refreshLayout.setColorSchemeResources(R.color.theme_color_8, R.color.theme_color_8,
                    R.color.theme_color_6, R.color.theme_color_4);
            step = 5.0;
            // Email and profile are requested so that the account carries the display name, email
            // and photo URL that updateAccount sends to the server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            step = 6.0;
            signInClient = GoogleSignIn.getClient(context, gso);
            step = 7.0;
            forumRepository = ApiClient.getInstance().getContentService();
            hasNotification = false;
            step = 8.0;
            // The first load starts at once: an existing account triggers a request, and a null
            // one leaves only the sign-in block visible.
            updateAccount(GoogleSignIn.getLastSignedInAccount(context));
            step = 9.0;
            profileData.setOnClickListener(this);
        } catch (Exception e) {
            errorTracker.reportError(1, step, e);
        }
    }


    @Override
    public void onRefresh() {
        updateAccount(GoogleSignIn.getLastSignedInAccount(context));
    }

    /**
     * The profile block appears only when both name and photo have text and the session lacks
     * right 3, the same right that otherwise hides the list. The name and block show at once,
     * while the photo is filled in later by the loader's callback.
     */
    private void loadProfile(String name, String photo) {
        double step = 1.0;
        try {
            if (AppUtils.hasText(name) && AppUtils.hasText(photo)) {
                if (!UserSession.hasRight(3L)) {
                    step = 2.0;
                    new BitmapLoadTask(context, new BitmapLoadTask.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // A failed or empty download falls back to the placeholder avatar, so
                            // the icon never keeps a previous user's picture.
                            if (bitmap != null) {
                                profileIcon.setImageBitmap(bitmap);
                            } else {
                                profileIcon.setImageResource(R.drawable.avatar_null);
                            }
                        }
                    }).execute(photo);
                    step = 3.0;
                    profileName.setText(name);
                    profileBlock.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            errorTracker.reportError(235, step, e);
        }
    }

    /**
     * The list, the no-rights text and the profile block are hidden first, so a reload never
     * leaves the previous result on screen. A null account restores the sign-in block and detaches
     * the refresh listener so pulling does nothing until sign-in; an account re-attaches it and
     * shows the spinner while the request runs.
     */
    private void updateAccount(GoogleSignInAccount account) {
        double step = 0;
        try {
            sectionsList.setVisibility(View.GONE);
            noRightText.setVisibility(View.GONE);
            profileBlock.setVisibility(View.GONE);
            if (account == null) {
                step = 1.0;
                infoBlock.setVisibility(View.VISIBLE);
                refreshLayout.setOnRefreshListener(null);
            } else {
                step = 3.0;
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setRefreshing(true);
                infoBlock.setVisibility(View.GONE);
                step = 4.0;
                // A missing photo URL is passed on as null rather than an empty string.
                String photo = account.getPhotoUrl() != null
                        ? account.getPhotoUrl().toString() : null;
                DtoAndroidUser user = new DtoAndroidUser(
                        account.getDisplayName(),
                        account.getEmail(),
                        photo
                );
                // The current session's permissions and the device id and info go with the account
                // data in the same request.
                user.setModules(UserSession.getPermissions());
                step = 4.1;
                user.setDeviceId(AppState.getDeviceId());
                step = 4.2;
                user.setDeviceInfo();
                step = 5.0;

                // Retrofit runs the call in the background and delivers the callback on the main
                // thread, so both handlers may touch views; each path stops the spinner.
                forumRepository.getSections(user)
                    .enqueue(new Callback<DtoSectionsResult>() {
                        @Override
                        public void onResponse(Call<DtoSectionsResult> call, Response<DtoSectionsResult> response) {
                            handleSectionsResponse(response);
                        }

                        @Override
                        public void onFailure(Call<DtoSectionsResult> call, Throwable t) {
                            handleSectionsFailure(t);
                        }
                    });
            }
        } catch (Exception e) {
            errorTracker.reportError(55, step, e);
        }
    }

    /**
     * A non-2xx response has no body, so the error body is parsed with Gson into the same DTO to
     * get a message. If that yields nothing, the method returns silently, as it also does for a
     * successful response with a null body.
     */
    private void handleSectionsResponse(Response<DtoSectionsResult> response) {
        double step = 1.0;
        try {
            refreshLayout.setRefreshing(false);
            DtoSectionsResult result = response.body();
            if (!response.isSuccessful()) {
                step = 12.0;
                if (response.errorBody() != null) {
                    Gson gson = new GsonBuilder().create();
                    result = gson.fromJson(response.errorBody().string(),
                            DtoSectionsResult.class);
                }
                step = 13.0;
                if (result != null) {
                    showError(result.getError());
                }
                return;
            }
            if (result == null) {
                return;
            }
            step = 3.0;
            boolean hasError = false;
            String error = null;
            // An error in a successful result does not stop processing yet: the token is still
            // stored and the admin flag cached before the error is shown.
            if (result.getError() != null) {
                hasError = true;
                error = result.getError();
            }
            step = 4.0;
            // A missing or blank token counts as an error and replaces any server message with the
            // forum_token_err string, which is then shown if it has text.
            if (result.getUserToken() != null && AppUtils.hasText(result.getUserToken().getToken())) {
                UserSession.setSession(result.getUserToken());
                String rightsName = "forumUserAdmin";
                // Right 4 is cached under "forumUserAdmin" so that onCreateOptionsMenu can keep
                // the statistic item without asking the server again.
                boolean hasRight = UserSession.hasRight(4L);
                AppUtils.putBooleanSetting(context, rightsName, hasRight);
                step = 4.1;
                loadProfile(result.getUserToken().getName(), result.getUserToken().getPhoto());
            } else {
                hasError = true;
                error = getString(R.string.forum_token_err);
            }
            step = 5.0;
            if (hasError && AppUtils.hasText(error)) {
                showError(error);
                return;
            }
            step = 8.0;
            // Right 3 means no access: the no-rights text is shown instead of the list. Otherwise
            // the adapter's item clicks are routed to openItem.
            if (!UserSession.hasRight(3L)) {
                SectionsAdapter adapter = new SectionsAdapter(context, result.getResult());
                adapter.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem(v);
                    }
                });
                step = 9.0;
                sectionsList.setAdapter(adapter);
                step = 10.0;
                sectionsList.setLayoutManager(new LinearLayoutManager(context));
                sectionsList.setItemAnimator(new DefaultItemAnimator());
                sectionsList.setVisibility(View.VISIBLE);
            } else {
                noRightText.setVisibility(View.VISIBLE);
            }
            step = 11.0;
            // The badge flag comes from the token, and the menu is rebuilt so that the badge and
            // the admin and notification items match the new session.
            hasNotification = result.getUserToken().isNewNotification();
            ((Activity) context).invalidateOptionsMenu();
        } catch (Exception e) {
            errorTracker.reportError(203, step, e);
        }
    }

    /**
     * A network or conversion failure is shown to the user as the throwable's toString text.
     */
    private void handleSectionsFailure(Throwable t) {
        double step = 1.0;
        try {
            refreshLayout.setRefreshing(false);
            step = 2.0;
            showError(t.toString());
        } catch (Exception e) {
            errorTracker.reportError(204, step, e);
        }
    }


    private void showError(String message) {
        double step = 1.0;
        try {
            // The extra keys are looked up through the error reporter; the dialog activity
            // receives type code 31, the error title string and the message.
            String typeCodeName = errorTracker.resolveText(2);
            String messageName = errorTracker.resolveText(39);
            String messageText = errorTracker.resolveText(33);
            step = 2.0;
            Intent intent = new Intent(context, ActivityDialogs.class);
            intent.putExtra(typeCodeName, 31);
            intent.putExtra(messageName, getString(R.string.text_info_error_title));
            intent.putExtra(messageText, message);
            step = 3.0;
            startActivity(intent);
        } catch (Exception e) {
            errorTracker.reportError(206, step, e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 1 is the Google sign-in started from onClick
        if (requestCode == 1) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException on a failed or cancelled sign-in, which is handled
                // like no account so the sign-in block comes back.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                updateAccount(account);
            } catch (ApiException e) {
                updateAccount(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        errorTracker.setMethodName(27);
        double step = 1.0;
        try {
            int id = v.getId();
            // The sign-in intent uses request code 1, the value onActivityResult matches.
            if (id == R.id.forum_button_sign_in) {
                step = 2.0;
                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent, 1);

            } else if (id == R.id.forum_profile_block_data_id) {
                // The profile row opens ActivityForum with type code 44 and the session's user id.
                step = 3.0;
                String typeCodeName = errorTracker.resolveText(2);
                String idName = errorTracker.resolveText(29);
                step = 4.0;
                Intent intent = new Intent(context, ActivityForum.class);
                intent.putExtra(typeCodeName, 44);
                intent.putExtra(idName, UserSession.getUserId());
                step = 5.0;
                startActivity(intent);
            }
        } catch (Exception e) {
            // Click errors go to emailReport, not reportError, carrying only the step.
            errorTracker.emailReport(step, e);
        }
    }

    /**
     * Item id and value are read from the clicked view's tags. A tag id of "-5" opens type 38 with
     * the edit flag false, while "12" or "0" opens type 36. With no id tag nothing opens, and a
     * non-numeric tag throws NumberFormatException, which is reported with step 1.
     */
    private void openItem(View v) {
        double step = 1.0;
        try {
            Long idItem = (v.getTag(R.id.tag_item_id) != null)
                    ? Long.parseLong(v.getTag(R.id.tag_item_id).toString())
                    : null;
            String value = (v.getTag(R.id.tag_item_value) != null)
                    ? v.getTag(R.id.tag_item_value).toString()
                    : null;
            step = 2.0;
            String typeCodeName = errorTracker.resolveText(2);
            String typeIdName = errorTracker.resolveText(29);
            String valueName = errorTracker.resolveText(39);
            String editName = errorTracker.resolveText(47);
            step = 3.0;
            if (idItem != null) {
                if (idItem < 0) {
                    step = 4.0;
                    Intent intent = new Intent(context, ActivityForum.class);
                    intent.putExtra(typeCodeName, 38);
                    intent.putExtra(typeIdName, idItem);
                    intent.putExtra(valueName, value);
                    intent.putExtra(editName, false);
                    step = 5.0;
                    startActivity(intent);
                } else {
                    step = 6.0;
                    Intent intent = new Intent(context, ActivityForum.class);
                    intent.putExtra(typeCodeName, 36);
                    intent.putExtra(typeIdName, idItem);
                    intent.putExtra(valueName, value);
                    step = 7.0;
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            errorTracker.reportError(51, step, e);
        }
    }

    /**
     * The statistic item stays only when a token exists and the cached admin flag is true; the
     * notification item needs only a token.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_signout, menu);
        boolean hasToken = (UserSession.getToken() != null);
        if (!hasToken || !AppUtils.getBooleanSetting(context, "forumUserAdmin")) {
            menu.removeItem(R.id.menu_value_statistic);
        }
        if (!hasToken) {
            menu.removeItem(R.id.menu_value_notification);
        }
        final MenuItem menuNotification = menu.findItem(R.id.menu_value_notification);

        if (menuNotification != null) {
            // A custom action view takes the item's clicks itself, so its listener forwards them
            // through performIdentifierAction to reach onOptionsItemSelected.
            final View menuView = menuNotification.getActionView();
            View notificationView = menuView.findViewById(R.id.notification_as_new);
            notificationView.setVisibility((hasNotification) ? View.VISIBLE : View.GONE);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.performIdentifierAction(menuNotification.getItemId(), 0);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment always returns the superclass result, even for items it has handled itself.
        errorTracker.setMethodName(5);
        double step = 1.0;
        try {
            String typeCodeName = errorTracker.resolveText(2);
            int id = item.getItemId();
            switch (id) {
                case R.id.menu_value_statistic: {
                    step = 4.0;
                    Intent intent = new Intent(context, ActivityForum.class);
                    intent.putExtra(typeCodeName, 40);
                    step = 5.0;
                    startActivity(intent);
                    break;
                }

                case R.id.menu_value_exit: {
                    step = 2.0;
                    // Sign-out runs asynchronously; the screen resets at once without waiting for
                    // it. The session and the admin flag go with it, and the menu drops their
                    // items.
                    signInClient.signOut();
                    UserSession.clearSession();
                    AppUtils.putBooleanSetting(context, "forumUserAdmin", false);
                    updateAccount(null);
                    ((Activity) context).invalidateOptionsMenu();
                    break;
                }

                case R.id.menu_value_notification: {
                    step = 6.0;
                    // The flag is cleared before the notification list opens, so the badge is gone
                    // when onStart next rebuilds the menu.
                    hasNotification = false;
                    Intent intent = new Intent(context, ActivityForum.class);
                    intent.putExtra(typeCodeName, 41);
                    step = 7.0;
                    startActivity(intent);
                    break;
                }
            }

        } catch (Exception e) {
            errorTracker.emailReport(step, e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisting MenuState lets onCreate skip setHasOptionsMenu after the fragment is
        // recreated.
        menuState.saveState(outState);
    }

    @Override
    public void onStart() {
        // Rebuilding on each start refreshes the badge and session-dependent items after returning
        // from the forum screens or sign-out.
        super.onStart();
        ((Activity)context).invalidateOptionsMenu();
    }
}
