/*
 * Checks TextFormatter's output for each date and time stamp setting key on a fixed moment, 7
 * March 2024 at 15:04:09, under the US locale. The "none" keys give an empty string, and so does a
 * null time key.
 */
package com.prinono.studio.main.ui;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The date and time stamped on a photo, for each value of the two stamp settings.
 */
public class TextFormatterTest {

    @Test
    public void eachStampSettingGivesItsTextAndNoneGivesNothing() {
        Locale saved = Locale.getDefault();
        // The default-date and 12-hour formats depend on the locale. The finally block restores
        // the old default so other tests in the same JVM are not affected.
        Locale.setDefault(Locale.US);
        try {
            Calendar calendar = Calendar.getInstance();
            // The month constant is zero-based; milliseconds keep their current value, which none
            // of these formats show.
            calendar.set(2024, Calendar.MARCH, 7, 15, 4, 9);
            Date date = calendar.getTime();

            assertEquals("2024/03/07", TextFormatter.formatDate("preference_stamp_dateformat_yyyymmdd", date));
            assertEquals("07/03/2024", TextFormatter.formatDate("preference_stamp_dateformat_ddmmyyyy", date));
            assertEquals("03/07/2024", TextFormatter.formatDate("preference_stamp_dateformat_mmddyyyy", date));
            assertEquals("Mar 7, 2024", TextFormatter.formatDate("preference_stamp_dateformat_default", date));
            assertEquals("", TextFormatter.formatDate("preference_stamp_dateformat_none", date));

            // Hour 15 in 12-hour form is 03 with the PM marker.
            assertEquals("03:04:09 PM", TextFormatter.formatTime("preference_stamp_timeformat_12hour", date));
            assertEquals("15:04:09", TextFormatter.formatTime("preference_stamp_timeformat_24hour", date));
            assertEquals("", TextFormatter.formatTime("preference_stamp_timeformat_none", date));
            assertEquals("", TextFormatter.formatTime(null, date));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
