/*
 * Topic entry from the server with counts, dates and flags. Two fields take short JSON keys
 * through SerializedName.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import com.google.gson.annotations.SerializedName;

public class DtoTopics {
    private boolean comments;
    /**
     * Read from the JSON key count.
     */
    @SerializedName("count")
    private int countComments;
    private String description;
    private boolean fixed;
    private boolean follow;
    /**
     * Boxed, so it is null when the server sends no icon id.
     */
    private Integer iconId;
    private Long id;
    /**
     * Read from the JSON key last; it stays 0 when absent.
     */
    @SerializedName("last")
    private long lastDateComment;
    private String name;

    public int getCountComments() {
        return countComments;
    }

    public String getDescription() {
        return description;
    }

    public Integer getIconId() {
        return iconId;
    }

    public Long getId() {
        return id;
    }

    public long getLastDateComment() {
        return lastDateComment;
    }

    public String getName() {
        return name;
    }

    public boolean isComments() {
        return comments;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setComments(boolean comments) {
        this.comments = comments;
    }

    public void setCountComments(int countComments) {
        this.countComments = countComments;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setIconId(Integer iconId) {
        this.iconId = iconId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLastDateComment(long lastDateComment) {
        this.lastDateComment = lastDateComment;
    }

    public void setName(String name) {
        this.name = name;
    }
}
