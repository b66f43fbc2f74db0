/*
 * Converts the one cached Weather reading to and from JSON for a DataStore. An empty file and null
 * map to each other in both directions. Reads and writes run on the IO dispatcher, and undecodable
 * text surfaces as CorruptionException.
 */
package one.basta.launcher.data.weather

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

/**
 * Persists the single most-recent [Weather] reading as a small JSON file; an empty file stands for no reading.
 */
object WeatherSerializer : Serializer<Weather?> {
    override val defaultValue: Weather? = null

    override suspend fun readFrom(input: InputStream): Weather? = withContext(Dispatchers.IO) {
        val bytes = input.readBytes()
        if (bytes.isEmpty()) return@withContext null
        try {
            json.decodeFromString(Weather.serializer(), bytes.decodeToString())
        } catch (e: SerializationException) {
            // CorruptionException is the type a DataStore corruption handler reacts to, so a
            // configured handler can replace the bad file.
            throw CorruptionException("Could not read the cached weather", e)
        }
    }

    override suspend fun writeTo(t: Weather?, output: OutputStream) {
        withContext(Dispatchers.IO) {
            // A null reading becomes an empty string, which readFrom turns back into null.
            val text = t?.let { json.encodeToString(Weather.serializer(), it) }.orEmpty()
            output.write(text.encodeToByteArray())
        }
    }

    private val json = Json { ignoreUnknownKeys = true }
}
