package ru.NorneNia.BabyLife.App;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Runs each test JVM with the device's clock at midday: the zone is chosen so that the local hour is 12,
 * and an event a few hours old still falls on today, whatever hour the tests run at.
 */
public class MiddayClock extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - hour)));
    }
}
