/*
 * Feeds hand-built JSON to parseBoard and parseChoices and checks which departures survive and how
 * stops and directions are read. The departure helper builds one departure object and leaves out
 * predicted or scheduled when null. This lets the body hold every kind of departure the parser
 * must keep or drop.
 */
package one.basta.launcher.data.stats

import one.basta.launcher.data.TransitAnchor
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.TransitStop
import org.junit.Assert.assertEquals
import org.junit.Test

class TransitParsingTest {

    private val flora = TransitStop("U693Z2P", "Flora stop", "B", 50.0779, 14.4622)
    private val anchor = TransitAnchor(TransitEnd.HOME, flora)
    /**
     * A fixed instant, so each departure time in the body sits a known number of minutes from now.
     */
    private val now = java.time.Instant.parse("2026-12-10T16:00:00Z").toEpochMilli()

    /**
     * By default the delay is marked unavailable and the departure belongs to Flora B.
     */
    private fun departure(route: String, predicted: String?, scheduled: String?, canceled: Boolean = false, delay: String = """{"is_available":false}""", stop: String = "U693Z2P") =
        """{"departure_timestamp":{${listOfNotNull(predicted?.let { "\"predicted\":\"$it\"" }, scheduled?.let { "\"scheduled\":\"$it\"" }).joinToString(",")}},
            "delay":$delay,"route":{"short_name":"$route"},"trip":{"headsign":"Bílá Hora","is_canceled":$canceled},"stop":{"id":"$stop"}}"""

    /**
     * The second stop has no stop_id and is expected to be skipped.
     */
    private val body = """{"stops":[{"stop_id":"U693Z2P","stop_name":"Flora","platform_code":"B","stop_lat":50.0779,"stop_lon":14.4622},{"stop_name":"no id"}],
        "departures":[
          ${departure("22", "2026-12-10T16:09:30Z", "2026-12-10T16:08:00Z", delay = """{"is_available":true,"minutes":1.5}""")},
          ${departure("5", null, "2026-12-10T16:03:00Z")},
          ${departure("11", "2026-12-10T16:01:00Z", "2026-12-10T16:01:00Z", canceled = true)},
          ${departure("9", "2026-12-10T15:59:00Z", null)},
          ${departure("17", "yesterday", null)},
          ${departure("13", null, null)}]}"""

    @Test
    fun parseBoardKeepsWhatIsStillToCome() {
        // Traced: 22 is predicted 9.5 minutes after now with a 1.5 minute delay shown as 1; 5 has
        // only a schedule, 3 minutes out; the result is sorted by time, so 5 comes first.
        val board = parseBoard(body, anchor, now)!!
        // Cancelled, gone, unparseable and timeless departures drop out; the scheduled time stands in for a missing prediction.
        assertEquals(
            listOf(Departure("5", now + 3 * 60_000, null), Departure("22", now + 9 * 60_000 + 30_000, 1)),
            board.departures,
        )
        // The name comes from the answer's stops when present.
        assertEquals("Flora", board.stopName)
        // With no stops in the answer, the anchor's own stop name is used.
        assertEquals("Flora stop", parseBoard("""{"stops":[],"departures":[]}""", anchor, now)!!.stopName)
        // A body that is not JSON gives null.
        assertEquals(null, parseBoard("<html>", anchor, now))
    }

    @Test
    fun parseChoicesListsStopsWithTheirDirections() {
        val choices = parseChoices(body)
        assertEquals(listOf(flora.copy(name = "Flora")), choices.map { it.stop })
        // Directions follow body order and skip only the cancelled 11, so past, unparseable and
        // timeless departures still add directions.
        assertEquals(listOf("22 → Bílá Hora", "5 → Bílá Hora", "9 → Bílá Hora", "17 → Bílá Hora", "13 → Bílá Hora"), choices.single().directions)
        assertEquals(emptyList<StopChoice>(), parseChoices("not json"))
    }
}
