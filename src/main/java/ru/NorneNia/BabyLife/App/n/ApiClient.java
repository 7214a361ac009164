package ru.NorneNia.BabyLife.App.n;

import d.x;

import f.m;

import ru.NorneNia.BabyLife.App.forum.NotificationApi;
import ru.NorneNia.BabyLife.App.forum.ForumApi;
import ru.NorneNia.BabyLife.App.forum.ProfileApi;
import ru.NorneNia.BabyLife.App.forum.SectionsApi;
import ru.NorneNia.BabyLife.App.forum.StatisticApi;
import ru.NorneNia.BabyLife.App.forum.TopicApi;

public class ApiClient {
    private static ApiClient instance;
    private m retrofit;

    private ApiClient() {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLevel(d.i0.a_2.BODY);
        x.b_2 client = new x.b_2();
        client.a(loggingInterceptor);

        m.b_2 builder = new m.b_2();
        builder.a("http://api.example:8182/");
        builder.a(f.p.a.a_2.a());
        builder.a(client.a());
        retrofit = builder.a();
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ForumApi getMainService() {
        return retrofit.a(ForumApi.class);
    }

    public NotificationApi getUserService() {
        return retrofit.a(NotificationApi.class);
    }

    public SectionsApi getContentService() {
        return retrofit.a(SectionsApi.class);
    }

    public StatisticApi getKidsService() {
        return retrofit.a(StatisticApi.class);
    }

    public TopicApi getLogService() {
        return retrofit.a(TopicApi.class);
    }

    public ProfileApi getForumService() {
        return retrofit.a(ProfileApi.class);
    }
}
