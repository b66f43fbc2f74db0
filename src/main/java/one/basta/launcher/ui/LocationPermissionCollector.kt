package one.basta.launcher.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import one.basta.launcher.data.Access
import one.basta.launcher.data.Settings
import one.basta.launcher.data.permission
import one.basta.launcher.data.stats.StatsRepository

/**
 * Owns the location-permission side of the launcher's startup effect. When a value of 1 is
 * collected, it re-reads [settings] and [granted] to decide whether a transit-configured
 * launcher should ask (once) for [Access.Location], then refreshes the stats.
 */
internal class LocationPermissionCollector(
    private val statsRepository: StatsRepository,
    private val requestPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val settings: () -> Settings,
    private val granted: () -> Set<Access>,
    private val askedForLocation: MutableState<Boolean>,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        // Any value other than 1 is ignored, with no permission request and no stats refresh.
        if (value != 1) return
        // Request the location permission only when transit is configured, it isn't granted
        // yet, and it hasn't been asked for before.
        if (statsRepository.transitConfigured(settings())) {
            val hasLocation = granted().contains(Access.Location)
            if (!hasLocation && !askedForLocation.value) {
                // Set before launching so a later emission of 1 never asks again, even if the
                // prompt is dismissed.
                askedForLocation.value = true
                // When permission() returns null nothing is launched, but the flag still stays
                // set.
                Access.Location.permission()?.let(requestPermission::launch)
            }
        }
        // Runs whether or not a request was launched and does not wait for its result.
        statsRepository.refresh()
    }
}
