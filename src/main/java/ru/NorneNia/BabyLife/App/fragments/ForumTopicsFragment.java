/*
 * Shows the topics of one forum section in a pull-to-refresh list and lets the user open, add,
 * follow, edit, move, hide, pin or close topics. initViews reads the section id from the hosting
 * activity's intent and the session token, and sets canLoadTopics, which gates loadTopics, the
 * follow request and submitTopicChange. Each server call is an asynchronous Retrofit request:
 * responses go to handleTopicsResult or handleStringResult, failures go to handleFailure, and
 * errors are shown through showError in a dialog activity. Moving a topic takes two steps:
 * onMenuItemIdSelected stores the topic's id, name and description in fields and opens a section
 * chooser, then onActivityResult reads the chosen section and submits the move. Each method
 * records a step number and hands it to the error reporter when it catches an exception.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.adapter.TopicsAdapter;
import ru.NorneNia.BabyLife.App.forum.TopicApi;
import ru.NorneNia.BabyLife.App.l.MenuItemIdListener;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.serverdto.DtoAddTopicRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoTopics;
import ru.NorneNia.BabyLife.App.serverdto.DtoTopicsResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class ForumTopicsFragment extends Fragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MenuItemIdListener {

    /**
     * Inflated layout; initViews looks up every child view from it.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Built anew on each successful load and null until the first one succeeds; the follow
     * callback and onMenuItemIdSelected both read it.
     */
    private TopicsAdapter topicsAdapter;
    private Context context;
    private TopicApi forumService;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton addFab;
    /**
     * Created in onCreateView. Besides reporting errors, it resolves every extra-key string used
     * in the intents this fragment builds and reads.
     */
    private ErrorReporter tracker;

    /**
     * Section whose topics are listed, read from the hosting activity's extras. 0 means no section
     * was given, and that disables loading.
     */
    private long sectionId = 0;
    private String userToken = "";
    /**
     * True only when sectionId > 0 and the token has text. It is set once in initViews and checked
     * before each network call.
     */
    private boolean canLoadTopics;

    //для перемещения темы
    private long selectedTopicId = 0;
    /**
     * Together with selectedTopicId, these hold the topic being moved between onMenuItemIdSelected
     * and onActivityResult. The move is sent only when the id is above 0 and both strings have
     * text.
     */
    private String movingTopicName = "";
    private String movingTopicDescription = "";

    /**
     * The context is taken from the inflated view. tracker has to exist before initViews runs,
     * because initViews uses it for key names and for error reports.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forum_topics, null);

        this.context = rootView.getContext();
        tracker = new ErrorReporter(this.context);
        tracker.setClassName(202);
        tracker.setMethodName(0);

        initViews();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the views, works out sectionId and the token, and starts the first load. If either
     * value is missing, an error dialog opens, the add button is hidden and loadTopics returns at
     * once. step shows in the error report which statement failed.
     */
    @TargetApi(24)
    private void initViews() {
        double step = 1;
        try {
            recyclerView = this.rootView.findViewById(R.id.recycler_list);

            swipeRefresh = this.rootView.findViewById(R.id.forum_layout);
            addFab = this.rootView.findViewById(R.id.forum_fab_id);

            Activity activity = (Activity) this.context;

            step = 2;
            swipeRefresh.setOnRefreshListener(this);
            step = 3;
            swipeRefresh.setColorSchemeResources(R.color.theme_color_8, R.color.theme_color_8,
                    R.color.theme_color_6, R.color.theme_color_4);

            step = 4;
            // Key of the section-id extra. The same key carries section and topic ids to
            // ActivityForum in onClick and onMenuItemIdSelected.
            String resultName = tracker.resolveText(29);

            step = 5;
            Bundle bundle = activity.getIntent().getExtras();
            if (bundle != null) {
                sectionId = bundle.getLong(resultName, 0);
            }

            step = 6;
            userToken = UserSession.getToken();

            step = 7;
            // Example: a section id of 0 or an empty token gives false, so no request is ever sent
            // from this fragment.
            canLoadTopics = sectionId > 0 && AppUtils.hasText(userToken);
            if (!canLoadTopics) {
                showError(getString(R.string.forum_section_err));
                addFab.hide();
            }
            // The listener stays attached while the button is hidden, so it works as soon as the
            // button is shown again.
            addFab.setOnClickListener(this);

            step = 8;
            // Assigned before loadTopics. When canLoadTopics is false, loadTopics returns before
            // it touches forumService.
            forumService = ApiClient.getInstance().getLogService();

            step = 9;
            loadTopics();
        } catch (Exception ex) {
            tracker.reportError(1, step, ex);
        }
    }

    /**
     * While the request runs, the list, the add button and the spinner are switched to a loading
     * state; handleTopicsResult or handleFailure stop the spinner and bring the button back. When
     * loading is disabled, the method only stops the spinner, which also ends a pull-to-refresh
     * gesture.
     */
    private void loadTopics() {
        double step = 0;
        try {
            if (!canLoadTopics) {
                swipeRefresh.setRefreshing(false);
                return;
            }

            recyclerView.setVisibility(View.GONE);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setRefreshing(true);
            addFab.hide();

            step = 4;
            //загружаем
            forumService.getTopics(new DtoRequestData(userToken, sectionId)).enqueue(new retrofit2.Callback<DtoTopicsResult>() {
                @Override
                public void onResponse(retrofit2.Call<DtoTopicsResult> call, retrofit2.Response<DtoTopicsResult> response) {
                    handleTopicsResult(response);
                }

                @Override
                public void onFailure(retrofit2.Call<DtoTopicsResult> call, Throwable t) {
                    handleFailure(t);
                }
            });
        } catch (Exception ex) {
            tracker.reportError(55, step, ex);
        }
    }

    /**
     * Stops the spinner. A successful response with a body either shows the body's error or builds
     * a new adapter from its topic list and reveals the list. A non-2xx response is parsed from
     * its JSON error body as DtoTopicsResult and its error is shown. In every error case the list
     * stays hidden from loadTopics.
     */
    private void handleTopicsResult(retrofit2.Response<DtoTopicsResult> response) {
        double step = 1;
        try {
            swipeRefresh.setRefreshing(false);

            // The add button is shown again only when the session lacks right 1; otherwise it
            // stays hidden.
            if (!UserSession.hasRight(1L)) {
                addFab.show();
            }

            DtoTopicsResult result = response.body();
            if (response.isSuccessful()) {
                if (result != null) {
                    step = 3;
                    if (result.getError() != null) {
                        showError(result.getError());
                        return;
                    }
                    step = 8;
                    topicsAdapter = new TopicsAdapter(context, result.getResult());
                    // Row clicks come back to onClick and topic menus come back to
                    // onMenuItemIdSelected in this fragment.
                    topicsAdapter.setItemClickListener((View.OnClickListener) this);
                    topicsAdapter.setTopicMenuListener((MenuItemIdListener) this);

                    step = 9;
                    recyclerView.setAdapter(topicsAdapter);

                    step = 10;
                    recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                step = 11;
                if (response.errorBody() != null) {
                    Gson gson = new GsonBuilder().create();
                    // body() is null on a failed response, so result is replaced by the parsed
                    // error body when there is one.
                    result = gson.fromJson(response.errorBody().string(), DtoTopicsResult.class);
                }
                step = 12;
                if (result != null) {
                    showError(result.getError());
                }
            }
        } catch (Exception ex) {
            tracker.reportError(203, step, ex);
        }
    }

    /**
     * Called on network or conversion failure from any request here. It stops the spinner, shows
     * the add button and puts the throwable's toString into the error dialog.
     */
    private void handleFailure(Throwable throwable) {
        double step = 1;
        try {
            swipeRefresh.setRefreshing(false);
            addFab.show();

            step = 2;
            showError(throwable.toString());
        } catch (Exception ex) {
            tracker.reportError(204, step, ex);
        }
    }

    /**
     * Opens ActivityDialogs with 31 under the action key, plus a fixed error title and the given
     * text. All three keys come from tracker.
     */
    private void showError(String text) {
        double step = 1;
        try {
            String action = tracker.resolveText(2);
            String inputTitle = tracker.resolveText(39);
            String inputText = tracker.resolveText(33);
            step = 2;
            Intent intent = new Intent(context, ActivityDialogs.class);
            intent.putExtra(action, 31);
            intent.putExtra(inputTitle, getString(R.string.text_info_error_title));
            intent.putExtra(inputText, text);
            step = 3;
            startActivity(intent);
        } catch (Exception ex) {
            tracker.reportError(206, step, ex);
        }
    }

    /**
     * Dispatches on the clicked view's id: the add button, a bookmark icon in a topic row, or a
     * topic row. Row data is read from the view's tags, and ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        tracker.setMethodName(27);
        double step = 1;
        try {
            String action = tracker.resolveText(2);
            String resultName = tracker.resolveText(29);
            String inputTitle = tracker.resolveText(39);
            String inputText = tracker.resolveText(33);
            String inputEnable = tracker.resolveText(47);

            step = 2;
            Intent intent;
            Long id = null;
            switch (v.getId()) {
                //добавляем
                case R.id.forum_fab_id:
                    step = 3;
                    intent = new Intent(context, ActivityForum.class);
                    // menu_edit sends the same action value and adds the topic's id and texts.
                    intent.putExtra(action, 37);
                    intent.putExtra(resultName, sectionId);

                    step = 4;
                    startActivity(intent);
                    break;
                //добавляем/убираем из закладок
                case R.id.notification_icon_id:
                    step = 3;
                    if (v.getTag(R.id.tag_item_id) != null) {
                        // The tag is parsed through toString. A non-numeric tag throws
                        // NumberFormatException, which goes to the catch below.
                        id = Long.parseLong(v.getTag(R.id.tag_item_id).toString());
                    }
                    if (!canLoadTopics) {
                        return;
                    }

                    step = 8.1;
                    // Effectively final copy so the callback can use it after this method returns.
                    final Long followId = id;
                    //получим ответ
                    forumService.follow(new DtoRequestData(userToken, id)).enqueue(new retrofit2.Callback<DtoStringResult>() {
                        @Override
                        public void onResponse(retrofit2.Call<DtoStringResult> call, retrofit2.Response<DtoStringResult> response) {
                            // Follow state from the server. null, returned on any error, leaves
                            // the row unchanged.
                            Boolean follow = handleStringResult(response);
                            if (follow != null) {
                                topicsAdapter.setFollow2(followId, follow);
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<DtoStringResult> call, Throwable t) {
                            handleFailure(t);
                        }
                    });
                    break;
                case R.id.topic_item_id:
                    step = 5;
                    Long topicId = null;
                    if (v.getTag(R.id.tag_item_id) != null) {
                        topicId = Long.parseLong(v.getTag(R.id.tag_item_id).toString());
                    }
                    String topicName = null;
                    if (v.getTag(R.id.tag_item_value) != null) {
                        topicName = v.getTag(R.id.tag_item_value).toString();
                    }
                    String topicDescription = null;
                    if (v.getTag(R.id.tag_item_description) != null) {
                        topicDescription = v.getTag(R.id.tag_item_description).toString();
                    }
                    String comment_enableString = null;
                    if (v.getTag(R.id.tag_item_comment_enable) != null) {
                        comment_enableString = v.getTag(R.id.tag_item_comment_enable).toString();
                    }
                    // parseBoolean gives true only for "true" in any case. A missing tag (null) or
                    // any other text means comments are off.
                    boolean comment_enable = Boolean.parseBoolean(comment_enableString);

                    step = 6;
                    // Without a topic id, nothing is opened.
                    if (topicId != null) {
                        //переходим к обсуждению
                        intent = new Intent(context, ActivityForum.class);
                        intent.putExtra(action, 38);
                        intent.putExtra(resultName, topicId);
                        intent.putExtra(inputTitle, topicName);
                        intent.putExtra(inputText, topicDescription);
                        intent.putExtra(inputEnable, comment_enable);
                        step = 7;
                        startActivity(intent);
                    }
                    break;
            }
        } catch (Exception ex) {
            tracker.emailReport(step, ex);
        }
    }

    /**
     * Shared by the follow request and submitTopicChange. On success with no error, it shows the
     * result message as a toast and returns getInfo as a Boolean. It returns null when the body
     * has an error, when the body is null, when the info is not a Boolean (the cast throws and is
     * caught), or on any exception.
     */
    private Boolean handleStringResult(retrofit2.Response<DtoStringResult> response) {
        double step = 40;
        try {
            DtoStringResult result = response.body();
            if (response.isSuccessful()) {
                if (result != null) {
                    step = 42;
                    if (result.getError() != null) {
                        showError(result.getError());
                        return null;
                    }

                    step = 43;
                    String msg = result.getResult();
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

                    try {
                        return (Boolean) result.getInfo();
                    } catch (Exception err) {
                        return null;
                    }
                }
            } else {
                step = 44;
                if (response.errorBody() != null) {
                    Gson gson = new GsonBuilder().create();
                    // Reads the error body stream and parses it as JSON; result was null here
                    // because body() is null for a failed response.
                    result = gson.fromJson(response.errorBody().string(), DtoStringResult.class);
                }
                step = 45;
                if (result != null) {
                    showError(result.getError());
                }
            }
        } catch (Exception ex) {
            tracker.reportError(203, step, ex);
        }
        return null;
    }

    /**
     * A swipe gesture reloads the whole list through the same path as the first load.
     */
    @Override
    public void onRefresh() {
        loadTopics();
    }


    /**
     * Looks up the topic with the given id in the adapter's current list by a linear scan and
     * takes the first match. An unknown id returns without doing anything. The matched topic's
     * name, description and flags then feed the chosen menu action.
     */
    @Override
    public void onMenuItemIdSelected(MenuItem item, Long id) {
        double step = 1;
        try {
            DtoTopics currentItem = null;

            List<DtoTopics> topics = topicsAdapter.getTopics();
            for (int i = 0; i < topics.size(); i++) {
                DtoTopics _temp = topics.get(i);
                if (_temp.getId().equals(id)) {
                    currentItem = _temp;
                    break;
                }
            }

            step = 2;
            if (currentItem == null) {
                return;
            }

            DtoAddTopicRequestData topic;
            String action = tracker.resolveText(2);
            step = 2.1;
            switch (item.getItemId()) {
                case R.id.menu_move: {
                    step = 6;
                    //для перемещения нам нужно сохранить разные данные
                    selectedTopicId = id;
                    movingTopicName = currentItem.getName();
                    movingTopicDescription = currentItem.getDescription();
                    //сделаем следующее: показываем диалоговое окно для выбора раздела
                    step = 6.1;
                    Intent intent = new Intent(context, ActivityDialogs.class);
                    intent.putExtra(action, 39);
                    //переводим на диалоговое активити
                    step = 6.2;
                    // Request code 39 is the one onActivityResult checks for.
                    startActivityForResult(intent, 39);
                }
                break;
                case R.id.menu_edit: {
                    step = 5;
                    String resultName = tracker.resolveText(29);
                    String topicIdName = tracker.resolveText(160);
                    String inputTitle = tracker.resolveText(39);
                    String inputText = tracker.resolveText(33);

                    step = 5.1;
                    Intent intent = new Intent(context, ActivityForum.class);
                    intent.putExtra(action, 37);
                    intent.putExtra(resultName, sectionId);
                    intent.putExtra(inputTitle, currentItem.getName());
                    intent.putExtra(inputText, currentItem.getDescription());
                    // The topic id goes under its own key; the rest matches the add intent from
                    // onClick.
                    intent.putExtra(topicIdName, currentItem.getId());

                    step = 5.2;
                    startActivity(intent);
                }
                break;
                case R.id.menu_hide: {
                    step = 8;
                    //скрываем
                    topic = new DtoAddTopicRequestData(userToken, sectionId, id, currentItem.getName(), currentItem.getDescription());
                    // Current name and description are re-sent with only the visibility changed;
                    // the list is not reloaded, so a pull-to-refresh shows the change.
                    topic.setVisible(false);
                    submitTopicChange(topic);
                }
                break;
                case R.id.menu_fix_unfix: {
                    step = 4;
                    //делаем закрепление
                    topic = new DtoAddTopicRequestData(userToken, sectionId, id, currentItem.getName(), currentItem.getDescription());
                    // Toggle: a pinned topic (isFixed true) is sent with fixed false, and the
                    // other way round.
                    topic.setFixed(!currentItem.isFixed());
                    submitTopicChange(topic);
                }
                break;
                case R.id.menu_close: {
                    step = 7;
                    //закрываем
                    topic = new DtoAddTopicRequestData(userToken, sectionId, id, currentItem.getName(), currentItem.getDescription());
                    // Toggles the comments flag the same way as pinning.
                    topic.setComments(!currentItem.isComments());
                    submitTopicChange(topic);
                }
                break;
                case R.id.menu_show_id: {
                    step = 3;
                    //выведем ID
                    Toast.makeText(context, String.valueOf(currentItem.getId()), Toast.LENGTH_LONG).show();
                }
                break;
            }
        } catch (Exception ex) {
            tracker.reportError(57, step, ex);
        }
    }

    /**
     * Acts only on request code 39 with RESULT_OK, a chosen section id above 0 and complete move
     * data in the fields. The chosen section is read under the key tracker resolves for 33.
     * Example: if the chooser returns section 12, the stored topic is re-sent with section id 12.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tracker.setMethodName(34);
        double step = 1;
        try {
            super.onActivityResult(requestCode, resultCode, data);

            step = 2;
            String inputText = tracker.resolveText(33);

            step = 3;
            long chosenSectionId = 0;
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    chosenSectionId = bundle.getLong(inputText, 0);
                }
            }

            step = 4;
            if (requestCode == 39 &&
                    chosenSectionId > 0 && resultCode == Activity.RESULT_OK &&
                    selectedTopicId > 0 && AppUtils.hasText(movingTopicName) &&
                    AppUtils.hasText(movingTopicDescription)) {
                //можно перемещать тему
                step = 5;
                // The move is sent as an addTopic request that carries the new section id together
                // with the stored topic id, name and description.
                DtoAddTopicRequestData topic = new DtoAddTopicRequestData(userToken, chosenSectionId,
                        selectedTopicId, movingTopicName, movingTopicDescription);
                submitTopicChange(topic);
            }
        } catch (Exception ex) {
            tracker.emailReport(step, ex);
        }
    }

    /**
     * Sends hide, pin, close and move changes through addTopic and does nothing when loading is
     * disabled. The Boolean returned by handleStringResult is ignored here.
     */
    private void submitTopicChange(DtoAddTopicRequestData topic) {
        try {
            if (!canLoadTopics) {
                return;
            }

            forumService.addTopic(topic).enqueue(new retrofit2.Callback<DtoStringResult>() {
                @Override
                public void onResponse(retrofit2.Call<DtoStringResult> call, retrofit2.Response<DtoStringResult> response) {
                    handleStringResult(response);
                }

                @Override
                public void onFailure(retrofit2.Call<DtoStringResult> call, Throwable t) {
                    handleFailure(t);
                }
            });
        } catch (Exception ex) {
            tracker.reportError(209, 1, ex);
        }
    }
}
