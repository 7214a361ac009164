/*
 * Gson fills these fields by name from a section's JSON; with no setters, only parsing sets them.
 */
package ru.NorneNia.BabyLife.App.serverdto;

/**
 * Forum section list entry as parsed by Gson.
 */
public class DtoSections {
    private Long id;
    private String name;
    private String description;
    /**
     * Boxed, so a missing or null icon stays null rather than 0.
     */
    private Integer iconId;
    private boolean fixed;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getIconId() {
        return iconId;
    }

    public boolean isFixed() {
        return fixed;
    }
}
