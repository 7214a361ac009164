/*
 * Lazily builds one shared Retrofit instance that converts with Gson over an OkHttp client, and
 * hands out proxies for the forum API interfaces. getInstance creates the client on its first
 * call. Each getter then calls Retrofit.create for its declared return type, so every call returns
 * a new proxy bound to the same base URL and HTTP client.
 */
package ru.NorneNia.BabyLife.App.n;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.NorneNia.BabyLife.App.forum.NotificationApi;
import ru.NorneNia.BabyLife.App.forum.ForumApi;
import ru.NorneNia.BabyLife.App.forum.ProfileApi;
import ru.NorneNia.BabyLife.App.forum.SectionsApi;
import ru.NorneNia.BabyLife.App.forum.StatisticApi;
import ru.NorneNia.BabyLife.App.forum.TopicApi;

public class ApiClient {
    private static ApiClient instance;
    private Retrofit retrofit;

    private ApiClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // At level NONE the interceptor passes requests through without logging; raising the level
        // would log traffic.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(loggingInterceptor);

        Retrofit.Builder builder = new Retrofit.Builder();
        // The setting "forum.base_url" points the client at another server, such as one on this machine.
        builder.baseUrl(System.getProperty("forum.base_url", "http://api.example:8182/"));
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(client.build());
        retrofit = builder.build();
    }

    public static ApiClient getInstance() {
        // The first call builds the client and later calls reuse it, so the base URL property is
        // read only once per process.
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ForumApi getMainService() {
        return retrofit.create(ForumApi.class);
    }

    public NotificationApi getUserService() {
        return retrofit.create(NotificationApi.class);
    }

    public SectionsApi getContentService() {
        return retrofit.create(SectionsApi.class);
    }

    public StatisticApi getKidsService() {
        return retrofit.create(StatisticApi.class);
    }

    public TopicApi getLogService() {
        return retrofit.create(TopicApi.class);
    }

    public ProfileApi getForumService() {
        return retrofit.create(ProfileApi.class);
    }
}
