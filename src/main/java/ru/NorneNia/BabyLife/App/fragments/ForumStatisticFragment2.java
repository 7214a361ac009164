/*
 * Shows a paged list of users returned by a server statistics call for the user id passed in the
 * intent. From each row's menu the viewer can open a profile, copy the user's info or add a ban
 * right. initViews reads that id, the session token and a session right, then calls loadUsers;
 * requests are made only when canBan holds. onUsersLoaded either starts the list from the first
 * page (lastDate null) or appends to the adapter's list, and it keeps the last item's date as the
 * cursor for the next page. A scroll listener driven by LoadState asks for further pages near the
 * end, and a swipe refresh resets the cursor and the adapter. Server errors open ActivityDialogs.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.adapter.UsersAdapter;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.forum.StatisticApi;
import ru.NorneNia.BabyLife.App.l.IdentifiableItem;
import ru.NorneNia.BabyLife.App.l.MenuItemIdListener;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddRightRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatisticRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoUsers;
import ru.NorneNia.BabyLife.App.serverdto.DtoUsersResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ForumStatisticFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MenuItemIdListener {
    private View rootView;
	private Context context;
	private UsersAdapter adapter;
    private String userKey = "";
    private long userId;
	/**
	 * Paging cursor sent with each request. null asks for the first page, and after each load it
	 * holds the last listed user's date.
	 */
	private Long lastDate = null;
    /**
     * Requires a non-empty token and the session right. It gates both page loading and the ban
     * actions.
     */
    private boolean canBan;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;

    private ErrorReporter tracker;
    private StatisticApi api;

	/**
	 * True from a swipe refresh until the next response arrives. It decides whether the refresh
	 * spinner is driven.
	 */
	private boolean refreshing;

	/**
	 * Counts consecutive loads whose last date equals the previous cursor. The scroll listener
	 * stops requesting pages once it exceeds 2.
	 */
	private int repeatCount = 0;
    /**
     * State of the scroll listener's paging machine. It starts at LOADING so that the first scroll
     * event only arms it.
     */
    private LoadState loadState = LoadState.LOADING;
    private boolean requestRunning;
    /**
     * Holds the most recently started call. Callbacks from an earlier call compare against it and
     * return without effect.
     */
    private Call<DtoUsersResult> usersCall;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_forum_statistic, null);

		context = rootView.getContext();
		tracker = new ErrorReporter(context);
		tracker.setClassName(237);
		tracker.setMethodName(0);

		initViews();

		return rootView;
	}

	/**
	 * Clearing adapter makes onUsersLoaded build a new adapter and a new scroll listener. A null
	 * lastDate requests the first page again.
	 */
	@Override
	public void onRefresh() {
        lastDate = null;
		adapter = null;
        refreshing = true;
		loadUsers();
	}

	@TargetApi(24)
	private void initViews() {
		double pos = 1;

		try {
			recyclerView = rootView.findViewById(R.id.recycler_list);
			refreshLayout = rootView.findViewById(R.id.forum_layout);
			final Activity activity = (Activity) context;

            pos = 2;
            refreshLayout.setOnRefreshListener(this);

            pos = 3;
            String idKey = tracker.resolveText(29);
            pos = 4;
            Bundle extras = activity.getIntent().getExtras();
            // A missing key leaves userId at 0, and that value is then sent in the request.
            if (extras != null) userId = extras.getLong(idKey, 0);

            pos = 3;
			refreshLayout.setColorSchemeResources(
					R.color.theme_color_8,
					R.color.theme_color_8,
					R.color.theme_color_6,
					R.color.theme_color_4);

            pos = 4;
            userKey = UserSession.getToken();
            pos = 5;
            canBan = (AppUtils.hasText(userKey) && UserSession.hasRight(4));
            pos = 6;
            api = ApiClient.getInstance().getKidsService();
            requestRunning = false;

            pos = 7;
            loadUsers();
        } catch (Exception ex) {
            tracker.reportError(1, pos, ex);
        }

	}

	/**
	 * With canBan false, no request is sent and only a running refresh spinner is stopped.
	 * Otherwise the request carries the token, userId and the lastDate cursor.
	 */
	private void loadUsers() {
        double pos = 0;
        try {
            if (canBan) {
                pos = 1;
                requestRunning = true;
                if (refreshing) refreshLayout.setRefreshing(true);
                pos = 2;
                final Call<DtoUsersResult> usersRequest = api.getStatisticInfo(new DtoStatisticRequestData(userKey, userId, lastDate));
                usersCall = usersRequest;
                usersRequest.enqueue(new Callback<DtoUsersResult>() {
                    @Override
                    public void onResponse(Call<DtoUsersResult> call, Response<DtoUsersResult> response) {
                        // Responses to a superseded call are dropped, so a refresh started during
                        // paging is not mixed with the old page. requestRunning is then cleared
                        // only by the newer call's callback.
                        if (usersRequest != usersCall) return;
                        onUsersLoaded(response);
                        requestRunning = false;
                    }

                    @Override
                    public void onFailure(Call<DtoUsersResult> call, Throwable t) {
                        if (usersRequest != usersCall) return;
                        onLoadFailure(t);
                        requestRunning = false;
                    }
                });

            } else if (refreshing) {
                refreshing = false;
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            tracker.reportError(55, pos, ex);
        }
    }

    /**
     * Opens ActivityDialogs with dialog kind 31, the error title and the given text. The extra
     * keys come from tracker.resolveText.
     */
    private void showError(String hint) {
        double pos = 1;

        try {
            String typeKey = tracker.resolveText(2);
            String titleKey = tracker.resolveText(39);
            String textKey = tracker.resolveText(33);
            pos = 2;
            Intent intent = new Intent(context, ActivityDialogs.class);
            intent.putExtra(typeKey, 31);
            intent.putExtra(titleKey, getString(R.string.text_info_error_title));
            intent.putExtra(textKey, hint);
            pos = 3;
            startActivity(intent);
        } catch (Exception ex) {
            tracker.reportError(206, pos, ex);
        }
    }

    /**
     * Shared by failed page loads and failed ban requests. It stops the spinner and shows the
     * throwable's toString as the message.
     */
    private void onLoadFailure(Throwable t)
    {
        double pos = 1;
        try {
            refreshLayout.setRefreshing(false);
            pos = 2;
            showError(t.toString());
        } catch (Exception ex) {
            tracker.reportError(204, pos, ex);
        }
    }

    /**
     * Example: the first page has 20 users, so result holds them, curList becomes those 20 and
     * lastDate becomes the 20th user's date. oldFrom and newTo stay 0, so no range is announced. A
     * next page of 20 appends to the adapter's list with oldFrom 20 and newTo 40, and items 20 to
     * 39 are announced as inserted.
     */
    private void onUsersLoaded(final Response<DtoUsersResult> data) {
        double pos = 1;
        try {
            if (refreshing) {
                refreshLayout.setRefreshing(false);
            }
            DtoUsersResult info = data.body();
            // Cleared even for error responses, so a failed refresh does not keep later loads
            // driving the spinner.
            refreshing = false;
            if (data.isSuccessful()) {
                if (info != null) {
                    pos = 3;
                    if (info.getError() != null) {
                        showError(info.getError());
                        return;
                    }
                    pos = 4;
                    int oldFrom = 0;
                    int newTo = 0;

                    List<DtoUsers> result = new ArrayList<>();
                    List curList = new ArrayList<>();

                    // Keeps the cursor sent with this request, so it can be compared with the new
                    // last date below.
                    Long oldDate = lastDate == null ? null : Long.parseLong(lastDate.toString());

                    if (lastDate == null) {
                        pos = 5;
                        result = info.getResult();
                    } else {
                        pos = 6;
                        if (adapter != null) {
                            curList = adapter.getUsers();
                        }

                        pos = 7;
                        // An empty later page leaves oldFrom and newTo at 0. The last item is
                        // unchanged, so lastDate equals oldDate and repeatCount grows.
                        if (info.getResult().size() > 0) {
                            oldFrom = curList.size();
                            pos = 8;
                            curList.addAll(info.getResult());
                            newTo = curList.size();
                        }
                    }

                    pos = 9;
                    // Both lists are empty when the first page comes back empty, or when a later
                    // page is empty and no adapter exists. The list is then cleared and the cursor
                    // is reset.
                    if ((result.size() == 0) && (curList.size() == 0)) {
                        recyclerView.setAdapter(null);
                        lastDate = null;
                        return;
                    }

                    pos = 10;
                    curList.addAll(result);
                    pos = 11;
                    // A last user without a date makes lastDate null, and repeatCount is then
                    // reset to 0.
                    lastDate = ((DtoUsers) curList.get(curList.size() - 1)).getDate();
                    pos = 12;

                    // the same last date again means the page brought nothing new
                    if ((lastDate != null) && (lastDate.equals(oldDate))) {
                        repeatCount++;
                    } else {
                        repeatCount = 0;
                    }
                    pos = 13;
                    if (adapter == null) {
                        adapter = new UsersAdapter(context, curList);
                        pos = 14;
                        recyclerView.setAdapter(adapter);

                        pos = 15;
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        adapter.setUserMenuListener(this);

                        pos = 16;
                        // needLoadNext is true when 10 or fewer items remain below the visible
                        // ones. For example, 40 items with the first visible at 25 and 8 visible
                        // gives 40-25-8=7, so it is true. LOADING moves to PROCESS_END on the
                        // first scroll without loading. PROCESS_END waits until the user scrolls
                        // away from the end and then moves to CHECK. CHECK requests one page near
                        // the end, so each approach to the end loads at most once.
                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView v, int dx, int dy) {
                                super.onScrolled(v, dx, dy);
                                boolean needLoadNext = false;
                                int visibleItemCount = layoutManager.getChildCount();
                                int totalItemCount = layoutManager.getItemCount();
                                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                                if (totalItemCount - pastVisibleItems - visibleItemCount <= 10) {
                                    needLoadNext = true;
                                } else {
                                    needLoadNext = false;
                                }

                                if (loadState == LoadState.CHECK) {
                                    if (requestRunning) return;
                                    if (!needLoadNext) return;
                                    // Once repeatCount reaches 3, scrolling no longer loads pages.
                                    // Only a load whose last date differs from the old cursor
                                    // resets it, such as the first page after a refresh, where
                                    // oldDate is null.
                                    if (repeatCount <= 2) {
                                        loadUsers();
                                        loadState = LoadState.PROCESS_END;
                                    }
                                } else if (loadState == LoadState.PROCESS_END) {
                                    if (!needLoadNext) {
                                        loadState = LoadState.CHECK;
                                    } else {
                                        return;
                                    }
                                } else if (loadState == LoadState.LOADING) {
                                    loadState = LoadState.PROCESS_END;
                                } else {
                                    return;
                                }
                            }
                        });
                    } else {
                        adapter.setUsers(curList);
                    }

                    pos = 17;
                    // True only when a later page added rows, so the first page relies on setting
                    // the adapter instead.
                    if ((oldFrom > 0) || (newTo > 0)) {
                        adapter.notifyItemRangeInserted(oldFrom, (newTo - oldFrom));
                    }
                }
            } else {
                pos = 18;
                // For a non-success status, the error body is parsed as JSON into the same result
                // type so that its error text can be shown.
                if (data.errorBody() != null) {
                    Gson gson = new GsonBuilder().create();
                    info = gson.fromJson(data.errorBody().string(), DtoUsersResult.class);
                }
                pos = 19;
                if (info != null) {
                    showError(info.getError());
                }
            }
        } catch (Exception ex) {
            tracker.reportError(203, pos, ex);
        }
    }

    /**
     * Returns true for a success status whose body has no error, after showing any result text as
     * a toast. An error field or a non-success status shows the error and returns false.
     */
    private boolean onActionResponse(final Response<DtoStringResult> data) {
        double pos = 40;

        boolean canContinue = false;
        try {
            DtoStringResult info = data.body();
            if (data.isSuccessful()) {
                if (info != null) {
                    pos = 42;
                    if (info.getError() != null) {
                        showError(info.getError());
                        return canContinue;
                    }
                    pos = 43;
                    if (AppUtils.hasText(info.getResult())) {
                        Toast mes = Toast.makeText(context, info.getResult(), Toast.LENGTH_LONG);
                        mes.show();
                    }
                }
                canContinue = true;
            } else {
                pos = 46;
                if (data.errorBody() != null) {
                    Gson gson = new GsonBuilder().create();
                    info = gson.fromJson(data.errorBody().string(), DtoStringResult.class);
                }
                pos = 47;
                if (info != null) {
                    showError(info.getError());
                }
            }
        } catch (Exception ex) {
            // failures before the error body is read still return true
            canContinue = pos < 46;
            tracker.reportError(203, pos, ex);
        }
        return canContinue;
    }

	@Override
	public void onMenuItemIdSelected(MenuItem item, Long id) {
        double pos = 1;
        try {
            IdentifiableItem usr = null;
            // The user is found by a linear search of the adapter's list. If no list has loaded,
            // adapter is null and the resulting exception is caught and reported under 57.
            List<IdentifiableItem> users = adapter.getUsers();
            for (int i = 0; i < users.size(); i++)
            {
                IdentifiableItem user = users.get(i);
                if (user.getItemId().equals(id))
                {
                    usr = user;
                    break;
                }
            }
            pos = 2;
            if (usr != null) {
                switch (item.getItemId()) {
                    case R.id.menu_profile:
                        pos = 10;
                        String typeKey = tracker.resolveText(2);
                        String idKey = tracker.resolveText(29);
                        pos = 11;
                        Intent intent = new Intent(context, ActivityForum.class);
                        // Opens ActivityForum with view kind 44 and the selected user's id.
                        intent.putExtra(typeKey, 44);
                        intent.putExtra(idKey, usr.getItemId());
                        pos = 12;
                        startActivity(intent);
                        break;
                    case R.id.menu_copy:
                        pos = 4;
                        // The menu's items are assumed to be DtoUsers, and their info text is
                        // placed on the clipboard under an empty label.
                        String comment = ((DtoUsers) usr).getUserInfo();

                        pos = 4.1;
                        String name = "";
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(name, comment);
                        pos = 4.2;
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast mes = Toast.makeText(context, getString(R.string.forum_comment_copy), Toast.LENGTH_LONG);
                            mes.show();
                        }
                        break;
                    case R.id.menu_ban_topic:
                    case R.id.menu_ban_comment:
                    case R.id.menu_ban_forum:
                        pos = 8;
                        // Example: comment maps to right type 2, topic to 1, and forum (the
                        // remaining case) to 3.
                        long rightType = (item.getItemId() == R.id.menu_ban_comment) ? 2 : ((item.getItemId() == R.id.menu_ban_topic) ? 1 : 3);
                        if (canBan) {
                            pos = 8.1;
                            api.addRightOnUser(new DtoAddRightRequestData(userKey, usr.getItemId(), rightType)).enqueue(new Callback<DtoStringResult>() {
                                @Override
                                public void onResponse(Call<DtoStringResult> call, Response<DtoStringResult> response) {
                                    onActionResponse(response);
                                }

                                @Override
                                public void onFailure(Call<DtoStringResult> call, Throwable t) {
                                    onLoadFailure(t);
                                }
                            });
                        }
                        break;
                    default:
                        // Other menu ids do nothing.
                        return;
                }
            }
        } catch (Exception ex) {
            tracker.reportError(57, pos, ex);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

    /**
     * States of the scroll listener's paging machine. LOADING is the initial state, PROCESS_END
     * waits for the user to leave the end of the list, and CHECK may request the next page.
     */
    private enum LoadState {
        PROCESS_END, CHECK, LOADING
    }
}
