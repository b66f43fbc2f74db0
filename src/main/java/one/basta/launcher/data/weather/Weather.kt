package one.basta.launcher.data.weather

import kotlin.math.roundToInt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One reading: the current temperature and WMO condition code, the hourly forecast and when it was fetched. */
@Serializable
data class Weather(
    val temperatureC: Double,
    val code: Int,
    val hours: List<HourReading>,
    val fetchedAt: Long,
)

/** One forecast hour starting at [at]; [precipitationChance] in percent. */
@Serializable
data class HourReading(
    val at: Long,
    val temperatureC: Double,
    val code: Int,
    val precipitationChance: Int,
)

/** What the weather line shows: whether location is granted and the latest reading, if any. */
data class WeatherState(
    val hasPermission: Boolean,
    val latest: Weather? = null,
)

/** Open-Meteo's `/v1/forecast` body, the parts the app asks for. */
@Serializable
data class Forecast(
    val timezone: String? = null,
    val current: Current,
    val hourly: Hourly? = null,
) {
    @Serializable
    data class Current(
        @SerialName("temperature_2m") val temperature: Double,
        @SerialName("weather_code") val code: Int,
    )

    @Serializable
    data class Hourly(
        val time: List<String> = emptyList(),
        @SerialName("temperature_2m") val temperature: List<Double> = emptyList(),
        @SerialName("weather_code") val code: List<Int> = emptyList(),
        @SerialName("precipitation_probability") val precipitationChance: List<Int> = emptyList(),
    )
}

/** The WMO weather code in plain words. */
fun conditionOf(code: Int): String = when (code) {
    0 -> "Clear"
    1, 2 -> "Partly cloudy"
    3 -> "Cloudy"
    45, 48 -> "Fog"
    in 51..57 -> "Drizzle"
    in 61..67 -> "Rain"
    in 71..77, 85, 86 -> "Snow"
    in 80..82 -> "Showers"
    in 95..99 -> "Thunderstorm"
    else -> "Unknown"
}

/** Whole degrees, e.g. "12°". */
fun formatTemperature(celsius: Double): String = "${celsius.roundToInt()}°"

/** The hours from the one under way at [now] on. */
fun upcomingHours(hours: List<HourReading>, now: Long): List<HourReading> =
    hours.filter { it.at + HOUR_MILLIS > now }.sortedBy { it.at }

/** The first hour after [now] with precipitation in its condition, or null when it stays dry. */
fun nextWetHour(hours: List<HourReading>, now: Long): HourReading? =
    upcomingHours(hours, now).firstOrNull { it.at > now && it.code >= FIRST_WET_CODE }

private const val HOUR_MILLIS = 60L * 60L * 1000L

/** WMO codes from drizzle (51) up are precipitation. */
private const val FIRST_WET_CODE = 51
