/*
 * Checks how `foregroundSessions` turns resume, pause, screen-off and boot signals inside a
 * 0–100,000 ms window into per-app visits. It also checks that `mergedDuration` counts overlapping
 * time once. The expected lists are traced from the signals by hand, so each assertion is a worked
 * case.
 */
package one.basta.launcher.data

import one.basta.launcher.data.ForegroundSignal.ALL_ENDED
import one.basta.launcher.data.ForegroundSignal.BOOTED
import one.basta.launcher.data.ForegroundSignal.PAUSED
import one.basta.launcher.data.ForegroundSignal.RESUMED
import org.junit.Assert.assertEquals
import org.junit.Test

class ForegroundSessionsTest {

    /**
     * Every case uses the window 0 to 100,000 ms.
     */
    private fun sessions(vararg signals: SignalAt) = foregroundSessions(signals.toList(), 0, 100_000)

    @Test
    fun aBounceWithinTheGraceIsOneVisitAndALongerGapTwo() {
        // The 1,500 ms gap between pause and resume joins both spans into one visit, 0 to 20,000.
        // A 3,000 ms gap keeps them as two.
        assertEquals(listOf(ForegroundSession("a", 0, 20_000)),
            sessions(SignalAt(RESUMED, "a", 0), SignalAt(PAUSED, "a", 10_000), SignalAt(RESUMED, "a", 11_500), SignalAt(PAUSED, "a", 20_000)))
        assertEquals(listOf(ForegroundSession("a", 0, 10_000), ForegroundSession("a", 13_000, 20_000)),
            sessions(SignalAt(RESUMED, "a", 0), SignalAt(PAUSED, "a", 10_000), SignalAt(RESUMED, "a", 13_000), SignalAt(PAUSED, "a", 20_000)))
    }

    @Test
    fun edgesOfTheWindowAndTheDevice() {
        // Foreground since before the window; another app's resume ends it; the window end closes the last.
        assertEquals(listOf(ForegroundSession("a", 0, 5_000), ForegroundSession("b", 8_000, 9_000), ForegroundSession("c", 9_000, 100_000)),
            sessions(SignalAt(PAUSED, "a", 5_000), SignalAt(RESUMED, "b", 8_000), SignalAt(RESUMED, "c", 9_000)))
        // Screen off ends everything; a reboot drops the open span.
        assertEquals(listOf(ForegroundSession("a", 1_000, 4_000)),
            sessions(SignalAt(RESUMED, "a", 1_000), SignalAt(ALL_ENDED, null, 4_000), SignalAt(RESUMED, "b", 6_000), SignalAt(BOOTED, null, 7_000)))
    }

    @Test
    fun mergedDurationCountsOverlapsOnce() {
        assertEquals(0L, mergedDuration(emptyList()))
        // Spans 0–10 and 5–15 merge into 0–15, which is 15 ms. Adding 20–30 gives 10 ms more, 25
        // in all.
        assertEquals(25L, mergedDuration(listOf(ForegroundSession("a", 0, 10), ForegroundSession("b", 5, 15), ForegroundSession("c", 20, 30))))
    }
}
