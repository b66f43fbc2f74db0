/*
 * Writes a Weather value as JSON into a DataStore file, builds a WeatherRepository over that file,
 * then checks that the repository state shows the cached reading without refresh ever being
 * called.
 */
package one.basta.launcher.data.weather

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import one.basta.launcher.Device
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 11: the cached reading shows at start, before any fetch. */
@RunWith(RobolectricTestRunner::class)
class WeatherCacheTest {

    @Test
    fun theCachedReadingShowsAtStart() {
        val cached = Weather(4.5, 61, listOf(HourReading(1_000L, 5.0, 63, 80)), fetchedAt = 42L)
        // The parent folder is created first, because writeText cannot create a file in a missing
        // folder.
        val file = Device.app.dataStoreFile("cached-weather.json").apply { parentFile!!.mkdirs() }
        file.writeText(Json.encodeToString(Weather.serializer(), cached))
        // The repository gets a scope on Dispatchers.Default of its own, and the await below waits
        // for the cached value to be restored in it.
        val repository = WeatherRepository(WeatherApi(), Device.container.locationProvider,
            DataStoreFactory.create(WeatherSerializer) { file }, CoroutineScope(Dispatchers.Default))
        assertEquals(cached, Device.await(repository.state) { it.latest != null }.latest)
    }
}
