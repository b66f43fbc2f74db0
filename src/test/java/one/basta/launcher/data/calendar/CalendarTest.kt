/*
 * Runs the calendar repository against events planted with Device.calendar, checking the next
 * event it publishes and paging instances through gatherFrom with eventsBetween as the query. The
 * second page starts from the first page's nextFrom, which is how a caller continues the agenda.
 */
package one.basta.launcher.data.calendar

import kotlinx.coroutines.runBlocking
import one.basta.launcher.CalendarEvent
import one.basta.launcher.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 12's reading: the next event from the device's calendar, and the agenda paged through its instances. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private val hour = 3_600_000L
    private val day = 24 * hour

    @Test
    fun findsTheNextEventAndPagesTheAgenda() = runBlocking {
        val now = System.currentTimeMillis()
        // Standup is listed after Dentist but starts earlier; the past event and the one with an
        // empty title are expected in no result.
        Device.calendar(
            CalendarEvent(1, "Past", now - 3 * hour, now - 2 * hour),
            CalendarEvent(2, "Dentist", now + 2 * hour, now + 3 * hour),
            CalendarEvent(3, "Standup", now + 1 * hour, now + 2 * hour),
            CalendarEvent(4, "Next year", now + 400 * day, now + 401 * day),
            CalendarEvent(5, "", now + 3 * day, now + 4 * day),
        )
        val calendar = Device.container.calendarRepository
        calendar.refresh(now)
        // Standup is the earliest upcoming event, so next holds it.
        assertEquals("Standup", Device.await(calendar.next) { it != null }!!.title)

        val first = gatherFrom(now, now + HORIZON_MILLIS, want = 2, query = calendar::eventsBetween)
        assertEquals(listOf("Standup", "Dentist"), first.events.map { it.title })
        assertEquals(false, first.exhausted)
        // Next year, 400 days out, still falls within HORIZON_MILLIS and nothing comes after it,
        // so this page is exhausted.
        val rest = gatherFrom(first.nextFrom, now + HORIZON_MILLIS, want = 2, query = calendar::eventsBetween)
        assertEquals(listOf("Next year"), rest.events.map { it.title })
        assertEquals(true, rest.exhausted)
    }
}
