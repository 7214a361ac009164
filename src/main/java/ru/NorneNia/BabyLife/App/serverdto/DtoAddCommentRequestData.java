/*
 * Request body for adding a comment. The base class carries the token and topic id; this class
 * adds text, parent id and an admin flag, while commentId stays null unless set.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoAddCommentRequestData extends DtoRequestData {
    private String text = null;
    private Long parentId = null;
    private Boolean asAdmin = null;
    private Long commentId = null;

    public DtoAddCommentRequestData(String token, Long topicId, String text, Long idParent, boolean asAdmin) {
        super(token, topicId);
        this.text = text;
        this.parentId = idParent;
        this.asAdmin = asAdmin;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }
}
