/*
 * Request body for creating or changing a topic. The token and user id go to the base class, and
 * topicId, name and description come from the constructors. visible, fixed and comments stay null
 * until their setters are called.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoAddTopicRequestData extends DtoRequestData {
    private Long topicId = null;
    private String name = null;
    private String description = null;
    private Boolean visible = null;
    private Boolean fixed = null;
    private Boolean comments = null;


    public DtoAddTopicRequestData(String token, Long userId, Long topicId, String name, String description) {
        super(token, userId);
        this.topicId = topicId;
        this.name = name;
        this.description = description;
    }

    /**
     * This shorter form leaves name and description null.
     */
    public DtoAddTopicRequestData(String token, Long userId, Long topicId) {
        super(token, userId);
        this.topicId = topicId;
    }

    public void setComments(Boolean comments) {
        this.comments = comments;
    }

    public void setFixed(Boolean fixed) {
        this.fixed = fixed;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
