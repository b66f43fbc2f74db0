package one.basta.launcher.data.calendar

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Reads the next upcoming event from the calendar. Depends on READ_CALENDAR; without
 * it the next event simply stays null. We only ever read; we never write or modify events.
 *
 * Recurring events are expanded via the CalendarContract Instances table so a daily
 * standup shows as tomorrow's instance, not silence.
 */
class CalendarRepository(context: Context, private val scope: CoroutineScope) {

    private val appContext = context.applicationContext

    private val _next = MutableStateFlow<AgendaEvent?>(null)
    val next: StateFlow<AgendaEvent?> = _next.asStateFlow()

    fun hasPermission(): Boolean =
        appContext.checkSelfPermission(Manifest.permission.READ_CALENDAR) ==
            PackageManager.PERMISSION_GRANTED

    /** Re-queries the next event from [now] in the background. */
    fun refresh(now: Long = System.currentTimeMillis()) {
        scope.launch {
            // Without permission the value is reset to null, so an event read before the
            // permission was revoked does not linger.
            _next.value = if (!hasPermission()) null
            else nextEvent(eventsBetween(now, now + LOOKAHEAD_MILLIS), now)
        }
    }

    suspend fun eventsBetween(from: Long, to: Long): List<AgendaEvent> =
        withContext(Dispatchers.IO) {
            if (!hasPermission()) return@withContext emptyList<AgendaEvent>()
            val zone = ZoneId.systemDefault()
            // The Instances table takes the window as two millisecond path segments and returns
            // one row per occurrence overlapping it, so recurring events arrive already expanded.
            val uri = CalendarContract.Instances.CONTENT_URI.buildUpon()
                .appendPath(from.toString())
                .appendPath(to.toString())
                .build()

            // A null cursor is treated the same as no events.
            val cursor = appContext.contentResolver.query(
                uri, PROJECTION, SELECTION, null, "${CalendarContract.Instances.BEGIN} ASC",
            ) ?: return@withContext emptyList<AgendaEvent>()

            // Re-anchoring all-day rows can move them relative to the provider's BEGIN order,
            // hence the sort after building. use closes the cursor even if a read throws.
            cursor.use { c ->
                buildList {
                    while (c.moveToNext()) {
                        // Column indexes follow PROJECTION's order (0 id, 1 title, 2 begin, 3 end,
                        // 4 all-day); reordering PROJECTION means updating these reads. Null or
                        // blank titles are skipped.
                        val title = c.getString(1)?.trim().orEmpty()
                        if (title.isEmpty()) continue
                        // All-day rows are stored as UTC-midnight; re-anchor them to the
                        // wearer's local day so they aren't off by a timezone.
                        val allDay = c.getInt(4) == 1
                        val start = c.getLong(2)
                        val end = c.getLong(3)
                        add(
                            AgendaEvent(
                                id = c.getLong(0),
                                title = title,
                                start = if (allDay) localStartOfAllDay(start, zone) else start,
                                end = if (allDay) localEndOfAllDay(end, zone) else end,
                                allDay = allDay,
                            ),
                        )
                    }
                }.sortedBy { it.start }
            }
        }

    private companion object {
        /**
         * Fourteen days: 14 × 86,400,000 = 1,209,600,000 ms.
         */
        const val LOOKAHEAD_MILLIS = 14L * 24L * 60L * 60L * 1000L

        val PROJECTION = arrayOf(
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
        )

        // Skip calendars that aren't on the wearer's view and events they declined.
        val SELECTION =
            "${CalendarContract.Instances.VISIBLE} = 1 AND " +
                "(${CalendarContract.Instances.SELF_ATTENDEE_STATUS} IS NULL OR " +
                "${CalendarContract.Instances.SELF_ATTENDEE_STATUS} != " +
                "${CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED})"
    }
}
