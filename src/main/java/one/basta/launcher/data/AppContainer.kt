/*
 * Builds the app's data layer by creating the coroutine scopes, the JSON-file DataStores and every
 * repository, and it passes shared instances between them. applicationScope runs repository work
 * on Dispatchers.Default, while launchScope runs LaunchGate on the main thread. Both use a
 * SupervisorJob, so one failing child does not cancel the others. Construction order matters
 * because later properties read earlier ones: accessRepository, statsRepository and launchGate all
 * use usageRepository, and weather and stats share one LocationProvider.
 */
package one.basta.launcher.data

import android.content.Context
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import one.basta.launcher.BuildConfig
import one.basta.launcher.data.calendar.CalendarRepository
import one.basta.launcher.data.stats.StatsRepository
import one.basta.launcher.data.stats.StepsProvider
import one.basta.launcher.data.stats.TransitApi
import one.basta.launcher.data.stats.UsageHistory
import one.basta.launcher.data.weather.WeatherApi
import one.basta.launcher.data.weather.WeatherRepository
import one.basta.launcher.data.weather.WeatherSerializer

class AppContainer(context: Context) {

    // Process-wide scope for repository work.
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // The launch flow runs on the main immediate dispatcher and shares the app's lifetime.
    private val launchScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Each DataStore gets its own IO scope, and every file lives under the application context's
     * datastore directory.
     */
    private val favoritesDataStore =
        DataStoreFactory.create(
            serializer = FavoritesSerializer,
            // A corrupt file starts over from empty favorites.
            corruptionHandler = ReplaceFileCorruptionHandler { Favorites() },
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            produceFile = { context.applicationContext.dataStoreFile("favorites.json") },
        )

    private val intentionLogDataStore =
        DataStoreFactory.create(
            serializer = IntentionLogSerializer,
            corruptionHandler = ReplaceFileCorruptionHandler { IntentionLog() },
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            produceFile = { context.applicationContext.dataStoreFile("intentions.json") },
        )

    /**
     * A corrupt weather file is replaced with null rather than with a default object.
     */
    private val weatherCache =
        DataStoreFactory.create(
            serializer = WeatherSerializer,
            corruptionHandler = ReplaceFileCorruptionHandler { null },
            scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
            produceFile = { context.applicationContext.dataStoreFile("weather.json") },
        )

    val appRepository = AppRepository(context, applicationScope)
    val favoritesRepository = FavoritesRepository(favoritesDataStore)
    val usageRepository = UsageRepository(context, applicationScope)
    val intentionLogRepository = IntentionLogRepository(intentionLogDataStore)
    val accessRepository = AccessRepository(context, usageRepository)
    val calendarRepository = CalendarRepository(context, applicationScope)

    /**
     * A corrupt settings file starts over from default Settings(). The store is built inline
     * because only SettingsRepository receives it.
     */
    val settingsRepository =
        SettingsRepository(
            DataStoreFactory.create(
                serializer = SettingsSerializer,
                corruptionHandler = ReplaceFileCorruptionHandler { Settings() },
                scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                produceFile = { context.applicationContext.dataStoreFile("settings.json") },
            ),
        )

    val locationProvider = LocationProvider(context)

    /**
     * The server URL comes from the OPEN_METEO_URL system property when that is set, and from
     * WeatherApi.DEFAULT_URL otherwise.
     */
    val weatherRepository =
        WeatherRepository(
            api = WeatherApi(System.getProperty(OPEN_METEO_URL, WeatherApi.DEFAULT_URL)),
            locationProvider = locationProvider,
            cache = weatherCache,
            scope = applicationScope,
        )

    /**
     * Usage access is passed as lambdas, so each check runs at call time and sees a grant or
     * revoke made after startup. The transit URL is chosen from GOLEMIO_URL the same way as the
     * weather URL.
     */
    val statsRepository =
        StatsRepository(
            usageHistory = UsageHistory(context) { usageRepository.hasUsageAccess() },
            stepsProvider = StepsProvider(context),
            transitApi = TransitApi(System.getProperty(GOLEMIO_URL, TransitApi.DEFAULT_URL)),
            locationProvider = locationProvider,
            settings = settingsRepository.settings,
            hasUsageAccess = { usageRepository.hasUsageAccess() },
            scope = applicationScope,
            builtInKey = BuildConfig.GOLEMIO_API_KEY,
        )

    /**
     * Declared last because it needs four repositories created above, and it runs on launchScope
     * rather than applicationScope.
     */
    val launchGate = LaunchGate(appRepository, favoritesRepository, usageRepository, intentionLogRepository, launchScope)
}

/** Settings (system properties) that point the app at other Open-Meteo and Golemio servers. */
const val OPEN_METEO_URL = "basta.openMeteoUrl"
const val GOLEMIO_URL = "basta.golemioUrl"
