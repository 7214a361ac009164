package ru.NorneNia.BabyLife.App.forum;

import http.annotations.a_2;
import http.annotations.m;

import ru.NorneNia.BabyLife.App.serverdto.DtoAddTopicRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoTopicsResult;

/**
 * Topic list, creation and follow calls.
 */
public interface TopicApi {
    @m("/forum/topics")
    f.b_2<DtoTopicsResult> getTopics(@a_2 DtoRequestData data);

    @m("/forum/topic")
    f.b_2<DtoStringResult> addTopic(@a_2 DtoAddTopicRequestData data);

    /**
     * Takes the same request type as getTopics and returns only a string result.
     */
    @m("/forum/follow")
    f.b_2<DtoStringResult> follow(@a_2 DtoRequestData data);
}
