/*
 * Runs MainActivity under Robolectric and drives it with the text-based helpers (tap, see, type,
 * back) to check which packages reach Device.started and what lands in the intention log. pin()
 * installs two apps, puts both on the home screen and marks only org.mind as mindful. search()
 * installs six more labels and swipes down to open the search field. Each test then checks the
 * launched packages, or the logged intentions as (text, opened) pairs.
 */
package one.basta.launcher.ui

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import kotlinx.coroutines.runBlocking
import one.basta.launcher.Device
import one.basta.launcher.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 3, 4 and 5: a plain app starts at once, a mindful one waits behind the intention screen; search launches too. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun pin() = runBlocking {
        Device.installApp("org.plain", "Plain")
        Device.installApp("org.mind", "Mindful")
        Device.container.favoritesRepository.run { toggleFavorite("org.plain"); toggleFavorite("org.mind"); toggleMindful("org.mind") }
    }

    /**
     * Blocks until the intention log holds exactly size entries, then keeps only each entry's text
     * and whether the app was opened, so a test can compare plain pairs.
     */
    private fun log(size: Int) = Device.await(Device.container.intentionLogRepository.entries) { it.size == size }.map { it.intention to it.opened }

    private fun search() {
        listOf("Mail", "Maps", "Google Maps", "Smash", "WhatsApp", "Čtečka").forEachIndexed { i, label -> Device.installApp("app$i", label) }
        rule.onRoot().performTouchInput { swipeDown() }
        rule.see("Search apps")
    }

    @Test fun plainAppStartsAtOnce() {
        pin()
        rule.tap("Plain")
        assertEquals(listOf("org.plain"), Device.started)
    }

    @Test fun openAnywayAfterTheCountdownStartsTheApp() {
        pin()
        rule.tap("Mindful", part = true)
        rule.see("open anyway in 10")
        // With the clock held, the 10-second countdown moves only through advanceTimeBy, so the
        // early click on the countdown button below must start nothing.
        rule.mainClock.autoAdvance = false
        rule.type(" read the news ")
        rule.onNodeWithText("open anyway in", substring = true).performClick()
        assertEquals(emptyList<String>(), Device.started)
        rule.mainClock.advanceTimeBy(10_000)
        rule.tap("open anyway")
        assertEquals(listOf("org.mind"), Device.started)
        // The spaces typed around the intention are gone in the log.
        assertEquals(listOf("read the news" to true), log(1))
    }

    @Test fun neverMindOrBackLogsTheIntentionUnopened() {
        pin()
        rule.tap("Mindful", part = true)
        rule.type("bored")
        rule.tap("never mind")
        rule.tap("Mindful", part = true)
        rule.back()
        rule.see("Plain")
        assertEquals(emptyList<String>(), Device.started)
        // The second visit leaves with back before anything is typed, so it logs an empty
        // intention; entries keep the order in which the visits ended.
        assertEquals(listOf("bored" to false, "" to false), log(2))
    }

    @Test fun searchRanksTheMatchesAndATapLaunches() {
        search()
        rule.type("ma")
        rule.see("Smash")
        // rows() reads the tappable rows top to bottom and skips the text field, so this pins the
        // ranking of the four labels that hold "ma".
        assertEquals(listOf("Mail", "Maps", "Google Maps", "Smash"), rule.rows())
        rule.onNode(hasSetTextAction()).performTextReplacement("ap")
        // Waiting for Mail to vanish makes sure the list has been recomputed for "ap" before it is
        // read.
        rule.gone("Mail")
        assertEquals(listOf("WhatsApp", "Maps", "Google Maps"), rule.rows())
        rule.tap("Maps")
        assertEquals(listOf("app1"), Device.started)
        rule.gone("Search apps")
    }

    @Test fun searchLaunchesASingleMatchOfTwoLettersAtOnce() {
        search()
        // "c" already matches only Čtečka, yet nothing launches after a single letter.
        rule.type("c")
        rule.see("Čtečka")
        assertEquals(emptyList<String>(), Device.started)
        // Together with the "c" this makes "ct", which still matches only Čtečka despite its
        // diacritics, and the app launches at once.
        rule.type("t")
        rule.gone("Search apps")
        assertEquals(listOf("app5"), Device.started)
    }
}
