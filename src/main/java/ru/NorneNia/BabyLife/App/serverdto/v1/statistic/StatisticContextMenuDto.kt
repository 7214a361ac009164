/*
 * One context-menu entry as Gson reads it: "type" and "name" use renamed keys, while the four
 * optional fields match JSON keys spelled exactly like their property names.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.statistic

import com.google.gson.annotations.SerializedName

data class StatisticContextMenuDto(
    @SerializedName("type")
    val contextMenu: ContextMenu,
    @SerializedName("name")
    val name: String,
    val textForCopy: String? = null,
    val rightId: Long? = null,
    val toastText: String? = null,
    val openPath: String? = null,
)
