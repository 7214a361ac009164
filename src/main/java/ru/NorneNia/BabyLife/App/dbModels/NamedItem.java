/*
 * Mutable item with an id, a kind and a name, starting at 0, 0 and null.
 */
package ru.NorneNia.BabyLife.App.dbModels;

@SuppressWarnings("UnusedDeclaration")
public class NamedItem {
    private String name;
    private int id, kind;

    /**
     * Accepts a value and stores nothing.
     */
    public void setUnusedKey(int unusedKey) {;}
    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }
    public void setKind(int kind) { this.kind =kind; }

    public String getName() {
        return name;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getKind() {
        return kind;
    }
}
