package one.basta.launcher.data.calendar

/** Horizon scanned from "now" — two years. */
const val HORIZON_MILLIS = 730L * 24 * 60 * 60 * 1000

/**
 * A page aims for [WANT_PER_PAGE] events and scans forward at most
 * [WINDOW_MILLIS] per query.
 */
const val WANT_PER_PAGE = 20
const val WINDOW_MILLIS = 30L * 24 * 60 * 60 * 1000

/**
 * Gather ONE page of the agenda from [from] toward [horizon] by scanning
 * forward a [step] at a time until at least [want] events are found.
 * [query] performs the actual lookup for a millis range, so this can be
 * tested with a fake query.
 *
 * The caller should pass `nextFrom` back as `from` of the next call so
 * nothing already queried is re-queried and no range is skipped.
 */
suspend fun gatherFrom(
    from: Long,
    horizon: Long,
    want: Int = WANT_PER_PAGE,
    step: Long = WINDOW_MILLIS,
    query: suspend (from: Long, to: Long) -> List<AgendaEvent>,
): AgendaPage {
    // Dedupe by (id, start): an occurrence returned by more than one window
    // is kept once, as first seen.
    val seen = mutableMapOf<Pair<Long, Long>, AgendaEvent>()
    var cursor = from
    while (cursor < horizon && seen.size < want) {
        val winEnd = minOf(cursor + step, horizon)
        query(cursor, winEnd).forEach { seen.putIfAbsent(it.id to it.start, it) }
        // Advance AFTER the query; this is the resume point.
        cursor = winEnd
    }
    val events = seen.values.sortedBy { it.start }
    // Filling the page before the horizon is NOT exhaustion — another
    // page can pick up from the resume point.
    return AgendaPage(events, nextFrom = cursor, exhausted = cursor >= horizon)
}
