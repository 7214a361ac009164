package ru.NorneNia.BabyLife.App.serverdto;

/**
 * Result of a like: the comment id, its new like count and whether this user now likes it.
 */
public class DtoLikeComment {
    private Long id;
    private int count;
    private boolean thisL;

    public Long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public boolean isThisL() {
        return thisL;
    }
}
