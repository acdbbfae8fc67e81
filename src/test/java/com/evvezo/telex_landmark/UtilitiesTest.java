/*
 * Checks the time, progress and URL helpers of Utilities against fixed values.
 */
package com.evvezo.telex_landmark;

import static org.junit.Assert.assertEquals;

import com.evvezo.telex_landmark.util.Utilities;

import org.junit.Test;

public class UtilitiesTest {
    private final Utilities utilities = new Utilities();

    @Test
    public void audioTimesShowHoursOnlyFromAnHourOn() {
        // 9999 ms is 9.999 s and shows as 0:09, so seconds are cut, not rounded.
        assertEquals("0:09", utilities.milliSecondsToTimer(9999));
        assertEquals("59:59", utilities.milliSecondsToTimer(3599000));
        // 3725000 ms is 1 h 2 min 5 s.
        assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
    }

    @Test
    public void progressIsAPercentageAndZeroBeforeTheLengthIsKnown() {
        assertEquals(25, utilities.getProgressPercentage(45000, 180000));
        // A length of 0 gives 0 rather than a division error.
        assertEquals(0, utilities.getProgressPercentage(45000, 0));
        // This is the inverse: 25% of 180000 ms is 45000 ms.
        assertEquals(45000, utilities.progressToTimer(25, 180000));
    }

    @Test
    public void aUrlsSpacesBecomeTheFileNamesSpaces() {
        assertEquals("annual report.pdf", Utilities.getFileNameFromFilePath("http://news-portal.example/files/annual%20report.pdf"));
        assertEquals("http://h/a%20b.pdf", Utilities.convertURL("http://h/a b.pdf"));
    }
}
