/*
 * Fetches forum statistics from the server and shows them in a pull-to-refresh list. onCreateView
 * inflates the layout and creates the error reporter, then initViews finds the views, sets canLoad
 * from the session token and a right check, gets the API service and calls requestStatistics.
 * requestStatistics hides the list, shows the spinner and queues an asynchronous Retrofit call.
 * Its callbacks go to handleResponse or handleFailure, and both stop the spinner. Server errors
 * open ActivityDialogs through showError, and tapping an item opens ActivityForum with the item's
 * id read from the view tag.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityDialogs;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.adapter.StatisticsAdapter;
import ru.NorneNia.BabyLife.App.forum.StatisticApi;
import ru.NorneNia.BabyLife.App.n.ApiClient;
import ru.NorneNia.BabyLife.App.n.UserSession;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatisticResult;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

/**
 * Фрагмент отображения статистики форума
 */

public class ForumStatisticFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private Context context;
    private View rootView;
    private ErrorReporter tracker;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Session token sent with every request; canLoad is true only when it has text.
     */
    private String statisticKey = "";
    private boolean canLoad;                    //Возможна ли загрузка данных
    private StatisticApi forumApi;

    /**
     * Обработка ответа сервера
     *
     * @param response Объект результатов запроса
     */
    private void handleResponse(retrofit2.Response<DtoStatisticResult> response){
        // Step marker: it is raised before each stage and passed to the reporter with any
        // exception, so a report shows how far the method got.
        double d = 1;
        try {
            // The spinner is stopped before the body is read, so it also stops when later handling
            // throws.
            refreshLayout.setRefreshing(false);

            DtoStatisticResult result = response.body();
            if (response.isSuccessful()) {
                if (result != null) {
                    d = 3;
                    // A non-null error field wins over the data, so an error reply never replaces
                    // the current list; a successful reply with a null body does nothing and
                    // leaves the list hidden.
                    if (result.getError() != null)
                        showError(result.getError());

                    else {
                        d = 8;
                        // A new adapter is built on every reply, replacing the previous rows; this
                        // fragment is its click listener, so item taps arrive in onClick.
                        StatisticsAdapter adapter = new StatisticsAdapter(context, result.getResult());
                        adapter.setItemClickListener(this);

                        recyclerView.setAdapter(adapter);

                        d = 10;
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        // Makes the list visible again after requestStatistics hid it before the
                        // call.
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Otherwise the text from errorBody().string() is parsed with Gson into the same result type.
                // If errorBody() is null, the body() value is used when it is not null.
                d = 11;
                if (response.errorBody() != null)
                    result = new GsonBuilder().create().fromJson(response.errorBody().string(), DtoStatisticResult.class);

                d = 12;
                // If neither the error body nor the body gives a result, no dialog is shown.
                if (result != null)
                    showError(result.getError());
            }
        } catch (Exception e) {
            // Any exception, including an IOException from reading the error body, is reported
            // with the step marker and not rethrown.
            tracker.reportError(203, d, e);
        }
    }

    /**
     * Отображение сообщания об ошибке
     *
     * @param message Сообщание об ошибке
     */
    private void showError(String message) {
        double d = 1;
        try {
            // Extra keys come from the reporter's text lookup at run time, not from literals.
            String fieldId = tracker.resolveText(2);
            String fieldTitle = tracker.resolveText(39);
            String fieldCaption = tracker.resolveText(33);

            d = 2;
            //Выведем диалоговое окно с сообщением об ошибке
            Intent intentDialogs = new Intent(context, ActivityDialogs.class);
            intentDialogs.putExtra(fieldId, 31);

            intentDialogs.putExtra(fieldTitle, getString(R.string.text_info_error_title));
            intentDialogs.putExtra(fieldCaption, message);

            d = 3;
            startActivity(intentDialogs);

        } catch (Exception e) {
            tracker.reportError(206, d, e);
        }
    }

    /**
     * Обработка ошибки при обращении к серверу
     *
     * @param t Объект ошибки
     */
    private void handleFailure(Throwable t){
        double d = 1;
        try {
            refreshLayout.setRefreshing(false);

            d = 2;
            // The throwable's toString (its class name and message) becomes the dialog text.
            showError(t.toString());

        } catch (Exception e) {
            tracker.reportError(204, d, e);
        }
    }

    /**
     * Отправка запроса к серверу на получение данных
     */
    private void requestStatistics(){
        double d = 0;
        try{
            // Without a token or the needed right, only the spinner is stopped, so a
            // pull-to-refresh does not keep spinning.
            if (canLoad) {
                d = 1;
                recyclerView.setVisibility(View.GONE);
                refreshLayout.setOnRefreshListener(this);
                refreshLayout.setRefreshing(true);

                d = 2;
                // The request carries the session token and a null second field.
                retrofit2.Call<DtoStatisticResult> call = forumApi.getStatistic(new DtoRequestData(statisticKey, null));
                // enqueue returns at once; on Android, Retrofit delivers onResponse and onFailure
                // on the main thread, so the handlers can touch views.
                call.enqueue(new retrofit2.Callback<DtoStatisticResult>() {
                    @Override
                    public void onResponse(retrofit2.Call<DtoStatisticResult> call, retrofit2.Response<DtoStatisticResult> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<DtoStatisticResult> call, Throwable t) {
                        handleFailure(t);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            tracker.reportError(55, d, e);
        }
    }

    /**
     * Инициализация всех визуальных объектов
     */
    @TargetApi(24)
    private void initViews() {
        double d = 1;
        try {
            recyclerView = rootView.findViewById(R.id.recycler_list);
            refreshLayout = rootView.findViewById(R.id.forum_layout);

            d = 2;
            refreshLayout.setOnRefreshListener(this);

            d = 3;
            // The spinner cycles through four colours, and the first two are the same.
            refreshLayout.setColorSchemeResources(R.color.theme_color_8, R.color.theme_color_8,
                    R.color.theme_color_6, R.color.theme_color_4);

            d = 4;
            statisticKey = UserSession.getToken();

            d = 5;
            // Loading needs both a non-empty token and right 4L from the session.
            canLoad = AppUtils.hasText(statisticKey) && UserSession.hasRight(4L);

            d = 6;
            forumApi = ApiClient.getInstance().getKidsService();

            d = 7;
            // The first load starts as soon as the views are ready, without waiting for a pull.
            requestStatistics();

        } catch (Exception e) {
            tracker.reportError(1, d, e);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the whole request.
        requestStatistics();
    }

    @Override
    public void onClick(View view) {
        tracker.setMethodName(27);

        double d = 1;
        try {
            String fieldTarget = tracker.resolveText(2);
            String fieldId = tracker.resolveText(29);

            d = 2;
            // Only taps on statistic_item_id are handled; other ids fall through.
            switch (view.getId()) {
                case R.id.statistic_item_id:
                    d = 3;
                    Long statisticId = null;

                    // A tag that is not numeric makes parseLong throw, and the catch below emails
                    // the report.
                    if (view.getTag(R.id.tag_item_id) != null)
                        statisticId = Long.parseLong(view.getTag(R.id.tag_item_id).toString());

                    d = 4;
                    // Without an id tag, no screen is opened.
                    if (statisticId != null) {
                        Intent intent = new Intent(context, ActivityForum.class);
                        intent.putExtra(fieldTarget, 45);
                        intent.putExtra(fieldId, statisticId);

                        d = 7;
                        startActivity(intent);
                    }
                    break;

            }
        } catch (Exception e) {
            tracker.emailReport(d, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's XML layout parameters are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_forum_statistic, null);

        context = rootView.getContext();
        // The reporter must exist before initViews, because every catch block in this class uses
        // it.
        tracker = new ErrorReporter(context);
        tracker.setClassName(213);
        tracker.setMethodName(0);

        initViews();

        return rootView;
    }
}
