/*
 * One statistics row as Gson reads it, renaming short JSON keys such as "monoText", "rdText" and
 * "click"; every field is nullable, so a missing key leaves null.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.statistic

import com.google.gson.annotations.SerializedName

data class StatisticDto(
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("monoText")
    val monospaceText: String?,
    @SerializedName("circlePath")
    val circlePath: String?,
    @SerializedName("rdText")
    val rightDownText: String?,
    @SerializedName("click")
    val clickPath: String?,
    @SerializedName("id")
    val id: Long?,
    @SerializedName("pagingId")
    val pagingId: Long?,
    @SerializedName("menu")
    var contextMenu: List<StatisticContextMenuDto>?,
)
