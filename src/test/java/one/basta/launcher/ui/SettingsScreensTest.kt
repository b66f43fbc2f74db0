/*
 * Starts MainActivity under Robolectric and checks the settings screens. It seeds the settings
 * repository, permissions, usage access and location through Device, then walks the screens by
 * text. open() long-presses the empty bottom of home to enter editing, then goes through
 * "settings" to the named screen. Several tests also await the stored settings, so that what is
 * saved, not only what is shown, is checked.
 */
package one.basta.launcher.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.READ_CALENDAR
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import one.basta.launcher.Device
import one.basta.launcher.MainActivity
import one.basta.launcher.data.TransitEnd.HOME
import one.basta.launcher.data.TransitEnd.WORK
import one.basta.launcher.data.TransitStop
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 13 to 17: the settings screen, the second clock, departures, the stop picker and access. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use reads the current Device.container.
     */
    private val settings get() = Device.container.settingsRepository
    private val flora = TransitStop("U693Z1P", "Flora", "A", 50.0781, 14.4619)

    private fun open(screen: String) {
        rule.edit()
        rule.tap("settings")
        rule.tap(screen)
    }

    @Test fun settingsSummariseAndOpenEachScreen() {
        // With usage access off and only coarse location granted, the Access summary reads "1 of 3
        // granted" once the activity is resumed.
        Device.usageAccess(false)
        shadowOf(Device.app).grantPermissions(ACCESS_COARSE_LOCATION)
        runBlocking { settings.setTransitStop(WORK, flora) }
        rule.resume()
        open("Second clock")
        rule.see("Filter")
        rule.back()
        // "none" is the second-clock summary when no zone is set, and "work" appears because only
        // the work stop is set.
        rule.see("none")
        rule.see("work")
        rule.see("1 of 3 granted")
        rule.tap("Departures")
        rule.see("Golemio key")
        rule.back()
        rule.tap("Access")
        rule.see("Everything here is optional. Grant only what you want to see.")
        rule.tap("done")
        rule.see("Second clock")
    }

    @Test fun secondClockIsPickedByCityAndCleared() {
        open("Second clock")
        rule.type("tokyo")
        rule.tap("Tokyo")
        rule.see("Tokyo")
        // Sending a fresh HOME intent returns to the home surface, where the second clock shows
        // "TOK" and Tokyo's time.
        rule.pressHome()
        rule.see("TOK")
        rule.seeTime(ZoneId.of("Asia/Tokyo"))
        open("Second clock")
        rule.tap("No second clock")
        rule.see("none")
        // Checks that the stored zone is cleared, not only the summary.
        Device.await(settings.settings) { it.secondClockZone == null }
    }

    @Test fun departuresSaveTheKeyAndNoteWhereTheStopsAre() {
        runBlocking {
            settings.setTransitStop(HOME, flora)
            settings.setTransitStop(WORK, TransitStop("U1040Z1P", "Anděl", "A", 50.0710, 14.4034))
        }
        open("Departures")
        rule.see("Add a key to pick stops.")
        rule.type("secret")
        // The key must be saved before reopening, because the notes are worked out as the screen
        // opens.
        Device.await(settings.settings) { it.golemioKey == "secret" }
        // The notes are worked out as the screen opens.
        fun reopen() = rule.back().also { rule.tap("Departures") }
        reopen()
        rule.see("Allow location to see which stop is near.")
        // This point is about 45 m from Flora (50.0781, 14.4619) and about 4.3 km from Anděl,
        // which is reported as too far.
        Device.locateAt(50.0785, 14.4620)
        reopen()
        rule.see("Flora  ·  A  ·  45 m away")
        rule.see("Anděl  ·  A  ·  4.3 km away, too far")
        rule.see("Showing the departures from the stop you are nearest.")
        // A point far from both stops, so neither is near.
        Device.locateAt(49.2, 16.61)
        reopen()
        rule.see("You are near neither stop.")
    }

    @Test fun stopPickerSearchesPicksAndClears() {
        runBlocking { settings.setGolemioKey("secret") }
        open("Departures")
        rule.tap("work")
        rule.see("Stop for work")
        rule.type("flo")
        rule.see("22 → Nádraží Hostivař", part = true)
        rule.tap("Flora  ·  B")
        // Picking "Flora · B" must store the stop id U693Z2P, which is not the seeded flora's
        // U693Z1P.
        Device.await(settings.settings) { it.workStop?.stopId == "U693Z2P" }
        rule.see("Flora  ·  B")
        rule.tap("work")
        rule.tap("clear this stop")
        Device.await(settings.settings) { it.workStop == null }
        rule.see("no stop")
    }

    @Test fun accessShowsGrantsAsksForThemAndRereadsOnResume() {
        Device.usageAccess(false)
        shadowOf(Device.app).grantPermissions(ACCESS_COARSE_LOCATION)
        rule.resume()
        rule.tap("More on this screen with access")
        rule.see("granted")
        rule.tap("grant")
        // The first "grant" belongs to usage access, which opens the system settings screen
        // through an intent.
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(rule.activity).nextStartedActivity.action)
        // The second "grant" belongs to the calendar, which asks for the runtime permission
        // instead.
        rule.onAllNodesWithText("grant")[1].performClick()
        assertEquals(listOf(READ_CALENDAR), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
        Device.usageAccess(true)
        rule.resume()
        // After usage access is turned on and the activity resumes, usage and location both read
        // "granted"; the calendar request above was never answered.
        rule.waitUntil { rule.onAllNodesWithText("granted").fetchSemanticsNodes().size == 2 }
    }

    companion object {
        /**
         * Reads Device.stubs once before any test in the class runs.
         */
        @JvmStatic @BeforeClass fun stubs() { Device.stubs }
    }
}
