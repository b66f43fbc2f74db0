package one.basta.launcher.data

import android.Manifest
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Which optional sources are currently available. Re-read on every resume so the
 * app picks up anything the user grants or revokes in Settings.
 */
class AccessRepository(
    context: Context,
    private val usageRepository: UsageRepository,
) {

    private val appContext = context.applicationContext

    /**
     * Read once at construction, so granted is correct before the first refresh; usageRepository
     * must already exist.
     */
    private val _granted = MutableStateFlow(read())
    val granted: StateFlow<Set<Access>> = _granted.asStateFlow()

    /**
     * Keeps Access declaration order, for example Usage, Location, Calendar when nothing is
     * granted.
     */
    val missing: List<Access> get() = Access.entries.filter { it !in _granted.value }

    fun refresh() {
        _granted.value = read()
    }

    private fun read(): Set<Access> = buildSet {
        if (usageRepository.hasUsageAccess()) add(Access.Usage)
        if (appContext.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) add(Access.Location)
        if (appContext.isGranted(Manifest.permission.READ_CALENDAR)) add(Access.Calendar)
    }
}
