/*
 * Exercises the launch gate and the intention log together. A mindful app's launch waits as a
 * pending launch. Abandoning it records one trimmed, unopened intention and clears the pending
 * launch. Direct records past the cap leave only the newest 500 entries.
 */
package one.basta.launcher.data

import kotlinx.coroutines.runBlocking
import one.basta.launcher.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 4's log: the gate logs each intention, and the log keeps the last 500. */
@RunWith(RobolectricTestRunner::class)
class IntentionLogTest {

    private val log get() = Device.container.intentionLogRepository

    @Test
    fun theGateLogsIntentionsAndTheLogKeepsTheLast500() = runBlocking {
        Device.installApp("com.example.social", "Social")
        // Marking the app mindful makes `launch` hold it as pending instead of starting it.
        Device.container.favoritesRepository.toggleMindful("com.example.social")
        Device.settle()
        val gate = Device.container.launchGate
        gate.launch("com.example.social")
        assertEquals(PendingLaunch("com.example.social", "Social"), gate.pending.value)
        // The stored intention has its surrounding spaces trimmed.
        gate.abandon("  just checking ")
        val entry = Device.await(log.entries) { it.isNotEmpty() }.single()
        assertEquals(listOf("com.example.social", "just checking", false), listOf(entry.packageName, entry.intention, entry.opened))
        assertEquals(null, gate.pending.value)

        // Timestamps 0 to 504 make 505 entries. Keeping the last 500 leaves 5 through 504.
        repeat(505) { log.record(IntentionEntry(it.toLong(), "p", "i$it", true)) }
        val kept = Device.await(log.entries) { it.size == 500 }
        assertEquals(listOf(5L, 504L), listOf(kept.first().timestamp, kept.last().timestamp))
    }
}
