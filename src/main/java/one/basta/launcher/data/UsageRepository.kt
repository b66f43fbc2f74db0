/*
 * Reads today's phone use from the usage-stats event log and publishes it as a StateFlow. Each
 * refresh launches a coroutine on the supplied scope, checks usage access through AppOps, then
 * reads the events from local midnight to now. It maps those events to foreground signals, turns
 * them into sessions with foregroundSessions, and reduces the sessions with usageOf. UsageHistory
 * reuses usageOf, startOfDay and signalsBetween for its seven-day view.
 */
package one.basta.launcher.data

import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Process
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Today's phone use from the usage-stats event log. Needs the usage access the user grants
 * in Settings; without it [usage] holds [UsageToday.Unknown].
 */
class UsageRepository(context: Context, private val scope: CoroutineScope) {

    /**
     * Keeps the application context, so the repository does not hold on to an Activity that was
     * passed in.
     */
    private val appContext = context.applicationContext
    private val usageStats = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

    /**
     * Holds Unknown until the first refresh completes.
     */
    private val _usage = MutableStateFlow(UsageToday.Unknown)
    val usage: StateFlow<UsageToday> = _usage.asStateFlow()

    fun hasUsageAccess(): Boolean = appContext.hasUsageAccess()

    /** Re-reads today's figures in the background. */
    fun refresh() {
        // Every call launches a separate coroutine, and when calls overlap, the one that finishes
        // last sets the value.
        scope.launch {
            // Access is checked on every call because the user can revoke it at any time; once it
            // is gone the value falls back to Unknown instead of keeping old figures.
            _usage.value = if (hasUsageAccess()) today(System.currentTimeMillis()) else UsageToday.Unknown
        }
    }

    /**
     * The window runs from local midnight of now up to now.
     */
    private fun today(now: Long): UsageToday {
        val start = startOfDay(now)
        return usageOf(foregroundSessions(usageStats.signalsBetween(start, now), start, now))
    }
}

/** The phone-wide total, the time per app and the opens per app of [sessions]. */
internal fun usageOf(sessions: List<ForegroundSession>) = UsageToday(
    granted = true,
    totalMillis = mergedDuration(sessions),
    perPackageMillis = sessions.groupingBy { it.packageName }.fold(0L) { sum, s -> sum + s.duration },
    opensPerPackage = sessions.groupingBy { it.packageName }.eachCount(),
)

/**
 * Only MODE_ALLOWED counts, so MODE_DEFAULT and any other mode all read as having no access.
 */
internal fun Context.hasUsageAccess(): Boolean {
    // If the AppOps service is missing, the app is treated as having no access.
    val appOps = getSystemService(AppOpsManager::class.java) ?: return false
    return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName) ==
        AppOpsManager.MODE_ALLOWED
}

/**
 * The day starts at local midnight of millis in the given zone; for example, 10:30 local time
 * gives 00:00 of the same date, returned as epoch millis.
 */
internal fun startOfDay(millis: Long, zone: ZoneId = ZoneId.systemDefault()): Long =
    Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().atStartOfDay(zone).toInstant().toEpochMilli()

/** The foreground-affecting events between [from] and [to], oldest first. */
internal fun UsageStatsManager.signalsBetween(from: Long, to: Long): List<SignalAt> {
    // A null result from the query gives no signals.
    val events = queryEvents(from, to) ?: return emptyList()
    // A single Event is reused, and getNextEvent overwrites it in place, so its fields are copied
    // into a SignalAt before the next call.
    val event = UsageEvents.Event()
    return buildList {
        while (events.getNextEvent(event)) {
            val signal = when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> ForegroundSignal.RESUMED
                UsageEvents.Event.ACTIVITY_PAUSED -> ForegroundSignal.PAUSED
                // Screen-off and shutdown both end every session at once.
                UsageEvents.Event.SCREEN_NON_INTERACTIVE, UsageEvents.Event.DEVICE_SHUTDOWN -> ForegroundSignal.ALL_ENDED
                UsageEvents.Event.DEVICE_STARTUP -> ForegroundSignal.BOOTED
                else -> null
            } ?: continue
            add(SignalAt(signal, event.packageName, event.timeStamp))
        }
    }
}
