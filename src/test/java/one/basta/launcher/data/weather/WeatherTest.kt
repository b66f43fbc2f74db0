/*
 * Tests weather fetching and caching. WeatherRepository runs against Device.stubs, WeatherApi runs
 * against small local HttpServer instances from serve, and a table of cache ages decides whether a
 * refresh replaces the cached reading. In aStaleReadingIsRefetchedAndAFreshOneIsNot each
 * repository gets its own DataStore file and a scope holding a Job. The test joins that Job's
 * children, first the restore and then the refresh, before it reads state and the cache.
 */
package one.basta.launcher.data.weather

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import one.basta.launcher.Device
import one.basta.launcher.data.Coordinates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 11 against the Open-Meteo stand-in, and the answers and cached readings WeatherApi and WeatherRepository refuse. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    private val prague = ZoneId.of("Europe/Prague")

    @Test
    fun theForecastArrivesInThePlacesZone() {
        val systemZone = TimeZone.getDefault()
        // The finally block puts the device zone back, so later tests see the real default.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles")) // so the place's zone is not the device's
        try {
            Device.locateAt(50.08, 14.42)
            Device.container.weatherRepository.refresh()
            val latest = Device.await(Device.container.weatherRepository.state) { it.latest != null }.latest!!
            // 48 hourly readings; the first falls at midnight in Prague, showing that hours are
            // read in the place's zone and not in Los Angeles time.
            assertEquals(48, latest.hours.size)
            assertEquals(LocalTime.MIDNIGHT, Instant.ofEpochMilli(latest.hours.first().at).atZone(prague).toLocalTime())
            // The current reading is the hour under way.
            val hour = latest.hours.single { it.at <= latest.fetchedAt && latest.fetchedAt < it.at + 3_600_000 }
            // The current temperature and code are those of the hour under way.
            assertEquals(hour.temperatureC to hour.code, latest.temperatureC to latest.code)
        } finally {
            TimeZone.setDefault(systemZone)
        }
    }

    @Test
    fun unreadableAnswersGiveNoReadingAndUnreadableHoursDropOut() = runBlocking {
        // The second time does not parse, and precipitation_probability holds a value only for the
        // first hour.
        val hours = """{"time":["2026-12-10T15:00","at four","2026-12-10T17:00"],"temperature_2m":[1.0,2.0,3.0],
            "weather_code":[1,2,3],"precipitation_probability":[40]}"""
        // One server answers three paths: a good answer, an HTML body sent with 200, and a 500
        // error.
        val server = serve(
            "/hours" to (200 to """{"timezone":"Europe/Prague","current":{"temperature_2m":2.5,"weather_code":3},"hourly":$hours}"""),
            "/json" to (200 to "<html>"),
            "/error" to (500 to """{"error":true,"reason":"down"}"""),
        )
        try {
            val at = Coordinates(50.08, 14.42)
            val url = "http://127.0.0.1:${server.address.port}"
            // Local times in the answer are turned into instants in Prague, the zone the answer
            // names.
            fun hour(time: String) = LocalDateTime.parse(time).atZone(prague).toInstant().toEpochMilli()
            val weather = WeatherApi("$url/hours").fetch(at)!!
            assertEquals(2.5 to 3, weather.temperatureC to weather.code)
            // The hour that doesn't parse is dropped; a missing rain chance counts as 0.
            assertEquals(listOf(HourReading(hour("2026-12-10T15:00"), 1.0, 1, 40), HourReading(hour("2026-12-10T17:00"), 3.0, 3, 0)), weather.hours)
            // An HTML body with status 200 and a JSON error with status 500 both give null.
            assertNull(WeatherApi("$url/json").fetch(at))
            assertNull(WeatherApi("$url/error").fetch(at))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aStaleReadingIsRefetchedAndAFreshOneIsNot() = runBlocking {
        Device.locateAt(50.08, 14.42)
        // Answers every path with 500 and an empty body.
        val failing = serve("/" to (500 to ""))
        // (minutes since the cached reading, server) to whether it is replaced
        val cases = listOf(
            Triple(10, Device.stubs, false),
            Triple(31, Device.stubs, true),
            Triple(31, "http://127.0.0.1:${failing.address.port}", false), // a failed refetch keeps the reading
        )
        try {
            cases.forEachIndexed { i, (minutes, url, replaced) ->
                val cached = Weather(99.0, 0, emptyList(), System.currentTimeMillis() - minutes * 60_000L)
                // A separate file for each case, so one case's cache cannot feed the next.
                val file = Device.app.dataStoreFile("weather-$i.json").apply { parentFile!!.mkdirs() }
                file.writeText(Json.encodeToString(Weather.serializer(), cached))
                val cache = DataStoreFactory.create(WeatherSerializer) { file }
                val job = Job()
                val repository = WeatherRepository(WeatherApi(url), Device.container.locationProvider, cache, CoroutineScope(job + Dispatchers.Default))
                job.children.forEach { it.join() } // the cached reading is restored
                repository.refresh()
                // Joins again to wait for the refresh and whatever it writes.
                job.children.forEach { it.join() }
                val latest = repository.state.value.latest!!
                if (replaced) assertNotEquals("$minutes min", cached, latest) else assertEquals("$minutes min from $url", cached, latest)
                // The cache on disk always ends up equal to the state: a new reading is written
                // back, a kept one stays.
                assertEquals(latest, cache.data.first())
            }
        } finally {
            failing.stop(0)
        }
    }

    /** A server answering each path prefix with its status and body. */
    private fun serve(vararg answers: Pair<String, Pair<Int, String>>): HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            // Port 0 takes any free port, read back through server.address.port; a backlog of 0
            // uses the system default.
            answers.forEach { (path, answer) ->
                createContext(path) { exchange ->
                    val bytes = answer.second.toByteArray()
                    // The length -1 tells HttpServer there is no body, since 0 would mean a
                    // chunked body.
                    exchange.sendResponseHeaders(answer.first, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                    exchange.responseBody.use { it.write(bytes) }
                }
            }
            start()
        }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            // Touches Device.stubs once before the first test in the class.
            Device.stubs
        }
    }
}
