/*
 * Shows one forum user's profile: avatar, date, name, like and comment counts, an admin marker,
 * and an edit button only for the current user. initViews reads the user id from the host
 * activity's intent extras, along with the session token. onResume and pull-to-refresh then call
 * loadProfile, which hides the profile block and sends a Retrofit request. handleResponse fills
 * the views and shows the block, while server errors and call failures open ActivityDialogs
 * through showError. The edit button opens ActivityForum with the same user id.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.forum.ProfileApi;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfile;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfileResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.BitmapLoadTask;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ProfileFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private View rootView;
    private boolean hasToken;
    /**
     * 0 means no id arrived in the intent extras; loadProfile then sends nothing, and initViews
     * has already shown the error dialog.
     */
    private long userId = 0;
    private String token = "";
    private SwipeRefreshLayout refreshLayout;
    private ProfileApi profileApi;
    private RelativeLayout profileBlock;
    private Button editButton;
    private ErrorReporter errorReporter;

    /**
     * Stops the spinner first so every path ends the refresh. On success it fills the views and
     * reveals the block that loadProfile hid; on errors the block stays hidden.
     */
    private void handleResponse(Response<DtoUserProfileResult> response) {
        double cmd = 1;
        try {
            refreshLayout.setRefreshing(false);
            DtoUserProfileResult body = response.body();
            if (response.isSuccessful()) {
                if (body == null) return;
                cmd = 3;
                if (body.getError() != null) {
                    showError(body.getError());
                    return;
                }
                cmd = 4;
                DtoUserProfile dto = body.getResult();
                cmd = 5;
                final ImageView avatar = rootView.findViewById(R.id.forum_profile_icon_id);
                // The avatar loads asynchronously through BitmapLoadTask and may arrive after the
                // texts are set; a null bitmap falls back to avatar_null.
                new BitmapLoadTask(context, new BitmapLoadTask.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            avatar.setImageBitmap(bitmap);
                        } else {
                            avatar.setImageResource(R.drawable.avatar_null);
                        }
                    }
                }).execute(dto.getPhotoUrl());
                cmd = 6;
                ((TextView) rootView.findViewById(R.id.forum_profile_date_id)).setText(dto.getDate());
                cmd = 7;
                ((TextView) rootView.findViewById(R.id.forum_profile_name_id)).setText(dto.getName());
                // Counts go through String.valueOf because TextView.setText(int) would treat an
                // int as a string resource id.
                cmd = 8;
                ((TextView) rootView.findViewById(R.id.forum_profile_set_like_id)).setText(String.valueOf(dto.getCountSetLike()));
                cmd = 9;
                ((TextView) rootView.findViewById(R.id.forum_profile_get_like_id)).setText(String.valueOf(dto.getCountGetLike()));
                cmd = 10;
                ((TextView) rootView.findViewById(R.id.forum_profile_comment_id)).setText(String.valueOf(dto.getCountComment()));
                cmd = 11;
                // The admin marker and edit button follow the server flags on each load; the block
                // is shown last, after every field is filled.
                rootView.findViewById(R.id.forum_profile_name_admin_block).setVisibility(dto.isAdm() ? View.VISIBLE : View.GONE);
                cmd = 12;
                editButton.setVisibility(dto.isCurrent() ? View.VISIBLE : View.GONE);
                profileBlock.setVisibility(View.VISIBLE);
            } else {
                // cmd values 11 and 12 repeat those of the success branch, so a reported 11 or 12
                // may come from either path.
                cmd = 11;
                if (response.errorBody() != null) {
                    // The error body is read once and parsed by Gson into the same result type;
                    // with no error body, the null body ends the method without a dialog.
                    body = new GsonBuilder().create().fromJson(response.errorBody().string(), DtoUserProfileResult.class);
                }
                if (body == null) return;
                cmd = 12;
                showError(body.getError());
            }
        } catch (Exception e) {
            errorReporter.reportError(203, cmd, e);
        }
    }

    /**
     * Shows the same dialog as NotificationsFragment.showError: ActivityDialogs with keys resolved
     * through errorReporter and the error text.
     */
    private void showError(String errorText) {
        double cmd = 1;
        try {
            String intentType = errorReporter.resolveText(2);
            String dialogTitle = errorReporter.resolveText(39);
            String dialogText = errorReporter.resolveText(33);
            cmd = 2;
            Intent intent = new Intent(context, ActivityDialogs.class);
            intent.putExtra(intentType, 31);
            intent.putExtra(dialogTitle, getString(R.string.text_info_error_title));
            intent.putExtra(dialogText, errorText);
            cmd = 3;
            startActivity(intent);
        } catch (Exception e) {
            errorReporter.reportError(206, cmd, e);
        }
    }

    /**
     * Ends the spinner and shows the throwable's toString() in the error dialog.
     */
    private void handleFailure(Throwable t) {
        double cmd = 1;
        try {
            refreshLayout.setRefreshing(false);
            cmd = 2;
            showError(t.toString());
        } catch (Exception e) {
            errorReporter.reportError(204, cmd, e);
        }
    }

    /**
     * Only stops the refresh spinner without a token or user id. Otherwise it hides the profile
     * block and edit button until a successful response shows them again.
     */
    private void loadProfile() {
        double cmd = 0;
        try {
            if (hasToken && userId != 0) {
                cmd = 1;
                refreshLayout.setRefreshing(true);
                profileBlock.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                cmd = 2;
                // Sends one request per call with the token and user id; both callbacks just
                // delegate to the handlers above.
                profileApi.getProfile(new DtoRequestData(token, userId)).enqueue(new Callback<DtoUserProfileResult>() {
                    @Override
                    public void onResponse(Call<DtoUserProfileResult> call, Response<DtoUserProfileResult> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(Call<DtoUserProfileResult> call, Throwable t) {
                        handleFailure(t);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            errorReporter.reportError(55, cmd, ex);
        }
    }

    /**
     * Reads userId from the extras under the key resolved from 29, the same key onClick uses to
     * pass it on. A missing token or id opens the error dialog at once, but the rest still
     * initializes; the first load happens later in onResume.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void initViews() {
        double cmd = 1;
        try {
            profileBlock = rootView.findViewById(R.id.forum_profile_block);
            refreshLayout = rootView.findViewById(R.id.forum_layout);
            editButton = rootView.findViewById(R.id.forum_profile_edit_id);
            Activity activity = (Activity) context;
            cmd = 2;
            refreshLayout.setOnRefreshListener(this);
            cmd = 3;
            String profileId = errorReporter.resolveText(29);
            cmd = 5;
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                userId = extras.getLong(profileId, 0);
            }
            // cmd runs 5, 4, 5 here, so those markers do not single out one step.
            cmd = 4;
            refreshLayout.setColorSchemeResources(R.color.theme_color_8, R.color.theme_color_8, R.color.theme_color_6, R.color.theme_color_4);
            token = UserSession.getToken();
            cmd = 5;
            hasToken = AppUtils.hasText(token);
            if (!hasToken || userId == 0) {
                showError(getString(R.string.forum_profile_err));
            }
            cmd = 6;
            profileApi = ApiClient.getInstance().getForumService();
            cmd = 7;
            editButton.setOnClickListener(this);
        } catch (Exception ex) {
            errorReporter.reportError(1, cmd, ex);
        }
    }

    /**
     * Pull-to-refresh repeats the same request that onResume sends.
     */
    @Override
    public void onRefresh() {
        loadProfile();
    }

    /**
     * Only the edit button reacts; it opens ActivityForum with the viewed user's id under the
     * shared key.
     */
    @Override
    public void onClick(View v) {
        errorReporter.setMethodName(27);
        double cmd = 1;
        try {
            String intentType = errorReporter.resolveText(2);
            String profileId = errorReporter.resolveText(29);
            Intent intent;
            cmd = 2;
            if (v.getId() == R.id.forum_profile_edit_id) {
                cmd = 3;
                intent = new Intent(context, ActivityForum.class);
                intent.putExtra(intentType, 46);
                intent.putExtra(profileId, userId);
                cmd = 4;
                startActivity(intent);
            }
        } catch (Exception e) {
            errorReporter.emailReport(cmd, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context and errorReporter are set before initViews, which needs both; loading waits for
        // onResume.
        rootView = inflater.inflate(R.layout.fragment_forum_profile, null);
        context = rootView.getContext();
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(236);
        errorReporter.setMethodName(0);
        initViews();
        return rootView;
    }

    /**
     * Reloads on every resume, including the first show and returning from an activity started by
     * onClick.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProfile();
    }
}
