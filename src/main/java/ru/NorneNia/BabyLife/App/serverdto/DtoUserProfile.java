package ru.NorneNia.BabyLife.App.serverdto;

/**
 * A user's forum profile. The date is the text the server formats.
 */
public class DtoUserProfile {
    private String name;
    private String photoUrl;
    private String date;
    private int countSetLike;
    private int countGetLike;
    private int countComment;
    private boolean adm;
    /**
     * True when the profile is the signed-in user's own.
     */
    private boolean current;

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getDate() {
        return date;
    }

    public int getCountSetLike() {
        return countSetLike;
    }

    public int getCountGetLike() {
        return countGetLike;
    }

    public int getCountComment() {
        return countComment;
    }

    public boolean isAdm() {
        return adm;
    }

    public boolean isCurrent() {
        return current;
    }
}
