/*
 * Checks that the usage repository turns usage-stats events into today's minutes and opens per
 * package, and that without access it reports UsageToday.Unknown. Each test queues events with
 * Device.usageEvent, sets access with Device.usageAccess, then calls refresh. The result arrives
 * on the usage flow, so the tests wait for it instead of reading it straight away.
 */
package one.basta.launcher.data

import android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import one.basta.launcher.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 9: today's usage from the usage-stats events, or the unknown state without access. */
@RunWith(RobolectricTestRunner::class)
class UsageTest {

    private val usage get() = Device.container.usageRepository

    @Test
    fun readsMinutesAndOpensPerAppToday() {
        // One minute after the start of the day, so every event below falls within today.
        val start = startOfDay(System.currentTimeMillis()) + 60_000
        val minute = 60_000L
        Device.usageEvent("a", start, ACTIVITY_RESUMED)
        Device.usageEvent("a", start + 10 * minute, ACTIVITY_PAUSED)
        // Because this resume follows the pause by a second, it is expected to continue the visit
        // instead of counting as a new open, which is why a has 2 opens and not 3.
        Device.usageEvent("a", start + 10 * minute + 1_000, ACTIVITY_RESUMED) // a bounce: the same visit
        Device.usageEvent("a", start + 20 * minute, ACTIVITY_PAUSED)
        Device.usageEvent("b", start + 30 * minute, ACTIVITY_RESUMED)
        Device.usageEvent("b", start + 35 * minute, ACTIVITY_PAUSED)
        Device.usageEvent("a", start + 40 * minute, ACTIVITY_RESUMED)
        Device.usageEvent("a", start + 45 * minute, ACTIVITY_PAUSED)
        Device.usageAccess(granted = true)
        usage.refresh()

        val today = Device.await(usage.usage) { it.granted }
        // Worked out: a is 10 + 10 + 5 = 25 minutes, b is 5, total 30.
        assertEquals(30, today.totalMinutes)
        assertEquals(AppUsage(minutesToday = 25, opensToday = 2), today.forPackage("a"))
        assertEquals(AppUsage(minutesToday = 5, opensToday = 1), today.forPackage("b"))
        // With access granted, a package with no events gets zeroes, not null.
        assertEquals(AppUsage(0, 0), today.forPackage("c"))
    }

    @Test
    fun withoutAccessTheReadingIsUnknown() {
        Device.usageEvent("a", System.currentTimeMillis() - 1_000, ACTIVITY_RESUMED)
        Device.usageAccess(granted = false)
        usage.refresh()
        // There is no change for Device.await to wait on, so settle lets pending work run before
        // the value is read.
        Device.settle()
        assertEquals(UsageToday.Unknown, usage.usage.value)
        // Without access, forPackage gives null instead of zero counts.
        assertEquals(null, usage.usage.value.forPackage("a"))
    }
}
