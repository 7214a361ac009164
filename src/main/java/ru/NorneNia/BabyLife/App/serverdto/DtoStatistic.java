package ru.NorneNia.BabyLife.App.serverdto;

/**
 * One statistics row: a statistic type with its name and description.
 */
public class DtoStatistic {
    private Long statTypeId;
    private String name;
    private String description;

    public Long getStatTypeId() {
        return statTypeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
