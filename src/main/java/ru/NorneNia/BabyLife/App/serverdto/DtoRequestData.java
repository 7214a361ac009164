/*
 * Base request body: a token plus one id, which subclasses fill with a topic or user id.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoRequestData {
    private String token;
    private Long id;

    public DtoRequestData(String token, Long id) {
        super();
        this.token = token;
        this.id = id;
    }
}
