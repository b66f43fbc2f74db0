package one.basta.launcher.data.weather

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import one.basta.launcher.data.Coordinates

/**
 * Client for Open-Meteo's forecast endpoint. Returns null on any
 * failure (network, HTTP error, parse error).
 */
class WeatherApi(private val baseUrl: String = DEFAULT_URL) {
    /**
     * Fields that Forecast does not declare are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun fetch(at: Coordinates): Weather? = withContext(Dispatchers.IO) {
        val url = URL(
            "$baseUrl/v1/forecast" +
                "?latitude=${at.latitude}&longitude=${at.longitude}" +
                "&current=temperature_2m,weather_code" +
                "&hourly=temperature_2m,weather_code,precipitation_probability" +
                "&timezone=auto&forecast_days=2",
        )
        try {
            val connection = (url.openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MILLIS
                readTimeout = TIMEOUT_MILLIS
            }
            val body = try {
                // Returning here still runs the finally block, so the connection is disconnected;
                // a non-2xx status gives null without reading the body.
                if (connection.responseCode !in 200..299) return@withContext null
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
            // Decoding errors are not IOExceptions, so they are caught here rather than by the
            // outer handler.
            try {
                json.decodeFromString(Forecast.serializer(), body).toWeather()
            } catch (e: Exception) {
                null
            }
        } catch (e: IOException) {
            null
        }
    }

    companion object {
        const val DEFAULT_URL = "https://api.open-meteo.com"
        private const val TIMEOUT_MILLIS = 10_000
    }
}

/**
 * Hours whose timestamp cannot be parsed are dropped; a missing
 * precipitation value counts as 0.
 */
private fun Forecast.toWeather(): Weather {
    // The URL asks for timezone=auto, so hourly times are local to the coordinates; an unknown or
    // absent zone id falls back to the device zone.
    val zone = timezone?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneId.systemDefault()
    // Hours are cut to the shortest of the time, temperature and code lists, so mismatched lengths
    // never index out of range.
    val hours = hourly?.let { h ->
        val count = minOf(h.time.size, minOf(h.temperature.size, h.code.size))
        (0 until count).mapNotNull { i ->
            val at = runCatching {
                LocalDateTime.parse(h.time[i]).atZone(zone).toInstant().toEpochMilli()
            }.getOrNull()
            if (at != null) {
                HourReading(at, h.temperature[i], h.code[i], h.precipitationChance.getOrElse(i) { 0 })
            } else {
                null
            }
        }
    }.orEmpty()
    // The timestamp is taken when the response is converted, not from the server.
    return Weather(current.temperature, current.code, hours, Instant.now().toEpochMilli())
}
