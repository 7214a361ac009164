/*
 * Request body with a date and, optionally, an id and type; the one-argument constructor leaves id
 * and type null.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoDataPartRequest {

    public DtoDataPartRequest(Long date) {
        this.date = date;
    }

    public DtoDataPartRequest(Long id, Long date, Integer type) {
        this.id = id;
        this.date = date;
        this.type = type;
    }

    private Long id;
    private Long date;
    private Integer type;

}
