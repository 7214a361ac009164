/*
 * Request body for creating or changing a forum topic. Section and topic ids come from the
 * constructor, and name and description can be given there too. The three flags can be set only
 * through setters, so any flag left unset stays null.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1;

public class DtoForumAddTopic {

    private Long sectionId, topicId;
    private String name, description;
    private Boolean comments, fixed, visible;

    /**
     * Leaves name, description and all flags null.
     */
    public DtoForumAddTopic(Long sectionId, Long topicId) {
        this.sectionId = sectionId;
        this.topicId = topicId;
    }

    public DtoForumAddTopic(Long sectionId, Long topicId, String name, String description) {
        this.sectionId = sectionId;
        this.topicId = topicId;
        this.name = name;
        this.description = description;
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
