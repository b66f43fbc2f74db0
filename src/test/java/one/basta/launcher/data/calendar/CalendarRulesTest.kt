/*
 * Tests the calendar rules that need no device: picking the next event, describing when an event
 * falls relative to now and the end of today, and paging instances out of a query one window at a
 * time. gatherFrom is driven by a lambda that records each window it is asked for, so the test can
 * check where paging stops and where it would resume.
 */
package one.basta.launcher.data.calendar

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class CalendarRulesTest {

    /**
     * The title is derived from the id, so events compare by value.
     */
    private fun event(id: Long, start: Long, end: Long, allDay: Boolean = false) = AgendaEvent(id, "e$id", start, end, allDay)

    @Test
    fun nextEventPrefersWhatIsTimedAndUnderWay() {
        val trip = event(1, 0, 1_000, allDay = true)
        val meeting = event(2, 100, 200)
        val later = event(3, 300, 400)
        // At 150 the timed meeting (100 to 200) is under way and beats the all-day trip; at 250
        // the next one is later; at 500 only the trip is still running; at 200 the meeting counts
        // as over, so there is nothing.
        assertEquals(meeting, nextEvent(listOf(trip, later, meeting), now = 150))
        assertEquals(later, nextEvent(listOf(trip, later, meeting), now = 250))
        assertEquals(trip, nextEvent(listOf(trip, later), now = 500))
        assertEquals(null, nextEvent(listOf(meeting), now = 200))
    }

    @Test
    fun relationOfSaysNowMinutesTimeOrDay() {
        val minute = 60_000L
        // Under way gives Now; 1 minute and 1 ms ahead gives InMinutes(2); 60 minutes ahead gives
        // AtTime; a start at endOfToday gives OnDay.
        assertEquals(EventWhen.Now, relationOf(event(1, 0, 10), now = 0, endOfToday = 100 * minute))
        assertEquals(EventWhen.InMinutes(2), relationOf(event(1, minute + 1, 0), now = 0, endOfToday = 100 * minute))
        assertEquals(EventWhen.AtTime(60 * minute), relationOf(event(1, 60 * minute, 0), now = 0, endOfToday = 100 * minute))
        assertEquals(EventWhen.OnDay(100 * minute), relationOf(event(1, 100 * minute, 0), now = 0, endOfToday = 100 * minute))
    }

    @Test
    fun gatherFromResumesWhereItStoppedAndKeepsEachInstanceOnce() = runBlocking {
        val asked = mutableListOf<Pair<Long, Long>>()
        val repeated = event(7, 15, 16)
        // With want 2 and step 10, window 0 to 10 is empty and window 10 to 20 yields starts 15
        // and 11; two events are enough, so paging stops with nextFrom 20, sorted 11 then 15.
        val page = gatherFrom(0, 100, want = 2, step = 10) { from, to ->
            asked += from to to
            if (from >= 10) listOf(repeated, event(from, from + 1, from + 2)) else emptyList()
        }
        assertEquals(listOf(0L to 10L, 10L to 20L), asked)
        assertEquals(listOf(11L, 15L), page.events.map { it.start })
        assertEquals(AgendaPage(page.events, nextFrom = 20, exhausted = false), page)
        // The window is clipped at the end, 100, the instance returned twice is kept once, and
        // reaching the end marks the page exhausted.
        val end = gatherFrom(95, 100, step = 10) { _, _ -> listOf(repeated, repeated) }
        assertEquals(AgendaPage(listOf(repeated), nextFrom = 100, exhausted = true), end)
    }
}
