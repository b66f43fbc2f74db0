// Stand-in for Open-Meteo's /v1/forecast, used by the tests and the README's start command; not the
// real service. Each hour is computed from the nearest place in places.txt (see that file).
package one.basta.stubs

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/** Answers forecast requests for the [rows] of places.txt. */
internal class ForecastStub(rows: List<List<String>>) {
    private class Place(row: List<String>) {
        val lat = row[1].toDouble()
        val lon = row[2].toDouble()
        val zone: ZoneId = ZoneId.of(row[3])
        val mean = row[4].toDouble()
        val swing = row[5].toDouble()
        val dryCode = row[6].toInt()
        val spellCode = row[7].toInt()
        val spellFrom = row[8].substringBefore("-").toInt()
        val spellTo = row[8].substringAfter("-").toInt()
        val spellEvery = row[9].toInt().coerceAtLeast(1)
    }

    private class Hour(val temperature: Double, val code: Int, val chance: Int)

    private val places = rows.map(::Place)

    /**
     * This stub ignores the hourly, current and timezone parameters and always returns these four
     * hourly series and two current values in the nearest place's own zone. Open-Meteo returns
     * only the variables named in those parameters and reports times in GMT unless a timezone is
     * asked for.
     */
    fun answer(query: Map<String, List<String>>): Pair<Int, JsonElement> {
        val lat = query["latitude"]?.firstOrNull()?.toDoubleOrNull()
        val lon = query["longitude"]?.firstOrNull()?.toDoubleOrNull()
        val days = query["forecast_days"]?.firstOrNull()?.let { it.toIntOrNull() ?: return error("Bad days") } ?: 1
        if (lat == null || lon == null) return error("Parameter 'latitude' and 'longitude' must be numbers")
        val place = places.minBy { p ->
            val dx = (p.lon - lon) * cos(Math.toRadians(lat))
            dx * dx + (p.lat - lat) * (p.lat - lat)
        }
        val now = LocalDateTime.ofInstant(Instant.now(), place.zone).truncatedTo(ChronoUnit.HOURS)
        val midnight = now.toLocalDate().atStartOfDay()
        val times = (0 until days.coerceIn(1, 16) * 24).map { midnight.plusHours(it.toLong()) }
        val hours = times.map { place.at(it) }
        val current = place.at(now)
        return 200 to buildJsonObject {
            // The requested coordinates are echoed back, while Open-Meteo reports the coordinates
            // of the grid cell it used.
            put("latitude", lat)
            put("longitude", lon)
            put("timezone", place.zone.id)
            putJsonObject("current") {
                put("time", now.format(TIME))
                put("temperature_2m", current.temperature)
                put("weather_code", current.code)
            }
            putJsonObject("hourly") {
                putJsonArray("time") { times.forEach { add(it.format(TIME)) } }
                putJsonArray("temperature_2m") { hours.forEach { add(it.temperature) } }
                putJsonArray("weather_code") { hours.forEach { add(it.code) } }
                putJsonArray("precipitation_probability") { hours.forEach { add(it.chance) } }
            }
        }
    }

    /** The weather at local hour [t]: see the rule in places.txt. */
    private fun Place.at(t: LocalDateTime): Hour {
        val day = t.toLocalDate().toEpochDay()
        val spellDay = day % spellEvery == 0L
        val inSpell = spellDay && t.hour in spellFrom until spellTo
        val nearSpell = spellDay && t.hour in spellFrom - 2 until spellTo + 1
        val curve = swing / 2 * sin(2 * PI * (t.hour - 9) / 24)
        val temperature = ((mean + day % 3 - 1 + curve - if (inSpell) 1.5 else 0.0) * 10).roundToInt() / 10.0
        return when {
            inSpell -> Hour(
                temperature,
                if (temperature <= 0.5 && spellCode in 61..65) spellCode + 10 else spellCode,
                minOf(90, 60 + 10 * (t.hour - spellFrom)),
            )
            nearSpell -> Hour(temperature, 3, 35)
            else -> Hour(temperature, dryCode, if (spellDay) 15 else 5)
        }
    }

    private fun error(reason: String): Pair<Int, JsonObject> = 400 to buildJsonObject {
        put("error", true)
        put("reason", reason)
    }

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
    }
}
