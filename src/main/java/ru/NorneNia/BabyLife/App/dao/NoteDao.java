/*
 * Declares note operations on KidProperty records: insert one or many, list all, and delete by
 * note, by kid or entirely. It also declares a per-kid NoteRecord photo query.
 */
package ru.NorneNia.BabyLife.App.dao;

import java.util.List;

import ru.NorneNia.BabyLife.App.dbModels.KidProperty;
import ru.NorneNia.BabyLife.App.dbModels.NoteRecord;

public interface NoteDao {
    void insertNote(KidProperty note);

    void insertNotes(List<KidProperty> notes);

    List<KidProperty> getAllNotes();

    void deleteNote(int noteId);

    void deleteNotesByKid(int kidId);

    void deleteAllNotes();

    List<NoteRecord> getPhotos(int kidId);

}
