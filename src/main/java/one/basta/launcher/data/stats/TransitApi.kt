package one.basta.launcher.data.stats

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

import one.basta.launcher.data.TransitAnchor
import one.basta.launcher.data.TransitStop

/**
 * Thin client over Golemio `/v2/pid/departureboards` — live PID departures.
 *
 * [fetch] is the live board for one anchor stop, [stopsNamed] is the stop search (stops plus the
 * lines serving each). [parseBoard] and [parseChoices] turn a response body into those results.
 */
class TransitApi(private val baseUrl: String = DEFAULT_URL) {

    /**
     * The next departures from [anchor]'s platform, live. Returns null on blank input or any
     * network / parse failure.
     */
    suspend fun fetch(key: String, anchor: TransitAnchor, now: Long): TransitBoard? {
        if (key.isBlank() || anchor.stop.stopId.isBlank()) return null
        val query = "ids=${anchor.stop.stopId.encoded()}&minutesBefore=0&minutesAfter=90&limit=8"
        return parseBoard(get(key, query) ?: return null, anchor, now)
    }

    /**
     * Stops matching [name], with the lines that serve each. Empty on blank input or network
     * failure.
     */
    suspend fun stopsNamed(key: String, name: String): List<StopChoice> {
        if (key.isBlank() || name.isBlank()) return emptyList()
        // The wider window and limit gather more departures, so more of each stop's lines appear.
        val query = "names=${name.trim().encoded()}&minutesBefore=0&minutesAfter=180&limit=60"
        return parseChoices(get(key, query) ?: return emptyList())
    }

    private suspend fun get(key: String, query: String): String? = withContext(Dispatchers.IO) {
        try {
            val url = URL("$baseUrl/v2/pid/departureboards?$query")
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = TIMEOUT_MILLIS
            conn.readTimeout = TIMEOUT_MILLIS
            conn.setRequestProperty("X-Access-Token", key)
            conn.setRequestProperty("Accept", "application/json")
            try {
                val code = conn.responseCode
                if (code !in 200..299) return@withContext null
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            // Only IOException becomes null. Timeouts and malformed URLs are IOExceptions, so they
            // land here.
            null
        }
    }

    companion object {
        const val DEFAULT_URL = "https://api.golemio.cz"
        /**
         * Applies separately to connecting and to reading.
         */
        private const val TIMEOUT_MILLIS = 8_000
    }
}

/**
 * Form-encodes the value, so "a b&c" becomes "a+b%26c".
 */
private fun String.encoded(): String = URLEncoder.encode(this, "UTF-8")

// ---- parsing --------------------------------------------------------------------------------

/** Parse a departureboards body straight into a tidied [TransitBoard], or null on bad JSON. */
fun parseBoard(body: String, anchor: TransitAnchor, now: Long): TransitBoard? {
    val response = decode(body) ?: return null
    val departures = response.departures.mapNotNull { it.toDeparture() }
    val stopName = response.stops.firstOrNull { it.id == anchor.stop.stopId }?.name
        ?.takeIf { it.isNotBlank() } ?: anchor.stop.name
    return TransitBoard(anchor, stopName, stillToCome(departures, now), now)
}

/**
 * One choice per stop with an id in the `stops[]` block, with the distinct lines serving it from
 * the `departures[]` block. Cancelled departures are ignored.
 */
fun parseChoices(body: String): List<StopChoice> {
    val response = decode(body) ?: return emptyList()
    val byStopId = response.departures
        .filter { it.trip?.canceled != true }
        .groupBy { it.stop?.id }
    return response.stops.mapNotNull { stop ->
        val id = stop.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val transitStop = TransitStop(
            stopId = id,
            name = stop.name.orEmpty(),
            platform = stop.platform.orEmpty(),
            latitude = stop.latitude ?: 0.0,
            longitude = stop.longitude ?: 0.0,
        )
        // Each line reads like "22 → Bílá Hora". Departures missing a line or a headsign add
        // nothing, and repeats collapse to one.
        val lines = byStopId[id].orEmpty()
            .mapNotNull { d -> d.route?.shortName?.let { line -> d.trip?.headsign?.let { "$line → $it" } } }
            .distinct()
        StopChoice(transitStop, lines)
    }
}

private fun decode(body: String): BoardResponse? = try {
    Json { ignoreUnknownKeys = true }.decodeFromString(BoardResponse.serializer(), body)
} catch (e: Exception) {
    null
}

private fun BoardDeparture.toDeparture(): Departure? {
    if (trip?.canceled == true) return null
    val line = route?.shortName?.takeIf { it.isNotBlank() } ?: return null
    // Prefers the predicted time over the scheduled one. A departure with neither time, or with a
    // time that doesn't parse as ISO-8601, is dropped.
    val depart = instantOrNull(departure?.predicted ?: departure?.scheduled ?: return null) ?: return null
    // Null means no delay figure is available. It differs from 0, which is a known on-time
    // departure.
    val delay = delay?.takeIf { it.available }?.minutes?.toInt()
    return Departure(route = line, at = depart, delayMinutes = delay)
}

private fun instantOrNull(iso: String): Long? = runCatching { Instant.parse(iso).toEpochMilli() }.getOrNull()
