/*
 * Calls the pure list builders (homeEntries, statsUi, transitUi, agendaDays, hourForecasts)
 * directly with hand-built repository state and compares the results to exact expected values. No
 * activity runs here. Times are built relative to the current clock and the system zone so the
 * expectations hold whenever the tests run. The fixed StatsWords templates make every caption
 * predictable.
 */
package one.basta.launcher.ui

import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import one.basta.launcher.data.*
import one.basta.launcher.data.calendar.AgendaEvent
import one.basta.launcher.data.stats.*
import one.basta.launcher.data.weather.*
import one.basta.launcher.ui.model.*
import one.basta.launcher.ui.stats.StatsWords
import org.junit.Assert.assertEquals
import org.junit.Test

/** The lists LauncherRoot builds for the screens from the repositories' state. */
class RootListsTest {
    private val minute = 60_000L
    private val now = System.currentTimeMillis()
    /**
     * Positional format templates that statsUi and transitUi fill in; the expected captions below
     * follow directly from them.
     */
    private val words = StatsWords("screen time", "unlocks", "steps", "steps · %1\$s", "screen time · avg %1\$s",
        "near %1\$s · toward %2\$s", "then %1\$s", "%1\$s · live", "%1\$s · +%2\$d min delay", "home", "work")
    private val apps = listOf(AppInfo("Atlas", "a"), AppInfo("Bingo", "b"), AppInfo("Chess", "c"), AppInfo("Dice", "d"))

    @Test fun homeEntriesResolveFoldersAndDropUninstalledApps() {
        val favorites = Favorites(
            entries = listOf(FavoriteEntry.App("gone"), FavoriteEntry.App("a"), FavoriteEntry.Folder("f", "", listOf("gone", "b")),
                FavoriteEntry.Folder("g", "Games", listOf("gone"))),
            mindfulPackages = listOf("b"),
        )
        // Bingo's usage of 5 * 60,000 ms and a count of 2 is expected to appear as AppUsage(5, 2),
        // in whole minutes.
        val usage = UsageToday(true, 0, mapOf("b" to 5 * minute), mapOf("b" to 2))
        // "gone" is dropped from the top level and from folders. The folder with a blank name
        // takes the fallback "Folder". Games, whose only app is gone, disappears entirely. Atlas
        // has no usage and keeps the default.
        assertEquals(
            listOf(HomeEntry.App(FavoriteApp("Atlas", "a")), HomeEntry.Folder("f", "Folder", listOf(FavoriteApp("Bingo", "b", AppUsage(5, 2))))),
            homeEntries(apps, favorites, usage, "Folder"),
        )
    }

    @Test fun statsUiShowsWhatAccessAllows() {
        val week = UsageWeek(90 * minute, 3, mapOf("gone" to 99 * minute, "a" to 50 * minute, "b" to 30 * minute, "c" to 5 * minute, "d" to minute),
            mapOf("a" to 2), listOf(0, 0, 0, 0, 0, 30 * minute, 90 * minute))
        val granted = statsUi(StatsState(true, week, StepsToday(4321, 1234.0)), apps, now, Locale.US, words)
        // 90 minutes reads "1h 30m". Under Locale.US, 4321 steps read "4,321" and 1234.0 m reads
        // "1.2 km".
        assertEquals(listOf(Figure("1h 30m", "screen time"), Figure("3", "unlocks"), Figure("4,321", "steps · 1.2 km")), granted.figures)
        // "gone" has the most minutes but is not in apps, so it is skipped. Only three apps are
        // kept, and only Atlas, with a count, gets the "2×" part.
        assertEquals(listOf("Atlas 50m  ·  2×", "Bingo 30m", "Chess 5m"), granted.topApps.map { "${it.label} ${it.detail}" })
        // The seven daily totals sum to 120 minutes, and 120 / 7 ≈ 17.1, which shows as "17m".
        assertEquals("screen time · avg 17m", granted.week!!.caption)
        // Bar heights are scaled to the busiest day: 0, 30/90 = 1/3 and 90/90 = 1.
        assertEquals(listOf(0f, 1 / 3f, 1f), granted.week!!.bars.drop(4).map { it.height })
        assertEquals(listOf(false, true), granted.week!!.bars.takeLast(2).map { it.isToday })

        // Without usage access only the step count is shown, with no distance because that is
        // null. The week is null, and connectSteps is true because steps are offered.
        val denied = statsUi(StatsState(steps = StepsToday(12, null), stepsOffered = true), apps, now, Locale.US, words)
        assertEquals(listOf(Figure("12", "steps")), denied.figures)
        assertEquals(null to true, denied.week to denied.connectSteps)
    }

