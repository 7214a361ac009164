/*
 * Shows the notifications for the session token in a paged RecyclerView with pull-to-refresh.
 * initViews reads the token and makes the first loadNotifications call. handleResponse then builds
 * the adapter or appends to it, and the scroll listener it installs calls loadNotifications again
 * near the end of the list, sending the createDate of the last row as lastDate. onRefresh clears
 * lastDate and the adapter and raises requestGeneration, so callbacks from older requests are
 * dropped. Server errors and call failures open ActivityDialogs through showError, and tapping an
 * item opens ActivityForum.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.adapter.NotificationAdapter;
import ru.NorneNia.BabyLife.App.forum.NotificationApi;
import ru.NorneNia.BabyLife.App.l.ItemTypeProvider;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoCommentsRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotification;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotificationResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoNotificationTitle;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class NotificationsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private String token = "";
    /**
     * Paging cursor: null asks for the first page; after each non-empty response it holds the
     * createDate of the last row and goes out with the next request.
     */
    private Long lastDate = null;
    /**
     * hasToken is fixed in initViews, and requestRunning is true while a call is in flight.
     * refreshing is set by onRefresh and cleared by whichever handler finishes, or by
     * loadNotifications when there is no token.
     */
    private boolean hasToken, requestRunning, refreshing;
    private SwipeRefreshLayout refreshLayout;
    private NotificationApi api;
    private NotificationAdapter adapter;
    /**
     * Counts consecutive responses whose last createDate equals the previous cursor; once it
     * reaches 3 the scroll listener stops starting loads.
     */
    private int repeatCount = 0;
    /**
     * Raised on each refresh; responses to requests started before the latest refresh are ignored.
     */
    private int requestGeneration = 0;
    private LoadState loadState = LoadState.LOADING;
    private ErrorReporter errorReporter;

    /**
     * Gate for the scroll listener: CHECK may start a load, PROCESS_END waits until the user
     * scrolls away from the end, and the initial LOADING only absorbs the first scroll event.
     */
    private enum LoadState {
        PROCESS_END,
        CHECK,
        LOADING
    }

    /**
     * Has two paths. With lastDate null, the server list becomes a fresh first page with section
     * titles; otherwise the new rows are appended to the adapter's items and only that range is
     * notified.
     */
    private void handleResponse(Response<DtoNotificationResult> response) {
        double cmd = 1;
        try {
            // The spinner is stopped before any early return, so a null body or an error still
            // ends pull-to-refresh.
            if (refreshing) refreshLayout.setRefreshing(false);
            DtoNotificationResult body = response.body();
            refreshing = false;
            if (response.isSuccessful()) {
                if (body == null) return;
                cmd = 3;
                if (body.getError() != null) {
                    showError(body.getError());
                    return;
                }
                cmd = 4;
                List<DtoNotification> list = new ArrayList<>();
                List<ItemTypeProvider> result = new ArrayList<>();
                boolean newTitleAdd = false;
                boolean newComments = false;
                // Section titles are only added when the list is not continued from an existing adapter
                boolean addTitles = true;
                Long lastData = lastDate;
                int start = 0, end = 0;
                // newComments looks only at the first item, so the titles below treat the list as
                // unviewed notifications first, then viewed ones.
                if (lastDate == null) {
                    cmd = 5;
                    list = body.getResult();
                    if (list.size() > 0 && !list.get(0).isViewed())
                        newComments = true;
                } else {
                    cmd = 6;
                    // On a continued page, result is the list returned by adapter.getItems(), and
                    // titles are not added again.
                    if (adapter != null) {
                        result = adapter.getItems();
                        addTitles = false;
                    }
                    cmd = 7;
                    if (body.getResult().size() > 0) {
                        // start and end bracket the appended rows: 25 existing rows plus 20 new
                        // give start 25 and end 45, and later notifyItemRangeInserted(25, 20).
                        start = result.size();
                        cmd = 8;
                        result.addAll(body.getResult());
                        end = result.size();
                    }
                }
                cmd = 9;
                // Nothing to show: the RecyclerView is emptied and the cursor is reset, so the
                // next load asks for the first page again.
                if (list.size() == 0 && result.size() == 0) {
                    recyclerView.setAdapter(null);
                    lastDate = null;
                    return;
                }
                cmd = 11;
                // Example: [A unviewed, B unviewed, C viewed] becomes [new title, A, B, viewed
                // title, C]; if A is already viewed, the result is [viewed title, A, B, C].
                if (addTitles) {
                    if (newComments) {
                        result.add(new DtoNotificationTitle(getString(R.string.forum_notification_title_new)));
                        for (DtoNotification dto : list) {
                            if (dto.isViewed() && !newTitleAdd) {
                                result.add(new DtoNotificationTitle(getString(R.string.forum_notification_title_viewed)));
                                newTitleAdd = true;
                            }
                            result.add(dto);
                        }
                    } else {
                        result.add(new DtoNotificationTitle(getString(R.string.forum_notification_title_viewed)));
                        result.addAll(list);
                    }
                }
                cmd = 12;
                // Titles only precede their rows, so the last row is expected to be a
                // notification; otherwise the cast throws into the catch. Its createDate becomes
                // the next cursor.
                DtoNotification notification = (DtoNotification) result.get(result.size() - 1);
                lastDate = notification.getCreateDate();
                if (lastDate != null && lastDate.equals(lastData)) {
                    repeatCount++;
                } else repeatCount = 0;
                cmd = 13;
                // A null adapter means the first page, or the first page after onRefresh. The
                // adapter, layout manager and scroll listener are created here, and
                // setOnScrollListener replaces any listener from an earlier refresh.
                if (adapter == null) {
                    adapter = new NotificationAdapter(context, result);
                    cmd = 14;
                    recyclerView.setAdapter(adapter);
                    cmd = 15;
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                    // Item clicks from the adapter are routed to this fragment's onClick.
                    adapter.setOnItemClickListener(this);
                    cmd = 16;
                    // Requests the next page when the list is scrolled close to its end
                    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView view, int dx, int dy) {
                            super.onScrolled(view, dx, dy);
                            int viewCount = layoutManager.getChildCount();
                            // True when at most 10 rows lie beyond the visible ones: 50 items,
                            // first visible 32 and 8 on screen give 50 - 32 - 8 = 10, so a load
                            // may start.
                            boolean currentVisible = layoutManager.getItemCount() - layoutManager.findFirstVisibleItemPosition() - viewCount <= 10;
                            // After starting a load, the state moves to PROCESS_END. It returns to
                            // CHECK only once the user is more than 10 rows from the end, so one
                            // approach to the end starts one request. A running request or more
                            // than two repeats also blocks loading.
                            if (loadState == LoadState.CHECK) {
                                if (requestRunning || !currentVisible || repeatCount > 2) return;
                                loadNotifications();
                                loadState = LoadState.PROCESS_END;
                            } else if (loadState == LoadState.PROCESS_END && !currentVisible) {
                                loadState = LoadState.CHECK;
                            } else if (loadState == LoadState.LOADING) {
                                loadState = LoadState.PROCESS_END;
                            }
                        }
                    });
                } else {
                    adapter.setItems(result);
                }
                cmd = 17;
                // For a first page, start and end stay 0 and no range notification is sent here.
                if (start > 0 || end > 0)
                    adapter.notifyItemRangeInserted(start, end - start);
            } else {
                cmd = 18;
                // A non-2xx error body is read once with string() and parsed by Gson into the same
                // result type so its error text can be shown; unparsable JSON throws into the
                // catch.
                if (response.errorBody() != null) {
                    body = new GsonBuilder().create().fromJson(response.errorBody().string(), DtoNotificationResult.class);
                }
                cmd = 19;
                if (body != null) {
                    showError(body.getError());
                }
            }
        } catch (Exception e) {
            errorReporter.reportError(203, cmd, e);
        }
    }

    /**
     * Opens ActivityDialogs with the error text; the extra keys come from
     * errorReporter.resolveText and match those in ProfileFragment.showError.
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
     * Handles a network or conversion failure: it ends pull-to-refresh and shows the throwable's
     * toString() as the dialog text.
     */
    private void handleFailure(Throwable t) {
        double cmd = 1;
        try {
            if (refreshing) refreshLayout.setRefreshing(false);
            refreshing = false;
            cmd = 2;
            showError(t.toString());
        } catch (Exception e) {
            errorReporter.reportError(204, cmd, e);
        }
    }

    /**
     * Without a token it only ends a pull-to-refresh. requestRunning stays true from the call until
     * either callback finishes, which keeps the scroll listener from starting a second request.
     */
    private void loadNotifications() {
        double cmd = 0;
        try {
            if (hasToken) {
                cmd = 1;
                requestRunning = true;
                if (refreshing) refreshLayout.setRefreshing(true);
                cmd = 2;
                final int generation = requestGeneration;
                // The request carries the token and the current cursor (null for the first page);
                // enqueue returns at once, and one of the two callbacks runs later.
                api.getNotifications(new DtoCommentsRequestData(token, lastDate)).enqueue(new Callback<DtoNotificationResult>() {
                    @Override
                    public void onResponse(Call<DtoNotificationResult> call, Response<DtoNotificationResult> response) {
                        if (generation != requestGeneration) return;
                        handleResponse(response);
                        requestRunning = false;
                    }

                    @Override
                    public void onFailure(Call<DtoNotificationResult> call, Throwable t) {
                        if (generation != requestGeneration) return;
                        handleFailure(t);
                        requestRunning = false;
                    }
                });
            } else if (refreshing) {
                refreshing = false;
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            errorReporter.reportError(55, cmd, ex);
        }
    }

    /**
     * Order matters: token, hasToken and api are set before loadNotifications, which reads all
     * three. Without a token that first call does nothing, since refreshing is still false.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void initViews() {
        double cmd = 1;
        try {
            recyclerView = rootView.findViewById(R.id.recycler_list);
            refreshLayout = rootView.findViewById(R.id.forum_layout);
            cmd = 2;
            refreshLayout.setOnRefreshListener(this);
            cmd = 3;
            refreshLayout.setColorSchemeResources(R.color.theme_color_8, R.color.theme_color_8, R.color.theme_color_6, R.color.theme_color_4);
            cmd = 4;
            token = UserSession.getToken();
            cmd = 5;
            hasToken = AppUtils.hasText(token);
            cmd = 6;
            api = ApiClient.getInstance().getUserService();
            requestRunning = false;
            cmd = 7;
            loadNotifications();
        } catch (Exception ex) {
            errorReporter.reportError(1, cmd, ex);
        }
    }

    /**
     * Resetting lastDate and adapter makes the next response build a fresh titled first page with
     * a new adapter instead of appending.
     */
    @Override
    public void onRefresh() {
        requestGeneration++;
        lastDate = null;
        adapter = null;
        refreshing = true;
        loadNotifications();
    }

    /**
     * The adapter's item views carry their data in tags, and without a thread-id tag nothing
     * opens. A non-numeric id tag makes Long.parseLong throw into the catch, and a missing comment
     * tag parses as false.
     */
    @Override
    public void onClick(View v) {
        errorReporter.setMethodName(27);
        double cmd = 1;
        try {
            String intentType = errorReporter.resolveText(2);
            String profileId = errorReporter.resolveText(29);
            String dialogTitle = errorReporter.resolveText(39);
            String dialogText = errorReporter.resolveText(33);
            String canComment = errorReporter.resolveText(47);
            Intent intent;
            cmd = 2;
            if (v.getId() == R.id.notification_item_id) {
                cmd = 4;
                Long forumThreadId = null;
                if (v.getTag(R.id.tag_item_id) != null)
                    forumThreadId = Long.parseLong(v.getTag(R.id.tag_item_id).toString());
                String profileIdTag = null;
                if (v.getTag(R.id.tag_item_value) != null)
                    profileIdTag = v.getTag(R.id.tag_item_value).toString();
                String title = null;
                if (v.getTag(R.id.tag_item_description) != null)
                    title = v.getTag(R.id.tag_item_description).toString();
                String canCommentTag = null;
                if (v.getTag(R.id.tag_item_comment_enable) != null)
                    canCommentTag = v.getTag(R.id.tag_item_comment_enable).toString();
                boolean canCommentFlag = Boolean.parseBoolean(canCommentTag);
                cmd = 6;
                if (forumThreadId != null) {
                    intent = new Intent(context, ActivityForum.class);
                    // Here the key resolved from 29 carries the forum thread id, while the title
                    // and text keys carry the item's value tag and description.
                    intent.putExtra(intentType, 38);
                    intent.putExtra(profileId, forumThreadId);
                    intent.putExtra(dialogTitle, profileIdTag);
                    intent.putExtra(dialogText, title);
                    intent.putExtra(canComment, canCommentFlag);
                    cmd = 7;
                    startActivity(intent);
                }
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
        // context and errorReporter must exist before initViews, which uses both and starts the
        // first load.
        rootView = inflater.inflate(R.layout.fragment_forum_statistic, null);
        context = rootView.getContext();
        errorReporter = new ErrorReporter(context);
        errorReporter.setClassName(212);
        errorReporter.setMethodName(0);
        initViews();
        return rootView;
    }
}
