/*
 * Carries a weather reading as two strings, temperature and condition.
 */
package one.basta.launcher.ui.model

data class WeatherSummary(
    val temperature: String,
    val condition: String,
)
