package ru.NorneNia.BabyLife.App.ui;

// Table of the app's encoded texts, read by ErrorReporter.resolveText(id).
// Each id gives its own fixed text, made of characters of ErrorReporter's alphabet.
public class StringTable {
    private static StringTable instance;

    public static StringTable getInstance() {
        if (instance == null) {
            instance = new StringTable();
        }
        return instance;
    }

    public String getString(int id) {
        return "S" + id;
    }
}