    @Test fun transitUiShowsTheNextDeparturesAndTheirNote() {
        fun board(delay: Int?, name: String = "Flora", departures: List<Departure> = listOf(
            Departure("9", now + 20 * minute, null), Departure("22", now - minute, null), Departure("22", now + 3 * minute, delay),
            Departure("11", now + 13 * minute, null), Departure("22", now + 8 * minute, null),
        )) = transitUi(TransitBoard(TransitAnchor(TransitEnd.HOME, TransitStop("s", "Flora", "A", 0.0, 0.0)), name, departures, now), now, Locale.US, words)

        // The 22 departure a minute ago is dropped. The next 22 comes in 3 minutes with a 2-minute
        // delay, which sets the footer. Its later trip in 8 minutes and route 11 in 13 minutes
        // fill the "then" line.
        assertEquals(TransitUi("near home · toward work", "22", "3m", "then 8m  ·  11 13m", "Flora · +2 min delay"), board(2))
        // A delay of 0 marks the board live, a null delay shows just the name, and a blank name
        // gives no footer.
        assertEquals(listOf("Flora · live", "Flora", null), listOf(board(0), board(null), board(null, " ")).map { it?.footer })
        // When every departure is already past, there is no board at all.
        assertEquals(null, board(null, departures = listOf(Departure("22", now - minute, null))))
    }

    @Test fun agendaDaysLabelTodayTomorrowAndAllDay() {
        val zone = ZoneId.systemDefault()
        fun at(days: Long, hour: Long) = LocalDate.now().plusDays(days).atStartOfDay(zone).plusHours(hour).toInstant().toEpochMilli()
        // The events are given out of order and must come back sorted by start. Each entry key is
        // the event id joined to its start.
        val events = listOf(
            AgendaEvent(3, "Later", at(2, 10), at(2, 11), false), AgendaEvent(2, "Trip", at(1, 0), at(2, 0), true),
            AgendaEvent(1, "Lunch", at(0, 12), at(0, 13), false), AgendaEvent(0, "Run", at(0, 7), at(0, 8), false),
        )
        // Days after tomorrow are titled with this Locale.UK pattern.
        val later = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.UK).format(LocalDate.now().plusDays(2))
        assertEquals(
            listOf(
                AgendaDay("Today", listOf(AgendaEntry("0-${at(0, 7)}", "07:00", "Run"), AgendaEntry("1-${at(0, 12)}", "12:00", "Lunch"))),
                AgendaDay("Tomorrow", listOf(AgendaEntry("2-${at(1, 0)}", "all day", "Trip"))),
                AgendaDay(later, listOf(AgendaEntry("3-${at(2, 10)}", "10:00", "Later"))),
            ),
            agendaDays(events, now, Locale.UK, true, "all day", "Today", "Tomorrow"),
        )
    }

    @Test fun hourForecastsMarkNewDaysAndRainChances() {
        val hour = 60 * minute
        val start = ZonedDateTime.now().truncatedTo(ChronoUnit.HOURS).toInstant().toEpochMilli()
        // Readings run from two hours before the current hour to 24 after, with the rain chance
        // alternating between 20 and 19 by hour parity.
        val hours = (-2..24).map { HourReading(start + it * hour, 4.4, 61, if (it % 2 == 0) 20 else 19) }
        val forecast = hourForecasts(Weather(5.0, 3, hours, now), Locale.UK, true)
        // The readings before the current hour are not in the forecast.
        assertEquals(start, forecast.first().at)
        assertEquals(listOf("00:00"), forecast.filter { it.startsNewDay }.map { it.time })
        // 20 shows as "20%" while 19 gives no chance label. 4.4 shows as "4°" and code 61 as
        // "Rain".
        assertEquals(listOf("20%", null), forecast.take(2).map { it.chance })
        assertEquals("4°" to "Rain", forecast[0].temperature to forecast[0].condition)
    }
}
