/*
 * One server notification about a topic or comment, shown as a list item through ItemTypeProvider.
 * Boxed fields such as the ids and type can be null when absent. The primitives createDate,
 * comments and viewed default to 0 or false.
 */
package ru.NorneNia.BabyLife.App.serverdto;

import com.google.gson.annotations.SerializedName;

import ru.NorneNia.BabyLife.App.l.ItemTypeProvider;

public class DtoNotification implements ItemTypeProvider {
    private Long commentId;
    private boolean comments;
    private long createDate;
    private Long notificationId;
    private String notificationText;
    /**
     * Read from the JSON key topicDescr instead of the field name.
     */
    @SerializedName("topicDescr")
    private String topicDescription;
    private Long topicId;
    private String topicName;
    private Long type;
    private String userName;
    private String userPhoto;
    private boolean viewed;

    public Long getCommentId() {
        return commentId;
    }

    public long getCreateDate() {
        return createDate;
    }

    /**
     * Returns 2, which lets a mixed list tell these entries apart from DtoNotificationTitle, whose
     * type is 1.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    public Long getNotificationId() {
        return notificationId;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getTopicDescription() {
        return topicDescription;
    }

    public Long getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public Long getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public boolean isComments() {
        return comments;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public void setComments(boolean comments) {
        this.comments = comments;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setNotificationId(Long notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public void setTopicDescription(String topicDescription) {
        this.topicDescription = topicDescription;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
