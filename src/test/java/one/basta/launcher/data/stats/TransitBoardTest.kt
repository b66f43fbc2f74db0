/*
 * Exercises transit boards and stop search end to end. Settings are saved through the settings
 * repository and a location is set with Device.locateAt. The stats repository then builds its
 * state from TransitApi calls aimed at Device.stubs, which startStandIn touches once before any
 * test. A refresh runs apart from the test and can start before a settings write lands, so
 * refreshUntil keeps refreshing and checking the state flow until a predicate holds. The last test
 * calls TransitApi directly to see how a missing key, an unknown stop or name and an unreachable
 * server are answered.
 */
package one.basta.launcher.data.stats

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import one.basta.launcher.Device
import one.basta.launcher.data.TransitAnchor
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.TransitStop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 10, 15 and 16 against the Golemio stand-in, through the repositories AppContainer joins. */
@RunWith(RobolectricTestRunner::class)
class TransitBoardTest {

    private val settings get() = Device.container.settingsRepository
    private val stats get() = Device.container.statsRepository
    private val floraB = TransitStop("U693Z2P", "Flora", "B", 50.0779, 14.4622)
    private val andel = TransitStop("U1040Z1P", "Anděl", "A", 50.0710, 14.4034)

    /** Refreshes (again while a refresh is still in flight) until the stats state matches [predicate]. */
    private fun refreshUntil(force: Boolean = true, predicate: (StatsState) -> Boolean): StatsState = runBlocking {
        // Each pass refreshes, lets Device.idle run pending work, then gives the state 100 ms to
        // match; a miss starts another pass, and after 5 seconds in all withTimeout throws.
        withTimeout(5_000) {
            var found: StatsState? = null
            while (found == null) {
                stats.refresh(force)
                Device.idle()
                found = withTimeoutOrNull(100) { stats.state.first(predicate) }
            }
            found
        }
    }

    @Test
    fun theBoardIsForTheNearestStopWithDeparturesStillToCome() = runBlocking {
        settings.setGolemioKey("key")
        settings.setTransitStop(TransitEnd.HOME, andel)
        settings.setTransitStop(TransitEnd.WORK, floraB)
        // Here Anděl is HOME and Flora is WORK, so the nearer Flora makes WORK the board's anchor.
        Device.locateAt(50.0755, 14.4378) // Náměstí Míru: 2.5 km from Anděl, 1.8 km from Flora

        val board = refreshUntil { it.transit != null }.transit!!
        assertEquals(TransitAnchor(TransitEnd.WORK, floraB), board.anchor)
        assertEquals("Flora", board.stopName)
        // Only route 22 stops at Flora B, departures are sorted and none is before fetchedAt, and
        // delays come as whole minutes.
        assertEquals(setOf("22"), board.departures.map { it.route }.toSet())
        assertTrue(board.departures.first().at >= board.fetchedAt)
        assertEquals(board.departures.sortedBy { it.at }, board.departures)
        assertEquals(setOf(0, 1), board.departures.map { it.delayMinutes }.toSet()) // every third trip 1.5 min late

        // Moving away must clear the board, so the predicate waits for a null transit.
        Device.locateAt(50.0779, 14.52) // 4.1 km east of Flora: no stop within 3.5 km
        assertNull(refreshUntil { it.transit == null }.transit)
    }

    @Test
    fun onlyTheSavedKeyGetsAnAnswerFromGolemio() = runBlocking {
        // Before a key is saved, search gives nothing.
        assertEquals(emptyList<StopChoice>(), stats.searchStops("Flora"))
        settings.setGolemioKey("key")
        assertEquals(listOf("U693Z1P", "U693Z2P"), stats.searchStops("Flora").map { it.stop.stopId })

        // A board shows while the key is saved and goes once it is cleared, fresh as it is.
        settings.setTransitStop(TransitEnd.HOME, floraB)
        Device.locateAt(50.0781, 14.4619)
        refreshUntil { it.transit != null }
        // An empty key counts as no key. The unforced refresh still drops the board, and the
        // predicate also waits for loading to end so a board still being fetched cannot pass.
        settings.setGolemioKey("")
        assertNull(refreshUntil(force = false) { it.transit == null && !it.transitLoading }.transit)
    }

    @Test
    fun aStopFoundByNameIsSavedWhenPicked() = runBlocking {
        settings.setGolemioKey("key")
        val choices = stats.searchStops("Náměstí Míru")
        assertEquals(
            listOf(
                StopChoice(TransitStop("U476Z1P", "Náměstí Míru", "A", 50.0753, 14.4375), listOf("22 → Bílá Hora")),
                StopChoice(TransitStop("U476Z2P", "Náměstí Míru", "B", 50.0751, 14.4381), listOf("22 → Nádraží Hostivař")),
            ),
            choices,
        )

        // Picking the second result saves that exact stop as WORK, read back with
        // settings.first().
        settings.setTransitStop(TransitEnd.WORK, choices[1].stop)
        assertEquals(choices[1].stop, settings.settings.first().workStop)
    }

    @Test
    fun golemioErrorsGiveNoBoardAndNoStops() = runBlocking {
        // Device.stubs serves as the base URL here, as it does for WeatherApi.
        val api = TransitApi(Device.stubs)
        val now = System.currentTimeMillis()
        val unknown = TransitAnchor(TransitEnd.HOME, floraB.copy(stopId = "U999Z9P"))
        assertNull(api.fetch("", TransitAnchor(TransitEnd.HOME, floraB), now)) // no key: not even asked
        assertNull(api.fetch("key", unknown, now)) // 404
        assertEquals(emptyList<StopChoice>(), api.stopsNamed("key", "Zbraslav")) // 404
        // Nothing listens on port 1, so the request fails and fetch gives null.
        assertNull(TransitApi("http://127.0.0.1:1").fetch("key", TransitAnchor(TransitEnd.HOME, floraB), now)) // no server
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            // Touches Device.stubs once before the first test in the class.
            Device.stubs
        }
    }
}
