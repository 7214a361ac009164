/*
 * Request body for loading comments, carrying a token plus a date and optionally a topic id and
 * type.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoCommentsRequestData extends DtoRequestData {
    private Long date = null;
    private Integer type = null;

    /**
     * This form sends a null id and a null type.
     */
    public DtoCommentsRequestData(String token, Long date) {
        super(token, null);
        this.date = date;
    }

    public DtoCommentsRequestData(String token, Long topicId, Long date, Integer type) {
        super(token, topicId);
        this.date = date;
        this.type = type;
    }
}
