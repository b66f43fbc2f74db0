package one.basta.launcher.data.calendar

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * All-day events are anchored at UTC midnight of their date. This takes
 * that date and returns the start of the same date in [zone].
 */
fun localStartOfAllDay(utcStart: Long, zone: ZoneId): Long {
    val localStart = Instant.ofEpochMilli(utcStart).atZone(ZoneOffset.UTC).toLocalDate()
    return localStart.atStartOfDay(zone).toInstant().toEpochMilli()
}

/** Maps the (exclusive) UTC-anchored end of an all-day span the same way as its start. */
fun localEndOfAllDay(utcEnd: Long, zone: ZoneId): Long = localStartOfAllDay(utcEnd, zone)

/** The calendar day this event falls on in [zone] — the pager's grouping unit. */
fun AgendaEvent.dayIn(zone: ZoneId): LocalDate = Instant
    .ofEpochMilli(start)
    .atZone(zone)
    .toLocalDate()
