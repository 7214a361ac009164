/*
 * Holds a string produced at construction from a random length; a setter can replace it
 * afterwards.
 */
package ru.NorneNia.BabyLife.App.serverdto.v1;

import f5.j_2;

import java.util.Random;

public class DtoRandomString {

    private String randomString;

    public DtoRandomString() {
        randomString = generateRandomString();
    }

    private String generateRandomString() {
        Random random = new Random();
        // nextInt(128) yields 0 to 127, so the requested length ranges from 60 to 187.
        int length = random.nextInt(128) + 60;
        return j_2.a.j(length);
    }

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }
}
