/*
 * Checks that the settings repository saves and clears the second clock zone, the key and both
 * transit stops, and that the stats repository reports how far the current location lies from each
 * saved stop. Each test writes through the settings setters, then waits with Device.await on the
 * settings flow until a predicate shows the last write. This keeps the assertion from reading an
 * earlier emission. Distances depend on the point given to Device.locateAt, which is the location
 * transitStatus reads.
 */
package one.basta.launcher.data

import kotlinx.coroutines.runBlocking
import one.basta.launcher.Device
import one.basta.launcher.data.stats.TransitStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 14 and 15: the second clock, the Golemio key and the stops, and where the stops stand from here. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Getters rather than stored values, so each access goes through Device.container as it stands
     * when the test body runs.
     */
    private val settings get() = Device.container.settingsRepository
    private val stats get() = Device.container.statsRepository
    /**
     * Real coordinates, so the distance checks in the second test come out at known kilometres.
     */
    private val flora = TransitStop("U693Z2P", "Flora", "B", 50.0779, 14.4622)
    private val andel = TransitStop("U1040Z1P", "Anděl", "A", 50.0710, 14.4034)

    @Test
    fun savesTheSecondClockTheKeyAndTheStops() = runBlocking {
        settings.setSecondClockZone("Asia/Seoul")
        settings.setGolemioKey("key")
        settings.setTransitStop(TransitEnd.WORK, andel)
        settings.setTransitStop(TransitEnd.HOME, flora)
        // HOME is written last, so waiting for a non-null homeStop means all four writes are in;
        // Settings is built positionally as zone, key, home stop, work stop.
        val saved = Device.await(settings.settings) { it.homeStop != null }
        assertEquals(Settings("Asia/Seoul", "key", flora, andel), saved)
        // HOME comes before WORK in transitAnchors even though WORK was saved first.
        assertEquals(listOf(TransitAnchor(TransitEnd.HOME, flora), TransitAnchor(TransitEnd.WORK, andel)), saved.transitAnchors())

        // Passing null clears a value, and the expected Settings leaves cleared fields at their
        // defaults.
        settings.setSecondClockZone(null)
        settings.setTransitStop(TransitEnd.WORK, null)
        assertEquals(Settings(golemioKey = "key", homeStop = flora), Device.await(settings.settings) { it.workStop == null })
    }

    @Test
    fun transitStatusSaysWhereTheStopsStand() = runBlocking {
        // With nothing saved, the status equals the default TransitStatus.
        assertEquals(TransitStatus(), stats.transitStatus())
        settings.setGolemioKey("key")
        settings.setTransitStop(TransitEnd.HOME, flora)
        settings.setTransitStop(TransitEnd.WORK, andel)
        Device.await(settings.settings) { it.workStop != null }
        // With the key and both stops saved but no location set yet, the only difference from the
        // default is locationGranted being false.
        assertEquals(TransitStatus(locationGranted = false), stats.transitStatus())

        Device.locateAt(50.0755, 14.4378) // Náměstí Míru: 1.8 km from Flora, 2.5 km from Anděl
        val near = stats.transitStatus()
        assertEquals(TransitEnd.HOME, near.nearest)
        // Each distance may be off by up to 100 m; HOME is nearest because 1.8 km is less than 2.5
        // km.
        assertEquals(1_800.0, near.metresAway.getValue(TransitEnd.HOME), 100.0)
        assertEquals(2_500.0, near.metresAway.getValue(TransitEnd.WORK), 100.0)

        // Brno lies far beyond both stops, so no end counts as nearest.
        Device.locateAt(49.1951, 16.6068) // Brno
        assertEquals(null, stats.transitStatus().nearest)
    }
}
