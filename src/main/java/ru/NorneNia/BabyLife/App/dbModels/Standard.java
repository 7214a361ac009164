/*
 * Holds one reference range that pairs a span of months (monStart to monEnd) with a numeric range
 * (valueStart to valueEnd), plus two integer codes, type and valueType. The six range values are
 * fixed by the constructor and only read back. The id and comment are filled in afterwards through
 * their setters.
 */
package ru.NorneNia.BabyLife.App.dbModels;

public class Standard {
    private int     id;
    private String  comment;
    private int     monStart;
    private int     monEnd;
    private int     type;
    private int     valueType;
    private double  valueStart;
    private double  valueEnd;

    /**
     * The id and comment are not set here, so a new object reports id 0 and a null comment until
     * setId and setComment are called.
     */
    public Standard(int monStart, int monEnd, int type, int valueType, double valueStart, double valueEnd) {
        this.monStart = monStart;
        this.monEnd = monEnd;
        this.type = type;
        this.valueType = valueType;
        this.valueStart = valueStart;
        this.valueEnd = valueEnd;
    }

    public String getComment() {
        return comment;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


    public int getId() {
        return id;
    }

    public int getMonEnd() {
        return monEnd;
    }

    public int getMonStart() {
        return monStart;
    }

    public int getType() {
        return type;
    }

    public double getValueEnd() {
        return valueEnd;
    }

    public double getValueStart() {
        return valueStart;
    }

    public int getValueType() {
        return valueType;
    }

    /**
     * Prints every field, with the comment in single quotes; a null comment appears as 'null'.
     */
    @Override
    public String toString() {
        return "Standards{" +
                "standardId=" + id +
                ", standardMonStart=" + monStart +
                ", standardMonEnd=" + monEnd +
                ", standardType=" + type +
                ", standardValueType=" + valueType +
                ", standardValueStart=" + valueStart +
                ", standardValueEnd=" + valueEnd +
                ", standardComment='" + comment + '\'' +
                '}';
    }
}
