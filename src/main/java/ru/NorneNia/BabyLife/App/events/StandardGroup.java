/*
 * Holds five StandardValue slots with plain getters and setters; each slot is null until set.
 * StandardsItem reads first as total sleep, second as the number of day sleeps, third as day sleep
 * and fourth as night sleep.
 */
package ru.NorneNia.BabyLife.App.events;

public final class StandardGroup  {
    private StandardValue first;
    private StandardValue second;
    private StandardValue third;
    private StandardValue fourth;
    private StandardValue fifth;

    public StandardValue getFirst() {
        return first;
    }

    public void setFirst(StandardValue first) {
        this.first = first;
    }

    public StandardValue getSecond() {
        return second;
    }

    public void setSecond(StandardValue second) {
        this.second = second;
    }

    public StandardValue getThird() {
        return third;
    }

    public void setThird(StandardValue third) {
        this.third = third;
    }

    public StandardValue getFourth() {
        return fourth;
    }

    public void setFourth(StandardValue fourth) {
        this.fourth = fourth;
    }

    public StandardValue getFifth() {
        return fifth;
    }

    public void setFifth(StandardValue fifth) {
        this.fifth = fifth;
    }

}
