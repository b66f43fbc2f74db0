// Stand-in for Golemio's PID /v2/pid/departureboards, used by the tests and the README's start
// command; not the real service. Departures are computed from timetable.txt (see that file).
package one.basta.stubs

import java.text.Normalizer
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Answers departure-board requests from the [rows] of timetable.txt. */
internal class DepartureStub(rows: List<List<String>>) {
    private class Stop(val id: String, val name: String, val platform: String, val lat: Double, val lon: Double)

    private class Line(row: List<String>) {
        val route = row[1]
        val headsign = row[2]
        val minutes = row[3].split(",").map { it.trim().toLong() }
        val offsets = row[4].split(",").associate { it.substringBefore("+").trim() to it.substringAfter("+").toLong() }
        val delayEvery = row[5].substringBefore(":").toLongOrNull()
        val delayMinutes = row[5].substringAfter(":", "").toDoubleOrNull() ?: 0.0
        val cancelEvery = row[6].toLong()
    }

    private class Departure(
        val line: Line, val stop: String, val scheduled: Instant, val delay: Double?, val canceled: Boolean,
    ) {
        val predicted: Instant = scheduled.plusSeconds(((delay ?: 0.0) * 60).toLong())
    }

    private val stops = rows.filter { it[0] == "stop" }
        .map { Stop(it[1], it[2], it[3], it[4].toDouble(), it[5].toDouble()) }
    private val lines = rows.filter { it[0] == "line" }.map(::Line)

    fun answer(query: Map<String, List<String>>, token: String?): Pair<Int, JsonElement> {
        // Any non-blank X-Access-Token is accepted here, whereas the real Golemio service checks
        // that the key is valid.
        if (token.isNullOrBlank()) return 401 to golemioError(401, "Unauthorized")
        val ids = query["ids"].orEmpty().flatMap { it.split(",") }.map { it.trim() }.filter { it.isNotEmpty() }
        val names = query["names"].orEmpty().map { it.folded() }.filter { it.isNotEmpty() }
        if (ids.isEmpty() && names.isEmpty()) return 400 to golemioError(400, "Parameter ids or names is required")
        val matched = stops.filter { s -> s.id in ids || names.any { s.name.folded().startsWith(it) } }
        if (matched.isEmpty()) return 404 to golemioError(404, "Not Found")
        val now = Instant.now()
        val from = now.minus(Duration.ofMinutes(query.number("minutesBefore", 0)))
        val to = now.plus(Duration.ofMinutes(query.number("minutesAfter", 180)))
        val departures = departures(matched.map { it.id }.toSet(), from, to)
            .sortedBy { it.predicted }
            .take(query.number("limit", 20).toInt())
        return 200 to buildJsonObject {
            putJsonArray("stops") {
                matched.forEach { s ->
                    addJsonObject {
                        put("stop_id", s.id)
                        put("stop_name", s.name)
                        put("platform_code", s.platform)
                        put("stop_lat", s.lat)
                        put("stop_lon", s.lon)
                    }
                }
            }
            putJsonArray("departures") { departures.forEach { addJsonObject { describe(it, now) } } }
        }
    }

    /** Every departure from [ids] whose predicted time lies in [from, to], trips numbered by hour. */
    private fun departures(ids: Set<String>, from: Instant, to: Instant): List<Departure> {
        val result = mutableListOf<Departure>()
        var hour = ZonedDateTime.ofInstant(from, PRAGUE).truncatedTo(ChronoUnit.HOURS).minusHours(3)
        while (hour.toInstant() <= to) {
            for (line in lines) {
                line.minutes.forEachIndexed { i, minute ->
                    val trip = hour.toEpochSecond() / 3600 * line.minutes.size + i
                    val delay = when {
                        line.delayEvery == null -> null
                        trip % line.delayEvery == 0L -> line.delayMinutes
                        else -> 0.0
                    }
                    val canceled = line.cancelEvery > 0 && trip % line.cancelEvery == line.cancelEvery - 1
                    for ((stop, offset) in line.offsets) {
                        if (stop !in ids) continue
                        val d = Departure(line, stop, hour.plusMinutes(minute + offset).toInstant(), delay, canceled)
                        if (d.predicted in from..to) result += d
                    }
                }
            }
            hour = hour.plusHours(1)
        }
        return result
    }

    private fun JsonObjectBuilder.describe(d: Departure, now: Instant) {
        putJsonObject("departure_timestamp") {
            put("predicted", d.predicted.toString())
            put("scheduled", d.scheduled.toString())
            val minutes = Duration.between(now, d.predicted).toMinutes()
            put("minutes", if (minutes == 0L) "<1" else minutes.toString())
        }
        putJsonObject("delay") {
            put("is_available", d.delay != null)
            put("minutes", d.delay)
        }
        putJsonObject("route") { put("short_name", d.line.route) }
        putJsonObject("trip") {
            put("headsign", d.line.headsign)
            put("is_canceled", d.canceled)
        }
        putJsonObject("stop") { put("id", d.stop) }
    }

    private fun Map<String, List<String>>.number(name: String, default: Long): Long =
        (this[name]?.firstOrNull()?.toLongOrNull() ?: default).coerceIn(0, 1440)

    private fun String.folded(): String =
        Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase().trim()

    private companion object {
        val PRAGUE: ZoneId = ZoneId.of("Europe/Prague")
    }
}

/** Golemio's error body. */
private fun golemioError(status: Int, message: String): JsonObject = buildJsonObject {
    put("error_message", message)
    put("error_status", status)
}
