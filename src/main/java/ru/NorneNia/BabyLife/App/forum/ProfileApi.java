package ru.NorneNia.BabyLife.App.forum;

import d.b0;
import d.w;

import http.annotations.a_2;
import http.annotations.j;
import http.annotations.m;
import http.annotations.o;

import ru.NorneNia.BabyLife.App.serverdto.DtoRequestData;
import ru.NorneNia.BabyLife.App.serverdto.DtoStringResult;
import ru.NorneNia.BabyLife.App.serverdto.DtoUserProfileResult;

/**
 * Profile read and edit calls.
 */
public interface ProfileApi {
    @m("/forum/profile")
    f.b_2<DtoUserProfileResult> getProfile(@a_2 DtoRequestData data);

    /**
     * Token and name are sent under the names "token" and "name"; the image argument has no name
     * in its annotation.
     */
    @j
    @m("/forum/profile_edit")
    f.b_2<DtoStringResult> editProfile(@o("token") b0 token,
                                       @o("name") b0 name,
                                       @o w.b_2 image);
}
