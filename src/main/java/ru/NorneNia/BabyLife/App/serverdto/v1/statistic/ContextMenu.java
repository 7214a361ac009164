/*
 * Context menu actions, each serialized under a short lowercase name such as copy or path.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.statistic;

import com.google.gson.annotations.SerializedName;

public enum ContextMenu {

    @SerializedName("copy")
    COPY_TEXT,
    @SerializedName("right")
    ADD_RIGHT_ON_USER,
    @SerializedName("profile")
    OPEN_PROFILE,
    @SerializedName("path")
    OPEN_PATH
}
