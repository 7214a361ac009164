package ru.NorneNia.BabyLife.App.forum;

import http.annotations.a_2;
import http.annotations.m;

import ru.NorneNia.BabyLife.App.serverdto.DtoAndroidUser;
import ru.NorneNia.BabyLife.App.serverdto.DtoSectionsResult;

/**
 * Call that lists forum sections.
 */
public interface SectionsApi {
    /**
     * Takes a DtoAndroidUser rather than the DtoRequestData used by most other forum calls.
     */
    @m("/forum")
    f.b_2<DtoSectionsResult> getSections(@a_2 DtoAndroidUser data);
}
