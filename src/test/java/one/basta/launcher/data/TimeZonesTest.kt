/*
 * Checks the plain helpers that turn zone IDs into a sorted city list for a picker and into a
 * short code for display.
 */
package one.basta.launcher.data

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeZonesTest {

    @Test
    fun listsCitiesByNameWithoutTheTechnicalZones() {
        // Etc/, UTC and SystemV/ IDs drop out; the rest are sorted by city name, and the region is
        // everything before the last slash.
        val zones = availableTimeZones(setOf("Europe/Prague", "America/New_York", "Etc/GMT+1", "UTC", "America/Argentina/Buenos_Aires", "SystemV/EST5"))
        assertEquals(
            listOf(
                TimeZoneOption("America/Argentina/Buenos_Aires", "Buenos Aires", "America/Argentina"),
                TimeZoneOption("America/New_York", "New York", "America"),
                TimeZoneOption("Europe/Prague", "Prague", "Europe"),
            ),
            zones,
        )
    }

    @Test
    fun zoneCodeTakesInitialsOrTheFirstThreeLetters() {
        // Multi-word cities give the initials of the last segment, split on underscores and
        // hyphens (Port-au-Prince gives PAP); one-word cities give their first three letters in
        // upper case.
        assertEquals("NY", zoneCode("America/New_York"))
        assertEquals("PAP", zoneCode("America/Port-au-Prince"))
        assertEquals("PRA", zoneCode("Europe/Prague"))
        assertEquals("NS", zoneCode("America/North_Dakota/New_Salem"))
    }
}
