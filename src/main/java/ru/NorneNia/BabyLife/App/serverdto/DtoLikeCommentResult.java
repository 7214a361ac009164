/*
 * Response for a like action: the shared status fields plus an untyped info and one DtoLikeComment
 * result.
 */
package ru.NorneNia.BabyLife.App.serverdto;

public class DtoLikeCommentResult extends DtoObjectResult {
    private Object info;
    private DtoLikeComment result;

    public Object getInfo() {
        return info;
    }

    public DtoLikeComment getResult() {
        return result;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setResult(DtoLikeComment result) {
        this.result = result;
    }
}
