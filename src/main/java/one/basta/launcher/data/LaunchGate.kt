package one.basta.launcher.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Indítási kapu. A felület nem indít el appot közvetlenül: indítás helyett a
 * [launch]-ot hívja.
 *
 * A tudatos (mindful) listán lévő appoknál függő indítást nyit, amelyet a
 * [confirm] vagy az [abandon] zár le; a többi app egyenesen elindul.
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
     * A tudatos csomagok pillanatképe. `null` = még nem töltött be.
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
     * A felület ezt hívja indítás helyett. Tudatos appnál függő indítást nyit,
     * egyébként egyenesen elindítja az appot.
     *
     * Ha a pillanatkép még `null`, megvárjuk a lista első értékét, nehogy egy
     * tudatos app érintése csendben áthaladjon a kapun.
     */
    fun launch(packageName: String) {
        mindful?.let {
            route(packageName, it)
            return
        }
        scope.launch {
            route(packageName, favoritesRepository.mindfulPackages.first().toSet())
        }
    }

    private fun route(packageName: String, mindfulPackages: Set<String>) {
        if (packageName in mindfulPackages) {
            // Friss használati adat a függő indításhoz.
            usageRepository.refresh()
            _pending.value = PendingLaunch(packageName, labelOf(packageName))
        } else {
            appRepository.startMainActivity(packageName)
        }
    }

    /** Jóváhagyja a függő indítást: naplózza a szándékot és elindítja az appot. */
    fun confirm(intention: String) {
        val pending = _pending.value ?: return
        _pending.value = null
        log(pending, intention, proceeded = true)
        appRepository.startMainActivity(pending.packageName)
    }

    /** Elveti a függő indítást: a szándékot az app megnyitása nélkül naplózza. */
    fun abandon(intention: String = "") {
        val pending = _pending.value ?: return
        _pending.value = null
        log(pending, intention, proceeded = false)
    }

    private fun labelOf(packageName: String): String =
        appRepository.installedApps.value
            .firstOrNull { it.packageName == packageName }
            ?.label
            ?: packageName

    /** A szándékot levágott szóközökkel, a háttérben naplózza. */
    private fun log(pending: PendingLaunch, intention: String, proceeded: Boolean) {
        val entry = IntentionEntry(
            timestamp = now(),
            packageName = pending.packageName,
            intention = intention.trim(),
            opened = proceeded,
        )
        scope.launch { intentionLogRepository.record(entry) }
    }
}
