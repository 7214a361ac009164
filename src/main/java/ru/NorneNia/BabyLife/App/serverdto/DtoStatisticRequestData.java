/*
 * Request body for statistics: token, topic id and a date.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoStatisticRequestData extends DtoRequestData {
    private Long date = null;

    public DtoStatisticRequestData(String token, Long topicsId, Long date) {
        super(token, topicsId);
        this.date = date;
    }
}
