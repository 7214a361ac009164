/*
 * Request body carrying an id and a right type id, both fixed at construction.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoAddRightRequest {
    public DtoAddRightRequest(Long id, Long rightTypeId) {
        this.id = id;
        this.rightTypeId = rightTypeId;
    }

    private Long id, rightTypeId;
}
