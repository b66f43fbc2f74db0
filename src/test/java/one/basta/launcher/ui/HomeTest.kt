/*
 * Runs MainActivity and checks the home screen, its gestures, the stats page reached by swiping
 * left, the agenda opened from the next event, and how Home and Back move between screens. Each
 * test first plants device state: installed apps, usage events, a location, calendar events and
 * settings. It then resumes or edits through the rule helpers and looks for text. The companion
 * touches Device.stubs once before the class, as the transit and weather tests do.
 */
package one.basta.launcher.ui

import android.app.usage.UsageEvents.Event.*
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import one.basta.launcher.CalendarEvent
import one.basta.launcher.Device
import one.basta.launcher.MainActivity
import one.basta.launcher.data.TransitEnd
import one.basta.launcher.data.TransitStop
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 1, 2, 10 and 12: the start, Home and back, the home screen, its stats page and the agenda. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val favorites get() = Device.container.favoritesRepository
    private val minute = 60_000L
    /**
     * Taken when JUnit creates the instance for each test; events are placed relative to it.
     */
    private val now = System.currentTimeMillis()

    @Test fun homeAndBackWalkTheScreens() {
        Device.installApp("org.mind", "Mindful")
        // Favourite and mindful, so tapping it on home brings up the "never mind" prompt.
        runBlocking { favorites.toggleFavorite("org.mind"); favorites.toggleMindful("org.mind") }
        rule.edit()
        rule.tap("settings")
        rule.back()
        rule.see("Favourites")
        // Back leaves the editor for home, and one more Back on home must not finish the activity.
        rule.back()
        rule.back()
        rule.see("Mindful", part = true)
        assertFalse(rule.activity.isFinishing)

        rule.edit()
        rule.tap("settings")
        // Home from settings goes straight back to the home screen.
        rule.pressHome()
        rule.tap("Mindful", part = true)
        rule.see("never mind")
        rule.pressHome()
        rule.gone("never mind")
        // Pressing Home during the prompt leaves no launch pending and logs one intention with
        // opened false.
        assertNull(Device.container.launchGate.pending.value)
        assertFalse(Device.await(Device.container.intentionLogRepository.entries) { it.isNotEmpty() }.single().opened)
    }

    @Test fun emptyHomeHintsAndTakesGestures() {
        // Without usage access, home shows the access hint.
        Device.usageAccess(false)
        Device.installApp("org.plain", "Plain")
        rule.resume()
        rule.see("Hold to pick your favourites.")
        rule.see("More on this screen with access")
        // Swiping up opens app search.
        rule.onRoot().performTouchInput { swipeUp() }
        rule.see("Search apps")
        rule.back()
        rule.edit()
    }

    @Test fun homeShowsClockStatusAndFavourites() {
        listOf("Atlas", "Bingo", "Chess").forEach { Device.installApp("org.$it", it) }
        runBlocking {
            favorites.toggleFavorite("org.Atlas")
            val games = favorites.createFolder("Games")
            favorites.putInFolder("org.Bingo", games)
            favorites.putInFolder("org.Chess", games)
        }
        // Atlas ran for 1.5 minutes, shown as "1m".
        Device.usageEvent("org.Atlas", now - 2 * minute, ACTIVITY_RESUMED)
        Device.usageEvent("org.Atlas", now - minute / 2, ACTIVITY_PAUSED)
        Device.locateAt(50.08, 14.42)
        Device.calendar(CalendarEvent(1, "Dentist", now + 120 * minute, now + 150 * minute))
        rule.resume()
        rule.seeTime(ZoneId.systemDefault())
        rule.see(DateTimeFormatter.ofPattern("EEEE d MMMM").format(LocalDate.now()))
        rule.see("1m")
        rule.see("°  ", part = true)
        rule.see("Dentist  ", part = true)
        rule.gone("More on this screen with access")
        rule.see("Atlas")
        // Bingo sits inside Games, so it only shows once the folder is tapped.
        rule.gone("Bingo")
        rule.tap("Games")
        rule.see("Bingo")
        rule.see("Chess")
    }

    @Test fun statsPageShowsTodayTheWeekAndTheNextDeparture() {
        Device.healthConnect()
        // Apps run one after another from 15 minutes ago with a minute between them: 5 + 3 + 2 + 1
        // = 11m today, and the four KEYGUARD_HIDDEN events give 4 unlocks.
        var at = now - 15 * minute
        listOf("Atlas" to 5, "Bingo" to 3, "Chess" to 2, "Dice" to 1).forEach { (label, minutes) ->
            Device.installApp("org.$label", label)
            Device.usageEvent("org.$label", at, ACTIVITY_RESUMED)
            Device.usageEvent("org.$label", at + minutes * minute, ACTIVITY_PAUSED)
            Device.usageEvent("android", at, KEYGUARD_HIDDEN)
            at += (minutes + 1) * minute
        }
        Device.usageEvent("org.Atlas", now - 3 * 1_440 * minute, ACTIVITY_RESUMED) // an earlier day: in the week, not today
        Device.usageEvent("org.Atlas", now - 3 * 1_440 * minute + 7 * minute, ACTIVITY_PAUSED)
        runBlocking {
            Device.container.settingsRepository.setGolemioKey("key")
            Device.container.settingsRepository.setTransitStop(TransitEnd.HOME, TransitStop("U693Z1P", "Flora", "A", 50.0781, 14.4619))
        }
        Device.locateAt(50.078, 14.462)
        rule.onRoot().performTouchInput { swipeLeft() }
        rule.see("11m")
        rule.see("4")
        rule.see("unlocks")
        rule.see("Atlas  ·  5m  ·  1×")
        rule.see("Chess  ·  2m  ·  1×")
        // Dice, the least used, is left out of the list.
        rule.gone("Dice", part = true)
        rule.see("screen time · avg 2m")
        // The location is next to the HOME stop at Flora, so the board reads as near home and
        // heading toward work.
        rule.see("near home · toward work")
        rule.see("Flora", part = true)
        // Device.healthConnect is set up, and the page offers to connect steps.
        rule.see("connect steps")
    }

    @Test @Config(qualifiers = "w411dp-h2400dp") fun homeShowsTheNextEventAndTheAgendaPagesByDay() {
        val day = 1_440 * minute
        // Tomorrow's midnight in UTC, the start of the all-day Trip.
        val tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        Device.calendar(
            CalendarEvent(1, "Standup", now + minute, now + 30 * minute),
            CalendarEvent(2, "Trip", tomorrow, tomorrow + day, allDay = true),
            *Array(21) { CalendarEvent(10L + it, "Gym $it", now + 2 * day + it * 10 * minute, now + 2 * day + it * 10 * minute) },
            CalendarEvent(3, "Far off", now + 400 * day, now + 401 * day),
            CalendarEvent(4, "Past the horizon", now + 800 * day, now + 801 * day),
        )
        rule.resume()
        // Tapping the next event opens the agenda.
        rule.tap("Standup  1m")
        rule.see("Today")
        rule.see("Tomorrow")
        rule.see("all day")
        rule.see("Far off")
        // Far off at 400 days is listed; Past the horizon at 800 days is not.
        rule.gone("Past the horizon")
    }

    companion object {
        @JvmStatic @BeforeClass fun stubs() { Device.stubs }
    }
}
