package ru.NorneNia.BabyLife.App.forum;

import http.annotations.a_2;
import http.annotations.m;

import ru.NorneNia.BabyLife.App.serverdto.DtoAddRightRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatisticRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStatisticResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoUsersResult;

/**
 * Forum statistics and per-user permission calls.
 */
public interface StatisticApi {
    @m("/forum/statistic")
    f.b_2<DtoStatisticResult> getStatistic(@a_2 DtoRequestData data);

    /**
     * Shares DtoAddRightRequestData with ForumApi.addRightOnComment.
     */
    @m("/forum/right_on_user")
    f.b_2<DtoStringResult> addRightOnUser(@a_2 DtoAddRightRequestData data);

    /**
     * Needs its own DtoStatisticRequestData and returns a user list, unlike getStatistic.
     */
    @m("/forum/statistic_info")
    f.b_2<DtoUsersResult> getStatisticInfo(@a_2 DtoStatisticRequestData dtoRequestData);
}
