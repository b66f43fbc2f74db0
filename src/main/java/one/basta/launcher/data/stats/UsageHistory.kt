package one.basta.launcher.data.stats

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import java.time.Instant
import java.time.ZoneId
import one.basta.launcher.data.foregroundSessions
import one.basta.launcher.data.mergedDuration
import one.basta.launcher.data.signalsBetween
import one.basta.launcher.data.startOfDay
import one.basta.launcher.data.usageOf

/** Screen time over the last seven days, today last, with today's per-app figures and unlocks. */
data class UsageWeek(
    val today: Long,
    val unlocksToday: Int,
    val perAppToday: Map<String, Long>,
    val opensToday: Map<String, Int>,
    /** Foreground millis per day, oldest first, today last. */
    val days: List<Long>,
) {
    companion object {
        val Empty = UsageWeek(0L, 0, emptyMap(), emptyMap(), emptyList())
    }
}

/** Reads the week from the usage-stats event log; [UsageWeek.Empty] without usage access. */
class UsageHistory(context: Context, private val hasAccess: () -> Boolean) {

    private val appContext = context.applicationContext
    private val usageStats = appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

    fun week(now: Long): UsageWeek {
        if (!hasAccess()) return UsageWeek.Empty
        val zone = ZoneId.systemDefault()
        val date = Instant.ofEpochMilli(now).atZone(zone).toLocalDate()
        // Midnights from six days ago to tomorrow: each day runs from one to the next.
        val midnights = (DAYS - 1 downTo -1).map { date.minusDays(it.toLong()).atStartOfDay(zone).toInstant().toEpochMilli() }
        val signals = usageStats.signalsBetween(midnights.first(), now)
        val days = midnights.zipWithNext { start, next ->
            val end = minOf(next, now)
            foregroundSessions(signals.filter { it.timestamp < end }, start, end)
        }
        // A visit that ended before midnight is clamped to an empty session at it: not one of today's.
        val today = usageOf(days.last().filter { it.end > midnights[DAYS - 1] })
        return UsageWeek(
            today = today.totalMillis,
            unlocksToday = unlocksBetween(startOfDay(now), now),
            perAppToday = today.perPackageMillis,
            opensToday = today.opensPerPackage,
            days = days.map(::mergedDuration),
        )
    }

    private fun unlocksBetween(from: Long, to: Long): Int {
        val events = usageStats.queryEvents(from, to) ?: return 0
        val event = UsageEvents.Event()
        var unlocks = 0
        while (events.getNextEvent(event)) {
            if (event.eventType == UsageEvents.Event.KEYGUARD_HIDDEN) unlocks++
        }
        return unlocks
    }

    private companion object {
        const val DAYS = 7
    }
}
