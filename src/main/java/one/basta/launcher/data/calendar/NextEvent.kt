package one.basta.launcher.data.calendar

/**
 * The next event that matters. An in-flight timed event is now; otherwise the
 * soonest timed start. An all-day run only surfaces when there is nothing timed
 * left. `null` when there is nothing. Pure.
 */
fun nextEvent(events: List<AgendaEvent>, now: Long): AgendaEvent? {
    // End is exclusive: an event ending exactly at now counts as over.
    val live = events.filter { it.end > now }
    val timed = live.filterNot { it.allDay }

    // 1. A timed event in flight beats an ongoing all-day run: a meeting 14:00-16:00
    //    on an all-day "Trip" is the more specific, more urgent thing to glance at.
    timed.firstOrNull { it.start <= now }?.let { return it }
    // 2. Otherwise the soonest timed start.
    timed.minByOrNull { it.start }?.let { return it }
    // 3. Nothing timed left: the soonest all-day run.
    live.minByOrNull { it.start }?.let { return it }
    return null
}

/**
 * The relation of [event] to [now]; [endOfToday] separates later today from further out.
 */
fun relationOf(event: AgendaEvent, now: Long, endOfToday: Long): EventWhen {
    val delta = event.start - now
    return when {
        // A start exactly at now already counts as Now.
        delta <= 0L -> EventWhen.Now
        // Rounds up: 1 ms left shows 1 min, and 61,000 ms shows 2.
        delta < HOUR_MILLIS -> EventWhen.InMinutes(((delta + 59_999L) / MINUTE_MILLIS).toInt())
        event.start < endOfToday -> EventWhen.AtTime(event.start)
        else -> EventWhen.OnDay(event.start)
    }
}

private const val HOUR_MILLIS = 60L * 60_000L
private const val MINUTE_MILLIS = 60_000L
