/*
 * Mutable note with text, author and note id, starting at null, null and 0.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class NoteRecord {
    private String text, author;
    private int noteId;

    /**
     * Discards its argument; nothing is stored.
     */
    public void setUnusedId(int unusedId) {;}

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
    public int getNoteId() {
        return noteId;
    }
}
