package one.basta.launcher.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The launch gate. The UI never starts an app directly: it calls [launch]
 * instead.
 *
 * For apps on the mindful list it opens a pending launch, which [confirm] or
 * [abandon] closes; every other app starts straight away.
 */
class LaunchGate(
    private val appRepository: AppRepository,
    private val favoritesRepository: FavoritesRepository,
    private val usageRepository: UsageRepository,
    private val intentionLogRepository: IntentionLogRepository,
    private val scope: CoroutineScope,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val _pending = MutableStateFlow<PendingLaunch?>(null)
    val pending: StateFlow<PendingLaunch?> = _pending.asStateFlow()

    /**
     * Snapshot of the mindful packages. `null` = not loaded yet.
     */
    @Volatile
    private var mindful: Set<String>? = null

    init {
        scope.launch {
            favoritesRepository.mindfulPackages.collect { packages ->
                mindful = packages.toSet()
            }
        }
    }

    /**
     * The UI calls this instead of starting an app. For a mindful app it opens a
     * pending launch; any other app it starts straight away.
     *
     * While the snapshot is still `null`, the list's first value is awaited, so a
     * tap on a mindful app can't slip through the gate unasked.
     */
    fun launch(packageName: String) {
        mindful?.let {
            route(packageName, it)
            return
        }
        // Until the snapshot loads, routing waits in the scope for the list's first value, so the
        // prompt or start comes after this call returns.
        scope.launch {
            route(packageName, favoritesRepository.mindfulPackages.first().toSet())
        }
    }

    private fun route(packageName: String, mindfulPackages: Set<String>) {
        if (packageName in mindfulPackages) {
            // Fresh usage figures for the pending launch.
            usageRepository.refresh()
            // Replaces any pending launch still open, and the replaced one is never logged.
            _pending.value = PendingLaunch(packageName, labelOf(packageName))
        } else {
            appRepository.startMainActivity(packageName)
        }
    }

    /** Confirms the pending launch: logs the intention and starts the app. */
    fun confirm(intention: String) {
        // Cleared before logging or starting, so a repeated confirm or abandon finds null and
        // returns; each pending launch is logged once.
        val pending = _pending.value ?: return
        _pending.value = null
        log(pending, intention, proceeded = true)
        appRepository.startMainActivity(pending.packageName)
    }

    /** Abandons the pending launch: logs the intention without opening the app. */
    fun abandon(intention: String = "") {
        val pending = _pending.value ?: return
        _pending.value = null
        log(pending, intention, proceeded = false)
    }

    /**
     * Falls back to the package name when the app isn't in the installed list.
     */
    private fun labelOf(packageName: String): String =
        appRepository.installedApps.value
            .firstOrNull { it.packageName == packageName }
            ?.label
            ?: packageName

    /** Logs the intention, trimmed, in the background. */
    private fun log(pending: PendingLaunch, intention: String, proceeded: Boolean) {
        // The timestamp is taken when the launch is confirmed or abandoned, not when it opened.
        val entry = IntentionEntry(
            timestamp = now(),
            packageName = pending.packageName,
            intention = intention.trim(),
            opened = proceeded,
        )
        // Not awaited, so the app may start before the entry is stored.
        scope.launch { intentionLogRepository.record(entry) }
    }
}
