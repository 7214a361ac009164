/*
 * Gson-mapped statistics response: the "data" array fills the entry list, and the optional "menu"
 * array may be null.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1.statistic

import com.google.gson.annotations.SerializedName

data class ResponseStatisticDto(
    @SerializedName("data")
    val statisticDtoList: List<StatisticDto>,
    @SerializedName("menu")
    val contextMenuAll: List<StatisticContextMenuDto>?
)
