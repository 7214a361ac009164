package ru.NorneNia.BabyLife.App.serverdto;

/**
 * One forum comment as parsed by Gson. parent is the comment it replies to, or null.
 */
public class DtoComments {
    private Long id;
    private Long userId;
    private String userName;
    private String userPhoto;
    /**
     * Index of the user name colour: 0 a user, 1 an admin, 2 the signed-in user.
     */
    private int userType;
    private String text;
    private long date;
    private int likes;
    /**
     * True when this user likes the comment.
     */
    private boolean thisL;
    /**
     * True when this user wrote the comment.
     */
    private boolean author;
    private DtoComments parent;

    public Long getId() {
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public int getUserType() {
        return userType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getDate() {
        return date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isThisL() {
        return thisL;
    }

    public void setThisL(boolean thisL) {
        this.thisL = thisL;
    }

    public boolean isAuthor() {
        return author;
    }

    public DtoComments getParent() {
        return parent;
    }
}
