/*
 * Renders WeatherScreen with a hard-coded summary and four hourly rows, so the screen can be shown
 * without live data.
 */
package one.basta.launcher.ui.weather

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import one.basta.launcher.ui.model.HourForecast
import one.basta.launcher.ui.model.WeatherSummary

/**
 * The lambda is built once when the object initialises, so every caller gets the same instance.
 */
object ComposableSingletonsWeatherScreenKt {
    /** Weather screen filled with fixed sample data and a no-op callback. */
    internal val weatherScreenSample: @Composable () -> Unit = {
        WeatherScreen(
            WeatherSummary("18°", "Partly cloudy"),
            listOf(
                HourForecast(1L, "11:00", "18°", "Partly cloudy", null, false),
                HourForecast(2L, "12:00", "20°", "Clear", null, false),
                HourForecast(3L, "13:00", "21°", "Clear", "20%", false),
                HourForecast(4L, "14:00", "20°", "Rain", "80%", false),
            ),
            remember { {} },
        )
    }
}
