/*
 * Request body pairing a token and user id with a right type id.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoAddRightRequestData extends DtoRequestData {
    private Long rightTypeId = null;

    public DtoAddRightRequestData(String token, Long userId, Long idRight) {
        super(token, userId);
        this.rightTypeId = idRight;
    }
}
