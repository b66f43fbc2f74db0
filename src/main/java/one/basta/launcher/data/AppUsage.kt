package one.basta.launcher.data

/**
 * Usage of an app today: minutes in use and number of opens.
 */
data class AppUsage(
    val minutesToday: Int,
    val opensToday: Int,
)
